/*
 * Manages the product's license state around the shared LicenseManager. A single License instance
 * is obtained through getInstance and then given a product, a preference node and a version
 * through init. It keeps the encoded license under the "license3.0" preference and feeds it to the
 * manager. loadProperties is the gate that most getters pass through: it configures the manager
 * from the stored text or, when nothing is stored, blocks on a modal ActivationDialog whose
 * buttons call doActivate to register with the server and save the result. verify checks the
 * loaded license against this machine and product, and getProductLevel and its relatives map
 * license feature names onto ProductLevel values.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.xml.SupportLevel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.SHA1;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class License {
    public static final String TRIALNOTIFICATION_URL = "postTrialNotification.jsp";
    /**
     * Preference keys under which doActivate saves the last entered e-mail and computer name, so a
     * later new-install dialog can prefill both fields.
     */
    public static String PREF_STOREDEMAIL = "ActivationDialogStoredEmail";
    public static String PREF_STOREDCPUNAME = "ActivationDialogStoredCPUName";
    /**
     * Starts as a hidden frame carrying the product icon, so message dialogs have an owner even if
     * setParentFrame is never called.
     */
    private Frame parentFrame = new HiddenJFrame();

    private LicenseManager manager;
    private Product product;
    private String productVersion;
    /**
     * Set only by verify when the product info reports expiry; isReadonly reports it and can warn
     * the user.
     */
    private boolean readonly = false;
    private Preferences prefs;
    private static License instance = null;
    public static String password = "PASSWORD_PLACEHOLDER";

    /**
     * Lazily creates the one instance, and synchronized keeps two racing first calls from building
     * two. init must run before any method that touches product or prefs, otherwise those fields
     * are still null.
     */
    public static synchronized License getInstance() {
        if (instance == null)
            instance = new License();

        return instance;
    }

    public void init(Product prod, Preferences prefs, String productVersion) {
        product = prod;
    	this.productVersion = productVersion;
        this.prefs = prefs;
    }

    public String getProductName() {
        return product.toString();
    }

    public String getProductVersion() {
    	return this.productVersion;
    }

    public void setParentFrame(java.awt.Frame f) {
        parentFrame = f;
    }

    /**
     * Stores an empty string rather than removing the key, because loadProperties treats a
     * zero-length value as "no license" and reopens activation. A failed flush is ignored, so the
     * change may stay only in memory.
     */
    private void clearLicenseFromPreferences() {
        try {
            prefs.put("license3.0", "");
            prefs.flush();
        } catch (BackingStoreException e) {
        }
    }

    private License() {
        manager = LicenseManager.getInstance();
    }

    /**
     * The message starts as a failure text naming the server and is replaced by the manager's
     * reply only if its testConnection returns. Either way the text is shown, and true means only
     * that no exception was thrown.
     */
    public boolean testConnection() {
        String result = "Failed to connect to: " + manager.getServerName();
        boolean conn = true;
        try {
            result = manager.testConnection();
        } catch (Exception e) {
            conn = false;
        }
        JOptionPane.showMessageDialog(parentFrame, result, "Connection Test (" + manager.getServerName() + ")", JOptionPane.PLAIN_MESSAGE);
        return conn;
    }

    /**
     * Runs UpgradeManager with the given code first, then loops until a loaded license passes
     * every check. A mismatched machine ID, missing product info or a LicenseException each clears
     * the stored license. The next loadProperties pass then finds an empty value and reopens the
     * activation dialog. The loop ends only once product info for this product is found.
     */
    public void verify(String code) {
        boolean ok = false;

        new UpgradeManager(product, prefs, code).execute();

        while(!ok) {
            loadProperties();

            // Trial licenses skip the machine check. Other levels must carry a computer ID equal
            // to the UID freshly computed for this machine.
            if (getInstance().getProductLevel() != ProductLevel.TRIAL && !getUID().equals(determineUID())) {
                JOptionPane.showMessageDialog(parentFrame,
                        "<html>Invalid Activation Code.<br><br>Please contact Example Soft Inc. for assistance.", product.getName(), JOptionPane.ERROR_MESSAGE);
                clearLicenseFromPreferences();
            } else {
                try {
                    IProduct p = manager.getProductInfo(product);
                    if (p == null) {
                        JOptionPane.showMessageDialog(parentFrame,
                                "<html>License not valid for this product.<br><br>Please contact Example Soft Inc. for assistance.", product.getName(), JOptionPane.ERROR_MESSAGE);
                        clearLicenseFromPreferences();
                    } else {
                        // An expired product still passes verification, but the session is
                        // switched to read-only.
                        if (p.hasExpired()) {
                            readonly = true;
                        }

                        ok = true;
                    }
                } catch (LicenseException le) {
                    JOptionPane.showMessageDialog(parentFrame, le.getCustomerMessage(), product.getName(), JOptionPane.ERROR_MESSAGE);
                    clearLicenseFromPreferences();
                }
            }
        }
    }

    /**
     * A network failure returns quietly and keeps the stored license. A license error clears it,
     * tells the user and ends the process with status 0.
     */
    public void reactivate() {
        // get a new license from activation server.
        try{
            manager.register();
        } catch (IOException e) {
            return;
        } catch (LicenseException e) {
            clearLicenseFromPreferences();
            JOptionPane.showMessageDialog(parentFrame, "An error has occurred: " + e.getCustomerMessage() + " Please contact support.", product.getName(), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // update license in preferences.
        try {
            // Replaces the stored license with the one just registered; failures to encode it or
            // to flush are ignored.
            prefs.put("license3.0", manager.getEncodedLicense());
            prefs.flush();
        } catch (BackingStoreException e1) {
        } catch (LicenseException e) {
        }
    }

    /**
     * Server deregistration must succeed before the local license is erased; otherwise the user is
     * told and nothing changes. On success the process ends with status 4.
     */
    public void deactivate() {
        try {
            manager.deRegister();
        } catch (LicenseException e) {
            JOptionPane.showMessageDialog(parentFrame, "<html>Could not reach Activation server.<br><br>Please make sure your computer is connected to the internet.", product.getName(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Clear stored license.
        try {
            prefs.put("license3.0", "");
            prefs.flush();
        } catch (BackingStoreException e1) {
        }
        JOptionPane.showMessageDialog(parentFrame, "<html>Deactivation complete. Press Ok to exit.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
        System.exit(4);
    }

    // This method will clear trial License (if any) so when loadProperties will be called required license will be found.
    public void clearTrialLicense() {
        // remove stored trial license.
        try {
            prefs.put("license3.0", "");
            prefs.flush();
        } catch (BackingStoreException e1) {
        }
    }

    /**
     * Repeats until the manager holds a license. For example, a corrupted stored value makes
     * configure throw, so it is cleared and the error shown. The second pass then reads an empty
     * string and opens the activation dialog.
     */
    public void loadProperties()
    {
        while (!manager.hasLicense())
        {
            String encoded_license = prefs.get("license3.0", "");

            if (encoded_license.length() == 0)
            {
                // Each ActivationDialog is modal and its constructor returns only after the dialog
                // is hidden, so this loop reopens it until activation gives the manager a license.
                // The Exit button ends the process instead.
                while (!manager.hasLicense())
                    new ActivationDialog(true);

                return;
            }
            else
            {
                try
                {
                    manager.configure(encoded_license, product, productVersion);
                }
                catch (LicenseException e)
                {
                    e.printStackTrace();
                    try {
                        prefs.put("license3.0", "");
                        prefs.flush();
                    } catch (BackingStoreException e1) {
                    }
                    JOptionPane.showMessageDialog(parentFrame, e.getCustomerMessage(), product.getName(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Opens the dialog in update mode, where the code field is read-only and doActivate reuses the
     * stored code instead of the field text.
     */
    public void updateProperties()
    {
        new ActivationDialog(false);
    }

    /**
     * Never shown itself; used as an owner for dialogs so they carry the product icon.
     */
    static class HiddenJFrame extends JFrame {
        HiddenJFrame() {
            setIconImage(Icons.getImage("fmlogo2.png"));
        }
    }
    /**
     * A modal form that is built, filled and shown entirely in its constructor. setVisible(true)
     * at the end blocks until a button hides the dialog or exits the process.
     */
    class ActivationDialog extends JDialog {
        boolean isNewInstall = true;

        JTextField code = new JTextField(40);
        JTextField computer = new JTextField(10);
        JTextField email = new JTextField(50);
        JButton activate = new JButton("Activate");
        JButton exit = new JButton("Exit");
        JButton trial = new JButton("Trial");

        /**
         * Keeps the two buttons opposite: Trial is enabled while the code field is empty and
         * Activate once it holds any character.
         */
        class CodeListener implements DocumentListener
        {
            public void changedUpdate(DocumentEvent e)
            {
                disableIfEmpty(e);
            }

            public void insertUpdate(DocumentEvent e)
            {
                disableIfEmpty(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                disableIfEmpty(e);
            }

            public void disableIfEmpty(DocumentEvent e)
            {
                trial.setEnabled(e.getDocument().getLength() <= 0);
                activate.setEnabled(e.getDocument().getLength() > 0);
            }
        }

        ActivationDialog(boolean isnewinstall)
        {
            // Owned by a new hidden frame; in update mode the title gains an "Update " prefix.
            super(new HiddenJFrame(), (isnewinstall ? "" : "Update ") + product.getName() + " Activation", true);

            isNewInstall = isnewinstall;
            String startMessage = isNewInstall
                    ?
                    "<html>Welcome to " + product.getName() + "!<br><br>Before you can use this software you must activate it using the activation code that has been emailed to you. " +
                            "Please copy and paste this code into the field below.<br><br>You may also select a unique name to identify this installation. " +
                            "This will be used to help identify which computer you are using if you contact technical support. If you install " + product.getName() + " on multiple computers, be sure to use a different name for each." +
                            (product.getAllowTrial() ? "<br><br>To run as a trial version, just enter your Email and press the Trial button." : "")
                    :
                    "<html>Use this form to update your activation information.  You do not have to reenter your activation code."
                    ;

            // The Trial button and the trial hints in the text and the button row appear only when
            // the product allows trials.
            trial.setVisible(product.getAllowTrial());
            JInsetPanel main =
                    new LeftSidePanel(
                            0, 2,
                            true,
                            new Object[] {
                                    startMessage,
                                    40,
                                    "E-mail (required)", email,
                                    2,
                                    "Computer Name (e.g. \"Jim's Laptop\")",
                                    computer,
                                    "Activation Code" + (product.getAllowTrial() ? " (leave empty for Trial)" : ""),
                                    code,
                                    20,
                                    product.getAllowTrial() ? new FlowPanel(1, 10, 10, new Object[] { trial, 50, activate, exit}) : new FlowPanel(1, 10, 10, new Object[] { activate, exit })
                            });

            main.setInsets(20);
            // The new-install layout is taller to fit the longer welcome text.
            main.setPreferredSize(new Dimension(400, isNewInstall ? 525 : 350));

            if (isNewInstall)
            {
                // Starts disabled because the code field is empty; CodeListener enables it when
                // text is typed.
                activate.setEnabled(false);

                String es =  prefs.get(PREF_STOREDEMAIL, "");
                email.setText(es);
                String cn = prefs.get(PREF_STOREDCPUNAME, "");
                // Prefers the name saved by the last activation. Otherwise it asks the OS for the
                // machine name on Windows or macOS, and leaves the field blank on other systems.
                if (cn.length() > 0) {
                    computer.setText(cn);
                } else {
                    if (System.getProperty("os.name").startsWith("Win"))
                        computer.setText(LicenseUtilities.getWindowsComputerName());
                    if (System.getProperty("os.name").startsWith("Mac"))
                        computer.setText(LicenseUtilities.getMacOSXComputerName());
                }

                // doActivate reads this flag back to decide whether to use the typed code or the
                // stored one.
                manager.setIsNewInstall(true);
            }
            else
            {
                code.setEditable(false);
                // Shows only the first and last five characters of the stored code. For example, a
                // code ABCDE12345VWXYZ is shown as ABCDE...VWXYZ.
                code.setText(
                        getInstance().getCode().substring(0, 5) + "..." +
                                getInstance().getCode().substring(getInstance().getCode().length() - 5));
                email.setText(getInstance().getEmail());
                computer.setText(getInstance().getComputer());

                manager.setIsNewInstall(false);

                exit.setText("Cancel");
                activate.setText("Update");
            }

            // Added after the fields are filled, so the masked code set in update mode does not
            // fire the listener.
            code.getDocument().addDocumentListener(new CodeListener());

            activate.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Checks in order that the code, the computer name and an e-mail
                            // containing "@" are present. The dialog hides only when doActivate
                            // reports success, so a failed attempt leaves the form open for
                            // another try.
                            if (code.getText().trim().length() < 1) {
                                JOptionPane.showMessageDialog(parentFrame, "Invalid Activation Code.", product.getName(), JOptionPane.ERROR_MESSAGE);
                            } else if (computer.getText().trim().length() < 1) {
                                JOptionPane.showMessageDialog(parentFrame, "Please enter a computer name.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
                            } else if (email.getText().trim().length() < 1 || email.getText().indexOf("@") < 0) {
                                JOptionPane.showMessageDialog(parentFrame, "Please enter a valid e-mail address.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                if (doActivate(code.getText().trim(), computer.getText().trim(), email.getText().trim()))
                                    setVisible(false);
                            }
                        }
                    });

            trial.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (computer.getText().trim().length() < 1) {
                                JOptionPane.showMessageDialog(parentFrame, "Please enter a computer name.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
                            } else if (email.getText().trim().length() < 1 || email.getText().indexOf("@") < 0) {
                                JOptionPane.showMessageDialog(parentFrame, "Please enter a valid e-mail address.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                // A trial activation sends LicenseManager.TRIALCODE in place of a
                                // user code and needs no code text.
                                if (doActivate(LicenseManager.TRIALCODE, computer.getText().trim(), email.getText().trim()))
                                    setVisible(false);
                            }
                        }
                    });

            // In new-install mode Exit ends the process with status 1, since loadProperties would
            // otherwise reopen the dialog. In update mode it just hides the dialog.
            if (isNewInstall)
            {
                exit.addActionListener(
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                System.exit(1);
                            }
                        });
            }
            else
            {
                exit.addActionListener(
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                setVisible(false);
                            }
                        });
            }

            getContentPane().add(main);

            // The window's close button does nothing, so only the dialog's buttons can dismiss it.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

            pack();

            Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();

            // Centres the packed dialog on screen; for example, a 1920-pixel-wide screen and a
            // 420-pixel-wide dialog give x = 750.
            int x = (dimScreen.width - getWidth()) / 2;
            int y = (dimScreen.height - getHeight()) / 2;

            setLocation(x, y);
            setVisible(true);
        }
    }

    /**
     * In update mode the stored code replaces the argument. The manager is configured with this
     * machine's UID and then registered, and success becomes true only if both steps return. An
     * "All available licenses have been used" error with support level NONE offers to open the
     * license manager for the account. Other errors are simply shown.
     */
    private boolean doActivate(String exitCode, String exitComputer, String exitEmail)
    {
        boolean success = false;
        try {
            String unlockCode = manager.getIsNewInstall() ? exitCode : getInstance().getCode();
            manager.configure(unlockCode, exitComputer, determineUID(), product, exitEmail, productVersion);
            // get a new license from activation server.
            manager.register();

            success = true;
        } catch (java.io.IOException e) {
            JOptionPane.showMessageDialog(parentFrame, "Connection with the license server failed. Please contact support. \n - " + e.getMessage(), product.getName(), JOptionPane.ERROR_MESSAGE);
        } catch (LicenseException e) {
            if (e.getCustomerMessage().equalsIgnoreCase("All available licenses have been used") && e.getSupportLevel() == SupportLevel.NONE) {
                if (JOptionPane.showConfirmDialog(parentFrame, e.getCustomerMessage() + ".  Do you want to manage/revoke the activations associated with your account now?", product.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION)
                    LicenseManager.getInstance().launchLicenseManager(product.getName(), e.getSalesForceId());
            } else
                JOptionPane.showMessageDialog(parentFrame, e.getCustomerMessage(), product.getName(), JOptionPane.ERROR_MESSAGE);
        }

        // This saving block runs whether or not registration succeeded, and any exception in it is
        // swallowed, so the returned value reflects registration alone.
        try {
            prefs.put("license3.0", manager.getEncodedLicense());
            prefs.put(PREF_STOREDEMAIL, exitEmail);
            prefs.put(PREF_STOREDCPUNAME, exitComputer);
            prefs.flush();

            // A new install shows either the trial welcome dialog plus a trial notification or an
            // "activated" message. An update reports only when registration succeeded.
            if (manager.getIsNewInstall())
            {
                if (getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
                    TrialWelcomeDialog.ShowDialog(product);
                    
	                // send trial notification
	                LicenseManager.getInstance().postTrialNotification(exitEmail, getInstance().getProduct());
                } else
                    JOptionPane.showMessageDialog(parentFrame, "Software Activated.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
            } else if (success) {
                JOptionPane.showMessageDialog(parentFrame, "Information has been updated.", product.getName(), JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (Exception e) { }

        return success;
    }

    /**
     * Windows tries the C: drive serial, then the motherboard serial, then the disk ID, and falls
     * back to "WinUnknown". macOS accepts the drive serial only if it has at least 5 characters,
     * otherwise "MacUnknown". Any other OS uses its os.name string, so all such machines share one
     * UID. verify compares this value with the license's stored computer ID.
     */
    private String determineUID()
    {
        if (System.getProperty("os.name").startsWith("Win"))
        {
            String result = LicenseUtilities.getWindowsHardDriveSerialNumber("C");
            if (result == null)
                result = LicenseUtilities.getWindowsMotherboardSerialNumber();
            if (result == null)
                result = LicenseUtilities.getWindowsHardDiskID();
            if (result == null)
                result = "WinUnknown";
            return result;
        }
        else if (System.getProperty("os.name").startsWith("Mac"))
        {
            String result = LicenseUtilities.getMacOSXHardDriveSerialNumber();
            if (result == null || result.length() < 5)
                result = "MacUnknown";
            return result;
        }

        return System.getProperty("os.name");
    }

    /**
     * Like the other accessors below, it first calls loadProperties, which can block on the
     * activation dialog, and turns a LicenseException into an empty result.
     */
    public String getSalesforceID()
    {
        String result = "";
        loadProperties();
        try
        {
            result = manager.getSalesForceId();
        }
        catch (LicenseException e)
        {
            result = "";
        }
        return result;
    }

    public String getSalesforceHash()
    {
        return getSalesforceHash(getSalesforceID());
    }

    /**
     * Hashes the ID joined with this class's fully qualified name; for ID "X" the input is
     * "Xcom.wellarel.commons.license.License". Returns null if hashing throws.
     */
    public static String getSalesforceHash(String salesForceID) {
        try {
            return SHA1.hash(salesForceID + License.class.getName());
        } catch (Exception e) {
            return null;
        }
    }

    public String getName()
    {
        String result = "";
        loadProperties();
        try
        {
            result = manager.getCustomer().getId();
        }
        catch (LicenseException e)
        {
            result = "";
        }
        return result;
    }

    public String getOrganization()
    {
        String result = "";
        loadProperties();
        try
        {
            result = manager.getCustomer().getOrganization();
        }
        catch (LicenseException e)
        {
            result = "";
        }
        return result;
    }

    public String getUID()
    {
        String result = "";
        loadProperties();
        try
        {
            result = manager.getComputerId();
        }
        catch (LicenseException e)
        {
            result = "";
        }
        return result;
    }

    public String getSecret()
    {
        String result = "";
        loadProperties();
        try
        {
            result = manager.getSecret();
        }
        catch (LicenseException e)
        {
            result = "";
        }
        return result;
    }

    /**
     * Always returns 1, but only after a license has been loaded.
     */
    public int getVersion()
    {
        loadProperties();
        return 1;
    }

    /**
     * Unlike the empty-string accessors above, this and the following getters return null when the
     * manager throws.
     */
    public String getComputer()
    {
        String result = null;
        loadProperties();
        try
        {
            result = manager.getComputerName();
        }
        catch (LicenseException e)
        {
        }
        return result;
    }

    public String getEmail()
    {
        String result = null;
        loadProperties();
        try
        {
            result = manager.getEmail();
        }
        catch (LicenseException e)
        {
        }
        return result;
    }

    public Product getProduct()
    {
        loadProperties();
        return manager.getProduct();
    }

    public String getCode()
    {
        String result = null;
        loadProperties();
        try
        {
            result = manager.getCode();
        }
        catch (LicenseException e)
        {
        }
        return result;
    }

    public SupportLevel getSupportLevel()
    {
        SupportLevel result = null;
        loadProperties();
        try
        {
            result = manager.getSupportLevel();
        }
        catch (LicenseException e)
        {
        }
        return result;
    }

    /**
     * Tries each level in toReverseArrayList order and rereads the product features each time.
     * Feature names BLACK, ELITE, PREMIERE and PRO count as ADVANCED. The first level with a
     * matching, unexpired feature wins, and TRIAL is the default. For example, an unexpired PRO
     * feature returns ADVANCED when the loop reaches that level.
     */
    public ProductLevel getProductLevel()
    {
        for (ProductLevel productLevel : ProductLevel.toReverseArrayList())
        {
            try
            {
                IProduct p = manager.getProductInfo(getProduct());
                Iterator<com.wellarel.commons.license.xml.Feature> iter = ((com.wellarel.commons.license.xml.Product)p).getFeatures().iterator();
                while(iter.hasNext()) {
                    com.wellarel.commons.license.xml.Feature feature = iter.next();
                    String fname = feature.getName();
                    if (fname.equalsIgnoreCase("BLACK") || fname.equalsIgnoreCase("ELITE") || fname.equalsIgnoreCase("PREMIERE") || fname.equalsIgnoreCase("PRO")) {
                        fname = "ADVANCED";
                    }
                    if (fname.equalsIgnoreCase(productLevel.name()) && !feature.hasExpired())
                        return productLevel;
                }
            }
            catch (LicenseException e)
            {
            }
        }

        return ProductLevel.TRIAL;
    }

    /**
     * Same walk as getProductLevel, but an expired match is remembered from the first level in
     * order that had one. That level is returned only if no level has an unexpired match.
     */
    public ProductLevel getProductLevelIncludeExpired()
    {
        ProductLevel result = null;

        for (ProductLevel productLevel : ProductLevel.toReverseArrayList())
        {
            try
            {
                IProduct p = manager.getProductInfo(getProduct());
                Iterator<com.wellarel.commons.license.xml.Feature> iter = ((com.wellarel.commons.license.xml.Product)p).getFeatures().iterator();
                while(iter.hasNext()) {
                    com.wellarel.commons.license.xml.Feature feature = iter.next();
                    String fname = feature.getName();
                    if (fname.equalsIgnoreCase("BLACK") || fname.equalsIgnoreCase("ELITE") || fname.equalsIgnoreCase("PREMIERE") || fname.equalsIgnoreCase("PRO")) {
                        fname = "ADVANCED";
                    }
                    if (fname.equalsIgnoreCase(productLevel.name()))
                    {
                        if (!feature.hasExpired())
                            return productLevel;
                        else if (result == null)
                            result = productLevel;
                    }
                }
            }
            catch (LicenseException e)
            {
            }
        }

        if (result == null)
            result = ProductLevel.TRIAL;

        return result;
    }

    /**
     * True when the current unexpired level is equal to or better than the minimum by
     * ProductLevel's own comparison.
     */
    public boolean isAtLeastProductLevel(ProductLevel minimumLevel)
    {
        boolean result = false;
        if (getProductLevel().iSEqualOrBetter(minimumLevel))
            result = true;
        return result;
    }

    public boolean isAtLeastExpiredProductLevel(ProductLevel minimumLevel)
    {
        boolean result = false;
        if (getProductLevelIncludeExpired().iSEqualOrBetter(minimumLevel))
            result = true;
        return result;
    }

    public String getLevelString()
    {
        return getProductLevel().toString();
    }

    public String getLevelStringIncludeExpired()
    {
        return getProductLevelIncludeExpired().toString();
    }

    /**
     * Reads the product field directly instead of calling getProduct, so it never triggers
     * loadProperties. Returns null when there is no product info or the manager throws.
     */
    public Date getExpiration()
    {
        Date result = null;
        try
        {
            IProduct p = manager.getProductInfo(product);
            if (p != null)
                result = p.getOffsetExpires();
        }
        catch (LicenseException e)
        {
        }
        return result;
    }

    public String getExpirationString()
    {
        Date result = getExpiration();
        if (result != null)
        {
            // Formats in the default locale's long date style; the empty string means no known
            // expiration.
            return DateFormat.getDateInstance(DateFormat.LONG).format(result);
        }
        return "";
    }

    /**
     * Matches the feature name case-insensitively, without the level aliasing that getProductLevel
     * applies. Returns null when no feature matches or the manager throws.
     */
    public com.wellarel.commons.license.xml.Feature getFeature(String name)
    {
        try
        {
            IProduct p = manager.getProductInfo(getProduct());
            Iterator<com.wellarel.commons.license.xml.Feature> iter = ((com.wellarel.commons.license.xml.Product)p).getFeatures().iterator();
            while(iter.hasNext())
            {
                com.wellarel.commons.license.xml.Feature feature = iter.next();
                String n = feature.getName();
                if (n.equalsIgnoreCase(name)) {
                    return feature;
                }
            }
        }
        catch (LicenseException e)
        {
        }
        return null;
    }

    public boolean isReadonly() {
        return isReadonly(false);
    }

    /**
     * With prompt true, a read-only session also shows a warning before returning.
     */
    public boolean isReadonly(boolean prompt) {
        if (readonly && prompt)
            JOptionPane.showMessageDialog(parentFrame, "Sorry. This feature is disabled in read-only mode.", product.getName(), JOptionPane.INFORMATION_MESSAGE);

        return readonly;
    }
}
