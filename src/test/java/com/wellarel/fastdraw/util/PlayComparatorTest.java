/*
 * Puts plays into a fresh basketball project and gathers them through a FastChapter built with a
 * given sort code, checking the order each code gives. A second test applies PlayComparator
 * directly to check descending order and the name tie-break.
 */
package com.wellarel.fastdraw.util;

import static org.testng.Assert.assertEquals;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/** The library's sort orders, as a FastChapter applies them to the plays it gathers. */
public class PlayComparatorTest {

	private Project project;

	@BeforeMethod
	public void newProject() {
		// A new project per method keeps one test's plays out of the other's chapter.
		project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
	}

	private Play play(String name, String team, String series, long created) {
		// without padding to the sport's frame count, which needs the sport module
		Play play = new Play(project, false) { };
		play.setName(name);
		play.setTeam(project.getTeamSet().add(team));
		play.setSeries(project.getSeriesSet().add(series));
		play.setCreated(new Date(created));
		// The chapter gathers from the project, so a play must be added to be sorted.
		project.addPlay(play);
		return play;
	}

	private List<Play> chapterPlays(int sort) {
		// All plays are expected in the chapter's first section.
		return new FastChapter(new Playbook(project), "All", null, null, sort, 0).getSections().get(0).getPlays();
	}

	@Test
	public void fastChapterSortsItsPlaysByItsOrder() {
		Play zone = play("Zone", "Varsity", "Base", 1000);
		Play box = play("box", "JV", "Base", 3000);
		Play motion = play("Motion", "JV", "Press", 2000);

		// Names compare ignoring case: box, Motion, Zone.
		assertEquals(chapterPlays(PlayComparator.NAME), Arrays.asList(box, motion, zone));
		// Created times 1000, 2000, 3000 give zone, motion, box.
		assertEquals(chapterPlays(PlayComparator.CREATED), Arrays.asList(zone, motion, box));
		// team, then series, then name
		assertEquals(chapterPlays(PlayComparator.TEAM), Arrays.asList(box, motion, zone));
		// The Base plays box and zone are ordered by name, then Press.
		assertEquals(chapterPlays(PlayComparator.SERIES), Arrays.asList(box, zone, motion));
	}

	@Test
	public void descendingReversesAndEqualKeysFallBackToName() {
		Play b = play("B", "Varsity", "Base", 1000);
		Play a = play("a", "Varsity", "Base", 1000);
		Play c = play("C", "JV", "Base", 1000);
		List<Play> plays = new ArrayList<Play>(Arrays.asList(b, c, a));

		// All three share one created time, so the tie falls to name ignoring case: a, B, C.
		Collections.sort(plays, PlayComparator.getComparator(PlayComparator.CREATED));
		assertEquals(plays, Arrays.asList(a, b, c));
		Collections.sort(plays, PlayComparator.getComparator(PlayComparator.TEAM, false));
		// Descending puts Varsity before JV and reverses the name tie-break too, so B comes before
		// a.
		assertEquals(plays, Arrays.asList(b, a, c));
	}
}
