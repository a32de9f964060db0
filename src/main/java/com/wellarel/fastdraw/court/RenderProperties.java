package com.wellarel.fastdraw.court;

import com.wellarel.fastdraw.drawing.Frame;

/**
 * 
 * <p>
 * Container for various flags and properties used by a rendering task.
 * 
 * By default, <code>isPaletteIcon</code> is set to <code>false</code>, and all object references are <code>null</code>.
 * </p>
 * 
 **/
public class RenderProperties  {

    /** Translation offsets.*/
    public double xTranslation =0,   yTranslation=0;

    /** Should grid be drawn?
     * @see com.wellarel.fastdraw.court.Court#renderGrid
     */
    public boolean drawGrid=false;

    public boolean snapToGrid=false;


    /** Should the background be filled?    .*/
    public boolean fillColorBackground=true;

    /** Should regular court lines be drawn?
     * @see com.wellarel.fastdraw.court.Court#renderLines
     */
    public boolean drawCourtLines=true;

    /**
     * Should the ball be drawn?
     */
    public boolean drawBallLocation=false;
    public boolean drawLineOfScrimmage=false;
    public boolean highlightVisibleRectangle=false;
    
    /** Is a preview icon being drawn?   */
     public boolean isPaletteIcon=false;

	public Frame  frame =null;
	public Court  court =null;

	public double scale=1.0;
	
	
	public RenderProperties() {
		
	}

	/** Set flags based on the settings in a RenderProperties object, and use the given frame and its court */ 
	public RenderProperties(RenderProperties copy, Frame frame) {
     drawGrid=copy.drawGrid;
     snapToGrid=copy.snapToGrid;
     fillColorBackground=copy.fillColorBackground;
     drawCourtLines=copy.drawCourtLines;
     drawBallLocation=copy.drawBallLocation;
     drawLineOfScrimmage=copy.drawLineOfScrimmage;
     highlightVisibleRectangle=copy.highlightVisibleRectangle;
     this.frame = frame;
     this.court  = frame.getCourt();
	}
}
