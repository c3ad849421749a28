/*
 * Reads one reward from a raw config map, as TrackLevel hands each entry of a level's rewards list
 * to it. Permission and unlock become strings through String.valueOf, or stay null when their keys
 * are absent. Commands and items are read only when their keys hold lists, and each item entry
 * goes through ItemUtils.buildItem, so an item it rejects makes this constructor throw.
 */
package de.soldevik.rewards.api.track;

import de.soldevik.rewards.api.utils.ItemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * What a level gives: console commands, in which %player% stands for the player's name, and items.
 * A permission or unlock, when set, limits who gets it.
 */
public class Reward {
    private final String permission;
    private final String unlock;
    private final List<String> commands = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public Reward(Map<?, ?> config) {
        // A non-string value, such as the number 5, is kept as the text "5".
        this.permission = config.get("permission") != null ? String.valueOf(config.get("permission")) : null;
        this.unlock = config.get("unlock") != null ? String.valueOf(config.get("unlock")) : null;
        // Any other value, including a single string instead of a list, is ignored and leaves
        // commands empty.
        if (config.get("commands") instanceof List<?> commandList) {
            commandList.forEach(command -> commands.add(String.valueOf(command)));
        }
        if (config.get("items") instanceof List<?> itemList) {
            itemList.forEach(item -> items.add(ItemUtils.buildItem(item)));
        }
    }

    public String getPermission() {
        return permission;
    }

    public String getUnlock() {
        return unlock;
    }

    /**
     * Returns the field itself, so a caller's changes to the list show in this reward.
     */
    public List<String> getCommands() {
        return commands;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Reward{permission=" + permission + ", unlock=" + unlock + ", commands=" + commands + ", items=" + items + '}';
    }
}
