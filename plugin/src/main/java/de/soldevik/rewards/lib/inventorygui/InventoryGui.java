package de.soldevik.rewards.lib.inventorygui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * An inventory menu laid out from setup rows: each character is one slot, nine to a row, and the
 * element added for a character fills its slots. Slots without an item show the filler.
 */
public class InventoryGui {
    /**
     * The menus each player opened, the one shown last on top, so that a back element can return.
     */
    private static final Map<UUID, Deque<InventoryGui>> HISTORY = new ConcurrentHashMap<>();

    private final Plugin plugin;
    private final String title;
    private final String[] rows;
    private final Map<Character, GuiElement> elements = new HashMap<>();
    private ItemStack filler;
    private Inventory inventory;
    int page;

    public InventoryGui(Plugin plugin, String title, String[] rows) {
        this.plugin = plugin;
        this.title = title;
        this.rows = rows;
    }

    public void setFiller(ItemStack filler) {
        this.filler = filler;
    }

    public void addElement(GuiElement element) {
        elements.put(element.slotChar, element);
    }

    /**
     * Opens the menu for the player on top of the menus it opened before.
     */
    public void show(Player player) {
        Deque<InventoryGui> history = HISTORY.computeIfAbsent(player.getUniqueId(), id -> new ArrayDeque<>());
        if (history.peekLast() != this) {
            history.addLast(this);
        }
        draw(player);
    }

    /**
     * Closes this menu and shows the one opened before it, if any.
     */
    static void goBack(Player player) {
        Deque<InventoryGui> history = HISTORY.get(player.getUniqueId());
        history.pollLast();
        if (!history.isEmpty()) {
            history.peekLast().draw(player);
        }
    }

    void draw(Player player) {
        inventory = plugin.getServer().createInventory(null, rows.length * 9, title);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            GuiElement element = elements.get(getChar(slot));
            ItemStack item = element != null ? element.getItem(this, slot) : null;
            inventory.setItem(slot, item != null ? item : filler);
        }
        player.openInventory(inventory);
    }

    char getChar(int slot) {
        String row = rows[slot / 9];
        return slot % 9 < row.length() ? row.charAt(slot % 9) : ' ';
    }

    /**
     * The slots of a character, in order.
     */
    int[] getSlots(char slotChar) {
        return IntStream.range(0, rows.length * 9).filter(slot -> getChar(slot) == slotChar).toArray();
    }

    /**
     * As many pages as the largest group needs to show all its elements.
     */
    int getPageCount() {
        int pages = 1;
        for (GuiElement element : elements.values()) {
            if (element instanceof GuiElementGroup group) {
                pages = Math.max(pages, group.getPageCount(this));
            }
        }
        return pages;
    }

    /**
     * Hands a click in a player's current menu to the element of its slot. Clicks in a menu never
     * move items.
     */
    public static class ClickListener implements org.bukkit.event.Listener {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            Deque<InventoryGui> history = HISTORY.get(event.getWhoClicked().getUniqueId());
            InventoryGui gui = history != null ? history.peekLast() : null;
            if (gui == null || gui.inventory != event.getInventory()) {
                return;
            }
            event.setCancelled(true);
            if (event.getRawSlot() >= 0 && event.getRawSlot() < gui.inventory.getSize()) {
                GuiElement element = gui.elements.get(gui.getChar(event.getRawSlot()));
                if (element != null) {
                    element.click(gui, new GuiElement.Click((Player) event.getWhoClicked(), event.getRawSlot()));
                }
            }
        }
    }
}
