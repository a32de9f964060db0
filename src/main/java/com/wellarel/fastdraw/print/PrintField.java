/*
 * Builds lists of printable field definitions and turns a chosen field id into text for a print
 * template. Each concrete subclass supplies its list, usually via getFieldList, which appends the
 * current project's visible flex fields after the fixed definitions. evaluate finds a definition
 * with getItem and asks it to produce its string from the Resolver.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;

import java.util.Arrays;
import java.util.Vector;

public abstract class PrintField {
	public static final String FIELD_NONE = "<none>";

	protected String key;
	protected String friendlyName;
	
	public PrintField(String key, String friendlyName) {
		this.key = key;
		this.friendlyName = friendlyName;
	}

	public String getKey() {
		return key;
	}
	
	public String getFriendlyName() {
		return friendlyName;
	}
	
	public abstract Vector<FieldDefinition> getDefinitionsList();

	abstract static class FieldDefinition {
		String name, id;

		FieldDefinition(String id, String name) {
			this.id = id;
			this.name = name;
		}
		
		public String toString() { 
			return name;
		}
		
		public String getId() { return id; }
		
		public String getName() { return name; }

		public abstract String evaluate(Resolver r);
	}
	
	static class DataTreeField extends FieldDefinition {

		@Override
		public String evaluate(Resolver r) {
			// Reads the resolver's string stored under this definition's id.
			return r.getString(id);
		}

		DataTreeField(String id, String name) {
			super(id, name);
		}
		
	}

	static class FlexFieldField extends FieldDefinition {

		FlexField field;

		@Override
		public String evaluate(Resolver r) {
			try {
				// The play comes from the resolver's "playObject" entry; a missing play or any
				// exception, including a failed cast, yields an empty string.
				Play play = (Play)r.getObject("playObject");
				if(play == null)
					return "";
				String s = play.getField(field.getSlot());
				return s;
			} catch(Exception e) {
				return "";
			}
		}

		FlexFieldField(FlexField field) {
			// The id is the slot number as decimal text, for example slot 3 gives "3", so getItem
			// can match flex fields by slot.
			super(Integer.toString(field.getSlot()), field.getLabel());
			this.field = field;
		}
		
	}

	protected static Vector<FieldDefinition> getFieldList(FieldDefinition[] fds) {
		Vector<FieldDefinition> fields = new Vector<FieldDefinition>(Arrays.asList(fds));
		// With no current project, only the fixed definitions are returned.
		if(Project.getCurrent()!=null) {
			
			for(FlexField flexfield : Project.getCurrent().flexfields) {
				if(flexfield.isVisible()) {
					FlexFieldField ff = new FlexFieldField(flexfield);
					fields.add(ff);
				}
			}
		}
		return fields;
	}

	public abstract FieldDefinition getItem(String id);

	protected static FieldDefinition getItem(Vector<FieldDefinition> fields, String id) {
		for(FieldDefinition df : fields) {
			// id must be non-null here, because it is the receiver of equals.
			if(id.equals(df.getId()))
				return df;
		}
		// An unmatched id falls back to the first definition; an empty list makes get(0) throw.
		return fields.get(0);
	}

	public String evaluate(Resolver resolver, String id) {
		FieldDefinition def = getItem(id);
		return def.evaluate(resolver);
	}

}
