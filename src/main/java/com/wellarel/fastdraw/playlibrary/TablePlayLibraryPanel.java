/*
 * Shows the current project's plays as a scrollable table whose two-row header holds column labels
 * above per-column filter widgets. Each column is a Column subclass that filters, paints and edits
 * one play attribute. `columns` holds every available column, while `sortedColumns` holds the
 * visible ones in display order; their order, widths and justification are stored in Preferences
 * per project UUID. updateStructure builds the columns, loads that layout, refreshes the team and
 * series filters and ends in updateView, which refilters and sorts `plays`, lays out column
 * positions and filter bounds, and repaints. The mouse and key adapters drive selection, sorting,
 * column moves and resizes, inline editing through shared editors, and dragging a play into the
 * playbook component.
 */
package com.wellarel.fastdraw.playlibrary;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.ColorSquareMenu;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.ModernToggleButton;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.SeriesSearchComboBoxModel;
import com.wellarel.fastdraw.TeamSearchComboBoxModel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playbook.PlaybookComponent;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastdraw.util.PlayComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TablePlayLibraryPanel extends PlayLibraryView
{
	/**
	 * Light fill for the striped odd-indexed rows; the selection colour below fills the selected
	 * row on top of any stripe or row colour.
	 */
	public static final Color highlightColor = new Color(230,238,246);
	public static final Color selectionColor = new Color(184,207,229);
	/**
	 * Images for the checked column's cells and for the sort-direction arrow in the header.
	 */
	public static Image checkedImage = Resources.createImage("images/checked.png");
	public static Image uncheckedImage = Resources.createImage("images/unchecked.png");
	public static Image sortDescImage = Resources.createImage("images/sort_desc.png");
	public static Image sortAscImage = Resources.createImage("images/sort_asc.png");
	
	/**
	 * Lower bound in pixels for a column's width during a resize drag.
	 */
	private static final int MIN_COLUMN_WIDTH = 20;
	/**
	 * These fonts and rowHeight are replaced by loadFont in the constructor and by the font
	 * spinners. All row arithmetic divides or multiplies by rowHeight, e.g. y=40 with rowHeight 18
	 * is row 2.
	 */
	private Font fontPlain = new Font("Dialog",Font.PLAIN,11);
	private Font fontBold = new Font("Dialog",Font.BOLD,11);
	private int rowHeight = 18;
	
	/**
	 * Header filter field; `value` holds the lowercased text, or null when the text is blank, and
	 * a null value tells include() to accept every play.
	 */
	class TextFilter extends JTextField
	{
		String value = null;
		TextFilter()
		{
			setBorder(null);
			setOpaque(true);
			setBackground(Color.white);
			
			// Everywhere except Mac OS, each insert, remove or attribute change refilters the
			// table at once.
			if(!System.getProperty("os.name").startsWith("Mac"))
				getDocument().addDocumentListener(new DocumentListener(){
					public void changedUpdate(DocumentEvent e) {valueChanged(e);}
					public void removeUpdate(DocumentEvent e) {valueChanged(e);}
					public void insertUpdate(DocumentEvent e) {valueChanged(e);}
					void valueChanged(DocumentEvent e)
					{
						// Lowercased so include() can do a case-insensitive substring test against
						// lowercased play text. Focus is requested again because updateView
						// removes and re-adds every filter in the header, and typing should
						// continue in this field.
						value = getText().toLowerCase();
						if(value.trim().length()==0)value = null;
						updateView();
						requestFocus();
					}
				});
			else 
				// on Mac OS the filter is applied when Enter is pressed
				addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						value = getText().toLowerCase();
						if(value.trim().length()==0)value = null;
						updateView();
						requestFocus();
					}
				});	
		}
		
		/**
		 * Returns the panel's current plain font, so the field follows font changes made through
		 * the columns popup.
		 */
		public Font getFont()
		{
			return fontPlain;
		}
	}
	
	/**
	 * editingPlay and editingColumn name the cell the visible editor writes into; movingColumn is
	 * set while a header column is dragged; resizingColumn is set while the mouse hovers near a
	 * column's right edge.
	 */
	Column editingColumn = null;
	Column movingColumn = null;
	Column resizingColumn = null;
	Column sortColumn = null;
	boolean sortForward = true;

	Play editingPlay = null;
	/**
	 * Set on a table press with Ctrl or Shift to the play last opened for editing; checkedColumn
	 * uses it as one end of a range toggle.
	 */
	Play rangeStartingPlay = null;
	
	/**
	 * Lets mouseReleased load any column's value into that column's editor without knowing the
	 * editor type.
	 */
	interface ColumnEditor
	{
		Object getValue();
		void setValue(Object o);
	}
	
	class TextEditor extends JTextField implements ColumnEditor
	{
		TextEditor()
		{
			setBorder(null);
			setOpaque(true);
			setBackground(Color.white);
		
			getDocument().addDocumentListener(new DocumentListener(){
				public void changedUpdate(DocumentEvent e) {valueChanged(e);}
				public void removeUpdate(DocumentEvent e) {valueChanged(e);}
				public void insertUpdate(DocumentEvent e) {valueChanged(e);}
				// Every text change writes straight into the play through the column, so there is
				// no separate commit step. Exceptions are swallowed, including the one thrown
				// while editingColumn is null during loading.
				void valueChanged(DocumentEvent e)
				{
					try
					{
						editingColumn.setValue(editingPlay, TextEditor.this.getText());
					}
					catch(Exception ex){};
				}
			});
		}
		public Font getFont()
		{return fontPlain;}
		public Object getValue()
		{
			return getText();
		}
		public void setValue(Object value)
		{
			setText((String)value);
		}
	}
	
	class ChoiceEditor extends FlatComboBox implements ColumnEditor
	{
		ChoiceEditor()
		{
			setOpaque(true);	
			addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					// Only SELECTED events write, so the DESELECTED event for the old item does
					// not also reach the play.
					if(e.getStateChange() == ItemEvent.SELECTED)
					try
					{
						editingColumn.setValue(editingPlay, ChoiceEditor.this.getSelectedItem());
					}
					catch(Exception ex){};
				}
			});
		}
		public Font getFont()
		{return fontPlain;}
		public Object getValue()
		{
			return getSelectedItem();
		}
		public void setValue(Object value)
		{
			setSelectedItem(value);
		}
	}
	
	/**
	 * Not a component: it only marks checkedColumn as editable. The toggle itself happens in
	 * checkedColumn.getValue, which mouseReleased calls when it opens the editor.
	 */
	class CheckboxEditor implements ColumnEditor
	{
		public Object getValue()
		{
			return null;
		}
		public void setValue(Object value)
		{
		}	
	}	
	
	class ColorEditor extends ColorSquareMenu implements ColumnEditor
	{
		ColorEditor()
		{
			setOpaque(true);
			addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					try
					{
						// Any item event on the colour menu writes the chosen colour into the play
						// being edited.
						editingColumn.setValue(editingPlay, ColorEditor.this.getColor());
					}
					catch(Exception ex){};
				}
			});
		}
		public Object getValue()
		{
			return getColor();
		}
		public void setValue(Object value)
		{
			setColor((Color)value);
		}
	}

	/**
	 * Shared single instances that TableView adds as hidden children. They are placed over a cell
	 * only while it is being edited.
	 */
	TextEditor textEditor = new TextEditor();
	ChoiceEditor choiceEditor = new ChoiceEditor();
	ColorEditor colorEditor = new ColorEditor();
	
	/**
	 * Justification codes kept in Column.justification and saved as plain numbers in the column
	 * layout string.
	 */
	public static final byte LEFT = 0;
	public static final byte CENTER = 1;
	public static final byte RIGHT = 2;
	
	/**
	 * A table column. `slot` is the key used for saved layouts, getColumn lookups and
	 * PlayComparator. Built-in columns use fixed slots from -9 to 0, and each flex column uses its
	 * field's slot. `x` is set by layoutColumns. A null filter means no header widget, and a null
	 * editor means cells cannot be edited.
	 */
	abstract class Column
	{
		int slot, x=0, width=80;
		byte justification = LEFT;
		String label;
		JComponent filter;
		ColumnEditor editor;
		Column(int slot, String label)
		{
			this.slot = slot;
			this.label = label;
		}	
		abstract boolean include(Play play);
		abstract String toString(Play play);
		Object getValue(Play play)
		{
			return toString(play);
		}
		abstract void setValue(Play play, Object value);
		String getLabel()
		{
			return label;
		}
		/**
		 * A text filter returns its raw text, which may be empty rather than null. A season filter
		 * returns null at index 0, which include() treats as "no filter". Any other combo returns
		 * its selected item when it is a LabelSet.Label; otherwise the cast throws and null is
		 * returned. A column without a filter also returns null.
		 */
		Object getFilterValue()
		{
			if(filter instanceof JTextField)
				return ((JTextField)filter).getText();
			if(filter instanceof SeasonComboBox)
				return ((SeasonComboBox)filter).getSelectedIndex() == 0 ? null : ((SeasonComboBox)filter).getSelectedItem();
			try
			{
				if(filter instanceof JComboBox)
					return (LabelSet.Label)((JComboBox)filter).getSelectedItem();
				return null;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		/**
		 * For a text filter `o` must be non-null, because its toString() supplies the new text.
		 */
		void setFilterValue(Object o)
		{
			if(filter instanceof JTextField)
				((JTextField)filter).setText(o.toString());
			else if(filter instanceof JComboBox)
				((JComboBox)filter).setSelectedItem(o);
		}
		/**
		 * Text is drawn with its top at y, using the baseline y plus maxAscent. LEFT insets 3 px
		 * and RIGHT 2 px; CENTER with width 80 and text 40 px wide starts at x+20.
		 */
		void paint(Graphics2D g, int y, Play play)
		{
			String text = toString(play);
			FontMetrics fm = g.getFontMetrics();
			switch(justification)
			{
				case LEFT:
					g.drawString(text, x+3, y+fm.getMaxAscent());
					break;
				case CENTER:
					g.drawString(text, x+(width - fm.stringWidth(text))/2, y+fm.getMaxAscent());
					break;
				case RIGHT:
					g.drawString(text, x+width - fm.stringWidth(text) - 2, y+fm.getMaxAscent());
					break;
			}
		}
	};
	
	/**
	 * Read-only column (its editor stays null) whose filter matches the whole count: "3" matches
	 * only plays used in 3 frames, not 13.
	 */
	Column usedCountColumn = new Column(-7,"Frames"){	
		{
			this.filter = new TextFilter();
		}		
		boolean include(Play play)
		{
			if(((TextFilter)filter).value == null)
				return true;
			return toString(play).equals(((TextFilter)filter).value.trim());
		}
		String toString(Play play)
		{
			return String.valueOf(play.getUsedFrameCount());
		}
		void setValue(Play play, Object value)
		{
		}
	};	
	
	Column nameColumn = new Column(-1,"Play Name"){	
		{
			this.filter = new TextFilter();
			this.editor = textEditor;
		}
		boolean include(Play play)
		{
			if(((TextFilter)filter).value == null)
				return true;
			// Case-insensitive substring match, because the filter value is already lowercased.
			return play.getName().toLowerCase().indexOf(((TextFilter)filter).value) != -1;
		}
		String toString(Play play)
		{
			return play.getName();
		}
		JComponent getFilter()
		{
			return filter;
		}
		void setValue(Play play, Object value)
		{
			// Registers the play with the restore manager before it changes, then refreshes the
			// play editor fields and the playbook view.
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setName((String)value);	
			FastDrawGUI.currentPlayEditor().updateFields();
			FastDrawGUI.currentPlaybookEditor().repaint();
		}
	};
	
	Column notesColumn = new Column(0,"Play Notes"){	
		{
			this.filter = new TextFilter();
			this.editor = textEditor;
		}
		boolean include(Play play)
		{
			if(((TextFilter)filter).value == null)
				return true;
			return play.getNotes().toLowerCase().indexOf(((TextFilter)filter).value) != -1;
		}
		String toString(Play play)
		{
			return play.getNotes();
		}
		void setValue(Play play, Object value)
		{
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setNotes((String)value);
			FastDrawGUI.currentPlayEditor().updateFields();
			FastDrawGUI.currentPlaybookEditor().repaint();
		}
	};
	
	Column teamColumn = new Column(-4,"Team"){
		TeamSearchComboBoxModel model;
		{
			// The filter and the cell editor use separate model instances, so choosing a team in a
			// cell does not move the filter selection.
			this.filter = new FlatComboBox(new TeamSearchComboBoxModel(TablePlayLibraryPanel.this, true)){
				public Font getFont()
				{
					return TablePlayLibraryPanel.this.fontBold;
				}
			};
			this.editor = choiceEditor;
			model = new TeamSearchComboBoxModel(null, false);
		}
		boolean include(Play play)
		{
			// Index 0 is treated as "all teams". Other entries are compared by reference, so the
			// filter item must be the very Label object held by the play.
			if(((FlatComboBox)filter).getSelectedIndex() == 0)
				return true;
			return play.getTeam() == ((FlatComboBox)filter).getSelectedItem();
		}
		String toString(Play play)
		{
			return play.getTeam().getText();
		}
		// choiceEditor is shared by the team, series and season columns, so each opening refreshes
		// this column's model and installs it before the value is loaded.
		Object getValue(Play play)
		{
			model.fireContentsChanged();
			model.setSelectedItem(play.getTeam());
			choiceEditor.setModel(model);
			return play.getTeam();
		}
		void setValue(Play play, Object value)
		{
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setTeam((LabelSet.Label)value);
			play.setModified();
			FastDrawGUI.currentPlaybookEditor().repaint();
		}
	};	
	
	Column seriesColumn = new Column(-5,"Series"){
		SeriesSearchComboBoxModel model;
		{
			this.filter = new FlatComboBox(new SeriesSearchComboBoxModel(TablePlayLibraryPanel.this, true))	{
				public Font getFont()
				{
					return TablePlayLibraryPanel.this.fontBold;
				}
			};
			this.editor = choiceEditor;
			model = new SeriesSearchComboBoxModel(null, false);
		}
		boolean include(Play play)
		{
			if(((FlatComboBox)filter).getSelectedIndex() == 0)
				return true;
			return play.getSeries() == ((FlatComboBox)filter).getSelectedItem();
		}
		String toString(Play play)
		{
			return play.getSeries().getText();
		}
		// The header label comes from the current sport module and falls back to "Series" if that
		// lookup throws.
		String getLabel()
		{
			try
			{
				return SportModule.getCurrent().getSeriesText();
			}
			catch(Exception e)
			{
				return "Series";
			}
		}

		Object getValue(Play play)
		{
			model.fireContentsChanged();
			model.setSelectedItem(play.getSeries());
			choiceEditor.setModel(model);
			return play.getSeries();
		}
		void setValue(Play play, Object value)
		{
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setSeries((LabelSet.Label)value);
			play.setModified();
			FastDrawGUI.currentPlaybookEditor().repaint();
		}
	};
	
	Column seasonColumn = new Column(-8,"Season"){	
		ComboBoxModel model;
		{
			this.filter = new SeasonComboBox(true){
				public Font getFont()
				{
					return TablePlayLibraryPanel.this.fontBold;
				}
			};
			((JComboBox)filter).addItemListener(new ItemListener(){
				// The season filter refilters the table as soon as a new year is selected.
				public void itemStateChanged(ItemEvent e)
				{
					if(e.getStateChange() == ItemEvent.SELECTED)
						updateView();
				}
			});
			this.editor = choiceEditor;
			model = new SeasonComboBox(false).getModel();
		}
		boolean include(Play play)
		{
			if(((SeasonComboBox)filter).getSelectedIndex() == 0)
				return true;
			// Compares the play's season year with the year selected in the filter.
			return play.getSeason() == ((SeasonComboBox)filter).getSelectedYear();
		}
		String toString(Play play)
		{
			return SeasonComboBox.getLabel(play.getSeason());
		}

		// The season editor works with display labels; setValue turns the chosen label back into a
		// year with SeasonComboBox.getYear.
		Object getValue(Play play)
		{
			choiceEditor.setModel(model);
			String s = SeasonComboBox.getLabel(play.getSeason());
			choiceEditor.setSelectedItem(s);
			return s;
		}
		void setValue(Play play, Object value)
		{
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setSeason(SeasonComboBox.getYear((String)value));
			play.setModified();
		}
	};
	
	/**
	 * Check-mark column with an empty header label. Its cells are toggled in getValue rather than
	 * through an editor component.
	 */
	Column checkedColumn = new Column(-6,""){	
		{
			width = 25;
			this.editor = new CheckboxEditor();
		}	
		boolean include(Play play)
		{
			return true;
		}
		String toString(Play play)
		{
			return play.checked ? "YES" : "NO";
		}	
		void paint(Graphics2D g, int y, Play play)
		{
		    // The image is placed (rowHeight-9)/2 below the row top, e.g. 4 px for rowHeight 18.
		    g.drawImage(play.checked ? checkedImage : uncheckedImage, x+4, y+((rowHeight-9)/2), null);
		}
		Object getValue(Play play)
		{
			// With a range start, every row between the two plays inclusive gets the negation of
			// the clicked play's state. Example: the start is at index 5 and an unchecked play at
			// index 2 is clicked, so rows 2 to 5 all become checked.
			if(rangeStartingPlay == null)
				play.checked = !play.checked;
			else
			{
				boolean value = !play.checked;
				int feet = plays.indexOf(rangeStartingPlay);
				int head = plays.indexOf(play);
				if(head < feet)
				{
					int temp = feet;
					feet = head;
					head = temp;
				}
				for(int i=feet;i<=head;i++)
					plays.get(i).checked = value;
			}
			tableView.repaint();
			return null;
		}
		void setValue(Play play, Object value)
		{
		}
	};
	
	/**
	 * One column per project flex field; it reads and writes the play's field stored under that
	 * field's slot.
	 */
	class FlexColumn extends Column
	{
		FlexColumn(FlexField field)
		{
			super(field.getSlot(), field.getLabel());
			filter = new TextFilter();
			editor = textEditor;
		}	
		boolean include(Play play)
		{
			if(((TextFilter)filter).value == null)
				return true;
			return play.getField(slot).toLowerCase().indexOf(((TextFilter)filter).value) != -1;
		}
		String toString(Play play)
		{
			return play.getField(slot);
		}
		void setValue(Play play, Object value)
		{
			FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
			play.setField((String)value, slot);
			FastDrawGUI.currentPlayEditor().updateFields();
			FastDrawGUI.currentPlaybookEditor().repaint();
		}
	};
	
	/**
	 * Shared short date format used by the Created and Modified columns.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	/**
	 * No filter and no editor, so the column never excludes a play and its cells cannot be edited.
	 */
	Column createdColumn = new Column(-2,"Created"){	
		{
			this.filter = null;
			this.editor = null;
		}
		String toString(Play play)
		{
			return dateFormat.format(play.getCreated());
		}
		boolean include(Play play)
		{
			return true;
		}
		void setValue(Play play, Object value)
		{
		}
	};

	Column modifiedColumn = new Column(-3,"Modified"){	
		{
			this.filter = null;
			this.editor = null;
		}
		String toString(Play play)
		{
			return dateFormat.format(play.getModified());
		}
		boolean include(Play play)
		{
			return true;
		}
		void setValue(Play play, Object value)
		{
		}
	};
	
	Column colorColumn = new Column(-9,"Color"){	
		{
			this.width = 25;
			this.filter = null;
			this.editor = colorEditor;
		}
		// Paints nothing in the cell; the row colour shows as the row background painted by
		// TableView.
		void paint(Graphics2D g, int y, Play play)
		{			
		}
		boolean include(Play play)
		{
			return true;
		}
		String toString(Play play)
		{
			return Integer.toHexString(play.getColor().getRGB());
		}
		Object getValue(Play play)
		{
			return play.getColor();
		}
		void setValue(Play play, Object value)
		{
			// A return of 0 is YES_OPTION. When some plays are checked and the user agrees, every
			// checked play gets the colour; otherwise only the edited play does.
			if(arePlaysChecked() && 0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), "Do you want to set the row color for all checked plays?", "FastDraw", JOptionPane.YES_NO_OPTION))
			{
				Iterator iter = getCheckedPlays().iterator();
				while(iter.hasNext())
				{
					Play checkedPlay = (Play)iter.next();
					checkedPlay.setColor((Color)value);
					checkedPlay.setModified();
				}
			}
			else 
			{
				play.setColor((Color)value);
				play.setModified();
			}
			TablePlayLibraryPanel.this.repaint();
		}
	};
	
	/**
	 * Every available column, in the order the columns popup lists them.
	 */
	private final ArrayList<Column> columns = new ArrayList<Column>();	
	private void rebuildColumns()
	{
		columns.clear();
		// Left empty when no project is open, so the popup then lists nothing.
		if(Project.getCurrent() == null)return;
		columns.add(checkedColumn);
		columns.add(teamColumn);
		columns.add(seriesColumn);
		columns.add(nameColumn);
		columns.add(notesColumn);
		columns.add(seasonColumn);
		columns.add(usedCountColumn);
		columns.add(createdColumn);
		columns.add(modifiedColumn);
		columns.add(colorColumn);
		Iterator iter = Project.getCurrent().flexfields.iterator();
		while(iter.hasNext())
		{
			FlexField ff = (FlexField)iter.next();
			columns.add( new FlexColumn(ff));
		}		
	}
	/**
	 * Linear search by slot that returns the first match or null. A saved slot with no matching
	 * column, such as a removed flex field, yields null.
	 */
	private Column getColumn(int slot)
	{
		Iterator iter = columns.iterator();
		while(iter.hasNext())
		{
			Column column = (Column)iter.next();
			if(column.slot == slot)
				return column;
		}
		return null;
	}	
	
	private final ArrayList<Column> sortedColumns = new ArrayList<Column>();
	/**
	 * Writes one "slot width justification" line per visible column, e.g. "-1 80 0" for a
	 * left-justified Play Name 80 px wide. The key includes the project UUID, so each project
	 * keeps its own layout.
	 */
	private void saveSortedColumns()
	{
		if(Project.getCurrent() == null)return;
		StringBuffer s = new StringBuffer();
		Iterator iter = sortedColumns.iterator();
		while(iter.hasNext())
		{
			Column c = (Column)iter.next();
			s.append(c.slot).append(' ').append(c.width).append(' ').append(c.justification).append('\n');
		}
		Preferences preferences = ProgramSettings.getPreferences(this.getClass());
		preferences.put("playlibrary.sortedColumns."+Project.getCurrent().getUUID(),s.toString());	
		try
		{			
			// A failed flush is ignored; the value stays in the Preferences node.
			preferences.flush();
		}
		catch(Exception e)
		{
		}		
	}
	
	/**
	 * With no saved layout, get returns null and the StringTokenizer constructor throws; the catch
	 * below swallows that and the default columns are used.
	 */
	private void loadSortedColumns()
	{
		sortedColumns.clear();
		try
		{
			Preferences preferences = ProgramSettings.getPreferences(this.getClass());
			String value = preferences.get("playlibrary.sortedColumns."+Project.getCurrent().getUUID(),null);
			StringTokenizer lines = new StringTokenizer(value,"\n",false);
			while(lines.hasMoreTokens())
			{
				StringTokenizer fields = new StringTokenizer(lines.nextToken()," ",false);
				while(fields.hasMoreTokens())
				{
					Column c = getColumn(Integer.parseInt(fields.nextToken()));
					if(c==null)continue;
					try
					{
						// A missing or malformed width or justification keeps the column's current
						// value.
						c.width = Integer.parseInt(fields.nextToken());
					}
					catch(Exception e)
					{
					}
					try
					{
						c.justification = (byte)Integer.parseInt(fields.nextToken());
					}
					catch(Exception e)
					{
					}
					sortedColumns.add(c);
				}
			}		
		}
		catch(Exception e)
		{
		}
		// Default layout when nothing usable was loaded: checked, season, team, series and name.
		if(sortedColumns.size() == 0)
		{
			sortedColumns.add(checkedColumn);
			sortedColumns.add(seasonColumn);
			sortedColumns.add(teamColumn);
			sortedColumns.add(seriesColumn);
			sortedColumns.add(nameColumn);			
		}
	}
	
	/**
	 * Without a move, columns are packed left to right. During a move, the moving column keeps the
	 * x the drag gave it. Columns whose right edge stays left of it are packed normally, and the
	 * rest shift right by its width to open a gap. Example: widths 25, 80 and 80, with the second
	 * moved to x=60. The first gets 0; the third reaches past 60, so it gets 25+80=105.
	 */
	private void layoutColumns()
	{
		int x = 0;
		if(movingColumn != null)
		{
			Iterator iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				if(column == movingColumn)continue;
				if(x + column.width < movingColumn.x)
				{
					column.x = x;
					x += column.width;
				}
				else
				{
					column.x = x+movingColumn.width;
					x += column.width;
				}				
			}
		}
		else
		{
			Iterator iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				column.x = x;
				x += column.width;
			}
		}

		// Filters are removed and re-added on every layout and placed in the second header row,
		// inset by 1 px on each side.
		headerView.removeAll();
		Iterator iter = sortedColumns.iterator();
		while(iter.hasNext())
		{
			Column column = (Column)iter.next();
			if(column.filter!= null)
			{
				headerView.add(column.filter);
				column.filter.setBounds(column.x+1,rowHeight+3, column.width-2,rowHeight+1);
			}	
		}		
		// Re-adding the moving column's filter at index 0 brings it to the top of the Swing
		// z-order, so it paints over the neighbours it overlaps.
		if(movingColumn!= null)
		if(movingColumn.filter!= null)
			headerView.add(movingColumn.filter,0);
			
		// Invalidating both views and validating the scroll pane makes the new preferred widths
		// from the last column take effect.
		headerView.invalidate();
		tableView.invalidate();
		scrollPane.validate();
	}	
	
	/**
	 * A play passes only if every visible column accepts it; filters of hidden columns are
	 * ignored.
	 */
	public boolean isPlayInColumnFilter(Play play)
	{
		Iterator iter = sortedColumns.iterator();
		while(iter.hasNext())
		{
			Column column = (Column)iter.next();
			if(!column.include(play))
				return false;
		}
		return true;
	}

	private void rebuildPlayList()
	{
		Play currentPlay = getSelectedPlay();
		plays.clear();
		Project p = Project.getCurrent();
		if(p!=null)
		{
			Iterator iter =  p.getPlays().iterator();
			while(iter.hasNext())
			{
				Play play = (Play)iter.next();
				// Plays that fall out of the visible list are unchecked, so checked plays are
				// always a subset of the listed ones.
				if(!isPlayInTab(play) || !isPlayInGlobalFilter(play) || !isPlayInColumnFilter(play))
					play.checked = false;
				else plays.add(play);
			}
		}
		// The previous selection is kept if it is still listed; otherwise the first row is
		// selected.
		sort();
		if(plays.contains(currentPlay))
			doSetSelectedPlay(currentPlay);
		else selectFirstVisiblePlay();
	}	
	
	/**
	 * Joins the active filters into a sentence such as "Play contains 'run', and Team is X". Empty
	 * text filters are skipped, and null is returned when no filter is active.
	 */
	public String getFilterDescription()
	{
		StringBuilder s = new StringBuilder();
		if(getGlobalFilter() != null)
			s.append("Play contains '").append(getGlobalFilter()).append("'");
		Iterator iter = sortedColumns.iterator();
		while(iter.hasNext())
		{
			Column column = (Column)iter.next();
			if(column.getFilterValue() != null && !"".equals(column.getFilterValue()))
			{
				if(s.length()>0)
					s.append(", and ");
				s.append(column.getLabel()).append(" is ").append(column.getFilterValue());
			}	
		}
		if(s.length()>0)
			return s.toString();
		return null;
	}
	
	/**
	 * Built during field initialization while rowHeight is still 18, so the gradient runs over the
	 * first 21 pixels.
	 */
	final GradientPaint headerGradient = new GradientPaint(0, 0, Color.white,
	                                                     0, rowHeight+3, Color.lightGray);
	/**
	 * Null layout, so the filter bounds set in layoutColumns are used as given.
	 */
	class HeaderView extends JComponent
	{		
		HeaderView()
		{
			setLayout(null);
		}
		public Font getFont()
		{
			return fontBold;
		}
		/**
		 * Width is the right edge of the last visible column. With no visible columns, get(-1)
		 * throws and the 100-pixel fallback is used.
		 */
		public Dimension getPreferredSize()
		{
			try
			{
				Column lastColumn = sortedColumns.get(sortedColumns.size()-1);
				return new Dimension(lastColumn.x + lastColumn.width , 2*rowHeight+5);
			}
			catch(Exception e)
			{}
			return new Dimension(100,2*rowHeight+5);
		}
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			Rendering.push(g2,Rendering.normalRenderingHints);
			Color oldColor = g2.getColor();
		    
			g2.setPaint(headerGradient);
        	g2.fillRect(0, 0, getWidth(), rowHeight+3);
			
			g2.setColor(oldColor);
			Iterator iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				Shape clip = g2.getClip();
				// Clipping keeps a long label from spilling into the next column.
				g2.clipRect(column.x, 0, column.width, getHeight());
				g2.drawString(column.getLabel(), column.x+3, rowHeight-4);
				g2.setClip(clip);
			}
			g2.setColor(Color.gray);
			g2.drawLine(0, rowHeight+2, getWidth(), rowHeight+2);
			g2.setColor(Color.darkGray);
			g2.drawLine(0, 2*rowHeight+4, getWidth(), 2*rowHeight+4);
			g2.setColor(Color.lightGray);
			iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				g2.drawLine(column.x+column.width, 0, column.x+column.width, getHeight());
			}		
			// The sort arrow sits 12 px inside the right edge of the sorted column.
			if(sortColumn != null)
				g2.drawImage(sortForward ? sortAscImage : sortDescImage, 
					sortColumn.x+sortColumn.width-12, 3, null);
			Rendering.pop(g2);
		}
	};
	
	/**
	 * The table body. It paints only the rows in view and hosts the three shared cell editors.
	 */
	class TableView extends JComponent implements DragAndDropPaintable
	{
		TableView()
		{
			setLayout(null);
			add(textEditor);
		    add(choiceEditor);
		    add(colorEditor);
		    textEditor.setVisible(false);
		    choiceEditor.setVisible(false);
		    colorEditor.setVisible(false);
		}
		private static final int ICON_MARGIN = 4;
		/**
		 * The drag image is the selected play's thumbnail strip, with its name in bold and then
		 * its team and series on the lines below.
		 */
		public void paintDragImage(Graphics2D g)
		{
			Font font = getFont().deriveFont(Font.BOLD);
			FontMetrics metrics = getFontMetrics(font);
		    
		    if (getSelectedPlay() != null)
			{
				Play play = getSelectedPlay();
				
				Icon icon = play.getThumbnailStrip();
				icon.paintIcon(this, g, 0, 0);
				
				g.setColor(Color.black);
				g.setFont(font);
				g.drawString(play.getName(),
					ICON_MARGIN + icon.getIconWidth(),
					metrics.getMaxAscent());
				
				g.setFont(getFont());
				g.drawString(play.getTeam().toString(),
					ICON_MARGIN + icon.getIconWidth(),
					metrics.getMaxAscent() + metrics.getHeight());
					
				g.drawString(play.getSeries().toString(),
					ICON_MARGIN + icon.getIconWidth(),
					metrics.getMaxAscent() + 2*metrics.getHeight());
			}
		}
		public Dimension getDragImageSize()
		{
			FontMetrics metrics = getFontMetrics(getFont().deriveFont(Font.BOLD));
		    
		    Dimension dragImageSize = new Dimension();
		    if (getSelectedPlay() != null)
			{
				Play play = getSelectedPlay();
				
				Icon icon = play.getThumbnailStrip();
				// Height comes from the thumbnail alone; width is the widest of the three text
				// lines plus the icon and margin.
				dragImageSize.height = icon.getIconHeight()+3;
				
				dragImageSize.width = Math.max(dragImageSize.width,
					metrics.stringWidth(play.getName()) +
					icon.getIconWidth() + ICON_MARGIN);
					
				dragImageSize.width = Math.max(dragImageSize.width,
					metrics.stringWidth(play.getTeam().toString()) +
					icon.getIconWidth() + ICON_MARGIN);
					
				dragImageSize.width = Math.max(dragImageSize.width,
					metrics.stringWidth(play.getSeries().toString()) +
					icon.getIconWidth() + ICON_MARGIN);
			}
			
			return dragImageSize;
		}
		public Dimension getPreferredSize()
		{
			try
			{
				Column lastColumn = sortedColumns.get(sortedColumns.size()-1);
				// Height is one rowHeight per listed play, e.g. 50 plays at 18 px give 900, so the
				// scroll range matches the rows.
				return new Dimension(lastColumn.x + lastColumn.width, plays.size()*rowHeight);
			}
			catch(Exception e)
			{}
			return new Dimension(100, plays.size()*rowHeight);
		}	
		public Font getFont()
		{
			return fontPlain;
		}
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			Rendering.push(g2,Rendering.normalRenderingHints);
			
			Color oldColor = g2.getColor();
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(highlightColor);
			// Only rows in view are painted. Example: scroll value 95, viewport 200 and rowHeight
			// 18 give start 5 and stop 5+11+2=18; the extra 2 cover partly visible rows.
			int start = scrollPane.getVerticalScrollBar().getValue()/rowHeight;
			int stop = start + (scrollPane.getHeight()/rowHeight+2);
			// Stripes fall on odd indices: an even start is bumped by one, and an odd start is
			// kept.
			for(int i=start  + (start % 2 == 0 ? 1 :0);i<stop;i+=2)
				g2.fillRect(0, i*rowHeight, getWidth(), rowHeight);	
			// A non-white play colour replaces the stripe for that row; the selection fill painted
			// next covers both.
			for(int i=start;i<Math.min(stop,plays.size());i++)
				if(!plays.get(i).getColor().equals(Color.white))
				{
				    g2.setColor(plays.get(i).getColor());
					g2.fillRect(0, i*rowHeight, getWidth(), rowHeight);			
				}
			if(selection!=-1)
			{
				g2.setColor(selectionColor);
				g2.fillRect(0, selection*rowHeight, getWidth(), rowHeight);
			}
			Iterator iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				Shape clip = g2.getClip();
				g2.clipRect(column.x, 0, column.width, getHeight());
				g2.setColor(oldColor);
				for(int i=start;i<Math.min(stop,plays.size());i++)
					column.paint(g2,i*rowHeight,plays.get(i));
				g2.setClip(clip);
			}
			g2.setColor(Color.lightGray);
			iter = sortedColumns.iterator();
			while(iter.hasNext())
			{
				Column column = (Column)iter.next();
				g2.drawLine(column.x+column.width, 0, column.x+column.width, getHeight());
			}		
			Rendering.pop(g2);
		}	
	};	
	
	TableView tableView = new TableView();
	HeaderView headerView = new HeaderView();	
	JScrollPane scrollPane = new JScrollPane(tableView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	JButton cornerButton = new JButton(Resources.createImageIcon("images/tinymenu.png"));
	
	/**
	 * Index into `plays` of the selected row, or -1 when nothing is selected.
	 */
	private int selection = -1;
	/**
	 * The filtered, sorted plays shown in the table; row i paints plays.get(i).
	 */
	private ArrayList<Play> plays = new ArrayList<Play>();

	PlayEditor playEditor;
	PlaybookComponent playbookComponent;
	private boolean editable;
	DragAndDropAction dndAction;
	/**
	 * Last drop position sent to the playbook component, so repeated drag events at the same
	 * position are not resent.
	 */
	int lastDropY;
	
	public TablePlayLibraryPanel(PlayLibraryPanel playLibraryPanel, PlayEditor editor, PlaybookComponent playbookComponent, boolean editable)
	{
		super(playLibraryPanel);

		playEditor = editor;
		this.playbookComponent = playbookComponent;
		// A read-only license disables cell editing and the row popup regardless of the argument.
		this.editable = editable && !License.getInstance().isReadonly();
		setLayout(new BorderLayout(0,0));
		
		// Loads the saved font first, because rowHeight comes from the loaded font.
		loadFont();
		scrollPane.setColumnHeaderView(headerView);
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerButton);
		add(scrollPane,BorderLayout.CENTER);
		
		tableView.addKeyListener(tableKeyAdapter);
		tableView.addMouseListener(tableMouseAdapter);
		tableView.addMouseMotionListener(tableMouseAdapter);
		tableView.addMouseWheelListener(tableMouseAdapter);
		
		headerView.addMouseListener(headerMouseAdapter);
		headerView.addMouseMotionListener(headerMouseAdapter);
		headerView.addMouseWheelListener(headerMouseAdapter);
		cornerButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
			}
		});
		
		// Dragging plays into the playbook is set up only when a playbook component exists and the
		// license allows writing.
		if (playbookComponent != null && !License.getInstance().isReadonly())
		{
			dndAction = new DragAndDropAction(tableView, playbookComponent)
			{
				protected void componentDropped(
					JComponent component, int x, int y, int action,
					int dropY)
				{
					// Drops the currently selected play at the target position, then refreshes and
					// scrolls the playbook editor and reselects the play here.
					Play play = getSelectedPlay();
					playbookComponent.dropPlay(play, dropY);
					FastDrawGUI.currentPlaybookEditor().update();
					FastDrawGUI.currentPlaybookEditor().scrollTo(play);
					doSetSelectedPlay(play);
					play = null;
				}
				
				protected void componentDragged(
					JComponent component, int x, int y, int action,
					int dropY)
				{
					if (lastDropY == dropY)
					{
						return;
					}

					lastDropY = dropY;
					playbookComponent.setDragY(dropY);
				}
				
				protected void componentDraggedOffTarget()
				{
					FastDrawGUI.currentPlaybookEditor().getPlaybookComponent().cancelDrag();
				}

				protected void dragAbandoned()
				{
					FastDrawGUI.currentPlaybookEditor().getPlaybookComponent().cancelDrag();
				}
				
				public boolean isActive()
				{
					return FastDrawGUI.getUI().isPlaybookEditorShowing();
				}
			};
			
			// The drop target is notified during the drag, and the drag does not start on the
			// mouse press itself.
			dndAction.setNotifyDropTargetDuringDrag(true);
			dndAction.setDragOnMousePress(false);
		}
	}
	
	/**
	 * Each column covers the half-open range from x up to x+width. Returns null left of the first
	 * column, past the last column or in a gap.
	 */
	Column getColumnAt(int x)
	{
		for(Column column : sortedColumns)
			if(x>=column.x && x<column.x+column.width)
				return column;
		return null;
	}
	
	/**
	 * Sorts with the comparator for the sort column's slot. A table mouse press clears sortColumn,
	 * so later rebuilds keep project order until a header is clicked again.
	 */
	public void sort()
	{
		if(sortColumn == null)return;
		Play currentPlay = getSelectedPlay();
		Comparator comparator = PlayComparator.getComparator(sortColumn.slot, sortForward);
		Collections.sort(plays, comparator);
		// Reselects the previous play at its new index, and falls back to the first row if there
		// is no selection.
		doSetSelectedPlay(currentPlay);
		if(selection == -1)
			selectFirstVisiblePlay();
	}	
	
	static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	
	/**
	 * Header mouse handling: clicks on the label row sort, and left-button drags either resize the
	 * hovered edge or move a column.
	 */
	MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter(){
 		int dragX = 0;
 		int initX = 0;
        int button = -1;
		public void mouseClicked(MouseEvent e)
		{
			Column column = getColumnAt(e.getX());
			if(column == null)
				return;
			// Clicks in the filter row are ignored, so clicking a filter widget does not change
			// the sort.
			if(e.getY() > rowHeight+1)
				return;
			// A second click on the sorted column reverses the direction; a new column always
			// starts ascending.
			if(column == sortColumn)
				sortForward = !sortForward;
			else
			{
				sortColumn = column;
				sortForward = true;
			}
			sort();
		}

        public void mousePressed(MouseEvent e)
        {
            // The pressed button is remembered because mouseDragged acts only on the left button.
            button = e.getButton();
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			colorEditor.setVisible(false);
			editingPlay = null;
			editingColumn = null;
			movingColumn = null;	
			headerView.requestFocus();
			// The popup trigger is tested on both press and release, because platforms report it
			// on different events.
			if(e.isPopupTrigger()) showColumnsPopup(headerView, e.getX(), e.getY());
        }

        public void mouseReleased(MouseEvent e)
        {
			button = -1;
			// Reinserts the moved column before the first remaining column whose x is greater than
			// its own, or at the end. Example: dropped at x=60 with others at 0 and 105, it goes
			// to index 1.
			if(movingColumn != null)
			{
				sortedColumns.remove(movingColumn);
				
				for(int i=0;i<sortedColumns.size();i++)
				{
					Column column = sortedColumns.get(i);
					if(movingColumn.x < column.x)
					{
						sortedColumns.add(i, movingColumn);
						movingColumn = null;
						break;
					}
				}
				
				if(movingColumn != null)
				{
					sortedColumns.add(movingColumn);
					movingColumn = null;
				}
				movingColumn = null;	
				
				layoutColumns();
				saveSortedColumns();
				repaint();
			}
			
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			colorEditor.setVisible(false);
			editingPlay = null;
			editingColumn = null;
			movingColumn = null;		
			saveSortedColumns();
			if(e.isPopupTrigger()) showColumnsPopup(headerView, e.getX(), e.getY());
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        public void mouseDragged(MouseEvent e)
        {
			if(button != MouseEvent.BUTTON1)return;
			if(resizingColumn != null)
			{
				// New width is the mouse x minus the column's left edge, at least 20: a column at
				// 100 dragged to 110 gets 20 rather than 10.
				resizingColumn.width = Math.max(MIN_COLUMN_WIDTH, e.getX()-resizingColumn.x);
				layoutColumns();
				repaint();
			}
			else
			{
				// The first drag event picks the column under the mouse and records the grab point
				// and the column's original x.
				if(movingColumn == null)
				{
					movingColumn = getColumnAt(e.getX());
					if(movingColumn == null)return;
					dragX = e.getX();
					initX = movingColumn.x;					
				}
				// Keeps the grab offset: grabbed at 130 on a column at 105, the column goes to 175
				// when the mouse reaches 200.
				movingColumn.x = e.getX() - (dragX - initX);
				layoutColumns();
				repaint();
			}
        }

        public void mouseMoved(MouseEvent e)
        {
        	// Only the label row has a resize zone: the last 4 px before a column's right border.
        	// resizingColumn stays set until the mouse moves out of the zone.
        	if(e.getY()<rowHeight+2)
	        	for(Column column : sortedColumns)
	        		if(e.getX()>column.x+column.width-4 && e.getX()<=column.x+column.width)
	        		{
	        			setCursor(resizeCursor);
	        			resizingColumn = column;
						return;
					}
        	setCursor(defaultCursor);
        	resizingColumn = null;
        }

        public void mouseWheelMoved(MouseWheelEvent e)
        {
        }
	};	
	
	/**
	 * Table mouse handling. selectionChanged records whether this press moved the selection, so a
	 * click on an unselected row only selects it, and a click on the selected row opens its
	 * editor.
	 */
	MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter(){
	    boolean selectionChanged = false;
		public void mouseClicked(MouseEvent e)
		{
		}

        public void mousePressed(MouseEvent e)
        {
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			colorEditor.setVisible(false);
			// With Ctrl or Shift, the play last opened for editing becomes one end of a range
			// toggle in the checked column.
			rangeStartingPlay =     (e.isControlDown() || e.isShiftDown())     ? editingPlay : null;
			editingPlay = null;
			editingColumn = null;		
			sortColumn = null;
			// Presses below the last row or above the first do nothing beyond closing any editor.
			int row = e.getY()/rowHeight;
			if(row >= plays.size() || row < 0) return;
			selectionChanged = false;
			if(selection!=row) changeSelection(row); 
			if(editable && e.isPopupTrigger()) showPopup(tableView, e.getX() , e.getY());
        }

		private void changeSelection(int row)
		{
			Play newPlay = plays.get(row);
			doSetSelectedPlay(newPlay);
			selectionChanged = true;
		}
		
        public void mouseReleased(MouseEvent e)
        {
			// A release that ends a drag leaves the selection and editors alone.
			if(dndAction!=null && dndAction.isDragging()) return;
			int row = e.getY()/rowHeight;
			if(row >= plays.size() || row < 0) return;

			// if we haven't updated the selection yet, do it now
			if(selection!=row) changeSelection(row);
					
			if(editable && e.isPopupTrigger())
	           	showPopup(tableView, e.getX() , e.getY());
	        else
			{
				// if not editable, allow user to click the Checked column
				// but don't launch text editor on a click
				Column column = getColumnAt(e.getX());
				if(column == null || column.editor == null)
				{
					((Component)e.getSource()).requestFocus();
					return;
				}
				// The checked column toggles even when the table is not editable or the click also
				// changed the selection.
				if((editable && !selectionChanged) || (column == checkedColumn))
				{
					editingPlay = plays.get(row);
					// editingColumn stays null while the editor is loaded, so the editor's change
					// listener cannot write the initial value back into the play; its call throws
					// and is swallowed. For the checked column, getValue performs the toggle here.
					editingColumn = null;
					column.editor.setValue(column.getValue(editingPlay));
					editingColumn = column;
					// Component editors cover the cell inset by 1 px and take focus; the check-box
					// editor is not a component, so focus returns to the table.
					if (column.editor instanceof Component)
					{
						((Component)column.editor).setBounds(column.x+1, row*rowHeight+1, column.width-2, rowHeight-2);
						((Component)column.editor).setVisible(true);
						((Component)column.editor).requestFocus();
					}
					else ((Component)e.getSource()).requestFocus();
				}
			}
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mouseDragged(MouseEvent e)
        {
			if (dndAction != null && dndAction.isDragging())
			{
				return;
			}

			int row = e.getY()/rowHeight;
			if(row >= plays.size() || row < 0) return;
			if(selection!=row) changeSelection(row);
        }

        public void mouseMoved(MouseEvent e)
        {
        }

        public void mouseWheelMoved(MouseWheelEvent e)
        {
        }
	};
	
	KeyAdapter tableKeyAdapter = new KeyAdapter(){
		public void keyPressed(KeyEvent e)
		{
			if(e.isControlDown() || e.isAltDown() || e.isMetaDown())
			{
				switch(e.getKeyCode())
				{
					case KeyEvent.VK_A:
						// Ctrl, Alt or Meta with A: if every listed play is already checked it
						// calls uncheckAll, otherwise it checks them all.
						if(getCheckedPlayCount() == getPlaysInFilterCount())
							uncheckAll();
						else
						checkAllInFilter();
						break;
				}				
			}
			else
			{
				switch(e.getKeyCode())
				{
					case KeyEvent.VK_UP:
						try
						{
							// At the first or last row, the out-of-range get throws and the
							// selection stays as it is.
							doSetSelectedPlay(plays.get(selection-1));
						}
						catch(Exception ex){};
						break;
					case KeyEvent.VK_DOWN:
						try
						{
							doSetSelectedPlay(plays.get(selection+1));
						}
						catch(Exception ex){};
						break;
					case KeyEvent.VK_SPACE:
						Play p = getSelectedPlay();
						if(p != null)
							p.checked = !p.checked;
						repaint();
						break;
				}
			}
		}
	};
	
	/**
	 * Returns null for selection -1 or any index outside the list.
	 */
	public Play getSelectedPlay()
	{
		try
		{
			Play play = plays.get(selection);    
			return play;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Closes any open editor. Only if checkPlayInFilter accepts the play are the selection index
	 * and the play editor updated; indexOf gives -1 for a null or unlisted play.
	 */
	public void doSetSelectedPlay(Play play)
	{
		textEditor.setVisible(false);
		choiceEditor.setVisible(false);
		colorEditor.setVisible(false);
		
		if(checkPlayInFilter(play))
		{
			selection =  plays.indexOf(play);
			playEditor.setCurrentPlay(play, false);
			if(play!=null)
				tableView.scrollRectToVisible(new Rectangle(0, selection*rowHeight, tableView.getWidth(), rowHeight));
		}
		repaint();
	}
	
	/**
	 * Widens the filters so the play becomes visible. Each visible column whose filter excludes
	 * the play is set to the play's value, and the global filter is cleared if the play does not
	 * match it.
	 */
	protected void setFilterToPlay(Play play)
	{
		Iterator iter = sortedColumns.iterator();
		while(iter.hasNext())
		{
			Column column = (Column)iter.next();
			if(column.getFilterValue() == null)continue;
			if(!column.include(play))
				column.setFilterValue(column.getValue(play));
		}
		if(getGlobalFilter() != null)
		{
			// The global filter text goes into the regular expression quoted, so regex
			// metacharacters in it match literally; matching ignores case.
			Pattern pattern = Pattern.compile("(?i).*"+Pattern.quote(getGlobalFilter())+".*");
			if(!play.matches(pattern.matcher("")))
				setGlobalFilter(null);
		}
	}
	
	public void selectFirstVisiblePlay()
	{
		if(plays.size() == 0)
			doSetSelectedPlay(null);
		else doSetSelectedPlay(plays.get(0));
	}
	
	/**
	 * Returns a new list, so changes made by callers do not alter the table's rows.
	 */
	public List<Play> getPlaysInFilter()
	{
		List<Play> p = new ArrayList<Play>();
		p.addAll(plays);
		return p;
	}
	
	public int getPlaysInFilterCount()
	{
		return plays.size();
	}
	
	public void checkAllInFilter()
	{	
		Iterator iter = plays.iterator();
		while(iter.hasNext())
			((Play)iter.next()).checked=true;
		repaint();
	}
	
	public void uncheckAllInFilter()
	{	
		Iterator iter = plays.iterator();
		while(iter.hasNext())
			((Play)iter.next()).checked=false;
		repaint();
	}	
	
	/**
	 * Columns must be rebuilt before the saved layout is loaded, because loading maps saved slots
	 * to these column objects.
	 */
	public void updateStructure()
	{
		rebuildColumns();
		loadSortedColumns();
		updateTeamFilter();
		updateSeriesFilter();		
		updateView();
	}
	
	public void updateView()
	{
		rebuildPlayList();
		layoutColumns();
		repaint();
	}
	
	/**
	 * Every repaint closes any open cell editor. The try guards calls made before the editor
	 * fields are assigned, such as calls during superclass construction.
	 */
	public void repaint()
	{
		try
		{
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			colorEditor.setVisible(false);
		}
		catch(Exception e){};
		super.repaint();
	}
	
	public boolean isSortDeterminedByProject()
	{
		return false;
	}
	
	/**
	 * Tells the team filter's model that its contents changed, so the list shows current labels.
	 */
	public void updateTeamFilter()
	{
		((TeamSearchComboBoxModel)	((JComboBox)teamColumn.filter).getModel()).fireContentsChanged();
	}
	
	public void updateSeriesFilter()
	{
		((SeriesSearchComboBoxModel)((JComboBox)seriesColumn.filter).getModel()).fireContentsChanged();
	}
	
	public void selectTeam(LabelSet.Label label)
	{
		textEditor.setVisible(false);
		choiceEditor.setVisible(false);
		colorEditor.setVisible(false);
		// Null selects index 0, which include() treats as no team filter.
		if(label == null)
			((JComboBox)teamColumn.filter).setSelectedIndex(0);
		else ((JComboBox)teamColumn.filter).setSelectedItem(label);
		updateView();
	}
	
	public void selectSeries(LabelSet.Label label)
	{
		textEditor.setVisible(false);
		choiceEditor.setVisible(false);
		colorEditor.setVisible(false);
		if(label == null)
			((JComboBox)seriesColumn.filter).setSelectedIndex(0);
		else ((JComboBox)seriesColumn.filter).setSelectedItem(label);
		updateView();
	}
	
	public LabelSet.Label getSelectedTeam()
	{
		try
		{
			// Returns null when the filter's selected item is not a Label, such as a non-Label
			// entry in the list.
			return (LabelSet.Label)((TeamSearchComboBoxModel)((JComboBox)teamColumn.filter).getModel()).getSelectedItem();	
		}
		catch(ClassCastException e)
		{
			return null;
		}
	}

	public LabelSet.Label getSelectedSeries()
	{
		try
		{
			return (LabelSet.Label)((SeriesSearchComboBoxModel)((JComboBox)seriesColumn.filter).getModel()).getSelectedItem();
		}
		catch(ClassCastException e)
		{
			return null;
		}
	}
	
	public int getSelectedSeason()
	{
		return ((SeasonComboBox)seasonColumn.filter).getSelectedYear();
	}
	
	public void selectSeason(int year)
	{
		((SeasonComboBox)seasonColumn.filter).selectYear(year);
	}	
	
	public void setGlobalSearchString(String s)
	{
		// Blank input clears the global filter; otherwise the trimmed text is used.
		if(s==null || s.trim().length() == 0)
			setGlobalFilter(null);
		else setGlobalFilter(s.trim());
		updateView();
	}
	
	/**
	 * Popup with one row per available column: a visibility check box and three justification
	 * toggles, followed by font family and size spinners. The checked column is listed as
	 * "Checked" because its header label is empty.
	 */
	private void showColumnsPopup(Component src, int x, int y)
	{
		JPopupMenu menu = new JPopupMenu();
		JInsetPanel p = new MatrixPanel(0, 5, 0, 0, new Object[0]);
		Iterator iter = columns.iterator();
		while(iter.hasNext())
		{
			final Column column = (Column)iter.next();
			final JCheckBox chk = new JCheckBox(column == checkedColumn?"Checked":column.label, sortedColumns.contains(column));
			final ModernToggleButton chkl = new ModernToggleButton(Resources.createImageIcon("images/just-left.png"),3);	
			final ModernToggleButton chkc = new ModernToggleButton(Resources.createImageIcon("images/just-center.png"),2);
			final ModernToggleButton chkr = new ModernToggleButton(Resources.createImageIcon("images/just-right.png"),1);
			ButtonGroup group = new ButtonGroup();
			group.add(chkl);
			group.add(chkc);
			group.add(chkr);
			chkl.setSelected(column.justification == LEFT);
			chkc.setSelected(column.justification == CENTER);
			chkr.setSelected(column.justification == RIGHT);
			chk.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					// Checking adds the column at the far right; unchecking, or checking one that
					// is already visible, removes it.
					if(chk.isSelected() && !sortedColumns.contains(column))
						sortedColumns.add(column);
					else sortedColumns.remove(column);
					updateView();
					saveSortedColumns();
				}
			});
			chkl.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					column.justification = LEFT;
					saveSortedColumns();
					repaint();
				}
			});
			chkc.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					column.justification = CENTER;
					saveSortedColumns();
					repaint();
				}
			});
			chkr.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					column.justification = RIGHT;
					saveSortedColumns();
					repaint();
				}
			});			
			p.add(chk, new JSpacer(30,1), chkl, chkc, chkr);
		}
		final JSpinner font = new JSpinner(new SpinnerListModel(
			new String[]{"Serif","SansSerif","Monospaced"}));
		final JSpinner size = new JSpinner(new SpinnerListModel(
			new Object[]{
				Integer.valueOf(6),
				Integer.valueOf(7),
				Integer.valueOf(8),
				Integer.valueOf(9),
				Integer.valueOf(10),
				Integer.valueOf(11),
				Integer.valueOf(12),
				Integer.valueOf(13),
				Integer.valueOf(14),
				Integer.valueOf(15),
				Integer.valueOf(16),
				Integer.valueOf(17),
				Integer.valueOf(18),
				Integer.valueOf(19),
				Integer.valueOf(20)
			}));
		((JSpinner.DefaultEditor)font.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)size.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)font.getEditor()).getTextField().setColumns(7);
		((JSpinner.DefaultEditor)size.getEditor()).getTextField().setColumns(1);
		font.setValue(fontPlain.getFamily());
		size.setValue(fontPlain.getSize());
		font.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				// A family or size change rebuilds both fonts, recomputes rowHeight from the plain
				// font's metrics, saves the font and relays out the table.
				fontPlain = new Font((String)font.getValue(),Font.PLAIN,((Integer)size.getValue()).intValue());
				fontBold = new Font((String)font.getValue(),Font.BOLD,((Integer)size.getValue()).intValue());
				rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
				TablePlayLibraryPanel.this.setFont(fontPlain);
				saveFont();
				updateView();
			}
		});
		size.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				fontPlain = new Font((String)font.getValue(),Font.PLAIN,((Integer)size.getValue()).intValue());
				fontBold = new Font((String)font.getValue(),Font.BOLD,((Integer)size.getValue()).intValue());
				rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
				TablePlayLibraryPanel.this.setFont(fontPlain);
				saveFont();
				updateView();
			}
		});
		FlowPanel fontLabel = new FlowPanel("Font:",font,size);
		menu.add(new LeftSidePanel(p,5,fontLabel));		
		menu.show(src, x, y);
	}
	
	/**
	 * Font preference keys, stored without the project UUID, so all projects share the font.
	 */
	public static final String PLAYLIBRARY_FONTNAME="playlibrary.fontname";
	public static final String PLAYLIBRARY_FONTSIZE="playlibrary.fontsize";
	
	private void saveFont()
	{
		Preferences preferences = ProgramSettings.getPreferences(this.getClass());
		preferences.put(PLAYLIBRARY_FONTNAME, fontPlain.getFamily());
		preferences.putInt(PLAYLIBRARY_FONTSIZE, fontPlain.getSize());
		try{preferences.flush();}catch(Exception e){}
	}
	
	/**
	 * Falls back to SansSerif 11 when reading preferences fails. The bold font and rowHeight are
	 * always derived from the plain font.
	 */
	private void loadFont()
	{
		try
		{
			Preferences preferences = ProgramSettings.getPreferences(this.getClass());
			String name = preferences.get(PLAYLIBRARY_FONTNAME, "SansSerif");
			int size = preferences.getInt(PLAYLIBRARY_FONTSIZE, 11);
			fontPlain = new Font(name, Font.PLAIN, size);
		}
		catch(Exception e)
		{
			fontPlain = new Font("SansSerif",Font.PLAIN,11);
		}
		fontBold = fontPlain.deriveFont(Font.BOLD);
		rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(fontPlain).getHeight();
	}
}
