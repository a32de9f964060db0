/*
 * Stand-in for the vendor's server, which cannot be had here. It is a plain HTTP server on loopback
 * that answers what the program's own FastShare, FastTrade, support and update clients send, in the
 * reply formats that those clients parse, and keeps its state in a data folder. It serves no
 * licensing: every licence call is refused.
 *
 * Start: java ... vendorserver.VendorServer PORT DATA_FOLDER, then run the program with
 * -server http://127.0.0.1:PORT/
 *
 * The data folder holds:
 *   share/<account>/<file>/      a FastShare file of an account (the licence secret) for one feature
 *                                (the sport it was shared from, listed to that sport only): meta.properties
 *                                and its versions v1.fdb, v2.fdb, ...; posted changes are merged
 *                                into a new version through the program's own Project class
 *   trade/accounts.properties    FastTrade accounts: email = its trade secrets; an account is usable
 *                                as soon as it is registered (no validation mail is sent)
 *   trade/inbox/<email>/         each message delivered to the account: N.properties and the trade N.bin;
 *                                the trial account that the program makes for every trial licence
 *                                reads the public trades, those delivered to its address
 *   support/N.txt                each support message, as posted
 *   updates/<sport>/             updates, put there by hand: installer files whose names carry their
 *                                version (FastDraw_4_0_6.sh is version 4.0.6) in a folder named by the
 *                                sport's description (Basketball, Field Hockey, ...); the newest one
 *                                is offered when it is newer than the running program
 *   counters.properties          the last id given out of each kind
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.trade.xml.InboxStatus;
import com.wellarel.commons.trade.xml.InboxStatusCollection;
import com.wellarel.commons.trade.xml.TradeInbox;
import com.wellarel.commons.trade.xml.TradeInboxEntry;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.trade.Account;
import com.wellarel.fastdraw.updater.Updater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.Deflater;

import org.simpleframework.xml.core.Persister;

public class VendorServer
{
    private final File data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException
    {
        VendorServer server = new VendorServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public VendorServer(int port, File data) throws IOException
    {
        this.data = data;
        data.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start()
    {
        http.start();
    }

    public void stop()
    {
        http.stop(0);
    }

    public int getPort()
    {
        return http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/updates/") ? "updates" : path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (name)
            {
                case "register.jsp":
                case "updateActivation.jsp":
                case "postTrialNotification.jsp":
                case "licenseUsageEndUser.jsp":
                case "login.jsp":
                    // refused with a failed request, which the client reports as the licence server
                    // failing; a 200 reply would not do, as updateActivation takes any as accepted
                    reply(ex, 403, "ERROR Licensing is not served here.");
                    break;
                case "deregister.jsp":
                    reply(ex, 200, "ERROR Licensing is not served here.");
                    break;
                case "postSupport.jsp":
                    postSupport(ex);
                    break;
                case "getFastShareFile.jsp":
                    getFastShareFile(ex, q);
                    break;
                case "queryFastShareFiles.jsp":
                    queryFastShareFiles(ex, q);
                    break;
                case "postFastShareChanges.jsp":
                    postFastShareChanges(ex, q);
                    break;
                case "getFastShareLatestVersion":
                    getFastShareLatestVersion(ex, q);
                    break;
                case "tradeRegister.jsp":
                    tradeRegister(ex, q);
                    break;
                case "tradeDeRegister.jsp":
                    tradeDeRegister(ex, q);
                    break;
                case "tradeSendNewTrade.jsp":
                    tradeSendNewTrade(ex, q);
                    break;
                case "tradeGetInboxStatus.jsp":
                    tradeGetInboxStatus(ex, q);
                    break;
                case "tradeGetInboxEntries.jsp":
                    tradeGetInboxEntries(ex, q);
                    break;
                case "getFastTrade":
                    getFastTrade(ex, q);
                    break;
                case "getFastDrawLatestVersion":
                    getFastDrawLatestVersion(ex, q);
                    break;
                case "updates":
                    getUpdateFile(ex, path);
                    break;
                default:
                    reply(ex, 404, "ERROR Unknown request " + name);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reply(ex, 500, "ERROR " + e);
        }
        finally
        {
            ex.close();
        }
    }

    /* ---------------------------------------------------------------- support */

    private void postSupport(HttpExchange ex) throws IOException
    {
        File folder = new File(data, "support");
        folder.mkdirs();
        Files.write(new File(folder, nextId("support") + ".txt").toPath(), ex.getRequestBody().readAllBytes());
        reply(ex, 200, "OK");
    }

    /* ---------------------------------------------------------------- FastShare */

    /** The folder of one shared file of an account; the account is the licence secret. */
    private File shareFolder(Map<String, String> q)
    {
        return new File(new File(new File(data, "share"), hex(q.get("secret"))), hex(q.get("fileuid")));
    }

    private void getFastShareFile(HttpExchange ex, Map<String, String> q) throws IOException
    {
        File folder = shareFolder(q);
        reply(ex, 200, folder.isDirectory() ? describe(load(new File(folder, "meta.properties"))) : "NULL");
    }

    /** The shared files of the account for the asked feature (the sport), oldest first. */
    private void queryFastShareFiles(HttpExchange ex, Map<String, String> q) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        File[] files = new File(new File(data, "share"), hex(q.get("secret"))).listFiles();
        for (File folder : files == null ? new File[0] : files)
        {
            Properties meta = load(new File(folder, "meta.properties"));
            if (q.get("feature").equals(meta.getProperty("feature")))
            {
                lines.add(describe(meta));
            }
        }
        lines.sort((a, b) -> Long.compare(Long.parseLong(a.split("\t")[0]), Long.parseLong(b.split("\t")[0])));
        reply(ex, 200, String.join("\n", lines));
    }

    /** One line of a shared file: id, uid, added time in epoch milliseconds, description. */
    private static String describe(Properties meta)
    {
        return meta.getProperty("id") + "\t" + meta.getProperty("uid") + "\t" + meta.getProperty("added") + "\t"
                + meta.getProperty("description");
    }

    /**
     * Takes a project's changes (all of it the first time) and merges them into a new version of the
     * shared file: changed plays replace the stored ones, deleted plays and playbooks go, and the
     * data tree takes the newer items.
     */
    private void postFastShareChanges(HttpExchange ex, Map<String, String> q) throws IOException
    {
        int size = Integer.parseInt(q.get("size"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length < size)
        {
            reply(ex, 200, "TRUNCATED");
            return;
        }
        File folder = shareFolder(q);
        File meta = new File(folder, "meta.properties");
        long now = System.currentTimeMillis();
        Properties props;
        byte[] merged;
        if (folder.isDirectory())
        {
            props = load(meta);
            merged = merge(Files.readAllBytes(latest(folder, props).toPath()), body);
        }
        else
        {
            folder.mkdirs();
            props = new Properties();
            props.setProperty("id", Long.toString(nextId("share")));
            props.setProperty("uid", q.get("fileuid"));
            props.setProperty("added", Long.toString(now));
            props.setProperty("description", q.get("description"));
            props.setProperty("feature", q.get("feature"));
            props.setProperty("versions", "0");
            merged = body;
        }
        int version = Integer.parseInt(props.getProperty("versions")) + 1;
        props.setProperty("versions", Integer.toString(version));
        Files.write(new File(folder, "v" + version + ".fdb").toPath(), merged);
        store(props, meta);
        reply(ex, 200, Long.toString(now));
    }

    private static File latest(File folder, Properties meta)
    {
        return new File(folder, "v" + meta.getProperty("versions") + ".fdb");
    }

    private static byte[] merge(byte[] stored, byte[] changes) throws IOException
    {
        Project master = readProject(stored);
        Project delta = readProject(changes);
        // the labels and flex fields are written from the project's sets, not from its data tree
        mergeLabels(master.getTeamSet(), delta.getTeamSet());
        mergeLabels(master.getSeriesSet(), delta.getSeriesSet());
        mergeLabels(master.getCategorySet(), delta.getCategorySet());
        if (delta.flexfieldsModified.after(master.flexfieldsModified))
        {
            master.flexfields.clear();
            master.flexfields.addAll(delta.flexfields);
            master.flexfieldsModified = delta.flexfieldsModified;
        }
        for (Play play : delta.getPlays())
        {
            // replaced in the list only: the play's data in the tree is merged below
            master.getPlays().remove(master.getPlayByUUID(play.getUUID()));
            play.setTeam(master.getTeamSet().getByUUID(play.getTeam().getUUID()));
            play.setSeries(master.getSeriesSet().getByUUID(play.getSeries().getUUID()));
            if (play.getCategory() != null)
            {
                play.setCategory(master.getCategorySet().getByUUID(play.getCategory().getUUID()));
            }
            master.addPlay(play);
        }
        master.getDatatree().mergeFrom(delta.getDatatree());
        for (String uuid : delta.deletions)
        {
            Play play = master.getPlayByUUID(uuid);
            if (play != null)
            {
                master.deletePlay(play, false);
            }
            master.getDatatree().putDataTree("playbooks").removePermanently(uuid);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        master.write(new DataOutputStream(out), true);
        return out.toByteArray();
    }

    /**
     * Adds the labels that the master lacks (one of the same text stands for it); a label changed
     * later than the master's renames it.
     */
    private static void mergeLabels(LabelSet master, LabelSet delta)
    {
        for (LabelSet.Label label : delta)
        {
            LabelSet.Label old = master.getByUUID(label.getUUID());
            if (old == null)
            {
                master.add(label);
            }
            else if (label.getLastModified() > old.getLastModified())
            {
                old.setText(label.getText());
            }
        }
    }

    private static Project readProject(byte[] bytes) throws IOException
    {
        Project project = new Project();
        project.setRunningOnServer(true);
        project.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        return project;
    }

    private void getFastShareLatestVersion(HttpExchange ex, Map<String, String> q) throws IOException
    {
        File folder = shareFolder(q);
        if (!folder.isDirectory())
        {
            reply(ex, 404, "ERROR No such file");
            return;
        }
        replyCompressed(ex, Files.readAllBytes(latest(folder, load(new File(folder, "meta.properties"))).toPath()));
    }

    /* ---------------------------------------------------------------- FastTrade */

    private File accountsFile()
    {
        return new File(new File(data, "trade"), "accounts.properties");
    }

    /** An account is an email address with one trade secret for each registration of it. */
    private boolean validAccount(String email, String secret) throws IOException
    {
        return secret != null && !secret.isEmpty() && Arrays.asList(
                load(accountsFile()).getProperty(String.valueOf(email).toLowerCase(), "").split(" ")).contains(secret);
    }

    /**
     * The address whose inbox an account reads, or null for an unknown account: the trial secret
     * reads the public trades whatever address comes with it (a trade is fetched with the licence's).
     */
    private String reader(String email, String secret) throws IOException
    {
        if (Account.TRIALTRADESECRET.equals(secret))
        {
            return Account.TRIALEMAILADDRESS;
        }
        return validAccount(email, secret) ? email : null;
    }

    private File inbox(String email)
    {
        return new File(new File(new File(data, "trade"), "inbox"), hex(email.toLowerCase()));
    }

    private void tradeRegister(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String email = q.get("email").toLowerCase();
        if (email.indexOf('@') < 0)
        {
            reply(ex, 200, "ERROR");
            return;
        }
        Properties accounts = load(accountsFile());
        String secret = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        accounts.setProperty(email, (accounts.getProperty(email, "") + " " + secret).trim());
        store(accounts, accountsFile());
        reply(ex, 200, secret);
    }

    private void tradeDeRegister(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String email = q.get("email").toLowerCase();
        if (!validAccount(email, q.get("secret")))
        {
            reply(ex, 200, "ERROR");
            return;
        }
        Properties accounts = load(accountsFile());
        List<String> secrets = new ArrayList<String>(Arrays.asList(accounts.getProperty(email).split(" ")));
        secrets.remove(q.get("secret"));
        accounts.setProperty(email, String.join(" ", secrets));
        store(accounts, accountsFile());
        reply(ex, 200, "OK");
    }

    /** Delivers the posted trade (the bytes of a project) to the inbox of each recipient. */
    private void tradeSendNewTrade(HttpExchange ex, Map<String, String> q) throws IOException
    {
        if (!validAccount(q.get("email"), q.get("secret")))
        {
            reply(ex, 200, "INVALID");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length != Integer.parseInt(q.get("size")))
        {
            reply(ex, 200, "ERROR Incomplete trade");
            return;
        }
        long messageId = nextId("trade");
        for (String recipient : q.get("recipients").trim().split("\\s+"))
        {
            File folder = inbox(recipient);
            folder.mkdirs();
            long recipientId = nextId("recipient");
            Properties entry = new Properties();
            entry.setProperty("recipientId", Long.toString(recipientId));
            entry.setProperty("messageId", Long.toString(messageId));
            entry.setProperty("subject", q.get("subject"));
            entry.setProperty("message", q.get("message"));
            entry.setProperty("author", q.get("sender"));
            entry.setProperty("sport", q.get("sport"));
            entry.setProperty("date", Long.toString(System.currentTimeMillis()));
            entry.setProperty("size", Integer.toString(body.length));
            Files.write(new File(folder, recipientId + ".bin").toPath(), body);
            store(entry, new File(folder, recipientId + ".properties"));
        }
        reply(ex, 200, Long.toString(messageId));
    }

    /** The entries of an inbox, oldest first. */
    private List<Properties> entries(String email) throws IOException
    {
        List<Properties> entries = new ArrayList<Properties>();
        File[] files = inbox(email).listFiles((dir, name) -> name.endsWith(".properties"));
        for (File file : files == null ? new File[0] : files)
        {
            entries.add(load(file));
        }
        entries.sort((a, b) -> Long.compare(Long.parseLong(a.getProperty("recipientId")),
                Long.parseLong(b.getProperty("recipientId"))));
        return entries;
    }

    /** The number of messages in the inbox of each account asked about, in the order asked. */
    private void tradeGetInboxStatus(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String[] emails = q.get("emailList").trim().split("\\s+");
        String[] secrets = q.get("secretList").trim().split("\\s+");
        List<InboxStatus> statuses = new ArrayList<InboxStatus>();
        for (int i = 0; i < emails.length && i < secrets.length; i++)
        {
            String reader = reader(emails[i], secrets[i]);
            if (reader != null)
            {
                statuses.add(new InboxStatus(emails[i], entries(reader).size()));
            }
        }
        reply(ex, 200, xml(new InboxStatusCollection(statuses)));
    }

    private void tradeGetInboxEntries(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String email = reader(q.get("email"), q.get("tradeSecret"));
        if (email == null)
        {
            reply(ex, 200, "INVALID");
            return;
        }
        long index = Long.parseLong(q.get("index"));
        List<TradeInboxEntry> newer = new ArrayList<TradeInboxEntry>();
        for (Properties entry : entries(email))
        {
            long recipientId = Long.parseLong(entry.getProperty("recipientId"));
            if (recipientId > index)
            {
                newer.add(new TradeInboxEntry(recipientId, new Date(Long.parseLong(entry.getProperty("date"))),
                        entry.getProperty("author"), sport(entry.getProperty("sport")),
                        Long.parseLong(entry.getProperty("size")), entry.getProperty("subject"),
                        entry.getProperty("message")));
            }
        }
        reply(ex, 200, xml(new TradeInbox(newer)));
    }

    /** Hands back the bytes of a delivered trade, deflated. */
    private void getFastTrade(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String email = reader(q.get("email"), q.get("tradeSecret"));
        if (email == null)
        {
            reply(ex, 403, "ERROR Invalid account");
            return;
        }
        File bin = new File(inbox(email), Long.parseLong(q.get("recipientId")) + ".bin");
        if (!bin.isFile())
        {
            reply(ex, 404, "ERROR No such trade");
            return;
        }
        replyCompressed(ex, Files.readAllBytes(bin.toPath()));
    }

    /** The sport whose description the client sent. */
    private static Sport sport(String description)
    {
        for (Sport sport : Sport.values())
        {
            if (sport.getDescription().equals(description))
            {
                return sport;
            }
        }
        return Sport.ZERO;
    }

    /* ---------------------------------------------------------------- updates */

    /**
     * Replies the latest version for the sport and the path of its installer, or the running
     * version and no path when nothing newer is in updates/<sport>/.
     */
    private void getFastDrawLatestVersion(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String sport = q.get("sport");
        String latest = q.get("version");
        String path = "";
        File[] files = new File(new File(data, "updates"), new File(sport).getName()).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files)
        {
            String version = String.join(".", file.getName().replaceAll("^\\D+|\\D+$", "").split("\\D+"));
            if (!version.isEmpty() && Updater.isNewer(version, latest))
            {
                latest = version;
                path = "updates/" + sport + "/" + file.getName();
            }
        }
        try
        {
            reply(ex, 200, latest + "\n" + new URI(null, null, path, null).toASCIIString() + "\n");
        }
        catch (URISyntaxException e)
        {
            throw new IOException(e);
        }
    }

    /** Sends an installer file of the updates folder. */
    private void getUpdateFile(HttpExchange ex, String path) throws IOException
    {
        File updates = new File(data, "updates").getCanonicalFile();
        File file = new File(data, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(updates.getPath() + File.separator))
        {
            reply(ex, 404, "ERROR No such file");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        Files.copy(file.toPath(), ex.getResponseBody());
    }

    /* ---------------------------------------------------------------- plumbing */

    private static String xml(Object document) throws IOException
    {
        StringWriter out = new StringWriter();
        try
        {
            new Persister().write(document, out);
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
        return out.toString();
    }

    /** Replies with the two little-endian sizes (uncompressed, compressed) and the deflated bytes. */
    private static void replyCompressed(HttpExchange ex, byte[] plain) throws IOException
    {
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
        {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        byte[] compressed = out.toByteArray();
        ex.sendResponseHeaders(200, 8 + compressed.length);
        OutputStream body = ex.getResponseBody();
        for (int value : new int[] { plain.length, compressed.length })
        {
            for (int i = 0; i < 4; i++)
            {
                body.write(value >>> (8 * i));
            }
        }
        body.write(compressed);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * Parses a query string as the client writes it: every character that is not a letter or digit
     * comes as a %XX escape of its char value, or above 0xFF as the escapes of its UTF-8 bytes.
     */
    static Map<String, String> query(String raw)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null)
        {
            return map;
        }
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            StringBuilder decoded = new StringBuilder();
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (c == '%' && i + 2 < value.length())
                {
                    int b = Integer.parseInt(value.substring(i + 1, i + 3), 16);
                    int length = 3 * (b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC4 ? 2 : 1);
                    String escapes = i + length <= value.length() ? value.substring(i, i + length) : "";
                    String utf8 = length > 3 && escapes.matches("(%\\p{XDigit}{2})+")
                            ? URLDecoder.decode(escapes, StandardCharsets.UTF_8) : "";
                    if (utf8.codePointCount(0, utf8.length()) == 1 && utf8.codePointAt(0) > 0xFF && utf8.codePointAt(0) != 0xFFFD)
                    {
                        decoded.append(utf8);
                        i += length - 1;
                    }
                    else
                    {
                        decoded.append((char) b);
                        i += 2;
                    }
                }
                else
                {
                    decoded.append(c);
                }
            }
            map.put(key, decoded.toString());
        }
        return map;
    }

    /** A file-name-safe form of any string. */
    private static String hex(String s)
    {
        StringBuilder out = new StringBuilder();
        for (byte b : String.valueOf(s).getBytes(StandardCharsets.UTF_8))
        {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private long nextId(String counter) throws IOException
    {
        File file = new File(data, "counters.properties");
        Properties counters = load(file);
        long id = Long.parseLong(counters.getProperty(counter, "0")) + 1;
        counters.setProperty(counter, Long.toString(id));
        store(counters, file);
        return id;
    }

    private static Properties load(File file) throws IOException
    {
        Properties props = new Properties();
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
        }
        return props;
    }

    private static void store(Properties props, File file) throws IOException
    {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            props.store(out, null);
        }
    }
}
