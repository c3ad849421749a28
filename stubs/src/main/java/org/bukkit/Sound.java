package org.bukkit;

/** Stand-in for Bukkit's sounds: the ones this project's configs and tests use. */
public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}
