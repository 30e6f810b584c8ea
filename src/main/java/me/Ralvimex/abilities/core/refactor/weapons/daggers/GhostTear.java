/*
 * Implements a dagger blink. The caster is teleported up to 5 blocks along their view, and the
 * enemies along the travelled path are gathered. On arrival the caster makes a forward slash, and
 * then the gathered enemies take path damage. onSuccessfulCast runs four stored cast mechanics in
 * a fixed order: index 0 finds the destination, index 1 collects enemies around the moving path
 * point, index 2 slashes in front of the destination, and index 3 damages whoever was collected
 * but not slashed. The mechanics share state only through mTo, mPoint and mPathEntities, which the
 * cast resets before running them. Ranger players get the Bolt skill in place of this one.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Bolt;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class GhostTear extends Skill {
    /**
     * Blink destination, set by mechanic 0 from a clone of the caster's location, so it carries
     * their yaw and pitch. It is raised 1.15 before the slash, which uses it as both centre and
     * facing.
     */
    private Location mTo = null;
    /**
     * Moving point along the blink path. Mechanic 1 reads it, so it must be set before that
     * mechanic runs.
     */
    private Location mPoint = null;
    /**
     * Enemies met along the path, held without duplicates. The slash removes the ones it hits, so
     * mechanic 3 damages each collected entity at most once.
     */
    private final List<Entity> mPathEntities = new ArrayList<>();

    public GhostTear(Core plugin) {
        super(plugin);
        mId = "Ghost Tear";
        mName = "Ghost Tear";
        mShortName = "GhTe";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        // Two charges, and the skill starts with both available.
        mMaxCharges = 2;
        mCharges = mMaxCharges;
        mLevel = 6;
        mDescription = "Blink forward 5 blocks, dealing %d%% Physical Damage to all enemies in your path. Then slash your dagger upon reappearing, dealing %d%% Physical Damage to all enemies in front of you.";
        // Order matters: index 0 is the path damage and index 1 the slash damage, in the same
        // order as the two %d slots in the description.
        mSkillMultipliers.add(new SkillMultiplier("Blink Path Damage", 0.5, 2.0));
        mSkillMultipliers.add(new SkillMultiplier("Tear Slash Damage", 0.7, 2.0));

        // Find the blink destination, sliding horizontally when hitting a wall
        mCastMechanics.add(() -> {
           // Starts 0.1 above the feet. Each of the 10 steps moves at most 0.5 net, so the blink
           // covers at most 10 × 0.5 = 5 blocks.
           Location loc = mEntity.getLocation().add(0, 0.1, 0);
           Vector dir = loc.getDirection();
           Location to = loc.clone();

           for (int i = 0; i < 10; ++i) {
               to.add(dir.clone().multiply(0.5));
               // Only the block at the new point is tested, so a wall is found when a step lands
               // inside it.
               if (to.getBlock().getType().isSolid()) {
                   // Step back out of the wall, then retry with only the horizontal part of the
                   // direction, so looking down into the floor slides along it instead of
                   // stopping.
                   to.subtract(dir.clone().multiply(0.5));
                   // Once Y is zeroed it stays zeroed for the remaining steps. Looking straight up
                   // or down gives a zero horizontal vector, and the blink stops there.
                   dir.setY(0);
                   if (dir.lengthSquared() == 0.0) {
                       break;
                   }
                   // Normalising keeps the slide step at 0.5 blocks. For example, a 45° downward
                   // look leaves a horizontal length of about 0.71, which would otherwise shrink
                   // each step to about 0.35.
                   dir.normalize();
                   to.add(dir.clone().multiply(0.5));
                   // If the horizontal step is also blocked, the blink ends at the last open
                   // point.
                   if (to.getBlock().getType().isSolid()) {
                       to.subtract(dir.clone().multiply(0.5));
                       break;
                   }
               }
           }

           // A destination is always stored. If no step could move, it equals the start point.
           mTo = to;
           return true;
        });

        // Collect enemies along the blink path
        mCastMechanics.add(() -> {
            // Searches a 1-block box around mPoint. The contains check stops an enemy met at
            // several path points from being added more than once.
            for (Entity e : mPoint.getWorld().getNearbyEntities(mPoint, 1, 1, 1)) {
                if (Utils.canBeDamaged(mEntity, e) && !mPathEntities.contains(e)) {
                    mPathEntities.add(e);
                }
            }

            return true;
        });

        // Slash enemies in front of the destination
        mCastMechanics.add(() -> {
            // The direction includes pitch, so the slash cone follows where the caster was looking
            // when they cast.
            Vector dir = mTo.getDirection();
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            // Box of attack range + 0.5 horizontally and 4 up and down around the raised
            // destination. The cone test below narrows it.
            for (Entity e : mTo.getWorld().getNearbyEntities(mTo, range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(mTo.toVector()).normalize();
                    // Both vectors have unit length, so a dot product above 0.33 keeps targets
                    // within about 71° of the facing. A target straight to the side gives 0 and is
                    // skipped.
                    if (dir.dot(toMobVector) > 0.33) {
                        // The cast requires that canBeDamaged admits only living entities.
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown)));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);
                        // Removing the slashed enemy here keeps mechanic 3 from hitting it again,
                        // so this mechanic must run before that one.
                        mPathEntities.remove(e);
                    }
                }
            }

            // Reports whether anything was slashed, which decides whether the slash hit sounds
            // play.
            return hit;
        });

        // Damage the remaining path enemies
        mCastMechanics.add(() -> {
            boolean hit = false;
            // Only path enemies outside the slash cone remain. An empty list returns false and no
            // sounds play.
            for (Entity ent : mPathEntities) {
                LivingEntity le = (LivingEntity) ent;
                mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .skill(this)
                        .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                hit = true;
            }

            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Clear the previous cast's state so stale targets or points are not reused.
        mTo = null;
        mPathEntities.clear();
        mPoint = null;

        // Taken before the teleport, so it stays the start point of the path walk.
        Location loc = mEntity.getLocation().add(0, 0.1, 0);
        particleEffect(mEntity);
        World world = loc.getWorld();
        mCastMechanics.get(0).execute();

        if (mTo != null) {
            mEntity.teleport(mTo);
            particleEffect(mTo.clone().add(0, 0.9, 0));
            // Push 0.5 along the caster's facing after the teleport, which applied mTo's yaw and
            // pitch.
            mEntity.setVelocity(mEntity.getLocation().getDirection().normalize().multiply(0.5));

            // Half-block step vector for the walk, which starts 0.9 above the starting point.
            Vector dir_to = Utils.getDirectionTo(mTo, loc).multiply(0.5);
            mPoint = loc.clone().add(0, 0.9, 0);
            // The 100-step cap only bounds the walk. A 5-block blink needs about 10 half-block
            // steps.
            for (int i = 0; i < 100; ++i) {
                mPoint.add(dir_to);

                ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.25f, 0.4f, 0.4f, 0, 2, mPoint, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.2f, 0.4f, 0.2f, 0.1f, 4, mPoint, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.1f, 0.4f, 0.1f, 0, 1, mPoint, 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(185, 185, 185), 1.75f),
                        0.2f, 0.4f, 0.2f, 1, 30, mPoint, 40);

                // Stop within 1 block of the destination. This last point is drawn, but its
                // enemies are not collected because mechanic 1 runs after this check.
                if (mPoint.distance(mTo) < 1.0) {
                    break;
                }

                mCastMechanics.get(1).execute();
            }

            // mTo is changed in place. From here on it sits 1.15 higher, and mechanic 2 searches
            // around this raised point.
            mTo.add(0, 1.15, 0);
            world.playSound(mTo, Sound.ITEM_TRIDENT_THROW, 1, 1.2f);
            world.playSound(mTo, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.2f);
            // Same reach formula as mechanic 2, so the drawn arc matches the slash range.
            double range = mParameters.getAttackRange() + 0.5;
            Utils.drawHalfArc(mPlugin, mTo.clone(), range - 1, 18, 30, 180, isHandMirrored(), 5, 0, 0,
                    0.225, ((loc1, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                                Constants.WEAPON_SKILL_COLOR, rings / 4.0), 0.75f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, loc1, 40);
                        // Rings 2 and up add sparks, magic crits and ash, and rings 3 and up also
                        // add smoke.
                        if (rings >= 2) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, loc1, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, loc1, 40);
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 3, loc1, 40);
                            if (rings >= 3) {
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 1, loc1, 40);
                            }
                        }
                    }));

            // Dual wielders get a second arc with the hand side flipped.
            if (mData.isDualWielding()) {
                Utils.drawHalfArc(mPlugin, mTo.clone(), range - 1, 18, 30, 190, !isHandMirrored(), 5, 0, 0,
                        0.225, ((loc1, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                                    Constants.WEAPON_SKILL_COLOR, rings / 5.0), 0.75f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, loc1, 40);
                            if (rings >= 2) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, loc1, 40);
                                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, loc1, 40);
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 3, loc1, 40);
                                if (rings >= 3) {
                                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 1, loc1, 40);
                                }
                            }
                        }));
            }

            // The slash must run before path damage. Reversing them would let slashed enemies also
            // take path damage.
            if (mCastMechanics.get(2).execute()) {
                world.playSound(mTo, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
                world.playSound(mTo, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
                world.playSound(mTo, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
                world.playSound(mTo, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            }

            if (mCastMechanics.get(3).execute()) {
                world.playSound(mTo, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.4f);
                world.playSound(mTo, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            }
        }
    }

    /**
     * Plays the burst 1 block above the entity's feet.
     */
    private void particleEffect(LivingEntity entity) {
        particleEffect(entity.getLocation().add(0, 1, 0));
    }

    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075f, 10,  loc,40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);

        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.65f, 45, loc, 40);
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.2f);
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData pData) {
            if (pData.getClassType() == ClassType.RANGER) {
                return new Bolt(mPlugin);
            }
        }
        return this;
    }
}
