package com.wellarel.fastdraw;

/**
 * The FlexField class stores information about a dynamically changeable data field 
 * that may be configured by the user.
 * 
 *
 */
public class FlexField implements Comparable<FlexField> {
	
	/**
	 * Basic constructor.
	 * 
	 * @param label The user-facing name of this field.
	 * @param width The width of this field in the table view.
	 * @param slot The internal slot in the data record for which to map this field
	 * @param order The display order for this field.
	 * @param visible True if this field should be shown on the user-facing view.
	 */
	public FlexField(String label, int width, int slot, int order, boolean visible) {
		super();
		this.label = label;
		this.width = width;
		this.slot = slot;
		this.order = order;
		this.visible = visible;
	}
	
	/**
	 * Copy constructor. The display order is not copied.
	 * 
	 * @param field the field to copy.
	 */
	public FlexField(FlexField field) {
		// order is left at 0, so copies sort as if they come first until their order is set.
		super();
		this.label = field.label;
		this.width = field.width;
		this.slot = field.slot;
		this.visible = field.visible;
	}
	
	/**
	 * Get user-facing label
	 * @return
	 */
	public String getLabel() { return label; }
	/**
	 * Set user-facing label
	 * @param label
	 */
	public void setLabel(String label) { this.label = label; }
	
	/**
	 * The internal slot referenced by this field.
	 * @return
	 */
	public int getSlot() { return slot; }
	
	/**
	 * The display order of this field.
	 * @return
	 */
	public int getOrder() { return order; }
	
	/**
	 * True if the field should be shown in the user-facing view.
	 * @return
	 */
	public boolean isVisible() { return visible; }
	
	/**
	 * The display witdth for the user-facing view.
	 * @return
	 */
	public int getWidth() { return width; }
	
	public void setWidth(int width) { this.width = width; }

	String label = "Field Name";
	int width = 0;
	int slot = 0;
	int order = 0;
	boolean visible = true;
	@Override
	public int compareTo(FlexField field) {
		try {
			// Subtraction is safe only while orders stay well inside the int range; very large
			// opposite-sign values would overflow and flip the sign. A null field throws
			// NullPointerException, which the catch turns into "equal".
			return order - field.order;
		} catch (Exception e) {
			return 0;
		}
	}

}
