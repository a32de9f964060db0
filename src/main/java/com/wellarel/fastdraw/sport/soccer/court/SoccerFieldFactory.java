/*
 * Reads a SoccerField back from its binary form. create(Pitch), inherited from the base factory,
 * builds the field for the stored pitch, and the stored area, orientation, goals, scale and
 * display flags are then applied to it.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A SoccerField Factory.
 */
public class SoccerFieldFactory extends AbstractCourtFactory<SoccerField> {

    @Override
    protected String getCourtSuffix() {
        // Suffix the base factory uses for this court type.
        return "Field";
    }

    /**
     * Reads in this order: version byte, short pitch index, four doubles (x, y, width, height),
     * one skipped byte, orientation byte, goals byte, a scale double for versions above 1, and an
     * int of display flags. Versions above 2 are rejected.
     */
    public SoccerField read(DataInputStream dis) throws IOException {
        byte version = dis.readByte();
        if (version > 2) {
            throw new IOException("Wrong field version.");
        }
        SoccerField sf = create(SoccerField.PitchList.get(dis.readShort()));
        sf.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(),
                dis.readDouble(), dis.readDouble(), dis.readDouble()));
        // Read and discarded so that the bytes after it stay in step with the stored layout.
        dis.readByte();
        sf.setOrientation(SoccerField.OrientationList.get(dis.readByte()));
        sf.setGoals(SoccerField.GoalsList.get(dis.readByte()));
        // Data of version 1 or lower has no scale, so the field keeps the scale that create gave
        // it.
        if (version > 1) {
            sf.setPositionScale(dis.readDouble());
        }
        // Bits 0 to 6 map to the seven display flags in the order below; for example, an int of 5
        // sets bits 0 and 2, so only the goal area and the penalty spot are shown.
        BitInteger bi = new BitInteger(dis.readInt());
        sf.setShowGoalArea(bi.isBit(0));
        sf.setShowPenaltyArea(bi.isBit(1));
        sf.setShowPenaltySpot(bi.isBit(2));
        sf.setShowGoalAreaBoundary(bi.isBit(3));
        sf.setShowCornerArcs(bi.isBit(4));
        sf.setShowMidfieldCircle(bi.isBit(5));
        sf.setShowMidfieldSpot(bi.isBit(6));
        return sf;
    }
}
