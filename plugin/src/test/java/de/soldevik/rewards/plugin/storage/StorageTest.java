/*
 * Each test starts a new console Server in its own temporary folder and loads the compiled plugin,
 * then exercises one storage directly: MysqlStorage, StorageCache over MySQL with a bad password,
 * StorageCache over YamlStorage, or YamlStorage on a hand-written votes file. Everything the
 * server prints goes into one buffer, which the failure tests search for log lines.
 */
package de.soldevik.rewards.plugin.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soldevik.rewards.api.RewardsPlugin;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.user.VoteData;
import de.soldevik.rewards.plugin.Rewards;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storages of a Rewards plugin that the stand-in server enabled. The MySQL storage uses the
 * plugin's default mysql settings, which .ci/run prepares a database for.
 */
class StorageTest {
    /**
     * JUnit supplies a new folder for each test, so plugins/Rewards starts empty.
     */
    @TempDir
    File folder;
    /**
     * Holds every line the server prints, plugin log messages included.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Rewards plugin;

    @BeforeEach
    void enable() throws Exception {
        // load opens plugin.yml from target/classes, so the compiled resources must exist before
        // the tests run.
        new Server(folder, new PrintStream(output, true)).load(new File("target/classes"));
        plugin = (Rewards) RewardsPlugin.getPlugin();
    }

    @Test
    void mysqlKeepsUserDataAndVotes() {
        MysqlStorage storage = new MysqlStorage(plugin);
        UUID id = UUID.randomUUID();
        // An id that was never saved still yields data, carrying the given name and no tracks.
        UserData unknown = storage.getData(id, "Alice");
        assertEquals("Alice", unknown.getUserName());
        assertTrue(unknown.getTrackData().isEmpty());

        Map<String, TrackData> tracks = new HashMap<>();
        // 1234567890123 is larger than an int can hold, so the round trip shows that timestamps
        // are stored as longs.
        tracks.put("mining", new TrackData(7, new LinkedHashSet<>(Set.of("pickaxe")), new HashMap<>(Map.of("break", 1234567890123L))));
        tracks.put("chat", new TrackData(1, new LinkedHashSet<>(), new HashMap<>()));
        storage.save(new UserData(id, "Alice", tracks));
        // The second save without chat must replace the first one, not merge with it, as the key
        // set check below requires.
        tracks.remove("chat");
        storage.save(new UserData(id, "Alice", tracks));
        // A null name still reads back Alice, so the stored name is used.
        UserData read = storage.getData(id, null);
        assertEquals("Alice", read.getUserName());
        assertEquals(Set.of("mining"), read.getTrackData().keySet());
        TrackData mining = read.getTrackData().get("mining");
        assertEquals(7, mining.getPoints());
        // Unlocked as pickaxe but asked as Pickaxe, so the lookup must ignore case.
        assertTrue(mining.hasUnlocked("Pickaxe"));
        assertEquals(Map.of("break", 1234567890123L), mining.getLastTriggered());

        // The name follows the random id, so votes from other runs in the same database do not
        // match it.
        assertVotes(storage, "Voter" + id.toString().substring(0, 8));
    }

    @Test
    void cacheFallsBackToEmptyDataWhenTheDatabaseRefuses() {
        plugin.getConfig().set("mysql.password", "wrong");
        StorageCache cache = new StorageCache(plugin, new MysqlStorage(plugin));
        UUID id = UUID.randomUUID();
        // The cache does not throw: it hands back empty data under the requested id and logs the
        // failure.
        UserData data = cache.getData(id, "Alice");
        assertEquals(id, data.getUserId());
        assertTrue(data.getTrackData().isEmpty());
        assertTrue(cache.getVoteData("Alice").isEmpty());
        assertTrue(output.toString().contains("Failed to load user data of Alice"));
    }

    @Test
    void cacheOverYamlKeepsVotes() {
        assertVotes(new StorageCache(plugin, new YamlStorage(plugin)), "Voter");
        assertTrue(new File(folder, "plugins/Rewards/offline-votes.yml").isFile());
    }

    /**
     * The two votes are stored under differently cased names and read under a third casing, so
     * names must match regardless of case, in insertion order.
     */
    private static void assertVotes(UserStorage storage, String name) {
        storage.addVoteData(new VoteData("site-a", name, "127.0.0.1", "1700000000", 1L));
        storage.addVoteData(new VoteData("site-b", name.toUpperCase(), "127.0.0.1", "1700000001", 2L));
        List<VoteData> votes = storage.getVoteData(name.toLowerCase());
        assertEquals(List.of("site-a", "site-b"), votes.stream().map(VoteData::getServiceName).toList());
        assertEquals(2L, votes.get(1).getLocalTimestamp());
        assertEquals(2, storage.getAndRemoveVoteData(name).size());
        assertTrue(storage.getVoteData(name).isEmpty());
    }

    @Test
    void yamlSkipsAMalformedVote() throws Exception {
        File votes = new File(folder, "plugins/Rewards/offline-votes.yml");
        Files.writeString(votes.toPath(), """
                bob:
                  - {site: a, username: Bob, address: x, timestamp: '1', local-timestamp: soon}
                  - {site: b, username: Bob, address: x, timestamp: '2', local-timestamp: 5}
                """);
        List<VoteData> read = new YamlStorage(plugin).getVoteData("Bob");
        // Only the second vote survives: the first has local-timestamp soon, which is not a
        // number, and is logged instead.
        assertEquals(1, read.size());
        assertEquals(5L, read.get(0).getLocalTimestamp());
        assertTrue(output.toString().contains("Unable to load vote from config!"));
    }
}
