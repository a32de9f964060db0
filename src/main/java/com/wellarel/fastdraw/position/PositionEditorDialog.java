/*
 * Shows a modal table editor for the current project's positions. The table edits copies, so
 * nothing reaches the project until OK. OK renumbers each copy's sort value from its row order and
 * applies the copies to the project's Positions. It then stores the serialized bytes in the data
 * tree, publishes the update and saves the group-by-unit preference. Cancel only hides the dialog.
 * Header clicks and the group-by-unit checkbox re-sort the working list through sort(), and the
 * table model reads and writes that same list.
 */
package com.wellarel.fastdraw.position;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.ColorEditor;
import com.wellarel.fastdraw.ColorRenderer;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.util.FlatComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.EventBus;

@SuppressWarnings({"unchecked"})
public class PositionEditorDialog extends JDialog
{
    // Number of model columns, 0 to 10. The last one, 10, is the preview, which sort() refuses to
    // sort on.
    public static final int     DIALOG_COLUMNS = 11;

    public static final String  GROUPBYUNIT = "groupByUnit";

	private ArrayList<Position> positionList = new ArrayList<Position>();
	private Preferences			prefs        = ProgramSettings.getPreferences(PositionEditorDialog.class);
	private JButton				okButton     = new JButton("Ok");
	private JButton				cancelButton = new JButton("Cancel");
	private JButton				restoreButton= new JButton("Restore Defaults");
	// The stored preference sets the checkbox's starting state; it is written back only when OK is
	// pressed.
	private JCheckBox groupByUnit = new JCheckBox("Group Positions By Unit", prefs.getBoolean(GROUPBYUNIT, false));
	// Model index of the last clicked header. Clicking the same header again flips isSortAsc
	// instead of changing it.
	private int					sortCol      = 0;
	private boolean				isSortAsc    = true;

	// Only football projects offer grouping by unit; every other sport hides the checkbox and
	// skips the unit pass in sort().
	private static boolean isGroupByUnitAvailable()
	{
		final Sport sport = Project.getCurrent().getSport();
		switch(sport)
		{
			case FOOTBALL: return true;
			default:       return false;
		}
	}

	public PositionEditorDialog(JFrame parent)
	{
		super(parent, "Position Editor", true);

        // Working copies, so edits and Cancel leave the project's positions untouched; empty slots
        // are skipped.
        for(Position position: Project.getCurrent().positions)
			if (position != null)
	            positionList.add(position.copy());

		// The rows start out in each position's stored sort value order.
		Collections.sort(positionList, new Comparator<Position>()
		{
			public int compare(final Position o1, final Position o2)
			{
				return o1.getSort() - o2.getSort();
			}
		});

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Row order becomes the persisted order, e.g. the third row gets sort value 2.
				for(short i = 0; i < positionList.size(); i++)
					positionList.get(i).setSort(i);

                // Apply first, then serialize and publish, so listeners and the stored bytes both
                // see the edited positions.
                Project.getCurrent().positions.applyAll(positionList);
                Project.getCurrent().getDatatree().put(Positions.POSITIONS_LIST, Project.getCurrent().positions.getPositionsBytes());
                EventBus.publish(Positions.POSITIONS_UPDATED, Project.getCurrent().positions);
                prefs.putBoolean(GROUPBYUNIT, groupByUnit.isSelected());
                // A failed flush is ignored; the dialog still closes with the project already
                // updated.
                try { prefs.flush(); } catch (BackingStoreException e) { }
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setVisible(false);
			}
		});

		restoreButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Replaces the working rows with the project's defaults; they reach the project
				// only if OK is then pressed.
				positionList.clear();
				for(Position position: Project.getCurrent().getDefaultPositions())
					if (position != null)
						positionList.add(position);

				Collections.sort(positionList, new Comparator<Position>()
				{
					public int compare(final Position o1, final Position o2)
					{
						return o1.getSort() - o2.getSort();
					}
				});
				playerPositionTableModel.fireTableDataChanged();
			}
		});

		// These indices are model indices, since no column has been moved yet. Shape and Shading
		// are edited through combo boxes whose choices leave out the Zero constant.
		table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShapeList.toCleanedVector())));
		table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShadingList.toCleanedVector())));
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(60);
		table.getColumnModel().getColumn(4).setPreferredWidth(60);
		table.getColumnModel().getColumn(7).setPreferredWidth(30);
		table.getColumnModel().getColumn(8).setPreferredWidth(30);
		table.getColumnModel().getColumn(9).setPreferredWidth(30);

		// Outside football, Type, Unit, Shading and Shading Color are shrunk to zero width rather
		// than removed, so model indices stay the same.
		if (Project.getCurrent().getSport() != Sport.FOOTBALL)
		{
			hideColumn(table.getColumnModel().getColumn(2));
			hideColumn(table.getColumnModel().getColumn(3));
			hideColumn(table.getColumnModel().getColumn(6));
			hideColumn(table.getColumnModel().getColumn(9));
		}

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Ends an in-progress cell edit when the table loses focus, e.g. when OK is clicked right
		// after typing.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setRowHeight(20);

		scroll.setPreferredSize(new Dimension(800, 423));
        table.setGridColor(Color.lightGray);
		
		JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setUpdateTableInRealTime(true);
        tableHeader.addMouseListener
		(
			new MouseAdapter()
        	{
            	public void mouseClicked(MouseEvent event)
				{
					final TableColumnModel cm = table.getColumnModel();
					// Columns can be reordered, so the clicked view column is mapped to its model
					// index. A click past the last column gives -1 and is ignored.
					final int col = cm.getColumnIndexAtX(event.getX());
					final int cmi = col < 0 ? -1 : cm.getColumn(col).getModelIndex();
					if (cmi < 0)
						return;

					if (sortCol == cmi)
						isSortAsc = !isSortAsc;
					else
					{
					   	isSortAsc = true;
					   	sortCol = cmi;
					}

					// Relabels view columns 0 to 9 with their model name and puts an arrow on the
					// sorted one, which shows the direction.
					for(int i = 0; i < playerPositionTableModel.getColumnCount()-1; i++)
					{
						final TableColumn column = cm.getColumn(i);
						column.setHeaderValue(playerPositionTableModel.getColumnName(column.getModelIndex()) + (sortCol == column.getModelIndex() ? (isSortAsc? " \u25BC" : " \u25B2") : ""));
					}
		   			table.getTableHeader().repaint();
					sort();
				}
        	}
		);
        tableHeader.setReorderingAllowed(true);

		groupByUnit.setVisible(isGroupByUnitAvailable());
		groupByUnit.addItemListener(new ItemListener()
		{
			// Only checking the box re-sorts; unchecking keeps the current order until the next
			// header click.
			public void itemStateChanged(ItemEvent event)
			{
				if (PositionEditorDialog.this.groupByUnit.isSelected())
				   sort();
			}
		});

		// Renderers and editors are picked by the class that getColumnClass reports for each
		// column.
		table.setDefaultRenderer(String.class, new LabelRenderer());
		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		table.setDefaultRenderer(PositionStencil.class, new PositionRenderer());
		table.setDefaultEditor(Color.class, new ColorEditor());

		JTitledPanel panel = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(new FlowPanel(FlowLayout.RIGHT, 0, 0, groupByUnit), BorderLayout.NORTH);
		panel.add(new FlowPanel(FlowLayout.CENTER, 10, 10, okButton, cancelButton, restoreButton), BorderLayout.SOUTH);
		BorderPanel contentPane = new BorderPanel(panel);
		contentPane.setBackground(Color.white);
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPane);
		pack();

		// Centers the dialog on screen. Because the dialog is modal, setVisible(true) blocks, and
		// the constructor returns only after the dialog is hidden.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth())/2, (screenSize.height - getHeight())/2);
		setVisible(true);
	}

	// Sorts by the clicked column, then optionally by unit, and redraws every row.
	private void sort()
	{
		// The Preview column has no Sort constant.
		if (sortCol >= DIALOG_COLUMNS-1)
			return;

		// The Sort constants are declared in the same order as model columns 0 to 9, so the
		// clicked column's index selects its comparator.
		Collections.sort
		(
			positionList,
			new PositionsComparator(PositionsComparator.SortList.get(sortCol), isSortAsc)
		);

		// Collections.sort is stable, so this second pass by Sort entry 3 (Unit) groups rows by
		// unit and keeps the clicked-column order inside each unit.
		if (isGroupByUnitAvailable())
		   if (groupByUnit.isSelected())
			   Collections.sort
			   (
				   positionList,
				   new PositionsComparator(PositionsComparator.SortList.get(3), true)
			   );
		
		playerPositionTableModel.fireTableDataChanged();
	}

	// All four widths are set to zero and resizing is off, so the user cannot drag a hidden column
	// back open.
	private static void hideColumn(TableColumn column)
	{
		column.setWidth(0);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);
		column.setResizable(false);
	}

	// Every read and write goes straight to the entries of positionList, so edits change the
	// working copies in place.
	AbstractTableModel playerPositionTableModel = new AbstractTableModel()
	{
		public int getColumnCount()
		{
			return DIALOG_COLUMNS;
		}

		public int getRowCount()
		{
			return positionList.size();
		}

		// Boolean gives column 0 JTable's checkbox. The Color and PositionStencil classes route
		// cells to the renderers and editor set in the constructor.
		public Class getColumnClass(int column)
		{
			switch(column)
			{
				case  0: return Boolean.class;
				case  1: return String.class;
				case  2: return String.class;
				case  3: return String.class;
				case  4: return String.class;
				case  5: return String.class;
				case  6: return String.class;
				case  7: return Color.class;
				case  8: return Color.class;
				case  9: return Color.class;
				case 10: return PositionStencil.class;
			}
			return null;
		}

		public String getColumnName(int column)
		{
			switch(column)
			{
				case  0: return "Active";
				case  1: return "Position";
				case  2: return "Type";
				case  3: return "Unit";
				case  4: return "Text";
				case  5: return "Shape";
				case  6: return "Shading";
				case  7: return "Foreground Color";
				case  8: return "Background Color";
				case  9: return "Shading Color";
				case 10: return "Preview";
			}
			return null;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			switch(columnIndex)
			{
				case  0: return positionList.get(rowIndex).isActive();
				case  1: return positionList.get(rowIndex).getName();
				case  2: return positionList.get(rowIndex).getType();
				case  3: return positionList.get(rowIndex).getUnit();
				case  4: return positionList.get(rowIndex).getText();
				case  5: return positionList.get(rowIndex).getShape();
				case  6: return positionList.get(rowIndex).getShading();
				case  7: return positionList.get(rowIndex).getFgColor();
				case  8: return positionList.get(rowIndex).getBgColor();
				case  9: return positionList.get(rowIndex).getShColor();
				case 10: return positionList.get(rowIndex);
			}
			return null;
		}

		// Casts the edited value to the Position field's type for the column. Firing a row update
		// afterwards also repaints that row's Preview cell.
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			switch(columnIndex)
			{
				case 0: positionList.get(rowIndex).setActive((Boolean)value); break;
				case 3: positionList.get(rowIndex).setUnit((Position.Unit)value); break;
				case 4: positionList.get(rowIndex).setText((String)value); break;
				case 5: positionList.get(rowIndex).setShape((Position.Shape)value); break;
				case 6: positionList.get(rowIndex).setShading((Position.Shading)value); break;
				case 7: positionList.get(rowIndex).setFgColor((Color)value); break;
				case 8: positionList.get(rowIndex).setBgColor((Color)value); break;
				case 9: positionList.get(rowIndex).setShColor((Color)value); break;
			}
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		// Name, Type, Unit and Preview are read-only in the table.
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			switch(columnIndex)
			{
				case  1:
				case  2:
				case  3:
				case 10:
					return false;
			}
			return true;
		}
	};

	JTable table  = new JTable(playerPositionTableModel);
	JScrollPane scroll = new JScrollPane(table);

	// Shows values, including enum names, with underscores turned into spaces and trimmed.
	class LabelRenderer extends DefaultTableCellRenderer implements TableCellRenderer
	{
		protected void setValue(Object value)
		{
			setText((value == null) ? "" : value.toString().replace('_', ' ').trim());
		}
	}

	// One instance draws every Preview cell. getTableCellRendererComponent stores the row's
	// Position, then paintComponent draws it with the shared stencil, shifted by 15,10 and scaled
	// three times.
	class PositionRenderer extends JComponent implements TableCellRenderer
	{
		PositionStencil footballpositionstencil = new PositionStencil(Position.Name.Zero);
		Position        footballposition;
		RenderProperties renderProps = new RenderProperties();
  		
		public PositionRenderer()
		{
			super();
			renderProps.isPaletteIcon = false;
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object position, boolean isSelected, boolean hasFocus, int row, int column)
		{
		   footballposition = (Position)position;
		   return this;
		}
	
		public void paintComponent(Graphics g)
		{
			((Graphics2D)g).translate(15, 10);
			((Graphics2D)g).scale(3, 3);
			// Push and pop are paired so the rendering hints set for the preview do not leak into
			// later table painting.
			Rendering.push(g, Rendering.fractionalRenderingHints);
			footballpositionstencil.renderShape((Graphics2D)g, renderProps, footballposition);
	    	Rendering.pop(g);
		}
	}
}
