package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

/** Stand-in for Bukkit's FileConfiguration: the root section of a file, with defaults, that can be saved. */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() {
        super("");
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public abstract void save(File file) throws IOException;
}
