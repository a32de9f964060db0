/*
 * Runs the program's FastShare, FastTrade, support, update and licence clients against a
 * VendorServer bound to loopback with a temporary data folder. start() points LicenseManager at
 * that server, registers the trial code, installs a basketball child injector and a proxy UI, and
 * builds one project with two plays that the sharing and trade tests reuse; stop() puts back each
 * global it changed. All tests share the server's folder, counters and accounts, so files and
 * inbox entries one test writes stay visible to the others.
 */
package vendorserver;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.trade.FastTradeClient;
import com.wellarel.commons.trade.IFastTradeInboxEntry;
import com.wellarel.commons.trade.IFastTradeUser;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FastDrawModule;
import com.wellarel.fastdraw.FastDrawUI;
import com.wellarel.fastdraw.FastShare;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.PlaybookLibrary;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.trade.Account;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.updater.HttpDownloader;
import com.wellarel.fastdraw.updater.Updater;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The program's own FastShare, FastTrade, support, update and licence clients against the
 * stand-in server, started here on a free port. The client jobs run under the program's trial
 * licence, made by its own trial path; only what the clients read is set up.
 */
public class VendorServerTest {

	/**
	 * The server's data folder; the support and updater tests also read and write files under it
	 * directly, and stop() deletes it.
	 */
	private File data;
	private VendorServer server;
	/**
	 * The Commons injector that was current before start(), put back by stop().
	 */
	private Injector injector;
	/**
	 * The licence server address before start(), restored in stop().
	 */
	private String serverName;
	private Project project;
	/**
	 * Plays of the shared project, matched by UUID against what the server hands back.
	 */
	private Play horns;
	private Play flex;

	@BeforeClass
	public void start() throws Exception {
		Resources.init(FastDrawGUI.class);
		data = Files.createTempDirectory("vendor").toFile();
		// Port 0 lets the system choose a free port; getPort() reads the bound one, which is why
		// the server name is built only after start().
		server = new VendorServer(0, data);
		server.start();
		serverName = LicenseManager.getInstance().getServerName();
		LicenseManager.getInstance().setServerName("http://127.0.0.1:" + server.getPort() + "/");
		// This email is what the support test expects to find in the posted message.
		LicenseManager.getInstance().configure(LicenseManager.TRIALCODE, "Coach PC", "NA", Product.FASTDRAW,
				"pat@example.com", "4.0.5");
		// Registers the trial licence whose secret and email the FastShare and FastTrade clients
		// read through License.getInstance().
		LicenseManager.getInstance().register();

		// As FastDrawGUI does: resources, a root injector, then the sport's child injector for Commons.
		injector = Commons.getInjector();
		Injector root = Guice.createInjector(new FastDrawModule());
		// Replaces the global injector, so Commons.getInstance below resolves from the basketball
		// child injector.
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL));
		// The window's playbook library, which a project's write stores the tree state of.
		PlaybookLibrary library = new PlaybookLibrary(true);
		// The proxy answers only getPlaybookLibrary; every other FastDrawUI call returns null, and
		// a call to a method with a primitive return type would throw NullPointerException on
		// unboxing.
		Commons.getInstance(FastDrawController.class).setCurrentUI((FastDrawUI) Proxy.newProxyInstance(
				FastDrawUI.class.getClassLoader(), new Class<?>[] { FastDrawUI.class },
				(proxy, method, args) -> method.getName().equals("getPlaybookLibrary") ? library : null));

		project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
		horns = play("Horns", "Varsity");
		flex = play("Flex", "JV");
		// fastShareKeepsTheProjectAndMergesChanges clears the current project only around
		// queryFdbFiles and sets it back.
		Project.forceCurrent(project);
	}

	/**
	 * Each play gets its own team label and the series Base; the server's merge maps a changed
	 * play's team and series back to the stored labels by UUID.
	 */
	private Play play(String name, String team) {
		Play play = new Play(project);
		play.setName(name);
		play.setNotes(name + " notes");
		play.setTeam(project.getTeamSet().add(team));
		play.setSeries(project.getSeriesSet().add("Base"));
		project.addPlay(play);
		return play;
	}

	@AfterClass(alwaysRun = true)
	public void stop() throws IOException {
		// Stopped first, so no request is served while the folder is deleted.
		server.stop();
		// stored by the trade's project write
		ProgramSettings.getPreferences().remove(Project.PLAYBOOK_COLLAPSED_NODES + project.getUUID());
		// Restored so code run after this class reaches the address it had before.
		LicenseManager.getInstance().setServerName(serverName);
		Commons.setInjector(injector);
		FileUtil.delete(data);
	}

	@Test
	public void fastShareKeepsTheProjectAndMergesChanges() throws Exception {
		// The bar and the never-set cancel flag are passed to every upload and download.
		JProgressBar bar = new JProgressBar();
		MutableBoolean cancelled = new MutableBoolean(false);
		// as doSynchronization does for a project that the server does not know
		assertNull(FastShare.getFdbFile(project.getUUID()));
		// Marking every play makes the first post carry the whole project, which the server stores
		// unmerged as v1.fdb.
		project.markAllToArchive(true);
		FastShare.postChanges(project, "Master File", bar, cancelled);
		FastShare.FdbFile file = FastShare.getFdbFile(project.getUUID());
		assertEquals(file.description, "Master File");
		// as a second computer's first start asks, before any project is current
		Project.forceCurrent(null);
		// The server lists only files shared for the asked sport, sorted by id; with one shared
		// file, index 0 is this project.
		assertEquals(FastShare.queryFdbFiles().get(0).uid, project.getUUID());
		Project.forceCurrent(project);
		// The download is v1, sent deflated behind two little-endian sizes.
		assertSamePlays(FastShare.fetchLatestVersion(file, bar, cancelled), horns, flex);

		// the upload after this carries only the changed play
		flex.setName("Flex Right");
		flex.setModified();
		FastShare.postChanges(project, "", bar, cancelled);
		// The merged v2 must still hold the unchanged Horns beside the renamed Flex.
		assertSamePlays(FastShare.fetchLatestVersion(file, bar, cancelled), horns, flex);
	}

	/**
	 * Byte equality of each play as written by its own project shows that every stored field of
	 * the play came through.
	 */
	private void assertSamePlays(Project latest, Play... plays) {
		assertEquals(latest.getPlayCount(), plays.length);
		for (Play play : plays) {
			assertEquals(latest.getPlayByUUID(play.getUUID()).getBytes(latest), play.getBytes(project), play.getName());
		}
	}

	@Test
	public void tradeIsDeliveredToEachRecipient() throws Exception {
		FastTradeClient client = new FastTradeClient();
		// Each register call adds a new trade secret under the email, so all three accounts are
		// usable at once.
		Account pat = account(client, "Pat Coach", "pat@example.com");
		Account lee = account(client, "Lee", "lee@example.com");
		Account kim = account(client, "Kim", "kim@example.com");
		// as the play library's Send Plays and SendTrade build and send it
		Message trade = new Message(Arrays.asList(horns, flex));
		// One recipient is in Name <address> form and the subject holds a euro sign; both accounts
		// must still receive exactly one entry with the exact subject.
		client.sendTrade(pat.getEmail(), pat.getName(), pat.getTradeSecret(),
				Arrays.asList("lee@example.com", "Kim <kim@example.com>"), "Two plays, \u20ac5", "For Friday", trade.getSport(),
				trade.getFdb());

		Map<IFastTradeUser, Integer> status = client.getInboxStatus(Arrays.<IFastTradeUser>asList(lee, kim));
		assertEquals(status.get(lee), Integer.valueOf(1));
		assertEquals(status.get(kim), Integer.valueOf(1));
		for (Account recipient : new Account[] { lee, kim }) {
			List<IFastTradeInboxEntry> entries = client.getInboxContents(recipient);
			assertEquals(entries.size(), 1);
			assertEquals(entries.get(0).getSubject(), "Two plays, \u20ac5");
			assertEquals(entries.get(0).getAuthorName(), "Pat Coach");
			// as the inbox's Add to Library fetches and opens it
			Message received = new Message(recipient);
			// The entry's recipientId names the stored trade file in that recipient's inbox.
			received.setFdb(client.getTrade(recipient.getEmail(), recipient.getTradeSecret(),
					entries.get(0).getRecipientId()));
			Project traded = received.getProject();
			// The received bytes must open as a project whose first playbook holds both sent
			// plays.
			assertEquals(traded.getPlaybooks().get(0).playCount(), 2);
			for (Play play : new Play[] { horns, flex }) {
				assertEquals(traded.getPlayByUUID(play.getUUID()).getName(), play.getName());
			}
		}
	}

	@Test
	public void trialAccountReadsThePublicTrades() throws Exception {
		FastTradeClient client = new FastTradeClient();
		Account partner = account(client, "Partner", "partner@example.com");
		Message trade = new Message(Arrays.asList(horns));
		client.sendTrade(partner.getEmail(), partner.getName(), partner.getTradeSecret(),
				Arrays.asList(Account.TRIALEMAILADDRESS), "Public plays", "", trade.getSport(), trade.getFdb());

		// the account that FastTradeManager makes for a trial licence
		Account trial = account(Account.TRIALTRADESECRET, "Trial User", Account.TRIALEMAILADDRESS);
		List<IFastTradeInboxEntry> entries = client.getInboxContents(trial);
		assertEquals(entries.size(), 1);
		// as the inbox fetches a trial account's trade: with the licence's email
		Message received = new Message(trial);
		// Fetched with the licence email, not the trial address; the server ignores the email for
		// the trial secret.
		received.setFdb(client.getTrade(License.getInstance().getEmail(), trial.getTradeSecret(),
				entries.get(0).getRecipientId()));
		assertEquals(received.getProject().getPlayByUUID(horns.getUUID()).getName(), horns.getName());
	}

	/** An account as the FastTrade manager registers and keeps it. */
	private Account account(FastTradeClient client, String name, String email) throws Exception {
		// register returns the trade secret that keys the account.
		return account(client.register(email, License.getInstance().getSecret(), Sport.BASKETBALL), name, email);
	}

	private Account account(String secret, String name, String email) {
		// Fills a subtree under accounts/<secret> with the three values Account is built from.
		DataTree tree = new DataTree().putDataTree("accounts").putDataTree(secret);
		tree.put(Account.NAME, name);
		tree.put(Account.EMAIL, email);
		tree.put(Account.TRADESECRET, secret);
		return new Account(tree);
	}

	@Test
	public void supportMessageIsRecorded() throws Exception {
		// Opened asynchronously, since a modal dialog would block this thread; window() then polls
		// for it.
		SwingUtilities.invokeLater(() -> new FastSupportDialog(null));
		JDialog dialog = (JDialog) window(w -> w instanceof FastSupportDialog);
		// Waits on the event thread so the text is in place before the click is queued.
		SwingUtilities.invokeAndWait(() -> component(dialog, JTextArea.class, null).setText("The printer cuts plays."));
		// Queued rather than waited on, because the reply dialog it opens may be modal and would
		// block until disposed.
		SwingUtilities.invokeLater(() -> component(dialog, AbstractButton.class, "Send Message").doClick());
		JDialog answer = (JDialog) window(w -> w instanceof JDialog && w != dialog);
		SwingUtilities.invokeAndWait(answer::dispose);
		assertEquals(answer.getTitle(), "MessageSent");

		// The server numbers support messages from its counters; only this test posts one, so the
		// message is support/1.txt.
		String recorded = new String(Files.readAllBytes(new File(data, "support/1.txt").toPath()));
		assertTrue(recorded.contains("Email: pat@example.com Email:"), recorded);
		assertTrue(recorded.contains("Description: The printer cuts plays. Description:"), recorded);
	}

	/**
	 * Polls the open windows every 50 ms, 200 times (about ten seconds), returning the first
	 * showing match.
	 */
	private static Window window(Predicate<Window> wanted) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && wanted.test(window)) {
					return window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such window");
	}

	/**
	 * Depth-first search; any non-null text is compared after a cast to AbstractButton, so other
	 * types must pass null.
	 */
	private static <T extends Component> T component(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T inside = child instanceof Container ? component((Container) child, type, text) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	@Test
	public void licenceCallsAreRefused() throws Exception {
		LicenseManager manager = LicenseManager.getInstance();
		try {
			manager.configure("NO-SUCH-CODE", "Coach PC", "NA", Product.FASTDRAW, "pat@example.com", "4.0.5");
			// The server answers register.jsp with a 403, which reaches the caller as an
			// IOException.
			expectThrows(IOException.class, manager::register);
			manager.setIsNewInstall(false);
			expectThrows(IOException.class, manager::register);
			// deregister.jsp gets a 200 with an ERROR text, which surfaces as LicenseException
			// rather than IOException.
			expectThrows(LicenseException.class, manager::deRegister);
			expectThrows(IOException.class, () -> manager.postTrialNotification("pat@example.com", Product.FASTDRAW));
			// the trial licence is all the program still has
			assertEquals(manager.getCode(), LicenseManager.TRIALCODE);
		} finally {
			// Puts back the trial configuration for the tests that run after this one.
			manager.setIsNewInstall(true);
			manager.configure(LicenseManager.TRIALCODE, "Coach PC", "NA", Product.FASTDRAW, "pat@example.com", "4.0.5");
		}
	}

	@Test
	public void updaterDownloadsANewerVersion() throws Exception {
		// The server looks for installers in a folder named by the sport's description.
		File updates = new File(data, "updates/Basketball");
		updates.mkdirs();
		Files.write(new File(updates, "FastDraw_4_0_5.sh").toPath(), "old".getBytes());
		// The server strips the name's leading and trailing non-digits and joins the digit groups:
		// FastDraw_4_0_6.sh gives 4.0.6, the newest file, so it is offered over 4.0.5.
		Files.write(new File(updates, "FastDraw_4_0_6.sh").toPath(), "echo installer".getBytes());
		String home = System.getProperty("user.home");
		// Redirects the download into the data folder, under FastDraw Files/Updates.
		System.setProperty("user.home", data.getPath());
		Preferences preferences = Preferences.userNodeForPackage(Updater.class);
		File downloaded = new File(data, "FastDraw Files/Updates/FastDraw_4_0_6.sh");
		try {
			// the running version is Commons' 0.0.0
			HttpDownloader download = new Updater().createSilentUpdateHandler().fetchSilentUpdate("Basketball");
			// Waits at most ten seconds for the download thread.
			download.join(10000);
			assertEquals(download.getPercentComplete(), 100);
			assertEquals(new String(Files.readAllBytes(downloaded.toPath())), "echo installer");
			// The updater records the version it fetched in its preferences node.
			assertEquals(preferences.get("downloaded.version", null), "4.0.6");
		} finally {
			System.setProperty("user.home", home);
			// so that the installer is not launched at exit
			downloaded.delete();
			// Cleared so later runs do not see a download from this test.
			preferences.remove("downloaded.version");
			preferences.remove("downloaded.file");
		}
	}
}
