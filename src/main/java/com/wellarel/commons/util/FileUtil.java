package com.wellarel.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers, among them the lock that marks a file as open by a program instance.
 * <p>
 * A file is locked by a lock file beside it (name + ".lck"). The lock stays when the program
 * ends without unlocking, e.g. after a crash; the user may then override it, which unlocks.
 */
public class FileUtil {
	public static final String LOCK_SUFFIX = ".lck";

	private static File getLockFile(File file) {
		// Resolving to an absolute path gives a bare name such as "plays.fdr" a parent, so its
		// lock is "plays.fdr.lck" in the working directory.
		return new File(file.getAbsoluteFile().getParentFile(), file.getName() + LOCK_SUFFIX);
	}

	/**
	 * @return true if the file is locked
	 */
	public static boolean checkLockFile(File file) {
		return getLockFile(file).exists();
	}

	/**
	 * Locks the file.
	 *
	 * @return true if the lock was taken, false if the file was locked already
	 * @throws IOException if the lock file cannot be written
	 */
	public static boolean lockFile(File file) throws IOException {
		// createNewFile checks and creates in one atomic step, so of two instances locking at once
		// only one gets true.
		return getLockFile(file).createNewFile();
	}

	/**
	 * Removes the lock of the file, whoever holds it.
	 *
	 * @return true if the file is not locked any more
	 */
	public static boolean unlockFile(File file) {
		File lock = getLockFile(file);
		// delete is false when no lock exists; the exists check counts that as unlocked.
		return lock.delete() || !lock.exists();
	}

	/**
	 * Copies the contents of from to to, replacing to.
	 */
	public static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// Opened inside the try, so the input is closed even when the target cannot be opened.
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it. A missing file is no error; a
	 * link to a directory is removed without touching what it links to.
	 */
	public static void delete(File file) {
		// Links are not listed, so the recursion never leaves the tree. listFiles is null for
		// plain files and missing paths, which go straight to delete; its false result is ignored.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
