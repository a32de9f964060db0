package com.wellarel.fastdraw.proxy;

/**
 * The proxy server settings: host, port, and the user and password the proxy asks for. Values
 * are strings as typed, empty when unset.
 */
public interface IProxyInfo
{
    /**
     * The setters only hold values in this object. They take effect through applyProxySettings and
     * are kept through save.
     */
    String getProxyHost();

    void setProxyHost(String host);

    String getProxyPort();

    void setProxyPort(String port);

    String getProxyUser();

    void setProxyUser(String user);

    String getProxyPassword();

    void setProxyPassword(String password);

    /** Makes the program's HTTP and HTTPS connections go through this proxy from now on. */
    void applyProxySettings();

    /** Forgets the proxy: clears the values and lets connections go direct again. */
    void delete();

    /** Stores the values, so they are read back by the next getProxyInfo. */
    void save();
}
