package de.soldevik.rewards.lib.inventorygui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item with a text: its first line is the item's name, the others its lore. Lines may also be
 * split by line breaks within one text.
 */
public class StaticGuiElement extends GuiElement {
    private final ItemStack item;
    private final Action action;

    public StaticGuiElement(char slotChar, ItemStack item, Action action, String... text) {
        super(slotChar);
        List<String> lines = new ArrayList<>(Arrays.asList(String.join("\n", text).split("\n")));
        this.item = item.clone();
        ItemMeta meta = this.item.getItemMeta();
        meta.setDisplayName(lines.remove(0));
        meta.setLore(lines);
        this.item.setItemMeta(meta);
        this.action = action;
    }

    @Override
    ItemStack getItem(InventoryGui gui, int slot) {
        return item;
    }

    @Override
    void click(InventoryGui gui, Click click) {
        action.onClick(click);
    }
}
