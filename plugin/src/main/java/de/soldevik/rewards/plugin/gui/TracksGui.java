/*
 * Shows a menu listing the given tracks sorted by their translated names, one entry per track with
 * the player's points, current level, and the next level with its required points. A track glows
 * once the player's level id equals its level count. Clicking an entry opens a TrackGui for that
 * track with the same user data, shown to whoever clicked.
 */
package de.soldevik.rewards.plugin.gui;

import de.soldevik.rewards.api.track.Track;
import de.soldevik.rewards.api.track.TrackLevel;
import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.utils.ItemUtils;
import de.soldevik.rewards.lib.inventorygui.GuiElementGroup;
import de.soldevik.rewards.lib.inventorygui.StaticGuiElement;
import de.soldevik.rewards.plugin.Rewards;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TracksGui extends RewardsGui {

    public TracksGui(Rewards plugin, Player player, UserData userData, List<Track> tracks) {
        super(plugin, player,"tracks", "amount", String.valueOf(tracks.size()));
        GuiElementGroup group = new GuiElementGroup('t');
        // The sort changes the caller's list in place and compares the translated names while
        // ignoring case.
        tracks.sort((t1, t2) -> plugin.getText(player, "tracks." + t1.getId() + ".name").compareToIgnoreCase(plugin.getText(player, "tracks." + t2.getId() + ".name")));
        for (Track track : tracks) {
            TrackData trackData = userData.getTrackData(track);
            TrackLevel level = trackData != null ? track.getLevel(trackData.getPoints()) : null;
            ItemStack icon = track.getIcon();
            // A track counts as completed when the level id equals the number of levels, so a
            // track with 3 levels glows only at level id 3.
            if (level != null && track.getLevels().size() == level.getId()) {
                icon = ItemUtils.glow(icon.clone());
            }
            // For "next-level", a level id below the level count gives id + 1, and the next
            // level's points are read at list index id; at level 2 of 3 that is index 2, the third
            // level. With no level the next level is "1" and its points come from index 0, so the
            // track needs at least one level. A completed track shows "-" for both values.
            group.addElement(new StaticGuiElement('t', icon, click -> {
                new TrackGui(plugin, (Player) click.getWhoClicked(), userData, track);
                return true;
            }, getText(player, "track-entry",
                    "name", plugin.getText(player, "tracks." + track.getId() + ".name"),
                    "description", plugin.getText(player, "tracks." + track.getId() + ".description"),
                    "points", trackData != null ? String.valueOf(trackData.getPoints()) : "0",
                    "level", level != null ? String.valueOf(level.getId()) : "0",
                    "next-level", level != null
                            ? (level.getId() < track.getLevels().size()
                                ? String.valueOf(level.getId() + 1)
                                : "-")
                            : "1",
                    "next-level-points", level != null
                            ? (level.getId() < track.getLevels().size()
                                ? String.valueOf(track.getLevels().get(level.getId()).getRequired())
                                : "-")
                            : String.valueOf(track.getLevels().get(0).getRequired()))));
        }
        gui.addElement(group);
        gui.show(player);
    }
}
