/*
 * Defines each profession with an id, display name, description, icon material and a crafting
 * action that builds a ProfessionRunnable for a result and its ingredients. The crafting
 * professions play sounds and particles at the station location on each run, and on their fourth
 * run they cancel and give the item. The gathering professions give the item on the first run.
 * learnProfession checks the player's PlayerData and shows a confirmation menu. On Yes it stores
 * new ProfessionData, teaches the profession's default recipes through the RecipeManager and plays
 * an effect. getProfession maps a stored id back to a constant.
 */
package me.Ralvimex.professions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public enum ProfessionType
{
	/**
	 * Each crafting constant's runnable counts its runs in t. Runs 1 to 3 play the working sound
	 * and smaller particle bursts. Run 4 plays the finishing burst, cancels the task and hands
	 * over the item, so the animation lasts four runs of whatever schedule the caller gives it.
	 */
	BLACKSMITH("blacksmith", "Blacksmith", "Blacksmiths are the forgers of the world. They utilize Ores and other precious materials to craft bladed weapons and metallic equipment. Blacksmiths can even craft useful items for their allies, such as Sharpening Stones.", Material.ANVIL, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {

		int t = 0;

		// The world is read once, when the runnable is built, and each later run plays its sounds
		// there.
		World world = loc.getWorld();
		@Override
		public void run()
		{
			t++;
			world.playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1.0f, 1.5f);
			if (t >= 4)
			{
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.5f);
				ParticleEffect.END_ROD.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 25, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 35, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 12, loc, 40);
				ParticleEffect.FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 35, loc, 40);
				// Cancelling before giveItem stops the task even if giveItem throws, so the
				// finishing step happens at most once.
				this.cancel();
				giveItem(player);
			}
			else
			{
				ParticleEffect.END_ROD.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 15, loc, 40);
				ParticleEffect.FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 10, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 30, loc, 40);
			}
		}
	}),

	/**
	 * Same four-run pattern as BLACKSMITH, with wood, leather and zombie-infect sounds on every
	 * run and a loom sound added at the finish.
	 */
	ARTISAN("artisan", "Artisan", "Artisans major in crafting Catalysts, Bows, and tailored armor. Their expertise in leatherworking allows them to create other useful items such as Armor Padding and Backpacks.", Material.FLETCHING_TABLE, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {

		int t = 0;

		World world = loc.getWorld();
		@Override
		public void run()
		{
			t++;
			world.playSound(loc, Sound.BLOCK_WOOD_PLACE, 1.0f, 0.8f);
			world.playSound(loc, Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.8f);
			world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 1.75f);
			if (t >= 4)
			{
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.5f);
				world.playSound(loc, Sound.UI_LOOM_TAKE_RESULT, 1.0f, 0.8f);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 15, loc, 40);
				ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 30, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 12, loc, 40);
				this.cancel();
				giveItem(player);
			}
			else
			{
				ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 15, loc, 40);
				ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 30, loc, 40);
			}
		}
	}),

	/**
	 * Same four-run pattern; every run plays the brewing sound, and the final run repeats it at a
	 * higher pitch together with a bottle-fill sound.
	 */
	ALCHEMY("alchemy", "Alchemy", "Alchemists dabble in concoctions, creating potions that can help recover one's strength, or temporarily boost it. Expert Alchemists can even learn how to transmute special items for other professions.", Material.BREWING_STAND, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {

		int t = 0;

		World world = loc.getWorld();
		@Override
		public void run()
		{
			t++;
			world.playSound(loc, Sound.BLOCK_BREWING_STAND_BREW, 1.0f, 0.8f);
			if (t >= 4)
			{
				world.playSound(loc, Sound.BLOCK_BREWING_STAND_BREW, 1.0f, 1.25f);
				world.playSound(loc, Sound.ITEM_BOTTLE_FILL, 1.0f, 1.15f);
				ParticleEffect.WATER_WAKE.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 30, loc, 40);
				ParticleEffect.SPELL.display(player, 0.25f, 0.25f, 0.25f, 0.75f, 40, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 8, loc, 40);
				this.cancel();
				giveItem(player);
			}
			else
			{
				ParticleEffect.WATER_WAKE.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 15, loc, 40);
				ParticleEffect.SPELL.display(player, 0.25f, 0.25f, 0.25f, 0.75f, 30, loc, 40);
			}
		}
	}),

	/**
	 * Same four-run pattern with fire and campfire sounds; the final run adds a bell note and
	 * larger smoke and flame bursts.
	 */
	COOKING("cooking", "Cooking", "Cooking opens the door for creating unique foods that can recover health when out of combat faster, or feasts that can improve an ally's strength for a long period of time.", Material.FURNACE, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {

		int t = 0;

		World world = loc.getWorld();
		@Override
		public void run()
		{
			t++;
			world.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.75f);
			world.playSound(loc, Sound.BLOCK_CAMPFIRE_CRACKLE, 1.0f, 1.25f);
			if (t >= 4)
			{
				world.playSound(loc, Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 2.00f);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.25f, 0.00f, 0.25f, 0.065f, 25, loc, 40);
				ParticleEffect.FLAME.display(player, 0.25f, 0.00f, 0.25f, 0.050f, 30, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 8, loc, 40);
				this.cancel();
				giveItem(player);
			}
			else
			{
				ParticleEffect.SMOKE_NORMAL.display(player, 0.25f, 0.00f, 0.25f, 0.065f, 15, loc, 40);
				ParticleEffect.FLAME.display(player, 0.25f, 0.00f, 0.25f, 0.050f, 20, loc, 40);
			}
		}
	}),

	/**
	 * Same four-run pattern; the non-final and final runs show the same VILLAGER_HAPPY and
	 * ENCHANTMENT_TABLE bursts, and the final run adds CRIT_MAGIC and the enchanting-table sound.
	 */
	JEWELER("jeweler", "Jeweler", "Jewelers use gems and other metals to create Accessories to wear. They can also craft Imbuement Materials to enhance other equipment stats.",  Material.ENCHANTING_TABLE, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {

		int t = 0;

		World world = loc.getWorld();
		@Override
		public void run()
		{
			t++;
			world.playSound(loc, Sound.BLOCK_ANVIL_USE, 1.0f, 2.00f);
			world.playSound(loc, Sound.ITEM_LODESTONE_COMPASS_LOCK, 1.0f, 1.25f);
			if (t >= 4)
			{
				world.playSound(loc, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.25f);
				ParticleEffect.VILLAGER_HAPPY.display(player, 0.25f, 0.25f, 0.25f, 0.065f, 5, loc, 40);
				ParticleEffect.ENCHANTMENT_TABLE.display(player, 0.00f, 0.00f, 0.00f, 0.6f, 35, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0.00f, 0.00f, 0.00f, 0.75f, 25, loc, 40);
				this.cancel();
				giveItem(player);
			}
			else
			{
				ParticleEffect.VILLAGER_HAPPY.display(player, 0.25f, 0.25f, 0.25f, 0.065f, 5, loc, 40);
				ParticleEffect.ENCHANTMENT_TABLE.display(player, 0.00f, 0.00f, 0.00f, 0.6f, 35, loc, 40);
			}
		}
	}),

	HERBALISM("herbalism", "Herbalism", "Herbalism allows the gathering of herbs and branches from plants. The materials that they gather are especially useful for Alchemists and Artisans.", Material.IRON_AXE, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {
		// Gathering professions have no animation: the first run() cancels the task and gives the
		// item, so the repeating timer runs it once.
		@Override
		public void run()
		{
			this.cancel();
			giveItem(player);
		}
	}),

	MINING("mining", "Mining", "Mining yields ores and gems from the earth, which can be processed into different types of Ore Bars. Their harvests are essential for Blacksmiths and Jewelers.", Material.IRON_PICKAXE, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {
		@Override
		public void run()
		{
			this.cancel();
			giveItem(player);
		}
	}),

	FISHING("fishing", "Fishing", "Fishing allows for players to fish up aquatic life, and have a chance of collecting waterlogged treasures. Their catch can be used in Cooking, and some fish can be processed into oils to use in special Alchemy recipes.", Material.FISHING_ROD, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {
		@Override
		public void run()
		{
			this.cancel();
			giveItem(player);
		}
	}),

	SKINNING("skinning", "Skinning", "Skinning involves harvesting the hides and meats off of animal bodies. These items are a necessity for Artisans and Cooking.", Material.SHEARS, (player, loc, result, ingredients) -> new ProfessionRunnable(result, ingredients) {
		@Override
		public void run()
		{
			this.cancel();
			giveItem(player);
		}
	});

    /**
     * Lookup key for getProfession. Recipe files are read by RecipeManager through valueOf, which
     * matches the constant name rather than this id.
     */
    private final String mId;
    private final String mName;
    private final Material mCraftIcon;
    /**
     * The lambda receives the player, station location, result and ingredients, and returns the
     * runnable that animates and completes one craft.
     */
    private final ProfessionCraftingAction mAction;
    /**
     * Public as well as returned by getDescription; learnProfession splits it into the menu icon's
     * lore.
     */
    public final String mDescription;

    ProfessionType(String id, String name, String description, Material craftIcon, ProfessionCraftingAction action)
    {
        this.mId = id;
        this.mName = name;
        this.mDescription = description;
        this.mCraftIcon = craftIcon;
        this.mAction = action;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Material getCraftIcon() {
        return mCraftIcon;
    }

    public String getDescription() {
        return mDescription;
    }

    public ProfessionCraftingAction getAction()
    {
        return mAction;
    }

    /**
     * Refuses when the player already holds two professions or already has this one; otherwise it
     * opens a 36-slot confirmation menu whose Yes button adds the profession.
     */
    public void learnProfession(Core plugin, Player player)
	{
		// This same PlayerData object is captured by the Yes action and changed there.
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// The limit is checked before the duplicate test. A player who holds two professions and
		// asks for one of them again gets the limit message, not the already-learned one.
		if (data.getProfessions().size() >= 2)
		{
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You can only learn 2 Professions at a time!");
			return;
		}

		if (data.getProfessionData(this) != null)
		{
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You have already learned this profession!");
			return;
		}

		MenuPage page = new MenuPage(player, "Learn the " + getName() + " Profession?", 36);
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		// The name holds only a color code, so the pane shows no visible title.
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		// The 4x9 diagram matches the 36 slots. True cells get the filler, which leaves rows 1 and
		// 2, columns 1 to 7 (slots 10 to 16 and 19 to 25) free for the elements placed below.
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {{ true,  true,  true,  true,  true,  true,  true,  true, true},
																		  { true, false, false, false, false, false, false, false, true},
																		  { true, false, false, false, false, false, false, false, true},
																		  { true,  true,  true,  true,  true,  true,  true,  true, true},});

		List<String> lore = new ArrayList<>();
		ItemStack profIcon = new ItemStack(getCraftIcon());
		ItemMeta profMeta = profIcon.getItemMeta();
		profMeta.setDisplayName(ChatColor.GOLD + getName() + " Profession");

		// The blank first lore line separates the title from the description text.
		lore.add("");

		// The description is broken into lines by Utils.getSplitLore with 25 as its width
		// argument, and each line is colored white.
		for (String line : Utils.getSplitLore(getDescription(), 25))
			lore.add(ChatColor.WHITE + line);

		profMeta.setLore(lore);
		profIcon.setItemMeta(profMeta);
		MenuItem profItem = new MenuItem(profIcon);
		// Slot 13 is row 1, column 4, the center of the free area.
		page.setMenuElement(profItem, 13);

		ItemStack noIcon = new ItemStack(Material.RED_CONCRETE);
		ItemMeta noMeta = noIcon.getItemMeta();
		noMeta.setDisplayName(ChatColor.RED + "No");

		noIcon.setItemMeta(noMeta);
		MenuItem noItem = new MenuItem(noIcon);
		noItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				player.closeInventory();
			}
		});
		// Slot 20 is row 2, column 2; the Yes button at slot 24 mirrors it at column 6.
		page.setMenuElement(noItem, 20);

		ItemStack yesIcon = new ItemStack(Material.GREEN_CONCRETE);
		ItemMeta yesMeta = yesIcon.getItemMeta();
		yesMeta.setDisplayName(ChatColor.GREEN + "Yes");
		yesMeta.setLore(Arrays.asList(ChatColor.RED + "Remember, you can only learn", ChatColor.RED + "2 Professions at a time!"));

		yesIcon.setItemMeta(yesMeta);
		// Captured because inside the anonymous CodeSnip, this would refer to the CodeSnip, not
		// the enum constant.
		ProfessionType professionType = this;
		MenuItem yesItem = new MenuItem(yesIcon);
		yesItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				ProfessionData professionData = new ProfessionData(professionType);
				// Putting the ProfessionData into this map is what makes later size and
				// getProfessionData checks count the profession.
				data.getProfessions().put(professionType, professionData);
				// Teaches only the recipes of this type that are flagged default in their JSON
				// files.
				plugin.mRecipeManager.learnDefaults(player, professionType);
				FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.GREEN + "You have learned the " + professionType.getName() + " Profession!");
				// The sounds and bursts center one block above the player's position.
				Location loc = player.getLocation().add(0.0, 1.0, 0.0);
				World world = player.getWorld();
				world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.25f);
				world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.4f);
				world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.0f);
				ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 65, loc, 40);
				ParticleEffect.END_ROD.display(player, 0.0f, 0.0f, 0.0f, 0.175f, 30, loc, 40);
				new BukkitRunnable()
				{
					int t = 0;
					// Starts back at the player's position (loc minus the 1 added above) and
					// climbs 0.15 per tick, so after 20 ticks it is 3.0 blocks up.
					Location location = loc.clone().subtract(0.0, 1.0, 0.0);
					double rotation = 0.0;

					@Override
					public void run()
					{
						t++;
						location.add(0.0, 0.15, 0.0);

						// At 15 degrees per tick the spiral turns 300 degrees over 20 ticks. The
						// two points are 180 degrees apart at radius 1, so they trace a double
						// helix.
						rotation += 15.0;
						for (int i = 0; i < 2; i++)
						{
							double radian = FastMath.toRadians(rotation + (i * 180));
							// The same offset is added, drawn at and then subtracted, which
							// returns location to the central axis so that only the vertical climb
							// accumulates.
							location.add(FastMath.cos(radian) * 1.0, 0.0, FastMath.sin(radian) * 1.0);
							ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 0.0f, 2, location, 40);
							Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 228, 166, 0.3, 0.3, 0.3, location, 3);
							Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 191, 0, 0.3, 0.3, 0.3, location, 3);
							location.subtract(FastMath.cos(radian) * 1.0, 0.0, FastMath.sin(radian) * 1.0);
						}

						// The task draws at ticks 1 through 20 and then stops. runTaskTimer with
						// delay 0 and period 1 runs it every server tick from the next one.
						if (t >= 20)
						{
							this.cancel();
						}
					}
				}.runTaskTimer(plugin, 0L, 1L);

				// The menu closes right away while the spiral keeps running as its own task.
				player.closeInventory();
			}
		});
		page.setMenuElement(yesItem, 24);

		page.displayMenu();
	}

	/**
	 * Case-insensitive match on mId: "Mining" returns MINING, and an unknown or null id returns
	 * null.
	 */
	public static ProfessionType getProfession(String id)
	{
		for (ProfessionType type : ProfessionType.values())
		{
			if (type.mId.equalsIgnoreCase(id))
				return type;
		}

		return null;
	}
}
