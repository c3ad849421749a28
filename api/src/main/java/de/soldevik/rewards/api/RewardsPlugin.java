package de.soldevik.rewards.api;

import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Rewards plugin as other plugins see it. The instance is kept from construction on, so triggers
 * and items can reach it statically.
 */
public abstract class RewardsPlugin extends JavaPlugin {
    private static RewardsPlugin plugin;

    protected RewardsPlugin() {
        plugin = this;
    }

    public static RewardsPlugin getPlugin() {
        return plugin;
    }

    /**
     * Fires the named trigger for the player on every track that uses it.
     * @return the responses of the matching tracks, or null when no track matched
     */
    public abstract Trigger.Response trigger(Player player, String name, TriggerData data);

    /**
     * Makes a trigger known, so that tracks loaded afterwards can use it. Register triggers in your
     * plugin's onEnable: tracks load once every plugin is enabled.
     */
    public abstract void registerTrigger(Trigger trigger);

    /**
     * The persistent data key under which items carry their id.
     */
    public NamespacedKey getPdcId() {
        return new NamespacedKey(this, "id");
    }
}
