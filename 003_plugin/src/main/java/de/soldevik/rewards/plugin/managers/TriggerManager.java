package de.soldevik.rewards.plugin.managers;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.plugin.Rewards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class TriggerManager {

    private Rewards plugin;
    private final Map<String, TriggerInfo> triggers = new HashMap<>();

    public TriggerManager(Rewards plugin) {
        this.plugin = plugin;
    }

    /**
     * Trigger classes must carry the TriggerInfo annotation. Registering a name again replaces its
     * entry and drops the tracks attached to it.
     */
    public void registerTrigger(Trigger trigger) throws IllegalArgumentException {
        de.soldevik.rewards.api.trigger.TriggerInfo info = trigger.getClass().getAnnotation(de.soldevik.rewards.api.trigger.TriggerInfo.class);
        if (info == null) {
            throw new IllegalArgumentException("TriggerInfo annotation is missing from Trigger class!");
        }
        if (trigger instanceof Listener) {
            plugin.getServer().getPluginManager().registerEvents((Listener) trigger, plugin);
        }
        // Stored under the lowercased name.
        triggers.put(trigger.getName().toLowerCase(), new TriggerInfo(trigger.getName(), info));
    }

    public Trigger.Response trigger(Player player, String triggerId, TriggerData data) {
        // Looked up as given, without lowercasing, so a mixed-case id finds nothing.
        TriggerInfo trigger = triggers.get(triggerId);
        if (trigger == null || trigger.getTracks().isEmpty()) {
            return null;
        }
        // Stays null when no track matched. Otherwise it holds the response entries of every
        // matching track.
        Trigger.Response response = null;
        for (String trackId : trigger.getTracks()) {
            Track track = plugin.getTrack(trackId);
            if (track != null && player.hasPermission(track.getPermission()) && track.isTriggered(triggerId, data.asMap())) {
                if (response == null) {
                    response = new Trigger.Response();
                }
                Track.TriggerConfig config = track.getTriggerConfig(triggerId);
                for (Map.Entry<String, String> entry : config.getResponses().entrySet()) {
                    response.add(track, entry.getKey(), entry.getValue());
                }
                // Responses are built on the calling thread. The cooldown check and point award
                // run asynchronously afterwards.
                plugin.runAsync(() -> {
                    UserData userData = plugin.getUserStorage().getData(player);
                    if (!config.getFrequency().isEmpty()) {
                        TrackData trackData = userData.getTrackData(track);
                        if (trackData == null) {
                            trackData = new TrackData();
                            userData.setTrackData(track, trackData);
                        }
                        // The first trigger on a track is never held back; it only records the
                        // time.
                        if (trackData.getLastTriggered().containsKey(triggerId)) {
                            long delay = 0;
                            try {
                                // A number counts as seconds, e.g. "3600" gives 3,600,000 ms.
                                // Otherwise a named period applies, with "monthly" counted as 30
                                // days. Any other name leaves delay at 0, so there is no cooldown.
                                delay = TimeUnit.SECONDS.toMillis(Long.parseLong(config.getFrequency()));
                            } catch (NumberFormatException e) {
                                switch (config.getFrequency()) {
                                    case "hourly":
                                        delay = TimeUnit.HOURS.toMillis(1);
                                        break;
                                    case "daily":
                                        delay = TimeUnit.DAYS.toMillis(1);
                                        break;
                                    case "weekly":
                                        delay = TimeUnit.DAYS.toMillis(7);
                                        break;
                                    case "monthly":
                                        delay = TimeUnit.DAYS.toMillis(30);
                                        break;
                                }
                            }
                            plugin.logDebug(trackId + " for " + player.getName() + " with trigger " + triggerId + " has frequency " + config.getFrequency() + ".  (delay: " + delay + ", last: " + trackData.getLastTriggered().get(triggerId) + ")");
                            if (delay > 0 && trackData.getLastTriggered().get(triggerId) + delay > System.currentTimeMillis()) {
                                plugin.logDebug("Not triggering it");
                                return;
                            }
                        }
                        // The timestamp is refreshed before points are granted, on every trigger
                        // that passes the check.
                        trackData.getLastTriggered().put(triggerId, System.currentTimeMillis());
                    }
                    plugin.trigger(player, userData, track, track.getPoints(triggerId, data));
                });
            }
        }
        return response;
    }

    public void addToTrigger(String triggerId, String trackId) {
        if (triggers.containsKey(triggerId.toLowerCase())) {
            triggers.get(triggerId.toLowerCase()).addTrack(trackId);
        }
    }

    public class TriggerInfo {
        private final String name;
        private final List<String> args;

        private final List<String> tracks;

        public TriggerInfo(String name, de.soldevik.rewards.api.trigger.TriggerInfo info) {
            this.name = name;
            this.args = Arrays.asList(info.args());
            this.tracks = new ArrayList<>();
        }

        public void addTrack(String trackId) {
            this.tracks.add(trackId);
        }

        public String getName() {
            return name;
        }

        public List<String> getArgs() {
            return args;
        }

        public List<String> getTracks() {
            return tracks;
        }
    }
}
