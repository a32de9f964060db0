/*
 * Creates lacrosse fields through AbstractCourtFactory and decodes the binary form written by
 * LacrosseField.write, reading each value in the order it was written.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CommonCourt;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class LacrosseFieldFactory extends AbstractCourtFactory< LacrosseField >
{

    @Override
    protected String getCourtSuffix()
    {
	return "Field";
    }

    public LacrosseField read(DataInputStream in) throws IOException
    {
	byte version = in.readByte();
	// Versions greater than 1 are rejected; any lower value is parsed with the same layout.
	if (version > 1) throw new IOException("Wrong field version.");
	LacrosseField c = create(LacrosseField.PitchList
		.get(in.readShort()));
	c.setSubCourtRectangle(new Rectangle2D.Double(in.readDouble(), in
		.readDouble(), in.readDouble(), in.readDouble()));
	// Discards the placeholder byte that write stores as zero.
	in.readByte();
	c.setOrientation(CommonCourt.OrientationList.get(in.readByte()));
	c.setPositionScale(in.readDouble());
	// Bits 0, 1 and 2 restore court lines, goal and crease, in the order write packed them.
	BitInteger bi = new BitInteger(in.readInt());
	c.setIncludeCourtLines(bi.isBit(0));
	c.setIncludeGoal(bi.isBit(1));
	c.setIncludeGoalCrease(bi.isBit(2));
	return c;
    }
}
