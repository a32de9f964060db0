/*
 * A modal dialog that asks for the image width, image format and target folder used to save pages
 * as images, keeping the height tied to the template's page proportions. The constructor fills the
 * fields from user preferences, wires the listeners, lays out and centres the dialog, then shows
 * it. Because the dialog is modal, setVisible(true) blocks, so the constructor returns only after
 * OK or Cancel hides it. Callers then check pressedOK and read the getters. getPageFormat turns
 * the chosen pixel size into a page format with no margins.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrintImageDialog extends JDialog {

	private JTextField width = new JTextField(new IntegerDocument(), "", 10);
	private JTextField height = new JTextField(new IntegerDocument(), "", 10);
	private JComboBox format = new JComboBox(ImageIO.getWriterFormatNames());
	private JTextField location = new JTextField(40);
	private JButton browse = new JButton("...");
	private JButton ok = new JButton("Save As Images");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Stays false on Cancel, on a window close, or on any failed OK check. It is package-private
	 * so Printer can read it after the blocking constructor returns.
	 */
	boolean pressedOK = false;

	public PrintImageDialog(final JFrame jframe, final LayoutTemplate template) {
		super(jframe, "Save As Images...", true);
		setResizable(false);

		// The node is chosen by the package of the frame's class, so every dialog opened from
		// frames in that package shares these settings.
		final Preferences prefs = Preferences.userNodeForPackage(jframe.getClass());
		{
			// Width defaults to 612 when nothing is stored.
			width.setText(String.valueOf(prefs.getInt("image.width", 612)));
			width.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					// Height = width * pageheight / pagewidth in integer arithmetic, truncated.
					// For example, width 100 on a 612 x 792 page gives 79200 / 612 = 129. An empty
					// or non-numeric width parses as 0, so height shows 0.
					height.setText(String.valueOf(getImageWidth() * template.pageheight.intValue()
							/ template.pagewidth.intValue()));
				}

				// Typing fires insert and remove events rather than changedUpdate, so both forward
				// to the same recalculation.
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
			});

			// Height is derived only and cannot be typed in.
			height.setEditable(false);
			// The listener was added after the initial width was set, so the first height must be
			// computed here.
			height.setText(String.valueOf(getImageWidth() * template.pageheight.intValue()
					/ template.pagewidth.intValue()));

			// For an uneditable combo box, a stored format that is not among the writer names
			// leaves the current selection unchanged.
			format.setSelectedItem(prefs.get("image.format", "png"));

			location.setText(prefs.get("image.location", ""));
		}

		JInsetPanel panel = new LeftSidePanel(new Object[] {
				"Image Size:",
				10,
				new BottomPanel(new Object[] { new LeftSidePanel(new Object[] { "Width", width }), " X ",
						new LeftSidePanel(new Object[] { "Height", height }), " pixels" }), 10, "Image Format:", format,
				10, "Folder to save playbook images:", new BottomPanel(true, new Object[] { location, browse }), 10, });
		panel.setInsets(10);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The checks run in order: fields filled, size at least 60, folder exists, folder
				// writable. The first failure shows a message and returns, leaving the dialog open
				// with pressedOK false.
				if (width.getText().length() == 0 || height.getText().length() == 0 || location.getText().length() == 0) {
					JOptionPane.showMessageDialog(jframe, "Please fill in all fields.", jframe.getName(),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Non-numeric text parses as 0, so it also fails here.
				if (getImageWidth() < 60 || getImageHeight() < 60) {
					JOptionPane.showMessageDialog(jframe, "Width and Height must be at least 60 pixels.",
							jframe.getName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (!getImageLocation().exists()) {
					JOptionPane.showMessageDialog(jframe, "Folder to save images does not exist.", jframe.getName(),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (!getImageLocation().canWrite()) {
					JOptionPane.showMessageDialog(jframe, "Cannot write to folder to save images.", jframe.getName(),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// Preferences are written only after every check has passed.
				prefs.putInt("image.width", getImageWidth());
				prefs.putInt("image.height", getImageHeight());
				prefs.put("image.format", getImageFormat());
				prefs.put("image.location", location.getText());

				// The flag is set before hiding, because hiding releases the caller blocked in the
				// constructor.
				pressedOK = true;
				PrintImageDialog.this.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the width makes getImageWidth return 0, so getPageFormat returns null
				// even if a caller ignores pressedOK.
				width.setText("");
				height.setText("");
				PrintImageDialog.this.setVisible(false);
			}
		});
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at whatever path is currently typed.
				JDirectoryChooser chooser = new JDirectoryChooser(location.getText());
				chooser.setDialogTitle("Folder to save images");
				if (chooser.showOpenDialog(jframe) == JFileChooser.APPROVE_OPTION)
					location.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		JInsetPanel panel2 = new FlowPanel(2, new Object[] { ok, 10, cancel });
		panel2.setInsets(10);

		getContentPane().setLayout(new BorderLayout(10, 10));
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panel2, BorderLayout.SOUTH);
		pack();
		
		// center window on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the dialog's top-left corner so the dialog sits in the middle of the default
		// screen size.
		setLocation((screenSize.width-getWidth())/2,(screenSize.height-getHeight())/2);
		
		setVisible(true);
	}

	public String getImageFormat() {
		return (String) format.getSelectedItem();
	}

	/**
	 * Returns 0 for empty or non-numeric text instead of throwing.
	 */
	public int getImageHeight() {
		try {
			return Integer.parseInt(height.getText());
		} catch (Exception ex) {
			return 0;
		}
	}

	public File getImageLocation() {
		return new File(location.getText());
	}

	public int getImageWidth() {
		try {
			return Integer.parseInt(width.getText());
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Returns null when the width is 0, which covers empty, invalid or cancelled input. Otherwise
	 * it returns a page format whose page and imageable sizes are the pixel dimensions, with the
	 * imageable origin at 0,0.
	 */
	PageFormat getPageFormat() {
		if (getImageWidth() == 0)
			return null;
		return new PageFormat() {
			public double getWidth() {
				return getImageWidth();
			}

			public double getHeight() {
				return getImageHeight();
			}

			public double getImageableWidth() {
				return getImageWidth();
			}

			public double getImageableHeight() {
				return getImageHeight();
			}

			public double getImageableX() {
				return 0;
			}

			public double getImageableY() {
				return 0;
			}

		};
	}
}
