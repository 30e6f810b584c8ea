/*
 * Boss spell that picks a random target within 30 blocks and warns it if it is a player. The boss
 * then charges with sounds and particles, after which a ground-level projectile is fired at the
 * target. The projectile steers toward the target for its first 30 ticks and climbs up to two
 * blocks over obstacles. It explodes on meeting a three-block wall, on coming within 1 block of
 * any target, or after 200 ticks. The explosion damages, poisons and knocks back everything within
 * 4 blocks. run holds the chosen target through the charge and hands it to surge, which owns the
 * projectile's moving location.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellSurgingToxication extends Spell {
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    public SpellSurgingToxication (Core plugin, LivingEntity boss, EntityData data) {
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        // Reset after each completed charge so later casts start from empty.
        mChargeUp = new ChargeUpManager(mBoss, 50, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Surging Toxication...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
    }

    private void surge(LivingEntity target) {
        new BukkitRunnable() {
            // The projectile position starts 0.6 above the boss's feet and is mutated in place
            // every tick.
            Location loc = mBoss.getLocation().add(0, 0.6, 0);
            // Y is zeroed before normalizing, so travel is purely horizontal. Height changes come
            // only from the block checks in run.
            Vector dir = Utils.getDirectionTo(target.getLocation(), loc).setY(0).normalize();
            int t = 0;

            private void explode() {
                World world = target.getWorld();
                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL,(byte) 0),0, 0, 0, 0.3f, 125, loc, 40);
                ParticleEffect.TOTEM.display(mBoss, 0, 0, 0, 0.65f, 100, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2f, 75, loc, 40);
                ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.2f, 50, loc, 40);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.8f);
                world.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.5f, 0.6f);
                world.playSound(loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.5f, 0.8f);
                world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.5f, 0.8f);
                // Every target within 4 blocks takes 3.5 times skill damage, poison and knockback.
                // This runs once per projectile, so no hit set is needed.
                for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 4)) {
                        MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                        mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(3.5));
                        VelenoBoss.applyPoison(mPlugin, entity, mBoss);
                        Utils.KnockAway(loc, entity, 0.5f, 0.45f);
                }
            }

            @Override
            public void run() {
                t++;
                // Homing lasts only 30 ticks. After that the last direction is kept, so a target
                // can sidestep.
                if (t <= 30) {
                    dir = Utils.getDirectionTo(target.getLocation(), loc).setY(0).normalize();
                }
                // Moves 0.9 blocks per tick, so over the 200-tick limit it covers up to 180
                // blocks.
                loc.add(dir.clone().multiply(0.9));
                // With nothing solid below, the projectile drops one block per tick to follow
                // terrain downward.
                if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    loc.subtract(0, 1, 0);
                }
                // The projectile steps up over walls one or two blocks high. Trace: solid at y 64
                // → 65 also solid → 66 also solid. It then returns to 64 (subtracting 2) and
                // explodes at the wall.
                if (loc.getBlock().getType().isSolid()) {
                    loc.add(0, 1, 0);
                    if (loc.getBlock().getType().isSolid()) {
                        loc.add(0, 1, 0);
                        if (loc.getBlock().getType().isSolid()) {
                            cancel();
                            loc.subtract(0, 2, 0);
                            explode();
                            return;
                        }
                    }
                }
                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.25f, 0.25f, 0.25f, 0.1f, 3, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.25f, 0.25f, 0.25f, 0.1f, 12, loc, 40);
                ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.25f, 0.25f, 0.25f, 1, 5, loc, 40);
                loc.getWorld().playSound(loc, Sound.ITEM_BUCKET_FILL_LAVA, 1.25f,  0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1.25f,  0.75f);
                // Contact with any target within 1 block, not only the chosen one, detonates it.
                if (Utils.targetsInRange(mBoss, loc, 1).size() > 0) {
                    cancel();
                    explode();
                    return;
                }
                // A lifetime cap of 200 ticks forces a detonation even if nothing is hit.
                if (t >= 200) {
                    cancel();
                    explode();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public void run() {
        // Shuffling and taking the first entry picks a uniformly random target. This relies on
        // canRun having found at least one target.
        List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 30);
        Collections.shuffle(targets);
        LivingEntity target = targets.get(0);
        Utils.runPlayer(target, player -> {
            player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"), ChatColor.translateAlternateColorCodes('&', "&a[&2Surging Toxication Incoming&a]"), 10, 40, 10);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] Veleno &2has targeted you with &aSurging Toxication! &2It will home in on you and explode!"));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&a[&2!&a] &2You need to &amove away from the group &2to prevent toxic splashing!"));
        });
        new BukkitRunnable() {
            World world = mBoss.getWorld();
            int t = 0;
            float pitch = 0.5f;
            @Override
            public void run() {
                // Sounds play every other tick, while particles play every tick.
                if (t % 2 == 0) {
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SLIME_JUMP_SMALL, 3, pitch);
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 3, pitch);
                }
                t++;
                // Pitch rises by about 1/60 per tick: 0.5 at the start, 1.0 after 30 ticks and 1.5
                // after 60.
                pitch+= 0.016666668f;
                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL,(byte) 0),0.4f, 0.25f, 0.4f, 0.1f, 15, mBoss.getLocation(), 40);
                ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.4f, 0.3f, 0.4f, 1, 6, mBoss.getLocation(), 40);
                if (mChargeUp.nextTick()) {
                    cancel();
                    mChargeUp.reset();
                    // The projectile is aimed at the same target that was warned before the
                    // charge.
                    surge(target);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public int cooldownTicks() {
        // Cooldown of 140 ticks between casts.
        return 140;
    }

    @Override
    public boolean canRun() {
        // The spell can run whenever at least one target is within the same 30-block radius that
        // run draws from.
        return Utils.targetsInRange(mBoss, mBoss.getLocation(), 30).size() > 0;
    }
}
