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
        super(plugin, player, "tracks", "amount", String.valueOf(tracks.size()));

        GuiElementGroup group = new GuiElementGroup('t');
        // Sorts the caller's list in place, by translated name and ignoring case.
        tracks.sort((t1, t2) -> plugin.getText(player, "tracks."+t1.getId()+".name").compareToIgnoreCase(plugin.getText(player, "tracks."+t2.getId()+".name")));
        for (Track track : tracks) {
            TrackData trackData = userData.getTrackData(track);
            TrackLevel level = trackData != null ? track.getLevel(trackData.getPoints()) : null;
            ItemStack icon = track.getIcon();
            // Glows once the reached level's id equals the level count, which is the last level
            // when ids run 1..n.
            if (level != null && track.getLevels().size() == level.getId()) {
                icon = ItemUtils.glow(icon.clone());
            }
            // The next level is read as getLevels().get(level.getId()), so level id n is taken to
            // sit at index n-1. For example, reached level 2 shows the third entry's requirement.
            // Without data the first level's requirement is shown, which needs at least one level.
            group.addElement(new StaticGuiElement('t', icon, click -> {
                // Opens for whoever clicked, reusing this viewer's userData.
                new TrackGui(plugin, (Player) click.getEvent().getWhoClicked(), userData, track);
                return true;
            }, getText(player, "track-entry",
                    "name", plugin.getText(player, "tracks."+track.getId()+".name"),
                    "description", plugin.getText(player, "tracks."+track.getId()+".description"),
                    "points", trackData != null ? String.valueOf(trackData.getPoints()) : "0",
                    "level", level != null ? String.valueOf(level.getId()) : "0",
                    "next-level", level != null ? (level.getId() < track.getLevels().size() ? String.valueOf(level.getId() + 1) : "-") : "1",
                    "next-level-points", level != null ? (level.getId() < track.getLevels().size() ? String.valueOf(track.getLevels().get(level.getId()).getRequired()) : "-") : String.valueOf(track.getLevels().get(0).getRequired())
            )));
        }

        gui.addElement(group);
        gui.show(player);
    }
}
