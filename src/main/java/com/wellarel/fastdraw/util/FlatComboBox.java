/*
 * Combo box whose every constructor ends in buildUI, which installs FlatComboBoxUI, a 30-row popup
 * limit and a flat cell renderer. The renderer paints each list cell as a solid block, in the
 * selection colour or the background colour, then draws the value's text in dark gray, centred
 * vertically. The two colours are public static fields, so changing either affects every
 * FlatComboBox in the program.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.Rendering;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FlatComboBox extends JComboBox
{
    public FlatComboBox()
    {
        buildUI();
    }
    
    public FlatComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        buildUI();
    }

    public FlatComboBox(Object[] items)
    {
        super(items);
        buildUI();
    }

    public FlatComboBox(Vector<?> items)
    {
        super(items);
        buildUI();
    }

    /**
     * Each constructor calls this last, so every variant ends up with the same UI, row limit and
     * renderer.
     */
    private void buildUI()
    {
        setUI(new FlatComboBoxUI());
        setMaximumRowCount(30);
        setRenderer(new CellRenderer());
    }
    
    public static Color backgroundColor = new Color(0xEE, 0xEE, 0xEE);

    public static Color selectionColor = new Color(0xA3, 0xB8, 0xCC);
    
    /**
     * One instance serves every cell. getListCellRendererComponent stores the cell's text and
     * state in fields and returns itself, and paintComponent reads those fields back when the list
     * paints that cell.
     */
    class CellRenderer
    extends JComponent
    implements ListCellRenderer
    {
        String text;

        boolean isSelected;

        boolean cellHasFocus;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // If toString throws, for example on a null value, the cell shows empty text.
            try
            {
                text = value.toString();
            }
            catch (Exception e)
            {
                text = "";
            }
            setOpaque(true);
            this.isSelected = isSelected;
            this.cellHasFocus = cellHasFocus;
            return this;
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            Rendering.push(g, Rendering.normalRenderingHints);
            g.setColor(isSelected ? selectionColor : backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(Color.darkGray);
            FontMetrics fm = getFontMetrics(getFont());
            // The baseline is at (height + ascent) / 2 - 2. For example, height 18 and ascent 12
            // give y = 13.
            g.drawString(text, 1, (getHeight() + fm.getAscent()) / 2 - 2);
            Rendering.pop(g);
        }

        public Dimension getPreferredSize()
        {
            FontMetrics fm = getFontMetrics(getFont());
            // The width is the text's pixel width, and the height is the font height plus 2
            // pixels.
            return new Dimension(fm.stringWidth(text), fm.getHeight()+2);
        }
    }
}
