package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Everything the stand-in server knows: the seed tables (read-only), tickets, the sync queue, and
 * what clients upload. Uploads are kept as files under the data directory (layout in StubServer).
 *
 * Seed folder:
 *   tables/*.xml   one <NewDataSet> per file; each child is a row named after its table, each grandchild
 *                  a column (the same form CacheUpdate sends). "Accounts" (AccountID, Name) is server-only.
 *                  Users.Password holds the real password and is sent as "". Columns whose name starts
 *                  with '_' are server-only (Messages._UserID = recipient). In values, ${today}, ${today+N},
 *                  ${today-N}, ${now}, ${now-N} become yyyy-MM-dd'T'HH:mm:ss dates relative to server start
 *                  (today = midnight, N in days).
 *   documents.xml  the documents of /api/documents (attributes Project, Group, Title, Category, File).
 */
final class Store {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final long TICKET_IDLE_MS = 4 * 3600_000L;
    /** A queue entry whose ticket was not used for this long is dropped (abandoned sync). */
    static final long QUEUE_IDLE_MS = 120_000L;
    private static final Pattern TOKEN = Pattern.compile("\\$\\{(today|now)([+-]\\d+)?}");

    record Doc(String project, String group, String title, String category, Path file) {}

    static final class Session {
        final String ticket, userId, accountId, username;
        long lastUsed = System.currentTimeMillis();

        Session(String ticket, Map<String, String> user) {
            this.ticket = ticket;
            this.userId = user.get("UserID");
            this.accountId = user.get("AccountID");
            this.username = user.get("Username");
        }
    }

    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final List<Doc> documents = new ArrayList<>();
    private final Path uploads, received, messagesFile;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Session> queue = new ArrayList<>();
    private final Set<String> completedCalls = new HashSet<>();
    private final Properties messages = new Properties();
    private final SecureRandom random = new SecureRandom();

    Store(Path seed, Path dataDir) throws Exception {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seed.resolve("tables"), "*.xml")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                List<Map<String, String>> rows = tables.computeIfAbsent(name.substring(0, name.length() - 4), k -> new ArrayList<>());
                for (Element row : children(parse(f))) {
                    Map<String, String> cols = new LinkedHashMap<>();
                    for (Element col : children(row)) cols.put(col.getTagName(), resolveDates(col.getTextContent()));
                    rows.add(cols);
                }
            }
        }
        for (Element d : children(parse(seed.resolve("documents.xml")))) {
            documents.add(new Doc(d.getAttribute("Project"), d.getAttribute("Group"), d.getAttribute("Title"),
                    d.getAttribute("Category"), seed.resolve(d.getAttribute("File"))));
        }
        uploads = Files.createDirectories(dataDir.resolve("uploads"));
        received = Files.createDirectories(dataDir.resolve("received"));
        messagesFile = dataDir.resolve("messages.properties");
        // state of an earlier run with the same data directory
        if (Files.exists(messagesFile)) try (InputStream in = Files.newInputStream(messagesFile)) { messages.load(in); }
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(uploads, "call-*")) {
            for (Path d : dirs) {
                Properties p = load(d.resolve("call.properties"));
                if ("Completed".equalsIgnoreCase(p.getProperty("Status"))) completedCalls.add(p.getProperty("CallID"));
            }
        }
    }

    // ---------------------------------------------------------------- users and tickets

    /** The user row for these credentials (username case-insensitive, password exact), or null. */
    synchronized Map<String, String> findUser(String username, String password, String account) {
        if (username == null || password == null || account == null) return null;
        Map<String, String> acc = tables.getOrDefault("Accounts", List.of()).stream()
                .filter(a -> account.trim().equalsIgnoreCase(a.get("Name"))).findFirst().orElse(null);
        if (acc == null) return null;
        for (Map<String, String> u : tables.getOrDefault("Users", List.of())) {
            if (acc.get("AccountID").equals(u.get("AccountID")) && username.trim().equalsIgnoreCase(u.get("Username"))
                    && password.equals(u.get("Password")) && !isTrue(u.get("Deleted"))) return u;
        }
        return null;
    }

    synchronized Session authenticate(String username, String password, String account) {
        Map<String, String> user = findUser(username, password, account);
        if (user == null) return null;
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.lastUsed > TICKET_IDLE_MS);
        byte[] b = new byte[16];
        random.nextBytes(b);
        Session s = new Session(HexFormat.of().formatHex(b), user);
        sessions.put(s.ticket, s);
        return s;
    }

    /** The live session of a ticket (its idle timer restarted), or null. */
    synchronized Session session(String ticket) {
        Session s = ticket == null ? null : sessions.get(ticket.trim());
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastUsed > TICKET_IDLE_MS) return null;
        s.lastUsed = now;
        return s;
    }

    // ---------------------------------------------------------------- sync queue (one sync at a time, FIFO)

    synchronized void joinQueue(Session s) {
        purgeQueue();
        queue.removeIf(q -> q != s && q.userId.equals(s.userId)); // an earlier, abandoned sync of the same user
        if (!queue.contains(s)) queue.add(s);
    }

    /** Entries ahead of s; 0 = its turn (or not queued). */
    synchronized int queuePosition(Session s) {
        purgeQueue();
        return Math.max(queue.indexOf(s), 0);
    }

    synchronized void leaveQueue(Session s) {
        queue.remove(s);
    }

    private void purgeQueue() {
        long now = System.currentTimeMillis();
        queue.removeIf(q -> now - q.lastUsed > QUEUE_IDLE_MS);
    }

    // ---------------------------------------------------------------- downloads

    /** Rows of a table as sent to this session's user, server-only columns removed; null if no such table. */
    synchronized List<Map<String, String>> rowsFor(String table, Session s) {
        List<Map<String, String>> all = "Accounts".equals(table) ? null : tables.get(table);
        if (all == null) return null;
        Set<String> sentCalls = new HashSet<>();
        if (table.equals("Answers")) for (Map<String, String> c : rowsFor("Calls", s)) sentCalls.add(c.get("CallID"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : all) {
            boolean keep = switch (table) {
                case "Users", "Attributes", "Targets" -> s.accountId.equals(row.get("AccountID"));
                case "Calls" -> s.userId.equals(row.get("UserID")) && !completedCalls.contains(row.get("CallID"));
                case "Answers" -> sentCalls.contains(row.get("CallID"));
                case "Messages" -> s.userId.equals(row.get("_UserID"));
                default -> true; // reference data of the (single) account
            };
            if (!keep) continue;
            Map<String, String> copy = new LinkedHashMap<>(row);
            if (table.equals("Users")) copy.put("Password", "");
            if (table.equals("Messages")) {
                String id = copy.get("MessageID");
                if (messages.getProperty(id + ".ResponseDate") != null) {
                    copy.put("Response", messages.getProperty(id + ".Response", ""));
                    copy.put("ResponseDate", messages.getProperty(id + ".ResponseDate"));
                    copy.put("Unread", isTrue(messages.getProperty(id + ".Unread", "0")) ? "true" : "false");
                    copy.put("ChangedOffline", "0");
                }
            }
            copy.keySet().removeIf(k -> k.startsWith("_"));
            out.add(copy);
        }
        return out;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Stores an uploaded call. answers/pictures == null: the upload carried no answers, the stored ones
     * are kept; otherwise they replace the stored ones (retries resend everything).
     */
    synchronized void saveCall(Session s, Map<String, String> call, List<Map<String, String>> answers,
                               List<Map<String, String>> pictures) throws IOException {
        String id = digits(call.get("CallID"), "CallID");
        Map<String, String> row = find("Calls", "CallID", id);
        Map<String, String> owner = row == null ? null : find("Users", "UserID", row.get("UserID"));
        if (owner == null || !s.accountId.equals(owner.get("AccountID")))
            throw new IllegalArgumentException("Call " + id + " is not a call of this account");
        Path dir = Files.createDirectories(uploads.resolve("call-" + id));
        Properties old = load(dir.resolve("call.properties"));
        Properties p = new Properties();
        p.putAll(call);
        p.setProperty("UploadCount", String.valueOf(Integer.parseInt(old.getProperty("UploadCount", "0")) + 1));
        p.setProperty("UploadedBy", s.username);
        p.setProperty("ReceivedAt", DATE.format(LocalDateTime.now()));
        if (answers == null) {
            for (String k : new String[] {"AnswerCount", "PictureCount"}) if (old.getProperty(k) != null) p.setProperty(k, old.getProperty(k));
        } else {
            try (DirectoryStream<Path> olds = Files.newDirectoryStream(dir, "{answers.xml,picture-*}")) {
                for (Path f : olds) Files.delete(f);
            }
            StringBuilder xml = new StringBuilder("<NewDataSet>\n");
            for (Map<String, String> a : answers) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("CallID", id);
                r.putAll(a);
                appendRow(xml, "Answers", r);
            }
            for (Map<String, String> pic : pictures) {
                Map<String, String> r = new LinkedHashMap<>(pic);
                String file = "picture-" + digits(r.get("PictureBlobID"), "PictureBlobID") + ".jpg";
                write(dir.resolve(file), Base64.getMimeDecoder().decode(r.getOrDefault("PictureBlob", "")));
                r.remove("PictureBlob");
                r.put("File", file);
                appendRow(xml, "PictureBlobs", r);
            }
            write(dir.resolve("answers.xml"), xml.append("</NewDataSet>\n").toString().getBytes(StandardCharsets.UTF_8));
            p.setProperty("AnswerCount", String.valueOf(answers.size()));
            p.setProperty("PictureCount", String.valueOf(pictures.size()));
        }
        store(p, dir.resolve("call.properties"));
        if ("Completed".equalsIgnoreCase(call.get("Status"))) completedCalls.add(id); else completedCalls.remove(id);
    }

    /** Stores the response of one of the user's messages; it is echoed in later Messages downloads. */
    synchronized void saveMessage(Session s, Map<String, String> m) throws IOException {
        String id = digits(m.get("MessageID"), "MessageID");
        Map<String, String> row = find("Messages", "MessageID", id);
        if (row == null || !s.userId.equals(row.get("_UserID")))
            throw new IllegalArgumentException("Message " + id + " is not a message of this user");
        messages.setProperty(id + ".Response", m.getOrDefault("Response", ""));
        messages.setProperty(id + ".ResponseDate", m.getOrDefault("ResponseDate", DATE.format(LocalDateTime.now())));
        messages.setProperty(id + ".Unread", m.getOrDefault("Unread", "0"));
        store(messages, messagesFile);
    }

    /** Saves a file sent to the upload servlets; returns the stored name. */
    synchronized String saveReceivedFile(String clientName, byte[] bytes) throws IOException {
        String base = clientName.substring(Math.max(clientName.lastIndexOf('/'), clientName.lastIndexOf('\\')) + 1);
        String name = base.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        if (name.isEmpty()) name = "upload.bin";
        write(received.resolve(name), bytes);
        return name;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> r : tables.getOrDefault(table, List.of())) if (value != null && value.equals(r.get(column))) return r;
        return null;
    }

    static boolean isTrue(String v) {
        return v != null && (v.trim().equals("1") || v.trim().equalsIgnoreCase("true"));
    }

    private static String digits(String v, String what) {
        if (v == null || !v.trim().matches("\\d{1,18}")) throw new IllegalArgumentException("Bad or missing " + what + ": " + v);
        return v.trim();
    }

    private static String resolveDates(String v) {
        Matcher m = TOKEN.matcher(v);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            LocalDateTime base = m.group(1).equals("today") ? LocalDate.now().atStartOfDay() : LocalDateTime.now().withNano(0);
            long days = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
            m.appendReplacement(sb, DATE.format(base.plusDays(days)));
        }
        return m.appendTail(sb).toString();
    }

    static void appendRow(StringBuilder sb, String table, Map<String, String> cols) {
        sb.append('<').append(table).append('>');
        for (Map.Entry<String, String> c : cols.entrySet()) {
            if (c.getValue() == null || c.getKey().startsWith("_")) continue;
            sb.append('<').append(c.getKey()).append('>').append(escape(c.getValue())).append("</").append(c.getKey()).append('>');
        }
        sb.append("</").append(table).append(">\n");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static List<Element> children(Node parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) out.add(e);
        return out;
    }

    private static Element parse(Path f) throws Exception {
        try (InputStream in = Files.newInputStream(f)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private static Properties load(Path f) throws IOException {
        Properties p = new Properties();
        if (Files.exists(f)) try (InputStream in = Files.newInputStream(f)) { p.load(in); }
        return p;
    }

    private static void store(Properties p, Path f) throws IOException {
        Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) { p.store(out, "written by the stand-in server"); }
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Written to a temporary name first, so a reader never sees half a file. */
    private static void write(Path f, byte[] bytes) throws IOException {
        Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
        Files.write(tmp, bytes);
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
