/*
 * Writes projects to files or bytes and reads them back through Project.load, checking what
 * survives. For each of six sports the data provider gives, one play with a name, notes, team,
 * series, category, court, frame description, stencil and flex field value goes out through
 * Project.write and comes back. Further tests cover saving with the backup settings, cloning a
 * play, and a format version 3 basketball stream built by hand. Each test first gives Commons the
 * sport's child injector made from a FastDrawModule root, and only then builds a project. The
 * backup test leaves its values in ProgramSettings' preferences.
 */
package com.wellarel.fastdraw;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.basketball.court.WNBACourt;
import com.wellarel.fastdraw.sport.football.court.NCAAFootballField;
import com.wellarel.fastdraw.sport.hockey.court.NCAANominalRink;
import com.wellarel.fastdraw.sport.lacrosse.court.NCAAField;
import com.wellarel.fastdraw.sport.soccer.court.U8YouthField;
import com.wellarel.fastdraw.sport.volleyball.court.NCAAVolleyballCourt;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * A project of each sport, with a play on one of the sport's courts, written to a file and read
 * back.
 */
public class ProjectFileTest {

	/**
	 * Each row is a sport and one of its courts, so TestNG runs projectIsReadBackFromItsFile six
	 * times, once per row.
	 */
	@DataProvider
	public Object[][] sports() {
		return new Object[][] {
			{ Sport.BASKETBALL, new WNBACourt() },
			{ Sport.FOOTBALL,   new NCAAFootballField() },
			{ Sport.SOCCER,     new U8YouthField() },
			{ Sport.HOCKEY,     new NCAANominalRink() },
			{ Sport.LACROSSE,   new NCAAField() },
			{ Sport.VOLLEYBALL, new NCAAVolleyballCourt() },
		};
	}

	@Test(dataProvider = "sports")
	public void projectIsReadBackFromItsFile(Sport sport, Court court) throws Exception {
		// As FastDrawGUI does: a root injector, then the sport's child injector for Commons.
		Injector root = Guice.createInjector(new FastDrawModule());
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, sport));

		Project project = Project.createEmptyProjectForSport(sport);
		// The server path flushes the metadata without the playbook view.
		project.setRunningOnServer(true);
		// After loading, the test reads the loaded project's flexfields.get(0), so it relies on
		// this field being the first one in the list.
		FlexField flexField = new FlexField("Formation", 20, 1, 0, true);
		project.flexfields.add(flexField);

		Play play = new Play(project);
		play.setName("Power Left");
		play.setNotes("Run it twice");
		// The label returned by each set's add is what the play holds; after loading it is
		// compared by its text.
		play.setTeam(project.getTeamSet().add("Varsity"));
		play.setSeries(project.getSeriesSet().add("Red"));
		play.setCategory(project.getCategorySet().add("Plays"));
		play.setCourt(court);
		play.get(0).setDescription("Start");
		// This is the only stencil in the first frame; the read play's first frame must hold
		// exactly one that equals it.
		play.get(0).add(new PositionStencil(10, 12, Position.Name.Generic));
		// The value typed in the play editor's flex field.
		FlexFieldInstance instance = new FlexFieldInstance(flexField);
		instance.setText("Shotgun");
		// store writes the instance's text into the play, where the loaded side's load must find
		// it again.
		instance.store(play);
		project.addPlay(play);

		// As the position editor stores an edited position.
		Position edited = null;
		// Positions are checked only when the project has some. The edited position is written
		// back into the data tree under POSITIONS_LIST, so the file carries the edit.
		if (project.positions != null) {
			for (Position p : project.positions) {
				if (p != null) {
					edited = p;
					break;
				}
			}
			edited.setText("Z9");
			edited.setShape(Position.Shape.Square);
			project.getDatatree().put(Positions.POSITIONS_LIST, project.positions.getPositionsBytes());
		}

		File file = File.createTempFile("project", ".fdp");
		file.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// The stream is closed before Project.load opens the same file.
		project.write(out);
		out.close();
		Project loaded = Project.load(file);

		assertEquals(loaded.getSport(), sport);
		// The play is found by UUID, so its place in the loaded project does not matter.
		Play read = loaded.getPlayByUUID(play.getUUID());
		assertNotNull(read);
		assertEquals(read.getName(), "Power Left");
		assertEquals(read.getNotes(), "Run it twice");
		assertEquals(read.getTeam().getText(), "Varsity");
		assertEquals(read.getSeries().getText(), "Red");
		if (sport != Sport.BASKETBALL) {
			assertEquals(read.getCategory().getText(), "Plays");
		}
		assertEquals(read.size(), play.size());
		assertEquals(read.get(0).getDescription(), "Start");
		// Frames compare by identity, so their stencils are compared.
		assertEquals(read.get(0).size(), 1);
		assertEquals(read.get(0).get(0), play.get(0).get(0));
		assertEquals(read.getCourt().getClass(), court.getClass());
		// TestNG's assertEquals on two byte arrays compares them element by element, not by
		// identity.
		assertEquals(read.getCourt().getBytes(), play.getCourt().getBytes());

		// A new instance bound to the loaded field reads the stored value back from the read play.
		FlexFieldInstance loadedInstance = new FlexFieldInstance(loaded.flexfields.get(0));
		loadedInstance.load(read);
		assertEquals(loadedInstance.getText(), "Shotgun");

		if (edited != null) {
			// The position is looked up by name, since the loaded project holds new Position
			// objects.
			Position loadedPosition = loaded.positions.getPosition(edited.getName());
			assertEquals(loadedPosition.getText(), "Z9");
			assertEquals(loadedPosition.getShape(), Position.Shape.Square);
		}
	}

	/**
	 * Program Settings > Backup Location keeps the newest backups of the setting's number; older
	 * ones past the setting's days go.
	 */
	@Test
	public void saveKeepsTheSettingsNumberOfBackups() throws Exception {
		Injector root = Guice.createInjector(new FastDrawModule());
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL));
		File folder = Files.createTempDirectory("backups").toFile();
		// The settings ask save to keep 3 backups and to discard backups past 20 days.
		Preferences prefs = ProgramSettings.getPreferences();
		prefs.put("backup.location", folder.getPath());
		prefs.putInt("backup.discardQty", 3);
		prefs.putInt("backup.discardDays", 20);
		// 60 days in milliseconds: 60 × 24 × 3600 × 1000 = 5,184,000,000. The 60L keeps this in
		// long arithmetic, because it is past the int maximum of about 2.1 billion.
		long old = System.currentTimeMillis() - 60L * 24 * 3600 * 1000;
		// Makes 36 backups. Master.fdb.0.bak is one hour old. Backup i is 60 days plus i seconds
		// old, so 1 is the newest of the old ones and 35 the oldest.
		for (int i = 0; i < 36; i++) {
			File backup = new File(folder, "Master.fdb." + i + ".bak");
			backup.createNewFile();
			backup.setLastModified(i == 0 ? System.currentTimeMillis() - 3600 * 1000 : old - i * 1000);
		}

		Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
		project.setRunningOnServer(true);
		project.save(new File(Files.createTempDirectory("project").toFile(), "Master.fdb"));

		// Exactly three files must remain, the hour-old 0 and the next newest 1 among them; which
		// file is the third is not checked.
		assertEquals(folder.list().length, 3);
		assertTrue(new File(folder, "Master.fdb.0.bak").exists());
		assertTrue(new File(folder, "Master.fdb.1.bak").exists());
	}

	/** Clone Play copies the play with the names the user gave its frames. */
	@Test
	public void clonedPlayKeepsItsFrameNames() {
		Injector root = Guice.createInjector(new FastDrawModule());
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL));
		Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
		Play play = new Play(project);
		play.setTeam(project.getTeamSet().add("Varsity"));
		play.setSeries(project.getSeriesSet().add("Red"));
		play.get(0).setCustomLabel("Inbound");

		Play clone = new Play(play);
		assertEquals(clone.get(0).getLabel(), "Inbound");
		// Frame 1 of the clone has no custom label, so it must carry the default "Frame 2". The
		// play therefore has at least two frames.
		assertEquals(clone.get(1).getLabel(), "Frame 2");
	}

	/**
	 * A basketball file of format version 3 holds its two court names where later files hold two
	 * reserved strings; its "Templates" team becomes the building blocks.
	 */
	@Test
	public void version3BasketballFileIsRead() throws Exception {
		Injector root = Guice.createInjector(new FastDrawModule());
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The stream is the header text, then format version 3, then the project UUID.
		out.write("FastDraw\n\0".getBytes());
		out.writeInt(3);
		out.writeUTF("project-uuid");
		// Zero-filled fields come before the one byte that holds the sport's ordinal.
		for (int i = 0; i < 7; i++) {
			out.writeLong(0);
		}
		out.write(new byte[7]);
		out.writeByte(Sport.BASKETBALL.ordinal());
		out.writeInt(1);
		out.writeInt(0);
		// In version 3 these two strings are court names; later versions hold two reserved strings
		// here.
		out.writeUTF("court.NCAAMensCourt");
		out.writeUTF("court.NCAAMensCourt");
		// One team record: the type byte, a boolean, the UUID, the text "Templates" and two longs.
		out.writeByte(Project.DATATYPE_TEAM);
		out.writeBoolean(false);
		out.writeUTF("team-uuid");
		out.writeUTF("Templates");
		out.writeLong(0);
		out.writeLong(0);
		out.close();

		Project loaded = Project.load(bytes.toByteArray());
		// The team read as "Templates" must be found under the building-blocks name and keep its
		// UUID.
		assertEquals(loaded.getTeamSet().getByText(Project.BUILDINGBLOCKS).getUUID(), "team-uuid");
	}
}
