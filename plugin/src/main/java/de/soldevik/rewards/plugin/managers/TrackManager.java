/*
 * Loads every track at construction, first from the "tracks" section of tracks.yml and then from
 * the .yml files directly inside the data folder's "tracks" directory, copying the bundled example
 * files there when that directory is missing. Each loaded track is stored by id and registered
 * with the TriggerManager under each of its trigger names. trigger() later adds points to a
 * player's track on an async task. It fires a points event and, on a gain that reaches a different
 * level, an advance event, then sends a message, plays a sound, hands out the permitted rewards
 * and saves the user data.
 */
package de.soldevik.rewards.plugin.managers;

import de.soldevik.rewards.api.events.PlayerAdvanceTrackEvent;
import de.soldevik.rewards.api.events.PlayerMakeTrackPointsEvent;
import de.soldevik.rewards.api.track.Reward;
import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.track.TrackLevel;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.utils.ConfigAccessor;
import de.soldevik.rewards.api.utils.SoundInfo;
import de.soldevik.rewards.plugin.Rewards;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.zip.ZipError;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Loads tracks once, at construction, from the "tracks" section of tracks.yml and from each .yml
 * file in the data folder's "tracks" directory, and keeps them by id.
 */
public class TrackManager {
    private final Rewards plugin;
    /**
     * Filled only in the constructor. getTrack lowercases the key, so an entry can only be found
     * if its stored id is lowercase.
     */
    private final Map<String, Track> tracks = new HashMap<>();
    private final ConfigAccessor accessor;

    public TrackManager(Rewards plugin) {
        this.plugin = plugin;

        accessor = new ConfigAccessor(plugin, "tracks.yml");
        accessor.saveDefaultConfig();

        ConfigurationSection trackSection = accessor.getConfig().getConfigurationSection("tracks");
        if (trackSection != null) {
            // A key whose section is missing or whose Track constructor throws
            // IllegalArgumentException is logged and skipped, and the remaining keys still load.
            for (String key : trackSection.getKeys(false)) {
                try {
                    ConfigurationSection trackConfig = trackSection.getConfigurationSection(key);
                    if (trackConfig != null) {
                        Track track = new Track(trackConfig);
                        // A later put with the same id replaces the earlier track. The folder pass
                        // runs after this one, so a file track replaces a tracks.yml track with
                        // the same id.
                        tracks.put(track.getId(), track);
                        // addToTrigger ignores names that are not registered yet, so triggers must
                        // already be registered before this constructor runs, or the track is
                        // never linked to them.
                        for (String trigger : track.getTriggers().keySet()) {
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

        File trackFolder = new File(plugin.getDataFolder(), "tracks");
        // The examples are copied only when the folder does not exist. Files deleted from an
        // existing folder are not restored.
        if (!trackFolder.exists()) {
            trackFolder.mkdirs();
            // Copy the example tracks from the jar
            try {
                URL url = plugin.getClass().getResource("/tracks");
                if (url != null) {
                    URI uri = url.toURI();
                    // When the plugin runs from a jar, Paths.get on a jar URI needs a zip file
                    // system open for it, so one is created and closed by try-with-resources. For
                    // other schemes the resource is null, which try-with-resources accepts and
                    // skips on close.
                    try (FileSystem fileSystem = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Collections.emptyMap()) : null) {
                        // A depth of 1 visits only the direct entries of /tracks, so subfolders in
                        // the jar are not copied.
                        Files.walkFileTree(Paths.get(uri), EnumSet.noneOf(FileVisitOption.class), 1, new SimpleFileVisitor<Path>() {
                            @Override
                            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                                String fileName = file.getFileName().toString();
                                if (fileName.endsWith(".yml")) {
                                    // With replace set to false, saveResource leaves any file that
                                    // already exists in place.
                                    plugin.saveResource("tracks/" + fileName, false);
                                }
                                return FileVisitResult.CONTINUE;
                            }
                        });
                    }
                }
            } catch (IOException | ZipError | URISyntaxException e) {
                plugin.getLogger().log(Level.WARNING, "Error while trying to store example tracks from the jar!", e);
            }
        }
        try {
            // Only files directly in the folder are read, so tracks in subfolders are ignored.
            Files.walkFileTree(trackFolder.toPath(), EnumSet.noneOf(FileVisitOption.class), 1, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    String fileName = file.getFileName().toString();
                    if (fileName.endsWith(".yml")) {
                        // The id is the file name without ".yml", so "mining.yml" gives the id
                        // "mining".
                        String trackId = fileName.substring(0, fileName.length() - ".yml".length());
                        try {
                            FileConfiguration trackConfig = YamlConfiguration.loadConfiguration(file.toFile());
                            Track track = new Track(trackId, trackConfig);
                            tracks.put(track.getId(), track);
                            for (String trigger : track.getTriggers().keySet()) {
                                plugin.getTriggerManager().addToTrigger(trigger, track.getId());
                            }
                            plugin.getLogger().log(Level.INFO, "Loaded " + track.getId());
                            plugin.logDebug(track.toString());
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().log(Level.SEVERE, "Error while loading track '" + trackId + "' from the config: " + e.getMessage());
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error loading tracks!", e);
        }

        // This check covers tracks from both tracks.yml and the folder.
        if (tracks.isEmpty()) {
            plugin.getLogger().log(Level.SEVERE, "No tracks defined in tracks folder!");
        }
    }

    public Track getTrack(String trackId) {
        // A null id throws here, because toLowerCase is called on it.
        return tracks.get(trackId.toLowerCase());
    }

    public Collection<Track> getTracks() {
        // Returns the map's live value view rather than a copy.
        return tracks.values();
    }

    /**
     * Trigger a track for a player
     * @param player The player to trigger it for
     * @param userData The user data for the player
     * @param track The track to progress
     * @param points The amount of points to add to the track
     */
    public void trigger(Player player, UserData userData, Track track, int points) {
        // The UUID is taken on the calling thread and is the only player reference passed to
        // rewardPlayer.
        UUID playerId = player.getUniqueId();
        plugin.runAsync(() -> {
            // Async tasks may run at once; holding the user data makes each gain read the points the
            // one before it wrote.
            synchronized (userData) {
                // With no track data the gain starts from 0 points and no level.
                TrackData trackData = userData.getTrackData(track);
                int currentPoints = 0;
                TrackLevel currentLevel = null;
                if (trackData != null) {
                    currentLevel = track.getLevel(trackData.getPoints());
                    currentPoints = trackData.getPoints();
                }
                // Listeners may change the amount or cancel the gain. A negative amount lowers the
                // points; for example, 40 points with an amount of -15 gives 25.
                PlayerMakeTrackPointsEvent pointsEvent = new PlayerMakeTrackPointsEvent(player, userData, track, currentPoints, points);
                plugin.getServer().getPluginManager().callEvent(pointsEvent);
                if (!pointsEvent.isCancelled()) {
                    int newPoints = currentPoints + pointsEvent.getAmount();
                    // Track data is created only after the event passes, so a cancelled gain
                    // leaves a player without data still without any.
                    if (trackData == null) {
                        trackData = new TrackData();
                        userData.setTrackData(track, trackData);
                    }
                    trackData.setPoints(newPoints);
                    TrackLevel newLevel = track.getLevel(newPoints);
                    // Levels are compared by identity, so getLevel must return the same instance for
                    // the same level. Jumping several levels at once only grants the rewards of the
                    // level finally reached. Only a gain advances: a drop to a lower level, or below
                    // the first, grants nothing.
                    if (currentLevel != newLevel && newPoints > currentPoints) {
                        PlayerAdvanceTrackEvent advanceEvent = new PlayerAdvanceTrackEvent(player, track, newLevel);
                        plugin.getServer().getPluginManager().callEvent(advanceEvent);
                        if (!advanceEvent.isCancelled()) {
                            plugin.logDebug("Advancing track " + track.getId() + " for player " + player.getName());
                            plugin.sendMessage(player, "tracks." + track.getId() + "|default.received", "level", String.valueOf(newLevel.getId()),
                                    "track", plugin.getText(player, "tracks." + track.getId() + "|default.name", "id", track.getId()),
                                    "points", String.valueOf(newPoints),
                                    "reward-count", String.valueOf(newLevel.getRewards().size()),
                                    "rewards", plugin.getText(player, "tracks." + track.getId() + "|default.level" + newLevel.getId() + ".rewards"));
                            // A sound on the level overrides the track's sound; with neither,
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
                                // A reward is kept only if it has no permission or the player
                                // holds it, and it has no unlock or the user has unlocked it for
                                // this track.
                                if ((reward.getPermission() == null || player.hasPermission(reward.getPermission())) && (reward.getUnlock() == null || userData.hasUnlocked(track, reward.getUnlock()))) {
                                    rewards.add(reward);
                                }
                            }
                            plugin.rewardPlayer(playerId, rewards);
                        }
                    }
                    // The data is saved after every gain that is not cancelled, whether or not a
                    // level was reached or the advance event was cancelled.
                    plugin.getUserStorage().save(userData);
                }
            }
        });
    }
}
