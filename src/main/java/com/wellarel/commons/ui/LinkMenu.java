package com.wellarel.commons.ui;

import com.wellarel.commons.util.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * A menu of web links read from a list at a URL, such as the help videos. Each line of the list is
 * <pre>mask1 TAB mask2 TAB title TAB url</pre>
 * with the masks as integers (decimal, or hex with 0x); a line of just "-" is a separator, and
 * blank lines and lines starting with # are skipped. A link is listed when its masks share a bit
 * with the menu's masks (the sport and the product level, say); a menu mask of 0 lists every link.
 * <p/>
 * The list is fetched in the background the first time the menu is built and kept; where it can't
 * be fetched the menu stays empty, and the next rebuild tries again.
 */
public class LinkMenu extends JMenu {
    private static final int TIMEOUT = 10000;

    private final String listURL;
    private int mask1;
    private int mask2;
    /**
     * null until the first successful fetch, then kept and never fetched again.
     */
    private List<Link> links;
    /**
     * Keeps a second fetch thread from starting while one is running.
     */
    private boolean fetching;

    static class Link {
        final int mask1;
        final int mask2;
        final String title;
        final String url;

        Link(int mask1, int mask2, String title, String url) {
            this.mask1 = mask1;
            this.mask2 = mask2;
            this.title = title;
            this.url = url;
        }

        boolean isSeparator() {
            return title == null;
        }
    }

    public LinkMenu(String title, String listURL, int mask1, int mask2) {
        super(title);
        this.listURL = listURL;
        this.mask1 = mask1;
        this.mask2 = mask2;
    }

    public void setMask1(int mask1) {
        this.mask1 = mask1;
    }

    public void setMask2(int mask2) {
        this.mask2 = mask2;
    }

    /**
     * Fills the menu with the links the masks select, fetching the list first if it has not been
     * fetched yet.
     */
    public void rebuildMenu() {
        if (links == null) {
            fetch();
            // The menu keeps its items for now; a successful fetch calls back into this method.
            return;
        }
        removeAll();
        boolean separatorDue = false;
        for (final Link link : links) {
            if (link.isSeparator()) {
                // A separator counts only once something is in the menu, so leading ones are
                // dropped, a run of them adds one, and one with no listed link after it adds none.
                separatorDue = getMenuComponentCount() > 0;
                continue;
            }
            // A link must match on both masks.
            if (!matches(link.mask1, mask1) || !matches(link.mask2, mask2)) {
                continue;
            }
            if (separatorDue) {
                addSeparator();
                separatorDue = false;
            }
            add(new AbstractAction(link.title) {
                public void actionPerformed(ActionEvent e) {
                    BrowserLauncher.openURL(link.url);
                }
            });
        }
    }

    private static boolean matches(int linkMask, int menuMask) {
        // Link mask 0x6 matches menu mask 0x2 but not 0x1; a link mask of 0 matches only a menu
        // mask of 0.
        return menuMask == 0 || (linkMask & menuMask) != 0;
    }

    private void fetch() {
        if (fetching) {
            return;
        }
        fetching = true;
        // The read runs off the event thread, so a slow server doesn't freeze the UI.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<Link> read = null;
                try {
                    read = readLinks(new URL(listURL));
                } catch (IOException e) {
                    // no list: the menu stays empty until the next rebuild
                }
                final List<Link> result = read;
                // The result is handed to the event thread, where links, fetching and the menu are
                // changed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Cleared on failure as well, so the next rebuild fetches again.
                        fetching = false;
                        if (result != null) {
                            links = result;
                            rebuildMenu();
                        }
                    }
                });
            }
        }, "LinkMenu " + getText());
        // Daemon, so a hanging read doesn't keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the link list at url. Lines that are not in the list format are skipped.
     */
    static List<Link> readLinks(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // Each limit is 10 s; a timeout surfaces as an IOException.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        List<Link> result = new ArrayList<Link>();
        // Read as UTF-8 whatever the server declares; the reader is closed on every path.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Trimmed first, so an indented # line is skipped and " - " is a separator.
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("-")) {
                    // A null title is what marks a separator.
                    result.add(new Link(0, 0, null, null));
                    continue;
                }
                // split drops trailing empty fields, so a line with an empty url has 3 fields and
                // is skipped; an extra tab gives 5 and is skipped too.
                String[] fields = line.split("\t");
                if (fields.length != 4) {
                    continue;
                }
                try {
                    // decode also takes #hex, a sign, and a leading 0 as octal, so "010" reads as
                    // 8.
                    result.add(new Link(Integer.decode(fields[0].trim()), Integer.decode(fields[1].trim()),
                            fields[2].trim(), fields[3].trim()));
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        }
        return result;
    }
}
