/*
 * Casts a spear skill that puts a timed status on the caster and then stabs nine times in quick
 * succession at one damageable entity along the caster's line of sight. The constructor registers
 * two cast mechanics. Mechanic 0 ray-traces, damages the hit entity and records where it was hit
 * in mHit. Mechanic 1 applies the TenaciousBarrageAttackSpeed status. onSuccessfulCast plays the
 * opening effects, runs mechanic 1 once, then starts a timer that draws two curved stab trails and
 * runs mechanic 0 on each of its nine runs.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.TenaciousBarrageAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class TenaciousBarrage extends Skill {
    private static final Random RANDOM = new Random();

    /**
     * Copy of the target's location at the most recent hit. It stays null until mechanic 0 first
     * connects.
     */
    private Location mHit = null;

    public TenaciousBarrage(Core plugin) {
        super(plugin);

        mId = "Tenacious Barrage";
        mName = "Tenacious Barrage";
        mShortName = "TeBa";
        mCooldown = 240;
        mWeaponType = WeaponType.SPEAR;
        mMana = 12;
        mLevel = 10;
        mDescription = "Lose 50%% movement speed and rapidly thrust your spear outward 9 times, dealing %d%% Physical Damage per thrust to a single enemy.";

        // One ninth (about 0.111) is the per-thrust share, matching the nine timer runs that each
        // call mechanic 0 once.
        mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", (double) 1 / 9, 1));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.25, 0);
            World world = loc.getWorld();
            double range = mParameters.getAttackRange();

            // The ray starts 1.25 blocks above the feet and uses the caster's plain look
            // direction, not the jittered one the timer draws. Fluids are ignored, passable blocks
            // are skipped, the ray is widened by 0.4, and only entities passing canBeDamaged
            // count.
            RayTraceResult result = loc.getWorld()
                    .rayTrace(loc, mEntity.getLocation().getDirection(), range, FluidCollisionMode.NEVER, true, 0.4,
                            entity -> Utils.canBeDamaged(mEntity, entity));
            // A block hit also yields a non-null result, so the entity is checked separately. A
            // miss returns false and leaves mHit unchanged.
            if (result != null && result.getHitEntity() != null) { // Hit entity check
                LivingEntity target = (LivingEntity) result.getHitEntity();

                mData.skillDamage(new DamageParameters(target).attackParameters(mParameters)
                        .damageMultiplier(
                                mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)
                        )
                        .skill(this));

                Location l = target.getLocation();
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 1.15F);
                world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15F);
                ParticleEffect.CRIT.display(target, 0, 0, 0, 0.65F, 12, l, 40);

                mHit = l.clone();
                return true;
            }
            return false;
        });

        mCastMechanics.add(() -> {
            TemporaryStatus status = mData.addTemporaryStatus(new TenaciousBarrageAttackSpeed(mPlugin));
            // mTime and mEntity are filled in on the instance returned by addTemporaryStatus
            // before run() is called on it.
            status.mTime = 27;
            status.mEntity = mEntity;
            status.run();

            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = mEntity.getWorld();

        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.9F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.8F);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.25F);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 25, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15F, 45, loc, 40);

        double range = mParameters.getAttackRange();

        // The status is applied once, before the first thrust, rather than on every tick.
        mCastMechanics.get(1).execute();

        // Fires immediately and then every 3 ticks, so the nine thrusts span 24 ticks from first
        // to last.
        new BukkitRunnable(){
            int t = 0;
            final int[] angles = {-45, 135};

            @Override
            public void run() {
                // Ends the barrage early once the caster's data reports death, dropping the
                // remaining thrusts.
                if (mData != null && mData.isDead()) {
                    this.cancel();
                    return;
                }

                t++;

                Location loc = mEntity.getLocation().add(0, 1.25, 0);
                World world = loc.getWorld();
                Vector dir = loc.getDirection();
                // nextInt(-15, 16) yields a whole number from -15 to 15 inclusive for each axis,
                // so each thrust's trail points a little differently. Only the visuals use this
                // direction.
                dir = VectorUtils.rotateXAxis(dir, RANDOM.nextInt(-15, 16));
                dir = VectorUtils.rotateYAxis(dir, RANDOM.nextInt(-15, 16));
                loc.setDirection(dir);

                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25F + RANDOM.nextFloat(0.25F));

                for (int angle : angles) {
                    // angle is a copy, so the array never changes. Tick 1 draws -45 and 135, tick
                    // 2 draws 45 and -135, and so on, alternating sides.
                    angle *= (t % 2 == 0) ? -1 : 1;
                    Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120,
                            false, 2, 0, 0, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                new Particle.DustOptions(
                                        Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 2.0),
                                        1 + 0.05F * ring
                                ), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 1) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
                        }
                    });
                }

                // mHit is read only when execute returned true, which means mechanic 0 has just
                // set it for this thrust.
                if (mCastMechanics.get(0).execute()) {
                    world.playSound(mHit, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 1.15F);
                    world.playSound(mHit, Sound.ITEM_TRIDENT_HIT, 1, 1.15F);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.65F, 12, mHit, 40);
                }

                // t is incremented before this test, so the timer stops after exactly nine runs.
                if (t >= 9) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 3);
    }
}
