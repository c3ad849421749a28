package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's Inventory: numbered slots of items. A player's own inventory prints the items
 * it is given.
 */
public class Inventory {
    private final InventoryHolder owner;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder owner, int size, String title) {
        this.owner = owner;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * Unlike Bukkit, items never stack onto alike ones and no leftover map is returned: each item
     * takes the first empty slot or is lost when none is free.
     */
    public void addItem(ItemStack... added) {
        for (ItemStack item : added) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = item;
                    break;
                }
            }
            if (owner instanceof Player player) {
                player.sendMessage("(item) " + item);
            }
        }
    }

    @Override
    public String toString() {
        // Runs of slots that hold alike items are written as one line, e.g. "3-8: ...".
        StringBuilder text = new StringBuilder("'" + title + "' (" + items.length + " slots)");
        for (int slot = 0, end; slot < items.length; slot = end + 1) {
            String item = String.valueOf(items[slot]);
            for (end = slot; end + 1 < items.length && item.equals(String.valueOf(items[end + 1])); end++) {
            }
            if (items[slot] != null) {
                text.append("\n  ").append(slot).append(end > slot ? "-" + end : "").append(": ").append(item);
            }
        }
        return text.toString();
    }
}
