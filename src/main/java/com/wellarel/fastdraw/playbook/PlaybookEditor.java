package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * The PlaybookEditor displays the currently selected Playbook. The actual display is performed by the
 * {@link PlaybookComponent} class, which is added to the viewport of a {@link JScrollPane}.
 */
public class PlaybookEditor extends JTitledPanel
{
    /** Display the current playbook, chapter, etc. */
    PlaybookComponent playbookComponent = new PlaybookComponent();

    /** Show thumbnails in the playbook editor. */
    JCheckBox showThumbnailCheckbox = new JCheckBox("Show Thumbnails");
    
    /** The scrollpane displaying the playbook. */
    JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /**
     * Class constructor.
     */
    public PlaybookEditor()
    {
        super("Playbook Editor", null, false);

        setBackground(Color.WHITE);

        setInset(10);

        scrollpane.getViewport().setBackground(Color.white);

        // The component goes into the viewport, so its preferred size decides the scrollable
        // extent.
        scrollpane.getViewport().add(playbookComponent);

        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.setWheelScrollingEnabled(true);
        // Scrolling moves 15 pixels per unit step on each axis.
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Pressing a scrollbar moves focus to this editor, so keyboard input goes to the
                // playbook view rather than staying elsewhere.
                requestFocus();
            }
        });
        scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                requestFocus();
            }
        });

        // Display a checkbox for turning off/on the display of thumbnails.
        showThumbnailCheckbox.setOpaque(false);
        showThumbnailCheckbox.setFocusPainted(false);
        showThumbnailCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Invalidating the component makes the next validate() re-measure it, so a
                // preferred size that depends on the thumbnail setting takes effect and the
                // scrollbars adjust.
                playbookComponent.invalidate();
                validate();
                repaint();
            }
        });
        add(showThumbnailCheckbox);
        
        add(scrollpane);
    }

    /**
     * Perform layout of this component.
     */
    public void doLayout()
    {
        Dimension size = getSize();
        Insets insets = getInsets();
        
        // Position the thumbnail check box
        Dimension thumbSize = showThumbnailCheckbox.getPreferredSize();
        // The checkbox sits at y = -2, in the title strip above the inset area, right-aligned 4
        // pixels from the edge; the scrollpane below only fills the area inside the insets, so the
        // two never overlap.
        showThumbnailCheckbox.setBounds(size.width-thumbSize.width-4, -2, thumbSize.width, thumbSize.height);

        // Position the scrollpane and its components.
        scrollpane.setBounds(insets.left, insets.top,
            size.width-insets.left-insets.right, size.height-insets.top-insets.bottom);
    }


    /** 
     * Tell the PlaybookComponent to update its information. For example, this is called to tell the
     * PlaybookEditor that there's been a change made to the Playbook associated with a chapter. 
     */
    public void update()
    {
        // Re-setting the same playbook forces the component to drop and rebuild its cached view of
        // it.
        setCurrentPlaybook(getCurrentPlaybook());
    }

   /** 
    * Set the playbook that is being viewed. Calling this method invalidates
    * any previous playbook information. 
    * @param curriculum The current playbook.
    */
   public void setCurrentPlaybook(Playbook curriculum)
   {
       playbookComponent.setCurrentPlaybook(curriculum);
       repaint();
   }
       

   /** 
    * Get the playbook that is being viewed. 
    * @return The current playbook.
    */
   public Playbook getCurrentPlaybook()
   {
       return playbookComponent.getCurrentPlaybook();
   }


   /** 
    * Get the chapter that is being viewed. 
    * @return The current chapter.
    */
   public PlaybookChapter getCurrentChapter()
   {
       return playbookComponent.getCurrentChapter();
   }

   /** The view is scrolled to the given object. */
   public void scrollTo(Object target)
   {
       playbookComponent.scrollTo(target);
   }

   /* ===========================  GETTERS and SETTERS  =========================== */

    public PlaybookComponent getPlaybookComponent() {
        return playbookComponent;
    }

    /**
     * Replaces the field and shows the new component in the viewport.
     */
    public void setPlaybookComponent(PlaybookComponent playbookComponent) {
        this.playbookComponent = playbookComponent;
        scrollpane.getViewport().setView(playbookComponent);
    }
    
    public boolean isShowThumbnail()
    {
        return showThumbnailCheckbox.isSelected();
    }

    public void setShowThumbnail(boolean show)
    {
        showThumbnailCheckbox.setSelected(show);
    }

}
