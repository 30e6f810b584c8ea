/*
 * Builds chest menus where a player browses one category of skills and selects one. From there the
 * player can raise or lower its level with skill points, toggle tier upgrades, reset levels, or
 * bind skills to weapon palette slots or passive slots. One instance keeps the skill list chosen
 * at construction, plus mutable view state: the current view in mMenuState, the selected skill in
 * mSkill and the grid page in mSkillPage. Each click handler changes that state or the player's
 * SkillCollection or SkillPalette, then rebuilds the whole page by calling openSkillMenu,
 * openPaletteMenu or openPassiveMenu again. All three views share createSkillBox, which draws the
 * skill grid, paging arrows, view switch button and exit button. The palette view needs a weapon
 * type, because it dereferences mWeaponType and mSkillPalette.
 */
package me.Ralvimex.abilities.refactor.menu;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillCollection;
import me.Ralvimex.abilities.refactor.SkillData;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.abilities.refactor.SkillUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One menu session for a single player; the instance is kept alive by the click handlers it
 * installs, which close over its fields.
 */
public class SkillMenu {

	private final Core mPlugin;
	private final Player mPlayer;
	private final ClassType mClassType;
	private final WeaponType mWeaponType;
	/**
	 * Null when no weapon type was given, so only the palette view relies on it being set.
	 */
	private final SkillPalette mSkillPalette;
	/**
	 * Fetched once from the player's data; level changes and passive bindings are written through
	 * it.
	 */
	private final SkillCollection mCollection;
	private final String mMenuName;
	/**
	 * Source list fixed by the initial state in the constructor; each view narrows it again with
	 * filterSkills when drawing the grid.
	 */
	private final List<Skill> mSkills;

	/**
	 * Run by the Exit button, so the caller decides what closing this menu returns to.
	 */
	private final Runnable mOnBack;

	/**
	 * Skill the player last clicked in the grid, or null for no selection; cleared after a bind
	 * and by filterSkills when the current view hides it.
	 */
	private Skill mSkill;

	/**
	 * Convenience form that starts in the level and upgrade view.
	 */
	public SkillMenu(Core plugin, Player player, ClassType classType, WeaponType weaponType, Runnable onBack) {
		this(plugin, player, classType, weaponType, onBack, MenuState.MENU);
	}

	/**
	 * Builds the title from whichever of class and weapon are present: both give the
	 * specialization name, only a class gives the class name, only a weapon gives the weapon name,
	 * and neither gives "Default".
	 */
	public SkillMenu(Core plugin, Player player, ClassType classType, WeaponType weaponType, Runnable onBack, MenuState state) {
		mPlugin = plugin;
		mPlayer = player;
		mClassType = classType;
		mWeaponType = weaponType;
		mOnBack = onBack;

		// Instance field initializers run before this body, so mMenuState is already MENU here,
		// and only mInitialState takes the argument.
		mInitialState = state;

		if (classType != null) {
			if (mWeaponType != null) {
				mMenuName = classType.getSpecializationName(mWeaponType);
			} else {
				mMenuName = classType.getName();
			}
		} else {
			if (mWeaponType != null) {
				mMenuName = mWeaponType.getName();
			} else {
				mMenuName = "Default";
			}
		}

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		mCollection = data.getSkillCollection();

		// PALETTES takes every skill for the weapon, PASSIVES takes the whole collection, and MENU
		// takes only skills matching both class and weapon.
		if (state == MenuState.PALETTES) {
			mSkills = mCollection.getSkills(weaponType);
		} else if (state == MenuState.PASSIVES){
			mSkills = mCollection.getSkills();
		} else {
			mSkills = mCollection.filterSkills(classType, weaponType);
		}

		// Without a weapon there is no palette, and the palette switch button is not offered in
		// that case.
		if (mWeaponType != null) {
			mSkillPalette = data.getSkillPalette(mWeaponType);
		} else {
			mSkillPalette = null;
		}
	}

	/**
	 * The three views; also used as the starting view passed to the constructor.
	 */
	public enum MenuState {
		MENU,
		PALETTES,
		PASSIVES
	}

	/**
	 * View currently on screen; each open method sets it first, and click handlers branch on it to
	 * reopen the same view.
	 */
	private MenuState mMenuState = MenuState.MENU;
	/**
	 * View the menu was built for; when it is PALETTES the view switch button is left out.
	 */
	private MenuState mInitialState;
	/**
	 * Zero-based page of the 12-slot skill grid, changed only by the arrow buttons.
	 */
	private int mSkillPage = 0;

	/**
	 * Keeps every skill in MENU, only non-passive skills in PALETTES, and only passive skills that
	 * are not always active in PASSIVES. As a side effect it deselects a skill the current view
	 * hides, so a selection made in another view cannot be bound into the wrong kind of slot.
	 */
	private List<Skill> filterSkills(List<Skill> skills) {
		List<Skill> filtered = new ArrayList<>();
		for (Skill skill : skills) {
			// The first branch hides passives in PALETTES and always-active passives in PASSIVES
			// (the state != MENU test excludes MENU); the second hides non-passives in PASSIVES.
			if ((skill.isPassive() && (mMenuState == MenuState.PALETTES || skill.isAlwaysActive() && mMenuState != MenuState.MENU))
					|| (!skill.isPassive() && mMenuState == MenuState.PASSIVES)) {
				if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
					mSkill = null;
				}
				continue;
			}
			filtered.add(skill);
		}

		return filtered;
	}

	/**
	 * Fills a 3-column by 4-row grid of up to 12 skills at slots 9-11, 18-20, 27-29 and 36-38. It
	 * adds the paging arrows, the view switch button at 16 and the exit button at 8. It calls
	 * filterSkills, so it must run before anything on the page that reads mSkill.
	 */
	private void createSkillBox(MenuPage page) {
		int col = 0;
		int row = 1;

		// Page 2 starts at index 24 and shows filtered skills 24 through 35 at most.
		int startingIndex = mSkillPage * 12;

		List<Skill> skills = filterSkills(mSkills);

		for (int i = startingIndex; i < (startingIndex + 12) && i < skills.size(); i++) {
			Skill skill = skills.get(i);

			ItemStack icon = skill.getIcon(false);
			if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
				icon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
			}
			// Stack size shows the skill level, and the floor of 1 keeps a level-0 skill visible
			// as a single item.
			icon.setAmount(Math.max(1, skill.getSkillData().getSkillLevel()));

			icon.editMeta(m -> {
				m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				// Appends to the icon's existing lore, so the skill's own description stays above
				// the selection line.
				List<String> lore = m.getLore();
				lore.add("");
				if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
					lore.add(ChatColor.GREEN + "Selected");
				} else {
					lore.add(ChatColor.GOLD + "Click to select this skill");
				}
				m.setLore(lore);
			});

			MenuItem menuItem = new MenuItem(icon);
			// Selecting reopens whichever view is active, so the glint and the slot prompts show
			// the new choice.
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					mSkill = skill;

					if (mMenuState == MenuState.PALETTES) {
						openPaletteMenu();
					} else if (mMenuState == MenuState.PASSIVES) {
						openPassiveMenu();
					} else {
						openSkillMenu();
					}
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
				}
			});
			// Row 1 column 0 is slot 9; the third skill lands at 11 and the fourth wraps to 18.
			page.setMenuElement(menuItem, 9 * row + col);

			// Wraps after three columns, so the grid stays in columns 0 to 2 left of the border.
			if (++col >= 3) {
				row++;
				col = 0;
			}
		}

		// Shown only when filtered skills remain past this page; 13 skills on page 0 give
		// nextIndex 12 < 13, so the arrow appears.
		int nextIndex = startingIndex + 12;
		if (nextIndex < skills.size()) {
			// Display Next Page Button
			ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(org.bukkit.ChatColor.YELLOW + "Next Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					mSkillPage++;

					if (mMenuState == MenuState.PALETTES) {
						openPaletteMenu();
					} else if (mMenuState == MenuState.PASSIVES) {
						openPassiveMenu();
					} else {
						openSkillMenu();
					}

					mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
				}
			});
			page.setMenuElement(nextItem, 47);
		}

		// True from page 1 onward; page 0 gives -12 and no arrow.
		int prevIndex = startingIndex - 12;
		if (prevIndex >= 0) {
			// Display Previous Page Button
			ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(org.bukkit.ChatColor.YELLOW + "Previous Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					mSkillPage--;

					if (mMenuState == MenuState.PALETTES) {
						openPaletteMenu();
					} else if (mMenuState == MenuState.PASSIVES) {
						openPassiveMenu();
					} else {
						openSkillMenu();
					}

					mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
				}
			});
			page.setMenuElement(nextItem, 45);
		}

		// A menu opened as a palette view has no category view to switch back to, so it gets no
		// switch button.
		if (mInitialState != MenuState.PALETTES) {
			// With a weapon, the same button toggles between this menu's level view and palette
			// view, and its label names the view it leads to.
			if (mWeaponType != null) {
				ItemStack paletteIcon = new ItemStack(Material.WRITABLE_BOOK);
				paletteIcon.editMeta(m -> {
					List<String> lore = new ArrayList<>();

					if (mMenuState == MenuState.PALETTES) {
						m.setDisplayName(Utils.getColor("#b76bff") + "Switch to " + mMenuName + " Skill Menu");
						for (String str : Utils.getSplitLore("Switches to the " + mMenuName + " Skill Menu, allowing you to level and upgrade your skills in this category.", 25)) {
							lore.add(ChatColor.WHITE + str);
						}
					} else {
						m.setDisplayName(Utils.getColor("#b76bff") + "Switch to " + mWeaponType.getName() + " Palette Menu");
						for (String str : Utils.getSplitLore("Switches to the Palette Menu, allowing you to assign skills to your " + mWeaponType.getName() + " Skill Palette", 25)) {
							lore.add(ChatColor.WHITE + str);
						}
					}

					m.setLore(lore);
				});
				MenuItem paletteButton = new MenuItem(paletteIcon);
				paletteButton.setAction(new CodeSnip() {
					@Override
					public void run() {
						if (mMenuState == MenuState.PALETTES) {
							openSkillMenu();
						} else {
							openPaletteMenu();
						}
						mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
					}
				});
				page.setMenuElement(paletteButton, 16);
			} else if (mClassType != null) {
				ItemStack paletteIcon = new ItemStack(Material.WRITABLE_BOOK);
				paletteIcon.editMeta(m -> {
					List<String> lore = new ArrayList<>();
					m.setDisplayName(Utils.getColor("#b76bff") + "Switch to Weapon Palettes Menu");
					for (String str : Utils.getSplitLore("Switches to the Weapon Palettes Menu, allowing you to assign skills and passives to your Weapon Palettes.", 25)) {
						lore.add(ChatColor.WHITE + str);
					}

					m.setLore(lore);
				});
				MenuItem paletteButton = new MenuItem(paletteIcon);
				paletteButton.setAction(new CodeSnip() {
					@Override
					public void run() {
						// The callback passed in brings the player back to this instance's level
						// view when that menu closes.
						me.Ralvimex.classes.SkillMenu.openPalettes(mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()), mClassType, () -> {
							openSkillMenu();
							mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
						});
						mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
					}
				});
				page.setMenuElement(paletteButton, 16);
			}


		}

		// Exit Button
		ItemStack exit = new ItemStack(Material.BARRIER);
		// Slot 8 is left open in the level view's border pattern for this button.
		exit.editMeta(m -> m.setDisplayName(ChatColor.RED + "Exit"));
		MenuItem exitItem = new MenuItem(exit);
		exitItem.setAction(
				new CodeSnip() {
					public void run() {
						mOnBack.run();
					}
				});
		page.setMenuElement(exitItem, 8);
	}

	/**
	 * Passive binding view: border panes, the passive skill grid, then one paper icon per passive
	 * slot. The slots run in two columns, 4 and 5, starting on row 1.
	 */
	public void openPassiveMenu() {
		mMenuState = MenuState.PASSIVES;

		MenuPage page = new MenuPage(mPlayer, "Passives Palette Menu", 54);

		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName("" + ChatColor.BLACK);
		empty.setItemMeta(meta);

		// Black border: full top and bottom rows, plus columns 3, 6 and 8 on rows 1 to 4; columns
		// 0-2 stay open for the skill grid and column 7 for the switch button.
		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][] {
				{ true, true, true, true, true, true, true, true, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ true, true, true, true, true, true, true, true, true }
		});

		empty = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName("" + ChatColor.BLACK);
		empty.setItemMeta(meta);

		// Gray panes fill columns 4-5 on rows 1 to 4 as placeholders for positions the passive
		// slots do not use.
		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][] {
				{ false, false, false, false, false, false, false, false, false },
				{ false, false, false, false, true, true, false, false, false },
				{ false, false, false, false, true, true, false, false, false },
				{ false, false, false, false, true, true, false, false, false },
				{ false, false, false, false, true, true, false, false, false },
				{ false, false, false, false, false, false, false, false, false }
		});

		// Must come before the slot loop, because filterSkills may clear a selection that the slot
		// lore and handlers read.
		createSkillBox(page);

		// One list is reused for every slot's lore and cleared at the end of each pass.
		List<String> lore = new ArrayList<>();
		int row = 1;
		int col = 4;
		boolean sneak = false;
		for (int i = 0; i < mCollection.getPassives().length; i++) {
			Skill paletteSkill = mCollection.getPassive(i);
			ItemStack triggerIcon = new ItemStack(Material.PAPER);
			if (paletteSkill != null) {
				// Glint marks a filled slot; HIDE_ENCHANTS keeps the enchantment line out of the
				// lore.
				triggerIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			}

			// Final copy of the loop index for the lambdas below.
			final int _i = i;

			triggerIcon.editMeta(m -> {
				m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				if (paletteSkill != null) {
					m.setCustomModelData(paletteSkill.getRole().getCustomModelData());
				} else {
					m.setCustomModelData(4);
				}

				m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + Utils.getAryWord(_i + 1) + Utils.getColor("#00a2ff") + " Passive");

				if (paletteSkill == null) {
					lore.add(ChatColor.RED + "No Passive assigned!");
				} else {
					lore.add(Utils.getColor("#00ff66") + " Passive Bound: " + Utils.getColor("#d885ff") + paletteSkill.getName());
				}

				if (mSkill != null) {
					lore.add("");
					lore.add(ChatColor.YELLOW + "Click to place " + mSkill.getName() + " into this slot");
				} else if (paletteSkill != null) {
					lore.add("");
					lore.add(ChatColor.RED + "Click to clear slot");
				}

				m.setLore(lore);
			});
			MenuItem menuItem = new MenuItem(triggerIcon);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// With nothing selected, a click clears a filled slot or warns on an empty
					// one; with a selection, the skill is bound, prepared for the player and
					// deselected.
					if (mSkill == null) {
						if (mCollection.getPassive(_i) != null) {
							mCollection.setPassive(_i, null);
							openPassiveMenu();

							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
						} else {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have a skill selected!");
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
						}
					} else {
						mCollection.setPassive(_i, mSkill);
						mSkill.prepareUser(mPlayer, null);
						// Clearing the selection before reopening means the next click on a slot
						// clears it instead of binding the same skill again.
						mSkill = null;
						openPassiveMenu();

						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
					}
				}
			});
			// Slot 0 goes to 13, slot 1 to 14 and slot 2 wraps to 22.
			page.setMenuElement(menuItem, 9 * row + col);

			// Two columns per row: after column 5, return to column 4 on the next row.
			if (++col >= 6) {
				row++;
				col = 4;
			}

			sneak = !sneak;
			lore.clear();
		}

		page.displayMenu();
	}

	/**
	 * Binding view for the weapon palette. It draws eight trigger slots, four input triggers each
	 * with a plain and a sneak variant. Palette index is trigger + 4 for the sneak variant.
	 */
	public void openPaletteMenu() {
		mMenuState = MenuState.PALETTES;

		MenuPage page = new MenuPage(mPlayer, mWeaponType.getName() + " Palette Menu", 54);

		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName("" + ChatColor.BLACK);
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][] {
				{ true, true, true, true, true, true, true, true, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ false, false, false, true, false, false, true, false, true },
				{ true, true, true, true, true, true, true, true, true }
		});

		// Runs before the slot loop so a passive skill selected in another view is cleared and
		// cannot be bound here.
		createSkillBox(page);

		List<String> lore = new ArrayList<>();
		int row = 1;
		int col = 4;
		boolean sneak = false;
		// Because sneak alternates from false, even i are plain and odd i are sneak. i=0 is
		// trigger 0 at index 0 in slot 13, i=1 is trigger 0 at index 4 in slot 14, and i=7 is
		// trigger 3 at index 7 in slot 41.
		for (int i = 0; i < 8; i++) {
			// i / 2 maps each pair of loop passes to one trigger, 0 through 3.
			AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(i / 2);
			Skill paletteSkill = mSkillPalette.getSkill(i / 2 + (sneak ? 4 : 0));
			ItemStack triggerIcon = new ItemStack(Material.PAPER);
			if (paletteSkill != null) {
				triggerIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			}

			// The lambda and click handler need a final copy, since sneak flips each pass.
			final boolean _sneak = sneak;

			triggerIcon.editMeta(m -> {
				m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				if (paletteSkill != null) {
					m.setCustomModelData(paletteSkill.getRole().getCustomModelData());
				} else {
					m.setCustomModelData(4);
				}

				if (_sneak) {
					m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + "Sneak + " + trigger.getInputName() + Utils.getColor("#00a2ff") +" Skill");
				} else {
					m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + trigger.getInputName() + Utils.getColor("#00a2ff") +" Skill");
				}

				if (paletteSkill == null) {
					lore.add(ChatColor.RED + "No Skill assigned!");
				} else {
					lore.add(Utils.getColor("#00ff66") + " Skill Bound: " + Utils.getColor("#d885ff") + paletteSkill.getName());

					lore.add("");

					lore.add(ChatColor.WHITE + "To cast this Skill Slot [w/ " + mWeaponType.getName() + "]:");
				}

				// Plain lore is written first and then read back as Adventure components, so
				// keybind components can be appended. Those render as the player's own bound key,
				// which a plain string cannot do.
				m.setLore(lore);

				List<Component> loreComponents = m.lore();
				if (paletteSkill != null) {
					Component component = Component.empty()
							.append(Component.text("  Swap Key ["))
							.append(Component.keybind("key.swapOffhand"))
							.append(Component.text("]"))
							.color(TextColor.fromHexString("#8fd2ff"))
							.append(Component.text(" + ", TextColor.fromHexString("#00a2ff")));
					// Sneak Info:
					if (_sneak) {
						component = component.append(Component.text("Sneak [").append(Component.keybind("key.sneak")).append(Component.text("]")).color(TextColor.fromHexString("#8fd2ff"))
								.append(Component.text(" + ", TextColor.fromHexString("#00a2ff"))));
						// Item lore is italic by default on the client, so each added line turns
						// italic off explicitly.
						loreComponents.add(component.decoration(TextDecoration.ITALIC, false));
						loreComponents.add(Component.empty()
								.append(Component.text("  " + trigger.getInputName() + " [").append(Component.keybind(trigger.getKeybind())).append(Component.text("]")).color(TextColor.fromHexString("#8fd2ff")))
								.decoration(TextDecoration.ITALIC, false));
					} else {
						component = component.append(Component.text(trigger.getInputName() + " [").append(Component.keybind(trigger.getKeybind())).append(Component.text("]")).color(TextColor.fromHexString("#8fd2ff")));
						loreComponents.add(component.decoration(TextDecoration.ITALIC, false));
					}

				}

				// Action Info:
				if (mSkill != null) {
					loreComponents.add(Component.empty());
					loreComponents.add(Component.text("Click to place " + mSkill.getName() + " into this slot", TextColor.fromHexString("#fff269")).decoration(TextDecoration.ITALIC, false));
				} else if (paletteSkill != null) {
					loreComponents.add(Component.empty());
					loreComponents.add(Component.text("Click to clear slot", TextColor.fromHexString("#ff6257")).decoration(TextDecoration.ITALIC, false));
				}

				// Writes the combined component lore back, replacing the plain lore set above.
				m.lore(loreComponents);
			});
			final int _i = i;
			MenuItem menuItem = new MenuItem(triggerIcon);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					if (mSkill == null) {
						// Recomputes the same palette index as when the icon was drawn, from the
						// captured index and sneak flag.
						if (mSkillPalette.getSkill(_i / 2 + (_sneak ? 4 : 0)) != null) {
							mSkillPalette.setSkill(_i / 2 + (_sneak ? 4 : 0), null);
							openPaletteMenu();

							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
						} else {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have a skill selected!");
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
						}
					} else {
						mSkillPalette.setSkill(_i / 2 + (_sneak ? 4 : 0), mSkill);
						mSkill = null;
						openPaletteMenu();

						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
					}
				}
			});
			page.setMenuElement(menuItem, 9 * row + col);

			if (++col >= 6) {
				row++;
				col = 4;
			}

			sneak = !sneak;
			lore.clear();
		}

		page.displayMenu();
	}

	/**
	 * Level and upgrade view for the category. It draws the skill grid, the remove/add level
	 * buttons at 13 and 14 for the selected skill, and that skill's tier upgrades in the lower
	 * right block. The reset button sits at 17.
	 */
	public void openSkillMenu() {
		mMenuState = MenuState.MENU;

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		SkillCollection cache = data.getSkillCollection();
		// Read once per build; the add and remove handlers use this value, which stays correct
		// only because each change reopens the menu and reads it again.
		int skillPoints = cache.getSkillPoints();

		MenuPage page = new MenuPage(mPlayer, mMenuName + " Skill Menu [" + skillPoints + " Points]", 54);

		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName("" + ChatColor.BLACK);
		empty.setItemMeta(meta);

		// Slot 8 is left open for Exit, and row 2 columns 4-8 divide the button row from the
		// upgrade block at 31-35, 40-44 and 49-53.
		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][] {
				{ true, true, true, true, true, true, true, true, false },
				{ false, false, false, true, false, false, false, false, false },
				{ false, false, false, true, true, true, true, true, true },
				{ false, false, false, true, false, false, false, false, false },
				{ false, false, false, true, false, false, false, false, false },
				{ true, true, true, true, false, false, false, false, false }
		});

		createSkillBox(page);

		boolean hasUpgrades = false;
		if (mSkill != null) {
			SkillData skillData = mSkill.getSkillData();

			ItemStack addIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
			addIcon.editMeta(m -> {
				m.setDisplayName(ChatColor.GREEN + "[+] Add Skill Level");

				List<String> lore = new ArrayList<>();

				// A preview of the next level is shown only for skills that can be leveled and are
				// below their maximum.
				if (mSkill.isUpgradablePassive() && skillData.getSkillLevel() < mSkill.getMaxSkillLevel()) {
					int nextSkillLevel = skillData.getSkillLevel() + 1;

					lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel() + " \u21d2 " + nextSkillLevel + ChatColor.GREEN + " \u2191");

					for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
						lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + multiplier.getHitCountAsStringOptional() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "% \u21d2 " + mSkill.getIntSkillMultiplier(multiplier, nextSkillLevel) + "%" + ChatColor.GREEN + " \u2191");
					}

					// Tiers 1 to 3 read UPGRADE_TIER_LEVELS[tier - 1]; a tier is announced when
					// the next level equals its threshold and the skill has upgrades in that tier.
					for (int tier = 1; tier < 4; tier++) {
						if (nextSkillLevel == Skill.UPGRADE_TIER_LEVELS[tier - 1]) {
							if (mSkill.getUpgrades(tier).size() > 0) {
								lore.add(ChatColor.of("#47ff57") + " + " + Utils.getColor("#94ff9d") + "Tier " + Utils.toRoman(tier) + " Upgrades Unlocked");
							}
						}
					}

					lore.add("");
					lore.add(" " + Utils.getColor("#ffb300") + "-1" + Utils.getColor("#db4d00") + " Skill Point");
				} else {
					lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel());
					for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
						lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + multiplier.getHitCountAsStringOptional() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "%");
					}
				}

				m.setLore(lore);
			});

			MenuItem addItem = new MenuItem(addIcon);
			addItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// Checks run in order: levelable, then a point to spend, then below maximum;
					// each failure sends its own message.
					if (!mSkill.isUpgradablePassive()) {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You cannot level up Passives!");
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
						return;
					}

					if (skillPoints > 0) {
						if (skillData.getSkillLevel() < mSkill.getMaxSkillLevel()) {
							// Spends exactly one point per level; with 2 points, a click sets
							// points to 1 and raises the level by one.
							skillData.setSkillLevel(skillData.getSkillLevel() + 1);
							cache.setSkillPoints(skillPoints - 1);
							openSkillMenu();

							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.25f);
						} else {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "This skill has reached its maximum level!");
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
						}
					} else {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have enough Skill Points!");
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
					}
				}
			});
			page.setMenuElement(addItem, 14);

			ItemStack removeIcon = new ItemStack(Material.RED_STAINED_GLASS_PANE);
			removeIcon.editMeta(m -> {
				m.setDisplayName(ChatColor.RED + "[-] Remove Skill Level");

				List<String> lore = new ArrayList<>();

				// At level 0 there is nothing to remove, so the lore shows current values without
				// an arrow.
				if (skillData.getSkillLevel() <= 0) {
					lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel());
					for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
						lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "%");
					}
				} else {
					int nextSkillLevel = skillData.getSkillLevel() - 1;

					lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel() + " \u21d2 " + nextSkillLevel + ChatColor.RED + " \u2193");

					for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
						lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "% \u21d2 " + mSkill.getIntSkillMultiplier(multiplier, nextSkillLevel) + "%" + ChatColor.RED + " \u2193");
					}

					// Warns when the current level equals a tier threshold, because one level less
					// drops below it.
					for (int tier = 1; tier < 4; tier++) {
						if (skillData.getSkillLevel() == Skill.UPGRADE_TIER_LEVELS[tier - 1]) {
							if (mSkill.getUpgrades(tier).size() > 0) {
								lore.add(ChatColor.of("#ff4747") + " - " + Utils.getColor("#ff9494") + "Tier " + Utils.toRoman(tier) + " Upgrades Locked");
							}
						}
					}

					lore.add("");
					lore.add(" " + Utils.getColor("#ffb300") + "+1" + Utils.getColor("#db4d00") + " Skill Point");
				}

				m.setLore(lore);
			});
			MenuItem removeItem = new MenuItem(removeIcon);
			removeItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// Refunds one point per removed level, the reverse of the add button.
					if (skillData.getSkillLevel() > 0) {
						skillData.setSkillLevel(skillData.getSkillLevel() - 1);
						cache.setSkillPoints(skillPoints + 1);
						openSkillMenu();

						mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.1f);
					} else {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "That skill does not have any Skill Levels!");
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
					}
				}
			});
			page.setMenuElement(removeItem, 13);

			// Upgrades the player cannot use are skipped, and upgrades with a tier of 0 or less
			// are not drawn.
			for (SkillUpgrade upgrade : mSkill.getUpgrades()) {
				if (!upgrade.canUse(mPlayer)) {
					continue;
				}

				int tier = upgrade.getTier();
				if (tier > 0) {
					// Check if slot is available (should reach an empty slot up to three times)
					int slot = 31 + ((tier - 1) * 2); // 31, 33, and 35 for the slots
					if (page.getMenuElement(slot) != null) { // Collision found, go under
						slot+=18;
						if (page.getMenuElement(slot) != null) { // Collision found, try the row in between
							slot-=9;
							if (page.getMenuElement(slot) != null) { // No free slot left
								FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "Something went wrong while looking for a slot for an upgrade! Please report this ASAP: " + upgrade.getId() + " ; slot: " + slot);
								continue;
							}
						}
					}

					ItemStack icon = upgrade.getIcon(mSkill.getName());

					// An active upgrade gets a glint and an unlearn prompt; otherwise the prompt
					// depends on whether the level meets the tier threshold.
					if (mSkill.isUpgradeActive(upgrade.getId())) {
						icon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
						icon.editMeta(m -> {
							List<String> lore = m.getLore();
							lore.add("");
							lore.add(ChatColor.RED + "Click to unlearn");
							m.setLore(lore);
						});
					} else {
						int requiredLevel = Skill.UPGRADE_TIER_LEVELS[tier - 1];
						if (mSkill.getSkillData().getSkillLevel() >= requiredLevel) {
							icon.editMeta(m -> {
								List<String> lore = m.getLore();
								lore.add("");
								lore.add(ChatColor.GREEN + "Click to learn");
								m.setLore(lore);
							});
						} else {
							icon.editMeta(m -> {
								List<String> lore = m.getLore();
								lore.add("");
								lore.add(ChatColor.RED + "Requires " + mSkill.getName() + " Skill Lv. " + requiredLevel);
								m.setLore(lore);
							});
						}
					}

					MenuItem upgradeItem = new MenuItem(icon);
					upgradeItem.setAction(new CodeSnip() {
						@Override
						public void run() {
							// Clicking the active upgrade clears its tier, and clicking another
							// one sets it as that tier's upgrade if the level requirement is met.
							if (mSkill.isUpgradeActive(upgrade.getId())) {
								mSkill.setUpgradeInTier(null, tier);

								mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.85f);
								mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1f, 0.85f);
								openSkillMenu();
							} else {
								// The level is checked again on click, since the lore could be out
								// of date by then.
								int requiredLevel = Skill.UPGRADE_TIER_LEVELS[tier - 1];
								if (mSkill.getSkillData().getSkillLevel() >= requiredLevel) {
									mSkill.setUpgradeInTier(upgrade, tier);

									mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.15f);
									mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1f, 1.5f);
									openSkillMenu();
								} else {
									mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.75f);
								}
							}
						}
					});
					page.setMenuElement(upgradeItem, slot);

					// Set only when at least one upgrade icon was placed, so the placeholder block
					// below covers the other cases.
					hasUpgrades = true;
				}
			}
		}

		// Fills all fifteen upgrade slots, 31-35, 40-44 and 49-53, with gray panes labeled for no
		// selection or no upgrades.
		if (!hasUpgrades) {
			ItemStack upgradeBlock = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
			upgradeBlock.editMeta(m -> {
				if (mSkill != null) {
					m.setDisplayName(ChatColor.GRAY + "No Upgrades available...");
				} else {
					m.setDisplayName(ChatColor.GRAY + "No Skill selected...");
				}
			});

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 5; j++) {
					int slot = 31 + j + i * 9;
					page.setMenuElement(new MenuItem(upgradeBlock), slot);
				}
			}
		}

		// Snapshot of the category's leveled skills taken when the page is built; both the reset
		// lore and the reset handler use this list.
		List<Skill> toReset = new ArrayList<>();
		for (Skill skill : mSkills) {
			if (skill.getSkillData().getSkillLevel() > 0) {
				toReset.add(skill);
			}
		}

		// Reset Skills Button
		ItemStack resetIcon = new ItemStack(Material.TNT);
		resetIcon.editMeta(m -> {
			m.setDisplayName(ChatColor.RED + "Reset Skills");

			List<String> lore = new ArrayList<>();

			for (String str : Utils.getSplitLore("Resets all of your Skill Levels in this Skill Category.", 25)) {
				lore.add(ChatColor.WHITE + str);
			}
			lore.add("");
			if (toReset.size() > 0) {
				lore.add(ChatColor.WHITE + "This will affect:");
				for (Skill skill : toReset) {
					lore.add(ChatColor.WHITE + " - " + Constants.SKILL_COLOR + skill.getName() + " [Lv. " + skill.getSkillData().getSkillLevel() + "]");
				}
			} else {
				lore.add(ChatColor.GRAY + "No Skills will be affected...");
			}

			m.setLore(lore);
		});
		MenuItem resetItem = new MenuItem(resetIcon);
		resetItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Each skill's level is refunded into points before its data is reset. Levels 3
				// and 2 with 1 point left give 6 points.
				if (toReset.size() > 0) {
					for (Skill skill : toReset) {
						SkillData skillData = skill.getSkillData();
						// Reads the stored points each pass instead of skillPoints, so the refunds
						// add up across the loop.
						cache.setSkillPoints(cache.getSkillPoints() + skillData.getSkillLevel());
						skill.getSkillData().reset();
					}
					openSkillMenu();

					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.75f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1f, 1.5f);
				} else {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "There are no Skills to reset!");
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
				}
			}
		});
		page.setMenuElement(resetItem, 17);

		page.displayMenu();
	}

}
