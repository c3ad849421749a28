package org.bukkit.command;

import org.bukkit.Server;

/** Stand-in for Bukkit's console sender: it may do everything and reads what it is sent on the console. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
