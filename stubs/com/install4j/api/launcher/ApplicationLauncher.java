/*
 * Stand-in for the installer's runtime class com.install4j.api.launcher.ApplicationLauncher, which
 * is not served by any package registry. Only the callback that the program implements is here.
 */
package com.install4j.api.launcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationLauncher
{
    /** Told of the launched updater: that the program should shut down, and how it exited. */
    public interface Callback
    {
        void exited(int exitValue);

        void prepareShutdown();
    }

    /**
     * Starts the program at the path applicationId with the arguments. The running program has to
     * make way for it, so the callback, if any, is told prepareShutdown once it has started; with
     * blocking, this then waits for it to end and reports its exit value.
     */
    public static void launchApplication(String applicationId, String[] arguments, boolean blocking,
            Callback callback) throws IOException
    {
        List<String> command = new ArrayList<String>();
        // This stub runs applicationId as a program path; install4j takes it as an application ID.
        command.add(applicationId);
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (callback != null)
            callback.prepareShutdown();
        if (blocking)
        {
            try
            {
                int exitValue = process.waitFor();
                if (callback != null)
                    callback.exited(exitValue);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
