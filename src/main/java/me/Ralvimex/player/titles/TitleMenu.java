/*
 * Builds a paged inventory menu of the titles a player owns, where clicking one makes it the
 * active title, or clears it if it already is. The active title is read once from the player's
 * data and shown in the menu name. Each click changes that data and reopens the menu at the same
 * page, so the name, glint and lore show the new state. The exit button runs the given back
 * callback, or closes the inventory when there is none.
 */
package me.Ralvimex.player.titles;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.DictionaryPage;
import me.Ralvimex.utils.menus.MenuItem;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TitleMenu
{
	private final Player mPlayer;
	private final Core mPlugin;
	
	public TitleMenu(Player player, Core plugin)
	{
		mPlayer = player;
		mPlugin = plugin;
	}
	
	public void openTitleMenu(int startingIndex, SkillMenu.OnBack onBack)
	{
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		PlayerTitle currentTitle = data.getTitle();
		List<PlayerTitle> titles = data.getTitles();
		String displayTitle = currentTitle != null ? currentTitle.getTitleMenuDisplay() : "None";
		
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		
		// Shared by every item built below and cleared inside each edit, so one title's lore lines
		// never carry into the next.
		List<String> lore = new ArrayList<>();
		
		DictionaryPage page = new DictionaryPage(mPlayer, "Title Menu (" + displayTitle + ")", filler, titles.size(), startingIndex)
		{
			@Override
			public MenuItem constructItem(int index)
			{
				PlayerTitle title = titles.get(index);
				
				ItemStack item = new ItemStack(Material.PAPER);
				// Compared by id; with no active title, nothing is marked as selected.
				boolean selected = currentTitle != null ? title.getId().equals(currentTitle.getId()) : false;
				
				if (selected)
				{
					// Gives the active title's paper an enchant glint; HIDE_ENCHANTS below keeps
					// the enchant name out of the tooltip.
					item.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
				}
				
				item.editMeta(meta ->
				{
					lore.clear();
					
					meta.setDisplayName(Utils.getColor("#29c6ff") + title.getTitleMenuDisplay());
					meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
					
					if (!selected)
					{
						lore.add(ChatColor.YELLOW + "Click to activate this title");
					}
					else
					{
						lore.add(ChatColor.RED + "Click to deactivate this title");
					}
					
					meta.setLore(lore);
				});
				
				MenuItem menuItem = new MenuItem(item);
				menuItem.setAction(new CodeSnip()
				{
					@Override
					public void run()
					{
						if (selected)
						{
							data.setTitle(null);
						}
						else
						{
							data.setTitle(title);
						}
						
						// selected was fixed when this item was built, so the menu has to be
						// rebuilt to show the toggled state.
						openTitleMenu(getIndex(), onBack);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
					}
				});
				
				return menuItem;
			}
		};
		
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				if (onBack != null)
				{
					onBack.onBack();
				}
				else
				{
					mPlayer.closeInventory();
				}
			}
		});
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		
		page.displayMenu();
	}
}
