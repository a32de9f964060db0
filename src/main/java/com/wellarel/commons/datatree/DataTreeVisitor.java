package com.wellarel.commons.datatree;

import java.awt.Image;
import java.util.Date;
import java.util.Objects;

/**
 * A DataTreeVisitor performs actions on nodes within a
 * a DataTree. To use a DataTreeVisitor subclass DataTreeVisitor,
 * override the handler methods of interest while leaving the default
 * implementations of methods you are not interested in overriding,
 * then call walk() to begin the visitor walking the tree.
 */
public class DataTreeVisitor
{
	/**
	 * This method is passed each item (primitive data node in the data tree).
	 * The default implementation passes the data to the visitXXX method
	 * matching the item's type. If the value returned by that visit method
	 * is not equal to the original value, the item's data is replaced, its
	 * timestamp is updated and it is marked for archiving.
	 *
	 * @param item A data Item (primitive data node with item name).
	 */
	protected void visitItem(Item item)
	{
		// Null data is skipped, so visit methods never receive null.
		Object oldObject = item.data;
		if (oldObject == null)
		{
			return;
		}
		Object newObject;
		switch (item.type)
		{
			case Type.STRING:
				newObject = visitString((String) oldObject, item.getName());
				break;
			case Type.BYTE:
				newObject = visitByte((Byte) oldObject, item.getName());
				break;
			case Type.CHARACTER:
				newObject = visitCharacter((Character) oldObject, item.getName());
				break;
			case Type.SHORT:
				newObject = visitShort((Short) oldObject, item.getName());
				break;
			case Type.INTEGER:
				newObject = visitInteger((Integer) oldObject, item.getName());
				break;
			case Type.LONG:
				newObject = visitLong((Long) oldObject, item.getName());
				break;
			case Type.FLOAT:
				newObject = visitFloat((Float) oldObject, item.getName());
				break;
			case Type.DOUBLE:
				newObject = visitDouble((Double) oldObject, item.getName());
				break;
			case Type.DATE:
				newObject = visitDate((java.util.Date) oldObject, item.getName());
				break;
			case Type.IMAGE:
				newObject = visitImage((Image) oldObject, item.getName());
				break;
			case Type.BYTE_ARRAY:
				newObject = visitByteArray(((byte[]) oldObject).clone(), item.getName());
				break;
			case Type.BOOLEAN:
				newObject = visitBoolean((Boolean) oldObject, item.getName());
				break;
			case Type.STRINGARRAY:
				newObject = visitStringArray(((String[]) oldObject).clone(), item.getName());
				break;
			case Type.INTEGERARRAY:
				newObject = visitIntegerArray(((Integer[]) oldObject).clone(), item.getName());
				break;
			default:
				// With assertions off, an unknown type is silently skipped.
				assert false : "Unexpected node type " + item.type;
				return;
		}
		// Array visitors are given a copy of the array, so this comparison checks the array
		// contents against the original.
		if (!Objects.deepEquals(newObject, oldObject))
		{
			item.data = newObject;
			item.timestamp = System.currentTimeMillis();
			item.archive = true;
		}
	}

	/**
	 * This method is passed each node (collection of name/value pairs).
	 * The default implementation returns true. If false is returned the
	 * contents of the particular node will not be walked.
	 *
	 * @param node The DataTree node.
	 * @return true if the node's contents should be walked, false if not.
	 */
	protected boolean visitNode(DataTree node)
	{
		return true;
	}

	protected Boolean visitBoolean(Boolean oldValue, String itemName)
	{
		return oldValue;
	}

	protected Byte visitByte(Byte oldValue, String itemName)
	{
		return oldValue;
	}

	/**
	 * Each element is passed through visitByte, so overriding visitByte is enough to change byte
	 * arrays.
	 */
	protected byte[] visitByteArray(byte[] oldValue, String itemName)
	{
		for (int i = 0; i < oldValue.length; i++)
		{
			oldValue[i] = visitByte(oldValue[i], itemName);
		}
		return oldValue;
	}

	protected Character visitCharacter(Character oldValue, String itemName)
	{
		return oldValue;
	}

	protected Date visitDate(Date oldValue, String itemName)
	{
		return oldValue;
	}

	protected Double visitDouble(Double oldValue, String itemName)
	{
		return oldValue;
	}

	protected Float visitFloat(Float oldValue, String itemName)
	{
		return oldValue;
	}

	protected Image visitImage(Image oldValue, String itemName)
	{
		return oldValue;
	}

	protected Integer visitInteger(Integer oldValue, String itemName)
	{
		return oldValue;
	}

	protected Integer[] visitIntegerArray(Integer[] oldValue, String itemName)
	{
		for (int i = 0; i < oldValue.length; i++)
		{
			oldValue[i] = visitInteger(oldValue[i], itemName);
		}
		return oldValue;
	}

	protected Long visitLong(Long oldValue, String itemName)
	{
		return oldValue;
	}

	protected Short visitShort(Short oldValue, String itemName)
	{
		return oldValue;
	}

	protected String visitString(String oldValue, String itemName)
	{
		return oldValue;
	}

	protected String[] visitStringArray(String[] oldValue, String itemName)
	{
		for (int i = 0; i < oldValue.length; i++)
		{
			oldValue[i] = visitString(oldValue[i], itemName);
		}
		return oldValue;
	}

	/**
	 * Walk the data tree hierarchy and call the appropriate visit method
	 * on the items (primitives) contained within the tree.
	 *
	 * @param dataTree The data tree to visit.
	 */
	public final void walk(DataTree dataTree)
	{
		// Items and subtrees are visited in the tree's iteration order; subtrees are walked depth
		// first.
		for (Object o : dataTree)
		{
			if (o instanceof Item)
			{
				visitItem((Item) o);
			}
			else if (o instanceof DataTree)
			{
				if (visitNode((DataTree) o))
				{
					walk((DataTree) o);
				}
			}
		}
	}
}
