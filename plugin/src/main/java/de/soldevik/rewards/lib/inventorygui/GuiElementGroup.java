/*
 * A menu element that spreads its list of elements over its character's slots. The menu's page
 * picks which slice of the list is shown, and its page count tells the menu how many pages there
 * are. A slot past the end of the list shows the filler.
 */
package de.soldevik.rewards.lib.inventorygui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Spreads its elements over the slots of its character in order, page by page.
 */
public class GuiElementGroup extends GuiElement {
    private final List<GuiElement> elements = new ArrayList<>();

    public GuiElementGroup(char slotChar) {
        super(slotChar);
    }

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    private GuiElement getElement(InventoryGui gui, int slot) {
        int[] slots = gui.getSlots(slotChar);
        int position = 0;
        // The slot must be one of this character's slots; its position is its rank among them.
        while (slots[position] != slot) {
            position++;
        }
        // For example, with 5 slots, page 1 and the third slot (position 2), the index is 1 * 5 +
        // 2 = 7.
        int index = gui.page * slots.length + position;
        return index < elements.size() ? elements.get(index) : null;
    }

    int getPageCount(InventoryGui gui) {
        int perPage = gui.getSlots(slotChar).length;
        // Rounds up, so 11 elements in 5 slots give (11 + 4) / 5 = 3 pages. No elements or no
        // slots still give one page.
        return perPage == 0 ? 1 : Math.max(1, (elements.size() + perPage - 1) / perPage);
    }

    @Override
    ItemStack getItem(InventoryGui gui, int slot) {
        GuiElement element = getElement(gui, slot);
        return element != null ? element.getItem(gui, slot) : null;
    }

    @Override
    void click(InventoryGui gui, Click click) {
        GuiElement element = getElement(gui, click.slot);
        if (element != null) {
            element.click(gui, click);
        }
    }
}
