/*
 * Rebuilds a basketball court from the binary form read from a stream. It picks the court class
 * from a league index, then restores the visible rectangle and fifteen display flags.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

@SuppressWarnings({"unchecked"})
public class BasketballCourtFactory extends AbstractCourtFactory<BasketballCourt>
{
    @Override
    protected String getCourtSuffix() { return "Court"; }

    // The fields are read in this order: a version byte (values above 1 are rejected), a short
    // league index, four doubles, then one int of flags.
    public BasketballCourt read(DataInputStream in) throws IOException
    {
        int version = in.readByte();
        if (version>1)
            throw new IOException("Wrong court version.");

        BasketballCourt court = create(BasketballCourt.LeagueList.get(in.readShort()));
        // Java evaluates arguments left to right, so the four doubles map to x, y, width and
        // height in stream order.
        court.visibleRect = new Rectangle2D.Double(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        // Bit n of the int sets one flag. For example, 0x81 sets bits 0 and 7, which turns on
        // showGoal and foreCourt and leaves every other flag false.
        BitInteger config = new BitInteger(in.readInt());
        court.showGoal            = config.isBit(0);
        court.showNoChargeArea    = config.isBit(1);
        court.showLanes           = config.isBit(2);
        court.showLaneMarkings    = config.isBit(3);
        court.show3PtLine         = config.isBit(4);
        court.showAdditionalLines = config.isBit(5);
        court.showMidcourtCircle  = config.isBit(6);
        court.foreCourt           = config.isBit(7);
        court.backCourt           = config.isBit(8);
        court.fullCourt           = config.isBit(9);
        court.zoomOnGoal          = config.isBit(10);
        court.includeOOB          = config.isBit(11);
        court.excludeEndOOB       = config.isBit(12);
        court.excludeLeftOOB      = config.isBit(13);
        court.excludeRightOOB     = config.isBit(14);
        return court;
    }
}
