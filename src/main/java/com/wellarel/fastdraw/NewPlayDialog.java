/*
 * Modal dialog that collects a new play's name, season, team and series, with buttons to create a
 * team or series on the spot. The team and series lists come from the current project's label
 * sets, and they start on the play library's operable team and series and its selected season. The
 * constructor shows the dialog and blocks until it is hidden. Callers then read confirm and the
 * public fields.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NewPlayDialog extends JDialog
  {
  public JTextField
    name = new JTextField("", 50);

  /**
   * Each list is built once from the label sets at construction, and it is rebuilt only by the Add
   * buttons below.
   */
  public JComboBox
    team = new JComboBox(Project.getCurrent().teamSet.getLabels()),
    series = new JComboBox(Project.getCurrent().seriesSet.getLabels());
  public SeasonComboBox 
    season = new SeasonComboBox(false);
    
  public JButton
    addTeam = new JButton("Add..."),
    addSeries = new JButton("Add...");

  JButton 
    ok = new JButton("Ok"),
    cancel = new JButton("Cancel");

  /**
   * Becomes true only through Ok after its checks pass, or through Enter in the name field. Cancel
   * and closing the window leave it false.
   */
  public boolean confirm = false;

  NewPlayDialog(JFrame owner)
    {
    super(owner, "FastDraw", true);

    this.team.setMaximumRowCount(30);
    this.series.setMaximumRowCount(30);
    
    this.team.setSelectedItem( FastDrawGUI.currentPlayLibrary().getOperableTeam() );
    this.series.setSelectedItem(FastDrawGUI.currentPlayLibrary().getOperableSeries() );
    this.season.setSelectedIndex(FastDrawGUI.currentPlayLibrary().getSelectedSeason());

    name.setFont(name.getFont().deriveFont(Font.BOLD));

    JInsetPanel p = new LeftSidePanel(0, 2, true, 
    new Object[]
      {
      "New Play Name:",
      name,
      20,
      season,
      new FlowPanel(new Object[]
        {
        "Team:",
        }),
      new BorderPanel(5,
        new Component[]
          {
          team,
          null,
          null,
          null,
          addTeam,
          }),
      20,

      SportModule.getCurrent().getSeriesText()+ ':'  ,
      new BorderPanel(5,
        new Component[]
          {
          series,
          null,
          null,
          null,
          addSeries,
          }),

      30,
      new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[]
        {
        ok,
        cancel 
        })
      });
    p.setInsets(20);
    p.setPreferredSize(new Dimension(280, 300));

// Enter in the name field accepts at once and skips Ok's team, series and season checks. The name
// itself is checked by neither path.
name.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    confirm = true;
    NewPlayDialog.this.setVisible(false);
    }
  });

ok.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    // Checks team, then series, then season, and reports only the first one missing. The dialog
    // stays open until all three are selected.
    if( team.getSelectedItem() == null )
      JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), 
                                    "Please select a Team", "FastDraw",
                                    JOptionPane.INFORMATION_MESSAGE);
    else if( series.getSelectedItem() == null )
      JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), 
                                    "Please select a "+SportModule.getCurrent().getSeriesText(), "FastDraw",
                                    JOptionPane.INFORMATION_MESSAGE);
    else if( season.getSelectedItem() == null )
      JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), 
                                    "Please select a Season", "FastDraw",
                                    JOptionPane.INFORMATION_MESSAGE);
      
    else
      {
      confirm = true;
      NewPlayDialog.this.setVisible(false);
      }
    }
  });

cancel.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    NewPlayDialog.this.setVisible(false);
    }
  });

addTeam.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    new NewTeamAction(NewPlayDialog.this).exec();
    // Rebuilds the model from the project's team set so a team added by the action appears. It
    // then selects the library's selected team, not the operable team used at start.
    team.setModel(new DefaultComboBoxModel(Project.getCurrent().teamSet.getLabels()));
    team.setSelectedItem(FastDrawGUI.currentPlayLibrary().getSelectedTeam());
    }
  });

addSeries.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    new NewSeriesAction(NewPlayDialog.this).exec();
    // Same as for teams: refreshes the list from the series set and selects the library's selected
    // series.
    series.setModel(new DefaultComboBoxModel(Project.getCurrent().seriesSet.getLabels()));
    series.setSelectedItem(FastDrawGUI.currentPlayLibrary().getSelectedSeries());
    }
  });

    getContentPane().add(p);
    pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
    // Because the dialog is modal, this call returns only once a button or Enter hides it.
    setVisible(true);
    }
  }
