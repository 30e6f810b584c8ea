package me.Ralvimex.actorsystem.actors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Holds one velocity setting and a chest menu for editing it; the numeric fields are addressed by
 * index 0 to 3 through PARAMETER_INFO, getNumericProperty and setNumericProperty, which must stay
 * in the same order.
 */
public class ActorVelocity {

	private static final DecimalFormat df = new DecimalFormat("#.##");
	
	public final Core mPlugin;
	
	/*
	 * The amount of velocity this actor sets on an entity
	 * along the x, y and z axis, respectively.
	 */
	public double mX;
	public double mY;
	public double mZ;
	
	/*
	 * A multiplier used for applying velocity based off the
	 * direction the player is looking.
	 */
	public double mDirMult;
	
	public static final String[][] PARAMETER_INFO = new String[][] {
		{"X-Velocity", "Sets the X-Velocity"},
		{"Y-Velocity", "Sets the Y-Velocity"},
		{"Z-Velocity", "Sets the Z-Velocity"},
		{"Direction Mult.", "Sets the player's direction launch multiplier"}
	};
	
	/*
	 * If enabled, applies velocity based off the direction the player
	 * is looking.
	 */
	public boolean mDirection;
	
	/*
	 * If enabled, applies velocity opposite the direction the player
	 * is looking.
	 */
	public boolean mOpposite;
	
	/*
	 * If enabled, assigns the back-end Vector representing the players
	 * direction's y-value to 0, so looking up or down does not add
	 * to the y-velocity of the launch.
	 */
	public boolean mNoYDirection;
	
	public ActorVelocity(Core plugin) {
		this.mPlugin = plugin;
		this.mX = 0;
		this.mY = 0;
		this.mZ = 0;
		this.mDirMult = 1;
		this.mDirection = false;
		this.mOpposite = false;
		this.mNoYDirection = false;
	}
	
	public void launch(Player player) {
		// Make the actual player vector
		Vector v = new Vector(mX, mY, mZ);
		
		// The look direction is normalized before scaling, so its length equals mDirMult; with
		// mDirMult 2 and mX, mY, mZ all 0 the launch speed is 2 in the look direction.
		if (mDirection) {
			Vector dir = player.getLocation().getDirection().normalize();
			
			// Correct the size of the direction vector to be proportional to the desired launch size.
			dir.multiply(mDirMult);
			
			// Set the y-component to 0 if enabled.
			if (mNoYDirection) {
				// Zeroing Y after the scaling leaves the horizontal part shorter than mDirMult
				// when the player looks up or down; looking straight down gives no directional
				// push at all.
				dir.setY(0);
			}
			
			// Launch the player in the opposite direction if enabled.
			if (mOpposite) {
				// Opposite and no-Y are only read inside this branch, so they change nothing while
				// mDirection is off.
				dir.multiply(-1);
			}
			
			// The fixed X, Y and Z are added to the directional part, so both apply together
			// rather than one replacing the other.
			v.add(dir);
		}
		
		// Launch the player
		player.setVelocity(v);
	}
	
	/**
	 * Builds a 27-slot editor: the four numeric books fill slots 0 to 3 and the three toggles sit
	 * in slots 9 to 11. Each click changes the value and then rebuilds the whole page, so the lore
	 * always shows the current state.
	 */
	public static void openVelocityEditor(Player player, ActorVelocity velocity) {
		MenuPage page = new MenuPage(player, "Velocity Editor", 27);
		
		/*
		 * Adjustable properties
		 */
		List<String> lore = new ArrayList<>();
		int slot = 0;
		// The bound 4 must match the rows of PARAMETER_INFO and the cases in get and
		// setNumericProperty.
		for (int i = 0; i < 4; i++) {
			ItemStack item = new ItemStack(Material.BOOK);
			ItemMeta meta = item.getItemMeta();
			
			meta.setDisplayName(ChatColor.AQUA + PARAMETER_INFO[i][0]);
			// The one lore list is reused for every item, so it is cleared before each refill;
			// setLore is called on each item before the next clear.
			lore.clear();
			
			lore.addAll(Arrays.asList(ChatColor.GREEN + PARAMETER_INFO[i][1], "", ChatColor.GRAY + "Left/Right Click to add/subtract 0.1", ChatColor.GRAY + "Shift Left/Right Click to add/subtract .01", ChatColor.AQUA + "Current Amount: " + ChatColor.GOLD + df.format(getNumericProperty(velocity, i))));
			
			meta.setLore(lore);
			
			item.setItemMeta(meta);
			
			MenuItem menuItem = new MenuItem(item);
			
			// A final copy of the loop index is needed because the anonymous click handler can
			// only capture effectively final locals.
			final int index = i;
			
			CodeSnip snip = new CodeSnip() {

				@Override
				public void run(ClickType click) {
					// Shift picks the small step: left adds 0.1 or 0.01, right subtracts the same.
					// Repeated steps gather floating-point error, which the display hides by
					// rounding to two decimals.
					if (click.isLeftClick()) {
						setNumericProperty(velocity, getNumericProperty(velocity, index) + (click.isShiftClick() ? 0.01 : 0.1), index);
					} else if (click.isRightClick()) {
						setNumericProperty(velocity, getNumericProperty(velocity, index) + (click.isShiftClick() ? -0.01 : -0.1), index);
					}

					openVelocityEditor(player, velocity);
				}
				
			};
			
			menuItem.setAction(snip);
			page.setMenuElement(menuItem, slot);
			slot++;
		}
		
		/*
		 * Toggle the velocity direction of the player.
		 */
		ItemStack dirIcon = new ItemStack(Material.BOOK);
		ItemMeta dirMeta = dirIcon.getItemMeta();
		dirMeta.setDisplayName(ChatColor.AQUA + "Toggle Player Directional Velocity");
		lore.clear();
		lore.addAll(Arrays.asList(ChatColor.GREEN + "Toggles on/off the ability for this", ChatColor.GREEN + "velocity control to launch the player", ChatColor.GREEN + "in their current looking direction.", ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mDirection));
		dirMeta.setLore(lore);
		dirIcon.setItemMeta(dirMeta);
		MenuItem dirItem = new MenuItem(dirIcon);
		CodeSnip dirSnip = new CodeSnip() {

			@Override
			public void run(ClickType click) {
				velocity.mDirection = !velocity.mDirection;
				
				openVelocityEditor(player, velocity);
			}
			
		};
		dirItem.setAction(dirSnip);
		
		/*
		 * Toggle launching the player in their opposite direction.
		 */
		ItemStack oppIcon = new ItemStack(Material.BOOK);
		ItemMeta oppMeta = oppIcon.getItemMeta();
		oppMeta.setDisplayName(ChatColor.AQUA + "Toggle Opposite Launch");
		lore.clear();
		lore.addAll(Arrays.asList(ChatColor.GREEN + "Toggles on/off launch the player in the", ChatColor.GREEN + "opposite direction they're looking.", ChatColor.GREEN + "Player Directional Velocity must be toggled on.", ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mOpposite));
		oppMeta.setLore(lore);
		oppIcon.setItemMeta(oppMeta);
		MenuItem oppItem = new MenuItem(oppIcon);
		CodeSnip oppSnip = new CodeSnip() {

			@Override
			public void run(ClickType click) {
				velocity.mOpposite = !velocity.mOpposite;
				
				openVelocityEditor(player, velocity);
			}
			
		};
		oppItem.setAction(oppSnip);
		
		/*
		 * Toggle whether or not the back-end Vector being used in launching the player
		 * has its y-value set to 0, so the player's look direction up or down does not
		 * affect the y-velocity of the launch.
		 */
		ItemStack noYDirIcon = new ItemStack(Material.BOOK);
		ItemMeta noYDirMeta = noYDirIcon.getItemMeta();
		noYDirMeta.setDisplayName(ChatColor.AQUA + "Toggle No Y-Direction");
		lore.clear();
		lore.addAll(Arrays.asList(ChatColor.GREEN + "Toggles on/off if the y-direction for the player's", ChatColor.GREEN + "direction should be negated.", ChatColor.GREEN + "Player Directional Velocity must be toggled on.", ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mNoYDirection));
		noYDirMeta.setLore(lore);
		noYDirIcon.setItemMeta(noYDirMeta);
		MenuItem noYDirItem = new MenuItem(noYDirIcon);
		CodeSnip noYDirSnip = new CodeSnip() {

			@Override
			public void run(ClickType click) {
				velocity.mNoYDirection = !velocity.mNoYDirection;
				
				openVelocityEditor(player, velocity);
			}
			
		};
		noYDirItem.setAction(noYDirSnip);
		
		page.setMenuElement(dirItem, 9);
		page.setMenuElement(oppItem, 10);
		page.setMenuElement(noYDirItem, 11);
		
		page.displayMenu();
	}
	
	/**
	 * Index 0 to 3 maps to X, Y, Z and the direction multiplier; any other index returns -1.
	 */
	public static double getNumericProperty(ActorVelocity v, int id) {
		switch (id) {
			case 0:
				return v.mX;
			case 1:
				return v.mY;
			case 2:
				return v.mZ;
			case 3: 
				return v.mDirMult;
			default:
				return -1;
		}
	}
	
	/**
	 * An index outside 0 to 3 changes nothing.
	 */
	public static void setNumericProperty(ActorVelocity v, double num, int id) {
		switch (id) {
			case 0:
				v.mX = num;
			break;
			case 1:
				v.mY = num;
			break;
			case 2:
				v.mZ = num;
			break;
			case 3:
				v.mDirMult = num;
			break;
		}
	}
	
}
