/*
 * Chooses which kind of route to draw next in basketball from the last stencil drawn, whether Ctrl
 * is held, and what the pointer hits. It also gives display names for the route types. A pass
 * snaps its end onto a receiver without the ball or onto a cut route.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.internal.Nullable;

public class BasketballFastMotionRules implements FastMotionRules
{
    /**
     * Either stencil may be null. With no last stencil, the choice is between a screen (Ctrl held)
     * and a cut.
     */
    public RouteStencil.RouteType getMotionType(@Nullable Stencil lastStencil, boolean ctrlKey, @Nullable Stencil hitStencil, boolean hitCtrlKey)
    {
        RouteStencil.RouteType rt;

        if (lastStencil != null)
        {
            // A hit counts only when Ctrl was held over it and the target could receive a pass: a
            // player without the ball, or a cut.
            boolean hitSensible = hitCtrlKey && hitStencil != null && (hitStencil.isPlayerWithoutBall() || hitStencil.isCut());

            if (lastStencil.isPlayerWithBall())
            {
                // XOR means Ctrl alone or a sensible hit alone turns a dribble into a pass, but
                // both together cancel back to a dribble; ctrlKey true with hitSensible true gives
                // DRIBBLE.
                rt = ctrlKey ^ hitSensible ? RouteStencil.RouteType.PASS : RouteStencil.RouteType.DRIBBLE;
            }
            else if (lastStencil.isPlayerWithoutBall())
            {
                rt = ctrlKey ? RouteStencil.RouteType.SCREEN : RouteStencil.RouteType.CUT;
            }
            else if (lastStencil.isRoute())
            {
                // Continuing from a route, Ctrl flips dribble to pass and screen to cut, and back
                // again. Unlike the ball-holder case, a dribble becomes a pass when either or both
                // conditions are true. Route types outside these four keep the previous type.
                rt = lastStencil.getMotionType();

                switch(rt)
                {
                    case DRIBBLE:
                        if ((ctrlKey) || hitSensible)
                            rt = RouteStencil.RouteType.PASS;
                        break;

                    case PASS:
                        if (ctrlKey)
                            rt = RouteStencil.RouteType.DRIBBLE;
                        break;

                    case SCREEN:
                        if (ctrlKey)
                            rt = RouteStencil.RouteType.CUT;
                        break;

                    case CUT:
                        if (ctrlKey)
                            rt = RouteStencil.RouteType.SCREEN;
                        break;
                }
            }
            else
            {
                // Should never happen!
                assert false;
                // Fallback keeps a non-null result when assertions are off.
                rt = RouteStencil.RouteType.CUT;
            }
        }
        else
        {
            rt = ctrlKey ? RouteStencil.RouteType.SCREEN : RouteStencil.RouteType.CUT;
        }

        return rt;
    }

    public boolean snapEnd(RouteStencil.RouteType type, Stencil hitStencil)
    {
        // hitStencil must be non-null whenever type is PASS, since it is dereferenced then; any
        // other type short-circuits before it is read.
        return type == RouteStencil.RouteType.PASS &&
                (hitStencil.isPlayerWithoutBall() || hitStencil.isCut());
    }

    public String getMotionTerm(RouteStencil.RouteType type)
    {
        switch(type)
        {
            case DRIBBLE:
                return "Dribble";

            case CUT:
                return "Cut";

            case SCREEN:
                return "Screen";

            case PASS:
                return "Pass";
        }

        // Reached for any route type outside the four handled above.
        return "unknown";
    }
}
