/*
 * Tests how Track reads its YAML config. The yaml helper loads the text and returns its top-level
 * "track" section, so every track built here gets the id "track". One test builds a full track and
 * checks level lookup, trigger matching under a lower-cased name, points, frequency, responses and
 * sound. The other test checks that a config with no levels, a bad icon, a non-integer required
 * value or an unknown sound throws IllegalArgumentException.
 */
package de.soldevik.rewards.api.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.trigger.TriggerPointsData;

import java.io.StringReader;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class TrackTest {

    /**
     * Returns null when the text has no top-level "track" key.
     */
    private static ConfigurationSection yaml(String text) {
        return YamlConfiguration.loadConfiguration(new StringReader(text)).getConfigurationSection("track");
    }

    @Test
    void readsLevelsTriggersAndRewards() {
        Track track = new Track(yaml("""
                track:
                  icon: book
                  sound: ENTITY_PLAYER_LEVELUP:0.5:2
                  triggers:
                    Kill:
                      args: {entity: "zombie|skeleton", world: world}
                      points: 3
                      frequency: daily
                      responses: {cancel: true}
                    chat: {}
                  levels:
                    - required: 5
                    - required: 10
                      icon: diamond
                      rewards:
                        - commands: [say hi]
                          items: [emerald]
                          permission: vip
                """));
        assertEquals("track", track.getId());
        // Level 1 requires 5 points and level 2 requires 10. So 4 points reach no level, 5 and 9
        // both reach level 1, and 100 reaches level 2, the last one reached.
        assertNull(track.getLevel(4));
        assertSame(track.getLevel(5), track.getLevel(9));
        assertEquals(2, track.getLevel(100).getId());
        Reward reward = track.getLevels().get(1).getRewards().get(0);
        assertEquals("vip", reward.getPermission());
        assertNull(reward.getUnlock());
        assertEquals(1, reward.getItems().size());

        // The trigger key "Kill" is stored as "kill". The test expects "World" to match the
        // configured "world" regardless of case, and "skeleton" to match the pattern
        // "zombie|skeleton".
        assertTrue(track.isTriggered("kill", Map.of("entity", "skeleton", "world", "World")));
        assertFalse(track.isTriggered("kill", Map.of("entity", "creeper", "world", "world")));
        // The world argument is missing here, so the match fails even though the entity fits.
        assertFalse(track.isTriggered("kill", Map.of("entity", "zombie")));
        assertFalse(track.isTriggered("mine", Map.of()));
        // The configured 3 points times TriggerData's single point gives 3, and
        // TriggerPointsData(4) is expected to give 3 times 4, which is 12. The chat trigger has no
        // points key, so it defaults to 1.
        assertEquals(3, track.getPoints("kill", new TriggerData("entity", "zombie")));
        assertEquals(12, track.getPoints("kill", new TriggerPointsData(4)));
        assertEquals(1, track.getPoints("chat", new TriggerData()));
        assertEquals("daily", track.getTriggerConfig("kill").getFrequency());
        // Frequency is unset on chat, so it becomes the empty string rather than null.
        assertEquals("", track.getTriggerConfig("chat").getFrequency());
        // The YAML boolean true comes back as the string "true".
        assertEquals(Map.of("cancel", "true"), track.getTriggerConfig("kill").getResponses());
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, track.getSound().getSound());
        assertEquals(2f, track.getSound().getPitch());
    }

    @Test
    void rejectsTracksThatCannotBeBuilt() {
        // This config has no levels, and each line after it breaks a single part: an icon that
        // names no item, a required value that is not a number, and a sound that is unknown.
        assertThrows(IllegalArgumentException.class, () -> new Track(yaml("track: {icon: book}")));
        assertThrows(IllegalArgumentException.class, () -> new Track(yaml("track: {icon: nothing, levels: [{required: 1}]}")));
        assertThrows(IllegalArgumentException.class, () -> new Track(yaml("track: {icon: book, levels: [{required: lots}]}")));
        assertThrows(IllegalArgumentException.class, () -> new Track(yaml("track: {icon: book, sound: LOUD, levels: [{required: 1}]}")));
    }
}
