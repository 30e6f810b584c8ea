/*
 * Axe skill that, once cast, spins a particle arc around the caster for 60 ticks and damages
 * nearby enemies six times. onSuccessfulCast first starts the movement status through the second
 * cast mechanic. It then schedules a repeating task that calls the first cast mechanic every 10
 * ticks and advances the arc 30 degrees per tick. mRunnable is the shared state between the task
 * and onRecast. It is non-null only while the task is scheduled, so a recast can stop the spin
 * early.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WhirlwindMovement;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Whirlwind extends Skill {
    /**
     * Set when the spin starts and reset to null by the task's cancel override, so a non-null
     * value always means a spin is running.
     */
    private BukkitRunnable mRunnable = null;
    
    private static final Random RANDOM = new Random();
    
    public Whirlwind(Core plugin) {
        super(plugin);
        mId = "Whirlwind";
        mName = "Whirlwind";
        mShortName = "WHIRL";
        mCooldown = 240;
        mWeaponType = WeaponType.AXE;
        mMana = 12;
        mLevel = 4;
        mDescription = "Gain 20%% Movement Speed and spin your axe around you six times over the next 3 seconds, dealing %d%% Physical Damage per " +
                "hit to all nearby enemies. Casting a skill or casting Whirlwind again while spinning will cancel Whirlwind.";
        
        // Index 0 is the multiplier each damage tick reads through getSkillMultiplier.
        mSkillMultipliers.add(new SkillMultiplier("Whirlwind Damage", 0.8, 2d, 6));
        
        // Damage mechanic, called by the spin task at t = 0, 10, 20, 30, 40 and 50.
        mCastMechanics.add(() -> {
            double range = mParameters.getAttackRange();
            
            // getNearbyEntities takes half-extents, so the box is 2 × range wide on both
            // horizontal axes and 6 blocks tall, centred on the caster.
            for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast depends on canBeDamaged passing only for entities that are
                    // LivingEntity instances.
                    LivingEntity entity = (LivingEntity) e;
                    
                    mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).
                            damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    
                    Location l = entity.getLocation().add(0, 1, 0);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.2F, 30, l, 40);
                }
            }
            
            return true;
        });
        
        // Movement mechanic: 60 ticks matches the lifetime of the spin task, so the speed bonus
        // and the spin end together unless the spin is cancelled.
        mCastMechanics.add(() -> {
            TemporaryStatus status = mData.addTemporaryStatus(new WhirlwindMovement(plugin));
            status.mEntity = mEntity;
            status.mTime = 60;
            status.run();
            
            return true;
        });
    }
    
    @Override
    public boolean onRecast() {
        // Casting Whirlwind again while spinning stops the spin instead of starting a new one.
        if (mRunnable != null) {
            // Returns true only when a running spin was stopped. With no spin active it returns
            // false.
            mRunnable.cancel();
            return true;
        }
        return false;
    }

    @Override
    protected void onSuccessfulCast() {
        double range = mParameters.getAttackRange();
        World world = mEntity.getWorld();
        // Flips the sign of every arc angle below, which reverses the direction of the spin for a
        // mirrored hand.
        boolean mirror = isHandMirrored();
        // Half a degree in radians
        double radiusInc = 0.008726646259971648;

        // Runs before the task is scheduled, so the movement status is already active on the first
        // spin tick.
        mCastMechanics.get(1).execute();
        
        mRunnable = new BukkitRunnable() {
            int t = 0;
            
            double rotation = 0;
            // Inner ring radius. The eight rings step out by 0.25 each; with a range of 4, the
            // rings run from 3 to 4.75 blocks.
            final double radius = range - 1;
            
            double degrees = 0;
            double y = 0;
            
            double pi = 0;
            
            @Override
            public void cancel() {
                super.cancel();
                
                mRunnable = null;
            }
            
            @Override
            public void run() {
                Location loc = mEntity.getLocation().add(0, 1, 0);
                
                // t is checked before it is incremented, so the first hit lands immediately. Over
                // 60 runs this gives exactly six hits.
                if (t % 10 == 0) {
                    mCastMechanics.get(0).execute();
                }
                
                // Plays at t = 0, 15, 30 and 45, four times per spin.
                if (t % 15 == 0) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 0.7f);
                }
                
                // Incrementing before the end check makes the task run exactly 60 times: t goes
                // 0..59 on entry and reaches 60 on the last run.
                t++;
                
                // Reset every tick, so the sweep and arrow sounds play once per tick, on the first
                // ring point drawn.
                boolean sound = false;
                
                // Six angle steps of 5 degrees per tick, for example 0, 5, ..., 25. With degrees
                // advancing 30 each tick, 60 ticks sweep 1800 degrees, which is five full turns.
                for (double d = degrees; d < degrees + 30; d += 5) {
                    double radian1 = FastMath.toRadians(mirror ? d : -d);
                    Location l;
                    
                    for (int ring = 0; ring < 8; ring++) {
                        // X always points east, y is up, z is south.
                        Vector vec = new Vector(FastMath.cos(radian1) * (radius + (ring * 0.25)),
                                Math.sin(Math.toRadians(y)) * (1), FastMath.sin(radian1) * (radius + (ring * 0.25)));
                        // Apply player yaw.
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() - 120f);
                        l = loc.clone().add(vec);

                        if (!sound) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f + (RANDOM.nextFloat() * 0.5f));
                            world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f + (RANDOM.nextFloat() * 0.5f));

                            sound = true;
                        }
                        
                        // 1-based ring index. The colour fraction rings/8 runs from 0.125 to 1,
                        // and the dust size runs from 1.3 to 2.0.
                        int rings = ring + 1;
                        
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8d), 1.2f + (0.1f * rings)),
                                0, 0, 0, 1, 1, l, 40);
                        
                        // Only the outer five rings (rings 4 to 8) get the ash and crit sparkle.
                        if (rings >= 4) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40);
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40);
                            
                            // Rings 7 and 8 only. For d = 0, 5, 10, 15, 20, 25, CLOUD is drawn at
                            // 0 and 15, and SWEEP_ATTACK at 10 and 20.
                            if (rings >= 7) {
                                if (d % 15 == 0) {
                                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.075f, 1, l, 40);
                                } else if (d % 10 == 0) {
                                    ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.2f, 0.2f, 0.2f, 0, 1, l, 40);
                                }
                            }
                        }
                    }
                    
                    pi += radiusInc * 4;
                    // y never resets and grows by 15 per tick. The sine of y in degrees bobs the
                    // arc between -1 and +1 block, completing a cycle every 24 ticks.
                    y += 5 / 2d;
                }
                
                degrees += 30;
                
                // After the 60th run t is 60. cancel() both stops the task and clears mRunnable.
                if (t >= 60) {
                    cancel();
                }
            }
        };
        
        // Starts with no delay and repeats every tick on the main thread.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }
}
