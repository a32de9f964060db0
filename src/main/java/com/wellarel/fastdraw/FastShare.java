package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastdraw.util.CancelledException;
import com.wellarel.fastdraw.util.ProgressBarInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Client operations for synchronizing projects with the FastShare server.
 */
public class FastShare {

	/****************************************************************
	 ****************************************************************
	 *** Main Synchronization Operation
	 ****************************************************************
	 ****************************************************************/
	
	
	/**
	 * This method performs the two-way synchronization needed to achieve coherence 
	 * with the remote FastShare server.
	 * 
	 * @param pbar The progress bar to show the progress of this operation.
	 * @param cancelled This is set to its value if the user cancels the operation.
	 * 
	 * @throws IOException
	 * @throws DataFormatException
	 * @throws NothingToSyncException
	 */
	public static void doSynchronization(JProgressBar pbar, MutableBoolean cancelled) throws IOException, DataFormatException, NothingToSyncException {
		// Runs off the Swing event thread (started from a worker thread), so progress bar updates
		// here race with painting; all project swaps are deferred through invokeLater below.
		pbar.setValue(0);
		pbar.setString("Checking for updates");
		
		Preferences prefs = ProgramSettings.getPreferences();		
		Project project = Project.getCurrent();

		// Check the metadata related to this file uuid in the FDB
		FdbFile fdbFile = getFdbFile(project.getUUID());
		if (cancelled.isTrue()) return;
		
		// A null result means the server has no record of this project's uuid, so both sync dates
		// are reset to the epoch and every record is marked for archive, making the next upload
		// send the whole file.
		if (fdbFile == null) {
			// Must assume that this file exists nowhere on the server.
			
			project.setLastSyncUpload(new Date(0));
			project.setLastSyncDownload(new Date(0));
			project.markAllToArchive(true);

			if (prefs.getBoolean("fastshare.multishare",false)) {
				// Multi-share mode.				
				FastShareNetworkDialog dlg = new FastShareNetworkDialog(FastDrawGUI.getUI().getFrame());
				if (dlg.cancelled) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Synchronization Cancelled.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// If neither radio is selected, fdbFile stays null and the later download would
				// fail on fdbFile.uid.
				if (dlg.newRadio.isSelected()) {
					pbar.setString("Uploading new file");
					postChanges(project, dlg.newNameField.getText(), pbar, cancelled);
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Synchronization Complete.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (dlg.joinRadio.isSelected()) {
					// Joining adopts the server file's uid, so later uploads and downloads address
					// that server file instead of the local one.
					fdbFile = (FdbFile)dlg.fdbChoice.getSelectedItem();
					project.setUUID(fdbFile.uid);
				}
			} else {
				// Single Share Mode
				Vector<FdbFile> fdbFiles = queryFdbFiles();
				if (fdbFiles.size() == 0) {
					pbar.setString("Uploading new file");
					postChanges(project, "Master File", pbar, cancelled);
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Synchronization Complete.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Single-share mode always joins the first file the server lists; the order is
				// whatever the server returns.
				fdbFile = fdbFiles.get(0);
				project.setUUID(fdbFile.uid);
			}
		}
		
		if (prefs.getBoolean("fastshare.upload", true)) {
			pbar.setString("Uploading changes");
			try {
				// An empty filename marks this as a change upload to an existing file rather than
				// a new named file.
				postChanges(project, "", pbar, cancelled); // Put up a changes file
			} catch (NothingToSyncException ex) { /* Not a big deal if there's nothing to do */ }
			pbar.setValue(pbar.getMaximum());
		}
		
		if (prefs.getBoolean("fastshare.download", true)) {
			
			// Session state is saved before the current project is replaced and restored on the
			// event thread once the downloaded project is installed.
			FastDrawGUI.getInstance().flushSessionState();
			
			pbar.setString("Downloading Latest Version");
			final Project latestVersion = fetchLatestVersion(fdbFile, pbar, cancelled);
			pbar.setValue(pbar.getMaximum());
			
			// The downloaded project keeps the local file's datafile and is marked dirty, so the
			// next save writes the merged server copy over the local file.
			latestVersion.datafile = Project.getCurrent().datafile;
			latestVersion.dirty = true;
			latestVersion.deletions.clear();
	
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					// Clearing to null first makes the switch a full project change even if
					// listeners compare by identity.
					Project.setCurrent(null);
					Project.setCurrent(latestVersion);
					Project.getCurrent().loadPlaybooks(true);
					FastDrawGUI.currentPlayLibrary().updateStructure();
					FastDrawGUI.currentPlayLibrary().selectFirstVisiblePlay();
					FastDrawGUI.getUI().updateTitleBar();
					FastDrawGUI.currentPrintOptions().notifyProjectChange();						

					FastDrawGUI.getInstance().restoreSessionState();
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"FastShare Complete.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
				}


			});
		} else {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"FastShare Complete.","FastDraw",JOptionPane.INFORMATION_MESSAGE);			
		}
		
	}	
	
	/**
	 * Signals that there are no local changes to upload.
	 */
	public static class NothingToSyncException extends Exception {}


	
	/****************************************************************
	 ****************************************************************
	 *** Supporing Operations
	 ****************************************************************
	 ****************************************************************/

	
	/**
	 * Checks and returns metadata for the specified fdb file.
	 * 
	 * @param fileUid the unique file identification string for this file as recognized by FastShare.
	 * @throws IOException
	 */
	public static FdbFile getFdbFile(String fileUid) throws IOException {
				
		// Check FastShare Project Database (FDB) for this file
		String fdb = HTTPUtils.fetchContent(String.format("%sgetFastShareFile.jsp?version=%s&secret=%s&uid=%s&code=%s&fileuid=%s&product=%s&feature=%s",
				LicenseManager.getInstance().getServerName(),
				HTTPUtils.urlEncode("4.0.5"),
				HTTPUtils.urlEncode(License.getInstance().getSecret()),
				HTTPUtils.urlEncode(License.getInstance().getUID()),
				HTTPUtils.urlEncode(License.getInstance().getCode()),
				HTTPUtils.urlEncode(fileUid),
				HTTPUtils.urlEncode("FastDraw"),
				HTTPUtils.urlEncode(FastShare.getSportFeature()))).trim();
		// The server reports failures as a body beginning with "ERROR"; the message is passed on
		// so the dialogs can show it to the user.
		if (fdb.startsWith("ERROR"))
			throw new IOException(fdb);
		if (fdb.startsWith("NULL"))
			return null;
		// Expected format is one tab-separated line: id, uid, added time in epoch milliseconds,
		// description. Fewer than four fields throws ArrayIndexOutOfBoundsException and a bad
		// number throws NumberFormatException, neither of which is an IOException.
		String[] fields = fdb.trim().split("\t");
		FdbFile file = new FdbFile();
		file.id = Integer.parseInt(fields[0]);
		file.uid = fields[1];
		file.added = new Date(Long.parseLong(fields[2]));
		file.description = fields[3];
		// Guards against the server returning metadata for a different file than the one
		// requested.
		if (!fileUid.equals(file.uid))
			throw new IOException("file uid mismatch");
		return file;
	}
	
	/******************************************************************
	 * Class used to store metadata about an FDB file managed by the FastShare service.
	 * 
	 */
	public static class FdbFile {
		/**
		 * The unique reference id of this file as managed by the FastShare service.
		 */
		public Integer id;
		/**
		 * The unique reference string of this file in the FastDraw client database.
		 */
		public String uid;
		/**
		 * The description of this file (user defined).
		 */
		public String description;
		/**
		 * The date/time at which this file was created on the FastShare server.
		 */
		public Date added;
		/**
		 * The combo box in FastShareNetworkDialog shows each file by this text.
		 */
		@Override
		public String toString() { return description; }
	}
	
	/**
	 * Gets a list of all of the FDB files on the FastShare server that are associated with this account.
	 * 
	 * @return a vector of FDB files.
	 * @throws IOException
	 */
	public static Vector<FdbFile> queryFdbFiles() throws IOException {
		// Check FastShare Project Database (FDB)
		String result = HTTPUtils.fetchContent(String.format("%squeryFastShareFiles.jsp?version=%s&secret=%s&uid=%s&code=%s&product=%s&feature=%s",
				LicenseManager.getInstance().getServerName(),
				HTTPUtils.urlEncode("4.0.5"),
				HTTPUtils.urlEncode(License.getInstance().getSecret()),
				HTTPUtils.urlEncode(License.getInstance().getUID()),
				HTTPUtils.urlEncode(License.getInstance().getCode()),
				HTTPUtils.urlEncode("FastDraw"),
				HTTPUtils.urlEncode(FastShare.getSportFeature()))).trim();
		// An empty body yields one empty line, which the loop skips, so the result is an empty
		// vector rather than an error.
		if (result == null || result.startsWith("ERROR")) 
			throw new IOException(String.valueOf(result));
		String[] lines = result.trim().split("\n");
		Vector<FdbFile> files = new Vector<FdbFile>();
		for (String line: lines) {
			line = line.trim();
			if (line.length() == 0) continue;
			String[] fields = line.split("\t");
			FdbFile file = new FdbFile();
			file.id = Integer.parseInt(fields[0]);
			file.uid = fields[1];
			file.added = new Date(Long.parseLong(fields[2]));
			file.description = fields[3];
			files.add(file);
		}
		return files;
	}
		
	/**
	 * Posts local changes under the specified project to the FastShare server to be incorporated into the 
	 * master FDB file.
	 * 
	 * @param filename The name under which these changes will be shown in the FastShare file list.
	 * 
	 * @return Returns the server timestamp of when these changes were incorporated into the FDB,
	 *   or null if the server reports the upload as truncated.
	 * 
	 * @throws IOException
	 * @throws NothingToSyncException
	 */
	public static Date postChanges(Project project, String filename, JProgressBar pbar, MutableBoolean cancelled) throws IOException, NothingToSyncException, CancelledException {
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		int blockSize = 1024;
		baos = new ByteArrayOutputStream(blockSize*1000);
		dos = new DataOutputStream(baos);
		// These three trees are always marked for archive so that they are sent in full with every
		// upload, even if unchanged.
		project.getDatatree().putDataTree("teams").markAllToArchive(true);
		project.getDatatree().putDataTree("series").markAllToArchive(true);
		project.getDatatree().putDataTree("categories").markAllToArchive(true);
		// The whole project is serialized into memory first so that its exact size can be sent in
		// the URL and used as the progress bar maximum.
		project.write(dos,false);
		byte[] content = baos.toByteArray();
		int size = content.length;
		
		pbar.setMinimum(0);
		pbar.setMaximum(size);	
		
		String url = String.format("%spostFastShareChanges.jsp?version=%s&secret=%s&uid=%s&code=%s&fileuid=%s&size=%d&description=%s&product=%s&feature=%s",
				LicenseManager.getInstance().getServerName(),
				HTTPUtils.urlEncode("4.0.5"),
				HTTPUtils.urlEncode(License.getInstance().getSecret()),
				HTTPUtils.urlEncode(License.getInstance().getUID()),
				HTTPUtils.urlEncode(License.getInstance().getCode()),
				HTTPUtils.urlEncode(project.getUUID()),
				size,
				HTTPUtils.urlEncode(filename),
				HTTPUtils.urlEncode("FastDraw"),
				HTTPUtils.urlEncode(FastShare.getSportFeature()));

		URL server = new URL(url);
		HttpURLConnection con = (HttpURLConnection)server.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setAllowUserInteraction(false);
		con.setUseCaches(false);
		// Chunked streaming sends the body without buffering it all in HttpURLConnection; the
		// 1024-byte chunk size matches the write loop.
		con.setChunkedStreamingMode(blockSize);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = con.getOutputStream();

		try {
			for (int i=0; i < size; i+=blockSize) {
				if (cancelled.isTrue())
					throw new CancelledException();
				pbar.setValue(i);
				pbar.repaint();
				// The last block is shorter: for example, 2500 bytes are sent as 1024, 1024 and
				// 452.
				out.write(content,i,Math.min(blockSize,size-i));
			}
			// Reading the response is what completes the request; the upload is not final until
			// this returns.
			String status = HTTPUtils.fetchContent(con.getInputStream()).trim();
			// On TRUNCATED the local archive flags and deletions are left as they are, so the same
			// changes are sent again next time.
			if (status.equals("TRUNCATED")) {
				return null;
			}
			project.setLastSyncUpload(new Date());
			project.markAllToArchive(false);
			project.deletions.clear();
			// Any reply other than TRUNCATED must be an epoch millisecond count; otherwise
			// NumberFormatException is thrown after local state has already been cleared.
			return(new Date(Long.parseLong(status))); // The timestamp returned by the server when we completed the change sequence.
		} finally {
			if (out != null) out.close();
		}


	}
	
	
	/**
	 * Fetches the latest version of the FDB file from the server since this particular
	 * file was last synchronized.
	 * 
	 * @param fdbFile The FDB file metadata
	 * @return a Project object representing the most current version of the project 
	 *   as available from the server's perspective.
	 * 
	 * @throws IOException
	 * @throws CancelledException
	 * @throws DataFormatException
	 */
	public static Project fetchLatestVersion(FdbFile fdbFile, JProgressBar pbar, MutableBoolean cancelled) throws IOException, CancelledException, DataFormatException  {
		
		String filename = fdbFile.uid;

		String url = String.format("%sgetFastShareLatestVersion?version=%s&secret=%s&uid=%s&code=%s&fileuid=%s&product=%s&feature=%s",
				LicenseManager.getInstance().getServerName(),
				HTTPUtils.urlEncode("4.0.5"),
				HTTPUtils.urlEncode(License.getInstance().getSecret()),
				HTTPUtils.urlEncode(License.getInstance().getUID()),
				HTTPUtils.urlEncode(License.getInstance().getCode()),
				HTTPUtils.urlEncode(filename),
				HTTPUtils.urlEncode("FastDraw"),
				HTTPUtils.urlEncode(FastShare.getSportFeature()));

		URL server = new URL(url);
		InputStream is = server.openStream();
		
		// Header: two little-endian ints, the decompressed size followed by the compressed size
		int decompressedSize = 0, compressedSize = 0;
		// Little-endian: the bytes 0x10 0x27 0x00 0x00 give 10000. At end of stream read() returns
		// -1, masked to 0xFF, so a cut header tends to give a negative size, which is rejected
		// below.
		for (int i=0; i < 4; i++) { decompressedSize |= (is.read() & 0x00FF) << (8*i); }
		for (int i=0; i < 4; i++) { compressedSize   |= (is.read() & 0x00FF) << (8*i); }
		if (decompressedSize < 0 || compressedSize < 0) {
			is.close();
			throw new IOException("Incorrect file size.");
		}
		
		pbar.setMinimum(0);
		pbar.setValue(0);
		pbar.setMaximum(compressedSize);
		
		InputStream pbarIS = null;
		DataInputStream dis = null;
		try {
			pbarIS = new ProgressBarInputStream(is, 10*1024, pbar, cancelled);
			int i=0, sz=0; byte[] buf = new byte[10*1024];
			// The initial capacity is limited to 64 KB so that a large declared size does not
			// reserve memory before any data has arrived.
			ByteArrayOutputStream compressed = new ByteArrayOutputStream(Math.min(compressedSize, 64*1024));
			// Reads are limited to the remaining declared size, so bytes after the compressed
			// block are never consumed.
			while (i < compressedSize && (sz = pbarIS.read(buf,0,Math.min(buf.length,compressedSize-i))) > 0) {
				compressed.write(buf,0,sz);
				i += sz;
			}
			if (i != compressedSize)
				throw new IOException("Incorrect file size.");
			byte[] data = compressed.toByteArray();
			
			Inflater itfr = new Inflater();
			itfr.setInput(data,0,compressedSize);
			ByteArrayOutputStream inflated = new ByteArrayOutputStream(Math.min(decompressedSize, 64*1024));
			int actualSize = 0;
			try {
				// Inflation stops at the declared size; any extra output is ignored, and a
				// shortfall is caught by the size check below.
				while (actualSize < decompressedSize && !itfr.finished()) {
					int n = itfr.inflate(buf,0,Math.min(buf.length,decompressedSize-actualSize));
					// A return of 0 means the inflater needs more input or a dictionary; since all
					// input is already given, this means the data is truncated.
					if (n <= 0) break;
					inflated.write(buf,0,n);
					actualSize += n;
				}
			} finally {
				// end() frees the native zlib memory, which the garbage collector would not free
				// promptly.
				itfr.end();
			}
			byte[] outdata = inflated.toByteArray();
			
			if (actualSize != decompressedSize)
				throw new IOException("Incorrect compression size.");
			ByteArrayInputStream bais = new ByteArrayInputStream(outdata);
			dis = new DataInputStream(bais);
			Project project = new Project();
			project.read(dis);
			// Play references can only be resolved after the whole project has been read.
			project.resolvePlayRefs();
			return project;
		} finally {
			if (dis != null) dis.close();
			if (pbarIS != null) pbarIS.close();
		}
	}
	
	/**
	 * Sports not listed here send an empty feature parameter.
	 */
	private static String getSportFeature() {
		String sport = "";
		switch (Commons.getSport()) {
			case BASKETBALL: 
			case FOOTBALL:
			case SOCCER:
			case VOLLEYBALL:
			case LACROSSE:
			case HOCKEY:
				sport = Commons.getSport().toString();
				break;
		}
		return sport;
	}
	
	
}
