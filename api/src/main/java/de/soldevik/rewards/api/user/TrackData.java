/*
 * Holds one user's progress on one track: a point total, the set of unlocked names and a map of
 * last-trigger times.
 */
package de.soldevik.rewards.api.user;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TrackData {
    private int points;
    private Set<String> unlocked;
    private Map<String, Long> lastTriggered;

    public TrackData() {
        // A LinkedHashSet keeps unlocks in the order they were added when getUnlocked is iterated.
        this(0, new LinkedHashSet<>(), new HashMap<>());
    }

    /**
     * The collections are stored as passed and the getters return the same live instances.
     */
    public TrackData(int points, Set<String> unlocked, Map<String, Long> lastTriggered) {
        this.points = points;
        this.unlocked = unlocked;
        this.lastTriggered = lastTriggered;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Names are lowercased with the default locale on both check and add, so unlocking "Gold"
     * after "gold" returns false.
     */
    public boolean hasUnlocked(String unlock) {
        return unlocked.contains(unlock.toLowerCase());
    }

    public boolean unlock(String unlock) {
        return unlocked.add(unlock.toLowerCase());
    }

    public Collection<String> getUnlocked() {
        return unlocked;
    }

    public Map<String, Long> getLastTriggered() {
        return lastTriggered;
    }
}
