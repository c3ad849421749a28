/*
 * Keeps registered triggers by lowercased name together with the ids of the tracks that listen to
 * them. TrackManager links tracks through addToTrigger, and trigger() then runs a trigger for a
 * player across its tracks. Each track the player can access, and whose trigger settings match the
 * data, adds its configured responses right away. It then gets an async task that checks the
 * frequency limit, may reset data from before the track's start date, records the time and hands
 * the points to the plugin.
 */
package de.soldevik.rewards.plugin.managers;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.utils.DateTimeUtils;
import de.soldevik.rewards.plugin.Rewards;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class TriggerManager {
    private final Rewards plugin;
    /**
     * Keys are trigger names lowercased at registration.
     */
    private final Map<String, TriggerInfo> triggers = new HashMap<>();

    public TriggerManager(Rewards plugin) {
        this.plugin = plugin;
    }

    public void registerTrigger(Trigger trigger) throws IllegalArgumentException {
        // The annotation is read from the trigger's runtime class. The full name is used because
        // the nested class here has the same simple name.
        de.soldevik.rewards.api.trigger.TriggerInfo info = trigger.getClass().getAnnotation(de.soldevik.rewards.api.trigger.TriggerInfo.class);
        if (info == null) {
            throw new IllegalArgumentException("TriggerInfo annotation is missing from Trigger class!");
        }
        // A trigger that is also a Listener gets its event handlers registered with the server.
        if (trigger instanceof Listener) {
            plugin.getServer().getPluginManager().registerEvents((Listener) trigger, plugin);
        }
        // Registering a name again replaces the earlier entry, along with the track ids linked to
        // it.
        triggers.put(trigger.getName().toLowerCase(), new TriggerInfo(trigger, info));
    }

    public Collection<Trigger> getTriggers() {
        return triggers.values().stream().map(TriggerInfo::getTrigger).collect(Collectors.toList());
    }

    public Trigger.Response trigger(Player player, String triggerId, TriggerData data) {
        // Unlike registration and addToTrigger, this lookup does not lowercase the id, so a
        // mixed-case id finds nothing. Null is returned when no trigger or track applies.
        TriggerInfo trigger = triggers.get(triggerId);
        if (trigger == null || trigger.getTracks().isEmpty()) {
            return null;
        }

        Trigger.Response response = null;

        for (String trackId : trigger.getTracks()) {
            Track track = plugin.getTrack(trackId);
            if (track == null || !track.canAccess(player) || !track.isTriggered(triggerId, data.asMap())) {
                continue;
            }
            if (response == null) {
                response = new Trigger.Response();
            }
            Track.TriggerConfig config = track.getTriggerConfig(triggerId);
            // Responses are gathered on the calling thread, before any points are applied.
            for (Map.Entry<String, String> entry : config.getResponses().entrySet()) {
                response.add(track, entry.getKey(), entry.getValue());
            }

            // Each matching track gets its own async task, and each task reads the user data
            // itself.
            plugin.runAsync(() -> {
                UserData userData = plugin.getUserStorage().getData(player);
                // Held while the frequency is checked and the timestamp set, as in TrackManager.trigger.
                synchronized (userData) {
                    TrackData trackData = userData.getTrackData(track);
                    if (trackData == null) {
                        trackData = new TrackData();
                        userData.setTrackData(track, trackData);
                    }

                    // The limit applies only once a timestamp for this trigger exists. A number is
                    // read as seconds, so "3600" gives 3,600,000 ms, and a trigger last run at
                    // time t is blocked until t + 3,600,000. An unknown word leaves the delay at
                    // 0, which means no limit.
                    if (!config.getFrequency().isEmpty() && trackData.getLastTriggered().containsKey(triggerId)) {
                        long delay = 0L;
                        try {
                            delay = TimeUnit.SECONDS.toMillis(Long.parseLong(config.getFrequency()));
                        } catch (NumberFormatException e) {
                            switch (config.getFrequency()) {
                                case "hourly" -> delay = TimeUnit.HOURS.toMillis(1);
                                case "daily" -> delay = TimeUnit.DAYS.toMillis(1);
                                case "weekly" -> delay = TimeUnit.DAYS.toMillis(7);
                                case "monthly" -> delay = TimeUnit.DAYS.toMillis(30);
                            }
                        }
                        plugin.logDebug(trackId + " for " + player.getName() + " with trigger " + triggerId + " has frequency " + config.getFrequency() + ".  (delay: " + delay + ", last: " + trackData.getLastTriggered().get(triggerId) + ")");
                        if (delay > 0 && trackData.getLastTriggered().get(triggerId) + delay > System.currentTimeMillis()) {
                            plugin.logDebug("Not triggering it");
                            // not enough time has passed, do nothing
                            return;
                        }
                    }
                    // If every stored timestamp is before the start of the start date's day in the
                    // system time zone, the player's data for this track is replaced with a fresh
                    // TrackData, dropping points and timestamps.
                    if (track.shouldReset() && !trackData.getLastTriggered().isEmpty() && track.getStart() != null && !track.getStart().isEmpty()) {
                        try {
                            LocalDate startDate = DateTimeUtils.parseDate(track.getStart());
                            boolean resetData = true;
                            for (long lastTriggered : trackData.getLastTriggered().values()) {
                                if (lastTriggered >= startDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()) {
                                    resetData = false;
                                    break;
                                }
                            }
                            if (resetData) {
                                trackData = new TrackData();
                                userData.setTrackData(track, trackData);
                            }
                        } catch (DateTimeParseException e) {
                            plugin.getLogger().log(Level.SEVERE, "Start date is not a valid MonthDay in track " + track.getId() + "! Config: " + track, e);
                        }
                    }
                    // The timestamp is stored before the points are handed on, so it counts even
                    // if the points event is later cancelled.
                    trackData.getLastTriggered().put(triggerId, System.currentTimeMillis());
                    plugin.trigger(player, userData, track, track.getPoints(triggerId, data));
                }
            });
        }
        return response;
    }

    public void addToTrigger(String triggerId, String trackId) {
        if (triggers.containsKey(triggerId.toLowerCase())) {
            triggers.get(triggerId.toLowerCase()).addTrack(trackId);
        }
    }

    /**
     * Pairs a registered trigger with the args from its annotation and the ids of the tracks
     * linked to it; the track list keeps each id as often as it is added.
     */
    public static class TriggerInfo {
        private final Trigger trigger;
        private final List<String> args;
        private final List<String> tracks;

        public TriggerInfo(Trigger trigger, de.soldevik.rewards.api.trigger.TriggerInfo info) {
            this.trigger = trigger;
            this.args = Arrays.asList(info.args());
            this.tracks = new ArrayList<>();
        }

        public void addTrack(String trackId) {
            tracks.add(trackId);
        }

        public String getName() {
            return trigger.getName();
        }

        public Trigger getTrigger() {
            return trigger;
        }

        public List<String> getArgs() {
            return args;
        }

        public List<String> getTracks() {
            return tracks;
        }
    }
}
