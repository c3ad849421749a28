/*
 * Types commands for a player on a test server and checks the menus rendered in its output. Each
 * test writes tracks.yml before starting the server. The latest menu is read as the text from the
 * last "(inventory)" marker on, so earlier menus in the output are never checked. One test goes
 * from the track list into a track's levels and back again, and the other loads twenty tracks to
 * check paging.
 */
package de.soldevik.rewards.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    @BeforeEach
    void tracks() throws Exception {
        // Runs before each test. The paging test overwrites this file before it calls start.
        write("tracks.yml", RewardsTest.TRACKS);
    }

    private String lastMenu() {
        String text = output();
        return text.substring(text.lastIndexOf("(inventory)"));
    }

    @Test
    void listOpensATracksLevelsAndBackReturns() throws Exception {
        start();
        // The chat line is expected to earn points on the chat track before the list opens, which
        // is why that track shows Points: 1.
        type("join alice", "chat alice hello", "cmd alice rewards");
        String list = lastMenu();
        assertTrue(list.startsWith("(inventory) 'Reward tracks (2)'"), list);
        assertTrue(list.contains("0: BOOK x1 \"Chatter\" [Greet the others in chat, Points: 1, level 1, Next level: 2 at 3 points]"), list);
        assertTrue(list.contains("1: PAPER x1 \"tracks.greet.name\" [tracks.greet.description, Points: 2, level 1, Next level: 2 at 4 points]"), list);
        assertTrue(list.contains("BLACK_STAINED_GLASS_PANE"));

        // Slot 1 holds the second track, so this click opens that track's levels.
        type("click alice 1");
        String levels = lastMenu();
        assertTrue(levels.startsWith("(inventory) 'greet: level 1 (2 points)'"), levels);
        assertTrue(levels.contains("0: EXPERIENCE_BOTTLE x1 \"Level 1: 2 points\" [Reached, 3 rewards: tracks.greet|default.level1.rewards]\n"), levels);
        assertTrue(levels.contains("1: EXPERIENCE_BOTTLE x1 \"Level 2: 4 points\" [Not reached yet, 0 rewards: tracks.greet|default.level2.rewards] (glowing)"), levels);
        assertTrue(levels.contains("22: OAK_DOOR x1 \"Back to the tracks\""), levels);
        // Each menu has its own filler, whichever menu built its items first.
        assertTrue(levels.contains("GRAY_STAINED_GLASS_PANE") && !levels.contains("BLACK_STAINED_GLASS_PANE"), levels);

        // Slot 22 is the back door. Slot 3 holds only filler, so clicking it leaves the list open.
        type("click alice 22");
        assertTrue(lastMenu().startsWith("(inventory) 'Reward tracks (2)'"));
        type("click alice 3");
        assertTrue(lastMenu().startsWith("(inventory) 'Reward tracks (2)'"), "a click on the filler does nothing");

        // Without a player name the command comes from the console, which is refused because only
        // players can open the menu.
        type("rewards");
        assertTrue(output().contains("[to console] Only players can open the rewards menu."));
    }

    @Test
    void pagesTurnWhenThereAreMoreTracksThanSlots() throws Exception {
        // Twenty tracks, t10 to t29, all with paper icons. The first page fills slots 0 to 17 and
        // ends with t26, with the next arrow in slot 26. The second page starts with t27 and puts
        // the previous arrow in slot 18.
        StringBuilder tracks = new StringBuilder("tracks:\n");
        for (int i = 10; i < 30; i++) {
            tracks.append("  t").append(i).append(": {icon: paper, levels: [{required: 1}]}\n");
        }
        write("tracks.yml", tracks.toString());
        start();
        type("join alice", "cmd alice rewards");
        String first = lastMenu();
        assertTrue(first.contains("17: PAPER x1 \"tracks.t26.name\""), first);
        assertTrue(first.contains("26: ARROW x1 \"Next page\""), first);
        assertFalse(first.contains("Previous page"), first);

        type("click alice 26");
        String second = lastMenu();
        assertTrue(second.contains("0: PAPER x1 \"tracks.t27.name\""), second);
        assertTrue(second.contains("18: ARROW x1 \"Previous page\""), second);
        assertFalse(second.contains("Next page"), second);
        // Splitting on "PAPER" and subtracting one counts its occurrences: t27, t28 and t29.
        assertEquals(3, second.split("PAPER").length - 1, second);

        // Going back shows the first page again, with the book track in slot 0.
        type("click alice 18");
        assertTrue(lastMenu().contains("0: BOOK x1 \"Chatter\""), lastMenu());
    }
}
