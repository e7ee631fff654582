/*
 * Stand-in for the Fibre server (the SOAP server the app synchronises with, which these machines
 * do not have): its store. One SQLite file, <folder>/store.db, made on first start from the
 * publication and chainage schemas (src/main/assets/schema), the server's own tables below and the
 * seed (stubs/server/data/seed.sql). It holds the users, publications, subscriptions and the rows
 * of every publication, told apart by SiteName. The files served are built from the schema and
 * these rows; uploaded logs go to <folder>/logs, uploaded databases to <folder>/uploads.
 */
package fibreserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {

    private static final String SERVER_TABLES =
            "CREATE TABLE Users (UserId TEXT, UserName TEXT, Password TEXT, FirstName TEXT, LastName TEXT, Email TEXT, IsAdmin INTEGER);"
            + "CREATE TABLE Publications (PublicationId TEXT, ApplicationDatabaseId TEXT, PublicationName TEXT, DatabaseName TEXT, Description TEXT, SiteName TEXT, Status TEXT, ChainageUpdatedOn TEXT);"
            + "CREATE TABLE Subscriptions (SubscriptionId TEXT, PublicationId TEXT, UserId TEXT, LastSyncDateTime TEXT);"
            + "CREATE TABLE Tokens (Token TEXT, UserId TEXT, CreatedOn TEXT);"
            + "CREATE TABLE Synchronisations (SynchronisationId TEXT, SubscriptionId TEXT, Kind TEXT, StartedOn TEXT, EndedOn TEXT);";

    /** Tables of a served file that come from its schema, not from the store. */
    private static final String SCHEMA_ONLY = "('Journal', 'TableKeys', 'FibreTable', 'FibreColumn', 'MaxNumber')";

    /** Numbered records: table, number column (two-character prefix + number). */
    private static final String[][] NUMBERED = {
            {"Damages", "DamageNumber"}, {"RestorationWorks", "RestorationWorkNumber"}, {"EmergentWorks", "EmergentWorkNumber"}};

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final File folder;
    private final File root;
    private final Connection db;

    Store(File folder, File root) throws Exception {
        this.folder = folder;
        this.root = root;
        folder.mkdirs();
        File file = new File(folder, "store.db");
        boolean fresh = !file.exists();
        db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        if (fresh) {
            try {
                db.setAutoCommit(false);
                exec(db, read("src/main/assets/schema/publication.sql"));
                exec(db, read("src/main/assets/schema/chainage.sql"));
                exec(db, SERVER_TABLES);
                exec(db, read("stubs/server/data/seed.sql"));
                exec(db, "DELETE FROM Journal");
                db.commit();
                db.setAutoCommit(true);
            } catch (Exception e) {
                db.close();
                file.delete();
                throw e;
            }
        }
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /* Users, publications, subscriptions */

    Map<String, String> user(String userName, String password) throws SQLException {
        return row(db, "SELECT * FROM Users WHERE UserName = ? COLLATE NOCASE AND Password = ?", userName, password);
    }

    String newToken(String userId) throws SQLException {
        String token = UUID.randomUUID().toString();
        update(db, "INSERT INTO Tokens (Token, UserId, CreatedOn) VALUES (?, ?, ?)", token, userId, now());
        return token;
    }

    String userOfToken(String token) throws SQLException {
        Map<String, String> row = row(db, "SELECT UserId FROM Tokens WHERE Token = ?", token);
        return row == null ? null : row.get("UserId");
    }

    List<Map<String, String>> publications(String userId) throws SQLException {
        return rows(db, "SELECT p.*, (SELECT SubscriptionId FROM Subscriptions s WHERE s.PublicationId = p.PublicationId AND s.UserId = ?"
                + " ORDER BY s.rowid DESC LIMIT 1) AS SubscriptionId FROM Publications p ORDER BY p.PublicationName", userId);
    }

    Map<String, String> publication(String publicationId) throws SQLException {
        return row(db, "SELECT * FROM Publications WHERE PublicationId = ? COLLATE NOCASE", publicationId);
    }

    Map<String, String> subscribe(String userId, String publicationId) throws SQLException {
        String id = UUID.randomUUID().toString();
        update(db, "INSERT INTO Subscriptions (SubscriptionId, PublicationId, UserId, LastSyncDateTime) VALUES (?, ?, ?, ?)",
                id, publicationId, userId, now());
        return row(db, "SELECT * FROM Subscriptions WHERE SubscriptionId = ?", id);
    }

    /** The subscription joined with its publication, or null. */
    Map<String, String> subscription(String subscriptionId) throws SQLException {
        return row(db, "SELECT p.*, s.SubscriptionId, s.UserId, s.LastSyncDateTime FROM Subscriptions s"
                + " JOIN Publications p ON p.PublicationId = s.PublicationId WHERE s.SubscriptionId = ? COLLATE NOCASE", subscriptionId);
    }

    boolean unsubscribe(String subscriptionId) throws SQLException {
        return update(db, "DELETE FROM Subscriptions WHERE SubscriptionId = ? COLLATE NOCASE", subscriptionId) > 0;
    }

    String beginSynchronisation(String subscriptionId, String kind) throws SQLException {
        String id = UUID.randomUUID().toString();
        update(db, "INSERT INTO Synchronisations (SynchronisationId, SubscriptionId, Kind, StartedOn) VALUES (?, ?, ?, ?)",
                id, subscriptionId, kind, now());
        return id;
    }

    /** Ends the open synchronisations of that kind and stamps the subscription's last sync. */
    void endSynchronisation(String subscriptionId, String kind) throws SQLException {
        String now = now();
        update(db, "UPDATE Synchronisations SET EndedOn = ? WHERE SubscriptionId = ? COLLATE NOCASE AND Kind = ? AND EndedOn IS NULL",
                now, subscriptionId, kind);
        update(db, "UPDATE Subscriptions SET LastSyncDateTime = ? WHERE SubscriptionId = ? COLLATE NOCASE", now, subscriptionId);
    }

    void markSynchronised(String synchronisationId, String dateTime) throws SQLException {
        update(db, "UPDATE Synchronisations SET EndedOn = ? WHERE SynchronisationId = ?", dateTime, synchronisationId);
        update(db, "UPDATE Subscriptions SET LastSyncDateTime = ? WHERE SubscriptionId ="
                + " (SELECT SubscriptionId FROM Synchronisations WHERE SynchronisationId = ?)", dateTime, synchronisationId);
    }

    /* Records */

    /** Inserts or updates one row of a publication table; columns the table lacks are skipped. */
    void save(String table, String idColumn, String idValue, List<String> columns, List<String> values) throws SQLException {
        table = table(table);
        Map<String, String> known = columns(table);
        String id = known.get(idColumn.toLowerCase());
        if (id == null) throw new Refused(String.format("%s has no column %s", table, idColumn));
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < columns.size() && i < values.size(); i++) {
            String name = known.get(columns.get(i).toLowerCase());
            if (name == null || name.equals("_id")) continue;
            names.add("[" + name + "]");
            args.add(values.get(i));
        }
        boolean exists = row(db, String.format("SELECT 1 FROM [%s] WHERE [%s] = ? COLLATE NOCASE", table, id), idValue) != null;
        if (exists) {
            args.add(idValue);
            update(db, String.format("UPDATE [%s] SET %s = ? WHERE [%s] = ? COLLATE NOCASE", table, String.join(" = ?, ", names), id), args.toArray());
        } else if (!names.isEmpty()) {
            update(db, String.format("INSERT INTO [%s] (%s) VALUES (%s)", table, String.join(", ", names),
                    String.join(", ", java.util.Collections.nCopies(names.size(), "?"))), args.toArray());
        }
    }

    void delete(String table, String idColumn, String idValue) throws SQLException {
        table = table(table);
        String id = columns(table).get(idColumn.toLowerCase());
        if (id == null) throw new Refused(String.format("%s has no column %s", table, idColumn));
        update(db, String.format("DELETE FROM [%s] WHERE [%s] = ? COLLATE NOCASE", table, id), idValue);
    }

    /** The base64 image of an Images or Signature row, or null. */
    String image(String table, String idColumn, String id) throws SQLException {
        Map<String, String> row = row(db, String.format("SELECT Image FROM [%s] WHERE [%s] = ? COLLATE NOCASE", table, idColumn), id);
        return row == null ? null : row.get("Image");
    }

    /** A publication table's name as the store spells it; only tables listed in FibreTable. */
    private String table(String name) throws SQLException {
        Map<String, String> row = row(db, "SELECT SafeTableName FROM FibreTable WHERE SafeTableName = ? COLLATE NOCASE", name);
        if (row == null) throw new Refused("Unknown table " + name);
        return row.get("SafeTableName");
    }

    /** Lower-case name to name. */
    private Map<String, String> columns(String table) throws SQLException {
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, String> c : rows(db, "SELECT name FROM pragma_table_info(?)", table)) names.put(c.get("name").toLowerCase(), c.get("name"));
        return names;
    }

    /* Served files */

    /** The publication database of a subscription's site, zipped, built from the schema and the store. */
    byte[] publicationFile(Map<String, String> publication) throws Exception {
        return build("src/main/assets/schema/publication.sql", publication, publication.get("DatabaseName"));
    }

    byte[] chainageFile(Map<String, String> publication) throws Exception {
        return build("src/main/assets/schema/chainage.sql", publication, "chainage.db");
    }

    private byte[] build(String schema, Map<String, String> publication, String entryName) throws Exception {
        String site = publication.get("SiteName");
        File tmp = new File(folder, "tmp");
        tmp.mkdirs();
        File file = File.createTempFile("build", ".db", tmp);
        try {
            try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
                exec(out, read(schema));
                update(out, "ATTACH DATABASE ? AS store", new File(folder, "store.db").getPath());
                for (Map<String, String> t : rows(out, "SELECT name FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name NOT IN " + SCHEMA_ONLY)) {
                    String table = t.get("name");
                    List<String> names = new ArrayList<>();
                    String siteColumn = null;
                    for (Map<String, String> c : rows(out, "SELECT name FROM pragma_table_info(?, 'main') WHERE name IN (SELECT name FROM pragma_table_info(?, 'store'))", table, table)) {
                        names.add("[" + c.get("name") + "]");
                        if (c.get("name").equalsIgnoreCase("SiteName")) siteColumn = c.get("name");
                    }
                    if (names.isEmpty()) continue;
                    String cols = String.join(", ", names);
                    if (siteColumn == null)
                        update(out, String.format("INSERT INTO main.[%1$s] (%2$s) SELECT %2$s FROM store.[%1$s]", table, cols));
                    else
                        update(out, String.format("INSERT INTO main.[%1$s] (%2$s) SELECT %2$s FROM store.[%1$s] WHERE IFNULL([%3$s], ?) = ? COLLATE NOCASE", table, cols, siteColumn), site, site);
                }
                if (!rows(out, "SELECT name FROM main.sqlite_master WHERE name = 'MaxNumber'").isEmpty()) {
                    for (String[] n : NUMBERED) {
                        update(out, String.format("INSERT INTO MaxNumber (ID, TableName, MaxNumber, Sitename, Prefix)"
                                + " SELECT lower(hex(randomblob(16))), '%1$s', MAX(CAST(SUBSTR(%2$s, 3) AS INTEGER)), ?, SUBSTR(%2$s, 1, 2)"
                                + " FROM %1$s WHERE LENGTH(%2$s) > 2 GROUP BY SUBSTR(%2$s, 1, 2)", n[0], n[1]), site);
                    }
                }
                if (!rows(out, "SELECT name FROM main.sqlite_master WHERE name = 'Journal'").isEmpty()) exec(out, "DELETE FROM Journal");
                exec(out, "DETACH DATABASE store");
                exec(out, "VACUUM");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(entryName));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } finally {
            file.delete();
        }
    }

    /**
     * The changes to a subscription's site since its last sync, from the store's Journal, as the
     * SyncData XML of a differential synchronisation; lists of one are padded to two.
     */
    String changes(Map<String, String> subscription) throws SQLException {
        String site = subscription.get("SiteName");
        List<Map<String, String>> entries = rows(db, "SELECT j.TableName, j.RowId, j.Action, t.TableName AS ServerName, t.KeyColumnName FROM Journal j"
                + " JOIN FibreTable t ON t.SafeTableName = j.TableName"
                + " WHERE datetime(j.Timestamp, 'localtime') > datetime(?) AND j._id = (SELECT MAX(_id) FROM Journal k WHERE k.TableName = j.TableName AND k.RowId = j.RowId)"
                + " ORDER BY j._id", subscription.get("LastSyncDateTime"));
        if (entries.isEmpty()) return "<SyncData><AvailableTables/><JournalEntries/></SyncData>";
        Map<String, StringBuilder> tables = new LinkedHashMap<>();
        StringBuilder journal = new StringBuilder();
        for (Map<String, String> e : entries) {
            String table = e.get("TableName");
            StringBuilder rows = tables.computeIfAbsent(table, k -> new StringBuilder());
            if (e.get("Action").equalsIgnoreCase("S")) {
                Map<String, String> row = row(db, String.format("SELECT * FROM [%s] WHERE [%s] = ?", table, e.get("KeyColumnName")), e.get("RowId"));
                if (row == null) continue;
                String rowSite = row.getOrDefault("SiteName", row.get("Sitename"));
                if (rowSite != null && !rowSite.equalsIgnoreCase(site)) continue;
                rows.append('<').append(table).append('>');
                for (Map.Entry<String, String> v : row.entrySet())
                    if (v.getValue() != null && !v.getKey().equals("_id")) rows.append(FibreServer.el(v.getKey(), v.getValue()));
                rows.append("</").append(table).append('>');
            }
            journal.append("<JournalEntry>").append(FibreServer.el("TableName", e.get("ServerName"))).append(FibreServer.el("RowID", e.get("RowId")))
                    .append(FibreServer.el("Action", e.get("Action"))).append("</JournalEntry>");
        }
        StringBuilder xml = new StringBuilder("<SyncData><AvailableTables>");
        for (Map<String, String> t : rows(db, "SELECT TableName, SafeTableName, KeyColumnName FROM FibreTable")) {
            if (!tables.containsKey(t.get("SafeTableName"))) continue;
            xml.append("<AvailableTable>").append(FibreServer.el("TableName", t.get("TableName"))).append(FibreServer.el("SafeTableName", t.get("SafeTableName")))
                    .append(FibreServer.el("RowIdColumnName", t.get("KeyColumnName"))).append("</AvailableTable>");
        }
        if (tables.size() == 1)
            xml.append("<AvailableTable><TableName>None</TableName><SafeTableName>None</SafeTableName><RowIdColumnName>ID</RowIdColumnName></AvailableTable>");
        xml.append("</AvailableTables><JournalEntries>").append(journal);
        if (entries.size() == 1) xml.append("<JournalEntry><TableName>None</TableName><RowID>None</RowID><Action>S</Action></JournalEntry>");
        xml.append("</JournalEntries>");
        for (Map.Entry<String, StringBuilder> t : tables.entrySet())
            xml.append('<').append(t.getKey()).append("Table>").append(t.getValue()).append("</").append(t.getKey()).append("Table>");
        return xml.append("</SyncData>").toString();
    }

    /* Uploads */

    void saveLog(String line) throws IOException {
        File logs = new File(folder, "logs");
        logs.mkdirs();
        Files.write(new File(logs, "fibre.log").toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    File saveUpload(String publicationId, String userName, String backupDate, byte[] database) throws IOException {
        File dir = new File(new File(folder, "uploads"), safe(publicationId));
        dir.mkdirs();
        File file = new File(dir, safe(userName + "-" + backupDate) + ".db");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(database);
        }
        return file;
    }

    private static String safe(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /* SQL helpers; values always go as parameters */

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    private static void exec(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    private static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            return s.executeUpdate();
        }
    }

    private static List<Map<String, String>> rows(Connection c, String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            try (ResultSet r = s.executeQuery()) {
                ResultSetMetaData m = r.getMetaData();
                while (r.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= m.getColumnCount(); i++) row.put(m.getColumnLabel(i), r.getString(i));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static Map<String, String> row(Connection c, String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = rows(c, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A refusal the caller sees as Success=false with this message. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }
}
