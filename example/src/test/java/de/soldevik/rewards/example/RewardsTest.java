/*
 * Tests of the Rewards plugin, run end to end on a test server: each test writes tracks.yml,
 * starts the server through ServerTest, types console lines such as joins and chats, and then
 * checks the console output and the points stored for a player and track. The greet track gives 2
 * points for a chat matching "hello.*". Its level 1 is reached at 2 points and carries three
 * rewards, each with different conditions. The vip track needs a permission, and the broken track
 * is expected to fail while loading.
 */
package de.soldevik.rewards.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soldevik.rewards.api.events.PlayerAdvanceTrackEvent;
import de.soldevik.rewards.api.events.PlayerMakeTrackPointsEvent;
import de.soldevik.rewards.plugin.Rewards;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RewardsTest extends ServerTest {
    /**
     * greet's level 1 gives its first reward to everyone, its second only with rewards.vip, and
     * its third only after unlocking secret. Level 1 has no sound of its own, so the track's sound
     * is used. vip counts a chat at most once per hour. The tests expect broken, with its unknown
     * icon, to fail loading.
     */
    static final String TRACKS = """
            tracks:
              greet:
                icon: paper
                sound: ENTITY_EXPERIENCE_ORB_PICKUP
                triggers:
                  chat:
                    args: {message: "hello.*"}
                    points: 2
                    responses: {cancel: true}
                levels:
                  - required: 2
                    rewards:
                      - commands: ["give %player% gold"]
                      - permission: rewards.vip
                        items: [diamond]
                      - unlock: secret
                        commands: ["never %player%"]
                  - required: 4
                    sound: ENTITY_PLAYER_LEVELUP
              vip:
                icon: book
                permission: rewards.vip
                triggers: {chat: {frequency: hourly}}
                levels: [{required: 1}]
              broken:
                icon: no_such_item
                levels: [{required: 1}]
            """;

    static int points(Rewards rewards, String player, String track) {
        // The id is the name-based UUID of "OfflinePlayer:" plus the name, which is also the key
        // the reset test writes into users.yml.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
        var data = rewards.getUserStorage().getData(id, player).getTrackData(rewards.getTrack(track));
        // A track the player never gained points in has no track data and counts as 0.
        return data != null ? data.getPoints() : 0;
    }

    @BeforeEach
    void tracks() throws Exception {
        // Runs before start() so that TrackManager reads these tracks; a test may overwrite the
        // file before starting.
        write("tracks.yml", TRACKS);
    }

    @Test
    void startLoadsBothTrackSourcesAndSkipsABrokenTrack() throws Exception {
        start();
        // The tracks folder does not exist yet, so the example tracks are copied into it; chatter
        // is loaded from there and greet from tracks.yml.
        assertTrue(new File(folder, "plugins/Rewards/tracks/chatter.yml").isFile());
        assertTrue(output().contains("Loaded chatter"));
        assertTrue(output().contains("Loaded greet"));
        assertTrue(output().contains("Error while loading track 'broken' from the config"));
    }

    @Test
    void aMatchingChatReachesALevelAndGivesWhatPermissionAndUnlockAllow() throws Exception {
        Rewards rewards = start();
        // "nothing here" does not match "hello.*", so no points are added and the chat line is not
        // cancelled.
        type("join alice", "chat alice nothing here");
        assertEquals(0, points(rewards, "alice", "greet"));
        assertTrue(output().contains("<alice> nothing here"));

        // 0 + 2 = 2 reaches the level required 2. alice lacks rewards.vip and has not unlocked
        // secret, so only the gold command runs.
        type("chat alice hello all");
        assertEquals(2, points(rewards, "alice", "greet"));
        assertFalse(output().contains("<alice> hello all"), "the track's response cancels the chat");
        assertTrue(output().contains("[to alice] You reached level 1 of greet with 2 points!"));
        assertTrue(output().contains("[to alice] (sound) ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(output().contains("[CONSOLE runs] /give alice gold"));
        assertFalse(output().contains("DIAMOND"));
        assertFalse(output().contains("never alice"));

        // bob has rewards.vip. The first chat reaches level 1 at 2 points and gives the diamond,
        // and the second reaches level 2 at 4 points with that level's own sound.
        type("join bob rewards.vip", "chat bob hello", "chat bob hello again");
        assertTrue(output().contains("[to bob] (item) DIAMOND x1"));
        assertTrue(output().contains("[to bob] (sound) ENTITY_PLAYER_LEVELUP"));
        assertEquals(4, points(rewards, "bob", "greet"));
        assertEquals(1, points(rewards, "bob", "vip"), "the second chat is within the hourly frequency");
        // alice cannot access the vip track without its permission, so her chats give it nothing.
        assertEquals(0, points(rewards, "alice", "vip"));
    }

    @Test
    void progressOfAnEarlierPeriodIsDroppedOnTheStartDay() throws Exception {
        write("tracks.yml", """
                tracks:
                  yearly:
                    icon: paper
                    start: new_year
                    reset: true
                    triggers: {chat: {}}
                    levels: [{required: 1}]
                """);
        // 400 days back, 400 * 24 * 3600 * 1000 = 34,560,000,000 ms, so the last trigger lies
        // before the latest new year.
        long lastYear = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
        // Stored progress of 9 points with that old trigger time; the first chat replaces it with
        // 1 instead of making it 10.
        write("users.yml", UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8))
                + ":\n  name: alice\n  tracks:\n    yearly:\n      points: 9\n      last-triggered: {chat: " + lastYear + "}\n");
        Rewards rewards = start();
        type("join alice", "chat alice hi");
        assertEquals(1, points(rewards, "alice", "yearly"));
        // The last trigger now lies in the current period, so nothing is dropped again and 1 + 1 =
        // 2.
        type("chat alice hi");
        assertEquals(2, points(rewards, "alice", "yearly"));
    }

    /**
     * Triples every points amount, cancels the points when cancelPoints is set, and always cancels
     * advancing.
     */
    public static class Changer implements Listener {
        boolean cancelPoints;

        @EventHandler
        public void onPoints(PlayerMakeTrackPointsEvent event) {
            event.setAmount(event.getAmount() * 3);
            event.setCancelled(cancelPoints);
        }

        @EventHandler
        public void onAdvance(PlayerAdvanceTrackEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void listenersChangeOrCancelPointsAndAdvancing() throws Exception {
        Rewards rewards = start();
        Changer changer = new Changer();
        server.getPluginManager().registerEvents(changer, rewards);
        type("join alice", "chat alice hello");
        // 2 * 3 = 6 points are saved, but with advancing cancelled there is no level message and
        // no reward command.
        assertEquals(6, points(rewards, "alice", "greet"));
        assertFalse(output().contains("You reached level"));
        assertFalse(output().contains("give alice gold"));
        // The amount is still changed first, but the cancel means nothing is added, so the points
        // stay at 6.
        changer.cancelPoints = true;
        type("chat alice hello");
        assertEquals(6, points(rewards, "alice", "greet"));
    }

    @Test
    void progressIsSavedAndReadBackAfterARestart() throws Exception {
        start();
        // Stopping the server must write users.yml so that the progress survives.
        type("join alice", "chat alice hello", "stop");
        assertTrue(output().contains("Server stopped"));
        assertTrue(new File(folder, "plugins/Rewards/users.yml").isFile());
        // A new server on the same folder clears the output and reads the saved points back: 2,
        // then 2 + 2 = 4.
        Rewards restarted = start();
        assertEquals(2, points(restarted, "alice", "greet"));
        type("join alice", "chat alice hello");
        assertEquals(4, points(restarted, "alice", "greet"));
    }
}
