package de.soldevik.rewards.lib.inventorygui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Goes back to the menu the player had open before this one.
 */
public class GuiBackElement extends StaticGuiElement {

    public GuiBackElement(char slotChar, ItemStack item, String... text) {
        super(slotChar, item, click -> {
            InventoryGui.goBack((Player) click.getWhoClicked());
            return true;
        }, text);
    }
}
