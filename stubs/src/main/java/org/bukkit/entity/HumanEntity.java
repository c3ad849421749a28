package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.InventoryHolder;

/** Stand-in for Bukkit's HumanEntity: the one who clicks in an inventory. */
public interface HumanEntity extends InventoryHolder {
    UUID getUniqueId();
}
