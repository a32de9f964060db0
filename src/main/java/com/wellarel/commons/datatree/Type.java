/*
 * Numeric codes stored with each Item and used by DataTreeVisitor to choose a visit method. Codes
 * 1 to 14 match the typed Item constructors, 0 marks a subtree, and no Item constructor uses the
 * two negative codes.
 */
package com.wellarel.commons.datatree;

/**
 * Define primitive type constants used by DataTree.
 */
public class Type
{
	public static final short EOF = -100;
	public static final short DATATREE_END = -1;
	public static final short DATATREE = 0;
	public static final short STRING = 1;
	public static final short BYTE = 2;
	public static final short CHARACTER = 3;
	public static final short SHORT = 4;
	public static final short INTEGER = 5;
	public static final short LONG = 6;
	public static final short FLOAT = 7;
	public static final short DOUBLE = 8;
	public static final short DATE = 9;
	public static final short IMAGE = 10;
	public static final short BYTE_ARRAY = 11;
	public static final short BOOLEAN = 12;
	public static final short STRINGARRAY = 13;
	public static final short INTEGERARRAY = 14;
}
