package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for Bukkit's Player: a player typed in on the console server. What it receives is printed.
 * Its id is the offline-mode id of its name, so it keeps its data across restarts.
 */
public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions;
    private final Inventory inventory;
    private Inventory openInventory;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.permissions = permissions;
        this.inventory = new Inventory(this, 36, name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only membership in the given set counts here, with none of the operator status or
        // permission defaults that Bukkit applies.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("(sound) " + sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        // Null until openInventory is called, unlike Bukkit, which gives the player's own crafting
        // view when nothing else is open.
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        sendMessage("(inventory) " + inventory);
    }
}
