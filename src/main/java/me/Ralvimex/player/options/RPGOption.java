/*
 * Defines the fixed set of per-player settings, each pairing a lookup key, a display name, a
 * description, a default value and a function that builds an inventory icon for it. Lookups by
 * stored key go through getOption, which scans the constants in declaration order and matches the
 * key ignoring case. Default values are held as Object, so a constant may carry an Integer, a
 * Boolean or a DamageTagVisibility. Icons are produced on demand by getIcon, which hands the
 * viewing player to the constant's builder and gets a freshly built stack back each call.
 */
package me.Ralvimex.player.options;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.entities.DamageTagVisibility;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public enum RPGOption {
    /**
     * Integer defaults such as this 100 are autoboxed into the Object default slot; the particle
     * options and LOW_HEALTH_GLOW are the constants whose default is a number.
     */
    PARTICLE_GLOBAL("particle_global", "Global Particles", "Tunes up/down ALL particle source amounts by a percentage. The other particle options apply after the global reduction.", 100, player -> {
        ItemStack output = new ItemStack(Material.PLAYER_HEAD);
        NBTItem item = new NBTItem(output);
        // The merged compound sets a display name and a SkullOwner with a fixed id and texture
        // property, so the plain head takes on a custom skin; the icon is then read back through
        // getItem rather than returning output directly.
        item.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Globe\\\"}\"},SkullOwner:{Id:[I;-1658131564,-640792186,-1301039191,1645992239],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTFiMzE4OGZkNDQ5MDJmNzI2MDJiZDdjMjE0MWY1YTcwNjczYTQxMWFkYjNkODE4NjJjNjllNTM2MTY2YiJ9fX0=\"}]}}}"));
        return item.getItem();
    }),
    /**
     * Only this builder reads the player argument: it sets the head's owner to the viewer, so the
     * icon shows that player's own head. getItemMeta hands back a copy of the meta, so the
     * setItemMeta call is what applies the owner to the stack.
     */
    PARTICLE_SELF("particle_self", "Self Particles", "Tunes up/down particle sources from you by a percentage.", 100, player -> {
        ItemStack output = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) output.getItemMeta();
        meta.setOwningPlayer(player);
        output.setItemMeta(meta);
        return output;
    }),
    /**
     * This builder and the next return a bare head with no meta or tag changes.
     */
    PARTICLE_PLAYERS("particle_players", "Player Particles", "Tunes up/down particle sources from other players by a percentage.", 100, player -> {
        return new ItemStack(Material.PLAYER_HEAD);
    }),
    PARTICLE_NON_PLAYERS("particle_nonplayers", "Entity Particles", "Tunes up/down particle sources from entities by a percentage.", 100, player -> {
        return new ItemStack(Material.ZOMBIE_HEAD);
    }),
    /**
     * Unlike the other particle options, this one defaults to 30 rather than 100.
     */
    PARTICLE_AMBIENT("particle_ambient", "Ambient Particles", "Tunes up/down particle sources from ambient sources, such as falling leaves, by a percentage.", 30, player -> {
        ItemStack output = new ItemStack(Material.PLAYER_HEAD);
        NBTItem item = new NBTItem(output);
        item.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Oak Leaves\\\"}\"},SkullOwner:{Id:[I;-2117259736,1476084201,-2117594981,-1450309933],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjI0ODQ4OTI4NWVjOTM3MzVmMjNhOGYzNDU2OGFmMTIxMGU2YjViZDlmYjRlZjgwNzViY2Q5MjBiYTBkNTlmOCJ9fX0=\"}]}}}"));
        return item.getItem();
    }),
    /**
     * The three damage-tag options carry a DamageTagVisibility value as their default instead of a
     * Boolean, so code reading getDefaultValue must cast according to the option.
     */
    DAMAGE_TAGS_SELF("damage_tags_self", "Self Damage Numbers", "Toggles the visibility of the damage numbers caused by you.", DamageTagVisibility.VISIBLE, player -> {
        return new ItemStack(Material.DIAMOND_SWORD);
    }),
    DAMAGE_TAGS_PLAYERS("damage_tags_players", "Player Damage Numbers", "Toggles the visibility of the damage numbers caused by other players.", DamageTagVisibility.VISIBLE, player -> {
        return new ItemStack(Material.GOLDEN_SWORD);
    }),
    DAMAGE_TAGS_ENTITIES("damage_tags_entities", "Entity Damage Numbers", "Toggles the visibility of the damage numbers caused by other entities.", DamageTagVisibility.VISIBLE, player -> {
        return new ItemStack(Material.NETHERITE_SWORD);
    }),
    /**
     * Defaults to 0, the only numeric option with a zero default.
     */
    LOW_HEALTH_GLOW("low_health_glow", "Low Health Glow", "Sets the percentage of health a player should be at for them to start glowing for you. This is a clientside glow, and only applies while you are in a party. Useful for healers.", 0, player -> {
        ItemStack output = new ItemStack(Material.RED_DYE);
        // addUnsafeEnchantment skips the check of whether the enchantment suits the item, so a dye
        // can carry it; an enchanted item is drawn with the enchantment glint.
        output.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = output.getItemMeta();
        // Hiding enchantments removes the enchantment line from the tooltip while the glint stays.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        output.setItemMeta(meta);
        return output;
    }),
    /**
     * Boolean defaults such as this true are autoboxed into the Object default slot.
     */
    DUAL_WIELD_CLICK("dual_wield_click", "Dual-Wield Click", "Toggles on/off whether or not if attempting to melee with your main-hand weapon while it is on cooldown will instead attempt to melee with your off-hand weapon if one is present.", true, player -> {
        ItemStack output = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = output.getItemMeta();
        // HIDE_ATTRIBUTES removes the weapon's attribute lines, such as damage and attack speed,
        // from the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        output.setItemMeta(meta);
        return output;
    }),
    DASH_OUT_OF_COMBAT("dash_out_of_combat", "Dash Out of Combat", "Toggles on/off the ability to use Sprint Dash even while out of combat.", false, player -> {
        ItemStack output = new ItemStack(Material.FEATHER);
        return output;
    }),
    /**
     * The lookup key here is bow_crosshair_meter, not a form of the constant name, so
     * getOption("bow_launch_animation") returns null; changing this key changes which strings
     * getOption accepts for this option.
     */
    BOW_LAUNCH_ANIMATION("bow_crosshair_meter", "Bow Fire Animation", "Toggles on/off the Bow fire animation circles that occur when you fire a bow.", true, player -> {
        ItemStack output = new ItemStack(Material.BOW);
        ItemMeta meta = output.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        output.setItemMeta(meta);
        return output;
    }),
    SNEAK_CAST("sneak_cast", "Sneak Cast", "Toggles on/off if whether or not SNEAKING will automatically prime SNEAK abilities without the need for pressing the Swap Key.", false, player -> {
        ItemStack output = new ItemStack(Material.SCUTE);
        return output;
    }),
    DOUBLE_DROP_WEAPON("double_drop_weapon", "Double-Drop Weapon", "Toggles on/off the requirement to double-press your DROP KEY in order to drop a weapon, which helps prevent accidental weapon drops when casting abilities.", true, player -> {
        return new ItemStack(Material.DROPPER);
    }),
    OFF_COOLDOWN_ALERT("off_cooldown_ping", "Off-Cooldown Ping", "Toggles on/off the sound for whenever an ability goes off cooldown.", false, player -> {
        ItemStack output = new ItemStack(Material.PLAYER_HEAD);
        NBTItem item = new NBTItem(output);
        item.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Diamonds Exclamation Mark\\\"}\"},SkullOwner:{Id:[I;-1285476648,-1988869639,-1909048154,1377357271],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjhjYzk1MWJkYzZiOGZmM2I4ZGQ3NDQzY2M0OWQxZjFiNzRjOWY5M2NmMDQ0OWY4YzhhMjExYjg1ZTc2YjE1In19fQ==\"}]}}}"));
        return item.getItem();
    }),
    AUTOTRACK_QUESTS("autotrack_quests", "Autotrack Quests", "Toggles on/off if accepting a quest will automatically begin tracking it if you don't currently have a quest being tracked at the moment.", true, player -> {
        ItemStack output = new ItemStack(Material.PLAYER_HEAD);
        NBTItem item = new NBTItem(output);
        item.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Golden Exclamation Mark\\\"}\"},SkullOwner:{Id:[I;-2118408802,1046760136,-1242305015,-1348948271],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjRkNjdhM2I0ZmJiNjcxZDg0NWE5Yzg0MmU5ZTg2MDM4YWNlZTE3Yjk1ZTZjYWNiMmIwMmNiOWMifX19\"}]}}}"));
        return item.getItem();
    }),
    OVERWEIGHT_NOTIFICATION("overweight_notif", "Overweight Notification", "Toggles on/off the notification for when you are overweight.", true, player -> {
        return new ItemStack(Material.BROWN_SHULKER_BOX);
    }),
    LEVEL_UP_TITLE("level_up_title", "Level-Up Title", "Toggles on/off the title screen shown whenever you level up.", true, player -> {
        ItemStack output = new ItemStack(Material.EXPERIENCE_BOTTLE);
        return output;
    }),
    LOW_MANA_SPRINT("low_mana_sprint", "Low-Mana Sprint", "Toggles on/off if your hunger amount can never go below 7, allowing you to sprint even while low on mana.", false, player -> {
        ItemStack output = new ItemStack(Material.IRON_BOOTS);
        ItemMeta meta = output.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        output.setItemMeta(meta);
        return output;
    }),
    ZONE_ALERT("zone_alert", "Zone Alert", "Toggles on/off whether or not if the game notifies you whenever you enter an area. This does not disable notifications for first-time entry.", true, player -> {
        ItemStack output = new ItemStack(Material.OAK_SIGN);
        return output;
    }),
    MUSIC_NOW_PLAYING("music_now_playing", "Show Music Playing", "Toggles on/off whether to show the title and author of the music piece when it first starts playing. This does not affect Music Discoveries.", false, player -> {
        ItemStack output = new ItemStack(Material.MUSIC_DISC_13);
        // editMeta fetches the meta, runs the edit and writes it back in one call, doing the same
        // job as the getItemMeta and setItemMeta pairs used in other builders.
        output.editMeta(m -> {
            m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE);
        });
        return output;
    }),
    COMBAT_MUSIC("combat_music", "Combat Music", "Toggles on/off combat music whenever engaging an enemy. This does not affect certain fights, such as dungeon bosses.", true, player -> {
        ItemStack output = new ItemStack(Material.IRON_SWORD);
        output.editMeta(m -> {
            m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        });
        return output;
    }),
    SHEATHE_WEAPONS("sheathe_weapons", "Sheathe Weapons", "Toggles on/off if your sheathed weapons are visible for you on your character. Other players will still be able to see them.", true, player -> {
        return new ItemStack(Material.DIAMOND_CHESTPLATE);
    });

    /**
     * Lookup key returned by getJson and matched, ignoring case, by getOption; it need not match
     * the constant name.
     */
    private final String mJson;
    private final String mName;
    private final String mDescription;
    /**
     * Builder invoked on each getIcon call; held per constant so every option can shape its icon
     * differently.
     */
    private final OptionItemConstruct mConstruct;
    /**
     * Typed as Object because defaults differ by option: Integer, Boolean or DamageTagVisibility.
     */
    private final Object mDefaultValue;

    /**
     * Arguments are stored without checks; a null builder would surface only when getIcon is
     * called.
     */
    RPGOption(String jsonValue, String name, String description, Object defaultValue, OptionItemConstruct itemConstruct) {
        mJson = jsonValue;
        mName = name;
        mDescription = description;
        mDefaultValue = defaultValue;
        mConstruct = itemConstruct;
    }

    public String getJson() {
        return mJson;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the boxed default and leaves the cast to the caller, so (Integer)
     * PARTICLE_GLOBAL.getDefaultValue() gives 100, while the same cast on ZONE_ALERT throws
     * ClassCastException because it holds a Boolean.
     */
    public Object getDefaultValue() {
        return mDefaultValue;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Delegates to the constant's builder; each builder makes a new ItemStack, so two calls never
     * share a stack.
     */
    public ItemStack getIcon(Player player) {
        return mConstruct.construct(player);
    }

    /**
     * Linear scan over values(), which returns a new array each call, so the cost grows with the
     * number of constants; the keys are distinct, so the first match is the only match.
     */
    public static RPGOption getOption(String jsonOption) {
        for (RPGOption option : RPGOption.values()) {
            // equalsIgnoreCase means "ZONE_ALERT" and "zone_alert" both resolve to ZONE_ALERT; a
            // null argument never matches, since equalsIgnoreCase(null) returns false.
            if (option.getJson().equalsIgnoreCase(jsonOption))
                return option;
        }
        // Unknown keys, including null, give null rather than an exception, so callers must check
        // the result.
        return null;
    }

    /**
     * Single-method interface so each constant can pass a lambda; it takes the viewing player even
     * though only PARTICLE_SELF uses it.
     */
    private interface OptionItemConstruct {
        ItemStack construct(Player player);
    }
}
