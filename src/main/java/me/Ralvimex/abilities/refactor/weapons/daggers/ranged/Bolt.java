/*
 * Dashes the caster up to five blocks along their view, launches them forward and upward, then
 * arms a two-second window in which the next melee swing is replaced by a fan of three thrown
 * daggers. The first cast mechanic only computes the destination into mTo, which onSuccessfulCast
 * reads right after running it. The second mechanic deals the lightning damage and is run once per
 * dagger hit. mThrowActive is shared by the auto-attack hook and a per-tick task, so whichever
 * acts first uses up the throw and the other finds it cleared.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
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

public class Bolt extends Skill {
    // Yaw offsets of the dagger fan
    private static final int[] ANGLES = new int[]{-10, 0, 10};

    // Throw
    private boolean mThrowActive = false;
    /**
     * Copy of the main-hand item taken at cast time; every thrown dagger is cloned from it, so
     * changing held items during the window does not change what is thrown.
     */
    private ItemStack mItem = null;

    // Blink
    private Location mTo = null;

    // Runnable
    private BukkitRunnable mRunnable = null;

    public Bolt(Core plugin) {
        super(plugin);
        mId = "Bolt";
        mName = "Bolt";
        mShortName = "BOLT";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mDescription = "Bolts forward 5 blocks, exiting with momentum. Your next melee attack within 2 seconds will throw a fan of " +
                "3 Daggers, each dealing %d%% Physical Lightning Damage to enemies hit.";
        mNote = "Not throwing the daggers within 2 seconds will auto-cast it.";

        // The damage mechanic reads this as index 0 of the list, so it has to stay first.
        mSkillMultipliers.add(new SkillMultiplier("Bolt Throw Damage", 0.7, 2));

        // Always returns true and leaves its result in mTo; onSuccessfulCast runs it directly by
        // index 0 and reads mTo afterwards.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 0.1, 0);
            Vector dir = loc.getDirection();
            Location to = loc.clone();
            // Ten steps of 0.5 give the 5-block bolt. On a solid foot or head block it steps back,
            // flattens the direction to horizontal and tries once more; if that is also solid the
            // path stops there.
            for (int i = 0; i < 10; i++) {
                to.add(dir.clone().multiply(0.5));
                // Example: looking 30 degrees down, an early step lands in the floor, so it backs
                // off and flattens the direction; all later steps then stay horizontal because dir
                // keeps Y at 0.
                if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                    to.subtract(dir.clone().multiply(0.5));
                    dir.setY(0);
                    // Looking straight up or down leaves no horizontal part, and normalizing a
                    // zero vector would yield NaN, so the path ends where it is.
                    if (dir.lengthSquared() == 0.0) {
                        break;
                    }
                    dir.normalize();
                    to.add(dir.clone().multiply(0.5));
                    if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                        to.subtract(dir.clone().multiply(0.5));
                        break;
                    }
                }
            }
            mTo = to;
            return true;
        });

        // Returns false, dealing no damage, when the hit entity is not a LivingEntity.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Entity target = getMechanicTarget();
            if (target instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
                        .element(AbilityElement.LIGHTNING)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                );
                return true;
            }
            return false;
        });
    }

    /**
     * Draws two arcs at attack range minus 0.5 that differ only in the 15 versus 165 argument,
     * plays the throw sounds, then launches three daggers from chest height.
     */
    private void throwDaggers() {
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = mEntity.getWorld();
        double range = mParameters.getAttackRange();
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 15, 45, 180, isHandMirrored(), 3, 0, 0, 0.25,
                (l, rings) -> {
                    // rings / 3 sets how far along the colour transition each ring is, and size
                    // grows by 0.1 per ring: ring 0 is 0.75, ring 2 is 0.95.
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                            new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 3d), 0.75f + (0.1f * rings)),
                            0f, 0f, 0f, 1f, 1, l, 40);
                    if (rings >= 2) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                    }
                });

        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 165, 45, 180, isHandMirrored(), 3, 0, 0, 0.25,
                (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                            new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 3d), 0.75f + (0.1f * rings)),
                            0f, 0f, 0f, 1f, 1, l, 40);
                    if (rings >= 2) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                    }
                });

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.4f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.4f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.25f, 0.75f);

        // One list shared by the three daggers of this fan, so an enemy struck by one dagger is
        // filtered out by the other two.
        List<UUID> hits = new ArrayList<>();
        for (int angle : ANGLES) {
            if (angle != 0) {
                // 90 degrees puts the base vector on +Z, the facing at yaw 0; the offset tilts it
                // 10 degrees to one side before pitch and yaw rotate it into the caster's view.
                // The centre dagger skips this and uses the view direction itself.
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
        // Only an armed window swallows the swing; clearing the flag first also makes the timer
        // task cancel itself on its next tick.
        if (mThrowActive) {
            mThrowActive = false;
            event.setNoAttack(true);
            throwDaggers();
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared before mechanic 0 runs so that only a destination from this cast is used.
        mTo = null;
        mItem = mEntity.getEquipment().getItemInMainHand().clone();
        // Taken before the teleport, so it is the start of the particle trail.
        Location loc = mEntity.getLocation().add(0, 0.1, 0);

        particleEffect(mEntity);
        mCastMechanics.get(0).execute();

        if (mTo != null) {
            mEntity.teleport(mTo, true);
            particleEffect(mTo.clone().add(0, 0.9, 0));
            // setY replaces the vertical part, so the caster is thrown up by 0.65 even when
            // looking down, with a horizontal push of length up to 1.
            mEntity.setVelocity(mEntity.getLocation().getDirection().normalize().multiply(1).setY(0.65));

            // Walks the trail in half-block steps from the old spot, stopping within 1 block of
            // mTo or after 100 steps.
            Vector dirTo = Utils.getDirectionTo(mTo, loc).multiply(0.5);
            Location point = loc.clone().add(0, 0.9, 0);
            for (int i = 0; i < 100; i++) {
                point.add(dirTo);
                ParticleEffect.REVERSE_PORTAL.display(mEntity, 0.2f, 0.4f, 0.2f, 0.15f, 10, point, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.1f, 0.4f, 0.1f, 0, 1, point, 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.5), 1.15f),
                        0.2f, 0.4f, 0.2f, 1f, 30, point, 40);
                if (point.distance(mTo) < 1) {
                    break;
                }
            }

            // A recast while still armed would otherwise leave two timers that could both throw.
            if (mRunnable != null) {
                mRunnable.cancel();
            }

            mThrowActive = true;
            mRunnable = new BukkitRunnable() {
                // runTaskTimer with delay 0 and period 1 runs this every tick, so t reaches 40
                // after 40 ticks, two seconds at 20 ticks per second.
                int t = 0;
                @Override
                public void run() {
                    if (!mThrowActive) {
                        cancel();
                        return;
                    }

                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.33), 1.15f),
                            0.2f, 0.4f, 0.2f, 1f, 2, mEntity.getLocation().add(0, 1, 0), 40);

                    t++;
                    // Throw automatically once the 2 second window runs out
                    if (t >= 40) {
                        cancel();
                        mRunnable = null;
                        // Cleared before throwing so a melee swing landing after this point finds
                        // nothing to throw.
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
     * Sounds play in the location's own world; particles are shown through the caster.
     */
    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075f, 10, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.65f, 45, loc, 40);

        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 1.2f);
    }

    private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
        // Works on a clone so that the model data change below touches neither mItem nor the held
        // item.
        ItemStack dagger = item.clone();
        World world = loc.getWorld();
        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
        // Hit filter: rejects entities already in this fan's hits list and any that
        // Utils.canBeDamaged refuses.
        AbilityProjectile projectile = new AbilityProjectile(dagger, (e) -> {
            return !hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e);
        });
        projectile.setRange(6);
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            // The particle material comes from the block the projectile landed on.
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0),
                    0, 0, 0, 0.175f, 10, l, 40);
        });
        projectile.onHit((e, l) -> {
            executeMechanicWithTarget(mCastMechanics.get(1), e);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.3f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.6f, 15, l, 40);

            // Recorded after damage is dealt, so the remaining daggers of the same fan skip this
            // entity.
            hits.add(e.getUniqueId());
        });
        projectile.setFlat(true);
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // l is moved back in place, so the three sparks sit about 0.33, 0.67 and 1 block
                // behind the projectile.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
            }
        });
        // Speed is three times the unit direction; cloning keeps the caller's vector unscaled.
        projectile.shoot(loc, dir.clone().multiply(3));
    }
}
