package org.bukkit.inventory;

/** Stand-in for Bukkit's item flags: the one this project uses. */
public enum ItemFlag {
    HIDE_ENCHANTS
}
