/*
 * Modal dialog that collects a name, email, optional phone and description, and posts them with
 * license details to the license server's support page. The constructor builds the form, pre-fills
 * name and email from License, centres itself and calls setVisible(true). Because the dialog is
 * modal, that call blocks until Close or a successful send hides it. Send runs validateData, then
 * sendSupportRequest, and reports the outcome in a message box; after a failure the dialog stays
 * open so the user can retry.
 */
package com.wellarel.commons.support;

import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.SupportLevel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog used to put up fast support.
 *
 */

public class FastSupportDialog extends JDialog
{
  /**
   * Appended directly to the server name with no separator added.
   */
  public final static String SUPPORT_URL = "postSupport.jsp";
  JButton okButton = new JButton("Close");
  JButton supportButton = new JButton("Send Message");
  JLabel label1 = new JLabel("<html><i style=\"font-size:3em;\">Fast<br>Support", Resources.createImageIcon("images/reception.png"), SwingConstants.RIGHT);
  JLabel label2 = new JLabel("");
  JLabel label3 = new JLabel("Send a Message to Customer Support:");
  JTextField email = new JTextField(20);
  JTextField name = new JTextField(20);
  JTextField phone = new JTextField(20);
  JTextArea description = new JTextArea(10, 30);

  public FastSupportDialog(JFrame parent)
  {
    super(parent, "FastSupport", true);

    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    JScrollPane scrollPane = new JScrollPane(description);

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        setVisible(false);
      }
    });
    supportButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if (validateData())
        {
          if (sendSupportRequest(description.getText(), name.getText(), phone.getText(), email.getText()))
          {
            JOptionPane.showMessageDialog(null, "Your message has been successfully sent to Example Software Customer Support.", "MessageSent", JOptionPane.INFORMATION_MESSAGE);
            setVisible(false);
          }
          else
          {
            JOptionPane.showMessageDialog(null, "An error occurred while trying to send your message to support.  Please ensure that you are connected to the Internet.", "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // The dedicated phone line is shown only when the support level has non-empty contact info;
    // otherwise label2 stays in the layout but hidden.
    SupportLevel sl = License.getInstance().getSupportLevel();
    if (sl.getContactInfo().length() > 0)
    {
      label2.setText( "<html>" +
                      "Use the form below to submit your questions/issues to our support department directly." +
                      "<br>Also, as a <strong>"+ sl.getName() + "</strong> support level customer, you may also reach us using the following" +
                      "<br>dedicated customer support phone #: " + sl.getContactInfo());
    }
    else
    {
      label2.setVisible(false);
    }

    // Pre-filled from the license's computer value; the user can overwrite it.
    name.setText(License.getInstance().getComputer());

    email.setText(License.getInstance().getEmail());

    name.requestFocusInWindow();
    // Selecting all lets the first keystroke replace the pre-filled text.
    name.selectAll();
    JInsetPanel panel = new LeftSidePanel(0, 2, true,
      new Object[]{
          label1,
          10,
          label2,
          20,
          label3,
          10,
          new MatrixPanel(3, 2, 2, 2,
            new Object[]{
                "Name:",
                name,
                "Email:",
                email,
                "Phone (Optional):",
                phone,
            }),
          10,
          scrollPane,
          10,
          new FlowPanel(FlowLayout.CENTER, 10, 10,
            new Object[]{
              supportButton,
              okButton
            })
      });
    panel.setInsets(20, 20, 20, 20);
    getContentPane().add(panel);

    pack();
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Centred by halving the spare space; for example, an 800-wide window on a 1920-wide screen is
    // placed at x = 560.
    setLocation((screenDim.width - getWidth()) / 2, (screenDim.height - getHeight()) / 2);

    // Shown from the constructor, so creating the dialog is enough to display it, and the
    // constructor returns only after it is hidden.
    setVisible(true);
  }

  private boolean validateData()
  {
    boolean isValid = true;
    StringBuilder errorMessage = new StringBuilder();
    boolean firstError = true;

    // Only emptiness is checked: the phone is optional and text of spaces alone passes. Both
    // problems are collected so one box reports them together, e.g. "You must specify an email
    // address.<br>The description cannot be empty."
    if (email.getText().length() == 0)
    {
      errorMessage.append((firstError ?"":"<br>") + "You must specify an email address.");
      firstError = false;
      isValid = false;
    }
    if (description.getText().length() == 0)
    {
      errorMessage.append((firstError ?"":"<br>") + "The description cannot be empty.");
      firstError = false;
      isValid = false;
    }
    if (!isValid)
    {
      // The html prefix makes the box render the br separators as line breaks.
      JOptionPane.showMessageDialog(null, "<html>" + errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
    }
    return(isValid);
  }

  private boolean sendSupportRequest(String description,
                                     String name,
                                     String phone,
                                     String email)
  {
    boolean success = false;
    StringBuffer data = new StringBuffer();
    // Each field becomes one line with its label on both sides of the value. Values are inserted
    // as typed, so a description containing newlines spans several lines.
    data.append("SalesForceID: " + License.getInstance().getSalesforceID() + " SalesForceID: \n");
    data.append("ActivationCode: " + License.getInstance().getCode()+ " ActivationCode: \n");
    data.append("ActivationSecret: " + License.getInstance().getSecret()+ " ActivationSecret: \n");
    data.append("Name: " + name + " Name: \n");
    data.append("Email: " + email + " Email: \n");
    data.append("Phone: " + phone + " Phone: \n");
    data.append("Description: " + description + " Description: \n");
    data.append("Product: " + License.getInstance().getProduct().getName()+ " Product: \n");
    data.append("Version: " + License.getInstance().getVersion()+ " Version: \n");
    data.append("ProductLevel: " + License.getInstance().getProductLevel().name() + " ProductLevel: \n");
    data.append("SupportLevel: " + License.getInstance().getSupportLevel().getName() + " SupportLevel: \n");

    HttpURLConnection conn = null;
    OutputStreamWriter wr = null;
    try
    {
      // Sent as a raw POST body with an octet-stream content type rather than form encoding.
      URL url = new URL(LicenseManager.getInstance().getServerName() + SUPPORT_URL);
      conn = (HttpURLConnection)url.openConnection();
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setAllowUserInteraction(false);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/octet-stream");

      wr = new OutputStreamWriter(conn.getOutputStream());
      wr.write(data.toString());
      wr.flush();
      conn.connect();
      // Only status 200 counts as success. Any other code, or any exception while connecting,
      // writing or reading the status, yields false.
      success = conn.getResponseCode() == 200;
    }
    catch (Exception exp)
    {
      success = false;
    }
    finally
    {
      // Errors while closing are swallowed, so they never change the result already decided.
      try
      {
        if (wr != null)
        {
          wr.close();
        }
        if (conn != null)
        {
          conn.disconnect();
        }
      }
      catch (Exception ignored)
      {
      }
    }
    return(success);
  }

}
