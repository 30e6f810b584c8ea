/*
 * Checks that ExpandingTitle grows from a blank to the full bracketed name.
 */
package me.Ralvimex.player;

import net.md_5.bungee.api.ChatColor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpandingTitleTest {

    @Test
    void growsFromTheMiddleUntilTheWholeTitleShows() {
        ExpandingTitle title = new ExpandingTitle("ab", 0, ChatColor.GRAY, ChatColor.GOLD);
        // Before any increment only a space shows, and one increment adds the gray brackets with
        // nothing yet between them.
        assertEquals(" ", title.toString());
        title.increment();
        assertEquals(ChatColor.GRAY + "<" + ChatColor.GOLD + ChatColor.GRAY + ">", title.toString());
        // increment returns false once there is nothing more to reveal.
        while (title.increment()) {
            // expands
        }
        assertTrue(title.isMaxed());
        assertEquals(ChatColor.GRAY + "<" + ChatColor.GOLD + " ab " + ChatColor.GRAY + ">", title.toString());
    }
}
