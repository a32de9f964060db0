package com.wellarel.commons.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs work such as server requests off the event thread. Each task is given a title (the
 * feature, e.g. "FastTrade") and a description of what it does; while it runs its worker thread
 * carries that name, and a task that fails with an exception it did not handle itself is passed
 * to the UnhandledExceptionHandler and reported to the user in a dialog over the owner frame.
 */
public class Backgrounder {
	private final JFrame owner;

	// daemon threads, so that pending work never keeps the program from exiting
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Backgrounder");
			thread.setDaemon(true);
			return thread;
		}
	});

	public Backgrounder(JFrame owner) {
		this.owner = owner;
	}

	public Future<?> submit(Runnable task, String title, String description) {
		// Executors.callable makes the Runnable a Callable returning null, so both kinds of task
		// go through the same wrap.
		return executor.submit(wrap(Executors.callable(task), title, description));
	}

	public <V> Future<V> submit(Callable<V> task, String title, String description) {
		return executor.submit(wrap(task, title, description));
	}

	private <V> Callable<V> wrap(final Callable<V> task, final String title, final String description) {
		return new Callable<V>() {
			public V call() throws Exception {
				Thread thread = Thread.currentThread();
				String name = thread.getName();
				// The pool reuses threads, so the name is set per task and put back in finally,
				// and an idle thread does not carry an old task's name.
				thread.setName(title + ": " + description);
				try {
					return task.call();
				} catch (Exception e) {
					report(e, title, description);
					// Rethrown after reporting, so the Future's get still fails with it.
					throw e;
				} catch (Error e) {
					report(e, title, description);
					throw e;
				} finally {
					thread.setName(name);
				}
			}
		};
	}

	private void report(final Throwable t, final String title, final String description) {
		new UnhandledExceptionHandler().uncaughtException(t);
		// The dialog is shown later on the event thread, as Swing requires; the worker does not
		// wait for it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(owner,
						"<html>" + description + " failed.<br><br>" + t, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
