/*
 * A weapon enchantment that, on an auto-attack, has a 30% chance to send an arc of water particles
 * forward, damaging and slowing each entity it touches once. mRunnable doubles as the cooldown
 * flag: while it holds a pending task, no new slash can start, and create, destroy and
 * onAbilityCast each set or clear it. enchantItem plays a separate ritual around a floating
 * dropped copy of the item, then adds a fall-protection enchantment to it and calls the completion
 * handler.
 */
package me.Ralvimex.items.enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class WaveSlash extends RPGEnchantment {
    /**
     * Non-null while a cooldown task is pending; that task sets the field back to null when it
     * fires, so null means a slash may trigger.
     */
    private BukkitRunnable mRunnable = null;

    public WaveSlash(Core plugin, ItemStack item, Player player) {
        super(plugin, item, player);
        mId = "Wave Slash";
        mName = mId;
        mDescription = "Your basic attack swings/shots" + " have a 30% chance to create a wave slash that will travel for 0.65 seconds, dealing 15 Magical Damage and cause enemies to lose 15% Movement Speed for 2 seconds. 3s Cooldown.";
        mSlots = new EnchantSlot[] { EnchantSlot.WEAPONS };
    }

    @Override
    public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
        World world = loc.getWorld();
        final Item drop = world.dropItem(loc, item);
        // The maximum pickup delay, no gravity and zero velocity keep the display item hanging in
        // place where no one can pick it up.
        drop.setPickupDelay(Integer.MAX_VALUE);
        drop.setGravity(false);
        drop.setVelocity(new Vector(0, 0, 0));
        drop.addScoreboardTag("RemoveOnEnableTag");
        ParticleEffect.WATER_WAKE.display(player, 0, 0, 0, 0.15f, 75, loc, 40.0);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65f, 40, loc, 40.0);
        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 30, loc, 40.0);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.35f);
        world.playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 1, 0.85f);
        world.playSound(loc, Sound.ITEM_BUCKET_EMPTY, 1, 0.85f);
        // Starts after 20 ticks and runs every tick; radius starts at 4.0 and loses 0.1 per run,
        // so the spiral lasts about forty ticks before the finish branch runs.
        new BukkitRunnable() {
            int t = 0;
            double radius = 4.0;
            float pitch = 1.25f;
            double rotation = 0;
            @Override
            public void run() {
                // The swim sound plays on every other tick, and its pitch climbs by 0.025 per
                // tick, so the sound rises as the spiral closes in.
                if (t % 2 == 0)
                    world.playSound(loc, Sound.ENTITY_GENERIC_SWIM, 1, pitch);
                t++;
                radius -= 0.1;
                pitch += 0.025f;
                rotation += 8;
                // Three points 120 degrees apart, turned a further 8 degrees each tick and drawn
                // at a shrinking radius, trace three arms spiralling in on the item.
                for (int i = 0; i < 360; i += 120) {
                    double radian = Math.toRadians(i + rotation);
                    // The shared loc is moved in place and then moved back by the same amounts, so
                    // the subtract must mirror this add exactly or the centre would drift on every
                    // point.
                    loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    ParticleEffect.WATER_WAKE.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 5, loc, 40.0);
                    ParticleEffect.WATER_SPLASH.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 4, loc, 40.0);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.TUBE_CORAL_BLOCK, (byte) 0), 0.1f, 0.1f, 0.1f, 0.05f, 3, loc, 40.0);
                    loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                }
                // Once the radius reaches zero or below, the timer is cancelled and the finish
                // sounds, enchantment, callback and final burst all happen in this one last run.
                if (radius <= 0) {
                    this.cancel();
                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.125f);
                    world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_INSIDE, 1, 1.25f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 1, 0.85f);
                    world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 1.5f);
                    // The changed stack is set back on the drop so the floating item shows the
                    // added enchantment.
                    ItemStack enchanted = drop.getItemStack();
                    enchanted.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
                    drop.setItemStack(enchanted);
                    onComplete.onEnchantComplete();
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.TUBE_CORAL_BLOCK, (byte) 0), 0, 0, 0, 0.35f, 50, loc, 40.0);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65f, 75, loc, 40.0);
                    ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0, 0.15f, 50, loc, 40.0);
                    ParticleEffect.WATER_WAKE.display(player, 0, 0, 0, 0.15f, 80, loc, 40.0);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 25, loc, 40.0);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.175f, 40, loc, 40.0);
                    // The display item is removed 60 ticks after the finish, leaving time for the
                    // burst to be seen.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            drop.remove();
                        }
                    }.runTaskLater(mPlugin, 60);
                }
            }
        }.runTaskTimer(mPlugin, 20, 1);

    }

    @Override
    public void destroy() {
        // Cancels any pending cooldown task and clears the flag, so no delayed callback runs after
        // the enchantment is torn down.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
    }

    @Override
    public void create() {
        // A fresh enchantment starts on a 40-tick cooldown, so it cannot trigger in its first two
        // seconds.
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mRunnable = null;
            }
        };
        mRunnable.runTaskLater(mPlugin, 40);
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // All three checks must pass: an auto-attack, no cooldown pending, and a random value of
        // at most 0.3, which gives about a 30% chance.
        if (event.isAutoAttack() && mRunnable == null && Math.random() <= 0.3) {
            // The 60-tick cooldown is set before the slash starts, so another auto-attack in the
            // next three seconds cannot stack a second wave.
            mRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    mRunnable = null;
                }
            };
            mRunnable.runTaskLater(mPlugin, 60);
            Location loc = mPlayer.getLocation();
            World world = mPlayer.getWorld();
            world.playSound(loc, Sound.ITEM_BUCKET_EMPTY, 1, 0.75f);
            world.playSound(loc, Sound.ITEM_BUCKET_EMPTY, 1, 1.0f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
            world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);
            ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.15f, 25, loc, 40.0);
            ParticleEffect.WATER_WAKE.display(mPlayer, 0, 0, 0, 0.25f, 90, loc, 40.0);
            ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.TUBE_CORAL_BLOCK, (byte) 0), 0, 0, 0, 0.3f, 40, loc, 40.0);
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            // Runs from the next tick on, once per tick; loc copies the player's yaw and pitch,
            // and dir is its unit facing vector, so the slash moves one block per tick.
            new BukkitRunnable() {
                int t = 0;
                Location loc = mPlayer.getLocation().add(0, 1.25, 0);
                Vector dir = loc.getDirection();
                // Holds the UUIDs of entities already struck, so an entity still in range on later
                // ticks is not damaged again.
                List<UUID> hits = new ArrayList<UUID>();
                @Override
                public void run() {
                    t++;
                    loc.add(dir);
                    // Twenty-five points, from 30 to 150 degrees in 5-degree steps on a 1.5-block
                    // arc, are tilted 25 degrees about Z, then turned by pitch and yaw so the arc
                    // faces the way it travels.
                    for (double degree = 30; degree <= 150; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * 1.5, 0, Math.sin(radian1) * 1.5);
                        vec = VectorUtils.rotateZAxis(vec, 25);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        Location l = loc.clone().add(vec);
                        ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.1f, 1, l, 40.0);
                        ParticleEffect.WATER_WAKE.display(mPlayer, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40.0);
                        ParticleEffect.WATER_SPLASH.display(mPlayer, 0.1f, 0.1f, 0.1f, 0, 2, l, 40.0);
                    }
                    // The hit box reaches 1.5 blocks each way from the slash's centre, not from
                    // each particle point.
                    for (Entity e : loc.getWorld().getNearbyEntities(loc, 1.5, 1.5, 1.5)) {
                        if (!hits.contains(e.getUniqueId()) && (Utils.canBeDamaged(mPlayer, e))) {
                            LivingEntity le = (LivingEntity) e;
                            hits.add(le.getUniqueId());
                            data.damage(le, event.getWeapon(), 0, 15, false, false, 0, 1.0);
                            EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                            if (eData != null) {
                                TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.WAVE_SLASH_SLOWNESS);
                                // A time of 40 ticks gives the two seconds of slowness; applier
                                // and target are filled in before run is called.
                                status.mTime = 40;
                                status.mApplier = mPlayer;
                                status.mEntity = le;
                                status.run();
                            }
                        }
                    }
                    // Thirteen ticks at one block each carry the slash about thirteen blocks,
                    // matching the 0.65 seconds in the description.
                    if (t >= 13)
                        this.cancel();
                }
            }.runTaskTimer(mPlugin, 0, 1);
        }
        // Returns true whether or not the slash triggered.
        return true;
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
        // The enchantment gives the icon its glint, while the hidden enchants and attributes keep
        // its tooltip clear of them.
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }
}
