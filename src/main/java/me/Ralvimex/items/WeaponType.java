/*
 * Defines the weapon categories. Each category has a display name, a default attack string, a
 * description, a menu icon material, a factory for the class weapon item and a sound routine
 * played when the weapon is drawn. Item factories and draw sounds are lambdas supplied per
 * constant, so behaviour differs per category without subclasses. getWeapon maps a display name
 * back to its constant.
 */
package me.Ralvimex.items;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public enum WeaponType {

    /**
     * The icon uses iron while the built class weapon item uses diamond. The three draw sounds all
     * play at volume 1 with pitch 0.85, 1.25 and 0.85; AXE, SPEAR and SCYTHE repeat the same
     * pattern.
     */
    SWORD("Sword", "sword_light", "Swords are a common, yet well-rounded weapon. It is easy to learn, yet difficult to master. With the proper training, one can make them versatile and fast, or heavy yet powerful.", Material.IRON_SWORD, () ->
            new ItemStack(Material.DIAMOND_SWORD)
            ,
            entity -> {
                World world = entity.getWorld();
                // Sounds are played on the world at the entity's location, so nearby players hear
                // them rather than only the entity.
                world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 0.85f);
                world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1f, 1.25f);
                world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_INSERT, 1f, 0.85f);
            }
    ),
    AXE("Axe", "axe_light", "Axes are excellent for smashing your opponents with brute force. They range from a Heavy Axe to obliterate your enemies, to Hand Axes used for chopping them up quickly.", Material.IRON_AXE, () ->
        new ItemStack(Material.DIAMOND_AXE)
    ,
    entity -> {
         World world = entity.getWorld();
         world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1F, 0.85F);
         world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1F, 1.25F);
         world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_INSERT, 1F, 0.85F);
    }),
    SPEAR("Spear", "spear_normal", "Spears are notable for their immense range in close combat. In the right hands, this weapon can be a force to reckon with while keeping its wielder at a safe distance.", Material.IRON_SHOVEL, () ->
            new ItemStack(Material.DIAMOND_SHOVEL)
    ,
    entity -> {
        World world = entity.getWorld();
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1F, 0.85F);
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1F, 1.25F);
        world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_INSERT, 1F, 0.85F);
    }),
    /**
     * Dagger uses shears for both icon and item, and its draw sounds are pitched higher (1.25, 2
     * and 1.5) than the diamond weapons.
     */
    DAGGER("Dagger", "dagger_normal", "Daggers are a short, yet lightweight weapon. Where they lack in range they make up in the ability to cut down enemies in a flurry of slices. Dual-wielding these makes them twice as effective.", Material.SHEARS
            ,
            () ->{
        ItemStack weapon = new ItemStack(Material.SHEARS);
        return weapon;
    },
    entity -> {
        World world = entity.getWorld();
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1F, 1.25F);
        world.playSound(entity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1F, 2F);
        world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_INSERT, 1F, 1.5F);
    }),
    SCYTHE("Scythe", "scythe_normal", "Scythes are great for cleaving down groups of enemies. A skilled Scythe wielder can utilize their power to the max, becoming a versatile and deadly whirling force.", Material.IRON_HOE, () ->
            new ItemStack(Material.DIAMOND_HOE)
    ,
    entity -> {
        World world = entity.getWorld();
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1F, 0.85F);
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1F, 1.25F);
        world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_INSERT, 1F, 0.85F);
    }),
    /**
     * Bow plays two draw sounds instead of three, and its icon and item are both plain bows.
     */
    BOW("Bow", "bow_short", "Bows boast the highest range potential, allowing them to perform both quick shots for close combat, or charged shots for picking off targets from afar. Their abilities provide the best of both worlds.", Material.BOW, () -> {
        ItemStack weapon = new ItemStack(Material.BOW);
        return weapon;
    }
    ,
    entity -> {
        World world = entity.getWorld();
        world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1f, 0.75f);
        world.playSound(entity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1f, 1.5f);
    }),
    /**
     * Catalyst shows a stick as its icon but builds a blaze rod as the class weapon item.
     */
    CATALYST("Catalyst", "catalyst_wand", "Catalysts channel magic to conjure a wide variety of powerful attacks. From firing a barrage of missiles to conjuring a wall, they are the prime weapon for magic users.", Material.STICK, () ->
            new ItemStack(Material.BLAZE_ROD),
    entity -> {
     World world = entity.getWorld();
     world.playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1F, 0.85F);
     world.playSound(entity.getLocation(), Sound.ITEM_BUNDLE_DROP_CONTENTS, 1F, 1.15F);
 });
	
	private final String mName;
    private final String mAttackString;
    private final String mDescription;
	private final Material mIcon;
    /**
     * Held as a factory rather than an ItemStack so that each call builds a new stack.
     */
    private final OptionItemConstruct mClassWeaponIcon;
    private final DrawSound mDrawSound;


	WeaponType(String name, String mAttackString, String description, Material icon, OptionItemConstruct classWeaponIcon, DrawSound drawSound){
		this.mName = name;
        // The this. prefix is required because the parameter shares the field's name; without it
        // the final field would stay unassigned and the enum would not compile.
        this.mAttackString = mAttackString;
        this.mDescription = description;
		this.mIcon = icon;
        this.mClassWeaponIcon = classWeaponIcon;
        this.mDrawSound = drawSound;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getAttackString() {
		return mAttackString;
	}

    public String getDescription() {
		return mDescription;
	}

    public Material getIcon() {
		return mIcon;
	}

    /**
     * Each call runs the constant's factory, so callers get a separate ItemStack they can change
     * without affecting other calls.
     */
    public ItemStack getClassWeaponIcon() {return mClassWeaponIcon.construct();}

    public DrawSound getDrawSound() {return mDrawSound;}

	/**
	 * Linear scan comparing the display name exactly, case included. "Sword" finds SWORD, while
	 * "sword" or "sword_light" gives null. A null name also returns null, because equals is called
	 * on the stored name.
	 */
	public static WeaponType getWeapon(String name) {
		for (WeaponType weaponType : WeaponType.values()) {
			if (weaponType.getName().equals(name)) {
				return weaponType;
			}
		}
		return null;
	}

    /**
     * Private, so only the constants in this enum can supply item factories.
     */
    private interface OptionItemConstruct {
        ItemStack construct();
    }

    public interface DrawSound {
        /**
         * Implemented by each constant's lambda; the caller picks the entity whose world and
         * location the sounds play at.
         */
        void playSound(Entity e);
    }
}
