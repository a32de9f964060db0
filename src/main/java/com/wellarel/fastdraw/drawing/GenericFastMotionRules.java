/*
 * Supplies default route rules: a route counts as a pass when its start is snapped and as a cut
 * otherwise, ends are never snapped, and each route type maps to a display term.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;

public class GenericFastMotionRules implements FastMotionRules {
	
	public RouteStencil.RouteType getMotionType(Stencil start, boolean startSnapped, Stencil end, boolean whoCares) {
		// Only the start's snap state decides; the end stencil and its flag are ignored.
		boolean snapped = startSnapped;

		return snapped ? RouteStencil.RouteType.PASS : RouteStencil.RouteType.CUT;
	}

	public boolean snapEnd(RouteStencil.RouteType type, Stencil object) {
		return false;
	}

	public String getMotionTerm(RouteStencil.RouteType type) {
		switch(type) {
		case CUT     : return "Cut";
		case SCREEN  : return "Screen";
		case PASS    : return "Pass";
		case DRIBBLE : return "Dribble";
		default      : return "unknown";
		}
	}
}
