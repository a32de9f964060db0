/*
 * Stand-in for the installer's runtime class com.install4j.api.Util, which is not served by any
 * package registry. Only the member that the program calls is here, doing the plain local thing.
 */
package com.install4j.api;

public class Util
{
    /** The user's home folder. */
    public static String getUserHome()
    {
        return System.getProperty("user.home");
    }
}
