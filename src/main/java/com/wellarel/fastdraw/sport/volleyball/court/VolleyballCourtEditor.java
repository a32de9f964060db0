/*
 * Edits a volleyball court in a dialog built by CommonCourtEditor, supplying the
 * volleyball-specific pieces that the base class calls. The court comes from the given play if
 * there is one, otherwise from the bytes last saved in preferences, otherwise a new
 * NCAAVolleyballCourt. Five checkboxes mirror the court's marking flags: they are seeded from the
 * court, report changes through updateItemListener, and applyCourtOptions copies their state back
 * into the court. saveSettings stores the court's bytes under LAST_VOLLEYBALLCOURT, the key
 * setupPitch reads when no play is given.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JSpacer;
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

public class VolleyballCourtEditor extends CommonCourtEditor
{
    /**
     * Two of these boxes depend on another, hashedCenterLine on showCenterLine and
     * includeExtensions on showAttackLine, both for being enabled and for the value applied to the
     * court.
     */
    private JCheckBox showCenterLine = new JCheckBox("Show Center Line");
    private JCheckBox hashedCenterLine = new JCheckBox("Hashed Center Line");
    private JCheckBox showAttackLine = new JCheckBox("Show Attack Line");
    private JCheckBox includeExtensions = new JCheckBox("Include Attack Line Extensions");
    private JCheckBox includeServiceZone = new JCheckBox("Include Service Zone");

    /**
     * Shared by every editor instance; setupPitch reads from it and saveSettings writes to it.
     */
    private static final Preferences prefs = ProgramSettings.getPreferences();
    public static final String LAST_VOLLEYBALLCOURT = "last.volleyballcourt";

    @Inject
    public VolleyballCourtEditor(@Assisted JFrame parent, @Nullable @Assisted Play play)
    {
        // The dialog is set up for the given play, which may be null, before it is shown.
        super(parent, "FastDraw", true);
        setupDialog(play);
        showDialog();
    }

    protected JPanel createCourtOptionsPanel()
    {
        // Selections are set before the listeners are added, so seeding the boxes does not fire
        // updateItemListener.
        showCenterLine.setSelected(getCourt().isIncludeCenterLine());
        hashedCenterLine.setSelected(getCourt().isHashedCenterLine());
        showAttackLine.setSelected(getCourt().isIncludeAttackLine());
        includeExtensions.setSelected(getCourt().isIncludeExtensions());
        includeServiceZone.setSelected(getCourt().isIncludeServiceZone());

        showCenterLine.addItemListener(updateItemListener);
        hashedCenterLine.addItemListener(updateItemListener);
        showAttackLine.addItemListener(updateItemListener);
        includeExtensions.addItemListener(updateItemListener);
        includeServiceZone.addItemListener(updateItemListener);

        // Each dependent box sits in its own FlowPanel after a JSpacer, directly beneath the box
        // it depends on.
        JPanel panel = new LeftSidePanel(new Object [] { showCenterLine,
                new FlowPanel(new Object[] { new JSpacer(20,1), hashedCenterLine }),
                showAttackLine,
                new FlowPanel(new Object[] { new JSpacer(20,1), includeExtensions }),
                includeServiceZone });

        panel.setBorder(BorderFactory.createTitledBorder("Court Contents"));

        return panel;
    }

    protected void saveSettings() throws BackingStoreException
    {
        prefs.putByteArray(LAST_VOLLEYBALLCOURT, getCourt().getBytes());
        // flush pushes the stored bytes out to the backing store and reports failure as
        // BackingStoreException.
        prefs.flush();
    }

    @Override
    protected int getPositionScaleFactor() { return 2; }

    protected DefaultComboBoxModel getPitchModel()
    {
        return new DefaultComboBoxModel(VolleyballCourt.PitchList.toVector());
    }

    protected void setupPitch(Play play)
    {
        // Fallback order: the play's court through copy(), then the court read from the saved
        // preference bytes (getByteArray returns the null default when the key is absent), then a
        // new NCAAVolleyballCourt when neither produced a court.
        if (play != null)
            setCourt((VolleyballCourt) play.getCourt().copy());

        if (getCourt() == null)
            setCourt(new VolleyballCourtFactory().read(prefs.getByteArray(LAST_VOLLEYBALLCOURT, null)));

        if (getCourt() == null)
            setCourt(new NCAAVolleyballCourt());
    }

    protected void updatePitchChoice()
    {
        pitchSize.setSelectedItem(getCourt().getPitch());
    }

    protected void enableCheckboxes()
    {
        showCenterLine.setEnabled(true);
        // A dependent box is usable only while its parent option is on; the other three are always
        // enabled.
        hashedCenterLine.setEnabled(getCourt().isIncludeCenterLine());
        showAttackLine.setEnabled(true);
        includeExtensions.setEnabled(getCourt().isIncludeAttackLine());
        includeServiceZone.setEnabled(true);
    }

    protected void applyCourtOptions()
    {
        getCourt().setIncludeCenterLine(showCenterLine.isSelected());
        // A dependent flag is set only when both boxes are selected; e.g. hashed ticked but center
        // line cleared stores hashed as false, even though the disabled hashed box stays ticked.
        getCourt().setHashedCenterLine(showCenterLine.isSelected() && hashedCenterLine.isSelected());
        getCourt().setIncludeAttackLine(showAttackLine.isSelected());
        getCourt().setIncludeExtensions(showAttackLine.isSelected() && includeExtensions.isSelected());
        getCourt().setIncludeServiceZone(includeServiceZone.isSelected());
    }

    @Override
    protected VolleyballCourt getCourt()
    {
        return (VolleyballCourt) super.getCourt();
    }


    protected CommonCourt createSelectedCourt()
    {
        // The selected pitch is cast to VolleyballCourt.Pitch, matching the values getPitchModel
        // lists, and a fresh court is built for it.
        return new VolleyballCourtFactory().create((VolleyballCourt.Pitch) pitchSize.getSelectedItem());
    }

    protected String getCourtName()
    {
        return "Volleyball Court";
    }
}
