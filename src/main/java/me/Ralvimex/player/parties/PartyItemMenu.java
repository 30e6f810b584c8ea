/*
 * Builds the party treasury chest menu, where one player picks a shared loot item and chooses
 * Need, Greed or Pass on it. openMenu draws a black-pane border and fills the inner slots with the
 * party items this player is eligible for. It then adds the three choice buttons along the bottom
 * border. The selected item is kept in mSelected across rebuilds: clicking an item stores it and
 * reopens the menu so the item glows. Each choice button records the roll or pass, announces it to
 * online party members, asks the party to distribute the item and reopens the menu, so every
 * change is shown by building the whole page again.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class PartyItemMenu {
	/**
	 * Stored in mPageTag of every page this class builds.
	 */
	public static final String PARTY_ITEM_MENU = "PartyItemMenu";

	/**
	 * Item the player last clicked. It lives across rebuilds because openMenu runs on the same
	 * instance, and it stays null until the first click, which the three buttons check.
	 */
	private PartyItem mSelected;

	private final Party mParty;
	private final Player mPlayer;

	public PartyItemMenu(Party party, Player p) {
		mParty = party;
		mPlayer = p;
	}

	@SuppressWarnings("deprecation")
	public void openMenu() {
		List<PartyItem> items = mParty.getPartyItems();

		// One row per seven items, capped at four: 3 items give 1 row and 10 give 2. Exactly 7
		// also give 2, because the division rounds down before one is added, and 30 would give 5
		// but is held at 4.
		int rows = 1 + (items.size() / 7);
		if (rows > 4) rows = 4;

		// The size adds a top and a bottom border row to the item rows, so 2 item rows make 18 +
		// 18 = 36 slots.
		MenuPage page = new MenuPage(mPlayer, "Party Treasury", 18 + (rows * 9)) {

			@Override
			public void refresh() {
				// Refreshing rebuilds the whole page from the party's current item list.
				PartyItemMenu.this.openMenu();
			}
		};

		page.mPageTag = PARTY_ITEM_MENU;

		// True cells mark where the filler pane goes: the full top row, the outer columns of each
		// item row, and the full row just below them, which is the page's last row.
		Boolean[][] grid = new Boolean[6][9];

		grid[0] = new Boolean[] {
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true
		};

		for (int i = 1; i < rows + 1; i++) {
			grid[i] = new Boolean[] {
					true,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					true
			};
		}

		grid[1 + rows] = new Boolean[] {
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true
		};

		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		// A name made only of a colour code leaves the pane with no readable name.
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		page.setMenuElementDiagram(new MenuItem(filler), grid);

		// row and index point at the next free inner slot and advance only when an item is placed,
		// so skipped ineligible items leave no gap.
		int row = 1;
		int index = 0;
		// 28 is four rows of seven inner columns, the most the largest page holds.
		for (int i = 0; i < 28 && i < items.size(); i++) {
			PartyItem partyItem = items.get(i);
			if (!partyItem.isEligible(mPlayer.getUniqueId())) continue;
			ItemStack item = partyItem.getItem();
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null) {
				rpgItem.updateTooltip(item, mPlayer);
			}

			// The enchantment only makes the selected item glow; HIDE_ENCHANTS below keeps it out
			// of the tooltip.
			if (mSelected != null && mSelected.equals(partyItem)) {
				item.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			}

			ItemMeta meta = item.getItemMeta();
			// Appends the item's time, e.g. " - 30s" when getTime returns 30.
			meta.setDisplayName(meta.getDisplayName() + ChatColor.translateAlternateColorCodes('&', " &f- &e" + partyItem.getTime() + "s"));
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			List<String> lore = meta.getLore();
			if (lore == null) {
				lore = new ArrayList<>();
			}
			// This is the same lookup alreadyRolledOnItem uses, so the lore and the buttons agree
			// on whether the player has rolled.
			Integer roll = partyItem.getRoll(mPlayer.getUniqueId(), true);
			lore.add("");
			if (roll == null) {
				lore.add(ChatColor.translateAlternateColorCodes('&', "&7You have not rolled yet..."));
			} else {
				lore.add(ChatColor.translateAlternateColorCodes('&', "&fRoll: &e" + roll));
			}
			meta.setLore(lore);

			item.setItemMeta(meta);

			MenuItem menuItem = new MenuItem(item);

			// Clicking only selects; the rebuild moves the glow to the new choice.
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					mSelected = partyItem;
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2f, 2f);
					openMenu();
				}
			});

			// Slot 1 + row*9 + index skips the left border column: the first item lands in slot
			// 10, and the eighth wraps to row 2 at slot 19.
			page.setMenuElement(menuItem, 1 + row*9 + index);
			index++;
			if (index % 7 == 0) {
				row++;
				index = 0;
			}
		}

		// One lore list serves all three buttons and is cleared after each button's lore is set.
		List<String> lore = new ArrayList<>();

		ItemStack needIcon = new ItemStack(Material.DIAMOND_BLOCK);
		ItemMeta needMeta = needIcon.getItemMeta();
		needMeta.setDisplayName(ChatColor.AQUA + "Need");
		for (String str : Utils.getSplitLore("Needs on the selected item, rolling a number from 1-100.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		for (String str : Utils.getSplitLore("Need rolls will take priority over Greed rolls.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		needMeta.setLore(lore);
		needIcon.setItemMeta(needMeta);

		MenuItem needItem = new MenuItem(needIcon);
		needItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Both guards run before any roll, so a click with nothing selected or after a
				// roll changes nothing.
				if (mSelected == null) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You must select an item!");
					return;
				}
				if (alreadyRolledOnItem()) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You have already rolled on this item!");
					return;
				}
				// true records a Need roll, which the lore says outranks Greed.
				mSelected.roll(mPlayer.getUniqueId(), true);
				rollSound();
				for (Player p : mParty.getOnlinePlayers()) {
					p.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(MessageFormat.PARTY.getPrefix() + "&6" + mPlayer.getName() + " &ehas selected &bNeed &eon ").append(Utils.getItemComponent(mSelected.getItem())));
				}
				// distributeItem runs after every choice, so the party can settle the item once
				// its rules allow; the reopened menu then shows the new state.
				mParty.distributeItem(mSelected);
				openMenu();
			}
		});
		// Offsets from the page size put the buttons in the bottom border row at columns 2, 4 and
		// 6; on a 36-slot page that is slots 29, 31 and 33.
		page.setMenuElement(needItem, page.inv.getSize() - 7);
		lore.clear();

		ItemStack greedIcon = new ItemStack(Material.GOLD_BLOCK);
		ItemMeta greedMeta = greedIcon.getItemMeta();
		greedMeta.setDisplayName(ChatColor.YELLOW + "Greed");
		for (String str : Utils.getSplitLore("Greeds on the selected item, rolling a number from 1-100.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		greedMeta.setLore(lore);
		greedIcon.setItemMeta(greedMeta);

		MenuItem greedItem = new MenuItem(greedIcon);
		greedItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				if (mSelected == null) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You must select an item!");
					return;
				}
				if (alreadyRolledOnItem()) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You have already rolled on this item!");
					return;
				}
				// false records a Greed roll; the rest matches Need.
				mSelected.roll(mPlayer.getUniqueId(), false);
				rollSound();
				for (Player p : mParty.getOnlinePlayers()) {
					p.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(MessageFormat.PARTY.getPrefix() + "&6" + mPlayer.getName() + " &ehas selected Greed &eon ").append(Utils.getItemComponent(mSelected.getItem())));
				}
				mParty.distributeItem(mSelected);
				openMenu();
			}
		});
		page.setMenuElement(greedItem, page.inv.getSize() - 5);
		lore.clear();

		ItemStack passIcon = new ItemStack(Material.BARRIER);
		ItemMeta passMeta = greedIcon.getItemMeta();
		passMeta.setDisplayName(ChatColor.RED + "Pass");
		for (String str : Utils.getSplitLore("Passes on the item, skipping your chance to roll on it.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		passMeta.setLore(lore);
		passIcon.setItemMeta(passMeta);

		MenuItem passItem = new MenuItem(passIcon);
		passItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				if (mSelected == null) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You must select an item!");
					return;
				}
				if (alreadyRolledOnItem()) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You have already rolled on this item!");
					return;
				}
				// Pass goes through the same guards, broadcast and distribution as the two rolls.
				mSelected.pass(mPlayer.getUniqueId());
				rollSound();
				for (Player p : mParty.getOnlinePlayers()) {
					p.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(MessageFormat.PARTY.getPrefix() + "&6" + mPlayer.getName() + " &ehas selected &cPass &eon ").append(Utils.getItemComponent(mSelected.getItem())));
				}
				mParty.distributeItem(mSelected);
				openMenu();
			}
		});
		page.setMenuElement(passItem, page.inv.getSize() - 3);

		page.displayMenu();
	}

	public boolean alreadyRolledOnItem() {
		// With nothing selected this returns false.
		return mSelected != null && mSelected.getRoll(mPlayer.getUniqueId(), true) != null;
	}

	/**
	 * Plays six stone-break sounds, one per tick starting at once, with pitch falling by 0.12 each
	 * time: 1.75, 1.63, 1.51, 1.39, 1.27, 1.15. The task cancels itself after the sixth.
	 */
	private void rollSound() {
		new BukkitRunnable() {

			int t = 0;
			float pitch = 1.75f;

			@Override
			public void run() {
				t++;
				mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_STONE_BREAK, 2f, pitch);
				pitch -= 0.12f;
				if (t > 5) this.cancel();
			}

		}.runTaskTimer(Core.getInstance(), 0, 1);
	}
}
