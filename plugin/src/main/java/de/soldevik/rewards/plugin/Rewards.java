/*
 * Main plugin class. On enable it creates the messages, a cached user storage (MySQL or YAML), the
 * trigger manager and the click listeners, and it schedules track loading for the first tick.
 * Triggers reach the TriggerManager through trigger; track progress is handed to TrackManager,
 * which works asynchronously and then calls rewardPlayer, and rewardPlayer returns to the main
 * thread. getText resolves message keys with alternatives and placeholders for the level messages
 * and the command.
 */
package de.soldevik.rewards.plugin;

import de.soldevik.rewards.api.RewardsPlugin;
import de.soldevik.rewards.api.track.Reward;
import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.utils.ConfigAccessor;
import de.soldevik.rewards.lib.inventorygui.InventoryGui;
import de.soldevik.rewards.plugin.gui.TracksGui;
import de.soldevik.rewards.plugin.managers.TrackManager;
import de.soldevik.rewards.plugin.managers.TriggerManager;
import de.soldevik.rewards.plugin.storage.MysqlStorage;
import de.soldevik.rewards.plugin.storage.StorageCache;
import de.soldevik.rewards.plugin.storage.YamlStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The plugin's main class: starts the storage, the managers, the menus and /rewards.
 */
public class Rewards extends RewardsPlugin implements Listener {
    private ConfigAccessor messages;
    private StorageCache userStorage;
    private TriggerManager triggerManager;
    private TrackManager trackManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new ConfigAccessor(this, "messages.yml");
        messages.saveDefaultConfig();
        // Only "mysql", in any case, selects MySQL; any other value or a missing one selects YAML.
        userStorage = new StorageCache(this, "mysql".equalsIgnoreCase(getConfig().getString("storage")) ? new MysqlStorage(this) : new YamlStorage(this));
        // Must exist before TrackManager is built, since loading tracks adds them to triggers
        // through getTriggerManager().
        triggerManager = new TriggerManager(this);
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new InventoryGui.ClickListener(), this);
        // Tracks only attach triggers that are registered already, and other plugins register
        // theirs in their onEnable, so tracks load on the first tick, once all plugins are enabled.
        getServer().getScheduler().runTask(this, () -> trackManager = new TrackManager(this));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the quitting player's cached data.
        userStorage.invalidate(event.getPlayer());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // There is no player here, so the text is looked up with null.
            sender.sendMessage(getText(null, "command.players-only"));
            return true;
        }
        // Lists only the tracks the player can access, collected into a new ArrayList.
        List<Track> tracks = trackManager.getTracks().stream().filter(track -> track.canAccess(player)).collect(Collectors.toCollection(ArrayList::new));
        new TracksGui(this, player, userStorage.getData(player), tracks);
        return true;
    }

    @Override
    public Trigger.Response trigger(Player player, String name, TriggerData data) {
        // The name is lowercased before the trigger manager looks it up.
        return triggerManager.trigger(player, name.toLowerCase(), data);
    }

    @Override
    public void registerTrigger(Trigger trigger) {
        triggerManager.registerTrigger(trigger);
    }

    public void trigger(Player player, UserData userData, Track track, int points) {
        // TrackManager does the work on an async task, so this returns before the points change.
        trackManager.trigger(player, userData, track, points);
    }

    /**
     * Gives the rewards on the main thread to the player with that id, if it is online.
     */
    public void rewardPlayer(UUID playerId, List<Reward> rewards) {
        // Called from TrackManager's async task, so rewards run as a main-thread task. The player
        // is looked up again by id, and if they went offline meanwhile the rewards are dropped.
        getServer().getScheduler().runTask(this, () -> {
            Player player = getServer().getPlayer(playerId);
            if (player == null) {
                return;
            }
            for (Reward reward : rewards) {
                for (String command : reward.getCommands()) {
                    // Runs as the console with %player% filled in, e.g. "give %player% gold"
                    // becomes "give alice gold".
                    getServer().dispatchCommand(getServer().getConsoleSender(), command.replace("%player%", player.getName()));
                }
                for (ItemStack item : reward.getItems()) {
                    // A copy is added, so the reward's own item is never put into an inventory.
                    player.getInventory().addItem(item.clone());
                }
            }
        });
    }

    /**
     * The text of messages.yml under the key, with each replacement name/value pair put in for
     * %name%. A key part "a|b" tries a, then b. A key without text gives the key.
     */
    public String getText(Player player, String key, String... replacements) {
        // Starts from one empty prefix so that the first part gets no leading dot. For example,
        // "tracks.greet|default.received" expands to "tracks.greet.received" and then
        // "tracks.default.received", which are tried in that order.
        List<String> keys = List.of("");
        for (String part : key.split("\\.")) {
            List<String> longer = new ArrayList<>();
            for (String prefix : keys) {
                for (String alternative : part.split("\\|")) {
                    longer.add(prefix.isEmpty() ? alternative : prefix + "." + alternative);
                }
            }
            keys = longer;
        }
        // The first key found in messages.yml wins; if none is found, the key itself is the text.
        String text = keys.stream().map(messages.getConfig()::getString).filter(found -> found != null).findFirst().orElse(key);
        // Takes the values in name/value pairs, e.g. ("level", "1") turns %level% into 1; an odd
        // last value is ignored.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            text = text.replace("%" + replacements[i] + "%", replacements[i + 1]);
        }
        return text;
    }

    public void sendMessage(Player player, String key, String... replacements) {
        player.sendMessage(getText(player, key, replacements));
    }

    public void logDebug(String message) {
        // Logs only when debug is true in config.yml.
        if (getConfig().getBoolean("debug")) {
            getLogger().log(Level.INFO, "[Debug] " + message);
        }
    }

    public void runAsync(Runnable runnable) {
        getServer().getScheduler().runTaskAsynchronously(this, runnable);
    }

    public Track getTrack(String trackId) {
        // TrackManager lowercases the id before looking it up.
        return trackManager.getTrack(trackId);
    }

    public UserStorage getUserStorage() {
        return userStorage;
    }

    public TriggerManager getTriggerManager() {
        return triggerManager;
    }
}
