/*
 * Holds a user's UUID, name and per-track data, keyed by the track id lowercased with Locale.ROOT
 * so lookups ignore the id's case.
 */
package de.soldevik.rewards.api.user;

import de.soldevik.rewards.api.track.Track;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UserData {
    private final UUID userId;
    private final String userName;
    private Map<String, TrackData> trackData;

    public UserData(UUID userId, String userName, Map<String, TrackData> trackDataMap) {
        this.userId = userId;
        this.userName = userName;
        this.trackData = trackDataMap;
    }

    public boolean hasUnlocked(Track track, String unlock) {
        // The containsKey check comes first so a track with no data yet yields false instead of
        // dereferencing null.
        return trackData.containsKey(track.getId().toLowerCase(Locale.ROOT)) && trackData.get(track.getId().toLowerCase(Locale.ROOT)).hasUnlocked(unlock);
    }

    public UUID getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public TrackData getTrackData(Track track) {
        // Returns null for a track whose data was never set.
        return trackData.get(track.getId().toLowerCase(Locale.ROOT));
    }

    public void setTrackData(Track track, TrackData data) {
        trackData.put(track.getId().toLowerCase(Locale.ROOT), data);
    }

    public Map<String, TrackData> getTrackData() {
        // This is the live map, so a caller adding entries directly must lowercase the keys with
        // Locale.ROOT to keep them findable.
        return trackData;
    }
}
