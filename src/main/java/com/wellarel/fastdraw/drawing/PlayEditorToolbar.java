/*
 * Builds the horizontal toolbar of image buttons for the play editor and wires each button to an
 * operation on whatever frame, play or stencils are current when it is clicked. No editor is held
 * by the toolbar: every action looks up FrameEditor.getCurrent(), Project.getCurrent() and
 * License.getInstance() at click time, so one toolbar serves whichever frame is current. Almost
 * every button first returns early if the license reports read-only or no project is open, then
 * either runs a command object, changes the frame directly or opens a popup menu built fresh on
 * each click. Some handlers catch NullPointerException so that a click with no current editor does
 * nothing.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollPopupMenu;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.play.CopyFrameImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlayImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.stencil.FastColorAction;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The FrameEditor toolbar.
 **/
public class PlayEditorToolbar
        extends JPanel {
    /**
     * All buttons are created and added here in display order, so the left-to-right order on
     * screen is the order of the add calls below. Each button wraps an anonymous ValueAction whose
     * label and icon are given in its constructor. Five of the resulting components are also kept
     * in public fields.
     */
    public PlayEditorToolbar() {
        // Left-aligned FlowLayout with a horizontal gap of 2 pixels and no vertical gap, so the
        // buttons pack tightly from the left edge and wrap if the panel is too narrow.
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setBackground(JTitledPanel.lighterBlue);

        setBorder(BorderFactory.createEtchedBorder());

        // add returns the Component it was given, so the FlatImageButton is both placed on the
        // panel and kept in fastBuildButton.
        fastBuildButton = add(
                new FlatImageButton(
                        new ValueAction("FastBuild",
                                Resources.createImageIcon("icons/fastbuild32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                // Guard used by nearly every button: when the license reports
                                // read-only, the click is ignored before anything else is checked.
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                // With no open project there is nothing to act on, so the click is
                                // ignored.
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // FastBuild is only run when some frame editor is current, and it
                                // is given that editor's frame.
                                if (FrameEditor.getCurrent() != null) {
                                    new FastBuildAction(FrameEditor.getCurrent().getFrame()).exec();
                                }
                            }
                        },
                        2));


        // The mirror button opens a popup whose items depend on the current project's sport, so
        // the menu is rebuilt on each click rather than once at construction.
        mirrorButton = add(
                new FlatImageButton(
                        new ValueAction("Mirrors/Flips...",
                                Resources.createImageIcon("icons/mirrorframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                JPopupMenu menu = new JPopupMenu();

                                // Football projects get unit-aware flip and clear items, and every
                                // other sport gets two plain mirror items.
                                if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                                    menu.add(new ValueAction("Flip Offense") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            // The selection is cleared before the frame is
                                            // changed, so no stencil remains selected while the
                                            // stencils are moved or removed by the call that
                                            // follows.
                                            editor.setSelectedStencil(null);
                                            // Only stencils of the offensive unit are flipped,
                                            // which leaves the defense where it was.
                                            FootballField.flipHorizontal(frame, Position.Unit.Offense);
                                            editor.repaint();
                                        }
                                    });
                                    menu.add(new ValueAction("Flip Defense") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            editor.setSelectedStencil(null);
                                            // The same flip as Flip Offense, applied to the
                                            // defensive unit.
                                            FootballField.flipHorizontal(frame, Position.Unit.Defense);
                                            editor.repaint();
                                        }
                                    });
                                    menu.add(new ValueAction("Flip Vertical") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            // The selection is cleared here for the same reason as
                                            // in the other football items.
                                            editor.setSelectedStencil(null);
                                            // Flip Vertical runs two transforms in this order,
                                            // first flipVertical and then mirrorHorizontal on the
                                            // same frame, and only then repaints.
                                            FootballField.flipVertical(frame);
                                            FootballField.mirrorHorizontal(frame);
                                            editor.repaint();
                                        }
                                    });
                                    // The separator divides the three flip items from the three
                                    // clear items.
                                    menu.addSeparator();
                                    menu.add(new ValueAction("Clear Offense") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            editor.setSelectedStencil(null);
                                            // Removes the offensive unit from the frame, then
                                            // repaints so the removal is visible right away.
                                            FootballField.clearUnit(frame, Position.Unit.Offense);
                                            editor.repaint();
                                        }
                                    });
                                    menu.add(new ValueAction("Clear Defense") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            editor.setSelectedStencil(null);
                                            FootballField.clearUnit(frame, Position.Unit.Defense);
                                            editor.repaint();
                                        }
                                    });
                                    menu.add(new ValueAction("Clear Special Teams") {
                                        public void actionPerformed(ActionEvent e) {
                                            FrameEditor editor = FrameEditor.getCurrent();
                                            Frame frame = editor.getFrame();
                                            editor.setSelectedStencil(null);
                                            // Clears the unit named Special_Teams, a third unit
                                            // value besides Offense and Defense.
                                            FootballField.clearUnit(frame, Position.Unit.Special_Teams);
                                            editor.repaint();
                                        }
                                    });
                                } else {
                                    menu.add(new ValueAction("Mirror Frame Side-to-Side") {
                                        public void actionPerformed(ActionEvent e) {
                                            // When no frame editor is current, getCurrent() yields
                                            // null, the call throws, and the catch turns the click
                                            // into a no-op.
                                            try {
                                                FrameEditor.getCurrent().mirrorHorizontal();
                                            } catch (NullPointerException ex) {
                                                // ignore
                                            }
                                        }
                                    });
                                    menu.add(new ValueAction("Mirror Frame End-to-End") {
                                        public void actionPerformed(ActionEvent e) {
                                            // Same null handling as the side-to-side item, applied
                                            // to the end-to-end mirror.
                                            try {
                                                FrameEditor.getCurrent().mirrorVertical();
                                            } catch (NullPointerException ex) {
                                                // ignore
                                            }
                                        }
                                    });
                                }

                                // The event source is the clicked button; it is cast to JComponent
                                // so its height can be read.
                                JComponent source = (JComponent) e.getSource();
                                // Shows the popup at x 0 and y equal to the button height, so the
                                // menu opens directly below the button's bottom-left corner.
                                menu.show(source, 0, source.getHeight());
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Clear Frame",
                                Resources.createImageIcon("icons/clearframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // Clearing goes through ClearFrameAction, and only when a frame
                                // editor is current.
                                if (FrameEditor.getCurrent() != null) {
                                    new ClearFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                                }
                            }
                        },
                        3));

        add(
                new FlatImageButton(
                        new ValueAction("Delete Frame",
                                Resources.createImageIcon("icons/deleteframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                if (FrameEditor.getCurrent() != null) {
                                    // Deletes the current editor's frame through
                                    // DeleteFrameAction; without a current editor nothing happens.
                                    new DeleteFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                                }
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Insert Before Frame",
                                Resources.createImageIcon("icons/beforeframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                if (FrameEditor.getCurrent() != null) {
                                    // A new frame is inserted before the current one by
                                    // InsertBeforeFrameAction.
                                    new InsertBeforeFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                                }
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Insert After Frame",
                                Resources.createImageIcon("icons/afterframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                if (FrameEditor.getCurrent() != null) {
                                    // A new frame is inserted after the current one by
                                    // InsertAfterFrameAction.
                                    new InsertAfterFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                                }
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Copy Frame To Clipboard",
                                Resources.createImageIcon("icons/copyframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                try {
                                    // Copies the current frame to the application's Clipboard
                                    // class; if no editor is current the NullPointerException is
                                    // swallowed and nothing is copied.
                                    Clipboard.copy(FrameEditor.getCurrent().getFrame());
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Paste Frame From Clipboard",
                                Resources.createImageIcon("icons/pasteframe32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                try {
                                    // Pasting with an empty frame clipboard shows an informational
                                    // dialog and stops, so pasteFrame is reached only when a frame
                                    // is held.
                                    if (!Clipboard.hasFrame()) {
                                        JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                                "You must copy a frame to the clipboard before pasting a frame.",
                                                "FastDraw", JOptionPane.INFORMATION_MESSAGE);
                                        return;
                                    }

                                    FrameEditor editor = FrameEditor.getCurrent();
                                    Frame frame = editor.getFrame();
                                    // The clipboard frame is pasted into the current frame's play
                                    // at the index of the current frame within that play. For
                                    // example, if the current frame is at index 2, the index
                                    // passed is 2.
                                    Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
                                    // The play is marked modified only after the paste succeeds; a
                                    // NullPointerException raised earlier skips this and every
                                    // later step.
                                    frame.getPlay().setModified();
                                    // The current play editor is updated so it reflects the play's
                                    // new frame list.
                                    FastDrawGUI.currentPlayEditor().update();
                                    // The editor captured before the paste is set as current again
                                    // after the play editor update.
                                    FrameEditor.setCurrent(editor);
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            }
                        },
                        2));

        // Copy Image opens a popup with two choices, whole play or selected frame.
        add(
                new FlatImageButton(
                        new ValueAction("Copy Image to Clipboard",
                                Resources.createImageIcon("icons/copyimage32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // The read-only and project checks above run once when the menu
                                // opens, while the trial check sits inside each menu item.
                                JPopupMenu menu = new JPopupMenu();

                                menu.add(new ValueAction("Copy Image of Play to Clipboard") {
                                    public void actionPerformed(ActionEvent e) {
                                        // On the TRIAL product level both image items only show a
                                        // message and return, so image copying is never reached in
                                        // that mode.
                                        if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                                            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                                    "This feature is not available in Trial mode.", "FastDraw",
                                                    JOptionPane.INFORMATION_MESSAGE);
                                            return;
                                        }

                                        Frame frame = FrameEditor.getCurrent().getFrame();
                                        // The image covers the whole play that contains the
                                        // current frame, not just that frame.
                                        new CopyPlayImageToClipboardAction(frame.getPlay()).exec();
                                    }
                                });
                                menu.add(new ValueAction("Copy Image of Selected Frame to Clipboard") {
                                    public void actionPerformed(ActionEvent e) {
                                        if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                                            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                                    "This feature is not available in Trial mode.", "FastDraw",
                                                    JOptionPane.INFORMATION_MESSAGE);
                                            return;
                                        }

                                        Frame frame = FrameEditor.getCurrent().getFrame();
                                        // Only the current frame is rendered to the clipboard.
                                        new CopyFrameImageToClipboardAction(frame).exec();
                                    }
                                });

                                JComponent source = (JComponent) e.getSource();
                                menu.show(source, 0, source.getHeight());
                            }
                        },
                        1));

        // A 4 by 4 spacer sets the frame and clipboard buttons apart from the Copy Play button
        // that follows.
        add(new JSpacer(4, 4));

        add(
                new FlatImageButton(
                        new ValueAction("Copy Play To ...",
                                Resources.createImageIcon("icons/copyplay32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                try {
                                    // The frame is fetched before the menu is built and declared
                                    // final so each menu item below can capture it.
                                    final Frame frame = FrameEditor.getCurrent().getFrame();

                                    // A scrolling popup is used here because it holds one item per
                                    // team in the project, a list whose length depends on the
                                    // project.
                                    JScrollPopupMenu menu = new JScrollPopupMenu();
                                    // The first item copies the play to its own team; the label
                                    // shows that team in parentheses. For a play whose team prints
                                    // as Varsity, the item reads This Team (Varsity).
                                    menu.add(
                                            new ValueAction("This Team ("
                                                    + frame.getPlay().getTeam() + ')') {
                                                public void actionPerformed(ActionEvent e) {
                                                    CopyPlaysAction.copyPlay(frame.getPlay(),
                                                            frame.getPlay().getTeam());
                                                }
                                            });

                                    // One item is added for every team label in the project's team
                                    // set. The loop variable is final so the anonymous action can
                                    // capture the team it belongs to.
                                    for (final LabelSet.Label team : Project.getCurrent().getTeamSet()
                                            .getLabels()) {
                                        menu.add(
                                                new ValueAction(team.toString()) {
                                                    public void actionPerformed(ActionEvent e) {
                                                        CopyPlaysAction.copyPlay(frame.getPlay(), team);
                                                    }
                                                });

                                        // draw line between default team and other teams
                                        if (menu.getMenuComponentCount() == 2) {
                                            // The count is 2 only right after the first team of
                                            // the set is added, when the menu holds This Team plus
                                            // that one item. So exactly one separator goes in,
                                            // after the first team label. After it the count is 3
                                            // and later adds only raise it, so the check never
                                            // fires again. With an empty team set no separator is
                                            // added.
                                            menu.addSeparator();
                                        }
                                    }

                                    JComponent source = (JComponent) e.getSource();
                                    // Like the other popups, this menu opens below the button; a
                                    // null anywhere in the block above means the menu is never
                                    // shown.
                                    menu.show(source, 0, source.getHeight());
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            }
                        },
                        3));

        // Another 4 by 4 spacer opens a new group of buttons for placing players.
        add(new JSpacer(4, 4));

        fastAddButton = add(
                new FlatImageButton(
                        new ValueAction("Fast Add ...",
                                Resources.createImageIcon("icons/fastadd32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                try {
                                    // The editor and frame are read once when the menu opens and
                                    // captured as finals, so a menu item acts on the frame that
                                    // was current when the menu was shown.
                                    final FrameEditor frameEditor = FrameEditor.getCurrent();
                                    final Frame frame = frameEditor.getFrame();

                                    JPopupMenu menu = new JPopupMenu();

                                    // Builds five items, Player 1 Ball through Player 5 Ball; j is
                                    // a final copy of i so each item keeps its own number.
                                    for (int i = 1; i <= 5; i++) {
                                        final int j = i;
                                        menu.add(new JMenuItem(new ValueAction("Player " + j + " Ball") {
                                            public void actionPerformed(ActionEvent e) {
                                                // All five stencils share y 35 and sit 10 units
                                                // apart on x, from 5 to 45, forming one row.
                                                double y = 35;
                                                // The fifth constructor argument is true only for
                                                // the stencil whose label equals j. For example,
                                                // choosing Player 3 Ball passes true for stencil 3
                                                // and false for the other four.
                                                frame.add(
                                                        new BasketballPlayerStencil("1", 5, y, 0, j == 1, false));
                                                frame.add(
                                                        new BasketballPlayerStencil("2", 15, y, 0, j == 2, false));
                                                frame.add(
                                                        new BasketballPlayerStencil("3", 25, y, 0, j == 3, false));
                                                frame.add(
                                                        new BasketballPlayerStencil("4", 35, y, 0, j == 4, false));
                                                frame.add(
                                                        new BasketballPlayerStencil("5", 45, y, 0, j == 5, false));

                                                // The play is marked modified and the editor
                                                // repainted once, after all five stencils are added.
                                                frame.getPlay().setModified();
                                                frameEditor.repaint();

                                                // set edit mode appropriately
                                                if (License.getInstance().getProductLevel() ==
                                                        ProductLevel.ADVANCED) {
                                                    // The mode follows the fast motion handler:
                                                    // FAST_MOTION when fast motion is enabled, GENERAL
                                                    // when it is not.
                                                    if (frameEditor.getPlayComponent().getPlayEditor()
                                                            .getFastMotionPanel().getHandler()
                                                            .isFastMotionEnabled()) {
                                                        frameEditor.getPlayComponent()
                                                                .setMode(PlayComponent.EditMode.FAST_MOTION);
                                                    } else {
                                                        frameEditor.getPlayComponent()
                                                                .setMode(PlayComponent.EditMode.GENERAL);
                                                    }
                                                }
                                            }
                                        }));
                                    }

                                    JComponent source = (JComponent) e.getSource();
                                    menu.show(source, 0, source.getHeight());
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            }
                        },
                        3));

        giveBallButton = add(
                new FlatImageButton(
                        new ValueAction("Give Player The Ball",
                                Resources.createImageIcon("icons/giveplayer32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                try {
                                    FrameEditor editor = FrameEditor.getCurrent();
                                    Frame frame = editor.getFrame();
                                    // The action works on the single selected stencil returned by
                                    // getSelectedStencil, not on the full selection.
                                    Stencil stencil = editor.getSelectedStencil();

                                    // A missing selection or a stencil that fails
                                    // isPlayerWithoutBall gets the same prompt, and no change is
                                    // made.
                                    if (stencil == null || !stencil.isPlayerWithoutBall()) {
                                        JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                                "Please select a player (without the ball).", "FastDraw",
                                                JOptionPane.INFORMATION_MESSAGE);
                                        return;
                                    }

                                    // The cast to PlayerStencil relies on the isPlayerWithoutBall
                                    // check above having passed.
                                    FastBuildAction.givePlayerTheBall((PlayerStencil) stencil, frame);
                                    // The selection is cleared once the ball has been given to the
                                    // player.
                                    editor.setSelectedStencil(null);
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            }
                        },
                        1));

        // A spacer separates the player buttons from the stencil editing buttons.
        add(new JSpacer(4, 4));

        fastColorButton = add(
                new FlatImageButton(
                        new ValueAction("FastColors for Selected Stencil...",
                                Resources.createImageIcon("icons/chgstencil32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // FastColorAction is built with no arguments, so no frame or
                                // stencil is passed to it from here.
                                new FastColorAction().exec();
                            }
                        },
                        3));

        add(
                new FlatImageButton(
                        new ValueAction("Delete Selected Stencil",
                                Resources.createImageIcon("icons/deletestencil32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // deleteSelectedStencils returns false when nothing was deleted,
                                // and in that case the user is told nothing was selected.
                                if (!FrameEditor.getCurrent().deleteSelectedStencils()) {
                                    JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                            "Nothing selected to delete!", "FastDraw",
                                            JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Cut Selected Stencil",
                                Resources.createImageIcon("icons/cutstencil32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                FrameEditor editor = FrameEditor.getCurrent();
                                // The whole selection is taken, so a cut can move more than one
                                // stencil at once.
                                Stencil[] stencils = editor.getSelectedStencils();

                                // With an empty selection the user is prompted, and neither the
                                // clipboard nor the frame changes.
                                if (stencils.length == 0) {
                                    JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                            "Please select a stencil.", "FastDraw",
                                            JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }

                                // The copy must come before the delete: once the stencils are
                                // deleted the selection no longer holds them, so copying
                                // afterwards would have nothing to copy.
                                Clipboard.copy(stencils);
                                editor.deleteSelectedStencils();
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Copy Selected Stencil",
                                Resources.createImageIcon("icons/copystencil32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // Same selection rules as Cut, but the selected stencils stay in
                                // the frame.
                                Stencil[] stencils = FrameEditor.getCurrent().getSelectedStencils();

                                if (stencils.length == 0) {
                                    JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                            "Please select a stencil.", "FastDraw",
                                            JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }

                                Clipboard.copy(stencils);
                            }
                        },
                        2));

        add(
                new FlatImageButton(
                        new ValueAction("Paste Stencil",
                                Resources.createImageIcon("icons/pastestencil32.png")) {
                            public void actionPerformed(ActionEvent e) {
                                if (License.getInstance().isReadonly(true)) {
                                    return;
                                }
                                if (Project.getCurrent() == null) {
                                    return;
                                }

                                // When the clipboard holds no stencils, a dialog is shown and the
                                // frame is not touched.
                                if (!Clipboard.hasStencils()) {
                                    JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                            "You must copy stencils to the clipboard before pasting.",
                                            "FastDraw", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }

                                FrameEditor frameEditor = FrameEditor.getCurrent();
                                Frame frame = frameEditor.getFrame();
                                // Stencils are pasted into whichever frame is current at click
                                // time, then the play is marked modified and the editor repainted.
                                Clipboard.pasteStencils(frame);
                                frame.getPlay().setModified();
                                frameEditor.repaint();
                            }
                        },
                        1));
    }

    /**
     * Only five of the buttons are kept, each assigned from the return value of add in the
     * constructor. They are public so that code outside the toolbar can reach those components.
     */
    public Component fastBuildButton, fastAddButton, giveBallButton, fastColorButton, mirrorButton;
}
