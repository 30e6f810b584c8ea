/*
 * Defines a dagger skill that strikes five times in quick succession. The constructor registers
 * one cast mechanic. That mechanic damages each damageable entity inside a forward cone around the
 * caster and reports whether it struck anything. onSuccessfulCast starts a repeating task that
 * runs five times; each run plays sounds, draws a particle arc from per-slash tables and calls the
 * mechanic again. getOverride substitutes Scatter when the caster is a player of the Ranger class.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Scatter;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Flurry extends Skill {

    public Flurry(Core plugin) {
        super(plugin);
        mId = "Flurry";
        mName = "Flurry";
        mShortName = "FLU";
        mCooldown = 100;
        mWeaponType = WeaponType.DAGGER;
        mMana = 5;
        mLevel = 2;
        mDescription = "Unleash a flurry of 5 slices, each dealing %d%% Physical Damage to all enemies in a cone.";

        // This is the only multiplier, so the mechanic reads it back as index 0. Each hit's damage
        // multiplier comes from multiplyBasePotency with the current skill potency and mCooldown.
        mSkillMultipliers.add(new SkillMultiplier("Slice Damage", 0.75, 2, 5));

        // Returns true when at least one entity was damaged. Caster position and look direction
        // are read again on every call, so each slash aims wherever the caster faces on that tick.
        mCastMechanics.add(() -> {
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            // The search box spans range horizontally and 3 vertically around the caster's feet.
            // The cone test is measured from a point 1.15 above the feet.
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;

            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 3, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // between them. A value above 0.4 accepts targets within about 66 degrees of
                    // the look direction, a cone roughly 132 degrees wide.
                    if (dir.dot(toMobVector) > 0.4) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(this.getSkillPotency(), mCooldown)).skill(this));
                        Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8F, 30, eloc, 40);
                        // Once set, hit stays true for the rest of the loop, so a single struck
                        // entity is enough for the mechanic to report success.
                        hit = true;
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {

        double range = mParameters.getAttackRange() + 0.5;

        // The task has delay 0 and period 2, so the first slash fires immediately. The remaining
        // four follow every 2 ticks, and the fifth run cancels the task.
        new BukkitRunnable() {
            int slashes = 0;
            boolean mirror = false;
            // The four tables hold one entry per slash. They are indexed with slashes - 1 because
            // slashes is incremented before use, so the fifth run reads index 4. Adding slashes
            // requires longer tables and updated checks against 5.
            final int[] angles = new int[]{210, 325, 125, 350, 230};
            final float[] anglePitch = new float[]{0, -10, 0, 0, 0};
            final float[] soundPitch = new float[]{ 1.1F, 1.3F, 1.5F, 1.75F, 1.1F };
            final double[] height = new double[]{ 0.3, -0.2, 0, 0.6, 0 };

            public void run() {
                slashes++;

                Location loc = mEntity.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.45F);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.1F);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, soundPitch[slashes - 1]);

                loc.add(0, height[slashes - 1], 0);

                //Show a moving arc of particles to depict the range of the skill
                Utils.drawHalfArc(mPlugin, loc, range - 1, angles[slashes - 1], 0, slashes == 5 ? 160 : 140, isHandMirrored(), 4, 10, anglePitch[slashes - 1],
                        0.2, (l, rings) -> {
                            // The callback runs for each arc point. Rings shifts the colour along
                            // the transition by rings / 4 and grows the dust by 0.1 per ring; for
                            // example, ring 2 gives transition 0.5 and size 0.95. From ring 2
                            // sparks are added, and from ring 3 ash.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4.0),
                                    0.75F + 0.1f * rings), 0,0,0, 1, 1, l, 40.0);
                            if (rings >= 2) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                                ParticleEffect.CRIT_MAGIC.display(mEntity, 0,0,0,0.3f,1,l,40);
                                if (rings >= 3) {
                                    ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 2, l, 40);
                                }
                            }
                        }
                );

                //Damage all mobs in the cone
                if (mCastMechanics.get(0).execute()) {
                    // These sounds play only when the mechanic reported a hit on this slash.
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1);
                    if (slashes >= 5) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.9f);
                    }
                }
                mirror = !mirror;

                // cancel only stops future runs. The rest of this run still executes, so the
                // closing sounds and bursts play exactly once.
                if (slashes >= 5) {
                    this.cancel();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25F, 1.5F);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25F, 1.65F);
                    Location l = mEntity.getLocation().add(0, 0.1, 0);
                    l.setPitch(0);
                    l.setYaw(0);
                    Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0,
                            0.1, 0,0, 70, 2, false, ParticleEffect.CRIT_MAGIC);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
                }

            }
        }.runTaskTimer(mPlugin, 0, 2);


    }


    @Override
    public Skill getOverride(LivingEntity entity) {
        // A new Scatter is returned only for a PlayerData of class Ranger. Non-player entities,
        // and a null result (instanceof fails on null), keep this skill.
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData) {
            PlayerData pData = (PlayerData) data;
            if (pData.getClassType() == ClassType.RANGER) {
                return new Scatter(mPlugin);
            }
        }
        return this;
    }
}
