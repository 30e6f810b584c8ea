/*
 * Menu page whose constructor fills the outer ring of the inventory with one shared MenuItem built
 * from the given border item.
 */
package me.Ralvimex.utils.menus;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BorderedMenuPage extends MenuPage {

    //Automatically adds a border around the menu
    public BorderedMenuPage(Player player, String name, int size, ItemStack borderItem) {
        super(player, name, size);

        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        // For size 27, rows is 3: rows 0 and 2 are full and row 1 has only its end columns; size 9
        // leaves just the full top row, and unused rows stay null.
        int rows = size / 9;
        if (rows > 1) {
            for(int i = 1; i < rows; i++) {
                grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
            }
            grid[rows - 1] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        }

        setMenuElementDiagram(new MenuItem(borderItem), grid);
    }

}
