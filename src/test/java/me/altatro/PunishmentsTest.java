/*
 * Integration tests that start the compiled plug-in inside StandInServer, feed it console lines
 * such as "join Alex" or "Alex: /warn Alex spam", and check the printed output and the YAML files
 * under plugins/Punishments. start builds a fresh server over the test's temp folder and returns
 * only what that server printed. Calling it twice in one test therefore acts as a restart over the
 * same files. The server field keeps the latest server, so a test can afterwards ask it for
 * players or for the registered executors.
 */
package me.altatro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.altatro.punishments.BanCommand;
import me.altatro.punishments.KickCommand;
import me.altatro.punishments.WarnCommand;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the plug-in from target/classes in the stand-in server, types console lines and reads what came back. */
class PunishmentsTest {
    /**
     * JUnit gives each test a new empty folder, so records never carry over between tests; within
     * one test, every start call shares it.
     */
    @TempDir
    Path folder;
    /**
     * Holds the server from the most recent start call; earlier ones are simply dropped.
     */
    StandInServer server;

    private String start(String... lines) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        server = new StandInServer(folder.toFile(), new File("target/classes"), new PrintStream(output, true, UTF_8));
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(UTF_8);
    }

    private String file(String name) throws Exception {
        // Warning, kick and ban records live under the plug-in's data folder; players.txt sits at
        // the folder root instead.
        return Files.readString(folder.resolve("plugins/Punishments/" + name));
    }

    @Test
    void warnStoresTellsTargetAndBroadcasts() throws Exception {
        String out = start("join Alex", "join Steve", "op Steve", "Steve: /warn Alex spam at spawn");
        assertTrue(out.contains("[Alex] §cYou have been warned! Reason: spam at spawn"));
        for (String who : new String[] {"console", "Alex", "Steve"}) {
            // The broadcast reaches the console and every online player, the warned player
            // included.
            assertTrue(out.contains("[" + who + "] §cAlex has been warned! Reason: spam at spawn"), who);
        }
        assertTrue(file("warnings.yml").contains("- spam at spawn"));
    }

    @Test
    void warnsShowsOnePage() throws Exception {
        String out = start("join Alex", "warn Alex w1", "warn Alex w2", "warn Alex w3", "warn Alex w4",
                "warn Alex w5", "warn Alex w6", "warn Alex w7", "warns Alex 2");
        // Seven warnings at the default five per page leave w6 and w7 on page 2; endsWith pins
        // that nothing is printed after them.
        assertTrue(out.endsWith("[console] §aWarnings for Alex: \n§7 | w6\n§7 | w7\n"), out);
    }

    @Test
    void kickStoresDisconnectsAndBroadcasts() throws Exception {
        String out = start("join Alex", "join Steve", "kick Alex too rude");
        assertTrue(out.contains("[Alex] kicked: §cYou have been kicked! Reason: too rude"));
        assertTrue(out.contains("[Steve] §cAlex has been kicked! Reason: too rude"));
        assertFalse(server.getOfflinePlayer("Alex").isOnline());
        assertTrue(file("kicks.yml").contains("- too rude"));
    }

    @Test
    void kicksShowsOnePage() throws Exception {
        // Alex joins again between the kicks because the first kick took him offline.
        String out = start("join Alex", "kick Alex k1", "join Alex", "kick Alex k2", "kicks Alex 1");
        assertTrue(out.endsWith("[console] §aKicks for Alex: \n§7 | k1\n§7 | k2\n"), out);
    }

    @Test
    void banStoresDisconnectsAndRefusesASecondBan() throws Exception {
        String out = start("join Alex", "join Steve", "ban Alex griefing", "ban Alex again");
        // Unlike the warn and kick texts, the ban screen and the ban broadcast carry no § colour
        // code.
        assertTrue(out.contains("[Alex] kicked: You are currently banned from the server!\nReason: griefing"));
        assertTrue(out.contains("[Steve] Alex has been banned! Reason: griefing"));
        assertTrue(out.endsWith("[console] §cThat player is already banned!\n"), out);
        assertTrue(file("bans.yml").contains("- griefing"));
        assertFalse(file("bans.yml").contains("again"));
    }

    @Test
    void bansShowsOnePage() throws Exception {
        String out = start("join Alex", "ban Alex griefing", "bans Alex 1");
        assertTrue(out.endsWith("[console] Bans for Alex: \n§7 | griefing\n"), out);
    }

    @Test
    void unbanRemovesTheBan() throws Exception {
        // After the unban Alex can join and stay online; the second unban then reports that he is
        // not banned.
        String out = start("join Alex", "ban Alex griefing", "unban Alex", "join Alex", "unban Alex");
        assertTrue(out.contains("[console] §aPlayer has been unbanned."));
        assertFalse(file("bans.yml").contains("griefing"));
        assertTrue(server.getOfflinePlayer("Alex").isOnline());
        assertTrue(out.endsWith("[console] §cPlayer is not currently banned.\n"), out);
    }

    @Test
    void bannedPlayerIsTurnedAwayOnJoin() throws Exception {
        // Alex is offline when banned, so no kick is printed then; the join listener turns him
        // away on the next join.
        String out = start("join Alex", "quit Alex", "ban Alex hacking", "join Alex");
        assertTrue(out.endsWith("[Alex] kicked: You are currently banned from the server!\nReason: hacking\n"), out);
        assertFalse(server.getOfflinePlayer("Alex").isOnline());
    }

    @Test
    void recordsSurviveARestart() throws Exception {
        start("join Alex", "join Bob", "warn Alex w1", "kick Alex k1", "ban Alex b1", "ban Bob b2");
        // The second start reads the records that the first one saved, so warnings, kicks and
        // bans, and an unban of a ban made before the restart, all work across it.
        String out = start("warns Alex 1", "kicks Alex 1", "join Alex", "unban Bob", "join Bob");
        assertTrue(out.contains("[console] §aWarnings for Alex: \n§7 | w1\n"), out);
        assertTrue(out.contains("[console] §aKicks for Alex: \n§7 | k1\n"), out);
        assertTrue(out.contains("[Alex] kicked: You are currently banned from the server!\nReason: b1"), out);
        assertTrue(out.contains("[console] §aPlayer has been unbanned."), out);
        assertTrue(server.getOfflinePlayer("Bob").isOnline());
    }

    @Test
    void editedConfigChangesMessagesAndPageSize() throws Exception {
        start();
        Path config = folder.resolve("plugins/Punishments/config.yml");
        // The replaced texts must match the shipped config.yml exactly; if they do not, replace
        // changes nothing and the assertions below fail.
        Files.writeString(config, Files.readString(config)
                .replace("'&c%player% has been warned! Reason: %reason%'", "'&6%player% got a warning: %reason%'")
                .replace("warns-per-page: 5", "warns-per-page: 1"));
        String out = start("join Alex", "warn Alex w1", "warn Alex w2", "warns Alex 2");
        assertTrue(out.contains("[console] §6Alex got a warning: w1"), out);
        // With one warning per page, page 2 holds only w2.
        assertTrue(out.endsWith("[console] §aWarnings for Alex: \n§7 | w2\n"), out);
    }

    @Test
    void otherPluginsReadRecordsThroughTheExecutors() throws Exception {
        start("join Alex", "warn Alex w1", "kick Alex k1", "join Alex");
        Player alex = (Player) server.getOfflinePlayer("Alex");
        assertEquals(List.of("w1"), ((WarnCommand) server.getPluginCommand("warns").getExecutor()).getWarnings(alex));
        assertEquals(List.of("k1"), ((KickCommand) server.getPluginCommand("kicks").getExecutor()).getKicks(alex));
        server.line("ban Alex b1");
        assertEquals(List.of("b1"), ((BanCommand) server.getPluginCommand("bans").getExecutor()).getBans(alex));
    }

    @Test
    void warnCommandErrorPaths() throws Exception {
        // Covers, in order, a non-op sender, a missing page argument, an unknown name, a
        // non-numeric page, an empty list, a warning for a player who is offline (broadcast to the
        // console alone) and a page past the last one.
        String out = start("join Alex", "Alex: /warn Alex spam", "warns Alex", "warn Nobody spam", "warns Alex one",
                "warns Alex 1", "quit Alex", "warn Alex w1", "warns Alex 2");
        assertEquals(String.join("\n", "[console] Enabled Punishments 1.0",
                "[Alex] §cYou do not have permission to use this command.",
                "[console] §cUsage: /warns <player> <page>",
                "[console] §cPlayer not found.",
                "[console] §cInvalid page number.",
                "[console] §aNo warnings for Alex.",
                "[console] §cAlex has been warned! Reason: w1",
                "[console] §cInvalid page number.", ""), out);
    }

    @Test
    void kickCommandErrorPaths() throws Exception {
        String out = start("join Alex", "Alex: /kicks Alex 1", "kick Alex", "kicks Nobody 1", "kicks Alex one",
                "kicks Alex 1", "kick Alex k1", "kicks Alex 2");
        // The kick line comes before the broadcast and the broadcast reaches only the console, so
        // Alex is already offline when the broadcast is sent.
        assertEquals(String.join("\n", "[console] Enabled Punishments 1.0",
                "[Alex] §cYou do not have permission to use this command.",
                "[console] §cUsage: /kick <player> <reason>",
                "[console] §cPlayer not found.",
                "[console] §cInvalid page number.",
                "[console] §aNo kicks for Alex.",
                "[Alex] kicked: §cYou have been kicked! Reason: k1",
                "[console] §cAlex has been kicked! Reason: k1",
                "[console] §cInvalid page number.", ""), out);
    }

    @Test
    void banCommandErrorPaths() throws Exception {
        String out = start("join Alex", "Alex: /unban Alex", "bans Alex",
                "ban Nobody x", "unban Nobody", "bans Nobody 1", "bans Alex one", "quit Alex", "ban Alex b1", "bans Alex 2");
        // "bans" for a name that never joined lists no bans rather than reporting the player as
        // not found. The non-numeric page and the page past the end give differently coloured
        // lines.
        assertEquals(String.join("\n", "[console] Enabled Punishments 1.0",
                "[Alex] §cYou do not have permission to use this command.",
                "[console] §cUsage: /bans <player> <page>",
                "[console] §cPlayer not found.",
                "[console] §cPlayer not found.",
                "[console] No bans for Nobody.",
                "[console] §cInvalid page number.",
                "[console] Alex has been banned! Reason: b1",
                "[console] Invalid page number.", ""), out);
    }
}
