/*
 * Trigger data that also carries a fixed point amount, passed in with either varargs data or a map
 * and returned by getPoints.
 */
package de.soldevik.rewards.api.trigger;

import java.util.Map;

public class TriggerPointsData extends TriggerData {
    private final int points;

    public TriggerPointsData(int points, String... data) {
        super(data);
        this.points = points;
    }

    public TriggerPointsData(int points, Map<String, String> data) {
        super(data);
        this.points = points;
    }

    @Override
    public int getPoints() {
        return points;
    }
}
