package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.template.Resolver;

import java.util.Vector;

public class PageField extends PrintField {

    public static final String PLAYBOOK_NAME = "playbook.name";
    public static final String CHAPTER_NAME = "chapter.name";

    /**
     * The master list of page fields.
     */
    static final PrintField.FieldDefinition[] pageFields = {
            new PrintField.FieldDefinition("<none>", "") {
                public String evaluate(Resolver resolver) {
                    return "";
                }
            },
            new PrintField.DataTreeField(PLAYBOOK_NAME, "Playbook Title"),
            new PrintField.DataTreeField(CHAPTER_NAME, "Chapter Title"),
            new PrintField.DataTreeField("play.name", "Play Name"),
            new PrintField.DataTreeField("play.team", "Team"),
            new PrintField.DataTreeField("play.series", "Series"),
            new PrintField.DataTreeField("play.season", "Season"),
    };

    /**
     * The Vector form of the field list.
     */
    static Vector<PrintField.FieldDefinition> fields = getFieldList(pageFields);

    /**
     * Constructor creates a PageField object with all properties
     * clear except the id and name of the underlying FieldDefinition.
     *
     * @param id   of the FieldDefinition
     * @param name human readable name of this field
     */
    public PageField(String id, String name) {
        super(id, name);
    }

    /*
     * Access functions for this class.
     */

    public Vector<PrintField.FieldDefinition> getDefinitionsList() {
        // The shared static list is rebuilt from pageFields on every call, and getItem searches
        // whatever list was built last.
        return fields = getFieldList(pageFields);
    }

    public PrintField.FieldDefinition getItem(String id) {
        return PrintField.getItem(fields, id);
    }

}
