/*
 * Base for config-driven inventory GUIs: the constructor reads the title, the setup rows and the
 * items from the "gui.<id>" config section, then adds the filler and the previous and next page
 * buttons. Subclasses use getItem and getText for their own keys. Built items are cached across
 * every instance, while texts are looked up on each call.
 */
package de.soldevik.rewards.plugin.gui;

import de.soldevik.rewards.api.utils.ItemUtils;
import de.soldevik.rewards.lib.inventorygui.GuiPageElement;
import de.soldevik.rewards.lib.inventorygui.InventoryGui;
import de.soldevik.rewards.plugin.Rewards;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class RewardsGui {
    /**
     * Shared by every gui and keyed by gui id and item key, e.g. "tracks.filler", so each gui id
     * gets the item its own config names.
     */
    private static final Map<String, ItemStack> ITEM_CACHE = new HashMap<>();

    private final Function<String, ItemStack> itemLoader;
    protected final Rewards plugin;
    protected final Player player;
    protected final String id;
    protected final InventoryGui gui;

    protected RewardsGui(Rewards plugin, Player player, String id, String... replacements) {
        this.plugin = plugin;
        this.player = player;
        this.id = id;
        // Setup may be one string split at newlines, so "ppp\nxnx" gives two rows, or a string
        // list used as it stands.
        gui = new InventoryGui(plugin, getText(player, "title", replacements), plugin.getConfig().isString("gui." + id + ".setup")
                ? plugin.getConfig().getString("gui." + id + ".setup").split("\\n")
                : plugin.getConfig().getStringList("gui." + id + ".setup").toArray(new String[0])
        );
        // This must be assigned before the first getItem call below, because getItem hands the key
        // to this loader.
        itemLoader = key -> {
            try {
                return ItemUtils.buildItem(plugin.getConfig().get("gui." + id + "." + key));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().log(Level.WARNING, "Unable to build item found for " + key + " of gui " + this.id + ": " + e.getMessage());
                // The barrier is cached like a built item, so the warning is logged only once per
                // gui id and key.
                return new ItemStack(Material.BARRIER);
            }
        };
        gui.setFiller(getItem("filler"));

        // The 'p' and 'n' characters in the setup rows mark where these buttons go.
        gui.addElement(new GuiPageElement('p', getItem("previous"), GuiPageElement.PageAction.PREVIOUS, getText(player, "previous")));
        gui.addElement(new GuiPageElement('n', getItem("next"), GuiPageElement.PageAction.NEXT, getText(player, "next")));
    }

    protected ItemStack getItem(String key) {
        // For id "tracks" and key "filler", a later gui with that id reuses the cached item
        // without reading the config again.
        return ITEM_CACHE.computeIfAbsent(id + "." + key, cacheKey -> itemLoader.apply(key));
    }

    /**
     * Unlike items, texts are not cached and are resolved for the given player, so replacements
     * can differ per call.
     */
    protected String getText(Player player, String key, String... replacements) {
        return plugin.getText(player, "gui." + id + "." + key, replacements);
    }
}
