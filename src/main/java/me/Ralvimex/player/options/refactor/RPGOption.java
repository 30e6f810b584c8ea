/*
 * Defines a fixed set of typed player settings as static constants, each holding an identifier
 * string, a display name, a description, a default value and a function that builds its menu icon.
 * The type parameter fixes the value type: Integer for the percentage options and Boolean for the
 * on/off toggles. The icon function runs again on every getIcon call, so each call returns a new
 * ItemStack and an icon can depend on the viewing player. The constructor is package-private, so
 * new instances can only be made from this package.
 */
package me.Ralvimex.player.options.refactor;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class RPGOption<T> {
    /**
     * Identifier string returned by getJson, kept apart from the human-readable name shown in
     * menus.
     */
    private final String mJson;
    private final String mName;
    private final String mDescription;
    private final T mDefaultValue;
    /**
     * Runs on every getIcon call and is never cached.
     */
    private final OptionItemConstruct mConstruct;

    /**
     * The default of 100 is a percentage, per the description. The icon is a player head whose
     * display name and textured skull owner come from an NBT compound, so no real player's profile
     * has to be looked up.
     */
    public static final RPGOption<Integer> PARTICLE_GLOBAL = new RPGOption<>("particle_global", "Global Particles", "Tunes up/down ALL particle source amounts by a percentage. The other particle options apply after the global reduction.", 100, (player) -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        NBTItem nbt = new NBTItem(item);
        // NBTContainer parses this string as SNBT. The escaped quotes nest a JSON text component
        // inside an SNBT string. A mistake here only shows up when the icon is built, not when the
        // class loads.
        nbt.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Globe\\\"}\"},SkullOwner:{Id:[I;-1658131564,-640792186,-1301039191,1645992239],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTFiMzE4OGZkNDQ5MDJmNzI2MDJiZDdjMjE0MWY1YTcwNjczYTQxMWFkYjNkODE4NjJjNjllNTM2MTY2YiJ9fX0=\"}]}}}"));
        // Returns the wrapper's item, because the merge was applied through the wrapper and not
        // through the local item.
        return nbt.getItem();
    });
    /**
     * This is the only icon that reads the player: it shows the viewer's own head.
     */
    public static final RPGOption<Integer> PARTICLE_SELF = new RPGOption<>("particle_self", "Self Particles", "Tunes up/down particle sources from you by a percentage.", 100, (player) -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        // A PLAYER_HEAD's meta is a SkullMeta, so the cast holds.
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(player);
        // Bukkit's getItemMeta returns a copy, so the change takes effect only after the meta is
        // written back.
        item.setItemMeta(meta);
        return item;
    });
    /**
     * A plain head with no owner or texture.
     */
    public static final RPGOption<Integer> PARTICLE_PLAYERS = new RPGOption<>("particle_players", "Player Particles", "Tunes up/down particle sources from other players by a percentage.", 100, (player) -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        return item;
    });
    public static final RPGOption<Integer> PARTICLE_ENTITIES = new RPGOption<>("particle_entities", "Entity Particles", "Tunes up/down particle sources from other entities (non-players) by a percentage.", 100, (player) -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        return item;
    });
    /**
     * Ambient particles default to 30 percent rather than the 100 used by the other particle
     * options.
     */
    public static final RPGOption<Integer> PARTICLE_AMBIENT = new RPGOption<>("particle_ambient", "Ambient Particles", "Tunes up/down particle sources from ambient sources, such as falling leaves, by a percentage.", 30, (player) -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        NBTItem nbt = new NBTItem(item);
        nbt.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Oak Leaves\\\"}\"},SkullOwner:{Id:[I;-2117259736,1476084201,-2117594981,-1450309933],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjI0ODQ4OTI4NWVjOTM3MzVmMjNhOGYzNDU2OGFmMTIxMGU2YjViZDlmYjRlZjgwNzViY2Q5MjBiYTBkNTlmOCJ9fX0=\"}]}}}"));
        return nbt.getItem();
    });
    /**
     * The value is a health percentage threshold, and the default is 0.
     */
    public static final RPGOption<Integer> LOW_HEALTH_GLOW = new RPGOption<>("low_health_glow", "Low Health Glow", "Sets the percentage of health a player should be at for them to start glowing for you. This is a clientside glow, and only applies while you are in a party.", 0, (player) -> {
        ItemStack item = new ItemStack(Material.RED_DYE);
        // addUnsafeEnchantment skips the check that the enchantment fits the item type, which lets
        // dye hold it. Combined with HIDE_ENCHANTS, the icon gets the enchanted glint with no
        // enchantment line in its tooltip.
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    });

    /**
     * The options from here on are Boolean toggles, each with its own default.
     */
    public static final RPGOption<Boolean> DUAL_WIELD_CLICK = new RPGOption<>("dual_wield_click", "Dual-Wield Click", "Toggles on/off whether or not if attempting to attack with your main-hand weapon while it is on cooldown will instead attempt to attack with your off-hand weapon if one is present.", true, (player) -> {
        ItemStack item = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = item.getItemMeta();
        // Hides the sword's attack damage and speed lines so the tooltip shows only the option
        // text.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    });
    public static final RPGOption<Boolean> DASH_OUT_OF_COMBAT = new RPGOption<>("dash_out_of_combat", "Dash Out of Combat", "Toggles on/off the ability to use Sprint Dash even while out of combat.", true, (player) -> {
        ItemStack item = new ItemStack(Material.FEATHER);
        return item;
    });
    public static final RPGOption<Boolean> SNEAK_CAST = new RPGOption<>("sneak_cast", "Sneak Cast", "Toggles on/off if whether or not SNEAKING will automatically prime SNEAK abilities without the need for pressing the Swap Key.", false, (player) -> {
        ItemStack item = new ItemStack(Material.SCUTE);
        return item;
    });
    public static final RPGOption<Boolean> DOUBLE_DROP_WEAPON = new RPGOption<>("double_drop_weapon", "Double-Drop Weapon", "Toggles on/off the requirement to double-press your DROP KEY in order to drop a weapon, which helps prevent accidental weapon drops.", true, (player) -> {
        ItemStack item = new ItemStack(Material.DROPPER);
        return item;
    });
    public static final RPGOption<Boolean> MUSIC_NOW_PLAYING = new RPGOption<>("music_now_playing", "Show Music Playing", "Toggles on/off whether to show the title of the music piece when it first starts playing. This does not turn on/off Music Discoveries.", false, (player) -> {
        ItemStack item = new ItemStack(Material.JUKEBOX);
        return item;
    });
    /**
     * The expression lambda ignores the player and returns a fresh chestplate on each call.
     */
    public static final RPGOption<Boolean> SHEATHE_WEAPONS = new RPGOption<>("sheathe_weapons", "Sheathe Weapons", "Toggles on/off if your sheathed weapons are visible for you on your character. Other players will still be able to see them.", true, (player) -> new ItemStack(Material.DIAMOND_CHESTPLATE));

    RPGOption(String json, String name, String description, T defaultValue, OptionItemConstruct constructor) {
        this.mJson = json;
        this.mName = name;
        this.mDescription = description;
        this.mDefaultValue = defaultValue;
        this.mConstruct = constructor;
    }

    public String getJson() {
        return mJson;
    }
    public String getName() {
        return mName;
    }
    public String getDescription() {
        return mDescription;
    }
    /**
     * Builds a new icon on every call by passing the player to the option's function.
     */
    public ItemStack getIcon(Player player) {
        return mConstruct.construct(player);
    }
    public T getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Has a single abstract method, so each constant above supplies it as a lambda.
     */
    private interface OptionItemConstruct {
        ItemStack construct(Player player);
    }
}
