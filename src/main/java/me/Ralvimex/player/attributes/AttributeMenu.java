/*
 * Builds a 36-slot inventory page where a player spends attribute points. Unspent points are the
 * level's cumulative allowance minus the points allocated to each AttributeStat. Each attribute
 * gets an icon showing its total, its difference from base, and per-stat gains. A click allocates
 * points, and the reset button zeroes every allocation. After any change, stats are recalculated
 * and the whole menu is rebuilt, which refreshes the title and each handler's point count.
 * Level-synced players can view the menu but cannot change it.
 */
package me.Ralvimex.player.attributes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeMenu
{
	/**
	 * Up to three decimals with no trailing zeros: 12 * 0.25 prints "3", 7 * 0.125 prints "0.875".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.###");

	public static void openAttributeMenu(Core plugin, Player player, SkillMenu.OnBack onBack)
	{
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		int level = data.mClassData.mLevel;
		int points = PlayerData.getAccumulativeAllocatablePoints(level);
		boolean levelSynced = data.isLevelSynced();
		for (AttributeStat s : AttributeStat.values())
		{
			int ptsInvested = data.getAllocatedAttributes(s, false);
			points -= ptsInvested;
		}
		
		// The title shows the points left; for example, an allowance of 10 with 3 and 2 invested
		// gives "[5 points]".
		MenuPage page = new MenuPage(player, "Attributes Menu [" + points + " points]", 36);

		ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta2 = border.getItemMeta();
		meta2.setDisplayName("" + ChatColor.RED);
		border.setItemMeta(meta2);
		
		// The four rows of nine cover all 36 slots; border panes fill the true cells, leaving
		// inner slots 10-16 and 19-25.
		page.setMenuElementDiagram(new MenuItem(border), new Boolean[][] { {true, true, true, true, true, true, true, true, true},
																			{true, false, false, false, false, false, false, false, true},
																			{true, false, false, false, false, false, false, false, true},
																			{true, true, true, true, true, true, true, true, true}});
		// Icons take consecutive slots starting at 19, the first inner cell of the third row.
		int index = 19;
		for (AttributeStat attribute : AttributeStat.values())
		{
			
			ItemStack icon = new ItemStack(attribute.getIcon());

	        ItemMeta meta = icon.getItemMeta();

	        meta.setUnbreakable(true);
	        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);

			int activeCount = data.getTotalAttribute(attribute);
			int totalCount = data.getTotalBaseAttributes(attribute);

			// Example: active 12 and base 10 give " (10 + 2)"; active 8 and base 10 give " (-2)".
			int delta = activeCount - totalCount;
			
			String delta_string = delta == 0 ? "" : (attribute.getColor() + " (" + (delta > 0 ? totalCount + attribute.getSubColor() + " + " + delta : delta) + attribute.getColor() + ")" + attribute.getSubColor());
			
			meta.setDisplayName(attribute.getColor() + attribute.getSymbol() + " " + attribute.getName() + " [" + attribute.getSubColor() + activeCount + delta_string + " Points" + attribute.getColor() + "]" + (levelSynced ? " *" : ""));
	        
			String statBoosts = "";
			AttributeBooster[] boosters = attribute.getBoosters();
			for (int N = 0; N < boosters.length; N++)
			{
				AttributeBooster booster = boosters[N];
				
				String[] stats = booster.mStatBoosted.getName().split(" ");
				
				String stat_string = "";
				for (int M = 0; M < stats.length; M++)
				{
					stat_string += attribute.getSubColor() + stats[M] + " ";
				}
				
				// Going through BigDecimal drops trailing zeros, so 0.50 shows as "0.5" and 2.0 as
				// "2".
				statBoosts += attribute.getSubColor() + stat_string + ChatColor.GRAY + "by " + attribute.getSubColor() + new BigDecimal(Double.toString(booster.mMultiplier)).stripTrailingZeros().toPlainString() + booster.mStatBoosted.getAddon();
				
				// Joins boosters A, B, C as "A, B, and your C"; two give "A, and your B"; one
				// gives just "A".
				if (N + 1 < boosters.length)
				{
					statBoosts += ChatColor.GRAY + ", ";
					
					if (N + 2 >= boosters.length)
					{
						statBoosts += "and your ";
					}
				}
			}
			
			List<String> lore = new ArrayList<>();
			// The sentence is wrapped at 60 characters, and each line gets a gray prefix.
			for (String s : Utils.getSplitLore("Increases your " + statBoosts + ChatColor.GRAY + " every point.", 60))
			{
				lore.add(ChatColor.GRAY + s);
			}
			
			lore.add("");
			
			for (AttributeBooster booster : boosters)
			{
				Stat stat = booster.mStatBoosted;
				// Shows the total gain from the current points, which is activeCount times the
				// multiplier.
				lore.add(attribute.getColor() + " +" + df.format(activeCount * booster.mMultiplier) + "" + stat.getAddon() + " " + attribute.getSubColor() + stat.getName());
			}
			
			lore.add("");
			lore.add(ChatColor.DARK_GRAY + "Left Click to " + ChatColor.GRAY + "add 1 point");
			lore.add(ChatColor.DARK_GRAY + "Right Click to " + ChatColor.GRAY + "add 5 points");
			meta.setLore(lore);

			icon.setItemMeta(meta);

			MenuItem optionItem = new MenuItem(icon);
			
			// Each icon's handler gets its own copy of the remaining points. Spending through one
			// icon does not lower the others' copies, but every successful click rebuilds the
			// menu, so new handlers start from the updated count.
			int finalPoints = points;
			optionItem.setAction(new CodeSnip()
			{
				int points = finalPoints;
				
				private boolean addPoint(AttributeStat stat)
				{
					// Takes from the local counter and adds one to the stored allocation; it does
					// nothing at zero.
					if (points > 0)
					{
						points--;
						data.setAllocatedAttribute(stat, data.getAllocatedAttributes(stat, false) + 1);
						return true;
					}
					return false;
				}
				
				@Override
				public void run(ClickType click)
				{
					// levelSynced was captured when the menu was built and is refreshed only when
					// the menu is rebuilt.
					if (levelSynced)
					{
						FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You cannot allocate attributes while level synced!");
						return;
					}
					
					// Shift clicks count the same as plain clicks.
					if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT)
					{
						if (!addPoint(attribute))
						{
							FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You do not have enough points remaining!");
							return;
						}
						
						// Stats are recalculated before reopening, so the rebuilt icons show the
						// new allocation.
						data.calculateStats(true);
						openAttributeMenu(plugin, player, onBack);
						player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.5f, 1.25f);
					}
					else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT)
					{
						// Needs at least one point, then adds up to five; with 3 left, it adds 3
						// and stops.
						if (points <= 0)
						{
							FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You do not have enough points remaining!");
							return;
						}
						
						for (int i = 0; i < 5; i++)
						{
							if (!addPoint(attribute))
							{
								break;
							}
						}
						
						data.calculateStats(true);
						openAttributeMenu(plugin, player, onBack);
						player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.5f, 1.25f);
					}
				}
			});
			
			
			page.setMenuElement(optionItem, index++);
		}
		
		ItemStack reset = new ItemStack(Material.TNT);
		ItemMeta ri = reset.getItemMeta();
		ri.setDisplayName(ChatColor.RED + "Reset Attribute Points");
		reset.setItemMeta(ri);
		MenuItem resetItem = new MenuItem(reset);
		
		resetItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				if (levelSynced)
				{
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You cannot reset your attributes while level synced!");
					return;
				}
				
				// Zeroing every allocation returns the full allowance, which the reopened title
				// then shows.
				for (AttributeStat s : AttributeStat.values())
				{
					data.setAllocatedAttribute(s, 0);
				}
				
				data.calculateStats(true);
				openAttributeMenu(plugin, player, onBack);
			}
		});
		
		// Slot 13 is the centre of the second row, inside the border.
		page.setMenuElement(resetItem, 13);

		//Back button
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemMeta bib = back.getItemMeta();
		bib.setDisplayName(ChatColor.RED + "Exit");
		back.setItemMeta(bib);
		MenuItem backItem = new MenuItem(back);
		
		backItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Goes back to the caller's menu when one was given; otherwise it closes the
				// inventory.
				if (onBack != null)
				{
					onBack.onBack();
				}
				else
				{
					player.closeInventory();
				}
			}
		});
		
		// Slot 31 is the centre of the bottom border row.
		page.setMenuElement(backItem, 31);
		
		
		page.displayMenu();
	}
}
