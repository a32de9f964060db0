/*
 * Shows a modal dialog for composing a FastTrade from a draft Message and sending it through the
 * FastTradeManager singleton. The constructor runs license, usage, account and lock checks first,
 * and returns before any layout if one fails. Otherwise it fills the fields from the draft, builds
 * the layout and shows the dialog, blocking because it is modal. Send expands list names in the
 * recipients, validates them, copies the fields into the draft and passes it on. Cancel, and the
 * window close button through it, asks before discarding typed input and releases the manager
 * lock.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.Project;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

public class SendTrade extends JDialog
{
	/**
	 * Set in the constructor from the caller's draft; Send writes subject, body, date and sport
	 * into this same object before passing it on.
	 */
	Message draftMessage;
	JLabel attachmentInfo = new JLabel();
	JComboBox sender = new JComboBox();
	JTextArea recipients = new JTextArea();
	/**
	 * Item 0 is never used as a list: the listener added in the constructor enables Use only for
	 * index > 0, and useListAction checks the same.
	 */
	JComboBox lists = new JComboBox(FastTradeManager.getInstance().getListNames(true));
	JTextField subject = new JTextField();
	RichTextEditor message = new RichTextEditor();	
	JButton useList = new JButton(
		new AbstractAction("Use") {
			public void actionPerformed(ActionEvent ev) { useListAction(); }
		}
	);
	JButton editLists = new JButton(
		new AbstractAction("Edit...") {
			public void actionPerformed(ActionEvent e)
			{
				String selectedItem = (String) lists.getSelectedItem();
				new ListManager((JFrame) getParent(), selectedItem);
				// The model is rebuilt after the editor is constructed, so list names changed in
				// it show up, and the earlier name is reselected.
				lists.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getListNames(true)));
				lists.setSelectedItem(selectedItem);
			}
		}
	);
	JButton send = new JButton(new AbstractAction("Send")
	{
		public void actionPerformed(ActionEvent ev)
		{
			// List names typed or inserted by Use are expanded here, so the emptiness and size
			// checks count real addresses.
			List<String> recips = expandLists(ListManager.parseList(recipients));
			if (recips.isEmpty())
			{
				JOptionPane.showMessageDialog(SendTrade.this, "Please enter the email address of the recipient.", "Send FastTrade", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Without the MassTrader feature at most 5 recipients are allowed: 6 addresses,
			// including any from expanded lists, stop the send here.
			if (recips.size() > 5 && License.getInstance().getFeature("MassTrader") == null)
			{
				JOptionPane.showMessageDialog(SendTrade.this, "You have too many recipients. You may only send a FastTrade to 5 people at a time.", "Send FastTrade", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (subject.getText().trim().length() == 0)
			{
				JOptionPane.showMessageDialog(SendTrade.this, "Please add a subject to this FastTrade", "Send FastTrade", JOptionPane.ERROR_MESSAGE);
				return;
			}
			draftMessage.setSubject(subject.getText());
			draftMessage.setMessage(message.getText());
			draftMessage.setDate(new Date());
			draftMessage.setSport(Project.getCurrent().getSport());
			// Remembers the account's trade secret so the constructor can preselect this sender
			// next time, through getAccount, when the draft has none.
			FastTradeManager.getInstance().getPreferences().put("lastAccount", ((Account) sender.getSelectedItem()).getTradeSecret()); 
			FastTradeManager.getInstance().sendTrade(draftMessage, (Account) sender.getSelectedItem(), recips);
			// Hiding the modal dialog lets the setVisible(true) call at the end of the constructor
			// return to the caller.
			setVisible(false);
		}
	});
	JButton cancel = new JButton(new AbstractAction("Cancel")
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Confirmation is asked only when something has been entered; a blank recipients
			// field, a blank subject and a body without content cancel at once.
			if (!recipients.getText().trim().equals("") || 
			    !subject.getText().trim().equals("") || 
			    HtmlUtils.hasContent(message.getText()))
			{
				if (JOptionPane.showConfirmDialog(SendTrade.this, "<html><p>Are you sure you want to cancel this FastTrade?</p>" +
									    "<p>The FastTrade you are composing will be discarded.</p>", 
									    "Cancel Trade",
									    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
				{
					return;
				}
			}
			// Releases the lock taken by getLockWithOverride in the constructor.
			FastTradeManager.getInstance().unlock();
			setVisible(false);
			
		}
	});
						
	JInsetPanel toolbar = new BottomPanel(new Object[] {
		new HoverButton("Bold", Icons.getImageIcon("bold_b_24.png"), new AbstractAction("Bold") {
			public void actionPerformed(final ActionEvent e)
			{
				// Focus is requested first, and the style action is deferred with invokeLater so
				// it runs after the focus request has been processed.
				message.textPane.requestFocus();
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						new BoldAction().actionPerformed(e);
					}
				});
			}
		}),
		new HoverButton("Italic", Icons.getImageIcon("italic_b_24.png"), new AbstractAction("Italic") {
			public void actionPerformed(final ActionEvent e)
			{
				message.textPane.requestFocus();
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						new ItalicAction().actionPerformed(e);
					}
				});
			}
		}),
		new HoverButton("Underline", Icons.getImageIcon("underline_b_24.png"), new AbstractAction("Underline") {
			public void actionPerformed(final ActionEvent e)
			{
				message.textPane.requestFocus();
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						new UnderlineAction().actionPerformed(e);
					}
				});
			}
		}),
		new JSpacer(10, 1),
		new HoverButton("Cut", Icons.getImageIcon("cut_24.png"), new AbstractAction("Cut") {
			// The event source is replaced with the text pane because the TransferHandler cut,
			// copy and paste actions act on the component given as the event source.
			public void actionPerformed(ActionEvent e) { e.setSource(message.textPane); TransferHandler.getCutAction().actionPerformed(e); }
		}),
		new HoverButton("Copy", Icons.getImageIcon("copy_24.png"), new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) { e.setSource(message.textPane); TransferHandler.getCopyAction().actionPerformed(e); }
		}),
		new HoverButton("Paste", Icons.getImageIcon("paste_24.png"), new AbstractAction("Paste") {
			public void actionPerformed(ActionEvent e) { e.setSource(message.textPane); TransferHandler.getPasteAction().actionPerformed(e); }
		})
	});
	/**
	 * Each failed check returns with the dialog never shown. This includes trial mode, usage
	 * limits, no validated account, or a refused lock. Only after the lock is held is the layout
	 * built and the dialog shown.
	 */
	public SendTrade(JFrame owner, Message draftMessage)
	{
		super(owner, "Send Plays", true);
		if (License.getInstance().getProductLevel() == ProductLevel.TRIAL)
		{
			JOptionPane.showMessageDialog(this, "This feature is not available in Trial mode.", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!FastTradeManager.getInstance().isOkToSend())
		{
			JOptionPane.showMessageDialog(this, "<html>You have exceeded FastTrade usage restrictions.<br>FastTrade is limited to 10 FastTrades per 24 hours and 100 FastTrades per month. ", "Send FastTrade", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (FastTradeManager.getInstance().getAccounts().size() == 0)
		{
			JOptionPane.showMessageDialog(this, "You must validate your email address before sending a FastTrade.", "Send FastTrade", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!FastTradeManager.getInstance().getLockWithOverride(owner))
		{
			return;
		}
		
		sender.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getAccounts()));
		setName("Send Plays");
		// Closing the window does nothing by itself; the listener below clicks Cancel, so closing
		// gets the same confirmation and unlock.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev)
			{
				cancel.doClick();
			}
		});
		// Lets Cancel be clicked even when the recipients verifier set below rejects the current
		// text and would otherwise keep the focus.
		cancel.setVerifyInputWhenFocusTarget(false);
		this.draftMessage = draftMessage;
		attachmentInfo.setText(draftMessage.getDescription());
		// If the draft's account is not in the model, the index stays -1. The fallback is then the
		// account saved under "lastAccount", and after that the first entry.
		sender.setSelectedItem(draftMessage.getAccount());
		if (sender.getSelectedIndex() == -1 && sender.getItemCount() > 0)
		{
			String lastAccount = FastTradeManager.getInstance().getPreferences().getString("lastAccount");
			if (lastAccount != null)
			{
				Account ac = FastTradeManager.getInstance().getAccount(lastAccount);
				if (ac != null)
				{
					sender.setSelectedItem(ac);
				}
				else
				{
					sender.setSelectedIndex(0);		
				}
			}
			else
			{
				sender.setSelectedIndex(0);		
			}
		}
		// The draft's recipients are shown one per line, the form that ListManager.parseList reads
		// back on Send.
		recipients.setText(ListManager.merge(draftMessage.getTo(), "\n"));
		subject.setText(draftMessage.getSubject());
		message.setText(draftMessage.getMessage());
		lists.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				useList.setEnabled(lists.getSelectedIndex() > 0);
			}
		});
		useList.setEnabled(false);
		recipients.setInputVerifier(new ListManager.AddressListVerifier());
		message.setLimit(2048);
		JScrollPane recs = new JScrollPane(recipients);
		recs.setPreferredSize(new Dimension(500, 150));
		JInsetPanel lpanel = new BorderPanel(5,
			lists, null,
			new JLabel("List:"), null,
			new FlowPanel(2, 5, 0, useList, editLists)
		);
		// The list chooser is shown only with the MassTrader feature.
		lpanel.setVisible(License.getInstance().getFeature("MassTrader") != null);
		toolbar.setInsets(10, 0, 1, 0);
		
		
		JScrollPane mysp = new JScrollPane(message);
		mysp.setPreferredSize(new Dimension(500, 300));
		MatrixPanel contentPanel = new MatrixPanel(7, 2, 10, 5, 
			new Object[] {
				"Attached:", attachmentInfo,
				"From:", sender,
				new TopPanel("To:"), recs, 
				0,
				lpanel,
				"Playbook Name:", subject,
				0,
				toolbar,
				new TopPanel("Message:"), mysp
			}
		);
		
		JInsetPanel lowerOuter = new BorderPanel(10, contentPanel, null, null, 
			new FlowPanel(1, 10, 0, send, cancel)); 
		lowerOuter.setInsets(10);

		
		getContentPane().add(lowerOuter);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the packed dialog on the screen.
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Appends the selected list's name, not its addresses, on a new line; expandLists resolves it
	 * at send time. Setting the index to -1 then fires the item listener, which disables Use
	 * again.
	 */
	private void useListAction()
	{
		if (lists.getSelectedIndex() > 0)
		{
			String mailTo = recipients.getText().trim();
			if (mailTo.length() > 0)
			{
				mailTo += "\n";
			}
			mailTo += lists.getSelectedItem();
			recipients.setText(mailTo);
			lists.setSelectedIndex(-1);
		}
	}
	
	
	/**
	 * Replaces list names with their members until no entry names a list, so lists may contain
	 * other lists. Each name is expanded at most once, and a repeat is simply dropped, which ends
	 * cycles. Example: ["a", "team"] with team = ["b", "club"] and club = ["team", "c"] becomes
	 * ["a", "b", "club"], then ["a", "b", "team", "c"], then ["a", "b", "c"]. Duplicate addresses
	 * are kept. Lookups use the trimmed entry, but entries that are not list names stay in the
	 * result as they were.
	 */
	private static List<String> expandLists(String[] list)
	{
		ArrayList<String> recipients = new ArrayList<String>(Arrays.asList(list));
		ArrayList<String> lists = new ArrayList<String>();
		restart:
		while (true)
		{
			for (Iterator<String> it = recipients.iterator(); it.hasNext(); )
			{
				String entry = it.next().trim();
				String[] realEntries = FastTradeManager.getInstance().getList(entry);
				if (realEntries != null)
				{
					it.remove();
					if (lists.indexOf(entry) == -1)
					{
						recipients.addAll(Arrays.asList(realEntries));
						lists.add(entry);
					}
					// Scanning starts over because the addAll above changed the list, and going on
					// with the old iterator would throw ConcurrentModificationException.
					continue restart;
				}
			}
			break;
		}
		return recipients;
	}
}
