package de.soldevik.rewards.api.events;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.user.UserData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called before points are added to a player's track. Cancelling it keeps the points as they are;
 * the amount may be changed.
 */
public class PlayerMakeTrackPointsEvent extends PlayerEvent implements Cancellable {
    private final UserData userData;
    private final Track track;
    private final int current;
    private int amount;
    private boolean cancelled;

    public PlayerMakeTrackPointsEvent(Player player, UserData userData, Track track, int current, int amount) {
        super(player);
        this.userData = userData;
        this.track = track;
        this.current = current;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
