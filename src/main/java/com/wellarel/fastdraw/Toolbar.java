/*
 * Builds the application's top toolbar from a fixed mode selector, a first panel of
 * license-dependent general buttons, and one swappable mode panel holding play, playbook or
 * preview buttons. Each button is a TButton label that fires its single ActionListener when the
 * mouse is pressed and then released while still over it. The constructor creates and fills the
 * panels, checking the license level once at that point. It then adds the selector, the first
 * panel and the play panel, and wires every handler. Most editing handlers return early when the
 * license reports read-only, then act on Project.getCurrent(), while output handlers act on the
 * playbook selected in the current playbook library.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.layout.BottomLayout;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.URLUtils;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewSectionAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.FastDrawPrinter;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class Toolbar extends JPanel {

	/**
	 * Thin etched divider whose preferred size is fixed at 3 by 24 pixels whatever the layout
	 * offers.
	 */
	class VerticalLineSeparator extends JComponent {
		public VerticalLineSeparator() {
			this.setBorder(new EtchedBorder());
		}
		@Override
		public Dimension getPreferredSize() { return new Dimension( 3, 24 );}

	}
	
	/**
	 * Label styled as a push button, with the icon above centred text and no gap, that paints a
	 * darker background while pressed and reports a click through its one listener.
	 */
	class TButton extends JLabel  {
		
		/**
		 * True from mouse press until release; the enter and exit handlers test it so hovering
		 * changes colour only while a press is in progress.
		 */
		boolean down = false;
		
		public TButton( String label, ImageIcon icon ) {
			super( label, icon, CENTER );
			this.setOpaque( true );
			this.setIconTextGap( 0 );
			this.setHorizontalTextPosition( CENTER );
			this.setVerticalTextPosition( BOTTOM );
			this.setBorder(null);
			this.setBackground( JTitledPanel.lighterBlue );
			addMouseListener( new MouseListener() {
				public void mouseClicked(MouseEvent e) {}
				// Re-entering while still pressed restores the pressed colour, so a release after
				// this will fire the action.
				public void mouseEntered(MouseEvent e) {
					if (down) {
						setBackground( JTitledPanel.lightBlue );
						repaint();
					}
				}
				// Leaving while pressed reverts to the idle colour, which cancels the click
				// because the release test compares against the pressed colour.
				public void mouseExited(MouseEvent e) {
					if (down) {
						setBackground( JTitledPanel.lighterBlue );
						repaint();
					}
				}
				public void mousePressed(MouseEvent e) { 
					down = true;
					setBackground( JTitledPanel.lightBlue );
					repaint();
				}
				public void mouseReleased(MouseEvent e) { 
					// This reference comparison on the colour object is the whole hit test: press,
					// drag out and release leaves lighterBlue and fires nothing, while press and
					// release in place leaves lightBlue and fires. The event's source is the
					// anonymous mouse listener object, not the label.
					if (getBackground() == JTitledPanel.lightBlue)
						listener.actionPerformed( new ActionEvent (this, 0, null) );
					down = false;
					setBackground( JTitledPanel.lighterBlue );
					repaint();
				}
			}); // MouseListener
		}
		/**
		 * Holds at most one listener; calling addActionListener again replaces the earlier one
		 * rather than adding a second.
		 */
		private ActionListener listener;
		public void addActionListener( ActionListener listener ) {
			this.listener = listener;
		}
	}
	
	/**
	 * One shared gap, used both by the toolbar's own layout and by every inner panel.
	 */
	private static int iconSpacing = 15;
	
	/**
	 * Holds the general buttons and stays in place whichever mode panel is shown.
	 */
	public BottomPanel firstPanel    = new BottomPanel( 0, iconSpacing, true );
	public BottomPanel playPanel     = new BottomPanel( 0, iconSpacing, true );
	public BottomPanel playbookPanel = new BottomPanel( 0, iconSpacing, true );
	public BottomPanel previewPanel  = new BottomPanel( 0, iconSpacing, true );
	
	/**
	 * Component index 2 is the mode slot, after modeSelector at 0 and firstPanel at 1 as added in
	 * the constructor. All three mode panels are removed first so at most one shows, and passing
	 * null leaves the slot empty. revalidate and repaint make the swap visible immediately.
	 */
	public void setMode(JPanel mode) {
		remove(playPanel);
		remove(playbookPanel);
		remove(previewPanel);
		if (mode != null) add(mode,2);
		revalidate();
		repaint();
	}
	
	/**
	 * Returns fixed margins of 6 top, 9 left, 2 bottom and 0 right instead of deriving them from
	 * the etched border.
	 */
	@Override
	public Insets getInsets() {
		return new Insets( 6, 9, 2, 0 );
	}


	ModeSelector modeSelector = new ModeSelector();

	TButton saveButton           = new TButton( "Save", null );
	TButton saveButton2          = new TButton( "Save", null );
	TButton newTeamButton        = new TButton( "New Team", Resources.createImageIcon("icons/newteam52.png") );
	TButton newSeriesButton      = new TButton( "New Series", Resources.createImageIcon("icons/newseries52.png") );
	TButton newPlayButton        = new TButton( "New Play", Resources.createImageIcon("icons/newfootballfield.png") );
	TButton clonePlayButton      = new TButton( "Clone Play", Resources.createImageIcon("icons/footballClone.png") );
	TButton fastPrintButton      = new TButton( "FastPrint", Resources.createImageIcon("icons/fastprint52.png") );
	
	TButton newPlaybookButton       = new TButton( "New Playbook", Resources.createImageIcon("icons/newplaybook52.png") );
	TButton newPlaybookWizardButton = new TButton( "Playbook Wizard", Resources.createImageIcon("icons/newpbwizard52.png") );
	TButton newChapterButton        = new TButton( "New Chapter", Resources.createImageIcon("icons/newchapter52.png") );
	TButton newFastChapterButton    = new TButton( "New FastChapter", Resources.createImageIcon("icons/fastchapter52.png") );
	TButton newSectionButton        = new TButton( "New Section", Resources.createImageIcon("icons/newchapter52.png") );

	TButton printButton           = new TButton( "Print", Resources.createImageIcon("icons/print52.png") );
	TButton pdfButton             = new TButton( "PDF", Resources.createImageIcon("icons/adobepdf52.png") );
	TButton imagesButton          = new TButton( "Images", Resources.createImageIcon("icons/saveimages.png") );
	TButton excelButton           = new TButton( "Excel", Resources.createImageIcon("icons/excel52.png") );
	
	
	TButton fastshareButton   = new TButton( "FastShare", Resources.createImageIcon( "icons/fastshare.png" ) );
	TButton supportButton   = new TButton( "Support", Resources.createImageIcon( "icons/fastsupport52.png" ) );
	TButton infoButton      = new TButton( "FastQuestions", Resources.createImageIcon( "icons/fastinfo52.png" ) );
	TButton compactButton   = new TButton( "Compact Mode", Resources.createImageIcon( "icons/compact52.png" ) );
	TButton upgradeTrialButton     = new TButton( "Upgrade", Resources.createImageIcon( "icons/trialUpgrade52.png" ) );
	
	public Toolbar() {
		// The toolbar passes false as the third layout argument where its inner panels pass true;
		// both use the same spacing.
		super( new BottomLayout( 0, iconSpacing, false ) );
		
		this.setBackground( JTitledPanel.lighterBlue );
		this.setBorder( BorderFactory.createEtchedBorder() );
		
		firstPanel.setInsets(   4 );
		playPanel.setInsets(    4 );
		playbookPanel.setInsets( 4 );
		previewPanel.setInsets( 4 );


		
		// firstPanel
		firstPanel.setBackground( JTitledPanel.lighterBlue );
		
		
		// This level includes expired licenses, so an expired trial still gets the upgrade button.
		// The check runs only here, so a later license change is not reflected until a new Toolbar
		// is built.
		ProductLevel level = License.getInstance().getProductLevelIncludeExpired();
		if (level == ProductLevel.TRIAL) {
			firstPanel.add( upgradeTrialButton );	
		}
		
		// The share button, and Compact Mode below, are added only at the ADVANCED level or above.
		if (License.getInstance().isAtLeastProductLevel( ProductLevel.ADVANCED )) {
			firstPanel.add( fastshareButton );
		}
		
		firstPanel.add( supportButton );

		// playPanel
		playPanel.setBackground( JTitledPanel.lighterBlue );
		playPanel.add( fastPrintButton );
		playPanel.add( newTeamButton );
		playPanel.add( newSeriesButton );
		playPanel.add( newPlayButton );
		playPanel.add( clonePlayButton );
		if (License.getInstance().isAtLeastProductLevel( ProductLevel.ADVANCED )) {
			playPanel.add( compactButton );
		}
				
		// playbookPanel
		playbookPanel.setBackground( JTitledPanel.lighterBlue );
		// The playbook-mode buttons are only shown after setMode is given playbookPanel.
		playbookPanel.add( newPlaybookButton );
		playbookPanel.add( newPlaybookWizardButton );
		playbookPanel.add( newChapterButton );
		playbookPanel.add( newFastChapterButton );
		playbookPanel.add( newSectionButton );

		// previewPanel
		previewPanel.setBackground( JTitledPanel.lighterBlue );
		// Preview-mode output buttons, shown only after setMode is given previewPanel.
		previewPanel.add( printButton );
		previewPanel.add( pdfButton );
		previewPanel.add( imagesButton );
		previewPanel.add( excelButton );
		
		// Order matters: setMode inserts at index 2 and relies on modeSelector and firstPanel
		// being the first two children. playPanel fills that slot at start.
		add( modeSelector );
		add( firstPanel );
		add( playPanel );
		
		
		// Will always start in playMode
		// Add Listeners for Buttons
		infoButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), "FastQuestions Coming Soon.", 
						"FastDraw", JOptionPane.INFORMATION_MESSAGE );
			}
		});
		
		supportButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Constructing the dialog with the main frame as owner is the whole action of this
				// handler.
				FastSupportDialog dialog = new FastSupportDialog( FastDrawGUI.getUI().getFrame() );
			}
		});
		
		upgradeTrialButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				String productURL = License.getInstance().getProduct().getProductURL();
				if (productURL.length() >= 0)
					try {
						JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
								"You are about to be taken to the Example Sports website.  After purchasing the full version, restart the application and use your newly provided Activation code.",
								"Upgrade", JOptionPane.INFORMATION_MESSAGE );
						URLUtils.launchURL( productURL );
					} catch( Exception ex ) {}
			}
		});

		fastshareButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// A read-only license blocks sharing, and with no open project the click does
				// nothing.
				if (License.getInstance().isReadonly(true))
					return;

				if (Project.getCurrent() != null ) {
					FastShareDialog dialog = new FastShareDialog( FastDrawGUI.getUI().getFrame() );
				}
			}
		});
		
		// This button and saveButton2 behave identically: each delegates to Menubar.saveAction
		// with the main frame and is ignored when read-only or when no project is open.
		saveButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;
				
				if (Project.getCurrent() != null )
					Menubar.saveAction( FastDrawGUI.getUI().getFrame() );
			}
		});
		
		saveButton2.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;
				
				if (Project.getCurrent() != null )
					Menubar.saveAction( FastDrawGUI.getUI().getFrame() );
			}
		});
		
		// New Team and New Series run their action classes after only the read-only check; no
		// project check is made in this class.
		newTeamButton.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
			if (License.getInstance().isReadonly(true))
				return;

			new NewTeamAction().exec(); }
		} );
		
		newSeriesButton.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
			if (License.getInstance().isReadonly(true))
				return;

			new NewSeriesAction().exec(); }
		} );

		
		newPlayButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;
				
				// With no current project the click is silently ignored.
				if (Project.getCurrent() != null)
					Project.getCurrent().newPlay(); 
			} 
		} );
		
		clonePlayButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				if (Project.getCurrent() != null) {
					// With a play open in the current editor, it is copied into that play's own
					// team; with none open, the button behaves like New Play.
					Play play = FastDrawGUI.currentPlayEditor().getCurrentPlay();
					if (play != null) {
						CopyPlaysAction.copyPlay( play, play.getTeam() );
					} else {
						Project.getCurrent().newPlay(); 
					}
				}
				
			} 
		} );
		
		compactButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				// Opens the compact window without a read-only or project check.
				new FastDrawCompactUI();
			} 
		} );

		
		fastPrintButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// FastPrint needs an open project but, unlike the editing buttons, is not blocked
				// in read-only mode.
				if (Project.getCurrent() == null)
					return;

				new FastPrintAction().exec();
			}
		});
		
		newPlaybookButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				if (Project.getCurrent() != null)
					Project.getCurrent().newPlaybook();
			}
		});
		
		newPlaybookWizardButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				if (Project.getCurrent() != null)
					Project.getCurrent().newPlaybookWizard();
			}
		});

		newChapterButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				// Chapter, FastChapter and Section creation pass only the read-only check here
				// before running their actions.
				new NewChapterAction().exec();
			}
		});
		
		newFastChapterButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				new NewFastChapterAction().exec();
			}
		});
		
		newSectionButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if (License.getInstance().isReadonly(true))
					return;

				new NewSectionAction().exec();
			}
		});
		
		printButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Print, PDF, Images and Excel share one guard: no selected playbook, or one whose
				// size is 0, shows a notice and stops, so only a non-empty playbook reaches
				// output.
				Playbook playbook = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please select (or create) a playbook first.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else if (playbook.size() == 0)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please add a chapter to the playbook.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else {
					// All three printer handlers build FastDrawPrinter with false and differ only
					// in the output method they call.
					FastDrawPrinter printer = new FastDrawPrinter( playbook, false );
					printer.printToPaper();
				}
			}
		});
		
		pdfButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				Playbook playbook = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please select (or create) a playbook first.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else if (playbook.size() == 0)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please add a chapter to the playbook.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else {
					FastDrawPrinter printer = new FastDrawPrinter( playbook, false );
					printer.printToPdf();
				}
			}
		});
		
		imagesButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				
				// Trial licenses, expired or not, are refused image export before the playbook is
				// even checked.
				ProductLevel level = License.getInstance().getProductLevelIncludeExpired();
				if (level == ProductLevel.TRIAL) { 
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"This feature is not available in Trial mode.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
					return;
				}
				
				Playbook playbook = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please select (or create) a playbook first.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else if (playbook.size() == 0)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please add a chapter to the playbook.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else {
					FastDrawPrinter printer = new FastDrawPrinter( playbook, false );
					printer.printToImages();
				}
			}
		});
		
		excelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				Playbook playbook = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please select (or create) a playbook first.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else if (playbook.size() == 0)
					JOptionPane.showMessageDialog( FastDrawGUI.getUI().getFrame(), 
							"Please add a chapter to the playbook.", "FastDraw", JOptionPane.INFORMATION_MESSAGE );
				else {
					try {
						// The selected playbook is fetched again for export. A
						// NullPointerException thrown during export is swallowed, so such a
						// failure leaves the click without visible effect.
						Menubar.exportCurrentPlaybook( FastDrawGUI.getUI().getFrame(), 
								FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook() );
					} catch( NullPointerException err ) { }
				}
			}
		});
		
	}
	

}
