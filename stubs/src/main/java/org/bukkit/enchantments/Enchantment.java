package org.bukkit.enchantments;

/** Stand-in for Bukkit's enchantments: the one this project uses. */
public enum Enchantment {
    VANISHING_CURSE
}
