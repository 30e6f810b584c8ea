/*
 * Describes one profession crafting recipe: the result item id and resolved item, the result
 * amount, the ingredient ids with minimum counts, and the profession type and level it belongs to.
 * checkIngredients matches a list of stacks against the ingredient map. getResultWithRecipe builds
 * a display copy of the result whose lore lists the ingredients. learnRecipe adds the recipe to a
 * player's profession data and announces it with a hoverable chat entry built from that display
 * copy. mResult must be resolved before the display or learning methods run, since both read it
 * directly.
 */
package me.Ralvimex.professions;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProfessionRecipe {
    public final String mId;
    public String mResultId;
    public RPGItem mResult;
    public int mResultAmount = 1;
    public boolean mDefault = false;
    /**
     * Maps each distinct ingredient item id to the minimum stack amount a matching stack must
     * have.
     */
    public Map<String, Integer> mIngredients = new HashMap<>();
    public ProfessionType mProfessionType;
    public int mProfessionLevel = 1;

    public ProfessionRecipe(String id, String resultId, ProfessionType type) {
        mId = id;
        mResultId = resultId;
        mProfessionType = type;
    }

    /**
     * Returns true only when every given stack is a known ingredient with at least the required
     * amount and every ingredient id is covered by some stack. Example: with {ore:3, wood:2}, [ore
     * x4, wood x2] passes, [ore x4] fails because wood stays in ingCheck, and [ore x2, wood x2]
     * fails because the loop stops at ore.
     */
    public boolean checkIngredients(List<ItemStack> items) {
        List<ItemStack> checklist = new ArrayList<>(items);
        List<String> ingCheck = new ArrayList<>(mIngredients.keySet());

        if (checklist.isEmpty())
            return false;

        // The first stack that is not an RPG item, not an ingredient or too small ends the loop,
        // so it stays in checklist and the result is false.
        for (ItemStack item : items) {
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem == null)
                break;

            Integer amt = mIngredients.get(rpgItem.mId);
            if (amt == null || item.getAmount() < amt)
                break;

            checklist.remove(item);
            // A second stack of the same ingredient also passes, because removing an id that is
            // already gone changes nothing.
            ingCheck.remove(rpgItem.mId);
        }

        return checklist.isEmpty() && ingCheck.isEmpty();
    }

    /**
     * Builds a fresh result stack for menus or chat. picked adds an enchantment to mark the chosen
     * recipe, and showSelected appends either a selected line or a click-to-select line.
     */
    public ItemStack getResultWithRecipe(Core plugin, boolean picked, boolean showSelected) {
        RPGStatItem rpgStatItem = null;
        if (mResult instanceof RPGStatItem) {
            rpgStatItem = (RPGStatItem) mResult;
            // Affixes are hidden only while this stack is built. The flag is then restored, so
            // later getItemStack calls on the shared item are unaffected.
            rpgStatItem.mHideAffix = true;
        }
        ItemStack item = mResult.getItemStack();
        if (rpgStatItem != null) {
            rpgStatItem.mHideAffix = false;
        }
        item.setAmount(mResultAmount);
        if (picked)
            item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.getLore();
        lore.add("");
        lore.add(mResult.mTier.getSubColor() + " Recipe Ingredients:");
        for(String itemId : mIngredients.keySet()) {
            // Ingredient ids unknown to the item manager are left out of the lore rather than
            // causing a failure.
            RPGItem rpgIngredient = plugin.mItemManager.getItem(itemId);
            if (rpgIngredient != null)
                lore.add(rpgIngredient.mTier.getSubColor() + "  - [" + rpgIngredient.mTier.getColor() +
                        rpgIngredient.mDisplayName + rpgIngredient.mTier.getSubColor() + "] x" + mIngredients.get(itemId));
        }
        lore.add("");
        if (showSelected) {
            if (picked)
                lore.add(ChatColor.GREEN + "Selected Recipe");
            else
                lore.add(ChatColor.GOLD + "Click to select recipe");
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /*
    sound toggles the unlock sounds; the chat message is always sent.
     */
    public void learnRecipe(PlayerData data, boolean sound) {
        // Does nothing when the player has no data for this profession or already knows a recipe
        // with this id, so learning a recipe twice plays no sound and sends no message.
        ProfessionData professionData = data.getProfessionData(mProfessionType);
        if (professionData != null) {
            ProfessionRecipe recipe = professionData.getRecipe(mId);
            if (recipe == null) {
                professionData.mRecipes.add(this);

                Player player = data.mPlayer;
                if (sound) {
                    Location loc = player.getLocation();
                    World world = loc.getWorld();
                    world.playSound(loc, Sound.UI_TOAST_IN, 1, 0.85f);
                    world.playSound(loc, Sound.ENTITY_BAT_LOOP, 1, 2);
                }

                TextComponent message = new TextComponent(TextComponent.fromLegacyText(FormattedMessage.getMessage(
                        player, MessageFormat.PROFESSIONS, net.md_5.bungee.api.ChatColor.WHITE + "New " +
                        mProfessionType.getName() + " Recipe: ")));
                // The hover shows the result with its ingredient lore but without selection lines.
                // Its NBT is serialized so the chat client can render the full tooltip.
                ItemStack item = getResultWithRecipe(data.mPlugin, false, false);
                NBTItem nbt = new NBTItem(item);
                TextComponent entryComponent = new TextComponent(TextComponent.fromLegacyText(mResult.mTier.
                        getSubColor() + "[" + mResult.mTier.getColor() + mResult.mDisplayName +
                        mResult.mTier.getSubColor() + "]"));
                entryComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Content[]{
                        new Item(item.getType().getKey().toString(), item.getAmount(), ItemTag.ofNbt(nbt.toString()))
                }));
                message.addExtra(entryComponent);
                player.spigot().sendMessage(message);
            }
        }
    }
}
