/*
 * A two-charge dagger skill that throws a cone of five daggers over three ticks. A repeating task
 * fires the centre dagger on its first tick, then a pair at plus and minus 10 degrees, then a pair
 * at plus and minus 20 degrees. It raises the sound pitch each tick and cancels once ANGLES is
 * used up. All five daggers share one hit list held by the task, so an entity is damaged by at
 * most one dagger per cast, and each hit runs the cast mechanic for multiplied skill damage.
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

public class Scatter extends Skill {
    /**
     * One entry per tick: 0 throws a single dagger, and every other value throws two daggers at
     * plus and minus that angle.
     */
    private static final int[] ANGLES = new int[] {0, 10, 20};

    public Scatter(Core plugin) {
        super(plugin);
        mId = "Scatter";
        mName = "Scatter";
        mShortName = "SCAT";
        mCooldown = 100;
        mWeaponType = WeaponType.DAGGER;
        mMana = 5;
        mLevel = 2;
        mMaxCharges = 2;
        mCharges = 2;

        mDescription = "Unleash a cone of 5 Daggers, each dealing %d%% Physical Damage to enemies hit.";
        mNote = "Enemies can only be hit by 1 Dagger from Scatter.";

        mSkillMultipliers.add(new SkillMultiplier("Scatter Dagger Damage", 0.8, 2.0));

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

    @Override
    protected void onSuccessfulCast() {
        ItemStack mainhand = mEntity.getEquipment().getItemInMainHand();
        Location loc = mEntity.getLocation().add(0.0, 1.2, 0.0);
        double range = mParameters.getAttackRange();

        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 15, 45.0, 180, isHandMirrored(), 3, 0, 0, .25, (l, rings) -> {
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
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.5f);

        new BukkitRunnable() {
            int t = 0;
            float pitch = 1.4f;
            // Lives as long as the task, so it spans all three ticks and all five daggers of one
            // cast.
            final List<UUID> hits = new ArrayList<>();

            @Override
            public void run() {
                // Recomputed each tick, so later daggers start from the caster's current position
                // and facing rather than from the cast location.
                Location loc = mEntity.getLocation().add(0.0, 1.3, 0.0);
                World world = loc.getWorld();

                // Ticks with t at 0, 1 and 2 throw daggers; the fourth run, at t = 3, cancels the
                // task before it indexes past the array.
                if (t >= ANGLES.length) {
                    this.cancel();
                    return;
                }

                int angle = ANGLES[t];
                if (angle != 0) {
                    for (int i = 0; i < 2; i++) {
                        // i = 0 uses +angle and i = 1 uses -angle; for angle 20 this gives 110 and
                        // 70 degrees, mirrored around the 90-degree forward base.
                        double radian = Math.toRadians(90 + (i > 0 ? Math.negateExact(angle) : angle));
                        Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        throwDagger(mainhand, loc, vec, hits);
                    }
                } else throwDagger(mainhand, loc, loc.getDirection(), hits);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, pitch);
                world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch * 0.75f);
                // Throw pitch goes 1.4, 1.65, 1.9 over the three ticks, and the arrow sound plays
                // at 0.75 of each.
                pitch += 0.25f;
                t++;
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Clones the item and shifts its custom model data by 50000, then fires a flat projectile with
     * range 5.0 at twice the length of dir.
     */
    private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
        ItemStack dagger = item.clone();
        World world = loc.getWorld();

        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000)); // Shift custom model data by 50000 for the thrown dagger

        // Entities already hit by an earlier dagger of this cast, or not damageable by the caster,
        // are passed over.
        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> !hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e));
        projectile.setRange(5.0);
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1f, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, .175f, 10, l, 40);
        });
        projectile.onHit((e, l) -> {
            executeMechanicWithTarget(mCastMechanics.get(0), e);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, .6f, 15, l, 40);
            // Added after the damage so every later dagger of this cast, including ones fired on
            // later ticks, skips this entity.
            hits.add(e.getUniqueId());
        });
        projectile.setFlat(true);
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // Draws three sparks stepping a third backward along the velocity, leaving a trail
                // about one block long.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
            }
        });
        projectile.shoot(loc, dir.clone().multiply(2));
    }
}
