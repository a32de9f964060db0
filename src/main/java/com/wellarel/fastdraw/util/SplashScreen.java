/*
 * Undecorated window that shows a splash image centred on screen with version, build and license
 * details written over it. The constructor sizes the window to the image, centres it, sets the
 * Window.shadow client property to false and captures the whole screen with Robot. paint draws
 * that capture shifted by the window's location, so transparent parts of the image show the
 * desktop behind them, then the image and the text. The text is read from the Commons, License and
 * LicenseManager singletons at every paint.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.CommonsBuildVersion;
import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

import javax.swing.JWindow;

/**
 * Splash screen showing the version and license information.
 */
public class SplashScreen extends JWindow {
    /**
     * Loaded during field initialisation, before the constructor body, so setSize can use the
     * image's dimensions.
     */
    Image image = Resources.createImage("images/fastdrawsplash.png");
    /**
     * Stays null if the screen capture fails, since that exception is swallowed.
     */
    Image background;

    public static final String VERSION = "4.0.5";
    /**
     * Create a new splash screen sized to the splash image and centered on the screen.
     */
    public SplashScreen() {
        super(new Frame());

        setSize(image.getWidth(null), image.getHeight(null));

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring example: a 1920x1080 screen and a 600x400 image put the window at (660, 340).
        setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);

        getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);

        try {
            // Captured while the window is still hidden, so the capture holds only what lies
            // beneath it.
            background = new Robot().createScreenCapture(new Rectangle(0, 0, d.width, d.height));
        } catch (Exception e) {
        }
    }


    public void paint(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);
        // Negative offsets line up screen pixel (locationX, locationY) with the window's origin.
        g.drawImage(background, -getLocation().x, -getLocation().y, null);
        g.drawImage(image, 0, 0, null);

        g.setColor(Color.white);
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 43));

        String version = Commons.getInstance(Sport.class).getDescription();

        g.drawString(version, 325, 231);

        // The license level shares baseline 231 and starts 20 pixels after the measured width of
        // the description drawn in the 43-point font.
        int x = 325+20+g.getFontMetrics().stringWidth(version);

        g.setFont(g.getFont().deriveFont(Font.BOLD, 14));
        g.drawString(License.getInstance().getLevelStringIncludeExpired().toUpperCase(), x, 231);

        g.setFont(g.getFont().deriveFont(Font.BOLD, 10));

        int maxAscent = g.getFontMetrics().getMaxAscent();

        int y = 260;
        int labelX = 105+11;

        g.drawString("VERSION "+VERSION+"   Build [" + CommonsBuildVersion.getVersion() + "] [" + FastDrawBuildVersion.getVersion() + "]", labelX, y+= maxAscent);
        g.drawString("Licensed to: " + License.getInstance().getName()+" ("+License.getInstance().getOrganization()+")", labelX, y+=maxAscent+maxAscent);
        g.drawString("Support Level: " + License.getInstance().getSupportLevel().getName(), labelX, y+=maxAscent);
        // Shows only the first and last five characters of the code; a code shorter than five
        // characters makes substring throw.
        g.drawString("Activation Code: " + License.getInstance().getCode().substring(0, 5)+"..."+ License.getInstance().getCode().substring(License.getInstance().getCode().length() - 5), labelX, y+=maxAscent);
        g.drawString("Computer: " + License.getInstance().getComputer(), labelX, y+=maxAscent);
        g.drawString("FM Server: "+LicenseManager.getInstance().getServerName(), labelX, y+=maxAscent);

        // The expiry line appears only when the license has an expiration.
        if (License.getInstance().getExpiration() != null) {
            g.drawString("Expires on: " + License.getInstance().getExpirationString(), labelX, y+=maxAscent);
        }

        g.drawString("\u00A9 2007-2011 Northwind Graphics Co. All Rights Reserved", labelX, y+=maxAscent+maxAscent);

        // Paired with the Rendering.push at the start of paint.
        Rendering.pop(g);
}

}
