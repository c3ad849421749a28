package de.soldevik.rewards.example;

import de.soldevik.rewards.api.RewardsPlugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plugin that gives Rewards a trigger: its onEnable hands the trigger over, before tracks load.
 */
public class RewardsExample extends JavaPlugin {

    @Override
    public void onEnable() {
        RewardsPlugin.getPlugin().registerTrigger(new ChatTrigger());
    }
}
