/*
 * A menu button that moves the shared page of its menu forward or back by one and redraws the
 * menu. It shows the filler where there is no page to move to, and clicks there do nothing.
 */
package de.soldevik.rewards.lib.inventorygui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Turns the menu's page; shown only where there is a page to turn to.
 */
public class GuiPageElement extends StaticGuiElement {
    private final PageAction pageAction;

    public GuiPageElement(char slotChar, ItemStack item, PageAction pageAction, String... text) {
        // The action given to the superclass does nothing; turning the page is done by the click
        // override below.
        super(slotChar, item, click -> true, text);
        this.pageAction = pageAction;
    }

    private int getTarget(InventoryGui gui) {
        int target = pageAction == PageAction.NEXT ? gui.page + 1 : gui.page - 1;
        // For example, PREVIOUS on page 0 or NEXT on the last page gives -1, which hides the
        // button.
        return target >= 0 && target < gui.getPageCount() ? target : -1;
    }

    @Override
    ItemStack getItem(InventoryGui gui, int slot) {
        return getTarget(gui) >= 0 ? super.getItem(gui, slot) : null;
    }

    @Override
    void click(InventoryGui gui, Click click) {
        if (getTarget(gui) >= 0) {
            // The page is set before the redraw so that each group draws the new slice.
            gui.page = getTarget(gui);
            gui.draw((Player) click.getWhoClicked());
        }
    }

    public enum PageAction {
        PREVIOUS, NEXT
    }
}
