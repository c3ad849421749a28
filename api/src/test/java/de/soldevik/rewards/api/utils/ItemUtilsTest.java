/*
 * Tests ItemUtils.buildItem, getData and glow. RewardsPlugin stores itself when constructed, so
 * the anonymous subclass made in @BeforeAll becomes the static plugin instance for every test in
 * this class. Items are built from strings, maps, configuration sections and existing stacks.
 * Their persistent data is then read back through getData.
 */
package de.soldevik.rewards.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soldevik.rewards.api.RewardsPlugin;
import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;

import java.io.File;
import java.io.StringReader;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemUtilsTest {

    /**
     * The name "Rewards" set below is what gives plugin-bound keys the "rewards" namespace that
     * the pdc assertions expect.
     */
    @BeforeAll
    static void plugin(@TempDir File folder) {
        // Both abstract methods are stubbed, because these tests never fire or register triggers.
        RewardsPlugin plugin = new RewardsPlugin() {
            @Override
            public Trigger.Response trigger(Player player, String name, TriggerData data) {
                return null;
            }

            @Override
            public void registerTrigger(Trigger trigger) {
            }
        };
        YamlConfiguration description = new YamlConfiguration();
        description.set("name", "Rewards");
        plugin.init(new Server(folder, System.out), description, folder);
    }

    @Test
    void buildsItemsFromStringsMapsAndSections() {
        // The string form is read as the material, then ":10" as the damage, then "+glow" as a
        // glow that hides enchantments, as the assertions below check.
        ItemStack sword = ItemUtils.buildItem("diamond_sword:10+glow");
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals(10, ((Damageable) sword.getItemMeta()).getDamage());
        assertTrue(sword.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS));
        assertEquals(3, ItemUtils.buildItem(Map.of("type", "emerald", "amount", 3)).getAmount());
        ItemStack stack = new ItemStack(Material.PAPER);
        // An existing ItemStack is returned as the same object rather than rebuilt.
        assertSame(stack, ItemUtils.buildItem(stack));

        YamlConfiguration config = YamlConfiguration.loadConfiguration(new StringReader(
                "item: {type: paper, model-data: 7, pdc: {id: ticket, level: 2, other:flag: true, shown: false}}"));
        ItemStack ticket = ItemUtils.buildItem(config.getConfigurationSection("item"));
        assertEquals(7, ticket.getItemMeta().getCustomModelData());
        assertEquals((byte) 1, ticket.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("other", "flag"), PersistentDataType.BYTE));
        assertEquals((byte) 0, ticket.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("rewards", "shown"), PersistentDataType.BYTE));
        // getData reports id under its bare name but level as "rewards:level", with its value as
        // text. The custom model data and the material are added under the keys model and type.
        Map<String, String> data = ItemUtils.getData(ticket);
        assertEquals("ticket", data.get("id"));
        assertEquals("2", data.get("rewards:level"));
        assertEquals("7", data.get("model"));
        assertEquals("PAPER", data.get("type"));

        assertThrows(IllegalArgumentException.class, () -> ItemUtils.buildItem("no_such_item"));
        assertThrows(IllegalArgumentException.class, () -> ItemUtils.buildItem(Map.of("type", "no_such_item")));
        // A number is no item description, so it throws just like an unknown material does.
        assertThrows(IllegalArgumentException.class, () -> ItemUtils.buildItem(5));
    }

    @Test
    void glowLeavesEnchantedItemsAlone() {
        // glow adds exactly one enchantment and hides it. Glowing an item that is already
        // enchanted leaves its enchantments unchanged.
        ItemStack glowing = ItemUtils.glow(new ItemStack(Material.BOOK));
        assertEquals(1, glowing.getItemMeta().getEnchants().size());
        assertTrue(glowing.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS));
        assertEquals(glowing.getItemMeta().getEnchants(), ItemUtils.glow(glowing).getItemMeta().getEnchants());
    }
}
