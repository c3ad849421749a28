package de.soldevik.rewards.api.track;

import de.soldevik.rewards.api.trigger.TriggerArgument;
import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.utils.ItemUtils;
import de.soldevik.rewards.api.utils.SoundInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A track read from its config: an icon, an optional permission, sound and start day, the triggers
 * that give points on it and its levels. A config that can't be read throws
 * IllegalArgumentException.
 */
public class Track {
    private final String id;
    private final ItemStack icon;
    private final String permission;
    private final SoundInfo sound;
    private final String start;
    private final boolean reset;
    private final Map<String, TriggerConfig> triggers = new LinkedHashMap<>();
    private final List<TrackLevel> levels = new ArrayList<>();

    /**
     * The id is the section's name.
     */
    public Track(ConfigurationSection config) {
        this(config.getName(), config);
    }

    public Track(String id, ConfigurationSection config) {
        this.id = id;
        this.icon = ItemUtils.buildItem(config.get("icon"));
        this.permission = config.getString("permission");
        this.sound = config.isString("sound") ? new SoundInfo(config.getString("sound")) : null;
        this.start = config.getString("start");
        this.reset = config.getBoolean("reset");
        ConfigurationSection triggerSection = config.getConfigurationSection("triggers");
        if (triggerSection != null) {
            for (String trigger : triggerSection.getKeys(false)) {
                ConfigurationSection triggerConfig = triggerSection.getConfigurationSection(trigger);
                if (triggerConfig == null) {
                    throw new IllegalArgumentException("Trigger " + trigger + " of track " + id + " is no section");
                }
                // Lower-cased like the names the TriggerManager registers triggers under.
                triggers.put(trigger.toLowerCase(), new TriggerConfig(triggerConfig));
            }
        }
        // Level ids run from 1 in list order.
        for (Map<?, ?> level : config.getMapList("levels")) {
            levels.add(new TrackLevel(levels.size() + 1, level));
        }
        if (levels.isEmpty()) {
            throw new IllegalArgumentException("Track " + id + " has no levels");
        }
    }

    public String getId() {
        return id;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public List<TrackLevel> getLevels() {
        return levels;
    }

    /**
     * The last level in list order whose required points are reached, or null when none is.
     */
    public TrackLevel getLevel(int points) {
        TrackLevel reached = null;
        for (TrackLevel level : levels) {
            if (level.getRequired() <= points) {
                reached = level;
            }
        }
        return reached;
    }

    public Map<String, TriggerConfig> getTriggers() {
        return triggers;
    }

    public TriggerConfig getTriggerConfig(String triggerId) {
        return triggers.get(triggerId);
    }

    /**
     * True when the track uses the trigger and every configured argument matches the given value.
     */
    public boolean isTriggered(String triggerId, Map<String, String> data) {
        TriggerConfig config = triggers.get(triggerId);
        if (config == null) {
            return false;
        }
        for (Map.Entry<String, TriggerArgument> arg : config.args.entrySet()) {
            String value = data.get(arg.getKey());
            if (value == null || !arg.getValue().matches(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a permission the track is open to everyone.
     */
    public boolean canAccess(Player player) {
        return permission == null || player.hasPermission(permission);
    }

    public int getPoints(String triggerId, TriggerData data) {
        return triggers.get(triggerId).points * data.getPoints();
    }

    public SoundInfo getSound() {
        return sound;
    }

    public boolean shouldReset() {
        return reset;
    }

    public String getStart() {
        return start;
    }

    @Override
    public String toString() {
        return "Track{id='" + id + "', permission=" + permission + ", sound=" + sound + ", start=" + start
                + ", reset=" + reset + ", triggers=" + triggers + ", levels=" + levels + '}';
    }

    /**
     * How a trigger gives points on this track: the arguments it must match, the points per firing
     * (1 when unset), how often it counts and what it answers.
     */
    public static class TriggerConfig {
        private final Map<String, TriggerArgument> args = new LinkedHashMap<>();
        private final int points;
        private final String frequency;
        private final Map<String, String> responses = new LinkedHashMap<>();

        public TriggerConfig(ConfigurationSection config) {
            ConfigurationSection argSection = config.getConfigurationSection("args");
            if (argSection != null) {
                for (String arg : argSection.getKeys(false)) {
                    args.put(arg, new TriggerArgument(argSection.getString(arg)));
                }
            }
            this.points = config.getInt("points", 1);
            this.frequency = config.contains("frequency") ? config.getString("frequency") : "";
            ConfigurationSection responseSection = config.getConfigurationSection("responses");
            if (responseSection != null) {
                for (String type : responseSection.getKeys(false)) {
                    responses.put(type, responseSection.getString(type));
                }
            }
        }

        public Map<String, String> getResponses() {
            return responses;
        }

        public String getFrequency() {
            return frequency;
        }

        @Override
        public String toString() {
            return "TriggerConfig{args=" + args.values() + ", points=" + points + ", frequency='" + frequency + "', responses=" + responses + '}';
        }
    }
}
