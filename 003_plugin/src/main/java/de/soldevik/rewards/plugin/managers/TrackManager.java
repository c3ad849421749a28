package de.soldevik.rewards.plugin.managers;

import de.soldevik.rewards.api.events.PlayerAdvanceTrackEvent;
import de.soldevik.rewards.api.events.PlayerMakeTrackPointsEvent;
import de.soldevik.rewards.api.track.Reward;
import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.track.TrackLevel;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.utils.SoundInfo;
import de.soldevik.rewards.plugin.Rewards;
import de.soldevik.rewards.plugin.utils.ConfigAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Loads tracks from tracks.yml once, at construction, and applies point gains to players.
 */
public class TrackManager {
    private final Rewards plugin;
    private final Map<String, Track> tracks = new HashMap<>();
    private final ConfigAccessor accessor;

    public TrackManager(Rewards plugin) {
        this.plugin = plugin;

        accessor = new ConfigAccessor(plugin, "tracks.yml");
        accessor.saveDefaultConfig();

        ConfigurationSection trackSection = accessor.getConfig().getConfigurationSection("tracks");
        if (trackSection != null) {
            // Each track loads on its own. A non-section entry or an IllegalArgumentException is
            // logged and skipped without stopping the others.
            for (String key : trackSection.getKeys(false)) {
                try {
                    ConfigurationSection trackConfig = trackSection.getConfigurationSection(key);
                    if (trackConfig != null) {
                        Track track = new Track(trackConfig);
                        tracks.put(track.getId(), track);
                        for (String trigger : track.getTriggers().keySet()) {
                            // addToTrigger ignores trigger names that are not yet registered, so
                            // triggers must be registered before this manager is built.
                            plugin.getTriggerManager().addToTrigger(trigger, track.getId());
                        }
                        plugin.getLogger().log(Level.INFO, "Loaded " + track.getId());
                        plugin.logDebug(track.toString());
                    } else {
                        plugin.getLogger().log(Level.SEVERE, "Invalid config for track '" + key + "'! Needs to be configuration section.");
                    }
                } catch(IllegalArgumentException e) {
                    plugin.getLogger().log(Level.SEVERE, "Error while loading track '" + key + "' from the config: " + e.getMessage());
                }
            }
        } else {
            plugin.getLogger().log(Level.SEVERE, "No tracks defined in tracks.yml");
        }
    }

    public Track getTrack(String trackId) {
        // The id is lowercased before lookup, so a track whose getId() holds capitals cannot be
        // found here.
        return tracks.get(trackId.toLowerCase());
    }

    public Collection<Track> getTracks() {
        // Returns the live values view of the map.
        return tracks.values();
    }

    public void trigger(Player player, UserData userData, Track track, int points) {
        // Read on the calling thread, before the work moves off it.
        UUID playerId = player.getUniqueId();
        plugin.runAsync(() -> {
            TrackData trackData = userData.getTrackData(track);
            int currentPoints = 0;
            TrackLevel currentLevel = null;
            if (trackData != null) {
                currentLevel = track.getLevel(trackData.getPoints());
                currentPoints = trackData.getPoints();
            }
            // Listeners may cancel the event or change the amount. If cancelled, the data is
            // neither changed nor saved.
            PlayerMakeTrackPointsEvent pointsEvent = new PlayerMakeTrackPointsEvent(player, userData, track, currentPoints, points);
            plugin.getServer().getPluginManager().callEvent(pointsEvent);
            if (!pointsEvent.isCancelled()) {
                int newPoints = currentPoints + pointsEvent.getAmount();
                // Track data is created only once points are accepted, so a cancelled event adds
                // no entry.
                if (trackData == null) {
                    trackData = new TrackData();
                    userData.setTrackData(track, trackData);
                }
                trackData.setPoints(newPoints);
                TrackLevel newLevel = track.getLevel(newPoints);
                // Levels are compared by reference. Any change, including reaching a first level
                // from none, fires the advance event.
                if (currentLevel != newLevel) {
                    PlayerAdvanceTrackEvent advanceEvent = new PlayerAdvanceTrackEvent(player, track, newLevel);
                    plugin.getServer().getPluginManager().callEvent(advanceEvent);
                    // A cancelled advance keeps the new points but sends no message, sound or
                    // rewards.
                    if (!advanceEvent.isCancelled()) {
                        plugin.logDebug("Advancing track " + track.getId() + " for player " + player.getName());
                        plugin.sendMessage(player, "tracks."+track.getId()+"|default.received",
                                "level", String.valueOf(newLevel.getId()),
                                "track", plugin.getText(player, "tracks."+track.getId()+"|default.name", "id", track.getId()),
                                "points", String.valueOf(newPoints),
                                "reward-count", String.valueOf(newLevel.getRewards().size()),
                                "rewards", plugin.getText(player, "tracks."+track.getId()+"|default.level" + newLevel.getId() + ".rewards")
                        );
                        // The level's sound takes precedence over the track's. With neither,
                        // nothing plays.
                        SoundInfo sound = newLevel.getSound();
                        if (sound == null) {
                            sound = track.getSound();
                        }
                        if (sound != null) {
                            player.playSound(player.getLocation(), sound.getSound(), sound.getVolume(), sound.getPitch());
                        }
                        List<Reward> rewards = new ArrayList<>();
                        for (Reward reward : newLevel.getRewards()) {
                            // A reward is kept only if it has no permission or the player holds
                            // it. It must also have no unlock or one the player has unlocked.
                            if (!(reward.getPermission() == null || player.hasPermission(reward.getPermission())) || !(reward.getUnlock() == null || userData.hasUnlocked(track, reward.getUnlock()))) {
                                continue;
                            }
                            rewards.add(reward);
                        }
                        plugin.rewardPlayer(playerId, rewards);
                    }
                }
                // Saved whether or not the advance went through.
                plugin.getUserStorage().save(userData);
            }
        });
    }
}
