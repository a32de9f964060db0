/*
 * Runs the whole program in this JVM through its main, then uses it as a user would.
 * trialStartShowsMainWindow starts the program and waits for the main window. Every other test
 * depends on it, so all of them share its running program and current project, and TestNG skips
 * them if it fails. Work on Swing objects runs inside invokeAndWait on the event dispatch thread.
 * Values come out through one-element arrays because a lambda can only capture effectively final
 * locals. The helpers find the main window, walk component trees depth first, fill the activation
 * dialogs, and press buttons once they show.
 */
package com.wellarel.fastdraw;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.wellarel.fastdraw.actions.DeleteSeriesAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.fastview.FastViewDialog;
import com.wellarel.fastdraw.fastview.FastViewLibraryPanel;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.print.FastDrawPrinter;
import com.wellarel.fastdraw.sport.football.court.NCAAFootballField;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.util.SearchTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.testng.annotations.Test;

/**
 * Starts the program as a new user does, through its own main: the activation dialog opens, the
 * user types an e-mail and a computer name and presses Trial, and the main window comes up.
 */
public class StartupTest {

    @Test
    public void trialStartShowsMainWindow() throws Exception {
        // main runs on its own thread so the test thread stays free to poll. Being a daemon, that
        // thread does not keep the JVM alive once the tests end.
        Thread main = new Thread(() -> FastDrawGUI.main(new String[] { "-sport", "football" }), "main");
        main.setDaemon(true);
        main.start();

        // The deadline is 120000 ms, two minutes. With a 500 ms sleep per round, that is at most
        // about 240 rounds, each queueing one answerDialogs run on the event dispatch thread.
        long deadline = System.currentTimeMillis() + 120000;
        while (mainWindow() == null && System.currentTimeMillis() < deadline) {
            SwingUtilities.invokeLater(StartupTest::answerDialogs);
            Thread.sleep(500);
        }
        FastDrawGUI gui = mainWindow();
        // A null window here means the deadline passed before a FastDrawGUI frame showed.
        assertTrue(gui != null, "the main window did not show");
        assertTrue(gui.getJMenuBar().getMenuCount() > 0);
    }

    /** A trial's PDF of a playbook holds its play and the trial's watermark. */
    @Test(dependsOnMethods = "trialStartShowsMainWindow")
    public void trialPdfOfPlaybookIsWatermarked() throws Exception {
        File pdf = File.createTempFile("playbook", ".pdf");
        // A Runnable cannot throw checked exceptions, so a failure is kept here and thrown again
        // on the test thread.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Project project = Project.getCurrent();
                Play play = new Play(project);
                play.setName("Power Left");
                play.setTeam(project.getTeamSet().add("Varsity"));
                play.setSeries(project.getSeriesSet().add("Red"));
                play.setCourt(new NCAAFootballField());
                play.get(0).add(new PositionStencil(10, 12, Position.Name.Quarterback));
                project.addPlay(play);
                new FastDrawPrinter(Playbook.wrap(project, List.of(play), "Offense"), false).printToPdf(pdf);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        PdfReader reader = new PdfReader(pdf.getPath());
        // A one-play playbook is expected to print on a single page.
        assertEquals(reader.getNumberOfPages(), 1);
        // the extractor breaks words where the glyphs are placed apart
        String text = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s", "");
        assertTrue(text.contains("PowerLeft"), text);
        // "SAMPLE" is the watermark text a trial's PDF must contain.
        assertTrue(text.contains("SAMPLE"), text);
    }

    /** A building block pasted from the palette's menu into the shown play marks the file changed. */
    @Test(dependsOnMethods = "trialStartShowsMainWindow")
    public void pastedBuildingBlockMarksFileChanged() throws Exception {
        Play[] target = new Play[1];
        SwingUtilities.invokeAndWait(() -> {
            Project project = Project.getCurrent();
            Play block = new Play(project);
            block.setName("Trips");
            block.setBuildingBlock(true);
            // The block takes the first category label, and the palette submenu is then found by
            // that label's text.
            block.setCategory(project.getCategorySet().getLabels()[0]);
            block.setSeries(project.getSeriesSet().add("Base"));
            block.setCourt(new NCAAFootballField());
            block.get(0).add(new PositionStencil(10, 12, Position.Name.Quarterback));
            project.addPlay(block);
            target[0] = new Play(project);
            target[0].setCourt(new NCAAFootballField());
            project.addPlay(target[0]);
            FastDrawGUI.currentPlayEditor().setCurrentPlay(target[0]);
            // The flag is cleared after the setup's own changes, so the final dirty check can only
            // come from the paste.
            project.setDirty(false);

            List<Component> all = new ArrayList<Component>();
            collect(mainWindow(), all);
            JMenu menu = null;
            // The search keeps the last JMenu that sits inside a BuildingBlocksMenu and carries
            // the category's text.
            for (Component c : all) {
                if (c instanceof JMenu && c.getParent() instanceof BuildingBlocksMenu
                        && ((JMenu) c).getText().equals(block.getCategory().getText())) {
                    menu = (JMenu) c;
                }
            }
            // The menu's first listener is called directly, as on opening. The first submenu's
            // popup must then hold a JScrollPane whose view's first child is the block's item.
            menu.getMenuListeners()[0].menuSelected(null);
            JScrollPane list = (JScrollPane) ((JMenu) menu.getMenuComponent(0)).getPopupMenu().getComponent(0);
            Component item = ((Container) list.getViewport().getView()).getComponent(0);
            // The item gets a mouse move at (1,1) with click count 0, then a click there with
            // click count 1.
            item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
            item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        // The block's single stencil must now be in the target's first frame.
        assertEquals(target[0].get(0).size(), 1);
        assertTrue(Project.getCurrent().isDirty());
    }

    /** FastView, as the library toolbar opens it, shows a play picked in its library in its own viewer. */
    @Test(dependsOnMethods = "trialStartShowsMainWindow")
    public void fastViewShowsLibraryPlay() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Play play = new Play(Project.getCurrent());
            play.setCourt(new NCAAFootballField());
            Project.getCurrent().addPlay(play);
            FastViewDialog dialog = new FastViewDialog(mainWindow());
            List<Component> all = new ArrayList<Component>();
            collect(dialog, all);
            PlayEditor viewer = null;
            for (Component c : all) {
                if (c instanceof PlayEditor) {
                    viewer = (PlayEditor) c;
                }
            }
            // Each library panel in the dialog is told to select the play.
            for (Component c : all) {
                if (c instanceof FastViewLibraryPanel) {
                    ((FastViewLibraryPanel) c).doSetSelectedPlay(play);
                }
            }
            assertEquals(viewer.getCurrentPlay(), play);
            // The dialog's viewer shows the play while the main window's editor does not, so
            // FastView keeps its own current play.
            assertTrue(FastDrawGUI.currentPlayEditor().getCurrentPlay() != play);
            dialog.close();
        });
    }

    /** The library's search field finds plays by the text typed, brackets included. */
    @Test(dependsOnMethods = "trialStartShowsMainWindow")
    public void searchFindsPlaysByTheTypedText() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Play horns = new Play(Project.getCurrent());
            horns.setName("Horns (Left)");
            horns.setCategory(Project.getCurrent().getCategorySet().getLabels()[0]);
            horns.setCourt(new NCAAFootballField());
            Project.getCurrent().addPlay(horns);
            List<Component> all = new ArrayList<Component>();
            collect(mainWindow(), all);
            for (Component c : all) {
                // "(left" must match "Horns (Left)". The search therefore treats the bracket as
                // plain text and ignores case, and the filter must hold only this play.
                if (c instanceof SearchTextField) {
                    ((SearchTextField) c).setText("(left");
                    ((SearchTextField) c).postActionEvent();
                }
            }
            assertEquals(FastDrawGUI.currentPlayLibrary().getPlaysInFilter(), List.of(horns));
            // The field is cleared again, so later tests see the library unfiltered.
            for (Component c : all) {
                if (c instanceof SearchTextField) {
                    ((SearchTextField) c).setText("");
                    ((SearchTextField) c).postActionEvent();
                }
            }
        });
    }

    /** Deleting a series and moving its plays to another one marks each moved play changed. */
    @Test(dependsOnMethods = "trialStartShowsMainWindow")
    public void playsMovedOffADeletedSeriesAreMarkedChanged() throws Exception {
        Play[] play = new Play[1];
        SwingUtilities.invokeAndWait(() -> {
            Project project = Project.getCurrent();
            play[0] = new Play(project);
            play[0].setSeries(project.getSeriesSet().add("Gone"));
            play[0].setCourt(new NCAAFootballField());
            project.addPlay(play[0]);
            // The modified date is set to the epoch, so any update makes it greater than 0.
            play[0].setModified(new Date(0));
            // The timer starts before deleteSeries, so it can press "Move plays" and then "Ok"
            // while the call waits. A modal dialog keeps dispatching events, so the timer's ticks
            // still run.
            pressWhenShown("Move plays", "Ok");
            DeleteSeriesAction.deleteSeries(play[0].getSeries());
        });
        assertTrue(play[0].getModified().getTime() > 0);
        assertTrue(!play[0].getSeries().getText().equals("Gone"));
    }

    /**
     * Returns the first FastDrawGUI frame that is showing, or null until one is.
     */
    private static FastDrawGUI mainWindow() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof FastDrawGUI && frame.isShowing()) {
                return (FastDrawGUI) frame;
            }
        }
        return null;
    }

    /**
     * Static, so Trial is pressed only once across all polling rounds.
     */
    private static boolean trialPressed = false;

    /** Fills the activation dialog for a trial, and goes on past the notices that follow it. */
    private static void answerDialogs() {
        // Window.getWindows returns an array, so it is copied into a list that can be sorted.
        // Boolean.compare puts false first, so dialogs not titled "...Activation" come ahead of
        // the activation dialog.
        List<Window> windows = new ArrayList<Window>(List.of(Window.getWindows()));
        // the notices open over the activation dialog, so they are answered first
        windows.sort((a, b) -> Boolean.compare(a instanceof JDialog && ((JDialog) a).getTitle().endsWith("Activation"),
                b instanceof JDialog && ((JDialog) b).getTitle().endsWith("Activation")));
        for (Window window : windows) {
            if (!(window instanceof JDialog) || !window.isShowing()) {
                continue;
            }
            List<Component> all = new ArrayList<Component>();
            collect(window, all);
            List<JTextField> fields = new ArrayList<JTextField>();
            for (Component c : all) {
                if (c instanceof JTextField && c.isShowing()) {
                    fields.add((JTextField) c);
                }
            }
            for (Component c : all) {
                if (!(c instanceof AbstractButton) || !c.isShowing()) {
                    continue;
                }
                String text = ((AbstractButton) c).getText();
                // The trial form is recognised by exactly three showing text fields. Only the
                // first two get text, the e-mail and the computer name.
                if ("Trial".equals(text) && fields.size() == 3 && !trialPressed) {
                    trialPressed = true;
                    fields.get(0).setText("coach@example.com");
                    fields.get(1).setText("Laptop");
                    ((AbstractButton) c).doClick();
                    // Each round presses at most one button, so the next round sees the windows
                    // that press opened.
                    return;
                }
                if ("Continue".equals(text) || "Launch Trial Version".equals(text)) {
                    ((AbstractButton) c).doClick();
                    return;
                }
            }
        }
    }

    /** Presses, one after another, the buttons whose text begins so, each once it shows. */
    private static void pressWhenShown(String... texts) {
        // The counter lives in an array because the listener lambda changes it.
        int[] next = { 0 };
        // The listener is added after construction because it refers to the timer itself in order
        // to stop it.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            List<Component> all = new ArrayList<Component>();
            for (Window window : Window.getWindows()) {
                collect(window, all);
            }
            for (Component c : all) {
                // String.valueOf turns a null button text into "null", so startsWith never meets
                // null. Buttons are pressed only in the given order.
                if (next[0] < texts.length && c instanceof AbstractButton && c.isShowing()
                        && String.valueOf(((AbstractButton) c).getText()).startsWith(texts[next[0]])) {
                    next[0]++;
                    // The click is queued for later on the event dispatch thread. break limits
                    // each 100 ms tick to one press.
                    SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
                    break;
                }
            }
            if (next[0] == texts.length) {
                timer.stop();
            }
        });
        timer.start();
    }

    /**
     * Adds every descendant in depth-first order, parents before their children, but not the
     * container passed in.
     */
    private static void collect(Container container, List<Component> all) {
        for (Component c : container.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                collect((Container) c, all);
            }
        }
    }
}
