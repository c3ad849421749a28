/*
 * Builds one level from one map of a track's levels list, which Track numbers from 1 and later
 * scans by getRequired to find the level a player's points reach. The required value must be an
 * Integer, or IllegalArgumentException is thrown. Icon and sound are optional and stay null when
 * absent. Every rewards entry must itself be a map and becomes a Reward.
 */
package de.soldevik.rewards.api.track;

import de.soldevik.rewards.api.utils.ItemUtils;
import de.soldevik.rewards.api.utils.SoundInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * One level of a track: the points it requires, an optional icon and sound, and its rewards.
 */
public class TrackLevel {
    private final int id;
    private final int required;
    private final ItemStack icon;
    private final SoundInfo sound;
    private final List<Reward> rewards = new ArrayList<>();

    /**
     * No level: id 0, nothing required, no rewards.
     */
    public TrackLevel() {
        this.id = 0;
        this.required = 0;
        this.icon = null;
        this.sound = null;
    }

    public TrackLevel(int id, Map<?, ?> config) {
        this.id = id;
        // A value such as "lots" or 2.5 is no Integer, so it is rejected here, before required or
        // any later field is set.
        if (!(config.get("required") instanceof Integer)) {
            throw new IllegalArgumentException("Level " + id + " needs a whole number of required points");
        }
        this.required = (Integer) config.get("required");
        this.icon = config.get("icon") != null ? ItemUtils.buildItem(config.get("icon")) : null;
        // The value is turned to text first, so SoundInfo's parsing decides whether it is valid
        // and throws for an unknown sound.
        this.sound = config.get("sound") != null ? new SoundInfo(String.valueOf(config.get("sound"))) : null;
        // A missing or non-list rewards key leaves the level with no rewards.
        if (config.get("rewards") instanceof List<?> rewardList) {
            for (Object reward : rewardList) {
                // A bare string entry such as "say hi" fails here, because a reward has to be a
                // map with keys like commands or items.
                if (!(reward instanceof Map<?, ?> rewardConfig)) {
                    throw new IllegalArgumentException("Reward " + reward + " of level " + id + " is no section");
                }
                rewards.add(new Reward(rewardConfig));
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getRequired() {
        return required;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public SoundInfo getSound() {
        return sound;
    }

    @Override
    public String toString() {
        return "TrackLevel{id=" + id + ", required=" + required + ", sound=" + sound + ", rewards=" + rewards + '}';
    }
}
