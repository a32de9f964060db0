/*
 * Supplies basketball players numbered 1 to 5 in turn for quick placement on a frame without
 * players. reset starts the sequence and advance moves on, building a fresh player stencil at each
 * step. getCurrent returns that stencil and needs a successful reset first. The enabled flag is
 * static and persisted in program preferences.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Arrays;
import java.util.List;

public class BasketballFastAddSource implements FastAddSource
{
    private static String[] players = new String[] { "1", "2", "3", "4", "5" };

    private int seq;
    private BasketballPlayerStencil current;
    /**
     * Static, so toggling it on one instance changes it for all; each constructor call reloads it
     * from preferences, defaulting to true.
     */
    private static boolean enabled = true;

    public BasketballFastAddSource()
    {
        enabled = ProgramSettings.getPreferences().getBoolean("last.fastAddEnabled", true);
    }

    public boolean advance()
    {
        // Example: reset leaves seq at 0 with player "1", and four more calls reach "5" at seq 4.
        // The next call makes seq 5, equal to the array length, so it returns false while current
        // still holds "5".
        this.seq++;

        if (seq == players.length)
            return false;

        this.current = new BasketballPlayerStencil(players[seq], 0, 0, 0, false, false);
        return true;
    }

    public boolean reset(Frame frame)
    {
        if (canFastAdd(frame))
        {
            // Set to -1 so the advance below lands on index 0.
            seq = -1;
            return advance();
        }

        return false;
    }

    public boolean canFastAdd(Frame frame)
    {
        // Fast add is offered only while the frame has no stencils or no players.
        return frame.isEmpty() || frame.getPlayers().isEmpty();
    }

    public List<Stencil> getCurrent(boolean inCircle)
    {
        this.current.setInCircle(inCircle);
        return Arrays.<Stencil>asList(current);
    }

    public boolean supportsBallPossession()
    {
        return true;
    }

    public boolean isFastAddEnabled() { return enabled; }

    public void setFastAddEnabled(boolean value)
    {
        enabled = value;
        ProgramSettings.getPreferences().putBoolean("last.fastAddEnabled", value);
    }
}
