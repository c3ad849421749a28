package org.bukkit;

/** Stand-in for Bukkit's Location: the console server has no world, so a place holds nothing. */
public class Location {
}
