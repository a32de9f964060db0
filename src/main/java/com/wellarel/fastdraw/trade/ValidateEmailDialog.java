/*
 * Shows a modal dialog that registers a new FastTrade account from an email address and a name.
 * The constructor returns early in trial mode or when the manager lock cannot be taken. Otherwise
 * it fills in the license email, wires the buttons and shows itself, blocking until hidden. OK
 * validates the fields and starts registration, keeping the returned Future for getValidationTask.
 * Cancel, and the close button through it, releases the lock and hides the dialog.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.FastDrawGUI;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ValidateEmailDialog extends JDialog
{
	JButton ok = new JButton("Setup FastTrade Account");
	JButton cancel = new JButton("Cancel");

	JLabel text = new JLabel("<html>FastTrade is an exciting new feature of FastDraw that lets you send and receive " +
		"<br>plays and playbooks to other FastDraw users as easily as sending an email. In order to " +
		"<br>use FastTrade, you must first set up your email account." +
		"<br><br>Please enter your email and name below, which will be used as identification when you" + 
		"<br>send or receive plays and playbooks." +
		"<br><br>WellaRel will send a confirmation message to your email address. This message secures your" +
		"<br>account and prevents problems such as incorrect addresses, bounced replies, and spam." +
		"<br>You must click on the link in this email to send or receive FastTrades." +
		"<br><br>We will not share your information with any third party.");

	
	JTextField email = new JTextField(20);
	JTextField name = new JTextField(20);
	/**
	 * Stays null unless OK passes every check, so it is also null after Cancel or an early return
	 * from the constructor.
	 */
	Future<?> validationTask = null;
	
	public ValidateEmailDialog(final JFrame owner)
	{
		super(owner, "Setup Fast Trade Account", true);
		if (License.getInstance().getProductLevel() == ProductLevel.TRIAL)
		{
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "You cannot register your own FastTrade Account in Trial mode.", "FastTrade", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!FastTradeManager.getInstance().getLockWithOverride(owner))
		{
			return;
		}
		
		
		email.setText(License.getInstance().getEmail());
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (!email.getText().trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"))
				{
					JOptionPane.showMessageDialog(ValidateEmailDialog.this, "Please enter a properly formatted email address", "Setup FastTrade Account", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// A trimmed name under three characters, such as "Al", is rejected.
				if (name.getText().trim().length() < 3)
				{
					JOptionPane.showMessageDialog(ValidateEmailDialog.this, "Please enter your name", "Setup FastTrade Account", JOptionPane.ERROR_MESSAGE);
					return;
				}	
				// Refuses an address that already has an account in the manager.
				if (FastTradeManager.getInstance().getAccountByEmail(email.getText().trim()) != null)
				{
					JOptionPane.showMessageDialog(ValidateEmailDialog.this, "That e-mail address is already registered on this computer", "Setup FastTrade Account", JOptionPane.ERROR_MESSAGE);
					return;
				}
				validationTask = FastTradeManager.getInstance().addAccount(name.getText().trim(), email.getText().trim());
				InboxMenuModel.checkAccounts(true, FastDrawGUI.currentMenubar().fasttradeMenu, false);
				// The dialog is hidden before the reminder, which is parented to the owner frame
				// instead.
				setVisible(false);
				JOptionPane.showMessageDialog(owner, "<html>Please make sure to check your email, and click the link to verify your account." +
									       "<br><br>You cannot use FastTrade until you do this important step!", "Setup FastTrade Account", JOptionPane.INFORMATION_MESSAGE);
				

			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				FastTradeManager.getInstance().unlock();
				ValidateEmailDialog.this.setVisible(false);
			}
		});
		// The close button is routed through Cancel so closing also releases the manager lock.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev)
			{
				cancel.doClick();
			}
		});
		JInsetPanel inner = new LeftSidePanel(0, 2, true, new Object[] {
			text,
			10,
			new MatrixPanel(2, 2, 2, 2, new Object[] {
				"Your email:", email,
				"Your name:", name
			}),
			new FlowPanel(1, 10, 10, ok, cancel)
		});
		inner.setInsets(20, 20, 20, 20);
		getContentPane().setBackground(JTitledPanel.lightBlue);
		getContentPane().add(inner);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}
	/**
	 * Returns the Future from addAccount, or null when no account was added.
	 */
	public Future<?> getValidationTask()
	{
		return validationTask;
	}
	
}
