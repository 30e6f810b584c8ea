/*
 * Dashes the caster up to 5 blocks along their look direction, launches them with upward momentum,
 * then arms a fan of three thrown daggers. Cast mechanic 0 computes the dash end into mTo.
 * onSuccessfulCast teleports the caster, draws the trail and starts a per-tick timer. Either the
 * next melee swing (onAutoAttack) or the timer's 40-tick timeout calls throwDaggers, whose
 * projectiles run cast mechanic 1 to deal lightning damage on hit. mThrowActive is the flag shared
 * by all three paths, so only one of them throws per cast.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Bolt extends Skill {

    /**
     * Yaw offsets in degrees for the fan. The 0 entry uses the exact look direction, and the
     * others are rotated copies of it.
     */
    private static final int[] ANGLES = new int[]{-10, 0, 10};

    /**
     * Set after a dash. Whichever of onAutoAttack or the timer sees it first clears it and throws.
     */
    private boolean mThrowActive = false;
    /**
     * Copy of the held item, taken at cast time and used as the model for each thrown dagger.
     */
    private ItemStack mItem = null;
    private Location mTo = null;
    /**
     * Pending auto-throw timer. It is cancelled before a new one starts, so repeated casts never
     * leave two timers running.
     */
    private BukkitRunnable mRunnable = null;

    public Bolt(Core plugin) {
        super(plugin);
        mId = "Bolt";
        mName = "Bolt";
        mShortName = "BOLT";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mDescription = "Bolts forward 5 blocks, exiting with momentum. Your next melee attack within 2 seconds will throw a fan of 3 Daggers, each dealing %d%% Physical Lightning Damage to enemies hit.";
        mNote = "Not throwing the daggers within 2 seconds will auto-cast it.";

        // Index 0 is read by the damage mechanic below.
        mSkillMultipliers.add(new SkillMultiplier("Bolt Throw Damage", 0.7, 2.0));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 0.1, 0);
            Vector dir = loc.getDirection();
            Location to = loc.clone();

            // Walks forward in 0.5-block steps, 10 steps or 5 blocks at most. On entering a solid
            // block it backs out, flattens the direction to horizontal and retries, so aiming at
            // the floor slides the dash along it. The flattened direction is kept for the
            // remaining steps. A second solid hit stops the walk at the last free point.
            for(int i = 0; i < 10; i++) {
                to.add(dir.clone().multiply(0.5));

                if(to.getBlock().getType().isSolid()) {
                    to.subtract(dir.clone().multiply(0.5));

                    dir.setY(0);
                    // Looking straight up or down leaves no horizontal part, and normalizing a
                    // zero vector would give NaN, so the walk ends here.
                    if (dir.lengthSquared() == 0.0) {
                        break;
                    }
                    dir.normalize();

                    to.add(dir.clone().multiply(0.5));

                    if(to.getBlock().getType().isSolid()) {
                        to.subtract(dir.clone().multiply(0.5));
                        break;
                    }
                }
            }

            // Assigned on every path, including a dash that did not move.
            mTo = to;
            return true;
        });

        // Runs against the target set by executeMechanicWithTarget. Non-living targets are skipped
        // and return false.
        mCastMechanics.add(() -> {
            Entity target = getMechanicTarget();
            if(target instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le)
                    .attackParameters(mParameters)
                    .skill(this)
                    .element(AbilityElement.LIGHTNING)
                    .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                return true;
            }

            return false;
        });
    }

    /**
     * Fires one projectile per ANGLES entry from 1.25 blocks above the feet. The shared hits list
     * lets each entity take damage at most once per fan, even if several daggers reach it.
     */
    private void throwDaggers() {
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = mEntity.getWorld();

        double range = mParameters.getAttackRange();

        // Two mirrored particle arcs at 15 and 165 degrees, with a radius 0.5 below the attack
        // range.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 15, 45, 180, isHandMirrored(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 3.0), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, l,40);
            if(rings >= 2) ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
        });
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 165, 45, 180, isHandMirrored(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 3.0), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, l,40);
            if(rings >= 2) ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
        });

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.4f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.4f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.25f, 0.75f);

        List<UUID> hits = new ArrayList<>();

        for(int angle : ANGLES) {
            if(angle != 0) {
                // For example, angle 10 gives 100 degrees, roughly (-0.17, 0, 0.98), a unit vector
                // near +Z. It is then rotated by the caster's pitch and yaw to follow where they
                // look.
                double radian = Math.toRadians(90 + angle);
                Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));

                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                throwDagger(mItem, loc, vec, hits);
            } else {
                throwDagger(mItem, loc, loc.getDirection(), hits);
            }
        }
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // Clearing the flag first consumes the throw and makes the timer cancel itself on its next
        // tick. setNoAttack replaces the normal melee hit with the throw.
        if(mThrowActive) {
            mThrowActive = false;
            event.setNoAttack(true);

            throwDaggers();
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared so a destination from an earlier cast cannot be reused if the mechanic sets
        // nothing.
        mTo = null;
        mItem = mEntity.getEquipment().getItemInMainHand().clone();

        // Captured before the teleport as the start of the trail.
        Location loc = mEntity.getLocation().add(0, 0.1, 0);

        particleEffect(mEntity);
        mCastMechanics.get(0).execute();

        if(mTo != null) {

            mEntity.teleport(mTo);
            particleEffect(mTo.clone().add(0, 0.9, 0));

            // Keeps the look direction's horizontal part and forces Y to 0.65 for the upward
            // launch. Looking steeply up or down therefore gives little forward push.
            mEntity.setVelocity(mEntity.getLocation().getDirection().normalize().multiply(1).setY(0.65));

            // Points from the start to the destination, so the trail below is drawn from the
            // origin toward the target.
            Vector dir_to = Utils.getDirectionTo(mTo, loc).multiply(0.5);
            Location point = loc.clone().add(0, 0.9, 0);

            // Steps 0.5 blocks toward mTo and stops within 1 block of it. A full 5-block dash
            // needs about 10 steps, and the 100 cap only bounds the loop.
            for(int i = 0; i < 100; i++) {
                point.add(dir_to);

                ParticleEffect.REVERSE_PORTAL.display(mEntity, 0.2f, 0.4f, 0.2f, 0.15f, 10, point, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.1f, 0.4f, 0.1f, 0, 1, point, 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.5), 1.15f), 0.2f, 0.4f, 0.2f, 1, 30, point,40);

                if(point.distance(mTo) < 1) break;
            }

            if(mRunnable != null) mRunnable.cancel();
            mThrowActive = true;

            mRunnable = new BukkitRunnable() {
                int t = 0;

                @Override
                public void run() {
                    // Stops drawing once a melee swing has consumed the throw.
                    if(!mThrowActive) {
                        cancel();
                        return;
                    }

                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.33), 1.15f), 0.2f, 0.4f, 0.2f, 1, 2, mEntity.getLocation().add(0, 1, 0),40);

                    t++;
                    // 40 ticks at one run per tick is 2 seconds. If no swing has happened by then,
                    // the daggers are thrown anyway.
                    if(t >= 40) {
                        cancel();
                        mRunnable = null;
                        mThrowActive = false;

                        throwDaggers();
                    }
                }
            };

            mRunnable.runTaskTimer(mPlugin, 0, 1);
        }
    }

    private void particleEffect(LivingEntity entity) {
        particleEffect(entity.getLocation().add(0, 1, 0));
    }

    /**
     * Burst of smoke, crit particles and sounds, used at both dash ends.
     */
    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075f, 10, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc,40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65f, 45, loc,40);

        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.45f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1f, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 1.2f);
    }

    private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
        ItemStack dagger = item.clone();
        World world = loc.getWorld();

        // thrown dagger model is offset from the held one
        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));

        // Skips entities already struck by this fan and any that Utils.canBeDamaged rejects for
        // the caster.
        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> !hits.contains(e.getUniqueId()) &&  Utils.canBeDamaged(mEntity, e));
        projectile.setRange(6);

        projectile.setOnLand(obj -> {
            Location l = (Location) obj;

            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);

            // Block crack particles take the type of the block the projectile landed on.
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l, 40);
        });

        // Damage is applied before the UUID is recorded. Later daggers in the same fan are then
        // filtered out for this entity.
        projectile.onHit((e, l) -> {
            executeMechanicWithTarget(mCastMechanics.get(1), e);

            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.3f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);

            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);

            hits.add(e.getUniqueId());
        });

        projectile.setFlat(true);

        projectile.onTick(obj -> {
            Location l = (Location) obj;

            // Places three sparks behind the current position at one-third block spacing, opposite
            // the velocity.
            for(int i = 0; i < 3; i++) {
                l.add(projectile.getVelocity().normalize().multiply(-0.333));

                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });

        // Launch velocity is the direction scaled by 3. The fan directions have unit length, so
        // all three daggers start at the same speed.
        projectile.shoot(loc, dir.clone().multiply(3));
    }
}
