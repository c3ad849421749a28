package org.bukkit;

import java.util.Locale;

/** Stand-in for Bukkit's materials: the ones this project's configs and tests use. */
public enum Material {
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, DIAMOND, DIAMOND_SWORD, EMERALD, EXPERIENCE_BOTTLE,
    GRAY_STAINED_GLASS_PANE, OAK_DOOR, PAPER;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
