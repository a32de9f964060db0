/*
 * Builds a small Access database with Jackcess, holding the tables the converter reads. It points
 * XOSconverter.main at its folder through the static folder field, then loads the resulting
 * Master.fdb to check plays, attributes and frames. The second test parses one serialization
 * string straight into a bare Frame.
 */
package com.wellarel.fastdraw.converter;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.testng.annotations.Test;

/**
 * An XOS playbook database with the tables the converter reads, converted by the converter's own
 * main into a Master.fdb that the program loads.
 */
public class XOSconverterTest {

	private static Table table(Database db, String name, Object[] columns) throws Exception {
		TableBuilder builder = new TableBuilder(name);
		// Columns come as name and type pairs, so the array must hold an even number of entries.
		for (int i = 0; i < columns.length; i += 2)
			builder.addColumn(new ColumnBuilder((String) columns[i], (DataType) columns[i + 1]));
		return builder.toTable(db);
	}

	@Test
	public void mainWritesTheFolderAsOneProject() throws Exception {
		File folder = Files.createTempDirectory("xos").toFile();
		// The assertions expect the team Lakers, which appears only in this file name.
		Database db = Database.create(new File(folder, "XOS Lakers.mdb"));
		table(db, "Topics", new Object[] { "TopicID", DataType.DOUBLE, "Topic", DataType.TEXT })
				.addRows(java.util.Arrays.asList(new Object[] { 3d, "Season" }, new Object[] { 89d, "Series" },
						new Object[] { 91d, "Team" }));
		// Terms belong to topics: term 10 "Season 2008" under Season, term 20 "Motion" under
		// Series, and term 1168 under Team.
		table(db, "Terms", new Object[] { "TopicID", DataType.DOUBLE, "TermID", DataType.DOUBLE, "Term", DataType.TEXT })
				.addRows(java.util.Arrays.asList(new Object[] { 3d, 10d, "Season 2008" }, new Object[] { 89d, 20d, "Motion" },
						new Object[] { 91d, 1168d, "Team" }));
		// This links play 1 to term 10, from which the season 2008 is expected.
		table(db, "Field_Terms", new Object[] { "PlayID", DataType.DOUBLE, "TermID", DataType.DOUBLE })
				.addRow(1d, 10d);
		// This links play 1 to the Motion series and to the Team term with the free text Varsity.
		// Only the series is checked.
		table(db, "Plays_Terms", new Object[] { "PlayID", DataType.DOUBLE, "TermID", DataType.DOUBLE, "FreeTextColumn", DataType.TEXT })
				.addRows(java.util.Arrays.asList(new Object[] { 1d, 20d, null }, new Object[] { 1d, 1168d, "Varsity" }));
		Date created = new Date(1200000000000L);
		// The newline in play 1's description becomes a space in the name "Horns Pass".
		table(db, "Plays", new Object[] { "PlayID", DataType.DOUBLE, "Description", DataType.TEXT,
				"LastModified", DataType.SHORT_DATE_TIME, "Created", DataType.SHORT_DATE_TIME })
				.addRows(java.util.Arrays.asList(new Object[] { 1d, "Horns\nPass", created, created },
						new Object[] { 2d, "Box", created, created }));
		// Sections nest in parentheses. Play 1's first frame holds a description with doubled
		// spaces, a field label and two players, the first with one segment. Play 1 has two frames
		// and play 2 has one.
		table(db, "tblDiagramFrame", new Object[] { "DiagramID", DataType.DOUBLE, "Sequence", DataType.DOUBLE,
				"Serialization", DataType.MEMO })
				.addRows(java.util.Arrays.asList(
						new Object[] { 1d, 1d, "FrameDescription(Point  to the   wing)FieldSerialization(Play(FieldLabel(Value(Quick))))"
								+ "PlayerSerialization(Player(Symbol(1)Label(1)YardX(8)YardY(8)"
								+ "Segment(SegmentType(2)SegmentEndType(0)SegmentEndDirection(0)X(0)Y(0)X(4)Y(3)Shape(0)))"
								+ "Player(Symbol(0)Label(2)YardX(12)YardY(11)))" },
						new Object[] { 1d, 2d, "PlayerSerialization(Player(Symbol(0)Label(3)YardX(5)YardY(5)))" },
						new Object[] { 2d, 1d, "PlayerSerialization(Player(Symbol(0)Label(4)YardX(6)YardY(6)))" }));
		// Closing writes the database out before the converter opens the file.
		db.close();

		// folder is static, so it must be set before main runs and stays set afterwards.
		XOSconverter.folder = folder.getPath();
		XOSconverter.main(new String[0]);

		Project project = Project.load(new File(folder, "Master.fdb"));
		assertEquals(project.getPlays().size(), 2);
		// The plays may come back in either order, so Horns Pass is picked out by name.
		Play horns = project.getPlays().get(0).getName().equals("Horns Pass") ? project.getPlays().get(0) : project.getPlays().get(1);
		assertEquals(horns.getName(), "Horns Pass");
		assertEquals(horns.getTeam().getText(), "Lakers");
		assertEquals(horns.getSeries().getText(), "Motion");
		assertEquals(horns.getSeason(), 2008);
		// The notes join the play name with the field label Quick. trim leaves the surrounding
		// whitespace unchecked.
		assertEquals(horns.getNotes().trim(), "Horns Pass Quick");
		// Runs of spaces in the frame description collapse to one.
		assertEquals(horns.get(0).getDescription(), "Point to the wing");
		// Three stencils: player 1's segment, player 1 and player 2.
		assertEquals(horns.get(0).size(), 3);
		// a player's route is added as it is read, before the player
		assertTrue(horns.get(0).get(0) instanceof StraightPassStencil);
		assertTrue(horns.get(0).get(1) instanceof BasketballPlayerStencil);
		// The frame with sequence 2 holds only its one player.
		assertEquals(horns.get(1).size(), 1);
	}

	/** A frame's description may be its last section, with nothing after it. */
	@Test(timeOut = 10000)
	public void descriptionAtTheEndOfAFrameIsRead() {
		Frame frame = new Frame(null);
		// The description comes last with nothing after it. The timeout ends the test if parsing
		// does not return.
		new XOSconverter("PlayerSerialization()FrameDescription(Last  words)", frame).parse();
		assertEquals(frame.getDescription(), "Last words");
	}
}
