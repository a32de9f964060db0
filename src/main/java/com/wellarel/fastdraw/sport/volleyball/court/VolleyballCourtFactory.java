/*
 * Rebuilds a VolleyballCourt from a binary stream laid out as a version byte, a short index into
 * PitchList, four doubles for the sub-court rectangle, one ignored byte, an orientation byte, a
 * position scale double and an int of marking flags.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.Court;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class VolleyballCourtFactory extends AbstractCourtFactory<VolleyballCourt>
{
    public VolleyballCourt read(DataInputStream stream) throws IOException
    {
        // Version check
        if (stream.readByte() > 1)
            throw new IOException("Unknown Court Version");

        VolleyballCourt court = create((VolleyballCourt.PitchList.get(stream.readShort())));

        court.setSubCourtRectangle(new Rectangle2D.Double(stream.readDouble(),
                stream.readDouble(), stream.readDouble(), stream.readDouble()));
        
        // This byte is consumed and discarded only to keep the later reads aligned.
        stream.readByte();

        court.setOrientation(Court.OrientationList.get(stream.readByte()));
        court.setPositionScale(stream.readDouble());

        // Bits 0 to 4 hold center line, hashed center line, attack line, extensions and service
        // zone; e.g. 5 (binary 101) turns on the center line and the attack line only.
        BitInteger bi = new BitInteger(stream.readInt());
        court.setIncludeCenterLine(bi.isBit(0));
        court.setHashedCenterLine(bi.isBit(1));
        court.setIncludeAttackLine(bi.isBit(2));
        court.setIncludeExtensions(bi.isBit(3));
        court.setIncludeServiceZone(bi.isBit(4));

        return court;
    }

    @Override
    protected String getCourtSuffix() { return "VolleyballCourt"; }
}
