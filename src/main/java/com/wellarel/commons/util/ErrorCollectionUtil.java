package com.wellarel.commons.util;

import com.wellarel.commons.Commons;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Collects an unhandled error for review by the developers: a report with the time, program
 * version, system, thread and stack trace is printed to the console and appended to error.log in
 * the working directory (beside message.log). Runs as its own thread so the failing code is not
 * held up; failures while collecting are dropped, so collecting can never raise a new error.
 */
public class ErrorCollectionUtil extends Thread {
	public static final String ERROR_FILE = "error.log";

	private final String threadName;
	private final Throwable error;

	public ErrorCollectionUtil(Thread thread, Throwable error) {
		super("ErrorCollection");
		// Only the name is kept, taken now, since the thread may be renamed or ended before this
		// runs.
		this.threadName = thread != null ? thread.getName() : null;
		this.error = error;
	}

	public ErrorCollectionUtil(Throwable error) {
		this(null, error);
	}

	public void run() {
		try {
			String report = getReport();
			// Printed first, so a failure writing the file still leaves the report on the console.
			System.err.print(report);
			// true appends, so reports from earlier runs are kept.
			FileWriter out = new FileWriter(new File(System.getProperty("user.dir"), ERROR_FILE), true);
			try {
				out.write(report);
			} finally {
				out.close();
			}
		} catch (Throwable ignored) {
			// nothing more can be done with it
		}
	}

	String getReport() {
		StringWriter text = new StringWriter();
		PrintWriter pw = new PrintWriter(text);
		pw.println("---- " + new Date() + " " + Commons.getAppName() + " " + Commons.getVersion());
		pw.println("Java " + System.getProperty("java.version") + ", " + System.getProperty("os.name")
				+ " " + System.getProperty("os.version"));
		if (threadName != null) pw.println("Thread: " + threadName);
		error.printStackTrace(pw);
		// Flushed so all that was printed is in the StringWriter before it is read.
		pw.flush();
		return text.toString();
	}
}
