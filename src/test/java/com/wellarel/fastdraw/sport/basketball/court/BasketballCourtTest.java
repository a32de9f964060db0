package com.wellarel.fastdraw.sport.basketball.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.testng.annotations.Test;

public class BasketballCourtTest
{
	/**
	 * At 10 pixels per foot, the one-pixel tolerance in painted is 0.1 ft.
	 */
	private static final double	SCALE	= 10;	// pixels per foot

	/**
	 * A court saved as a play saves it reads back through the factory, which finds the class from
	 * the league's name, as the same court of the same league.
	 */
	@Test
	public void everyLeagueReadsBackAsItsOwnCourt()
	{
		BasketballCourtFactory	factory	= new BasketballCourtFactory();
		for (BasketballCourt.League league : BasketballCourt.League.values())
		{
			BasketballCourt	court	= factory.create(league).configure(true, false, false, false, true, false, false, false);
			assertEquals(court.getClass().getSimpleName(), league.name() + factory.getCourtSuffix());
			BasketballCourt	read	= factory.read(court.getBytes());
			assertSame(read.getClass(), court.getClass(), league.name());
			assertEquals(read.getLeague(), league);
			// Equality covers the whole court, not just the class and league.
			assertEquals(read, court);
		}
	}

	/**
	 * The NBA arc tops out at 23 ft 9 in from the basket with its corners 3 ft in from the
	 * sidelines; the NCAA men's line is 20 ft 9 in all round.
	 */
	@Test
	public void threePointLineLiesAtEachLeaguesDistance()
	{
		BufferedImage	nba		= drawOnly3PtLine(new NBACourt());
		BufferedImage	ncaa	= drawOnly3PtLine(new NCAAMensCourt());
		// Here x = 25 is midway across the width. y runs from the baseline, so 5.25 puts the point
		// at the basket and the distances are measured from it.
		assertTrue(painted(nba, 25, 5.25 + 23.75));
		assertFalse(painted(nba, 25, 5.25 + 20.75));
		assertTrue(painted(ncaa, 25, 5.25 + 20.75));
		assertFalse(painted(ncaa, 25, 5.25 + 23.75));

		// The NBA line runs straight 3 ft from the sideline here. The NCAA line stands at 25 -
		// 20.75 = 4.25 ft, which is far outside the 0.1 ft tolerance.
		assertTrue(painted(nba, 3, 10));
		assertFalse(painted(ncaa, 3, 10));
		assertTrue(painted(ncaa, 25 - 20.75, 3));
	}

	/**
	 * The restricted area is drawn 4 ft round the NBA basket; the high school court has none.
	 */
	@Test
	public void restrictedAreaOnlyWhereTheRulesHaveOne()
	{
		// This point is 4 ft straight out from the basket.
		assertTrue(painted(drawOnlyNoChargeArea(new NBACourt()), 25, 5.25 + 4));
		assertFalse(painted(drawOnlyNoChargeArea(new HighSchoolCourt()), 25, 5.25 + 4));
	}

	private static BufferedImage drawOnly3PtLine(BasketballCourt court)
	{
		court.setShowNoChargeArea(false);
		return draw(court);
	}

	private static BufferedImage drawOnlyNoChargeArea(BasketballCourt court)
	{
		court.setShow3PtLine(false);
		return draw(court);
	}

	private static BufferedImage draw(BasketballCourt court)
	{
		court.configure(false, false, true, false, true, false, false, false);
		// Every other marking is turned off, so any painted pixel belongs to the line under test.
		court.setShowGoal(false);
		court.setShowLanes(false);
		court.setShowLaneMarkings(false);
		court.setShowAdditionalLines(false);
		court.setShowMidcourtCircle(false);
		Rectangle2D.Double	field	= court.getFieldRectangle();
		// ARGB starts fully transparent, so a pixel counts as drawn when its alpha isn't zero.
		BufferedImage		img		= new BufferedImage((int) (field.width * SCALE), (int) (field.height * SCALE), BufferedImage.TYPE_INT_ARGB);
		Graphics2D			g		= img.createGraphics();
		g.scale(SCALE, SCALE);
		// The field rectangle's corner maps to pixel 0. The margin is included, so painted adds
		// MARGIN.
		g.translate(-field.x, -field.y);
		court.render(g, new RenderProperties(), false);
		g.dispose();
		return img;
	}

	/**
	 * Whether any pixel within one of the court point (x, y) is drawn; the field of play starts
	 * MARGIN ft into the image.
	 */
	private static boolean painted(BufferedImage img, double x, double y)
	{
		// A court point such as (25, 29) becomes round((25 + MARGIN) * 10) across.
		int	px	= (int) Math.round((x + BasketballCourt.MARGIN) * SCALE);
		int	py	= (int) Math.round((y + BasketballCourt.MARGIN) * SCALE);
		for (int i = px - 1; i <= px + 1; i++)
			for (int j = py - 1; j <= py + 1; j++)
				if ((img.getRGB(i, j) >>> 24) != 0)
					return true;
		return false;
	}
}
