/*
 * Runs a sprint-charged water burst for its wearer and the animation for enchanting an item with
 * it. While the player sprints, chargeSprint runs a per-tick task that draws water particles at
 * their feet. After 60 ticks it sets mBurst and adds a rotating ring. When sprinting stops,
 * onSprintActivation releases the burst only if mBurst is set: it damages and applies a temporary
 * status to nearby entities, then cancels the task. mRunnable and mBurst are shared by
 * chargeSprint, onSprintActivation and destroy, and every path that clears mRunnable also resets
 * mBurst to false.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SwayingSea extends RPGEnchantment {
    /**
     * The running sprint-charge task. It is non-null only while a charge is active, and
     * chargeSprint checks it so that sprint toggles never start a second task.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Set once the charge task has run 60 ticks. onSprintActivation reads it on sprint stop to
     * decide whether to release the burst.
     */
    private boolean mBurst = false;

    public SwayingSea(Core plugin, ItemStack item, Player player) {
        super(plugin, item, player);
        mId = "Swaying Sea";
        mName = mId;
        mDescription = "While Sprinting, nearby moisture builds up around you. After Sprinting for 3 seconds, stopping Sprinting will forcefully disperse it in a burst, dealing 10 Magical Damage to enemies within 5 blocks and causing them to lose 20 Resistance for 4 seconds.";
        mSlots = new EnchantSlot[]{EnchantSlot.ARMOR, EnchantSlot.SHIELDS};
    }

    /**
     * Floats a copy of the item at loc and plays an opening effect. After a 20-tick delay it runs
     * 40 one-tick steps, then adds Feather Falling to the drop, calls onComplete and removes the
     * drop 60 ticks later.
     */
    @Override
    public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
        World world = loc.getWorld();
        Item drop = world.dropItem(loc, item);
        // A maximal pickup delay, no gravity and zero velocity keep the display item in place and
        // out of players' inventories for the whole animation.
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

        new BukkitRunnable() {
            int t = 0;
            double radius = 4.0;
            double rotation = 0;

            @Override
            public void run() {
                // This check runs before t is incremented, so the pulse fires at t = 0, 10, 20 and
                // 30, four times in all.
                if (t % 10 == 0) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 0.75f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_SWIM, 1, 1.15f);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 1.5f, 1.0f, 1.5f, 0.125f, 15, loc, 40.0);
                    ParticleEffect.WATER_WAKE.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 60, loc, 40.0);
                }

                t++;
                radius -= 0.1;
                rotation += 8f;

                ParticleEffect.CLOUD.display(player, 1.5f, 1.0f, 1.5f, 0.125f, 2, loc, 40.0);

                // t reaches 40 on the 40th run, roughly two seconds after the 20-tick start delay.
                if (t >= 40) {
                    cancel();
                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.25f);
                    world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_INSIDE, 1, 1.25f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 1, 0.85f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_SWIM, 1, 1.0f);
                    world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 1.5f);

                    // The enchantment is added to the stack read from the drop and then written
                    // back with setItemStack, so the floating item shows the result.
                    ItemStack item = drop.getItemStack();
                    item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
                    drop.setItemStack(item);

                    // onComplete fires before the final particles, so the caller learns the
                    // enchant is done right away. The displayed drop stays for another 60 ticks.
                    onComplete.onEnchantComplete();

                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.TUBE_CORAL_BLOCK, (byte) 0), 0.0f, 0.0f, 0.0f, 0.35f, 50, loc, 40.0);
                    ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.65f, 75, loc, 40.0);
                    ParticleEffect.REVERSE_PORTAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 50, loc, 40.0);
                    ParticleEffect.WATER_WAKE.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 80, loc, 40.0);
                    ParticleEffect.CLOUD.display(player, 0.0f, 0.0f, 0.0f, 0.175f, 45, loc, 40.0);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.175f, 40, loc, 40.0);

                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            drop.remove();
                        }
                    }.runTaskLater(mPlugin, 60);
                }
            }
        }.runTaskTimer(mPlugin, 20, 1L);
    }

    public void chargeSprint() {
        // A charge already in progress is left alone, so repeated sprint-start events never stack
        // tasks or reset the 60-tick count.
        if (mRunnable != null) return;

        World world = mPlayer.getWorld();
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_SWIM, 1.25f, 1.0f);
        world.playSound(mPlayer.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 0.85f);

        ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.175f, 15, mPlayer.getLocation(), 40.0);

        mRunnable = new BukkitRunnable() {
            int t = 0;
            double rotation = 0;

            @Override
            public void run() {
                t++;
                rotation += 10;

                // Bukkit returns a fresh Location here, so the add and subtract calls below never
                // move the player.
                Location loc = mPlayer.getLocation();
                ParticleEffect.WATER_WAKE.display(mPlayer, 0.4f, 0.05f, 0.4f, 0.075f, 6, loc, 40.0);
                ParticleEffect.WATER_SPLASH.display(mPlayer, 0.4f, 0.05f, 0.4f, 0.075f, 9, loc, 40.0);

                // At 20 ticks per second, 60 ticks means three seconds of unbroken sprinting. The
                // !mBurst check makes the arming effects play only once per charge.
                if (t >= 60 && !mBurst) {
                    mBurst = true;

                    ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.175f, 40, loc, 40.0);
                    ParticleEffect.WATER_WAKE.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.225f, 85, loc, 40.0);
                    world.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_SWIM, 1.25f, 1.35f);
                    world.playSound(mPlayer.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.15f);
                    world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 1.75f);
                }

                if (mBurst) {
                    // Three points at 0, 120 and 240 degrees sit 1.5 blocks out and 0.75 up,
                    // offset by rotation, which grows 10 degrees per tick. For example, at
                    // rotation 610 the points are at 610, 730 and 850 degrees, one full turn past
                    // 250, 10 and 130.
                    for (int i = 0; i < 360; i += 120) {
                        double radian = Math.toRadians(i + rotation);
                        loc.add(FastMath.cos(radian) * 1.5, 0.75, FastMath.sin(radian) * 1.5);

                        ParticleEffect.WATER_WAKE.display(mPlayer, 0.1f, 0.1f, 0.1f, 0.075f, 5, loc, 40.0);
                        ParticleEffect.WATER_SPLASH.display(mPlayer, 0.1f, 0.1f, 0.1f, 0.075f, 4, loc, 40.0);

                        // Undoing the offset brings loc back to the player's feet for the next
                        // angle and for the explosion particles after the loop.
                        loc.subtract(FastMath.cos(radian) * 1.5, 0.75, FastMath.sin(radian) * 1.5);
                    }
                    ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.3f, 0.0f, 0.3f, 0.05f, 3, loc, 40.0);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1L);
    }

    @Override
    public void create() {
        // Resumes charging when the enchantment is created while the player is already sprinting,
        // since no sprint-start event would arrive for that.
        if (mPlayer.isSprinting()) chargeSprint();
    }

    @Override
    public void destroy() {
        // Cancelling and resetting both fields together leaves the enchantment ready for a fresh
        // charge if it is created again.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
            mBurst = false;
        }
    }

    @Override
    public boolean onSprintActivation(PlayerToggleSprintEvent event) {
        if (event.isSprinting()) {
            chargeSprint();
        } else {
            // Stopping before the 60-tick arm point ends the charge with no burst.
            if (mBurst) {
                Location loc = mPlayer.getLocation();
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.85f);
                world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1);
                world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_INSIDE, 1, 1);
                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 0.75f);
                world.playSound(loc, Sound.ENTITY_GENERIC_SWIM, 1, 0.85f);
                world.playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 1, 0.85f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);

                ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.2f, 80, loc, 40.0);
                ParticleEffect.WATER_WAKE.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.2f, 120, loc, 40.0);
                ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.TUBE_CORAL_BLOCK, (byte) 0), 0.0f, 0.0f, 0.0f, 0.35f, 120, loc, 40.0);

                // An expanding ring that grows two 0.5-block steps per tick, each step drawing 20
                // points 18 degrees apart. The radii go 0.5 and 1.0 on the first tick and 5.5 and
                // 6.0 on the sixth, when the radius check cancels the task and break skips any
                // further step.
                new BukkitRunnable() {
                    double radius = 0;
                    // This field captures the burst position once, so the ring stays where
                    // sprinting stopped even if the player moves.
                    Location loc = mPlayer.getLocation();
                    @Override
                    public void run() {
                        for (int j = 0; j < 2; j++) {
                            radius += 0.5;
                            for (int i = 0; i < 360; i += 18) {
                                double radian = Math.toRadians(i);
                                loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);

                                ParticleEffect.CLOUD.display(mPlayer, 0.175f, 0.175f, 0.175f, 0.05f, 1, loc, 40.0);
                                ParticleEffect.WATER_WAKE.display(mPlayer, 0.175f, 0.175f, 0.175f, 0.135f, 3, loc, 40.0);
                                ParticleEffect.WATER_SPLASH.display(mPlayer, 0.175f, 0.175f, 0.175f, 1, 4, loc, 40.0);

                                loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                            }
                            if (radius >= 6) {
                                cancel();
                                break;
                            }
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1L);

                PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
                // The query is a box reaching 5 blocks from the player along each axis, not a
                // sphere, so corner entities can be up to about 8.7 blocks away.
                for (Entity e : loc.getWorld().getNearbyEntities(loc, 5, 5, 5)) {
                    if (Utils.canBeDamaged(mPlayer, e)) {
                        LivingEntity le = (LivingEntity)e;
                        data.damage(le, data.getMainWeapon(), 0, 10, false, false, 0, 1);
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        // Entities with no EntityData still take the damage but get no resistance
                        // status.
                        if (eData != null) {
                            TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.SWAYING_SEA_RESISTANCE);
                            // The duration, applier and target are set before run(), so the status
                            // starts with all three in place.
                            status.mTime = 80;

                            status.mApplier = mPlayer;
                            status.mEntity = le;

                            status.run();
                        }
                    }
                }
            }
            // This runs on every sprint stop, armed or not, so the next sprint always begins a
            // fresh 60-tick charge.
            if (mRunnable != null) {
                mRunnable.cancel();
                mRunnable = null;
                mBurst = false;
            }
        }
        // The return is true on every path, including a sprint stop without a burst.
        return true;
    }

    @Override
    public ItemStack getIcon() {
        // A diamond boot with the same Feather Falling mark that enchantItem adds, with
        // enchantment and attribute lines hidden.
        ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }
}
