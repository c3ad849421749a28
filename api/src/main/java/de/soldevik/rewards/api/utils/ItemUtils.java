/*
 * Converts between config values and Bukkit items. buildItem accepts a short string, a map, a
 * configuration section or a ready ItemStack; maps and sections go through fromMap, which applies
 * type, amount, durability, model data and persistent data entries. getData goes the other way,
 * flattening an item into a string map of fixed properties plus every persistent data entry. glow
 * adds a hidden enchantment glint and backs the string form's +glow suffix.
 */
package de.soldevik.rewards.api.utils;

import de.soldevik.rewards.api.RewardsPlugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemUtils {
    /**
     * Gives the item an enchantment glint with hidden enchantments, if it has no enchantments yet
     * @param item The item to glow
     * @return the glowing item
     */
    public static ItemStack glow(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // The check keeps HIDE_ENCHANTS from hiding enchantments the item already shows.
        if (meta.getEnchants().isEmpty()) {
            meta.addEnchant(Enchantment.VANISHING_CURSE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            // Bukkit's getItemMeta returns a copy, so changes only reach the item once they are
            // set back on it.
            item.setItemMeta(meta);
        }
        return item;
    }

    public static Map<String, String> getData(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // Each of the six fixed keys is always present, with "" standing for an absent name,
        // damage, model or id.
        Map<String, String> data = new HashMap<>();
        data.put("type", item.getType().toString());
        data.put("name", meta.hasDisplayName() ? meta.getDisplayName() : "");
        data.put("durability", meta instanceof Damageable ? String.valueOf(((Damageable) meta).getDamage()) : "");
        data.put("model", meta.hasCustomModelData() ? String.valueOf(meta.getCustomModelData()) : "");
        // The plugin's own id key is also written again by the loop below, under its full
        // namespaced string.
        data.put("id", meta.getPersistentDataContainer().has(RewardsPlugin.getPlugin().getPdcId(), PersistentDataType.STRING) ? meta.getPersistentDataContainer().get(RewardsPlugin.getPlugin().getPdcId(), PersistentDataType.STRING) : "");
        data.put("amount", String.valueOf(item.getAmount()));
        // Keys are stored under namespace:key text, which contains a colon and so cannot overwrite
        // a fixed key. An INTEGER entry of 3 under ns:level becomes "3".
        for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
            if (meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                data.put(key.toString(), meta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
            } else if (meta.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
                data.put(key.toString(), String.valueOf(meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER)));
            } else if (meta.getPersistentDataContainer().has(key, PersistentDataType.LONG)) {
                data.put(key.toString(), String.valueOf(meta.getPersistentDataContainer().get(key, PersistentDataType.LONG)));
            } else if (meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE)) {
                data.put(key.toString(), String.valueOf(meta.getPersistentDataContainer().get(key, PersistentDataType.BYTE)));
            } else if (meta.getPersistentDataContainer().has(key, PersistentDataType.SHORT)) {
                data.put(key.toString(), String.valueOf(meta.getPersistentDataContainer().get(key, PersistentDataType.SHORT)));
            } else {
                data.put(key.toString(), "true");
            }
        }
        return data;
    }

    public static ItemStack buildItem(Object input) {
        if (input instanceof String) {
            boolean glow = false;
            // The format is material[:damage][+glow]. "diamond_sword:10+glow" is cut at the first
            // '+', then split into DIAMOND_SWORD and damage 10, and the result is made to glow.
            if (((String) input).endsWith("+glow")) {
                glow = true;
                input = ((String) input).substring(0, ((String) input).indexOf('+'));
            }
            String[] itemString = ((String) input).split(":");
            // Material.valueOf throws IllegalArgumentException for an unknown name, and a
            // non-numeric damage part throws NumberFormatException.
            Material mat = Material.valueOf(itemString[0].toUpperCase());
            ItemStack item = new ItemStack(mat);
            if (itemString.length > 1) {
                Damageable meta = (Damageable) item.getItemMeta();
                meta.setDamage(Integer.parseInt(itemString[1]));
                item.setItemMeta((ItemMeta) meta);
            }
            if (glow) {
                item = glow(item);
            }
            return item;
        } else if (input instanceof Map) {
            return fromMap((Map<?, ?>) input);
        } else if (input instanceof ConfigurationSection) {
            // getValues(false) reads only the top level, so a nested "pdc" block stays a
            // ConfigurationSection, which is the form fromMap checks for.
            return fromMap(((ConfigurationSection) input).getValues(false));
        } else if (input instanceof ItemStack) {
            // The given stack itself is returned, not a copy.
            return (ItemStack) input;
        }
        throw new IllegalArgumentException("Unparsable config option for item " + input);
    }

    private static ItemStack fromMap(Map<?, ?> itemSection) {
        // A serialized "raw" item takes precedence, and the other keys are then ignored.
        if (itemSection.get("raw") instanceof ItemStack) {
            return (ItemStack) itemSection.get("raw");
        } else if (itemSection.get("type") instanceof String) {
            // matchMaterial returns null for an unknown name instead of throwing, which the check
            // below turns into an "Unknown material" error.
            Material mat = Material.matchMaterial((String) itemSection.get("type"));
            if (mat != null) {
                ItemStack item = new ItemStack(mat);
                // Each setting is applied only when its value has the expected type, so an amount
                // written as the string "5" is silently skipped.
                if (itemSection.get("amount") instanceof Integer) {
                    item.setAmount((Integer) itemSection.get("amount"));
                }
                if (itemSection.get("durability") instanceof Integer && item.getItemMeta() instanceof Damageable) {
                    Damageable meta = (Damageable) item.getItemMeta();
                    meta.setDamage((Integer) itemSection.get("durability"));
                    item.setItemMeta((ItemMeta) meta);
                }
                if (itemSection.get("model-data") instanceof Integer) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setCustomModelData((Integer) itemSection.get("model-data"));
                    item.setItemMeta(meta);
                }
                if (itemSection.get("pdc") instanceof ConfigurationSection) {
                    // The meta is fetched here, after the earlier setItemMeta calls, so it keeps
                    // the damage and model data and is written back once after the loop.
                    ItemMeta pdcMeta = item.getItemMeta();
                    PersistentDataContainer pdc = pdcMeta.getPersistentDataContainer();
                    ConfigurationSection pdcSection = (ConfigurationSection) itemSection.get("pdc");
                    for (String keyString : pdcSection.getKeys(false)) {
                        NamespacedKey key;
                        // The key is split at the first colon into namespace and key; a key with
                        // no colon goes in the plugin's own namespace.
                        if (keyString.contains(":")) {
                            String[] keySections = keyString.split(":", 2);
                            key = new NamespacedKey(keySections[0], keySections[1]);
                        } else {
                            key = new NamespacedKey(RewardsPlugin.getPlugin(), keyString);
                        }
                        // Whole numbers are checked as int before long, so "level: 3" is stored as
                        // INTEGER. Booleans become BYTE 1 or 0, and any other value, such as a
                        // list, throws.
                        if (pdcSection.isString(keyString)) {
                            pdc.set(key, PersistentDataType.STRING, pdcSection.getString(keyString));
                        } else if (pdcSection.isInt(keyString)) {
                            pdc.set(key, PersistentDataType.INTEGER, pdcSection.getInt(keyString));
                        } else if (pdcSection.isDouble(keyString)) {
                            pdc.set(key, PersistentDataType.DOUBLE, pdcSection.getDouble(keyString));
                        } else if (pdcSection.isLong(keyString)) {
                            pdc.set(key, PersistentDataType.LONG, pdcSection.getLong(keyString));
                        } else if (pdcSection.isBoolean(keyString)) {
                            pdc.set(key, PersistentDataType.BYTE, pdcSection.getBoolean(keyString) ? (byte) 1 : (byte) 0);
                        } else {
                            throw new IllegalArgumentException("Cannot set pdc to '" + pdcSection.get(keyString, null) + "' for key " + keyString);
                        }
                    }
                    item.setItemMeta(pdcMeta);
                }
                return item;
            }
            throw new IllegalArgumentException("Unknown material " + itemSection.get("type") + " for item type");
        }
        // Reached when there is no raw item and "type" is missing or is not a string.
        throw new IllegalArgumentException("Unparsable material " + itemSection.get("type") + " for item type");
    }
}
