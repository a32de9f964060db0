package com.wellarel.commons.util;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.testng.annotations.Test;

public class FileUtilTest {
	/**
	 * The lock of an open project file: a second lock is refused while it is held, and after an
	 * unlock (closing, or overriding a stale lock) the file can be locked again.
	 */
	@Test
	public void lockIsExclusiveUntilUnlocked() throws IOException {
		File dir = Files.createTempDirectory("lock").toFile();
		File fdb = new File(dir, "Plays.fdb");
		try {
			// An unlocked file reports no lock.
			assertFalse(FileUtil.checkLockFile(fdb));
			assertTrue(FileUtil.lockFile(fdb));
			assertTrue(FileUtil.checkLockFile(fdb));
			// A second lock fails while the first is held.
			assertFalse(FileUtil.lockFile(fdb));

			assertTrue(FileUtil.unlockFile(fdb));
			assertFalse(FileUtil.checkLockFile(fdb));
			// After the unlock, the file can be locked again.
			assertTrue(FileUtil.lockFile(fdb));
		} finally {
			// Runs in finally, so the directory and the lock still held go even when an assert
			// fails.
			FileUtil.delete(dir);
		}
		assertFalse(dir.exists());
	}

	/**
	 * Deleting a template directory removes everything below it.
	 */
	@Test
	public void deleteRemovesDirectoryTree() throws IOException {
		File dir = Files.createTempDirectory("templates").toFile();
		File sub = new File(dir, "Side-by-Side");
		assertTrue(sub.mkdir());
		// The file is one level down, so delete has to recurse to remove the directory.
		Files.write(new File(sub, "Small Image").toPath(), new byte[] { 1 });
		FileUtil.delete(dir);
		assertFalse(dir.exists());
	}
}
