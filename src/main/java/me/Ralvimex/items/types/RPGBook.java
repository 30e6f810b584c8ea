/*
 * Models a readable book item whose JSON gives an optional author and a list of pages, each page
 * an array of lines. The constructor flattens pages into strings once; getItemStack and
 * updateItemStack then write title, name, author, pages and lore onto the stack when its meta is a
 * BookMeta, or only name and lore otherwise. updateItemStack also stores the JSON under
 * ItemJsonNBTTag on the returned stack.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGBook extends RPGItem {

    private String mAuthor = "";
    private List<String> mPages = new ArrayList<>();

    public RPGBook(JsonObject json) {
        super(json);
        mType = ItemType.BOOK;

        if (json.has("author"))
            mAuthor = json.get("author").getAsString();

        // pages is required, and each of its elements must itself be an array of line strings.
        JsonArray pageArray = json.get("pages").getAsJsonArray();
        for (JsonElement pageElement : pageArray) {
            JsonArray pageLines = pageElement.getAsJsonArray();
            String page = "";
            // Lines are joined with a newline between them but none after the last, so the lines
            // Hi and there become Hi, a newline, then there; an empty line array yields an empty
            // page.
            for (int i = 0; i < pageLines.size(); i++) {
                String line = pageLines.get(i).getAsString();
                page += line;

                if ((i + 1) < pageLines.size())
                    page += "\n";
            }

            mPages.add(page);
        }
    }

    public ItemStack getItemStack() {
        ItemStack item = super.getItemStack();

        List<String> lore = new ArrayList<>();
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setTitle(mDisplayName);
            bookMeta.setDisplayName(mTier.getColor() + mDisplayName);

            if (!mAuthor.isEmpty())
                bookMeta.setAuthor(mAuthor);

            // Clearing pages first means the stack ends up with exactly mPages, never mPages
            // appended to pages it already had.
            bookMeta.setPages(new String[0]);
            for (String str : mPages) {
                String s = str;
                // A page longer than 256 characters is cut to its first 255 characters.
                if (s.length() > 256)
                    s = s.substring(0, 255);
                bookMeta.addPage(s);
            }

            lore.add(ChatColor.WHITE + "Right Click to read");
            lore.add("");
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            bookMeta.setLore(lore);

            item.setItemMeta(bookMeta);
        } else {
            meta.setDisplayName(mTier.getColor() + mDisplayName);
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    public ItemStack updateItemStack(ItemStack item) {
        // Starts from the parent's refreshed stack, then repeats the same book and lore steps as
        // getItemStack on it.
        item = super.updateItemStack(item);
        // Next we create our new lore
        List<String> lore = new ArrayList<>();
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setTitle(mDisplayName);
            bookMeta.setDisplayName(mTier.getColor() + mDisplayName);

            if (!mAuthor.isEmpty())
                bookMeta.setAuthor(mAuthor);

            bookMeta.setPages(new String[0]);
            for (String str : mPages) {
                String s = str;
                if (s.length() > 256)
                    s = s.substring(0, 255);
                bookMeta.addPage(s);
            }

            lore.add(ChatColor.WHITE + "Right Click to read");
            lore.add("");
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            bookMeta.setLore(lore);

            item.setItemMeta(bookMeta);
        } else {
            meta.setDisplayName(mTier.getColor() + mDisplayName);
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        // We update our json in the item's data
        NBTItem nbt = new NBTItem(item);
        // Stores this item's JSON on the stack under ItemJsonNBTTag; the tagged stack is the one
        // read back from the NBTItem wrapper.
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        return nbt.getItem();
    }
}
