/*
 * Defines a shield and armor enchantment that raises Defense and threat generation while its
 * wearer is below half health, plus the animation played when it is applied. onTick checks the
 * health fraction on each call, flips mHarden when the fraction crosses one half, and asks
 * PlayerData to recalculate stats. refreshPlayerStats adds the bonus only while the flag is set.
 * While hardened, a per-tick particle task runs around the player until health recovers or destroy
 * is called.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HardenedBones extends RPGEnchantment {

    /**
     * True while the player is below half health; onTick keeps it in step with health.
     */
    boolean mHarden = false;
    /**
     * The particle task running while hardened, or null; holding it lets onTick start only one and
     * lets destroy cancel it.
     */
    private BukkitRunnable mRunnable = null;

    public HardenedBones(Core plugin, ItemStack item, Player player) {
        super(plugin, item, player);
        mId = "Hardened Bones";
        mName = mId;
        mDescription = "While below 50% health, your Defense is increased by 20, but you generate 12% additional threat on attacks.";
        mSlots = new EnchantSlot[] { EnchantSlot.SHIELDS, EnchantSlot.ARMOR };
    }

    @Override
    public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
        World world = loc.getWorld();

        Item drop = world.dropItem(loc, item);
        drop.setPickupDelay(Integer.MAX_VALUE);
        drop.setGravity(false);
        drop.setVelocity(new Vector(0, 0, 0));
        drop.addScoreboardTag("RemoveOnEnableTag");

        ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15F, 25, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65F, 40, loc, 40);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);
        ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0, 0.15F, 30, loc, 40);

        // Runs every tick after a 20-tick delay. Each run shrinks the ring radius from 3 by 0.15
        // and raises the pitch by 0.05, so the ring closes after about 20 runs. Floating-point
        // rounding may leave the radius just above zero and add one more run.
        new BukkitRunnable() {
            int t = 0;
            double radius = 3;
            float pitch = 1.0f;

            @Override
            public void run() {
                // t is tested before the increment, so the sound plays on the first run and every
                // second run after it.
                if (t % 2 == 0)
                    world.playSound(loc, Sound.ENTITY_WITHER_SKELETON_HURT, 1, pitch);
                t++;
                radius -= 0.15;
                pitch += 0.05f;

                // Draws 24 points, one every 15 degrees. loc is shifted out to each point and back
                // by the same amount, so the final effects still play at the centre.
                for (int i = 0; i < 360; i += 15) {
                    double radian = Math.toRadians(i);
                    loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.BONE_MEAL, (byte) 0), 0.05F, 0.05F, 0.05F, 0.05F, 1, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.BONE, (byte) 0), 0.05F, 0.05F, 0.05F, 0.05F, 1, loc, 40);
                    loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                }
                if (radius <= 0) {
                    cancel();
                    world.playSound(loc, Sound.ENTITY_WITHER_SKELETON_DEATH, 1, 0.75f);
                    world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1, 1.75f);
                    world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 0.9f);
                    ItemStack enchanted = drop.getItemStack();
                    enchanted.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
                    drop.setItemStack(enchanted);
                    onComplete.onEnchantComplete();
                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.BONE_BLOCK, (byte) 0), 0, 0, 0,
                            0.35F, 50, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.BONE_MEAL, (byte) 0), 0, 0, 0,
                            0.35F, 50, loc, 40);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65F, 75, loc, 40);
                    ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0, 0.15F, 50, loc, 40);
                    ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15F, 35, loc, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.175F, 40, loc, 40);

                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            drop.remove();
                        }
                    }.runTaskLater(mPlugin, 3 * 20);
                }
            }
        }.runTaskTimer(mPlugin, 20, 1);
    }

    @Override
    public void refreshPlayerStats() {
        if (mHarden) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            // Adds to the current values rather than setting them, so each call while hardened
            // stacks another +20 Defense and +12 threat generation.
            data.mStats.put(Stat.DEFENSE_RAW, data.getStat(Stat.DEFENSE_RAW) + 20d);
            data.mStats.put(Stat.THREAT_GENERATION, data.getStat(Stat.THREAT_GENERATION) + 12d);
        }
    }

    @Override
    public void onTick(int ticks) {
        // Check if health is below 50%
        double percentage = mPlayer.getHealth() / mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // The comparison is strict: 10 of 20 health does not harden, while 9 of 20 (0.45) does.
        // Stats are recalculated only when the state changes.
        if (percentage < 0.5) {
            if (!mHarden) {
                // The flag is set before calculateStats, so any read of mHarden during that
                // recalculation sees the new state.
                mHarden = true;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
                data.calculateStats(true);
            }
        } else if (mHarden) {
            mHarden = false;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            data.calculateStats(true);
            if (mRunnable != null) {
                mRunnable.cancel();
                mRunnable = null;
            }
        }
        if (mHarden) {
            // The null check keeps a single task alive. It draws one bone-dust particle a block
            // above the player each tick until it is cancelled above or in destroy.
            if (mRunnable == null) {
                mRunnable = new BukkitRunnable() {
                    @Override
                    public void run() {
                        ParticleEffect.ITEM_CRACK.display(mPlayer, new ItemData(Material.BONE_MEAL, (byte) 0), 0.4f, 0.4f, 0.4f, 0.05F, 1, mPlayer.getLocation().add(0, 1, 0), 40);
                    }
                };
                mRunnable.runTaskTimer(mPlugin, 0, 1);
            }
        }
    }

    @Override
    public void destroy() {
        // Stops the particle task so it does not outlive the enchantment; mHarden is left
        // unchanged.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.BONE);
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

}
