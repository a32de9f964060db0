/*
 * A strip of three image tabs, each TABWIDTH pixels wide, for switching the main window between
 * draw, playbook and preview views. A mouse press turns its x coordinate into a tab index and asks
 * the GUI to show that view. The highlighted tab comes from selectedIndex, which changes only
 * through setSelectedTab and not in the press handler itself. Ctrl key presses open internal
 * tools.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.JVMHeapMonitor;
import com.wellarel.commons.util.SVGWriter;
import com.wellarel.fastdraw.drawing.FrameEditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** UI component to select either PlayEditor, PlaybookEditor, or Preview
 */

public class ModeSelector extends JComponent
  {
  /**
   * Index of the highlighted tab. setSelectedTab keeps it within 0 to TABCOUNT-1.
   */
  private int selectedIndex = 0;
  public static final int 
    TABWIDTH = 140, 
    TABHEIGHT= 68;
  public static final int
    DRAW_MODE     = 0,
    PLAYBOOK_MODE = 1,
    PREVIEW_MODE  = 2;

  private static final int TABCOUNT = 3;

  private String labels[] = new String[]
    {
    "Draw Mode",
    "Playbook Mode",
    "Preview Mode"
    };

  /**
   * Holds two images per tab, "on" then "off", so tab t paints index 2t when selected and 2t+1
   * otherwise.
   */
  private Image icons[] = new Image[]
    {
    new ImageIcon(getClass().getResource("icons/drawtab68x140.png"), null).getImage(),
    new ImageIcon(getClass().getResource("icons/drawtab68x140_off.png"), null).getImage(),

    new ImageIcon(getClass().getResource("icons/playbooktab68x140.png"), null).getImage(),
    new ImageIcon(getClass().getResource("icons/playbooktab68x140_off.png"), null).getImage(),

    new ImageIcon(getClass().getResource("icons/previewtab68x140.png"), null).getImage(),
    new ImageIcon(getClass().getResource("icons/previewtab68x140_off.png"), null).getImage(),
    };

  public ModeSelector()
    {
    addMouseListener(new MouseAdapter()
      {
      public void mousePressed(MouseEvent e)
        {
        // Takes the keyboard focus so that later Ctrl shortcuts reach processKeyEvent.
        requestFocus();
        // Integer division maps x to a tab, so x = 300 gives 2, the preview tab. A press at x of
        // 420 or more gives 3 and matches no case.
        int index = e.getX()/TABWIDTH;
        switch( index )
          {
          case DRAW_MODE: FastDrawGUI.getUI().showPlayEditor(false); break;
          case PLAYBOOK_MODE: FastDrawGUI.getUI().showPlaybookEditor(false); break;
          case PREVIEW_MODE: FastDrawGUI.getUI().showPreview(false); break;
          }
        // Repaints even though the press did not change selectedIndex here.
        repaint();
        }
      });
    }

  public int getSelectedTab()
    {
    return selectedIndex;
    }

  public void setSelectedTab(int tab)
    {
    if( tab < 0 || tab >= TABCOUNT ) throw new IllegalArgumentException();
    selectedIndex = tab;
    }

  public Dimension getPreferredSize()
    {
    return new Dimension( TABCOUNT*TABWIDTH, TABHEIGHT); 
    }

  protected void paintComponent(Graphics g)
    {
    Rendering.push(g, Rendering.normalRenderingHints);

    g.setFont(g.getFont().deriveFont(Font.BOLD));

    int width = TABWIDTH;

    for( int tab=0; tab<TABCOUNT; tab++ )
      {
      boolean selected = tab==selectedIndex;
      int x = tab * width;
      Image icon = icons[tab*2+(selected?0:1)];
      int dx = (TABWIDTH-icons[tab].getWidth(null))/2;
      // Each icon is drawn 10 pixels below the top, shifted right by dx inside its tab's slot.
      g.drawImage(icon, x+dx, 10, null);
      }

    Rendering.pop(g);
    }

  // Ctrl-key shortcuts open internal tools; other key events go on as usual

  protected void processKeyEvent(KeyEvent evt)
    {
    // Any Ctrl key press, even one with no case below, is kept from super. Releases and typed
    // events go on to super even while Ctrl is held.
    if( (evt.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK )!=0
        && evt.getID() == KeyEvent.KEY_PRESSED )
      {
        switch( evt.getKeyCode() )
        {
        case KeyEvent.VK_M: // Memory Monitor
          {
            new JVMHeapMonitor(Commons.getAppFrame());
          }
          break;

        // Writes the current frame, rendered with the play editor's render properties, to
        // frame.svg in the working directory. An IOException is only printed.
        case KeyEvent.VK_S:
          try
            {
            File dir = new File(System.getProperty("user.dir"));
            File file = new File(dir, "frame.svg");

            SVGWriter writer = new SVGWriter(file);
            FrameEditor frameEditor = FrameEditor.getCurrent();
            frameEditor.render(writer.getGraphics(),
                                    FastDrawGUI.currentPlayEditor().renderProps);

            writer.close();
            }

          catch(IOException e)
            {
            e.printStackTrace();
            }
          break;

        case KeyEvent.VK_D:
          // Opens a viewer on the current project's data tree.
          new DataTreeViewer(FastDrawGUI.getUI().getFrame(), "Internal Data", Project.getCurrent().getDatatree());
          break;
        }
      }
    else
      super.processKeyEvent(evt);
    }
  }
