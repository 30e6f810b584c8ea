/*
 * A dagger skill whose cast copies the main-hand item, launches the caster backward and arms a
 * one-shot throw flag. The next auto attack consumes the flag, cancels the normal hit and throws
 * three dagger projectiles in a fan. If no auto attack comes within 40 ticks, a repeating task
 * clears the flag and throws them itself. Each projectile hit runs the single cast mechanic, which
 * deals multiplied skill damage. A hit list shared by the three daggers of one throw keeps an
 * entity from being damaged by more than one of them.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.objects.AbilityProjectile;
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

public class FleetingThrow extends Skill {
    /**
     * Yaw offsets in degrees for the fan. The 0 entry throws along the look direction as it is,
     * and the others are built from a horizontal vector that is then rotated by the caster's pitch
     * and yaw.
     */
    private static final int[] ANGLES = new int[] {-10, 0, 10};

    /**
     * Set by onSuccessfulCast and cleared by whichever comes first, the next auto attack or the
     * 40-tick timer, so that the throw is not fired twice for one cast.
     */
    private boolean mThrowActive = false;
    /**
     * Copy of the main-hand item taken at cast time; every thrown dagger is cloned from it, so
     * switching the held item before the throw does not change the projectile item.
     */
    private ItemStack mItem = null;

    public FleetingThrow(Core plugin) {
        super(plugin);
        mId = "Fleeting Throw";
        mName = "Fleeting Throw";
        mShortName = "FLEE";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mLevel = 7;

        mDescription = "Leaps backwards a decent distance. " +
                "Your next melee attack within 2 seconds will throw a fan of 3 Daggers, each dealing %d%% Physical Damage to enemies hit.";
        mNote = "Not throwing the daggers within 2 seconds will auto-cast it.";

        mSkillMultipliers.add(new SkillMultiplier("Fleeting Throw Damage", .7, 2.0));

        // Runs once per projectile hit through executeMechanicWithTarget. It returns false and
        // deals no damage when the target is not a LivingEntity.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Entity target = getMechanicTarget();
            if (target instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                return true;
            }

            return false;
        });
    }

    /**
     * Draws two half-arc effects at chest height, starting at angles 15 and 165, and plays the
     * throw sounds. It then fires one dagger per ANGLES entry from the same origin, all sharing a
     * fresh hit list.
     */
    private void throwDaggers() {
        Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
        World world = mEntity.getWorld();
        double range = mParameters.getAttackRange();

        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 15, 45.0, 180, isHandMirrored(), 3, 0, 0, .25, (l, rings) -> {
            // Dust colour is blended by rings / 3 and its size grows 0.1 per ring, so ring 2 gives
            // size 0.95. Sparks and crit particles are only added from ring 2 on.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3.0), 0.75F + rings * 0.1f), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
            }
        });
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 165, 45.0, 180, isHandMirrored(), 3, 0, 0, .25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3.0), 0.75F + rings * 0.1f), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
            }
        });
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.4f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.4f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.25f);

        // Shared by all three daggers of this throw, so an entity already hit by one is rejected
        // by the others' filters.
        List<UUID> hits = new ArrayList<>();

        for (int angle : ANGLES) {
            if (angle != 0) {
                // 90 degrees makes the 0 offset point along (0, 0, 1). For example, an angle of
                // -10 gives 80 degrees and the vector (cos 80, 0, sin 80), about (0.17, 0, 0.98),
                // before the pitch and yaw rotations.
                double radian = Math.toRadians(90 + angle);
                Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));
                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                throwDagger(mItem, loc, vec, hits);
            } else throwDagger(mItem, loc, loc.getDirection(), hits);
        }
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // Clearing the flag first makes the timer cancel itself on its next tick. setNoAttack
        // replaces the normal melee hit with the throw.
        if (mThrowActive) {
            mThrowActive = false;
            event.setNoAttack(true);
            throwDaggers();
        }
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        mItem = mEntity.getEquipment().getItemInMainHand().clone();
        Location loc = mEntity.getLocation().add(0.0, 0.0, 0.0);
        ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, .125f, 30, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, .125f, 60, loc, 40);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.75f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1.0f, 1.5f);

        // The look direction is flattened and normalized, reversed and scaled to 1.25, then given
        // an upward 0.8. Facing +x, this yields (-1.25, 0.8, 0), a backward leap.
        Vector vel = loc.getDirection().setY(0).normalize().multiply(-1.25).setY(0.8);
        Utils.setVelocity(mEntity, vel);

        mThrowActive = true;

        // Runs every tick while armed and shows particles around the caster. It stops silently if
        // an attack already consumed the flag; at t = 40 (2 seconds at 20 ticks per second) it
        // clears the flag and throws automatically.
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                if (!mThrowActive) {
                    this.cancel();
                    return;
                }

                ParticleEffect.CRIT_MAGIC.display(mEntity, .4f, .4f, .4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);

                t++;
                if (t >= 40) {
                    this.cancel();
                    mThrowActive = false;
                    throwDaggers();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Clones the item and shifts its custom model data by 50000 for the thrown model. It then
     * fires a flat projectile with range 5.0 at twice the length of dir, so a unit direction gives
     * speed 2.
     */
    private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
        ItemStack dagger = item.clone();
        World world = loc.getWorld();

        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000)); // Shift custom model data by 50000 for the thrown dagger

        // The filter rejects entities already in hits and any entity the caster cannot damage.
        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> !hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e));
        projectile.setRange(5.0);
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1f, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, .175f, 10, l, 40);
        });
        projectile.onHit((e, l) -> {
            executeMechanicWithTarget(mCastMechanics.get(0), e);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.3f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, .6f, 15, l, 40);
            // Recording the UUID after the hit makes the remaining daggers of the same throw skip
            // this entity.
            hits.add(e.getUniqueId());
        });
        projectile.setFlat(true);
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // Steps back a third along the velocity three times, leaving a trail of sparks
                // about one block long behind the dagger.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
            }
        });
        projectile.shoot(loc, dir.clone().multiply(2));
    }
}
