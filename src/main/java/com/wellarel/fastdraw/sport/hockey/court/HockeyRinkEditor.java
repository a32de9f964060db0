/*
 * Modal dialog for choosing and configuring a hockey rink, built on CommonCourtEditor's template
 * hooks. The constructor sets up and shows the dialog at once. setupPitch picks the starting rink,
 * the pitch combo is filled from HockeyRink.PitchList, createSelectedCourt turns a selection into
 * a rink through HockeyRinkFactory, and saveSettings stores the result in preferences for the next
 * session.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.Play;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class HockeyRinkEditor extends CommonCourtEditor {
	private static final Preferences prefs = ProgramSettings.getPreferences();
	/**
	 * Preferences key holding the last rink's serialized bytes; saveSettings writes it and
	 * setupPitch reads it.
	 */
	public static final String LAST_HOCKEYRINK = "last.hockeyrink";

	public HockeyRinkEditor(JFrame parent) {
		this(parent, null);
	}

	@Inject
	public HockeyRinkEditor(@Assisted JFrame parent, @Assisted @Nullable Play play) {
		super(parent, "FastDraw", true); // modal
		setupDialog(play);
		showDialog();
	}

	@Override
	protected JPanel createCourtOptionsPanel() {
		// The options panel holds only a spacer inside the titled border.
		LeftSidePanel leftpanel = new LeftSidePanel(
				new JSpacer(10, 10)
		);
		leftpanel.setBorder(BorderFactory.createTitledBorder("Field Contents"));
		return leftpanel;
	}

	@Override
	protected void enableCheckboxes() {
	}

	@Override
	protected void applyCourtOptions() {
	}

	@Override
	protected String getCourtName() {
		return "Hockey Rink";
	}

	@Override
	protected DefaultComboBoxModel getPitchModel() {
		return new DefaultComboBoxModel(HockeyRink.PitchList.toVector());
	}

	@Override
	protected void updatePitchChoice() {
		pitchSize.setSelectedItem(getCourt().getPitch());
	}

	@Override
	protected void setupPitch(Play play) {
		// Three fallbacks, in order: a copy of the play's court (which must be a HockeyRink, or
		// the cast fails), then the rink last saved under LAST_HOCKEYRINK, then a new nominal NCAA
		// rink.
		if (play != null) {
			setCourt((HockeyRink) play.getCourt().copy());
		}
		if (getCourt() == null) {
			setCourt((new HockeyRinkFactory()).read(prefs.getByteArray(LAST_HOCKEYRINK, null)));
		}
		if (getCourt() == null) {
			setCourt(new NCAANominalRink());
		}
	}

	@Override
	protected void saveSettings() throws BackingStoreException {
		prefs.putByteArray(LAST_HOCKEYRINK, getCourt().getBytes());
		// flush pushes the bytes to the backing store now, and a failure surfaces as
		// BackingStoreException.
		prefs.flush();
	}

	@Override
	protected int getPositionScaleFactor() {
		return 1;
	}

	@Override
	protected CommonCourt createSelectedCourt() {
		return (new HockeyRinkFactory()).create((CourtType) pitchSize.getSelectedItem());
	}

	@Override
	protected HockeyRink getCourt() {
		return (HockeyRink) super.getCourt();
	}
}
