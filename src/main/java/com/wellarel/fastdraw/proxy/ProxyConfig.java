package com.wellarel.fastdraw.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The proxy settings of the program, kept in the user's java.util.prefs preferences (node of this
 * package: host, port, user, password). Applying them sets the JVM's http/https proxy properties,
 * which every URL connection of the program follows, and answers the proxy's password request
 * with the stored user and password.
 */
public class ProxyConfig implements IProxyInfo
{
    /**
     * These keys name the stored preferences; renaming one makes earlier saved settings
     * unreadable.
     */
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String USER = "user";
    private static final String PASSWORD = "password";

    private static final String[] SCHEMES = { "http", "https" };

    private final Preferences preferences;
    private String host;
    private String port;
    private String user;
    private String password;

    /**
     * Absent keys read as empty strings, so a fresh object starts with no nulls.
     */
    private ProxyConfig(Preferences preferences)
    {
        this.preferences = preferences;
        host = preferences.get(HOST, "");
        port = preferences.get(PORT, "");
        user = preferences.get(USER, "");
        password = preferences.get(PASSWORD, "");
    }

    /** The stored settings; each call reads them afresh. */
    public static IProxyInfo getProxyInfo()
    {
        // Separate calls give separate objects; one sees another's changes only after they are
        // saved.
        return new ProxyConfig(Preferences.userNodeForPackage(ProxyConfig.class));
    }

    public String getProxyHost()
    {
        return host;
    }

    public void setProxyHost(String host)
    {
        this.host = host;
    }

    public String getProxyPort()
    {
        return port;
    }

    public void setProxyPort(String port)
    {
        this.port = port;
    }

    public String getProxyUser()
    {
        return user;
    }

    public void setProxyUser(String user)
    {
        this.user = user;
    }

    public String getProxyPassword()
    {
        return password;
    }

    public void setProxyPassword(String password)
    {
        this.password = password;
    }

    /**
     * An empty port leaves the JVM default (80 for http, 443 for https); an empty user sends no
     * credentials.
     */
    public void applyProxySettings()
    {
        // http and https always get the same host and port.
        for (String scheme : SCHEMES)
        {
            System.setProperty(scheme + ".proxyHost", host);
            if (port.length() > 0)
                System.setProperty(scheme + ".proxyPort", port);
            else
                System.clearProperty(scheme + ".proxyPort");
        }
        if (user.length() > 0)
        {
            // The user and password are captured here. Later setter calls change nothing until
            // applyProxySettings runs again.
            final PasswordAuthentication credentials = new PasswordAuthentication(user, password.toCharArray());
            Authenticator.setDefault(new Authenticator()
            {
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    // only the proxy is answered, never a web site asking for a login
                    return getRequestorType() == RequestorType.PROXY ? credentials : null;
                }
            });
        }
        else
        {
            // The default Authenticator is JVM-wide, so this also removes any other default set
            // elsewhere in the program.
            Authenticator.setDefault(null);
        }
    }

    public void delete()
    {
        host = "";
        port = "";
        user = "";
        password = "";
        for (String scheme : SCHEMES)
        {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        // The stored preferences are left as they were. Calling save afterwards removes the keys,
        // because empty values are not stored.
        Authenticator.setDefault(null);
    }

    /** Empty values are removed from the preferences rather than stored. */
    public void save()
    {
        put(HOST, host);
        put(PORT, port);
        put(USER, user);
        put(PASSWORD, password);
        try
        {
            preferences.flush();
        }
        catch (BackingStoreException e)
        {
            // kept in memory; written with the next flush of the preferences
        }
    }

    private void put(String key, String value)
    {
        // Null is treated like an empty value.
        if (value == null || value.length() == 0)
            preferences.remove(key);
        else
            preferences.put(key, value);
    }
}
