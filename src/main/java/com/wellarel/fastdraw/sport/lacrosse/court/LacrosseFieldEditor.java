/*
 * Lacrosse hooks for CommonCourtEditor that pick the starting court, offer pitch choices and
 * expose the three field flags as checkboxes. The constructor sets up the dialog and then shows it
 * immediately. The starting court comes from a given play, otherwise from the bytes last saved in
 * preferences, otherwise from a new NCAAField. On save, the edited court's bytes are stored under
 * LAST_LACROSSEFIELD, ready for the next session to read.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * LacrosseFieldEditor: Lacrosse field editor
 */
public class LacrosseFieldEditor extends CommonCourtEditor
{
    private JCheckBox includeFieldLines = new JCheckBox("Include Field Lines");
    private JCheckBox includeGoal = new JCheckBox("Include Goal Outline");
    private JCheckBox includeGoalCrease = new JCheckBox("Include Goal Crease");

    /**
     * Program-wide preferences node shared by all editors of this class.
     */
    private static final Preferences prefs = ProgramSettings
	    .getPreferences();
    public static final String LAST_LACROSSEFIELD = "last.lacrossefield";

    /**
     * Without a play, the starting court comes from preferences or a new NCAA field.
     */
    public LacrosseFieldEditor(JFrame f)
    {
	this(f, null);
    }

    /**
     * Guice assisted-injection constructor. The play may be null.
     */
    @Inject
    public LacrosseFieldEditor(@Assisted JFrame frame, @Assisted
    @Nullable
    Play play)
    {
	super(frame, "FastDraw", true);
	setupDialog(play);
	showDialog();
    }

    @Override
    protected String getCourtName()
    {
	return "Lacrosse Field";
    }

    @Override
    protected void saveSettings() throws BackingStoreException
    {
	// These bytes are what setupPitch reads back through LacrosseFieldFactory the next time the
	// editor opens. Flushing pushes them to the backing store right away.
	prefs.putByteArray(LAST_LACROSSEFIELD, getCourt().getBytes());
	prefs.flush();
    }

    @Override
    protected int getPositionScaleFactor()
    {
	return 1;
    }

    @Override
    protected DefaultComboBoxModel getPitchModel()
    {
	// A fresh model is built from the Pitch constants on each call.
	return new DefaultComboBoxModel(LacrosseField.PitchList.toVector());
    }

    @Override
    protected void updatePitchChoice()
    {
	pitchSize.setSelectedItem(getCourt().getPitch());
    }

    @Override
    protected void setupPitch(Play play)
    {
	// Get court...
	if (play != null)
	{
	    // from play
	    setCourt((LacrosseField) play.getCourt().copy());
	}
	if (getCourt() == null)
	{
	    // from preferences
	    setCourt(new LacrosseFieldFactory().read(prefs.getByteArray(
		    LAST_LACROSSEFIELD, null)));
	}
	// Last fallback when neither a play nor a saved preference gives a court.
	if (getCourt() == null)
	{
	    // new Court
	    setCourt(new NCAAField());
	}
    }

    @Override
    protected JPanel createCourtOptionsPanel()
    {
	// Initial states are set before the listeners are attached, so filling the boxes does not fire
	// updateItemListener.
	includeFieldLines.setSelected(getCourt().isIncludeCourtLines());
	includeGoal.setSelected(getCourt().isIncludeGoal());
	includeGoalCrease.setSelected(getCourt().isIncludeGoalCrease());

	includeFieldLines.addItemListener(updateItemListener);
	includeGoal.addItemListener(updateItemListener);
	includeGoalCrease.addItemListener(updateItemListener);

	JInsetPanel ipan = new LeftSidePanel(0,
		5, includeFieldLines, includeGoal,
		includeGoalCrease);

	ipan.setBorder(BorderFactory.createTitledBorder("Field Contents"));
	return ipan;
    }

    @Override
    protected void enableCheckboxes()
    {
	// nothing to do
    }

    @Override
    protected void applyCourtOptions()
    {

	// Copies the checkbox states onto the current court's flags.
	getCourt().setIncludeCourtLines(includeFieldLines.isSelected());
	getCourt().setIncludeGoal(includeGoal.isSelected());
	getCourt().setIncludeGoalCrease(includeGoalCrease.isSelected());
    }

    @Override
    protected CommonCourt createSelectedCourt()
    {
	// Builds a fresh field for the chosen pitch. The flags of a new field start true.
	return new LacrosseFieldFactory().create((LacrosseField.Pitch)
		pitchSize.getSelectedItem());
    }

    @Override
    protected LacrosseField getCourt()
    {
	// The base stores a CommonCourt; this narrows it to the lacrosse type for the flag accessors.
	return (LacrosseField) super.getCourt();

    }
}
