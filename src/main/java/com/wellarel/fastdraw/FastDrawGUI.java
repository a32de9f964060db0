/*
 * Builds and runs the main application window. main checks the Java runtime and sets up layered
 * Guice injectors (root, then sport, then licensed features). It checks the license for the chosen
 * sport and shows a splash while the license is reactivated on a background thread, then opens a
 * project and reveals the frame through a chain of queued Swing tasks. The frame switches between
 * three modes (play editor, playbook editor and print preview) using two card panels in a split
 * pane, and the toolbar's mode selector tab index 0, 1 or 2 is the only record of which mode is
 * showing. Divider positions, view toggles, window bounds and per-project selections go to
 * Preferences and are read back by restorePrefs and restoreSessionState, while an auto-save thread
 * and a five-second Swing timer run until exit.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.statusbar.XMLStandardCampaignProvider;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Arguments;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.JavaVersion;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.PlaybookEditor;
import com.wellarel.fastdraw.playbook.PlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.PlayLibraryPanel;
import com.wellarel.fastdraw.print.FDPrintPreview;
import com.wellarel.fastdraw.print.PrintStylePanel;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.trade.FastTradeManager;
import com.wellarel.fastdraw.trade.InboxMenuModel;
import com.wellarel.fastdraw.trade.ValidateEmailDialog;
import com.wellarel.fastdraw.util.SplashScreen;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;

/**
 * The main GUI class. This is a singleton
 * 
 * 
 */
@Singleton
public class FastDrawGUI extends JFrame implements FastDrawUI
{

    /**
     * Mutable shared tooltip colour; main installs it into UIManager both as the tooltip
     * background and as the inner padding border, so both must read the same value at startup.
     */
    public static Color tooltipbackground = new Color(0xf9, 0xf8, 0xc1);

    /**
     * Preference keys; exit, flushSessionState and restorePrefs must use the same constants, or
     * saved values are written under one name and never found again.
     */
    public static final String BUILDINGBLOCK = "buildingBlock";
    public static final String CATEGORY = "category";
    public static final String ZOOM = "zoom";
    public static final String GRID = "grid";
    public static final String SNAP_TO_GRID = "snapToGrid";
    public static final String COLOR_BG = "colorBG";
    public static final String LOS = "LOS";
    public static final String BALL_LOCATION = "ballLocation";
    public static final String PLAYBOOK_EDITOR_SHOW_THUMBNAIL = "playbookEditorShowThumbnail";
    public static final String WIN_X = "win.x";
    public static final String WIN_Y = "win.y";
    public static final String WIN_WIDTH = "win.width";
    public static final String WIN_HEIGHT = "win.height";
    public static final String PLAY_SPLIT = "playSplit";
    public static final String PLAYBOOK_SPLIT = "playbookSplit";
    public static final String PREVIEW_SPLIT = "previewSplit";
    public static final String LIBRARY_MODE = "libraryMode";
    public static final String SEASON = "season";
    public static final String SEASON_PLAYBOOK = "season-playbook";
    /**
     * Stores the mode selector tab index (0 play, 1 playbook, 2 preview); restoreSessionState
     * switches on this number, so the indices must stay in step with the isXShowing methods.
     */
    public static final String MODE = "mode";

    /**
     * EventBus topic published by updateTitleBar with the full title string whenever a project is
     * open.
     */
    public static final String UI_TITLE_UPDATE = "UITitleUpdate";

    /**
     * Startup runs on the main thread and hands UI work to the Swing thread with invokeLater; the
     * injector, license and splash steps must finish before the queued tasks run, because those
     * tasks resolve objects through Commons and the license.
     */
    public static void main(String[] args)
    {
        // Set up a default exception handler for the swing thread
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());
        // Set up an image resource finder for the resources folder
        Resources.init(FastDrawGUI.class);
        // A runtime below the required level shows an error dialog and returns before any
        // injector, license or window is created.
        if (!new JavaVersion().isAtLeast(1, 5, 0, 13))
        {
            JOptionPane.showMessageDialog(null,
                    "<html>FastDraw requires Java version 1.5.0_13 or higher.<br><br>Please update your java runtime, and restart FastDraw.",
                    "FastDraw", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // customize for Mac OS X
        try
        {
            // Platform tweaks are best effort; any Throwable, including a missing class on other
            // systems, is swallowed so startup continues.
            new MacOSXCustomizations();
        } catch (Throwable t)
        {
        }
        // Parse command line arguments
        Arguments arguments = new Arguments(args);

        // The root injector is stored statically and handed to Commons; each later setInjector
        // replaces it with a more specific child, so anything resolved through Commons after each
        // call sees the newer bindings.
        rootInjector = Guice.createInjector(new FastDrawModule());
        Commons.setInjector(rootInjector);

        // Logging is configured only when the developer system property is set, and by reflection
        // so the logging library is needed only at run time in that case; any failure is ignored.
        if (System.getProperty("developer") != null)
        {
            // Configure the logger
            try
            {
                Class<?> logger = Class.forName("org.apache.log4j.BasicConfigurator");
                logger.getMethod("configure").invoke(null);
            } catch (Throwable t)
            {
            }
        }

        // determine the sport mode
        Sport sport = arguments.getEnum("sport",Sport.BASKETBALL);
        // Set up the DI injector for this sport
        Injector injector = rootInjector.getInstance(SportFeatureSelector.class).getInjector(rootInjector, sport);
        // The sport injector comes from the root injector plus the sport argument (BASKETBALL when
        // absent), and must be installed before the license and controller lookups below.
        Commons.setInjector(injector); // make sure Commons has referece to the right injector

        // An optional server argument overrides the license server name before the license is
        // initialised.
        if (arguments.hasArg("server"))
        {
            LicenseManager.getInstance().setServerName(arguments.getArg("server"));
        }

      
        // initialize the license
        // make sure we know the password for this program
        License.password = License.class.getName().replace("commons", "fastdraw");
        License.getInstance().init(Product.FASTDRAW, ProgramSettings.getPreferences(sport,
                SplashScreen.class), "4.0.5");

        License.getInstance().verify("4.0.5");
        // verify we are licensed for the selected sport
        if (License.getInstance().getFeature(sport.toString()) == null)
        {
            // When the license has no feature named after the sport, the user may clear activation
            // data; either answer ends main with no frame shown, and a failed deactivation is
            // ignored.
            if (JOptionPane.showConfirmDialog(null,
                    "We're sorry, you are not licensed for FastDraw " + sport
                            + ".  Would you like to clear your activation info so that you may enter a new activation code?",
                    "FastDraw", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                try
                {
                    License.getInstance().deactivate();
                } catch (Exception e)
                {
                    // OK, we were gonna quit anyway
                }
            }
            return;
        }

        // initialize controller
        final SplashScreen splash = new SplashScreen();
        // The controller's current UI is what getUI and all the static currentX helpers return, so
        // it is set to the frame before anything calls them.
        FastDrawController controller = Commons.getInstance(FastDrawController.class);
        final FastDrawGUI gui = getInstance();
        controller.setCurrentUI(gui);
        
        // reactive in the background in parallel with the splash screen
        License.getInstance().setParentFrame(gui);

        // One-count latch that lets the main thread wait for the background reactivation thread to
        // finish, or give up after a timeout.
        final CountDownLatch licenseInit = new CountDownLatch(1);

        new Thread()
        {
            public void run()
            {
                try
                {
                    // Reactivation runs off the Swing thread so the splash can paint meanwhile;
                    // the local time check runs only at ADVANCED level or above.
                    License.getInstance().reactivate();
                    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
                    {
                        HTTPUtils.checkLocalTime(null, "FastShare");
                    }
                } finally
                {
                    // Counting down in finally releases the waiting main thread even if
                    // reactivation throws.
                    licenseInit.countDown();
                }
            }
        }.start();

        // Show splash and wait for 0.5 seconds or for the license to
        // reactive (10 seconds)
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                splash.setVisible(true);
                splash.repaint();
            }
        });
        // The fixed half-second sleep runs first and the latch wait follows, so the splash is up
        // at least 0.5 s and main blocks at most about 10.5 s; a timeout is not treated as an
        // error.
        try
        {
            Thread.sleep(500);
        } catch (Exception e)
        {
        }
        try
        {
            licenseInit.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e1)
        {
        }
        
        // initialize the licensed features
        gui.licenseInjector = injector.getInstance(LicenseFeatureSelector.class).getInjector(injector,
                License.getInstance());
        // The license feature injector is built from the sport injector and the reactivated
        // license, so it must come after the latch wait; it becomes the injector Commons uses from
        // here on.
        Commons.setInjector(gui.getLicenseInjector());
        
        // now that the splash screen has timed out, initialize the main UI
        UIManager.put("ToolTip.foreground", Color.black);
        UIManager.put("ToolTip.background", tooltipbackground);
        // Tooltips get a 1-pixel black outer line plus a 3-pixel inner line in the background
        // colour, which acts as padding.
        UIManager.put("ToolTip.border", BorderFactory.createCompoundBorder(new LineBorder(Color.black, 1),
                        new LineBorder(tooltipbackground, 3)));
        // let the settings panel figure out any system defaults for brand new installations
        ProgramSettingsDialog.installStartupSettings();
        // Runs after the license injector is installed because the video menu masks read the
        // product level.
        gui.setupSportSpecificItems();

        // initial state, create a new play (maybe open another one later)
        gui.getMenubar().enableNoFileMode();
        // File opening runs on the Swing thread; the three tasks queued inside it run after it, in
        // the order queued.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                Preferences preferences = ProgramSettings.getPreferences();
                try
                {
                    File defaultFile = new File(Project.getDefaultDataFolder(), "Master.fdb");
                    String[] recentFiles = RecentFiles.getRecentFiles(preferences);
                    File recentFile = new File(recentFiles[0]);
                    // Prefers the first recent file when its entry is non-empty and it is an
                    // existing readable regular file, else Master.fdb in the default data folder
                    // when readable, else null.
                    File fileToOpen = recentFiles[0].length() > 0 && recentFile.isFile() && recentFile.exists()
                            && recentFile.canRead() ? recentFile : (defaultFile.exists() && defaultFile.canRead() ? defaultFile
                            : null);
                    if (fileToOpen != null)
                    {
                        Menubar.openAction(gui, fileToOpen);
                    }
                    else
                    {
                        // With nothing to open, an empty project is made current when FastShare
                        // reports fdb files, otherwise a new file is created; both paths show the
                        // FastShare dialog.
                        if (FastShare.queryFdbFiles().size() > 0)
                        {
                            Project.setCurrent(Project.createEmptyProject());
                            new FastShareDialog(gui, true);
                        }
                        else
                        {
                            Menubar.newAction(gui);
                            new FastShareDialog(gui, true);
                        }
                    }
                } catch (Exception ex)
                {
                    // Any failure while choosing or opening a file falls back to creating a new
                    // file, so a current project normally exists before restorePrefs runs.
                    Menubar.newAction(gui);
                }

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Preferences are restored before the frame is shown so bounds and divider
                        // positions apply on first paint; the palette is set as the scroll pane
                        // view only now.
                        gui.restorePrefs();
                        gui.setVisible(true);
                        gui.paletteScrollPane.getViewport().setView(Commons.getInstance(StencilPalette.class));
                        Project.publishProjectChangedEvent();
                        splash.setVisible(false);
                    }
                });
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Non-trial levels (expired levels included) run the read-only opening
                        // check; trial level runs the trial opening check instead.
                        if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL)
                        {
                            ReadOnly.onOpening();
                        }
                        else
                        {
                            Trial.onOpening();
                        }
                        if (ProgramSettings.getPreferences().getBoolean("fastshare.fastshareonstartup", false))
                        {
                            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                                    "<html>Would you like to FastShare now?", "FastDraw", JOptionPane.YES_NO_OPTION))
                            {
                                new FastShareDialog(FastDrawGUI.getUI().getFrame());
                            }
                        }
                        // Checks trade inbox accounts; a current project with no plays and no
                        // trade accounts then opens the email validation dialog.
                        InboxMenuModel.checkAccounts(true, FastDrawGUI.currentMenubar().fasttradeMenu, true);
                        if (Project.getCurrent() != null
                                && Project.getCurrent().getPlayCount() == 0
                                && FastTradeManager.getInstance().getAccounts().size() == 0)
                        {
                            new ValidateEmailDialog(FastDrawGUI.getUI().getFrame());
                        }
                    }
                });
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Installs the campaign provider and clears the startup message shown by
                        // the constructor, hiding the status bar when no messages remain.
                        Commons.getInstance(FastDrawUI.class).getStatusBar().setCampaign(new XMLStandardCampaignProvider());
                        Commons.getInstance(FastDrawUI.class).getStatusBar().clearMessage();
                        if (Commons.getInstance(FastDrawUI.class).getStatusBar().getMessageCount() == 0)
                        {
                            Commons.getInstance(FastDrawUI.class).getStatusBar().setVisible(false);
                        }
                    }
                });
            }
        });

        // backup timer
        new Thread("AutoSave")
        {
            public void run()
            {
                // Loops for the life of the process; an interrupt only cuts one sleep short.
                while (true)
                {
                    try
                    {
                        // The period is read in minutes on each pass, so a settings change applies
                        // from the next cycle; the default 5 gives 5 × 60 × 1000 = 300000 ms.
                        Thread.sleep(ProgramSettings.getPreferences().getInt("backup.period", 5) * 60 * 1000);
                    } catch (InterruptedException e)
                    {
                    }
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // Saves only a current project that has a data file and is dirty,
                                // on the Swing thread so it does not race with editing.
                                if (Project.getCurrent() != null && Project.getCurrent().datafile != null && Project.getCurrent().isDirty())
                                {
                                    Commons.getInstance(FastDrawUI.class).getStatusBar().showMessage("Auto-Saving...");
                                    Menubar.saveAction(gui);
                                }
                            } catch (Exception ex)
                            {
                                // Save failures go to the unhandled exception handler instead of
                                // ending the loop.
                                new UnhandledExceptionHandler().uncaughtException(ex);
                            } finally
                            {
                                // Clearing the message and refreshing the title is queued again so
                                // it runs after the save's own queued work.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        Commons.getInstance(FastDrawUI.class).getStatusBar().clearMessage();
                                        gui.updateTitleBar();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }.start();

        // refresh timer
        javax.swing.Timer refreshTimer = new javax.swing.Timer(5000, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Every five seconds the play editor is flushed through getUI, so edits not yet
                // committed by a focus change are pushed through.
                currentPlayEditor().flush();
            }
        });
        refreshTimer.start();
    }

    public static PlayEditor currentPlayEditor()
    {
        return getUI().getPlayEditor();
    }
    public static PlayLibraryPanel currentPlayLibrary()
    {
        return getUI().getPlayLibrary();
    }

    public static PlaybookEditor currentPlaybookEditor()
    {
        return getUI().getPlaybookEditor();
    }

    public static PlaybookLibrary currentPlaybookLibrary()
    {
        return getUI().getPlaybookLibrary();
    }

    /**
     * Casts whatever view the palette scroll pane holds; main sets it to the stencil palette only
     * once the frame is shown.
     */
    public StencilPalette getStencilPalette()
    {
        return (StencilPalette) paletteScrollPane.getViewport().getView();
    }

    public static Toolbar currentToolbar()
    {
        return getUI().getToolbar();
    }

    public static Menubar currentMenubar()
    {
        return getUI().getMenubar();
    }

    public static PrintStylePanel currentPrintOptions()
    {
        return getUI().getPrintOptions();
    }

    public static FDPrintPreview currentPrintPreviewEditor()
    {
        return getUI().getPreviewEditor();
    }

    // needed since I can't force all awt components to use the magic Commons.getInstance(FastDrawUI.class)
    public static FastDrawUI getUI()
    {
        // Goes through the controller's current UI rather than this class, so the static helpers
        // follow whatever UI the controller was given in main.
        return Commons.getInstance(FastDrawController.class).getCurrentUI();
    }

    static FastDrawGUI getInstance()
    {
        // Resolves the frame through Commons; the class is annotated @Singleton.
        return Commons.getInstance(FastDrawGUI.class);
    }

    public static Backgrounder currentBackgrounder()
    {
        return getUI().getBackgrounder();
    }

    public Backgrounder getBackgrounder()
    {
        return backgrounder;
    }

    public Menubar getMenubar()
    {
        return menubar;
    }

    public PlaybookEditor getPlaybookEditor()
    {
        return playbookEditor;
    }

    public PlaybookLibrary getPlaybookLibrary()
    {
        return playbookLibrary;
    }

    public PlayEditor getPlayEditor()
    {
        return playEditor;
    }

    public FDPrintPreview getPreviewEditor()
    {
        return previewEditor;
    }

    public PrintStylePanel getPrintOptions()
    {
        return printOptions;
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public PlayLibraryPanel getPlayLibrary()
    {
        return playLibrary;
    }

    public StatusBar getStatusBar()
    {
        return statusbar;
    }

    public JFrame getFrame()
    {
        return this;
    }

    /**
     * Root injector created in main; licenseInjector is set from main after the license wait.
     */
    private static Injector rootInjector;
    private Injector instanceInjector;
    private Injector licenseInjector;

    private Backgrounder backgrounder;
    private final PlayLibraryPanel playLibrary;
    private final PlayEditor playEditor;
    private final PlaybookEditor playbookEditor;
    private final PlaybookLibrary playbookLibrary;
    private final JTitledPanel playbookLibraryPanel;
    private final Toolbar toolbar;
    private final Menubar menubar;
    private final JSplitPane split;
    private final StatusBar statusbar;

    /**
     * Divider positions remembered per mode; the divider listener updates the one for the showing
     * mode, exit saves them and restorePrefs reloads them with minimums.
     */
    private int playSplit = 0;
    private int playbookSplit = 0;
    private int previewSplit = 0;

    CardLayout cardLeft = new CardLayout(0, 0);
    /**
     * Left card panel holding the play library or print options; it paints a solid light blue
     * background itself.
     */
    JPanel cardPanelLeft = new JPanel(cardLeft)
    {
        @Override
        public void paintComponent(Graphics g)
        {
            g.setColor(JTitledPanel.lighterBlue);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // In preview mode the minimum width drops to zero so the divider can move left freely;
        // otherwise the play library's minimum width limits the divider.
        public Dimension getMinimumSize()
        {
            if (FastDrawGUI.this.isPreviewShowing())
            {
                return new Dimension(0, 0);
            }
            else
            {
                return FastDrawGUI.this.playLibrary.getMinimumSize();
            }
        }
    };

    /**
     * Right card panel with 10-pixel gaps holding the play, playbook and print preview cards; its
     * minimum of 400 by 200 keeps the editor area from collapsing.
     */
    CardLayout cardRight = new CardLayout(10, 10);
    JPanel cardPanelRight = new JPanel(cardRight)
    {
        public Dimension getMinimumSize()
        {
            return new Dimension(400, 200);
        }
    };

    JPanel playEditorPanel = new JPanel(new BorderLayout(10, 10));
    JPanel playbookEditorPanel = new JPanel(new BorderLayout(10, 10));
    JPanel previewPanel = new JPanel(new BorderLayout(10, 10));

    JSlidePane paletteScrollPane = new JSlidePane();

    private final FDPrintPreview previewEditor;

    private final PrintStylePanel printOptions;

    @Inject
    public FastDrawGUI()
    {
        super();
        // The backgrounder and Commons.init come first because updateTitleBar and the child panels
        // may rely on Commons being set up.
        this.backgrounder = new Backgrounder(this);
        Commons.init(this, Product.FASTDRAW, "4.0.5");
        updateTitleBar();

        // initialize group of panels
        playEditor = new PlayEditor();
        playbookEditor = new PlaybookEditor();
        playbookLibrary = new PlaybookLibrary(true);
        playbookLibraryPanel = new JTitledPanel("Playbook Library", playbookLibrary);
        printOptions = new PrintStylePanel();
        previewEditor = new FDPrintPreview(printOptions);
        toolbar = new Toolbar();
        menubar = new Menubar();
        statusbar = new StatusBar();

        // Startup status message; main's last queued task clears it once the campaign provider is
        // installed.
        statusbar.showMessage("Checking for new messages...", 50000);
        paletteScrollPane.getViewport().setBackground(Color.white);
        paletteScrollPane.setBorder(null);

        playEditorPanel.setBackground(Color.white);
        playEditorPanel.add("Center", playEditor);
        playEditorPanel.add("West", paletteScrollPane);

        playbookEditorPanel.setBackground(Color.white);
        playbookEditorPanel.add("Center", playbookEditor);
        playbookEditorPanel.add("East", playbookLibraryPanel);

        previewPanel.setBackground(Color.white);
        previewPanel.add("Center", previewEditor);
        // A Swing component has one parent, so adding the playbook library panel here removes it
        // from the playbook editor panel; showPlaybookEditor and showPreview re-add it to their
        // own panel each time.
        previewPanel.add("East", playbookLibraryPanel);

        // Built after both editors because the library panel takes the play and playbook editors.
        playLibrary = new PlayLibraryPanel(playEditor, playbookEditor, true);

        cardPanelLeft.setBackground(Color.white);
        cardPanelLeft.add(playLibrary, "library");
        cardPanelLeft.add(printOptions, "printOptions");

        cardPanelRight.setBackground(Color.white);
        cardPanelRight.add(playEditorPanel, "play");
        cardPanelRight.add(playbookEditorPanel, "playbook");
        cardPanelRight.add(previewPanel, "printPreview");

        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cardPanelLeft, cardPanelRight)
        {
            protected void paintBorder(Graphics g)
            {
                super.paintBorder(g);
                g.setColor(JTitledPanel.lighterBlue);
            }
        };

        // Records each divider move under the mode that is currently selected; because the show
        // methods change the tab before setting the divider, a restored position is filed under
        // the new mode.
        split.addPropertyChangeListener("dividerLocation", new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent evt)
            {
                if (isPlayEditorShowing())
                {
                    playSplit = split.getDividerLocation();
                }
                else if (isPlaybookEditorShowing())
                {
                    playbookSplit = split.getDividerLocation();
                }
                else if (isPreviewShowing())
                {
                    previewSplit = split.getDividerLocation();
                }
            }

        });

        getContentPane().setBackground(Color.white);
        setJMenuBar(menubar);
        menubar.enableNoFileMode();
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(BorderLayout.NORTH, toolbar);
        getContentPane().add(BorderLayout.CENTER, split);
        getContentPane().add(BorderLayout.SOUTH, statusbar);
        // Closing is routed through Menubar.closeAction, and exit runs only when that returns
        // true, so a declined close keeps the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (Menubar.closeAction(FastDrawGUI.this))
                {
                    exit();
                }
            }
        });

        setIconImage(Icons.getImage("fmlogo2_16.png"));

        // super fancy event bus for Java (other than java Beans)
        AnnotationProcessor.process(this);
    }

    public Injector getLicenseInjector()
    {
        return licenseInjector;
    }

    /**
     * Unless forced, does nothing when the play tab is already selected; restoreSessionState
     * forces it so the cards and menus are set up even when the tab already reads 0.
     */
    public void showPlayEditor(boolean force)
    {
        if (!force && isPlayEditorShowing())
        {
            return;
        }
        // Selecting tab 0 first lets the divider listener store the position into playSplit.
        toolbar.modeSelector.setSelectedTab(0);
        split.setDividerLocation(playSplit);
        split.setEnabled(true);
        split.setDividerSize(10);
        cardLeft.show(cardPanelLeft, "library");
        cardRight.show(cardPanelRight, "play");
        toolbar.setMode(toolbar.playPanel);
        currentPlayEditor().update();
        currentMenubar().enableDrawMode();
    }

    public void showPlaybookEditor(boolean force)
    {
        if (!force && isPlaybookEditorShowing())
        {
            return;
        }
        toolbar.modeSelector.setSelectedTab(1);
        // Moves the shared playbook library panel back from the preview panel, then shows the
        // selected playbook in the editor.
        playbookEditorPanel.add("East", playbookLibraryPanel);
        split.setDividerLocation(playbookSplit);
        split.setEnabled(true);
        split.setDividerSize(10);
        cardLeft.show(cardPanelLeft, "library");
        cardRight.show(cardPanelRight, "playbook");
        playbookEditor.setCurrentPlaybook(currentPlaybookLibrary().getSelectedPlaybook());
        toolbar.setMode(toolbar.playbookPanel);
        currentMenubar().enablePlaybookMode();
    }

    public void showPreview(boolean force)
    {
        if (!force && isPreviewShowing())
        {
            return;
        }
        // Flushing before the switch makes the preview reflect any play edits not yet committed.
        currentPlayEditor().flush(); // In case they were editing their play
        // and switch to preview mode
        // without the editor losing focus
        // we need to flush the changes
        // now
        toolbar.modeSelector.setSelectedTab(2);
        previewPanel.add("East", playbookLibraryPanel);
        split.setEnabled(true);
        split.setDividerSize(10);
        // In preview mode the left card is the print options panel, and the preview is given the
        // playbook selected in the library.
        split.setDividerLocation(previewSplit);
        cardLeft.show(cardPanelLeft, "printOptions");
        cardRight.show(cardPanelRight, "printPreview");
        toolbar.setMode(toolbar.previewPanel);
        currentMenubar().enablePreviewMode();
        currentPrintPreviewEditor().setPlaybook(currentPlaybookLibrary().getSelectedPlaybook());
        // Validation lays out the preview again so the print settings match the new playbook.
        previewEditor.validate(); // to update the print dialog
    }

    public boolean isPlayEditorShowing()
    {
        // The mode selector tab index is the only record of the mode; 0 is play, 1 playbook and 2
        // preview.
        return toolbar.modeSelector.getSelectedTab() == 0;
    }

    public boolean isPlaybookEditorShowing()
    {
        return toolbar.modeSelector.getSelectedTab() == 1;
    }

    public boolean isPreviewShowing()
    {
        return toolbar.modeSelector.getSelectedTab() == 2;
    }

    /**
     * The title is sport description plus license level, then the project name, with a trailing
     * asterisk when dirty, e.g. a dirty project named Fall gives "... - Fall *".
     */
    public void updateTitleBar()
    {
        String title = "FastDraw " + SportModule.getCurrent().getSport().getDescription() + " "
                + License.getInstance().getLevelStringIncludeExpired();
        if (Project.getCurrent() == null)
        {
            setTitle(title);
            // The windowModified root pane property marks unsaved state on Mac look and feel; it
            // is cleared when no project is open.
            getRootPane().putClientProperty("windowModified", Boolean.FALSE);
        }
        else
        {
            title = title + " - " + Project.getCurrent().getName() + (Project.getCurrent().isDirty() ? " *" : "");
            setTitle(title);
            // The topic event is published only when a project is open, carrying the same title
            // string as the frame.
            EventBus.publish(UI_TITLE_UPDATE, title);

            getRootPane().putClientProperty("windowModified", Project.getCurrent().isDirty() ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    /**
     * Saves window, view and library state to Preferences, runs trial closing steps at trial
     * level, then ends the process; it does not call flushSessionState.
     */
    public void exit()
    {
        Preferences preferences = ProgramSettings.getPreferences();
        Rectangle rectangle = getBounds();
        preferences.putInt(WIN_X, rectangle.x);
        preferences.putInt(WIN_Y, rectangle.y);
        preferences.putInt(WIN_WIDTH, rectangle.width);
        preferences.putInt(WIN_HEIGHT, rectangle.height);
        preferences.put(ZOOM, playEditor.getZoom());
        preferences.putBoolean(GRID, playEditor.isDrawGrid());
        preferences.putBoolean(SNAP_TO_GRID, menubar.snapToGridCheckBoxMenuItem.isSelected());
        preferences.putBoolean(COLOR_BG, menubar.showColorBGCheckBoxMenuItem.isSelected());
        preferences.putBoolean(LOS, menubar.showLOSCheckBoxMenuItem.isSelected());
        preferences.putBoolean(BALL_LOCATION, menubar.showBallCheckBoxMenuItem.isSelected());
        preferences.putInt(PLAY_SPLIT, playSplit);
        preferences.putInt(PLAYBOOK_SPLIT, playbookSplit);
        preferences.putInt(PREVIEW_SPLIT, previewSplit);
        preferences.putInt(MODE, toolbar.modeSelector.getSelectedTab());
        preferences.put(LIBRARY_MODE, playLibrary.getMode());
        preferences.putBoolean(PLAYBOOK_EDITOR_SHOW_THUMBNAIL, playbookEditor.isShowThumbnail());
        preferences.putInt(SEASON, playLibrary.getSelectedSeason());
        preferences.putInt(BUILDINGBLOCK, playLibrary.getBuildingBlockTab());
        preferences.putInt(CATEGORY, playLibrary.getCategoryTab());

        // Failure to flush preferences is ignored so exit still proceeds.
        try
        {
            preferences.flush();
        } catch (Exception ex)
        {
        }
        // The trial closing step and trial license clearing run before System.exit, which does not
        // return.
        if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL)
        {
            Trial.onClosing();
            License.getInstance().clearTrialLicense();
        }
        System.exit(0);
    }

    /**
     * Must run on the Swing thread after a project is opened, since it ends by restoring that
     * project's session state.
     */
    private void restorePrefs()
    {
        Preferences preferences = ProgramSettings.getPreferences();
        // Each stored toggle is assigned into the render properties and passed to the menu
        // checkbox in one expression, so the two start in agreement; grid and snap default to off,
        // the rest to on.
        playEditor
                .setDrawGrid(playEditor.renderProps.drawGrid = preferences.getBoolean(GRID, false));
        menubar.snapToGridCheckBoxMenuItem.setSelected(playEditor.renderProps.snapToGrid = preferences.getBoolean(SNAP_TO_GRID, false));
        menubar.showColorBGCheckBoxMenuItem.setSelected(playEditor.renderProps.fillColorBackground = preferences.getBoolean(COLOR_BG, true));
        menubar.showLOSCheckBoxMenuItem.setSelected(playEditor.renderProps.drawLineOfScrimmage = preferences.getBoolean(LOS, true));
        menubar.showBallCheckBoxMenuItem.setSelected(playEditor.renderProps.drawBallLocation = preferences.getBoolean(BALL_LOCATION, true));
        playbookEditor.setShowThumbnail(preferences.getBoolean(PLAYBOOK_EDITOR_SHOW_THUMBNAIL, false));

        // Basketball projects never fill the coloured background, whatever the stored setting.
        if (Project.getCurrent() != null && Project.getCurrent().sport == Sport.BASKETBALL)
        {
            playEditor.renderProps.fillColorBackground = false;
        }

        // make sure the initial window fits on the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Saved bounds default to the full screen; values left from a larger or different screen
        // are pulled back onto this one.
        Rectangle rectangle = new Rectangle(preferences.getInt(WIN_X, 0), preferences.getInt(WIN_Y, 0), preferences.getInt(WIN_WIDTH,
                screenSize.width), preferences.getInt(WIN_HEIGHT, screenSize.height));
        if (rectangle.x < 0 || rectangle.x > screenSize.width)
        {
            rectangle.x = 0;
        }
        if (rectangle.y < 0 || rectangle.y > screenSize.height)
        {
            rectangle.y = 0;
        }
        // Too small or overhanging sizes shrink to the space left, e.g. a 1920-wide screen with x
        // 1500 and width 800 gives width 420.
        if (rectangle.width < 100 || rectangle.x + rectangle.width > screenSize.width)
        {
            rectangle.width = screenSize.width - rectangle.x;
        }
        if (rectangle.height < 100 || rectangle.y + rectangle.height > screenSize.height)
        {
            rectangle.height = screenSize.height - rectangle.y;
        }
        setBounds(rectangle);

        playSplit = preferences.getInt(PLAY_SPLIT, 0);
        playbookSplit = preferences.getInt(PLAYBOOK_SPLIT, 0);
        previewSplit = preferences.getInt(PREVIEW_SPLIT, 0);
        // Stored dividers are raised to a floor, so a first run with 0 and a library minimum width
        // of 250 starts at 250; preview uses the print options preferred width.
        playSplit = Math.max(playSplit, (int)playLibrary.getMinimumSize().getWidth());
        playbookSplit = Math.max(playbookSplit, (int)playLibrary.getMinimumSize().getWidth());
        previewSplit = Math.max(previewSplit, (int)printOptions.getPreferredSize().getWidth());
        // Applies the divider for whichever tab is selected now, since showing a mode later
        // restores that mode's own value.
        split.setDividerLocation(isPlaybookEditorShowing() ? playbookSplit : isPreviewShowing() ? previewSplit : playSplit);
        playLibrary.setMode(preferences.get(LIBRARY_MODE, "list.view"));
        playLibrary.selectSeason(preferences.getInt(SEASON, 0));
        playEditor.setZoom(preferences.get(ZOOM, "Zoom to Fit"));

        // Called last so the library mode and season are in place before team, series and play
        // selections are applied.
        restoreSessionState();
    }

    /**
     * Resets the play library filters and selections, then restores the current project's saved
     * tabs and selections and shows the saved mode; with no project it just shows the play editor.
     */
    void restoreSessionState()
    {
        // Unselect everything to make sure program defaults are in place
        getPlayLibrary().updateTeamFilter();
        getPlayLibrary().updateSeriesFilter();
        getPlayLibrary().selectTeam(null);
        getPlayLibrary().selectSeries(null);
        getPlayLibrary().setSelectedPlay(null);

        Preferences preferences = ProgramSettings.getPreferences();
        Project c = Project.getCurrent();
        // Per-project keys end with the project UUID, so selections from one project are never
        // applied to another.
        if (c != null)
        {
            String u = c.getUUID();
            // Each step has its own try, so a missing team, series, play or playbook skips only
            // that step and the rest still restore.
            try
            {
                getPlayLibrary().setBuildingBlockTab(preferences.getInt(BUILDINGBLOCK, 0));
            } catch (Exception ex)
            {
            }
            try
            {
                getPlayLibrary().setCategoryTab(preferences.getInt(CATEGORY, 0));
            } catch (Exception ex)
            {
            }
            try
            {
                getPlayLibrary().selectTeam(c.teamSet.getByUUID(preferences.get("last.team." + u, null)));
            } catch (Exception ex)
            {
            }
            try
            {
                getPlayLibrary().selectSeries(c.seriesSet.getByUUID(preferences.get("last.series." + u, null)));
            } catch (Exception ex)
            {
            }
            try
            {
                getPlayLibrary().setSelectedPlay(c.getPlayByUUID(preferences.get("last.play." + u, null)));
            } catch (Exception ex)
            {
            }
            try
            {
                getPlaybookLibrary().select(c.getPlaybookByUUID(preferences.get("last.playbook." + u, null)));
            } catch (Exception ex)
            {
            }
            // A stored mode outside 0 to 2 matches no case and leaves the mode as it was after the
            // resets.
            switch (preferences.getInt(MODE, 0))
            {
            case 0:
                showPlayEditor(true);
                break;
            case 1:
                showPlaybookEditor(true);
                break;
            case 2:
                showPreview(true);
                break;
            }
        }
        else
        {
            showPlayEditor(true);
        }
    }

    /**
     * Saves the current project's tabs and selections plus the mode; it needs a current project,
     * because its UUID is read before any try.
     */
    void flushSessionState()
    {
        Preferences preferences = ProgramSettings.getPreferences();
        String u = Project.getCurrent().getUUID();
        try
        {
            preferences.putInt(BUILDINGBLOCK, currentPlayLibrary().getBuildingBlockTab());
        } catch (Exception ex)
        {
        }
        try
        {
            preferences.putInt(CATEGORY, currentPlayLibrary().getCategoryTab());
        } catch (Exception ex)
        {
        }
        try
        {
            // When the editor has no play, or any lookup throws, an empty string is stored so the
            // previous selection is not kept.
            preferences.put("last.play." + u, currentPlayEditor().getCurrentPlay().getUUID());
        } catch (Exception ex)
        {
            preferences.put("last.play." + u, "");
        }
        try
        {
            preferences.put("last.playbook." + u, currentPlaybookLibrary().getSelectedPlaybook().getUUID());
        } catch (Exception ex)
        {
            preferences.put("last.playbook." + u, "");
        }
        try
        {
            preferences.put("last.team." + u, currentPlayLibrary().getSelectedTeam().getUUID());
        } catch (Exception ex)
        {
            preferences.put("last.team." + u, "");
        }
        try
        {
            preferences.put("last.series." + u, currentPlayLibrary().getSelectedSeries().getUUID());
        } catch (Exception ex)
        {
            preferences.put("last.series." + u, "");
        }
        // The mode tab is stored outside any try, next to the per-project keys, and the store is
        // then flushed with errors ignored.
        preferences.putInt(MODE, currentToolbar().modeSelector.getSelectedTab());
        try
        {
            preferences.flush();
        } catch (Exception ex)
        {
        }
    }

    /**
     * Adjusts menus, toolbar buttons, icons and labels for the current sport module; main calls it
     * once after the license injector is installed.
     */
    private void setupSportSpecificItems()
    {
        SportModule module = SportModule.getCurrent();
        Sport sport = module.getSport();

        try
        {
            // Video menu filters are bit masks, one bit per sport ordinal and one per product
            // level ordinal, e.g. ordinal 2 gives mask 4.
            currentMenubar().videosMenu.setMask1(1 << sport.ordinal());
            currentMenubar().videosMenu.setMask2(1 << License.getInstance().getProductLevel().ordinal());
        } catch (Exception ex)
        {
            // On any error the sport mask falls back to 1 and the level mask is computed again.
            currentMenubar().videosMenu.setMask1(1);
            currentMenubar().videosMenu.setMask2(1 << License.getInstance().getProductLevel().ordinal());
        }
        currentMenubar().videosMenu.rebuildMenu();

        // The play editor toolbar is touched only when present; fast build and give ball buttons
        // depend on the module and on the sport not being football.
        if (playEditor.getToolbar() != null)
        {
            playEditor.getToolbar().fastBuildButton.setVisible(module.isFastBuildUsed());
            playEditor.getToolbar().giveBallButton.setVisible(sport != Sport.FOOTBALL);
        }
        currentMenubar().fastbuildFrameMenuItem.setVisible(module.isFastBuildUsed());

        // Snap to grid shows for football, soccer, lacrosse and hockey; colour background for
        // football, soccer and lacrosse; line of scrimmage and ball location for football only.
        currentMenubar().snapToGridCheckBoxMenuItem.setVisible(sport == Sport.FOOTBALL || sport == Sport.SOCCER
                || sport == Sport.LACROSSE || sport == Sport.HOCKEY);
        currentMenubar().showColorBGCheckBoxMenuItem.setVisible(sport == Sport.FOOTBALL || sport == Sport.SOCCER
                || sport == Sport.LACROSSE);
        currentMenubar().showLOSCheckBoxMenuItem.setVisible(sport == Sport.FOOTBALL);
        currentMenubar().showBallCheckBoxMenuItem.setVisible(sport == Sport.FOOTBALL);
        currentMenubar().positionsEditorMenuItem.setVisible(module.isPositionsUsed());

        // Basketball always turns the background fill off; other sports take it from the colour
        // background checkbox.
        playEditor.renderProps.fillColorBackground = (sport == Sport.BASKETBALL) ? false : currentMenubar().showColorBGCheckBoxMenuItem
                .isSelected();

        // Football has its own icons; soccer, lacrosse, hockey and volleyball share the soccer
        // icons, and every other sport, basketball included, uses the basketball icons.
        switch (sport)
        {
        case FOOTBALL:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newfootballfield.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/footballClone.png"));
            break;
        case SOCCER:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newsoccerfield.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/soccerclone.png"));
            break;
        case LACROSSE:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newsoccerfield.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/soccerclone.png"));
            break;
        case HOCKEY:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newsoccerfield.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/soccerclone.png"));
            break;
        case VOLLEYBALL:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newsoccerfield.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/soccerclone.png"));
            break;
        default:
            toolbar.newPlayButton.setIcon(Resources.createImageIcon("icons/newbasketballcourt.png"));
            toolbar.clonePlayButton.setIcon(Resources.createImageIcon("icons/basketballClone.png"));
            break;
        }

        // The module's series word replaces the generic label in the toolbar button and in every
        // series menu item.
        toolbar.newSeriesButton.setText("New " + module.getSeriesText());
        menubar.seriesMenu.setText(module.getSeriesText());
        menubar.newSeriesFileMenuItem.setText("New " + module.getSeriesText() + "...");
        menubar.newSeriesMenuItem.setText("New " + module.getSeriesText() + "...");
        menubar.renameSeriesMenuItem.setText("Rename " + module.getSeriesText() + "...");
        menubar.deleteSeriesMenuItem.setText("Delete " + module.getSeriesText() + "...");
        menubar.deleteSeriesMenuItem.setText("Delete " + module.getSeriesText() + "...");
        menubar.changeSeriesMenu.setText("Change " + module.getSeriesText() + " To");
    }

}
