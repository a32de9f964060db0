/*
 * Stand-in for the installer's runtime class com.install4j.api.launcher.ApplicationLauncher, which
 * is not served by any package registry. Only the callback that the program implements is here.
 */
package com.install4j.api.launcher;

public class ApplicationLauncher
{
    /** Told of the launched updater: that the program should shut down, and how it exited. */
    public interface Callback
    {
        void exited(int exitValue);

        void prepareShutdown();
    }
}
