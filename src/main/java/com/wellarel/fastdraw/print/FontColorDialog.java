/*
 * A modal dialog that edits font overrides for one derived print style, one entry at a time from
 * the layout template's font list. Choosing an entry in the list loads that font's effective
 * settings into the controls. Each control edit builds a new Font through makeFont, and
 * saveCurrentFont records it in fontChanges, or records a size -1 marker that means the style's
 * own definition should be removed. The preview is then refreshed. Nothing touches the style until
 * Save writes fontChanges into its "fonts" data tree, while Cancel nulls style so that show
 * returns null. The changingSelection flag stops the control listeners from treating programmatic
 * loading as user edits.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontColorDialog extends JDialog
{
  Stylable stylable;
  DerivedPrintStyle style;

  JTextField currentTemplate = new JTextField();

  FontListModel fontListModel = new FontListModel();
  JList fontElements = new JList(fontListModel);

  JTextField fontSelectionSource = new JTextField();
  /**
   * If the style itself defines this font, a size -1 marker is queued so Save deletes it.
   * Otherwise the only local definition is the pending edit, so dropping it is enough. Clearing
   * the selection afterwards disables the controls until the user picks another entry.
   */
  JButton revertFont = new JButton(new AbstractAction("Remove")
  {
    public void actionPerformed(ActionEvent e)
    {
      if(currentFont != null)
      {
        if(FontColorDialog.this.definingStyleForFont(currentFont.id)
          == FontColorDialog.this.style)
          fontChanges.put(currentFont.id, new Font(
            currentFont.id, currentFont.family, -1));
        else fontChanges.remove(currentFont.id);
        currentFont = null;
        fontElements.setSelectedIndex(-1);
        FontColorDialog.this.doFontElementSelection();
      }
    }
  });
  JComboBox fonts = new JComboBox();
  /**
   * Starts with the plain size labels, but doFontElementSelection replaces the model per entry,
   * prepending "(Auto)" for scalable template fonts.
   */
  JComboBox sizes = new JComboBox(com.wellarel.commons.print.template.Font.sizeLabels);
    
  JToggleButton bold = new JToggleButton(Icons.getImageIcon("bold_b_24.png"));
  JToggleButton italic = new JToggleButton(Icons.getImageIcon("italic_b_24.png"));
  JToggleButton underline = new JToggleButton(
    Icons.getImageIcon("underline_b_24.png"));
  JButton color = new JButton(Icons.getImageIcon("ColorWheel_24.png"));
  /**
   * Colour picked in this dialog for the selected font; null means makeFont falls back to the
   * current font's colour. Reset on every selection.
   */
  Color currentColor = null;

  FontPreview fontPreview = new FontPreview();

  JLabel actualSize = new JLabel(
    "<html><u>Note:</u> Actual size will vary with the number of frames per row.");

  JButton okButton = new JButton(new AbstractAction("Save")
  {
    public void actionPerformed(ActionEvent e)
    {
      // The style's data is touched only when there are pending changes. Entries with size -1 are
      // removal markers and are deleted rather than saved.
      if(FontColorDialog.this.fontChanges.size() > 0)
      {
        DataTree fontData = FontColorDialog.this.style.getData().putDataTree(
          "fonts");
        for(com.wellarel.commons.print.template.Font f
          : FontColorDialog.this.fontChanges.values())
        {
          if(f.size == -1)
            com.wellarel.commons.print.template.Font.delete(f.id, fontData);
          else f.save(fontData);
        }
      }
      FontColorDialog.this.setVisible(false);
    }
  });
  JButton cancelButton = new JButton(new AbstractAction("Cancel")
  {
    public void actionPerformed(ActionEvent e)
    {
      // A null style is how show tells its caller the dialog was cancelled.
      FontColorDialog.this.style = null;
      FontColorDialog.this.setVisible(false);
    }
  });

  /**
   * Resolved from the style's template id in the constructor; FontListModel reports zero rows
   * while it is null.
   */
  LayoutTemplate template;

  /**
   * Maps the font ID to the font being defined by this dialog.
   */
  Map<String, com.wellarel.commons.print.template.Font> fontChanges
    = new HashMap<String, com.wellarel.commons.print.template.Font>();
  /**
   * The effective font for the selected entry before any pending edit, or the inherited font when
   * a removal is pending. makeFont copies its id, spacing and name, and saveCurrentFont compares
   * against it to decide whether an edit is real.
   */
  com.wellarel.commons.print.template.Font currentFont = null;
  /**
   * Index into both template.fonts and the list, or -1 when nothing is selected.
   */
  int currentFontIndex = -1;

  /**
   * Row labels: " *" means a pending edit or a definition on this style, and " +" means an
   * inherited definition from an ancestor style or, for a pending removal, a font that would still
   * differ from the template's. A plain name means the template default.
   */
  private class FontListModel implements ListModel
  {
    ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();

    public int getSize()
    {
      return FontColorDialog.this.template == null? 0
        : FontColorDialog.this.template.fonts.size();
    }
    public Object getElementAt(int i)
    {
      if(FontColorDialog.this.template == null)
        return null;
      com.wellarel.commons.print.template.Font f =
        FontColorDialog.this.template.fonts.get(i);
      String id = f.id, name = f.getFriendlyName();
      com.wellarel.commons.print.template.Font changedFont =
        FontColorDialog.this.fontChanges.get(id);
      if(changedFont != null)
      {
        if(changedFont.size > -1)
        {
          return name + " *";
        }
        else if(!f.equals(FontColorDialog.this.style.getFontIgnoringCurrent(id)))
          return name + " +";
        else return name;
      }

      PrintStyle definingStyle = FontColorDialog.this.definingStyleForFont(id);
      if(definingStyle == FontColorDialog.this.style)
        name += " *";
      else if(definingStyle != null)
        name += " +";
      return name;
    }
    public void addListDataListener(ListDataListener listDataListener)
    {
      listeners.add(listDataListener);
    }
    public void removeListDataListener(ListDataListener listDataListener)
    {
      listeners.remove(listDataListener);
    }

    /**
     * Called after a row's pending state changes so the list repaints only that row with its new
     * marker.
     */
    public void fireListDataChanged(int changedIndex)
    {
      for(ListDataListener l: listeners)
        l.contentsChanged(new ListDataEvent(this,
          ListDataEvent.CONTENTS_CHANGED, changedIndex, changedIndex));
    }
  }

  /**
   * Draws sample text with the selected font, scaling points to pixels by screen resolution over
   * 72, so a 96 dpi screen gives a factor of about 1.33.
   */
  private class FontPreview extends JComponent
  {
    private Renderer renderer = null;
    private com.wellarel.commons.print.template.Font font =
      new com.wellarel.commons.print.template.Font("temp", "Serif", 24);
    private String text = "Example";

    public FontPreview()
    {
    }

    public void setPreviewFont(com.wellarel.commons.print.template.Font font)
    {
      this.font = font;
      update();
    }

    public com.wellarel.commons.print.template.Font getPreviewFont()
    {
      return font;
    }

    public String getText()
    {
      return text;
    }

    public void setText(String text)
    {
      this.text = text;
      update();
    }

    /**
     * Rebuilds the renderer on each change, using the parent's current width as the wrap width.
     * The component must therefore already be added to a parent before a font or text is set.
     */
    private void update()
    {
      renderer = new Renderer(
        Toolkit.getDefaultToolkit().getScreenResolution() / 72f);
      renderer.setHtml(text);
      renderer.setAlignment("center");
      renderer.setFont(font, template);
      renderer.setWidth(getParent().getWidth());
      renderer.layout(Integer.MAX_VALUE);
      revalidate();
    }

    @Override
    public void paint(Graphics g)
    {
      Graphics2D g2 = (Graphics2D)g;
      Rendering.push(g2, Rendering.normalRenderingHints);
      if(isOpaque())
      {
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
      }
      if(renderer != null)
        renderer.draw(g2, 0f, getHeight() / 2
          - renderer.getHeight() * 2f / 3f);
      Rendering.pop(g2);
    }
  }

  /**
   * Blocks until the modal dialog closes. It returns the style with any saved font changes, or
   * null if the user cancelled.
   */
  public static PrintStyle show(Frame frame, Stylable stylable,
    DerivedPrintStyle style, int startWithIndex)
  {
    FontColorDialog dialog = new FontColorDialog(frame, stylable, style);
    dialog.setVisible(true);

    return dialog.style;
  }

  private FontColorDialog(Frame frame, Stylable stylable, DerivedPrintStyle style)
  {
    super(frame, "Advanced Formatting for " + stylable.getType() + " "
      + stylable.getTitle(), true);
    this.stylable = stylable;
    this.style = style;

    // The style's template id selects the template whose font list and font families drive every
    // control below.
    this.template = FDTemplateLibrary.getTemplate(style.getTemplate());
    currentTemplate.setEditable(false);
    currentTemplate.setText(template.toString());

    fontElements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fontElements.setPreferredSize(new Dimension(150, 200));
    JScrollPane fontElementChooser = new JScrollPane(fontElements);
    fontElementChooser.setBorder(BorderFactory.createLoweredBevelBorder());
    fontElements.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if(!e.getValueIsAdjusting())
          doFontElementSelection();
      }
    });

    fontSelectionSource.setEditable(false);
    fontSelectionSource.setMinimumSize(new Dimension(200, fontSelectionSource.getHeight()));
    // Font family choices come from the template, and doFontElementSelection selects the entry
    // that matches the loaded font.
    fonts.setModel(new DefaultComboBoxModel(template.fontfamilies.toArray()));
    fonts.addActionListener(fontSettingChangeListener);
    sizes.addActionListener(fontSettingChangeListener);
    bold.addActionListener(fontSettingChangeListener);
    italic.addActionListener(fontSettingChangeListener);
    underline.addActionListener(fontSettingChangeListener);
    color.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The button is enabled only while a font is selected, so currentFont is non-null here.
        // The initial colour falls back from the picked colour to the font's colour, then to
        // black.
        Color initialColor = currentColor;
        if(initialColor == null)
          initialColor = (currentColor = currentFont.getFontColor());
        if(initialColor == null)
          initialColor = Color.black;
        Color fontColor = RecentColorChooser.showDialog(
          "Font Color", initialColor);
        if(fontColor != null && fontColor != currentColor)
        {
          currentColor = fontColor;
          // A new colour is recorded as a pending change just like any other control edit.
          updateFontPreview(saveCurrentFont());
        }                         
      }
    });

    JInsetPanel previewPanelBorder = new BorderPanel(
      new Component[] { fontPreview });
    previewPanelBorder.addBorder(BorderFactory.createTitledBorder("Preview"));
    previewPanelBorder.setPreferredSize(new Dimension(300, 100));

    JInsetPanel actualSizePanel = new BorderPanel(
      new Component[] { actualSize });
    actualSizePanel.setPreferredSize(new Dimension(300, 50));

    LeftSidePanel fontPanel = new LeftSidePanel(0, 10, true, new Object[] {
          new MatrixPanel(3, 2, 10, 10, new Object[] {
        "Specified on:", new BorderPanel(10, new Component[] {
          fontSelectionSource, null, null, null, revertFont }),
        "Font", fonts,
        "Size", sizes
      }),
      new FlowPanel(0, 15, 5, new Object[] { bold, italic, underline,
        color }),
      previewPanelBorder,
      actualSizePanel
    });

    JInsetPanel contentPanel = new BorderPanel(10, new Component[] {
        fontPanel, null, fontElementChooser
      }).setInsets(10);

    JInsetPanel mainPanel = new BorderPanel(new Component[] {
        contentPanel,
          new FlowPanel(new Object[] { "Current Frame Layout: ",
            currentTemplate }),
          null,
        new BottomPanel(1, 30, new Object[]{okButton, cancelButton}),
        null }).setInsets(10);

    getContentPane().add(mainPanel);

    // With nothing selected yet, this call disables every font control and hides the preview
    // before pack sizes the dialog.
    doFontElementSelection();
    pack();

    // Offsets by half the size difference. A 1000x800 parent and a 400x300 dialog give a location
    // of (300, 250).
    Dimension parentSize = frame.getSize();
    setLocation((parentSize.width - getWidth()) / 2,
      (parentSize.height - getHeight()) / 2);
  }

  /**
   * Walks up the parent chain and returns the first style whose own fonts define fontId. It
   * returns null when a non-derived style or the end of the chain is reached, meaning the template
   * default applies. With a pending removal the search starts at the effective parent, and it
   * returns null if that parent uses a different template.
   */
  private PrintStyle definingStyleForFont(String fontId)
  {
    PrintStyle style = this.style;
    if(fontChanges.get(fontId) != null && fontChanges.get(fontId).size ==-1)
    {
      style = this.style.getEffectiveParentStyle();
      if(!style.getTemplate().equals(this.style.getTemplate()))
        return null;
    }

    while(style != null)
    {
      if(style.getFont(fontId, false) != null)
        return style;
      else if(style instanceof DerivedPrintStyle)
        style = ((DerivedPrintStyle)style).getParentStyle();
      else break;
    }

    return null;
  }

  private boolean changingSelection = false;
  /**
   * Loads the selected entry into the controls, or disables them all and hides the preview when
   * the selection is -1.
   */
  private void doFontElementSelection()
  {
    currentFontIndex = fontElements.getSelectedIndex();
    if(currentFontIndex > -1)
    {
      String id = template.fonts.get(currentFontIndex).id;
      currentFont = style.getFont(id, true);

      com.wellarel.commons.print.template.Font font = fontChanges.get(id);
      // A pending edit is shown as edited. A pending removal shows what the style would inherit
      // once its own definition is gone.
      if(font == null) font = currentFont;
      else if(font.size == -1)
        font = currentFont = style.getFontIgnoringCurrent(id);

      // Suppresses fontSettingChangeListener while the combos and toggles are set below.
      changingSelection = true;
      PrintStyle definingStyle = definingStyleForFont(id);
      // True when the shown font is the pending edit itself or this style defines it. After a
      // pending removal it is false, because definingStyleForFont then starts from the parent.
      boolean isDefinedHere = (fontChanges.get(id) == font
        || FontColorDialog.this.style == definingStyle);
      if(isDefinedHere)
        fontSelectionSource.setText(stylable.getType());
      else if(definingStyle != null)
      {
        if(definingStyle instanceof DerivedPrintStyle)
          fontSelectionSource.setText(
            ((DerivedPrintStyle)definingStyle).getStylable().getType());
        else
          fontSelectionSource.setText("Print Settings "
            + ((NamedPrintStyle)definingStyle).getName());
      }
      else fontSelectionSource.setText("Frame Layout " + template.toString());
      fonts.setSelectedItem(font.getFontFamily(template));
      // Clears the old selection before the model swap so a stale index is not carried into the
      // new list.
      sizes.setSelectedIndex(-1);
      // Scalable template fonts get "(Auto)" at index 0, selected when the font is scalable.
      // makeFont relies on the extra item to shift the index back.
      if(template.fonts.get(currentFontIndex).scalable)
      {
        ArrayList allSizes = new ArrayList(Arrays.asList(
          com.wellarel.commons.print.template.Font.sizeLabels));
        allSizes.add(0, "(Auto)");
        sizes.setModel(new DefaultComboBoxModel(allSizes.toArray()));
        if(font.scalable)
          sizes.setSelectedIndex(0);
        else sizes.setSelectedItem(font.getSizeName());
      }
      else
      {
        sizes.setModel(new DefaultComboBoxModel(
          com.wellarel.commons.print.template.Font.sizeLabels));
        sizes.setSelectedItem(font.getSizeName());
      }

      bold.setSelected(font.bold);
      italic.setSelected(font.italic);
      underline.setSelected(font.underline);
      currentColor = font.getFontColor();
      changingSelection = false;

      fonts.setEnabled(true);
      sizes.setEnabled(true);
      bold.setEnabled(true);
      italic.setEnabled(true);
      underline.setEnabled(true);
      color.setEnabled(true);
      // Remove is offered only when there is something defined at this style's level to remove.
      revertFont.setEnabled(isDefinedHere);
      actualSize.setVisible(font.scalable);
      updateFontPreview(font);
    }
    else
    {
      currentFont = null;
      fonts.setEnabled(false);
      sizes.setEnabled(false);
      bold.setEnabled(false);
      italic.setEnabled(false);
      underline.setEnabled(false);
      color.setEnabled(false);
      revertFont.setEnabled(false);
      fontPreview.setVisible(false);
      actualSize.setVisible(false);
    }
  }

  /**
   * Records the control state as a pending change, or drops the change when the state equals the
   * shown font, keeping a pending removal of the style's own font. Returns the font to preview, or
   * null if nothing is selected.
   */
  private com.wellarel.commons.print.template.Font saveCurrentFont()
  {
    if(currentFont != null)
    {
      com.wellarel.commons.print.template.Font newFont = makeFont();
      if(!newFont.equals(currentFont))
      {
        fontChanges.put(currentFont.id, newFont);
        fontListModel.fireListDataChanged(currentFontIndex);
        return newFont;
      }
      else
      {
        com.wellarel.commons.print.template.Font ownFont =
          style.getFont(currentFont.id, false);
        // Reached when the controls match currentFont but the style's own font differs from it.
        // This is the case of a pending removal, where currentFont is the inherited font, so the
        // removal marker is kept.
        if(ownFont != null && !ownFont.equals(currentFont))
        {
          fontChanges.put(currentFont.id, new Font(
            currentFont.id, currentFont.family, -1));
          fontListModel.fireListDataChanged(currentFontIndex);
        }
        else fontChanges.remove(currentFont.id);
        return currentFont;
      }
    }
    else return null;
  }

  private void updateFontPreview(com.wellarel.commons.print.template.Font font)
  {
    if(font != null)
    {
      fontPreview.setVisible(true);
      fontPreview.setPreviewFont(font);
      actualSize.setVisible(font.scalable);
      repaint();
    }
    else fontPreview.setVisible(false);
  }

  /**
   * Shared by the font, size, bold, italic and underline controls. Each edit records the change
   * and refreshes the preview.
   */
  private ActionListener fontSettingChangeListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      if(!changingSelection)
        updateFontPreview(saveCurrentFont());
    }
  };

  /**
   * Builds a Font from the controls, keeping the id, name and spacing of currentFont. With no size
   * selected the current size is kept. When the combo holds one more item than sizeLabels, index 0
   * is "(Auto)": selecting it makes the font scalable at the template's default size, and
   * selecting index 3 maps to sizeSizes[2].
   */
  private com.wellarel.commons.print.template.Font makeFont()
  {
    if(currentFont != null)
    {
      boolean scalable = false;
      float size = currentFont.size;
      int selection = sizes.getSelectedIndex();
      if(selection > -1)
      {
        if(sizes.getItemCount()> com.wellarel.commons.print.template.Font.sizeLabels.length)
          selection--;
        if(selection == -1)
        {
          scalable = true;
          size = template.fonts.get(currentFontIndex).size;
        }
        else size = com.wellarel.commons.print.template.Font.sizeSizes[selection];
      }
      com.wellarel.commons.print.template.Font newFont = new com.wellarel.commons.print.template.Font(
        currentFont.id, ((Fontfamily)fonts.getSelectedItem()).id, size);
      newFont.bold = bold.isSelected();
      newFont.italic = italic.isSelected();
      newFont.underline = underline.isSelected();
      newFont.name = currentFont.name;
      newFont.characterspacing = currentFont.characterspacing;
      newFont.linespacing = currentFont.linespacing;
      newFont.wordspacing = currentFont.wordspacing;
      newFont.scalable = scalable;
      newFont.setFontColor(currentColor == null? currentFont.getFontColor()
        : currentColor);
      return newFont;
    }

    return null;
  }
}
