package com.wellarel.commons.print.template;

import com.wellarel.commons.print.Page;
import com.wellarel.commons.util.Predicate;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Graphics2D;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Base class for many types of primitive drawing object. 
 */
public abstract class Primitive {
	@Attribute(required=false)
	public int x;
	@Attribute(required=false)
	public int y;
	@Attribute(required=false,name="if")
	public String IF = null;
	
	@CopyValidated
	protected boolean validated = false;
	/** Indicates that this primitive has been positioned by its container */
	@CopyValidated
	protected boolean positioned = false;

	public abstract void render(Graphics2D g, LayoutTemplate template, int pageNum);
	
	/** Returns the x position of the maximum extent of this primitive */
	public abstract int getMaxX();
	/** Returns the y position of the maximum extent of this primitive */
	public abstract int getMaxY();
	
	public final int getX() { return x; }
	public final int getY() { return y; }
	public final void setX(int x) { this.x = x; }
	public final void setY(int y) { this.y = y; }
	
	public int getWidth() {
		return getMaxX() - getX();
	}
	public int getHeight() {
		return getMaxY() - getY();
	}
	public void setWidth(int width) {
		throw new UnsupportedOperationException("setWidth not supported for "+this.getClass().getName());
	}
	public void setHeight(int height) {
		throw new UnsupportedOperationException("setHeight not supported for "+this.getClass().getName());
	}
	
	public void translate(int deltaX, int deltaY) {
		setX(getX()+deltaX);
		setY(getY()+deltaY);
	}
	
	public boolean isValidated() { return validated; }
	public void setValidated(boolean value) { validated = value; }
	public boolean isPositionedByContainer() { return positioned; }
	public void setPositionedByContainer(boolean value) { positioned = value; }	
	
	public List<Primitive> getPrimitives() { return null; }
	
	public static Primitive find(PrimitiveSet list, Predicate<Primitive> p) {
		for (Primitive prim : list.primitives) {
			if (p.test(prim)) return prim;
			if (prim instanceof PrimitiveSet) {
				Primitive result = find((PrimitiveSet)prim,p);
				if (result != null) return result;
			} else if (prim instanceof ContentBlock) {
				Primitive result = find(((ContentBlock)prim).primitives,p);
				if (result != null) return result;
			}
		}
		return null;
	}



	/**
	 * Computes the width of this primitive from its width attribute.
	 * 
	 * The width attribute supports up to three segments separated by 
	 * colons, optionally followed by a semicolon and an integer that is
	 * subtracted from the result.  Each segment is an integer followed
	 * optionally by a percent sign.  Percentage values are multiplied by
	 * pageWidth / 100.  Positive integers are taken as absolute values.
	 * Negative integers are taken as an offset to the available width.
	 * Zero or an empty segment is taken equivalent to the available width.
	 * The values are combined as follows:
	 *  value = colon1
	 *  value = min(value, colon2)
	 *  value = max(value, colon3)
	 * 
	 * @param widthStr	the value of the width attribute
	 * @param pageWidth the width of the containing page (percentage value)
	 * @return	the computed width value
	 */
	protected int processWidth(String widthStr, int pageWidth) {
		// The available width runs from this primitive's x to the page edge, so a primitive at
		// x=100 on a 600-wide page has 500 available.
		int availableWidth = pageWidth - getX();
		if (widthStr == null) return availableWidth;
		int myAvailableWidth = availableWidth;
		// Only the text after the first semicolon is read as the trailing subtraction; it must
		// parse as an integer or a NumberFormatException propagates.
		if (widthStr.indexOf(";") != -1) {
			String[] parts = widthStr.split(";");
			widthStr = parts[0];
			myAvailableWidth -= Integer.parseInt(parts[1]);
		}
		// The segments are always evaluated against the full available width, not the reduced one,
		// and the subtraction is applied once at the end.
		String[] bits = widthStr.split(":");
		int width = processWidthSegment(bits[0],pageWidth,availableWidth);
		if (bits.length >= 2) {
			int value = processWidthSegment(bits[1],pageWidth,availableWidth);
			if (width > value) width = value;
		}
		// An empty third segment is skipped, so "50%:400:" applies no lower bound; an empty second
		// segment still resolves to the available width.
		if (bits.length >= 3 && !bits[2].equals("")) {
			int value = processWidthSegment(bits[2],pageWidth,availableWidth);
			if (width < value) width = value;
		}
		
		// The difference of the two available widths is the parsed subtraction, so "300;20" with
		// 500 available returns 280.
		return width - (availableWidth-myAvailableWidth);
	}
	
	/**
	 * Internal function used by processWidth to handle each of the segments of 
	 * the complex width string.
	 * 
	 * @param widthSegment	the part of the width attribute to evaluate.
	 * @param maxWidth	The width of the containing page, used for percentages
	 * @param preferredWidth The available width for this primitive
	 * @return	The computed width value for this segment.
	 */	
	private int processWidthSegment(String widthSegment, int maxWidth, int preferredWidth) {
		boolean percent = widthSegment.endsWith("%");
		if (percent) {
			widthSegment = widthSegment.substring(0,widthSegment.length()-1);
		}
		// An empty segment takes the available width directly; a bare "%" also becomes the
		// available width before the percentage scaling is applied.
		int result = widthSegment.length() == 0 ? preferredWidth : Integer.parseInt(widthSegment);
		if (percent) {
			// Percentages scale by the page width with rounding, e.g. "50%" on a 600-wide page
			// gives 300; the product is computed in int first and can overflow for very large
			// values.
			result = Math.round((float)(result * maxWidth) / 100.0f);
		}
		// Zero and negatives are offsets from the available width: "-20" with 500 available gives
		// 480 and "0" gives 500; a negative percentage behaves the same after scaling.
		if (result <= 0) result = preferredWidth + result;
		return result;
	}
	
	/** Returns a copy of this primitive.  Note that only fields
	 * with the Attribute or Text annotation (and, once validated, the
	 * CopyValidated annotation) are copied automatically.  Deep copies of
	 * internal data structures must be handled in overriding copy() methods.
	 */
	public Primitive copy() {
		// Validation state fields are only carried over when this primitive is already validated,
		// so an unvalidated copy starts unvalidated and unpositioned.
		return autoCopyFields(validated);
	}
	
	protected Primitive autoCopyFields(boolean copyVal) {
		try {
			// Every subclass must have an accessible no-argument constructor, or the failure is
			// reported to the handler and null is returned.
			Primitive newPrim = getClass().newInstance();
			Class<?> c = getClass();
			// Each class level is scanned separately because getDeclaredFields excludes inherited
			// fields, so fields declared in superclasses are picked up on later iterations.
			while (c != Object.class) {
				// get the declared set of fields, not the superfields
				// since we're scanning all fields and all supers
				Field[] fields = c.getDeclaredFields();
				for (Field field : fields) {					
					// CopyValidated fields are copied regardless of NoCopy when copyVal is set;
					// NoCopy only suppresses Attribute and Text fields.
					if ((copyVal && field.isAnnotationPresent(CopyValidated.class)) 
									|| ((field.isAnnotationPresent(Attribute.class) 
												|| field.isAnnotationPresent(Text.class)) 
										&& !field.isAnnotationPresent(NoCopy.class)) ) {
						field.setAccessible(true);
						// Values are copied by reference, so lists and other mutable objects end
						// up shared between the original and the copy.
						field.set(newPrim, field.get(this));
					}
				}
				c = c.getSuperclass();
			}
			return newPrim;
		} catch (Exception e) {
			// Reflection failures are not propagated; callers receive null and must handle it.
			new UnhandledExceptionHandler().uncaughtException(e);
			return null;
		}	
	}
	
	/** Performs the validation operation on this primitive. 
	 * This performs the following initial tests:
	 * -- if (validated) return
	 * -- if (!(if == true)) throws CancelledException
	 * Derived classes then perform their specific validation steps in
	 * validateImpl, after which this primitive is marked as validated.
	 * @param template LayoutTemplate for this render operation
	 * @param resolver Resolver to use to resolve paremeter tags
	 * @param pageNo  the page number on which this item should start
	 */
	public final void validate(LayoutTemplate template, Resolver resolver, int pageNo) throws CancelledException {
		// Validation runs at most once; invalidate() must be called to make it run again.
		if (validated) return;
		// The condition is evaluated before validateImpl, so a cancelled primitive never has
		// validateImpl run and stays unvalidated.
		if (IF != null && !resolver.resolveBoolean(IF))
			throw new CancelledException("if != true");
		validateImpl(template, resolver, pageNo);
		// Set only after validateImpl returns normally, so a CancelledException from validateImpl
		// leaves the primitive unvalidated.
		validated = true;
	}
	/** Performs the derived classes specialized validation operations.
	 * 
	 * @see #validate(LayoutTemplate, Resolver, int)
	 * @param template LayoutTemplate for this render operation
	 * @param resolver Resolver to use to resolve paremeter tags
	 * @param pageNo  the page number on which this item should start
	 * @throws CancelledException if the object does not pass the if condition or another specific exception arises 
	 */
	protected abstract void validateImpl(LayoutTemplate template, Resolver resolver, int pageNo) throws CancelledException;
	
	public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
		if (IF != null && !resolver.resolveBoolean(IF))
			throw new CancelledException("if != true");
	}
	
	/** The outcome of a pagination validation step. */
	public static class Validation<T extends Primitive> {
		/** The value returned by any particular check must indicate what was accomplished at that point,
		 * which might be nothing at all.  
		 */
		private T result = null;
		/** Indicates so far as this container has proceeded, it is complete, i.e.
		 * that the source is entirely processed.  If false, this indicates that some portion
		 * of the source has not yet been processed, and processing needs to continue.
		 */
		private boolean complete = false;
		/** Indicates:
		 * -- if complete is false, that this container requires a page break before additional processing continues
		 * -- if complete is true, that the last primitive processed requires a page break
		 */
		private boolean pageBreak = false;
		public Validation(T value) {
			result = value;
			// A null value means nothing was accomplished, so this form marks the result
			// incomplete.
			complete = (value != null);
			pageBreak = false;
		}
		public Validation(T value, boolean complete) {
			result = value;
			this.complete = complete;
			this.pageBreak = false;
		}
		public Validation(T value, Validation<?> source) {
			result = value;
			complete = source.complete;
			pageBreak = source.pageBreak;
		}
		public T getResult() { return result; }
		public void setResult(T value) { result = value; }
		public boolean isComplete() { return complete; }
		public boolean isPageBreak() { return pageBreak; }
		public void setPageBreak() { pageBreak = true; }
		public void clearComplete() { complete = false; }
		public void accumulateFlags(Validation<?> child) {
			// Flags combine across children: any child needing a page break sets it, and any
			// incomplete child makes the whole result incomplete.
			pageBreak |= child.isPageBreak();
			complete &= child.isComplete();
		}
		public boolean isEmpty() {
			return result == null;
		}
	}

	/** Performs the validation operation on this primitive during 
	 * pagination.  The default implementation marks this primitive as
	 * validated and returns a complete result.
	 * 
	 * @param maxWidth	The space available on the current page at the specified offset.
	 * @param maxHeight The space available on the current page at the specified offset.
	 * @param pageTop	true if this primitive starts at the top of the page
	 * @param lastPage	true if this is the last chance to place the content
	 * @return	Validation object indicating the status of the source material, and notes 
	 * 			about pagination concerns such as a page break is required at the location of 
	 * 			the container.  If complete = false and result = null, it means that there were 
	 * 			no pagination locations available.
	 */
	public Validation<? extends Primitive> validate(int maxWidth, int maxHeight, boolean pageTop, boolean lastPage) {
		this.validated = true;
		return new Validation<Primitive>(this);
	}
	
	public void invalidate() {
		this.validated = false;
	}
	
	/** Performs final validation, giving the primitive a chance to 
	 * perform page-based resolution of children if necessary.
	 *  
	 * @param currentPage The page on which this primitive is placed
	 */
	public void place(Page currentPage) {
	}
	
	public boolean constrainHeight(int height) {
		return false;
	}
	
	
	/**
	 * This class is used to communicate page-wrap locations: the part kept
	 * on the current page and the part wrapped to the following page.
	 */
	public static class SplitResult<T extends Primitive> {
		/** The primitive to keep */
		private T part1;
		/** The primitive to wrap to the following page */
		private T part2;
		public SplitResult(T part1, T part2) {
			this.part1 = part1;
			this.part2 = part2;
		}
		/** Constructs a split in which a copy of the whole primitive wraps to the following page */
		public SplitResult(T part1) {
			this.part1 = null;
			this.part2 = (T)part1.copy();
		}
		public T getPart1() {
			return part1;
		}
		public T getPart2() {
			return part2;
		}
	}
	/**
	 * This function is addressed to one primitive, not to the items
	 * which comprise this primitive i.e. not to children, container
	 * possibilities are not evaluated.
	 */
	public final <T extends Primitive> SplitResult<? extends T> split(int offset, LayoutTemplate template, boolean pageTop) {
		// Split works on positioned, validated primitives; the split result parts are all marked
		// validated below.
		assert validated;
		
		SplitResult<?> result;
		// Entirely at or below the offset: nothing stays on this page and a copy of the whole
		// primitive wraps.
		if (getY() >= offset) {
			result = new SplitResult<T>((T)this);
		} else if (getMaxY() <= offset) {
			result = new SplitResult<T>((T)this, null);
		} else {
			result = splitImpl(offset, template, pageTop);
		}
		if (result.getPart1() != null) result.getPart1().validated = true;
		if (result.getPart2() != null) result.getPart2().validated = true;
		return (SplitResult<? extends T>)result;
	}
	/** Actually handles the internal split behavior, returning a result to 
	 * the caller for validation.  This implements the default behavior, which
	 * is appropriate if there are no internal pagination points.
	 * 
	 * @param offset	the y-position at which the split is requested.
	 * @return	the SplitResult
	 */
	protected SplitResult<? extends Primitive> splitImpl(int offset, LayoutTemplate template, boolean pageTop) {
		// At the top of a page, moving the primitive to the next page would not give it more room,
		// so it is kept whole to avoid wrapping forever.
		if (pageTop) {
			return new SplitResult<Primitive>(this,null);
		} else {
			return new SplitResult<Primitive>(this);
		}		
	}

	/** Instructs the copy operation to avoid copying a field carrying
	 * the Attribute or Text annotation.
	 */
	@Target( { ElementType.FIELD } )
	@Retention(RetentionPolicy.RUNTIME)
	protected @interface NoCopy {
	}

	/** Indicates that a field should be copied by the automatic copy function 
	 * when a validated primitive is copied.
	 */
	@Target( { ElementType.FIELD } )
	@Retention(RetentionPolicy.RUNTIME)
	protected @interface CopyValidated {
	}
	

}
