package com.wellarel.fastdraw;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

/**
 * Start-up tweaks for Mac OS X, made before any window exists: the menu bar goes to the top of
 * the screen under the program's name, and the application menu's About and Quit go through the
 * program's own About box and close handling (so Quit offers to save first). On other systems
 * nothing is changed.
 */
public class MacOSXCustomizations
{
    public MacOSXCustomizations()
    {
        // The default "" keeps a missing property from throwing.
        if (!System.getProperty("os.name", "").startsWith("Mac OS X"))
            return;

        // These are read when AWT starts, so they only take effect before the first window exists.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("apple.awt.application.name", "FastDraw");

        Desktop desktop = Desktop.getDesktop();
        // setAboutHandler throws UnsupportedOperationException where the action is unsupported.
        if (desktop.isSupported(Desktop.Action.APP_ABOUT))
        {
            desktop.setAboutHandler(new AboutHandler()
            {
                public void handleAbout(AboutEvent e)
                {
                    // Clicking the menu item shows the same About box as the program's menu does.
                    FastDrawGUI.currentMenubar().aboutMenuItem.doClick();
                }
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
        {
            desktop.setQuitHandler(new QuitHandler()
            {
                public void handleQuitRequestWith(QuitEvent e, QuitResponse response)
                {
                    // exit() ends the program; a close the user cancels keeps it running.
                    if (Menubar.closeAction(FastDrawGUI.getUI().getFrame()))
                        FastDrawGUI.getInstance().exit();
                    else
                        response.cancelQuit();
                }
            });
        }
    }
}
