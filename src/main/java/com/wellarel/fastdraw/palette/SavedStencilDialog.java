/*
 * Modal dialog that stores a copy of a stencil under a name in a group of the current project's
 * saved stencil manager. The constructor wires the buttons, lays out the form and shows the dialog
 * itself, so it blocks until Ok succeeds or Cancel hides it. A group added with the Add button is
 * created in the manager at once and stays even if the dialog is then cancelled.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.TextLimitDocument;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SavedStencilDialog extends JDialog 
{
  JButton okButton      = new JButton("Ok");
  JButton cancelButton  = new JButton("Cancel");
  /**
   * Filled once from the manager's group names, and rebuilt by the Add handler after a group is
   * created.
   */
  JComboBox groups      = new JComboBox(Project.getCurrent().getSavedStencilManager().getGroupNames());
  JButton addGroup      = new JButton("Add...");
  JTextField name       = new JTextField(new TextLimitDocument(20),"",25);

  public SavedStencilDialog(Stencil toSave)
  {
    super(FastDrawGUI.getUI().getFrame(),"Save Arrow",true);
    addGroup.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        String groupName = (String) JOptionPane.showInputDialog(
          FastDrawGUI.getUI().getFrame(), "Add New Arrow Group:", "FastDraw", 
          -1, null, null, "");
        
        if (groupName != null && groupName.trim().length() > 0)
        {
          groupName = groupName.trim();
          // The name is trimmed before the duplicate check, so surrounding spaces cannot produce a
          // second group with the same visible name.
          if (Project.getCurrent().getSavedStencilManager().getGroupNames().contains(groupName))
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
              "A group named '"+groupName+"' already exists.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
          else
          {
            Project.getCurrent().getSavedStencilManager().addGroup(groupName);
            // A fresh model picks up the new name from the manager, and selecting it makes Ok file
            // the arrow in that group.
            groups.setModel(new DefaultComboBoxModel(Project.getCurrent().getSavedStencilManager().getGroupNames()));
            groups.setSelectedItem(groupName);
          }
        }
      }
    });

    okButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // Only an empty field is rejected, and focus goes back to the field so it can be typed in
        // at once.
        if (name.getText().length() == 0)
        {
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
            "Please enter a name for the arrow.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
          Focus.request(name);
          return;
        }
        if (groups.getSelectedItem() == null)
        {
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
            "Please select (or add) a group fpr the arrow.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
          Focus.request(groups);
          return;
        }
        try {
        // The stored stencil is toSave.copy(), not the stencil on the drawing; a save failure is
        // passed to the unhandled exception handler and the dialog still closes.
        Project.getCurrent().getSavedStencilManager().add(
          (String) groups.getSelectedItem(), name.getText(), toSave.copy()
        ); } catch (IOException iox) { (new UnhandledExceptionHandler()).uncaughtException(iox); }
        setVisible(false);
      }
    });

    cancelButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });

    MatrixPanel main = new MatrixPanel(2,2,5,5,
      new Object[] { "Grouping", new BorderPanel(5,5,new Component[]{groups,null,null,null,addGroup}), "Name", name});

    FlowPanel buttons = new FlowPanel(1, 10,10, new Object[]{okButton, cancelButton});
    getContentPane().setLayout(new BorderLayout(20,20));
    getContentPane().add(main, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Packing first gives the dialog its real size, which the centering needs: a 400-pixel-wide
    // dialog on a 1920-pixel screen is placed at x = 760.
    pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((d.width-getWidth())/2 , (d.height-getHeight())/2);
    setResizable(false);
    // Because the dialog is modal, this call does not return until one of the handlers hides it.
    setVisible(true);
  }
}
