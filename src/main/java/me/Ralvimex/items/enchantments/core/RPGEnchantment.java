/*
 * Defines the base enchantment, which is tied to one item and one player and carries an id, a
 * display name and description, allowed slots and a level. Each event hook does nothing by
 * default, and each boolean hook returns true. A concrete enchantment overrides only the hooks it
 * reacts to, and it can reassign the default fields after calling this constructor.
 * getAsJsonObject stores the id, and stores the level only when it is above 1.
 */
package me.Ralvimex.items.enchantments.core;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;

public class RPGEnchantment
{
    public Core mPlugin;

    public String mId;
    /**
     * Placeholder text; subclasses are expected to replace the name and description with their
     * own.
     */
    public String mName = "Enchantment";
    public String mDescription = "An enchantment.";
    public Player mPlayer;
    public ItemStack mItem;
    public boolean mUnlocked = false;
    /**
     * By default the array has one element, WEAPONS.
     */
    public EnchantSlot[] mSlots = new EnchantSlot[] { EnchantSlot.WEAPONS };

    /**
     * Starts at 1. Serialization leaves the level out at 1 or below, so a stored enchantment with
     * no "level" key stands for level 1.
     */
    public int mLevel = 1;

    public RPGEnchantment(Core plugin, ItemStack item, Player player)
    {
        // Every instance starts with the generic id, so a subclass must assign its own after
        // calling super for the serialized "id" to identify it.
        mId = "Enchantment";

        mPlugin = plugin;

        mItem = item;
        mPlayer = player;
    }

    /**
     * The id is always written, and the level only when it exceeds 1. For example, level 3 gives
     * {"id":…, "level":3}, while level 1 gives just {"id":…}.
     */
    public JsonObject getAsJsonObject()
    {
        JsonObject json = new JsonObject();

        json.addProperty("id", mId);

        if (mLevel > 1)
            json.addProperty("level", mLevel);

        return json;
    }

    public void destroy() {}

    /**
     * The default body never calls onComplete, so a caller waiting on the callback gets nothing
     * unless a subclass overrides this.
     */
    public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {}
    public void refreshPlayerStats() {}
    public void create() {}
    public void onTick(int ticks) {}
    /**
     * Each boolean hook returns true unless overridden, so an enchantment with no override leaves
     * that event's result unchanged.
     */
    public boolean onAbilityCast(AbilityCastEvent event) { return true; }
    public boolean onBowShoot(EntityShootBowEvent event) { return true; }
    public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) { return true; }
    public boolean onInteract(PlayerInteractEvent event) { return true; }
    public boolean onAnimate(PlayerAnimationEvent event) { return true; }
    public void onCalculateStats(CalculateStatsEvent event) {}
    public void onStatsCalculated(StatsCalculatedEvent event) {}
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) { return true; }
    public boolean onAbilityDamage(AbilityDamageEvent event) { return true; }
    public boolean onAbilityDamaged(AbilityDamageEvent event) { return true; }
    public boolean onDamaged(EntityDamageByEntityEvent event) { return true; }
    public boolean onDamage(EntityDamageByEntityEvent event) { return true; }
    public boolean onThreatGenerate(ThreatGeneratedEvent event) { return true; }
    public boolean onFlightActivation(PlayerToggleFlightEvent event) { return true; }
    public boolean onSprintActivation(PlayerToggleSprintEvent event) { return true; }
    public boolean onItemHeld(PlayerItemHeldEvent event) { return true; }
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) { return true; }
    public boolean onShieldBlock(ShieldBlockEvent event) { return true; }
    public boolean onAbilityDeath(AbilityDeathEvent event) { return true; }

    /**
     * Returns null unless a subclass supplies an icon.
     */
    public ItemStack getIcon()
    {
        return null;
    }

    /**
     * Callback passed to enchantItem, to be run once an enchantment has been applied.
     */
    public interface EnchantComplete
    {
        void onEnchantComplete();
    }

}
