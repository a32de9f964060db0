package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

/**
 * To be used by sports where users need to place a sequence of stencils in a frame in quick succession.
 * 
 * This interface assumes two things:  that the sequence of added stencils is predetermined, and that each 
 * stencil has a variant in which the figure is 'with ball' or 'without ball'.
 *
 **/
public interface FastAddSource {
	/**
	 * Preference key for remembering whether FastAdd was last enabled.
	 */
	String LAST_FASTADDENABLED = "last.fastAddEnabled";
	
	/**
	 * Begin fast-add mode on the specified frame.
	 * @param base The frame over which we are about to fast-add, possibly with some existing stencils
	 * @return Whether fast-add begins successfully.
	 */
	public boolean reset(Frame base);
	
	/**
	 * @return The stencils that should be rendered to an overlay in the place of the user's cursor.
	 */
	public List<Stencil> getCurrent( boolean withBall);
	
	/**
	 * User has clicked on the first overlay and should be advanced to the next stencil.
	 * @return Whether there is another stencil available.  The user should switch back to regular mode if this is false.
	 */
	public boolean advance();
	
	/**
	 * Does this source support the notion of 'with ball'?
	 */
	public boolean supportsBallPossession();
	
	/**
	 * Should fastadd ever be available for the given frame?
	 */
	public boolean canFastAdd( Frame f );
	
	/**
	 * Backs the FastAdd auto-switch checkbox.
	 */
	public boolean isFastAddEnabled();
	
	public void setFastAddEnabled( boolean enabled );
}
