/*
 * Persists player progress and pending votes in two YAML files through ConfigAccessor. users.yml
 * holds one section per player UUID with a name and per-track points, unlocked entries and
 * last-triggered times. offline-votes.yml holds a list of vote maps per lower-cased player name.
 * Each write method saves its file to disk at once.
 */
package de.soldevik.rewards.plugin.storage;

import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.user.VoteData;
import de.soldevik.rewards.api.utils.ConfigAccessor;
import de.soldevik.rewards.plugin.Rewards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class YamlStorage implements UserStorage {

    private final Rewards plugin;

    private final ConfigAccessor config;
    private final ConfigAccessor votesConfig;

    public YamlStorage(Rewards plugin) {
        this.plugin = plugin;
        this.config = new ConfigAccessor(plugin, "users.yml");
        this.votesConfig = new ConfigAccessor(plugin, "offline-votes.yml");
    }

    @Override
    public UserData getData(Player player) {
        return getData(player.getUniqueId(), player.getName());
    }

    @Override
    public UserData getData(UUID playerId, String playerName) {
        // The true argument makes contains ignore default values, so only a section actually
        // present in users.yml counts; otherwise an empty UserData with the given name is
        // returned.
        if (config.getConfig().contains(playerId.toString(), true)) {
            Map<String, TrackData> trackData = new HashMap<>();
            ConfigurationSection data = config.getConfig().getConfigurationSection(playerId.toString());
            ConfigurationSection tracks = data.getConfigurationSection("tracks");
            if (tracks != null) {
                for (String track : tracks.getKeys(false)) {
                    Map<String, Long> lastTriggered = new HashMap<>();
                    // Track paths nest under the track key: track "daily" reads daily.points,
                    // daily.unlocked and daily.last-triggered, the last being a map of trigger id
                    // to a long.
                    ConfigurationSection lastTriggeredSection = tracks.getConfigurationSection(track + ".last-triggered");
                    if (lastTriggeredSection != null) {
                        for (String triggerId : lastTriggeredSection.getKeys(false)) {
                            lastTriggered.put(triggerId, lastTriggeredSection.getLong(triggerId));
                        }
                    }
                    // Missing points default to 0 and a missing unlocked list reads as empty; the
                    // LinkedHashSet keeps the file order and drops repeated entries.
                    trackData.put(track, new TrackData(
                            tracks.getInt(track + ".points", 0),
                            new LinkedHashSet<>(tracks.getStringList(track + ".unlocked")),
                            lastTriggered
                    ));
                }
            }
            // A null name from the caller falls back to the name stored in the section.
            return new UserData(
                    playerId,
                    playerName != null ? playerName : data.getString("name"),
                    trackData
            );
        }
        return new UserData(playerId, playerName, new HashMap<>());
    }

    @Override
    public void save(UserData userData) {
        // createSection replaces any existing section at this UUID, so tracks absent from userData
        // are removed from the file rather than merged.
        ConfigurationSection data = config.getConfig().createSection(userData.getUserId().toString());
        data.set("name", userData.getUserName());
        for (Map.Entry<String, TrackData> entry : userData.getTrackData().entrySet()) {
            data.set("tracks." + entry.getKey() + ".points", entry.getValue().getPoints());
            data.set("tracks." + entry.getKey() + ".unlocked", new ArrayList<>(entry.getValue().getUnlocked()));
            // The last-triggered map becomes a subsection of trigger ids, which getData reads back
            // with getLong.
            data.createSection("tracks." + entry.getKey() + ".last-triggered", entry.getValue().getLastTriggered());
        }
        config.saveConfig();
    }

    @Override
    public void addVoteData(VoteData voteData) {
        // getMapList gives an empty list when the name has no votes yet, so the first vote starts
        // a new list; the lower-cased key matches getVoteData and removeVoteData.
        List<Map<?, ?>> voteList = votesConfig.getConfig().getMapList(voteData.getUsername().toLowerCase(Locale.ROOT));
        Map<String, Object> voteMap = new LinkedHashMap<>();
        voteMap.put("username", voteData.getUsername());
        voteMap.put("site", voteData.getServiceName());
        voteMap.put("address", voteData.getAddress());
        voteMap.put("timestamp", voteData.getTimeStamp());
        voteMap.put("local-timestamp", voteData.getLocalTimestamp());
        voteList.add(voteMap);
        votesConfig.getConfig().set(voteData.getUsername().toLowerCase(Locale.ROOT), voteList);
        votesConfig.saveConfig();
    }

    @Override
    public List<VoteData> getVoteData(String playerName) {
        List<VoteData> voteList = new ArrayList<>();
        for (Map<?, ?> voteConfig : votesConfig.getConfig().getMapList(playerName.toLowerCase(Locale.ROOT))) {
            try {
                // String.valueOf turns a missing field into the text "null" instead of failing. A
                // local timestamp that is not a Long is parsed from its text, and text such as
                // "abc" or "null" throws NumberFormatException, caught below as an
                // IllegalArgumentException.
                voteList.add(new VoteData(
                        String.valueOf(voteConfig.get("site")),
                        String.valueOf(voteConfig.get("username")),
                        String.valueOf(voteConfig.get("address")),
                        String.valueOf(voteConfig.get("timestamp")),
                        voteConfig.get("local-timestamp") instanceof Long
                                ? (long) voteConfig.get("local-timestamp")
                                : Long.parseLong(String.valueOf(voteConfig.get("local-timestamp")))
                ));
            } catch (IllegalArgumentException e) {
                // An unreadable entry is logged and skipped, so the player's other votes still
                // load.
                plugin.getLogger().log(Level.SEVERE, "Unable to load vote from config! " + voteConfig + ". " + e.getMessage());
            }
        }
        return voteList;
    }

    @Override
    public List<VoteData> getAndRemoveVoteData(String playerName) {
        List<VoteData> voteList = getVoteData(playerName);
        removeVoteData(playerName);
        return voteList;
    }

    @Override
    public void removeVoteData(String playerName) {
        // Setting the key to null deletes the player's whole vote list before the file is saved.
        votesConfig.getConfig().set(playerName.toLowerCase(Locale.ROOT), null);
        votesConfig.saveConfig();
    }
}
