/*
 * Looks up named values for template text and expressions. The sources are named DataTrees (each
 * with an optional companion under the name plus "_2"), a map of plain objects and nested
 * Resolvers, a default DataTree, and finally a parent Resolver. getData runs that lookup, and
 * every typed getter builds on it. The resolve methods find ${name} references in strings and pass
 * the inner name on to those getters. Misses come back as marker text, false, zero or empty
 * results rather than null, apart from getData and getObject.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Resolver {
    /**
     * put with two trees stores the second under name plus "_2". getData consults it when a dotted
     * name is not found in the first.
     */
    private HashMap<String, DataTree> map = new HashMap();
    private HashMap<String, Object> objMap = new HashMap<String, Object>();

    private DataTree defaultData;

    private Resolver parent = null;

    /**
     * Static, so setDateformat changes how dates read in every Resolver.
     */
    private static SimpleDateFormat dateformat = new SimpleDateFormat("d-MMM-yyyy");

    public static SimpleDateFormat getDateformat() {
        return dateformat;
    }

    public static void setDateformat(SimpleDateFormat dateformat) {
        Resolver.dateformat = dateformat;
    }

    public Resolver(DataTree d) {
        defaultData = d;
    }

    /**
     * A child Resolver starts with an empty default tree, so names it cannot find fall through to
     * the parent.
     */
    public Resolver(Resolver parent) {
        this.parent = parent;
        defaultData = new DataTree();
    }

    public void put(String name, DataTree data) {
        map.put(name, data);
    }

    public void put(String name, DataTree data, DataTree data2) {
        map.put(name, data);
        map.put(name + "_2", data2);
    }

    public void put(String name, Object o) {
        objMap.put(name, o);
    }

    /**
     * A Resolver stored here serves dotted names such as "inner.field" through getDataInScope.
     */
    public void put(String name, Resolver resolve) {
        objMap.put(name, resolve);
    }


    /**
     * A missing tree is created empty and registered under the name, so later calls get that same
     * tree.
     */
    public DataTree getDataTree(String s) {
        Object dt = getData(s);
        if (dt != null && dt instanceof DataTree) {
            return (DataTree) dt;
        }
        DataTree existing = map.get(s);
        if (existing != null) {
            return existing;
        }
        DataTree nDt = new DataTree();
        map.put(s, nDt);
        return nDt;
    }

    public DataTree resolveDataTree(String s) {
        // Only a string that is one whole reference is looked up; anything else gets a new tree
        // that is not registered.
        if (s.startsWith("${") && s.endsWith("}")) {
            s = s.substring(2, s.length() - 1);
            Object dt = getData(s);
            if (dt != null && dt instanceof DataTree) {
                return (DataTree) dt;
            }
        }
        return new DataTree();
    }


    //replace ${varname}'s with their values
    public String resolveText(String text) {
        int start = -1;
        // References are replaced left to right, and the text is searched again after each one, so
        // a value that holds ${ is expanded too. Each ${ needs a closing brace, or substring
        // throws. For example, "Hi ${user}" with user "Ann" gives "Hi Ann".
        while ((start = text.indexOf("${")) != -1) {
            int end = text.indexOf('}', start + 2);
            String t = text.substring(start + 2, end);
            String d = null;

            if (t.endsWith("]")) {
                //This implements String-array referencing  with $
                //Assume Format is $varname[Int] where Int is 0 based index
                try {
                    String sNum = t.substring(t.indexOf('[') + 1, t.length() - 1);
                    // The index is offset by 2, so ${names[0]} reads array element 2. Any failure,
                    // including an index out of range, gives a BAD_ARRAY_INDEX text.
                    d = getStringArray(t.substring(0, t.indexOf('[')))[Integer.parseInt(sNum) + 2];  //2 based
                } catch (Exception ex) {
                    d = "BAD_ARRAY_INDEX:" + t;
                }
            } else {
                d = getString(t);
            }

            //short circute for speed
            if (start == 0 && end == text.length() - 1) {
                return d;
            }

            text = text.substring(0, start) + d + text.substring(end + 1);
        }


        return text;
    }

    //Implicitly AND together and refrences to variables
    public boolean resolveBoolean(String text) {
        int start = -1;
        // Each reference becomes true or false. After that every token split on whitespace and
        // commas must be exactly "true". For example, "${a}, ${b}" with b missing becomes "true,
        // false" and gives false. Empty text gives true.
        while ((start = text.indexOf("${")) != -1) {
            int end = text.indexOf('}', start + 2);
            boolean d = getBoolean(text.substring(start + 2, end));

            //short circute for speed
            if (start == 0 && end == text.length() - 1) {
                return d;
            }

            text = text.substring(0, start) + d + text.substring(end + 1);
        }

        //Tokenize and search for false..
        StringTokenizer st = new StringTokenizer(text, " \n\r\t,", false);
        while (st.hasMoreTokens()) {
            if (!"true".equals(st.nextToken())) {
                return false;
            }
        }

        return true;
    }

    //replace ${varname}'s with their values
    public Integer resolveInteger(String text) {
        if (text.startsWith("${") && text.endsWith("}")) {
            text = text.substring(2, text.length() - 1);
            return getInteger(text);
        } else {
            // Plain text must parse as an integer or a NumberFormatException follows. A reference
            // to a non-Integer value gives 0 through getInteger.
            return Integer.parseInt(text);
        }
    }

    public String[] resolveStringArray(String stringArray) {
        if (stringArray.startsWith("${") && stringArray.endsWith("}")) {
            stringArray = stringArray.substring(2, stringArray.length() - 1);
            return getStringArray(stringArray);
        }
        throw new UnsupportedOperationException("Need to implement String[] parsing");
    }

    public Integer[] resolveIntegerArray(String numArray) {
        if (numArray.startsWith("${") && numArray.endsWith("}")) {
            numArray = numArray.substring(2, numArray.length() - 1);
            return getIntegerArray(numArray);
        }
        throw new UnsupportedOperationException("Need to implement Integer[] parsing");
    }

    public Object getData(String s) {
        DataTree dt = null;
        // The lookup order is the object map by full name first. A dotted name is split at its
        // first dot: the first part is looked up recursively and the rest inside it, then in the
        // named tree and its "_2" companion. After that come the default tree and the parent. So
        // "a.b.c" looks up "a" and then "b.c" inside it.
        Object data = objMap.get(s);
        if (data != null) {
            return data;
        }

        int dot = s.indexOf('.');
        if (dot > 0) {
            String resolver = s.substring(0, dot);
            String ref = s.substring(dot + 1);
            data = getData(resolver);
            if (data != null) {
                data = getDataInScope(data, ref);
            }
            if (data == null) {
                dt = map.get(resolver);
                if (dt != null) {
                    data = dt.get(ref);
                }
            }

            if (data == null) {
                dt = map.get(resolver + "_2");
                if (dt != null) {
                    data = dt.get(ref);
                }
            }
        } else {
            // An undotted name that matches a named tree returns the tree itself.
            data = dt = map.get(s);
        }

        if (data == null) {
            data = defaultData.get(s);
        }

        if (data == null) {
            if (parent != null) {
                data = parent.getData(s);
            }
        }


        // Item wrappers are unwrapped last, so values found in the parent are unwrapped as well.
        if (data != null && data instanceof Item) {
            data = ((Item) data).getData();
        }

        return data;
    }

    private Object getDataInScope(Object data, String ref) {
        if (data instanceof DataTree) {
            data = ((DataTree) data).get(ref);
            if (data != null && data instanceof Item) {
                data = ((Item) data).getData();
            }
            return data;
        }

        // A nested Resolver runs its own full lookup, parents included; types other than DataTree
        // and Resolver give null, so the caller falls back to the named trees.
        if (data instanceof Resolver) {
            return ((Resolver) data).getData(ref);
        }

        return null;
    }


    public Object getObject(String s) {
        return objMap.get(s);

    }

    public String getString(String s) {
        Object data = getData(s);
        if (data == null) {
            // A miss shows up in output as "MISSING: " plus the name rather than as null.
            return "MISSING: " + s;
        }
        if (data instanceof String) {
            return (String) data;
        }
        if (data instanceof Date) {
            return dateformat.format((Date) data);
        }
        return data.toString();
    }

    public String[] getStringArray(String s) {
        Object data = getData(s);
        if (data != null && data instanceof String[]) {
            return (String[]) data;
        }
        // A miss gives a one-element array, so the offset index in resolveText is out of range and
        // produces BAD_ARRAY_INDEX text.
        return new String[]{"MISSING: " + s};
    }

    public Integer[] getIntegerArray(String s) {
        Object data = getData(s);
        if (data != null && data instanceof Integer[]) {
            return (Integer[]) data;
        }
        return new Integer[0];
    }

    public boolean getBoolean(String s) {
        Object data = getData(s);
        if (data == null) {
            return false;
        }
        if (data instanceof Boolean) {
            return ((Boolean) data).booleanValue();
        }
        // Any value that is not a Boolean counts as true, even the string "false".
        return true;
    }

    public Integer getInteger(String s) {
        Object data = getData(s);
        if (data != null && data instanceof Integer) {
            return (Integer) data;
        }
        // Any value that is not an Integer, including a Long, gives 0.
        return 0;
    }
}
