package de.soldevik.rewards.api.events;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.track.TrackLevel;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called when new points bring a player to another level of a track. Cancelling it withholds the
 * message, sound and rewards of that level.
 */
public class PlayerAdvanceTrackEvent extends PlayerEvent implements Cancellable {
    private final Track track;
    private final TrackLevel level;
    private boolean cancelled;

    public PlayerAdvanceTrackEvent(Player player, Track track, TrackLevel level) {
        super(player);
        this.track = track;
        this.level = level;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
