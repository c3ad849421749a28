/*
 * Builds and shows an inventory menu for one track, with one entry per level in the track's level
 * order and a back button. The title placeholders come from the player's points for the track and
 * the id of the level those points reach, falling back to an empty TrackData and a newly built
 * TrackLevel when either is missing. Each level entry shows its required points, reward count,
 * reward text and whether the player has reached it. TracksGui opens this menu when a track entry
 * is clicked.
 */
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
        // The title values are read straight from the track data map with getOrDefault, so they
        // never hit a null even when the player has no data for this track.
        super(plugin, player,"track", "track",
                plugin.getText(player, "tracks." + track.getId() + "|default.name", "id", track.getId()),
                "points", String.valueOf(userData.getTrackData().getOrDefault(track.getId(), new TrackData()).getPoints()),
                "level", String.valueOf(Optional.ofNullable(track.getLevel(userData.getTrackData().getOrDefault(track.getId(), new TrackData()).getPoints())).orElseGet(TrackLevel::new).getId()));
        TrackData trackData = userData.getTrackData(track);
        // Null when the player has no data for this track or getLevel finds no level for their
        // points; every later check treats null as "no level reached".
        TrackLevel userLevel = trackData != null ? track.getLevel(trackData.getPoints()) : null;
        GuiElementGroup group = new GuiElementGroup('l');
        for (TrackLevel level : track.getLevels()) {
            ItemStack icon = level.getIcon();
            if (icon == null) {
                icon = getItem("level");
            }
            // Levels above the player's current one glow: with userLevel id 2, levels 3 and up
            // glow, and with no level every entry glows. The clone means glow works on a copy, not
            // on the level's stored icon or the configured default item.
            if (userLevel == null || userLevel.getId() < level.getId()) {
                icon = ItemUtils.glow(icon.clone());
            }
            // Clicking an entry only returns true. The "unlocked" placeholder picks the "unlocked"
            // or "not-unlocked" text by whether the player's level id is at least this level's id.
            group.addElement(new StaticGuiElement('t', icon, click -> {
                return true;
            }, getText(player, "level-entry", "level", String.valueOf(level.getId()),"points", String.valueOf(level.getRequired()),
                    "reward-count", String.valueOf(level.getRewards().size()),
                    "rewards", plugin.getText(player, "tracks." + track.getId() + "|default.level" + level.getId() + ".rewards"),
                    "unlocked", plugin.getText(player, "tracks." + track.getId() + "|default." + (userLevel != null && userLevel.getId() >= level.getId() ? "" : "not-") + "unlocked"))));
        }
        gui.addElement(group);
        gui.addElement(new GuiBackElement('b', getItem("back"), getText(player, "back")));
        gui.show(player);
    }
}
