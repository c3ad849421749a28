package de.soldevik.rewards.api.trigger;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a trigger fires with, by argument name. Each firing counts one point.
 */
public class TriggerData {
    private final Map<String, String> data;

    /**
     * Takes alternating names and values, e.g. "message", "hello". A name without a value is
     * dropped.
     */
    public TriggerData(String... keyValuePairs) {
        this(new HashMap<>());
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            data.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
    }

    public TriggerData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> asMap() {
        return data;
    }

    public int getPoints() {
        return 1;
    }
}
