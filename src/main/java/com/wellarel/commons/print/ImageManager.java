/*
 * Finds image files either as plain local paths or under an "images" cache folder in the working
 * directory. Paths that start with a cache prefix and are missing locally are queued for a
 * background fetcher thread. That thread downloads the image from serverURL, checks that it
 * decodes, saves it and reports back to the task on the Swing event thread. The queue and
 * currentDownload are guarded by the fetcher thread's monitor, which prepImage, the fetcher and
 * clearCache all lock. init must run first to set the server and, at ADVANCED license level, start
 * the thread. Loaded icons are also kept in memory, keyed by path, or by path plus size for scaled
 * icons.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ImageManager
{
	public static final String
			PLAYER_PREFIX = "players",
			LOGO_PREFIX = "logos",
			CUSTOM_PREFIX = "custom";

	private static final String imagesFolder = new File(System.getProperty("user.dir"), "images").getAbsolutePath();
	private static final int BUFFER = 9 * 1000;
	/**
	 * Read buffer reused by every downloadImageData call, which here runs on the fetcher thread.
	 */
	private static final byte buf[] = new byte[BUFFER];
	private static JFrame appFrame = null;
	private static String serverURL = null;

	/**
	 * Subclasses override imageReady and imageUnavailable. prepImage calls them directly on the
	 * caller's thread, with imageReady(false). The fetcher calls them through invokeLater, with
	 * imageReady(true).
	 */
	public static class ImageTask
	{
		String path;

		public ImageTask(String path)
		{
			// A null path stays null, so prepImage reports it unavailable.
			this.path = path == null? null: fixPath(path);
		}

		public void imageReady(boolean didDownload) {}
		@SuppressWarnings("unused") public void imageUnavailable() {}

		/**
		 * Return true if this task was caused by a request on the same server file
		 * path.
		 */
		public boolean samePath(String path) {
			return path.equals(this.path);
		}

		Runnable whenReady() {
			return new Runnable() {
				public void run() {imageReady(true);}
			};
		}

		Runnable whenUnavailable() {
			return new Runnable() {
				public void run() {imageUnavailable();}
			};
		}

		@Override public boolean equals(Object o)
		{
			// Needs the same path and the same concrete class, so prepImage skips a request only
			// when an equal task of the same type is already waiting.
			return o instanceof ImageTask && path.equals(((ImageTask)o).path) && this.getClass() == o.getClass();
		}
	}

	private static final ArrayList<ImageTask> queue = new ArrayList<ImageTask>();
	private static File currentDownload = null;

	private static final Thread imageFetcherThread = new Thread("Image Fetcher") {
		@Override public void run()
		{
			//noinspection InfiniteLoopStatement
			loop:
			while(true) {
				try {
					ImageTask task = null;
					// Waits on the monitor until prepImage adds a task and notifies.
					synchronized (imageFetcherThread) {
						assert currentDownload == null;
						while(queue.size() == 0) {
							try {imageFetcherThread.wait();}
							catch (InterruptedException e) {continue loop;}
						}
						task = queue.remove(0);
						// Set under the lock so clearCache can wait until this download finishes
						// before deleting the folder.
						currentDownload = new File(imagesFolder + '/' + task.path);
					}
					try {
						String path = task.path;
						// Downloads only when no readable file exists, for example when an earlier
						// task for the same path has not already fetched it.
						if (!currentDownload.exists() || !currentDownload.canRead()) {
							if (!currentDownload.getParentFile().exists())
								if (!currentDownload.getParentFile().mkdirs()) throw new IOException("Couldn't create image directory");
							byte[] imageData = downloadImageData(path);
							// A null result saves nothing and throws nothing, so the task still
							// receives imageReady.
							if (imageData != null) saveDownloadedImage(imageData, currentDownload);
						}
						SwingUtilities.invokeLater(task.whenReady());
					}
					catch(Exception x) {
						// Any failure, such as mkdirs failing or an I/O error, reports the task as
						// unavailable on the event thread.
						SwingUtilities.invokeLater(task.whenUnavailable());
					}
					finally{
						synchronized(imageFetcherThread) {
							currentDownload = null;
							// Wakes clearCache if it is waiting for this download to end.
							imageFetcherThread.notifyAll();
						}
					}
				}
				catch (Exception e) {
					// Catches anything that escapes, so the loop keeps running.
					new UnhandledExceptionHandler().uncaughtException(e);
				}
			}
		}
	};

	/**
	 * Builds the URL from serverURL plus the path with spaces encoded, so "logos/a b.png" becomes
	 * serverURL + "logos/a%20b.png". Reads to end of stream and returns null when a known
	 * Content-Length differs from the bytes read or when checkImage rejects the data.
	 */
	static byte[] downloadImageData(final String PATH) throws IOException
	{
		// Collect image data
		InputStream is;
		URL url = new URL(serverURL + PATH.replace(" ", "%20"));
		URLConnection connection = url.openConnection();
		is = connection.getInputStream();
		// Data is collected whatever the Content-Length header says; when the header is present,
		// a short read is caught by the length check below.
		int length = connection.getContentLength();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(length > 0? length: BUFFER);
		int chunkSize;
		while((chunkSize = is.read(buf)) != -1) {
			bytes.write(buf, 0, chunkSize);
		}
		is.close();
		byte[] data = bytes.toByteArray();
		if((length >= 0 && data.length != length) || !checkImage(data)) data = null;
		return data;
	}

	/**
	 * On a write failure the partial file is deleted and the exception is rethrown, so the fetcher
	 * reports the task as unavailable.
	 */
	static void saveDownloadedImage(byte[] data, File file) throws IOException
	{
		try {
			OutputStream os = new FileOutputStream(file);
			os.write(data, 0, data.length);
			os.flush();
			os.close();
		}
		catch (IOException t) {
			file.delete();
			throw t;
		}
	}

	/**
	 * Has the Toolkit decode the bytes and polls checkImage until ERROR, ABORT or ALLBITS is set.
	 * Returns true only if neither ERROR nor ABORT is set.
	 */
	static boolean checkImage(final byte[] data)
	{
		ImageObserver iobs = new ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
			{
				return true;
			}
		};
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.createImage(data);
		toolkit.prepareImage(image, -1, -1, iobs);
		int status;
		while(((status = toolkit.checkImage(image, -1, -1, iobs)) & (ImageObserver.ERROR | ImageObserver.ABORT | ImageObserver.ALLBITS)) == 0) {}
		return (status & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0;
	}

	/**
	 * Below ADVANCED the fetcher never starts, and prepImage reports cache paths as unavailable
	 * instead of queuing them. A second call at ADVANCED would start the same Thread again, which
	 * Thread rejects with IllegalThreadStateException.
	 */
	public static void init(JFrame frame, String server)
	{
		appFrame = frame;
		serverURL = server;
		if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) return;
		imageFetcherThread.start();
	}

	private static String fixPath(String path)
	{
			// Trims, turns double quotes into single quotes and backslashes into slashes, so "
			// logos\a.png" becomes "logos/a.png".
			return path.trim().replace('"', '\'').replace('\\', '/');
	}

	public static boolean isCachePath(String path)
	{
		// This is a plain prefix test, so "logosX.png" also counts as a cache path.
		return path.startsWith(LOGO_PREFIX) || path.startsWith(PLAYER_PREFIX) || path.startsWith(CUSTOM_PREFIX);
	}

	public static boolean register(String path)
	{
		return prepImage(new ImageTask(path));
	}

	/**
	 * Returns true when the outcome was settled here and the callback has already run on this
	 * thread. Returns false when the task was queued, or an equal task is already queued, and a
	 * callback will come later. The checks run in order: empty path, non-cache local file, cached
	 * file already present, then the license level.
	 */
	public static boolean prepImage(ImageTask task)
	{
		String path = task.path;
		if (path == null || "".equals(path)) {
			task.imageUnavailable();
			return true;
		}
		if (!isCachePath(path)) {
			File f = new File(path);
			if (!f.exists() || !f.canRead()) task.imageUnavailable();
			else task.imageReady(false);
			return true;
		}
		if (getFile(path) != null) {
			task.imageReady(false);
			return true;
		}
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			synchronized (imageFetcherThread) {
				for (ImageTask t: queue)
					if (t.equals(task))
						return false;
				queue.add(task);
				// Wakes the single fetcher thread waiting in its loop.
				imageFetcherThread.notify();
			}
		} else {
			task.imageUnavailable();
			return true;
		}
		return false;
	}

	/**
	 * Looks only inside the cache folder and returns null if the file is missing or unreadable.
	 */
	public static File getFile(String path)
	{
		path = fixPath(path);
		File f = new File(imagesFolder + '/' + path);
		if (!f.exists() || !f.canRead())
			return null;
		return f;
	}

	public static Image getImage(String path)
	{
		ImageIcon theimg = getImageIcon(path);
		return theimg == null? null: theimg.getImage();
	}

	private static HashMap<String, ImageIcon> imageCache = new HashMap<String, ImageIcon>();

	/**
	 * The lookup uses the path as passed, but the icon is stored under the normalized path. The
	 * cache folder is tried first, then the path as a plain file path.
	 */
	public static ImageIcon getImageIcon(String path)
	{
		if (path == null) return null;
		ImageIcon icon = imageCache.get(path);
		if (icon != null) return icon;

		path = fixPath(path);
		File f = new File(imagesFolder + '/' + path);
		if (!f.exists() || !f.canRead())
			f = new File(path);
		if (!f.exists() || !f.canRead())
			return null;
		ImageIcon theimg = new ImageIcon(f.getAbsolutePath());
		imageCache.put(path, theimg);
		return theimg;
	}

	/**
	 * The cache key is the path with the size appended, such as "logos/a.png64"; unscaled icons
	 * are stored under that key too. The icon shrinks to fit a size-by-size square and keeps its
	 * aspect ratio. For 100x300 at size 64: width over 64 gives height round(3*64)=192 and width
	 * 64; height over 64 then gives width round(64/192*64)=21 and height 64.
	 */
	public static ImageIcon getImageIcon(String path, int size)
	{
		ImageIcon icon = imageCache.get(path + size);
		if (icon != null) return icon;

		icon = getImageIcon(path);
		if (icon == null) return null;
		int width = icon.getIconWidth(), height = icon.getIconHeight();
		boolean needScale = false;
		if (width > size) {
			height = Math.round((float)height / width * size);
			width = size;
			needScale = true;
		}
		if (height > size) {
			width = Math.round((float)width / height * size);
			height = size;
			needScale = true;
		}
		if (needScale) {
			Image scaled = icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
			icon = new ImageIcon(scaled);
		}

		imageCache.put(path + size, icon);
		return icon;
	}

	/**
	 * Opens the dialog at the cache folder for cache or empty paths, otherwise at the given path.
	 * On cancel or an invalid choice it returns currentImage unchanged, or "" if null was passed.
	 */
	public static String browseImage(String title, String currentImage)
	{
		String imageFile;
		FileDialog fd = new FileDialog(Commons.getAppFrame(), title, FileDialog.LOAD);
		if (currentImage == null) currentImage = "";
		if (ImageManager.isCachePath(currentImage) || currentImage.equals("")) {
			fd.setFile(new File(imagesFolder + '/' + (currentImage)).getAbsolutePath());
		}
		else fd.setFile(new File(currentImage.trim()).getAbsolutePath());
		
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(".png") ||
				       name.toLowerCase().endsWith(".jpg") ||
				       name.toLowerCase().endsWith(".jpeg") ||
				       name.toLowerCase().endsWith(".gif");
			}
		});
		fd.setVisible(true);

		if (fd.getFile() != null) {
			File f = new File(fd.getDirectory(), fd.getFile());

			if (!f.exists())
				JOptionPane.showMessageDialog(Commons.getAppFrame(), "The selected file does not exist.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			else if (!f.canRead())
				JOptionPane.showMessageDialog(Commons.getAppFrame(), "You do not have permission to read this file.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			else if (!fd.getFilenameFilter().accept(new File(fd.getDirectory()), fd.getFile()))
				JOptionPane.showMessageDialog(Commons.getAppFrame(), "Invalid file type.  Only JPG, JPEG, GIF or PNG images can be used.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			else {
				imageFile = f.getAbsolutePath();
				// A file inside the cache folder under a cache prefix comes back relative:
				// imagesFolder + "/logos/a.png" becomes "logos/a.png". Other files inside the
				// folder come back as the folder path plus '/' plus the relative name.
				if (imageFile.startsWith(imagesFolder)) {
					imageFile = imageFile.substring(imagesFolder.length() + 1);
					if (!ImageManager.isCachePath(imageFile)){
						imageFile = imagesFolder + '/' + imageFile;
					}
				}
				currentImage = imageFile;
			}
		}
		fd.dispose();
		return currentImage;
	}

	public static void clearCache()
	{
		int answer = JOptionPane.showConfirmDialog(
				appFrame,
				"<html>This will remove all cached team logos and player pictures and force them to be reloaded from the server.<br><br>Are you sure you want to do this?<br>",
				appFrame.getName(),
				JOptionPane.YES_NO_OPTION
		);
		if (JOptionPane.YES_OPTION != answer) return;
		// The pending queue is emptied first, then the wait repeats in 100 ms steps until any
		// running download ends; an interrupt abandons the whole clear.
		synchronized (imageFetcherThread) {
			queue.clear();
			while (currentDownload != null)
				try {imageFetcherThread.wait(100); /* Max timeout is 100 millis*/}
				catch (InterruptedException e) {return;}
		}
		// The memory cache is cleared only after downloads stop, so nothing is re-saved into the
		// folder that is about to be deleted.
		imageCache.clear();
		boolean error = false;
		try {error = !deleteDir(new File(imagesFolder));}
		catch(SecurityException e) {error = true;}
		if (error) {
			JOptionPane.showMessageDialog(appFrame, "<html>FastScout was unable to clear the Image Cache.  You may not have sufficient<br>" +
			                                        "privileges to delete files in this location:<br><br>" +
			                                        imagesFolder + "<br><br>" +
			                                        "Please contact your System Administrator or Customer Service <br>" +
			                                        "for further assistance.");
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted; a plain file goes
	 * straight to delete().
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	public static boolean fileExistsOnServer(final String SERVER_URL, final String PATH)
	{
		try {
			// Opening and closing the stream is the whole test; any exception, such as a bad URL,
			// an HTTP error or no connection, counts as absent.
			new URL(SERVER_URL + PATH.replace(" ", "%20")).openStream().close();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
}
