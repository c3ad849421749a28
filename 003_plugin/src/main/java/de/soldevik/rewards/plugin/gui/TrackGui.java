package de.soldevik.rewards.plugin.gui;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.track.TrackLevel;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.utils.ItemUtils;
import de.soldevik.rewards.lib.inventorygui.GuiBackElement;
import de.soldevik.rewards.lib.inventorygui.GuiElementGroup;
import de.soldevik.rewards.lib.inventorygui.StaticGuiElement;
import de.soldevik.rewards.plugin.Rewards;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TrackGui extends RewardsGui {
    public TrackGui(Rewards plugin, Player player, UserData userData, Track track) {
        // Replacements are name/value pairs. A player without data for this track counts as zero
        // points. A missing level falls back to the id of a fresh TrackLevel.
        super(plugin, player, "track", "track", plugin.getText(player, "tracks."+track.getId() + "|default.name", "id", track.getId()),
                "points", String.valueOf(userData.getTrackData().getOrDefault(track.getId(), new TrackData()).getPoints()),
                "level", String.valueOf(Optional.ofNullable(track.getLevel(userData.getTrackData().getOrDefault(track.getId(), new TrackData()).getPoints())).orElseGet(TrackLevel::new).getId()));

        TrackData trackData = userData.getTrackData(track);
        // Null means no level is reached, so every level shows as locked.
        TrackLevel userLevel = trackData != null ? track.getLevel(trackData.getPoints()) : null;

        GuiElementGroup group = new GuiElementGroup('l');
        for (TrackLevel level : track.getLevels()) {
            ItemStack icon = level.getIcon();
            if (icon == null) {
                icon = getItem("level");
            }
            // Levels above the reached one glow. The clone keeps the cached or track-owned icon
            // unchanged.
            if (userLevel == null || userLevel.getId() < level.getId()) {
                icon = ItemUtils.glow(icon.clone());
            }
            // The click handler only returns true, so entries have no action. The "unlocked" text
            // key gets a "not-" prefix for levels above the reached one.
            group.addElement(new StaticGuiElement('t', icon, click -> true,
                    getText(player, "level-entry", "level", String.valueOf(level.getId()),
                            "points", String.valueOf(level.getRequired()), "reward-count", String.valueOf(level.getRewards().size()),
                            "rewards", plugin.getText(player, "tracks."+track.getId()+"|default.level" + level.getId() + ".rewards"),
                            "unlocked", plugin.getText(player, "tracks."+track.getId()+"|default."+(userLevel != null && userLevel.getId() >= level.getId() ? "" : "not-")+"unlocked"))
            ));
        }

        gui.addElement(group);
        gui.addElement(new GuiBackElement('b', getItem("back"), getText(player, "back")));

        // Shown only after all elements are added.
        gui.show(player);
    }
}
