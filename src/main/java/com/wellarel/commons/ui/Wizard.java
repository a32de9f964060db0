/*
 * Runs a modal, step-by-step dialog. Its pages sit in a CardLayout panel and are moved through
 * with Back, Next/Done and Cancel buttons. The order of pages in the panel is the step order that
 * back, next and removal use. Every page change goes through showPage, which calls
 * notifyPageHidden on the old current page and notifyPageShown on the new one. Pages set the
 * buttons through setButtonStates, and next reads the Next button's label to decide whether to
 * finish. show needs at least one page added first, since it opens on current.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class Wizard {

	/**
	 * Base class for wizard steps. Its wizard link is set by Wizard.add and cleared on removal, so
	 * setButtonStates works only while the page is added.
	 */
	public static class Page extends JInsetPanel {

		private Wizard wizard;
		/**
		 * Random key under which the page is registered in the CardLayout, so two pages may share
		 * a title.
		 */
		private String id = UUID.randomUUID().toString();
		
		public Page() {
			super(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		public Page(LayoutManager layout) {
			super(layout);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		public Page(String title) {
			super(new BorderLayout());
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(title), 
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		}
		
		public Page(LayoutManager layout, String title) {
			super(layout);
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(title), 
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		}
		
		protected void setButtonStates(boolean cancel, boolean back, boolean next,
						boolean done) {
			wizard.setButtonStates(cancel, back, next, done);
		}
		
		/**
		 * Pages returning false are skipped by back, next and show until they reach an included
		 * page.
		 */
		protected boolean isIncluded() {
			return true;
		}
		
		protected boolean confirmNext() {
			return true;
		}
		
		/**
		 * Receives the modifier mask of the Next button's event, or 0 when show passes over an
		 * excluded first page. Returning false keeps the wizard on this page. The default ignores
		 * the mask.
		 */
		protected boolean confirmNext(int modifiers) {
			return confirmNext();
		}
		
		protected void notifyPageAdded(Wizard wizard) {
			
		}
	
		protected void notifyPageRemoved(Wizard wizard) {
		}
	
		protected void notifyPageShown(Wizard wizard) {
		}
	
		/**
		 * cancelled is true when Cancel closed the dialog, and finished is true when Done did.
		 * Both are false for an ordinary page change.
		 */
		protected void notifyPageHidden(Wizard wizard, boolean cancelled, boolean finished) {
		}
	}
	
	private static final String BACK = "Back";
	private static final String NEXT = "Next";
	private static final String CANCEL = "Cancel";
	private static final String DONE = "Done";

	JDialog dialog;
	JInsetPanel mainPanel;
	CardLayout card;
	private Page current;
	JButton backButton;
	JButton nextButton;
	JButton cancelButton;
	
	public Wizard(JFrame frame, String title) throws HeadlessException {
		super();
		this.current = null;
		this.card = new CardLayout(10, 10);
		this.mainPanel = new JInsetPanel(card);
		this.backButton = new JButton(BACK);
		this.nextButton = new JButton(NEXT);
		this.cancelButton = new JButton(CANCEL);
		// The dialog is modal, so show's setVisible call blocks the caller until next finishes or
		// cancel hides it.
		dialog = new JDialog(frame, title, true);
		backButton.setEnabled(false);
		nextButton.setEnabled(true);
		cancelButton.setEnabled(true);
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next(e.getModifiers());
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				cancel();
			}
		});
		FlowPanel buttonPanel = new FlowPanel(FlowLayout.RIGHT, 10, 10,
				new Object[]
				      {
				backButton, 
				nextButton, 
				10, 
				cancelButton
			});
		dialog.getContentPane().setBackground(Colors.light);
		dialog.getContentPane().setLayout(new BorderLayout(10, 10));
		dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * The first page added becomes current and is where show opens; later pages are appended in
	 * step order. The wizard link is set before notifyPageAdded, so the hook can already use it.
	 */
	public void add(Page p) {
		p.wizard = this;
		mainPanel.add(p, p.id);
		if(current == null)
			current = p;
		p.notifyPageAdded(this);
	}
	
	public void remove(int index) {
		// The page is notified and unlinked before it leaves the panel. If it was the shown page,
		// the first remaining page is shown instead.
		Page p = (Page)mainPanel.getComponent(index);
		p.notifyPageRemoved(this);
		p.wizard = null;
		mainPanel.remove(index);
		if(current == p) {
			showPage((Page)mainPanel.getComponent(0));
		}
	}

	public void remove(Page p) {
		remove(getPageIndex(p));
	}
	
	/**
	 * Removes pages from the end down to the one after p, so the indices still to be removed do
	 * not shift. Example: with five pages and p at index 1, indices 4, 3 and 2 go.
	 */
	public void removeAfter(Page p) {
		int index = getPageIndex(p);
		assert(index != -1);
		for(int i = mainPanel.getComponentCount() - 1; i > index; i--) 
			remove(i);
	}
	
	public int getPageIndex(Page page) {
		for(int i = 0; i < mainPanel.getComponentCount(); i++)
			if(mainPanel.getComponent(i) == page)
				return i;
		return -1;
	}
	
	public void showPage(Page p) {
		if(current != null)
			current.notifyPageHidden(this, false, false);
		current = p;
		card.show(mainPanel, current.id);
		current.notifyPageShown(this);
	}
	
	protected void setButtonStates(boolean cancel, boolean back, boolean next,
					boolean done) {
		// Back is forced off on the first page, whatever the caller passes. done only switches the
		// Next label, which next reads later to decide whether to finish.
		if(indexOf(current) == 0)
			back = false;
		cancelButton.setEnabled(cancel);
		backButton.setEnabled(back);
		nextButton.setEnabled(next);
		nextButton.setText(done ? DONE : NEXT);
	}

	public void show() {
		show(null);
	}
	
	public void show(Dimension size) {
		if(size != null) {
			dialog.setSize(size);
			dialog.validate();
		} else {
			dialog.pack();
		}
		// An excluded starting page is passed over before the first display. showPage runs even
		// when current did not change, so the opening page gets notifyPageShown.
		if(!current.isIncluded())
			next(0);
		showPage(current);
		// Centres the dialog on the screen. Example: a dialog 600 pixels wide on a screen 1920
		// pixels wide gets x = (1920 - 600) / 2 = 660.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setLocation((screenSize.width - dialog.getWidth()) / 2,
				(screenSize.height - dialog.getHeight()) / 2);
		dialog.setResizable(true);
		dialog.setVisible(true);
	}
	
	public JDialog getDialog() {
		return dialog;
	}
	
	private int indexOf(Page p) {
		Component[] children = mainPanel.getComponents();
		for(int i = 0; i < children.length; i++)
			if(children[i] == p)
				return i;
		return -1;
	}
	
	public void back() {
		// Skips back over excluded pages and stays put when no included page comes before.
		int index = indexOf(current) - 1;
		while(index >= 0 && !((Page)mainPanel.getComponent(index)).isIncluded())
			index--;
		if(index < 0)
			return;
		showPage((Page)mainPanel.getComponent(index));
	}
	
	public void next(int modifiers) {
		// With the label Next, the wizard moves to the following index and recurses while it lands
		// on excluded pages. With the label Done, it hides the dialog and reports the current page
		// as finished.
		if(!current.confirmNext(modifiers))
			return;
		if(nextButton.getText().equals(NEXT)) {
			showPage((Page)mainPanel.getComponent(indexOf(current) + 1));
			if(!current.isIncluded())
				next(modifiers);
		} else {
			dialog.setVisible(false);
			current.notifyPageHidden(this, false, true);
		}
	}
	
	public void cancel() {
		// Hides the dialog first, then reports the current page as cancelled. The null check
		// covers a wizard with no pages.
		dialog.setVisible(false);
		if(current != null)
			current.notifyPageHidden(this, true, false);
	}
}
