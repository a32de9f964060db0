package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;

/**
 * The per-sport rules fast motion drawing follows: which route type a new segment gets, whether
 * its end snaps to a stencil, and what each route type is called.
 */
public interface FastMotionRules {

	/**
	 * Chooses the route type for a segment drawn from the start stencil towards the end stencil;
	 * the flags tell whether the modifier key was held for each.
	 */
	RouteStencil.RouteType getMotionType(Stencil start, boolean startModified, Stencil end, boolean endModified);

	/**
	 * Whether a route of the given type snaps its end onto the given stencil.
	 */
	boolean snapEnd(RouteStencil.RouteType type, Stencil object);

	/**
	 * The name shown to the user for the route type.
	 */
	String getMotionTerm(RouteStencil.RouteType type);
}
