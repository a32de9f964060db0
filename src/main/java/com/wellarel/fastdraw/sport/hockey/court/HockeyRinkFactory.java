/*
 * Creates rinks by pitch and rebuilds one from the binary record that HockeyRink.write produces.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CommonCourt;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class HockeyRinkFactory extends AbstractCourtFactory<HockeyRink> {

	@Override
	protected String getCourtSuffix() {
		return "Rink";
	}

	public HockeyRink read(DataInputStream dis) throws IOException {
		// Only the version is checked: anything above 1 is rejected, while 1 and lower go on. The
		// fields are then read in exactly the order write emits them, so the two methods must
		// change together.
		int version = dis.readByte();
		if (version > 1) throw new IOException("Wrong field version.");
		HockeyRink f = create(HockeyRink.PitchList.get(dis.readShort()));
		f.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
		dis.readByte();	// padding
		f.setOrientation(CommonCourt.OrientationList.get(dis.readByte()));
		f.setPositionScale(dis.readDouble());
		BitInteger bvf = new BitInteger(dis.readInt());
		return f;
	}

}
