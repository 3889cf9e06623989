/*
 * Runs the plug-in end to end. Each test may write config.yml, then starts a fresh server JVM in
 * the temporary folder and pipes console lines into it. It then checks the printed text and the
 * rows of warnsystem_warn_users. The database is the only state that tests share, so dropTable
 * removes the table before each one and the plug-in must create it again. run returns only after
 * the server has exited, so rows() and abortedClients() see everything the plug-in wrote.
 */
package me.Telneza.warnsystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server of stubs/ with the plug-in's classes in a folder of its own and drives it through
 * its console, as a user does. The database is the MariaDB that start-mariadb.sh sets up.
 */
class WarnsystemTest {
    /**
     * Template for config.yml where %s becomes the useMysql value, written as a quoted string;
     * formatted("TRUE") checks that only exactly true enables the database.
     */
    static final String MYSQL = "Config:\n  mysql:\n    useMysql: '%s'\n    host: localhost\n"
            + "    user: warnsystem\n    password: warnsystem\n    db: warnsystem\n";
    static final String BANNED = "Steve was kicked: §c[WarnSystem]§9 Du hast §c3 §9Verwarnungen und wurdest vom server gebannt!!!";

    /**
     * JUnit gives each test a new empty folder, which becomes the server's working directory, so
     * no config.yml carries over from another test.
     */
    @TempDir
    Path folder;

    /**
     * Same database, user and password that MYSQL writes into config.yml; DriverManager needs a
     * driver for jdbc:mysql URLs on the test class path.
     */
    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/warnsystem", "warnsystem", "warnsystem");
    }

    @BeforeEach
    void dropTable() throws SQLException {
        try (Connection con = connect()) {
            // Dropping rather than emptying the table means a later SELECT in rows() throws unless
            // the plug-in created the table again during the run.
            con.createStatement().execute("DROP TABLE IF EXISTS warnsystem_warn_users");
        }
    }

    /** Each row as "username warns Grund|Grund2|Grund3 von". */
    static List<String> rows() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection con = connect(); ResultSet rs = con.createStatement()
                .executeQuery("SELECT username, warns, Grund, Grund2, Grund3, von FROM warnsystem_warn_users")) {
            while (rs.next()) {
                // Null columns print as null, so a row with two warnings reads "Steve 2 eins |zwei
                // |null Alex"; the space before each | is part of the stored reason.
                rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + "|" + rs.getString(4) + "|"
                        + rs.getString(5) + " " + rs.getString(6));
            }
        }
        return rows;
    }

    /** Connections whose client ended without closing them, as MariaDB counts them. */
    static int abortedClients() throws SQLException {
        try (Connection con = connect(); ResultSet rs = con.createStatement()
                .executeQuery("SHOW GLOBAL STATUS LIKE 'Aborted_clients'")) {
            // SHOW GLOBAL STATUS gives one row of name and value, so column 2 is the counter; it
            // counts across the whole database server, not just this test.
            rs.next();
            return rs.getInt(2);
        }
    }

    /** Writes config.yml unless config is null, types the console lines and returns all that the server printed. */
    String run(String config, String... lines) throws Exception {
        // With null, no config.yml exists and the plug-in has to write its default one, as the
        // first test checks.
        if (config != null) {
            Path file = folder.resolve("plugins/warnsystem/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // Only the .jar entries are passed on, so the plug-in's classes reach the server solely
        // through the class loader that Server.main builds from its argument, target/classes.
        String serverClassPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> entry.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
        // Standard error is merged into standard output, so exceptions printed by the plug-in show
        // up in the returned text and in assertion messages.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", serverClassPath, "org.bukkit.Server", new File("target/classes").getAbsolutePath())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            // Closing the writer ends the server's input, so its read loop stops after the last
            // line and disables the plug-in even without a stop line.
            console.write(String.join("\n", lines) + "\n");
        }
        // The output is read to its end before waitFor, so the server cannot stall on a full pipe
        // while the test waits for it to exit.
        String output = new String(server.getInputStream().readAllBytes(), UTF_8);
        server.waitFor();
        return output;
    }

    @Test
    void enableWritesDefaultConfigAndWithoutDatabaseLeavesJoinMessage() throws Exception {
        String output = run(null, "join Alex warnsystem.admin");
        // Every value is expected as a string, useMysql included as "false", matching how the
        // defaults were written.
        Map<String, Map<String, Object>> config = new Yaml().load(Files.readString(folder.resolve("plugins/warnsystem/config.yml")));
        assertEquals(Map.of("useMysql", "false", "host", "", "user", "", "password", "", "db", "warnsystem"),
                config.get("Config").get("mysql"));
        assertTrue(output.contains("Alex joined the game"), output);
    }

    @Test
    void enableWithDatabaseCreatesTableAndRegistersListener() throws Exception {
        String output = run(MYSQL.formatted("true"), "join Alex warnsystem.admin");
        assertEquals(List.of(), rows());
        assertTrue(output.contains("§9Der Admin §4Alex§9 ist §aonline§9 gekommen"), output);
    }

    @Test
    void stopDisablesPlugin() throws Exception {
        // stop ends the console loop, so the join line after it is never read and its message must
        // be absent.
        String output = run(null, "stop", "join Alex");
        assertTrue(output.contains("§d[warnsystem]§1Plugin ist§4Deaktiviert"), output);
        assertTrue(output.contains("§d[warnsystem]§1Pragrammiert von§aKaiserwolf"), output);
        assertFalse(output.contains("Alex joined"), output);
    }

    @Test
    void warnNeedsPermissionOrOperator() throws Exception {
        // Four senders: Steve without rights, Mod with warnsystem.warn only, Alex as operator, and
        // the console; with no config, both allowed players get the database message rather than a
        // warning.
        String output = run(null, "join Steve", "join Mod warnsystem.warn", "join Alex op",
                "Steve /warn Alex", "Mod /warn Steve", "Alex /warn Steve", "/warn Steve spam");
        assertTrue(output.contains("[to Steve] §cDu hast nicht die Berechtigungen dafür!\n[to Steve] /warn <player> <reason>"), output);
        assertTrue(output.contains("[to Mod] Mysql wurde für dieses Plugin nicht eingestellt!"), output);
        assertTrue(output.contains("[to Alex] Mysql wurde für dieses Plugin nicht eingestellt!"), output);
        assertTrue(output.contains("[to console] §cNur Spieler können diesen Befehl benutzen!"), output);
    }

    @Test
    void warnNeedsUseMysqlExactlyTrue() throws Exception {
        String output = run(MYSQL.formatted("TRUE"), "join Alex op", "join Steve", "Alex /warn Steve spam");
        assertTrue(output.contains("[to Alex] Mysql wurde für dieses Plugin nicht eingestellt!"), output);
        assertEquals(List.of(), rows());
    }

    @Test
    void warnWithoutArgumentsShowsUsage() throws Exception {
        String output = run(MYSQL.formatted("true"), "join Alex op", "Alex /warn");
        assertTrue(output.contains("[to Alex] §c[WarnSystem] §9Benutze /warn <player> <reason> um jemanden zu Verwarnen!\n"
                + "[to Alex] §c[WarnSystem] §9Benutze /warn <player> um zusehen ob <player> Verwarnungen hat oder nicht.."), output);
    }

    @Test
    void warnOfflinePlayerIsRefused() throws Exception {
        // Steve quits first, so the lookup by name finds no online player and no row may be
        // written.
        String output = run(MYSQL.formatted("true"), "join Alex op", "join Steve", "quit Steve", "Alex /warn Steve spam");
        assertTrue(output.contains("[to Alex] §9Der Spieler ist nicht online!"), output);
        assertEquals(List.of(), rows());
    }

    @Test
    void firstWarningCreatesRow() throws Exception {
        String output = run(MYSQL.formatted("true"), "join Alex op", "join Steve", "Alex /warn Steve spam im chat");
        // Grund holds the reason words each followed by a space, Grund2 and Grund3 stay null, and
        // von is the warner.
        assertEquals(List.of("Steve 1 spam im chat |null|null Alex"), rows());
        assertTrue(output.contains("[to Steve] §c[WarnSystem]§9 Du wurdest gerade von §aAlex§9 Verwarnt! Grund: §espam im chat "), output);
        assertTrue(output.contains("[to Steve] §c[WarnSystem]§9 Noch §c2§9 bis zum bann!"), output);
        assertTrue(output.contains("[to Alex] §c[WarnSystem] §aSteve§9 hat§c 1 §9Warn und ihm fehlen noch §c2§9 bis zum Bann."), output);
    }

    @Test
    void thirdWarningBansAndKicks() throws Exception {
        // The final join checks the ban: after the third warning the name is in the server's
        // banned set, so joining again is refused.
        String output = run(MYSQL.formatted("true"), "join Alex op", "join Steve", "Alex /warn Steve eins",
                "Alex /warn Steve zwei", "Alex /warn Steve drei", "join Steve");
        assertEquals(List.of("Steve 3 eins |zwei |drei  Alex"), rows());
        assertTrue(output.contains("[to Alex] §c[warn] §aSteve§9 hat §c2§9 warns und ihm fehlen noch §c1§9 bis zum Bann."), output);
        assertTrue(output.contains("[to Steve] §c[WarnSystem]§9 Du hast §c3§9 Verwarnungen\n"), output);
        assertTrue(output.contains(BANNED + "\n[broadcast] §c[warnsystemWarn] §aSteve§9 wurde gebannt. Grund:§c 3 §9Verwarnungen!"), output);
        assertTrue(output.contains("Steve is banned and may not join"), output);
    }

    @Test
    void warnWithNameOnlyShowsCountAndFirstWarnerAndClosesConnections() throws Exception {
        // Read before the run; connections the plug-in leaves open are cut when the server JVM
        // exits, which MariaDB counts as aborted clients.
        int aborted = abortedClients();
        String output = run(MYSQL.formatted("true"), "join Mod warnsystem.warn", "join Alex op", "join Steve",
                "Mod /warn Steve spam", "Alex /warn Steve flut", "Alex /warn Steve");
        assertTrue(output.contains("[to Alex] §c[warnsystem] §aSteve§9 hat §c2§9 warn\n"
                + "[to Alex] §aSteve§9 wurde von §aMod§9 Verwarnt"), output);
        // von keeps Mod, the first warner, although Alex gave the second warning.
        assertEquals(List.of("Steve 2 spam |flut |null Mod"), rows());
        // Gives MariaDB time to count the connections of the ended process before comparing.
        Thread.sleep(1000);
        assertEquals(aborted, abortedClients(), "connections left open until the server ended");
    }

    @Test
    void joinAndQuitShowRankTitles() throws Exception {
        // Both holds Member and admin, and the expected Admin title shows that admin takes
        // precedence.
        String output = run(MYSQL.formatted("true"), "join A warnsystem.admin", "join M warnsystem.Moderator",
                "join V warnsystem.VIP", "join S warnsystem.Member", "join N", "join Both warnsystem.Member warnsystem.admin",
                "quit A", "quit M", "quit V", "quit S", "quit N", "quit Both");
        for (String title : List.of("Admin §4A", "Moderator §1M", "VIP §dV", "Spieler §aS", "Neuling §7N", "Admin §4Both")) {
            assertTrue(output.contains("§9Der " + title + "§9 ist §aonline§9 gekommen"), title);
            assertTrue(output.contains("§9Der " + title + "§9 ist §4offline§9 gegangen"), title);
        }
    }

    @Test
    void laterWarningFindsRowUnderNameTypedInOtherCase() throws Exception {
        // The second warning types steve in lower case, yet a single row under Steve with 2
        // warnings must result.
        run(MYSQL.formatted("true"), "join Alex op", "join Steve", "Alex /warn Steve eins", "Alex /warn steve zwei");
        assertEquals(List.of("Steve 2 eins |zwei |null Alex"), rows());
    }
}
