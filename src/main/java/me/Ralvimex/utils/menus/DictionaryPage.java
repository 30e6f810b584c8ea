/*
 * Paged grid of up to 28 items inside a bordered menu, seven per row across the inner columns,
 * with the items themselves produced by the subclass's constructItem. The Next and Previous arrows
 * build a fresh anonymous DictionaryPage at the neighbouring start index that forwards
 * constructItem to this page, then display it.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class DictionaryPage extends BorderedMenuPage {

    private final int mStartingIndex;

    public DictionaryPage(Player player, String name, ItemStack borderItem, int itemCount, int startingIndex) {
        // Size is two border rows plus one row per seven items, capped at four: 10 items gives 18
        // + 9 * 2 = 36 slots and 28 or more gives 54; every page of one list gets the same size
        // because the full itemCount is used.
        super(player, name, 18 + (9 * Math.min((1 + (itemCount / 7)), 4)), borderItem);
        mStartingIndex = startingIndex;
        int row = 1;
        int index = 0;
        // constructItem runs here, during construction and before a subclass's own field
        // initializers; the fifteenth item from the start lands in row 3 at index 0, which is slot
        // 1 + 27 = 28.
        for (int i = startingIndex; i < startingIndex + 28 && i < itemCount; i++) {
            final MenuItem item = constructItem(i);
            setMenuElement(item, 1 + (row * 9) + index);
            index++;
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        //Checking if there should be a next/previous page button
        //Next page button is added
        final int nextIndex = startingIndex + 28;
        if (nextIndex < itemCount) {
            final ItemStack nextArrow = new ItemStack(Material.ARROW);
            final ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                    @Override
                    public void run() {
                        new DictionaryPage(player, name, borderItem, itemCount, nextIndex) {
                            @Override
                            public MenuItem constructItem(int index) {
                                return DictionaryPage.this.constructItem(index);
                            }
                        }.displayMenu();
                    }
            });
            // Bottom-right corner; the previous arrow goes bottom-left, and both replace the
            // border element in those slots.
            setMenuElement(nextItem, inv.getSize() - 1);
        }
        final int prevIndex = startingIndex - 28;
        if (prevIndex >= 0) {
            final ItemStack nextArrow = new ItemStack(Material.ARROW);
            final ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    new DictionaryPage(player, name, borderItem, itemCount, prevIndex) {
                        @Override
                        public MenuItem constructItem(int index) {
                            return DictionaryPage.this.constructItem(index);
                        }
                    }.displayMenu();
                }
            });
            setMenuElement(nextItem, inv.getSize() - 9);
        }

    }

    public DictionaryPage(Player player, String name, ItemStack borderItem, int itemCount) {
        this(player, name, borderItem, itemCount, 0);
    }

    public abstract MenuItem constructItem(int index);

    public int getIndex() {
        return mStartingIndex;
    }
}
