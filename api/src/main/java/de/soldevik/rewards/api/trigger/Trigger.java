/*
 * Base class for named triggers: the constructor derives the name from the concrete class, and
 * trigger() hands the player, that name and the event data to the shared plugin, which answers
 * with a Response. A Response maps each (type, value) pair to the Track that produced it, and
 * callers check it with has().
 */
package de.soldevik.rewards.api.trigger;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import de.soldevik.rewards.api.RewardsPlugin;
import de.soldevik.rewards.api.track.Track;

import org.bukkit.entity.Player;

public abstract class Trigger {

    /**
     * This is read when each trigger is constructed, so RewardsPlugin.getPlugin() must already
     * return the plugin before any subclass is instantiated.
     */
    private final RewardsPlugin plugin = RewardsPlugin.getPlugin();

    private String name;

    public Trigger() {
        // For example VoteTrigger becomes Vote, while a class whose name lacks the suffix keeps
        // its whole simple name.
        String name = getClass().getSimpleName();
        if (name.endsWith("Trigger")) {
            name = name.substring(0, name.length() - "Trigger".length());
        }
        this.name = name;
    }

    protected Response trigger(Player user, TriggerData triggerData) {
        return plugin.trigger(user, getName(), triggerData);
    }

    public String getName() {
        return name;
    }

    public static class Response {
        private Table<String, String, Track> responses;

        public Response() {
            responses = HashBasedTable.create();
        }

        public void add(Track track, String type, String value) {
            // A Guava Table holds one value per cell, so a second track added under the same type
            // and value replaces the first.
            responses.put(type, value, track);
        }

        public boolean has(String type, String value) {
            return responses.contains(type, value);
        }
    }

}
