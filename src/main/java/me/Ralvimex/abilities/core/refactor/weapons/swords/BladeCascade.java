/*
 * Casts a sword skill that strikes the first damageable entity in front of the caster and, on a
 * hit, follows with a timed flurry on that same entity. Mechanic 0 ray-traces for the target,
 * deals first-strike damage and stores the entity in mTarget. Mechanic 1 deals rapid-strike damage
 * to whatever mTarget holds. onSuccessfulCast draws four curved stab trails, runs mechanic 0, and
 * only on a hit schedules a five-run animation that calls mechanic 1 on three of those runs.
 * mTarget is the state shared by both mechanics and the animation, so mechanic 1 must come after a
 * successful mechanic 0.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BladeCascade extends Skill {

    /**
     * Entity marked by the last successful mechanic 0 run. A ray that finds nothing leaves the old
     * value in place, which is why the flurry is gated on mechanic 0 returning true.
     */
    private LivingEntity mTarget;

    public BladeCascade(Core plugin) {
        super(plugin);

        mId = "Blade Cascade";
        mName = "Blade Cascade";
        mShortName = "BlCa";
        mCooldown = 180;
        mWeaponType = WeaponType.SWORD;
        mMana = 9;
        mLevel = 10;
        mDescription =
                "Thrust your sword forward marking the first enemy hit as your target, dealing %d%% Physical Damage. Then, after 0.5 " +
                        "seconds, " +
                        "rapidly strikes the target three times, dealing %d%% Physical Damage per strike.";

        // Index 0 is the opening thrust at 0.1 and index 1 the rapid strike at 0.9. The mechanics
        // fetch them by these positions, so the add order matters.
        mSkillMultipliers.add(new SkillMultiplier("First Strike Damage", 0.1, 1));
        mSkillMultipliers.add(new SkillMultiplier("Rapid Strike Damage", 0.9, 1, 3));

        mCastMechanics.add((SkillMechanicCast) () -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = loc.getDirection();
            // Reaches half a block past the attack range. onSuccessfulCast repeats the same +0.5
            // so the drawn trails match the ray's reach.
            double range = mParameters.getAttackRange() + 0.5;

            // Only entities are traced, so blocks do not stop this ray. It is 0.5 wide, and the
            // filter rejects anything canBeDamaged refuses.
            RayTraceResult result = world.rayTraceEntities(loc, dir, range,
                    0.5, entity -> Utils.canBeDamaged(mEntity, entity));

            if (result != null) {
                // The cast relies on the filter passing only living entities. getHitEntity can
                // still return null, which the next line checks.
                mTarget = (LivingEntity) result.getHitEntity();
                if (mTarget != null) {
                    mData.skillDamage(new DamageParameters(mTarget).skill(this).damageMultiplier(
                            mSkillMultipliers.get(0)
                                    .multiplyBasePotency(getSkillPotency(), mCooldown)
                    ).attackParameters(mParameters));
                    return true;
                }
            }

            return false;
        });


        mCastMechanics.add((SkillMechanicCast) () -> {
            // Returns false without dealing damage if no target has ever been marked.
            if (mTarget != null) {
                mData.skillDamage(new DamageParameters(mTarget)
                        .skill(this)
                        .damageMultiplier(
                                mSkillMultipliers.get(1)
                                        .multiplyBasePotency(getSkillPotency(), mCooldown)
                        ).attackParameters(mParameters));

                return true;
            }

            return false;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        Vector dir = loc.getDirection();
        double range = mParameters.getAttackRange() + 0.5;

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 1.1F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.5F);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 1);

        double baseSize = 0.8;

        // The four trails differ only in angle: 45, -45, 135 and -135. Each blends from the weapon
        // skill colour toward white with ring/5.0 as the blend value (ring 2 gives 0.4). Dust size
        // grows 0.05 per ring from 0.8, and sparks are added from ring 1 on. They are drawn
        // whether or not the thrust connects.
        Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120,
                false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0),
                            (float) (baseSize + 0.05F * ring)
            ), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120,
                false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0),
                            (float) (baseSize + 0.05F * ring)
                    ), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120,
                false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0),
                            (float) (baseSize + 0.05F * ring)
                    ), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120,
                false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0),
                            (float) (baseSize + 0.05F * ring)
                    ), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
            }
        });

        // Follow-up effects and the flurry happen only when mechanic 0 hit, which also means
        // mTarget is non-null here.
        if (mCastMechanics.get(0).execute()) {
            Location eloc = mTarget.getLocation().add(0, mTarget.getHeight() / 2.0, 0);

            ParticleEffect.CRIT_MAGIC.display(mTarget, 0, 0, 0, 0.8F, 50, eloc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(mTarget, 0, 0, 0, 0.2F, 8, eloc, 40);
            ParticleEffect.END_ROD.display(mTarget, 0, 0, 0, 0.15F, 8, eloc, 40);

            world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25F, 1);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 1);

            // Starts 10 ticks after the hit (half a second at 20 ticks per second), then runs
            // every tick. t indexes the three arrays on each run, so each needs at least five
            // entries.
            new BukkitRunnable(){
                final int[] yaws = {30, -40, 0, 80, -60};
                final int[] pitches = {50, -25, 5, 60, 20};
                final int[] angles = {-70, 30, -50, 10, -160};
                // Rises 0.125 per strike, so throw pitch goes 1.0, 1.25, 1.5 and return pitch goes
                // 1.2, 1.325, 1.45 across the three strikes.
                float soundPitch = 0;
                int t = 0;
                float speed = 1.5F;

                @Override
                public void run() {
                    // Recomputed every run so the bursts follow the target at half its height. Yaw
                    // is the caster's facing captured at cast time, and pitch is flattened to 0.
                    Location eloc = mTarget.getLocation().add(0, mTarget.getHeight() / 2.0, 0);
                    eloc.setPitch(0);
                    eloc.setYaw(loc.getYaw());

                    if (t == 0) {
                        world.playSound(eloc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 0.9F);
                    }

                    // t is even at 0, 2 and 4, giving exactly three rapid strikes.
                    if (t % 2 == 0) {
                        world.playSound(eloc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1 + soundPitch * 2);
                        world.playSound(eloc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.2F + soundPitch);

                        soundPitch += 0.125F;

                        // A target that has died or become invalid since the first hit takes no
                        // more damage, but the particle bursts below still play at its location.
                        if (mTarget.isValid() && !mTarget.isDead() && mCastMechanics.get(1).execute()) {
                            world.playSound(eloc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8F);
                        }
                    }

                    Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t], 0.5,
                            yaws[t], pitches[t], 0, -0.18, 0.5,
                            30, speed, false, ParticleEffect.CRIT);

                    Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t], 0.5,
                            yaws[t], pitches[t], 0, -0.18, 0.5,
                            40, speed + 0.15F, false, ParticleEffect.ELECTRIC_SPARK);

                    ParticleEffect.END_ROD.display(mEntity, 0, 0, 0, 0.15F, 6, eloc, 40);

                    // Burst speed climbs 0.1 per run, from 1.5 on the first run to 1.9 on the
                    // fifth. The closing burst then uses 2.0.
                    speed += 0.1F;

                    t++;
                    // After the fifth run t is 5, so the finale reads index t - 1 = 4, the last
                    // entry of each array, before cancelling.
                    if (t >= 5) {
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.3F, 20, eloc, 40);
                        Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t - 1], 0.75,
                                yaws[t - 1], pitches[t - 1], 0, -0.18, 0.5,
                                50, speed, false, ParticleEffect.CRIT);
                        this.cancel();
                    }
                }
            }.runTaskTimer(mPlugin, 10, 1);
        }
    }
}
