package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/** Stand-in for Bukkit's Plugin: what a plug-in offers other code. */
public interface Plugin {
    String getName();

    Server getServer();

    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String fileName);

    void saveResource(String resourcePath, boolean replace);
}
