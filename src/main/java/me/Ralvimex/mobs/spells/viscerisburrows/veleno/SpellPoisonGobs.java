/*
 * A boss spell that charges up and then lobs poison gobs at up to three nearby targets. run()
 * slows the boss and plays a charge-up loop; when the charge completes, it launches one gob at the
 * boss's current target and two more, ten ticks apart, at shuffled targets. Each launch() plays a
 * rising arc from the boss, then after a second drops a gob onto the target's position. The impact
 * spawns a minion, deals damage and poison, and leaves a damaging pool for ten seconds. mRunnable
 * is a lockout timer shared by run() and canRun(), which blocks recasting until it clears.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.rpg.RPGAI;
import me.Ralvimex.mobs.rpg.RPGMob;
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
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellPoisonGobs extends Spell {

    /**
     * Non-null from the start of run() until its delayed task fires, 400 ticks later or 600 in
     * phase 2; canRun() refuses while it is set.
     */
    private BukkitRunnable mRunnable = null;

    Core mPlugin;
    LivingEntity mBoss;
    EntityData mData;

    private ChargeUpManager mChargeUp;

    /**
     * True when the boss was at or below 30% health at the moment this spell was constructed; it
     * is never recomputed, so later health changes do not affect it.
     */
    private boolean mPhase2;

    RPGMob mMob;

    public SpellPoisonGobs(Core plugin, LivingEntity boss, EntityData data) {
        mPlugin = plugin;
        mBoss = boss;
        mData = data;

        // Drives the charge bar; run() advances it once per tick and launches when nextTick()
        // reports completion.
        mChargeUp = new ChargeUpManager(mBoss, 40, ChatColor.GREEN + "Charging " +
                ChatColor.DARK_GREEN + "Venom Gobs...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);

        // Example: 90 health out of 300 max gives 0.3, which counts as phase 2.
        mPhase2 = (mBoss.getHealth() / mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.3);
        // May be null if no mob is registered under this name, in which case impacts spawn no
        // minion.
        mMob = mPlugin.mMobManager.getMob("venom_recluse");
    }

    private void launch(LivingEntity target) {
        // Each launch is scheduled on a timer, so the boss may have died since; this skips the
        // whole launch in that case.
        if (mBoss.isDead() || !mBoss.isValid()) {
            return;
        }


        World world = mBoss.getWorld();
        Location loc = mBoss.getLocation();
        world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 3.0f, 0.6f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 3.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 3.0f, 1.4f);
        ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.2f, 40, loc, 40);
        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0),
                0.1f, 0.1f, 0.1f, 0.175f, 55, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.125f, 35, loc, 40);
        // Warns the target with a title, only if the target is a player.
        Utils.runPlayer(target, player -> {player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"),
                ChatColor.translateAlternateColorCodes('&', "&a[&2Poison Gob Incoming!&a]"), 10, 40, 10);});

        //particles
        new BukkitRunnable() {
            int t = 0;
            // Horizontal heading toward the target, scaled to 0.66 blocks, with a fixed climb of
            // one block per step, so the visual arc rises steeply.
            Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0).normalize().multiply(0.66).setY(1);
            Location loc = mBoss.getLocation().add(0, 1, 0);

            @Override
            public void run() {
                t++;
                // Two steps per tick for 15 ticks gives 30 steps, about 30 blocks up and about 20
                // blocks across; purely visual, since the real hit is computed at the target
                // below.
                for (int i = 0; i < 2; i++) {
                    loc.add(dir);
                    ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.5f, 0.5f, 0.5f, 0.1f, 15, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0),
                            0.5f, 0.5f, 0.5f, 0.1f, 12, loc, 40);
                    ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                            0.6f, 0.6f, 0.6f, 1, 15, loc, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.5f, 0.5f, 0.5f, 0.0f, 15, loc, 40);
                }
                if (t >= 15) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The actual gob arrives one second (20 ticks) after launch, aimed wherever the target is
        // standing at that moment.
        new BukkitRunnable() {

            @Override
            public void run() {
                World world = target.getWorld();
                world.playSound(target.getLocation(), Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, .75f);
                world.playSound(target.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, .8f);
                Location loc = target.getLocation();

                new BukkitRunnable() {
                    int t = 0;
                    // The gob starts 100 blocks above the target's position and falls toward
                    // ogLoc, which stays fixed as the marked landing spot even if the target
                    // moves.
                    Location loc = target.getLocation().add(0, 100, 0);
                    Location ogLoc = target.getLocation();
                    @Override
                    public void run() {
                        t++;
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                                1.0f, 0.1f, 1.0f, 1, 3, ogLoc, 40);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                                1.0f, 0.1f, 1.0f, 0.05f, 2, ogLoc, 40);
                        Location l = ogLoc.clone();
                        // Draws a 15-block-tall dust column (30 points, 0.5 apart) above the
                        // landing spot as a telegraph, refreshed every tick.
                        for (int i = 0; i < 30; i++) {
                            l.add(0, 0.5, 0);
                            ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                                    0.1f, 0.1f, 0.1f, 1, 1, l, 40);
                        }
                        // Falls in 8 sub-steps of 0.25 blocks, 2 blocks per tick, so solid blocks
                        // are checked at quarter-block precision; from 100 blocks up it reaches
                        // the landing height after about 50 ticks.
                        for (int i = 0; i < 8; i++) {
                            loc.subtract(0, 0.25, 0);
                            // Solid blocks more than 2 blocks above the landing spot are ignored,
                            // so the gob passes through ceilings and only lands near or below the
                            // marked height.
                            if (loc.getBlock().getType().isSolid() && loc.getY() - ogLoc.getY() <= 2) {
                                // cancel() stops future ticks but not this one, so the trailing
                                // effects after the loop still play once at the impact point.
                                cancel();
                                // Snaps the impact point onto the top face of the block that was
                                // hit.
                                loc.setY(loc.getBlock().getY() + 1.1);
                                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0),
                                        0, 0, 0, 0.3f, 125, loc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2f,75, loc, 40);
                                ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.2f, 50, loc, 40);
                                ParticleEffect.EXPLOSION_HUGE.display(mBoss, 0, 0, 0, 0.1f, 1, loc, 40);
                                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.8f);
                                world.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.5f, 0.6f);
                                world.playSound(loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.5f, 0.8f);
                                world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.5f, 0.8f);
                                if (mMob != null) {
                                    // Temporarily gives the spawned minion the boss's AI by
                                    // swapping it into the shared mob template, then restores the
                                    // template's own AI right after spawning; the boss object is
                                    // read from entity metadata.
                                    RPGMobBoss boss = (RPGMobBoss) mBoss.getMetadata("MobRPGBossMetakey").get(0).value();
                                    RPGAI old = mMob.mAI;
                                    mMob.mAI = boss.mAI;
                                    LivingEntity entity = mMob.spawnMob(loc, 0.75);
                                    mData.addMinion(entity);
                                    mMob.mAI = old;
                                }
                                // Direct hit: double-multiplier skill damage plus poison to every
                                // target within 4 blocks of the impact.
                                for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 4)) {
                                    MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                                    mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(2));
                                    VelenoBoss.applyPoison(mPlugin, entity, mBoss);
                                }
                                // Lingering pool that relies on loc no longer moving after the
                                // falling task is cancelled; it lasts 200 ticks and damages on t =
                                // 0, 10, …, 190, which is 20 pulses at a 0.25 multiplier.
                                new BukkitRunnable() {
                                    int t = 0;
                                    @Override
                                    public void run() {
                                        if (t % 10 == 0) {
                                            for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 4)) {
                                                MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                                                mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(0.25));
                                            }
                                        }
                                        t++;
                                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 200, 0), 1.5f),
                                                2.0f, 0.1f, 2.0f, 1, 14, loc, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mBoss, 2.0f, 0.1f, 2.0f, 0.05f, 12, loc, 40);
                                        ParticleEffect.SMOKE_LARGE.display(mBoss, 2.0f, 0.1f, 2.0f, 0.1f, 5, loc, 40);
                                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                                                2.0f, 2.5f, 2.0f, 1, 15, loc, 40);
                                        if (t >= 200) {
                                            cancel();
                                        }
                                    }
                                }.runTaskTimer(mPlugin, 0, 1);
                                break;
                            }
                        }
                        // Per-tick trail at the gob's current height; on the impact tick this
                        // plays at the landing point instead.
                        world.playSound(loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.0f, 0.8f);
                        ParticleEffect.EXPLOSION_LARGE.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.5f, 0.5f, 0.5f, 0.1f, 25, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0),
                                0.5f, 0.5f, 0.5f, 0.1f, 12, loc, 40);
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                                0.6f, 0.6f, 0.6f, 1, 10, loc, 40);
                        // If no qualifying solid block is found, the gob is cancelled after 100
                        // ticks, having fallen 200 blocks, with no impact effects.
                        if (t >= 100) {
                            cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin, 20);
    }

    @Override
    public void run() {
        // Sets the recast lockout before anything else, so canRun() returns false for the whole
        // cast and beyond.
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mRunnable = null;
            }
        };
        mRunnable.runTaskLater(mPlugin, mPhase2 ? 600 : 400);
        // A very long, strong slowness roots the boss during the charge; the follow-up task
        // removes it once its launches finish.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
        // Targets within 40 blocks are shuffled so the follow-up gobs pick random victims.
        List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 40);
        Collections.shuffle(targets);
        new BukkitRunnable() {
            World world = mBoss.getWorld();
            int t = 0;
            float pitch = 0.5f;

            @Override
            public void run() {
                // The fizz sound plays every other tick while its pitch rises 0.025 per tick,
                // climbing as the charge builds.
                if (t % 2 == 0) {
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 3, pitch);
                }
                t++;
                pitch += 0.025f;
                ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f),
                        0.4f, 0.3f, 0.4f, 1, 5, mBoss.getLocation(), 40);
                if (mChargeUp.nextTick()) {
                    cancel();
                    mChargeUp.reset();
                    // Assumes the boss is a Creature; its current attack target, if any, gets the
                    // first gob.
                    Creature c = (Creature)mBoss;
                    LivingEntity target = c.getTarget();
                    if (target != null) {
                        launch(target);
                        // Removes the first victim from the list so the follow-up gobs go to other
                        // targets.
                        targets.remove(target);
                    } else {
                        launch(targets.get(0));
                    }
                    // Follow-ups fire every 10 ticks, starting 10 ticks after the first gob; the
                    // slowness is removed either after two follow-ups or when the list runs out,
                    // whichever comes first.
                    new BukkitRunnable() {

                        int t = 0;
                        int launches = 0;

                        @Override
                        public void run() {
                            if (t >= targets.size()) {
                                cancel();
                                mBoss.removePotionEffect(PotionEffectType.SLOW);
                                return;
                            }
                            LivingEntity target = targets.get(t);
                            launch(target);
                            launches++;
                            t++;
                            // Caps follow-ups at two, so each cast throws at most three gobs.
                            if (launches >= (2)) {
                                mBoss.removePotionEffect(PotionEffectType.SLOW);
                                cancel();
                            }
                        }
                    }.runTaskTimer(mPlugin, 10, 10);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public int cooldownTicks() {
        return 200;
    }

    @Override
    public boolean canRun() {
        // Needs the lockout cleared and at least one target within 20 blocks; run() itself gathers
        // targets from a wider 40-block radius.
        return mRunnable == null && Utils.targetsInRange(mBoss, mBoss.getLocation(), 20).size() > 0;
    }
}
