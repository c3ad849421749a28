package de.soldevik.rewards.lib.inventorygui;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Something shown in the slots of one character of a menu.
 */
public abstract class GuiElement {
    final char slotChar;

    protected GuiElement(char slotChar) {
        this.slotChar = slotChar;
    }

    /**
     * The item for the slot, or null to show the filler.
     */
    abstract ItemStack getItem(InventoryGui gui, int slot);

    abstract void click(InventoryGui gui, Click click);

    /**
     * What runs on a click; it answers whether it handled the click.
     */
    public interface Action {
        boolean onClick(Click click);
    }

    public static class Click {
        private final Player whoClicked;
        final int slot;

        Click(Player whoClicked, int slot) {
            this.whoClicked = whoClicked;
            this.slot = slot;
        }

        public HumanEntity getWhoClicked() {
            return whoClicked;
        }
    }
}
