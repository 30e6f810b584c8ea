/*
 * Defines the dagger skill that replaces Vital Tear for Ranger players, throwing two volleys of
 * four dagger projectiles. onSuccessfulCast throws the first volley at once and the second 8 ticks
 * later. Each volley draws a sweep arc and then launches one dagger per tick from a timer task.
 * Every dagger is a modified copy of the held item flown as an AbilityProjectile, and its hit
 * callback runs the cast mechanic on the struck entity, which is where damage is dealt.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Barrage extends Skill {
    /**
     * Angle offsets in degrees, spread symmetrically around 90 and added to it; one dagger is
     * thrown per entry, so the array length sets the daggers per volley.
     */
    private static final int[] ANGLES = { 26, 13, -13, -26 };

    public Barrage(Core plugin) {
        super(plugin);
        mId = "Barrage";
        mName = "Barrage";
        mShortName = "BARR";
        mCooldown = 200;
        mWeaponType = WeaponType.DAGGER;
        mMana = 10;
        mLevel = 5;
        mDescription = "Rapidly tosses 8 Daggers in your direction, each dealing %d%% Physical Damage to the enemy hit.";

        mSkillMultipliers.add(new SkillMultiplier("Barrage Dagger Damage", 1d, 1d, 8));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // In this file targets come from the projectile hit callback through
            // executeMechanicWithTarget; a non-living target gets no damage and the mechanic
            // reports false.
            Entity target = getMechanicTarget();

            if (target instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .skill(this)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

                return true;
            }

            return false;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Read once so both volleys use the stack held at cast time, even across the 8-tick delay.
        ItemStack item = mEntity.getEquipment().getItemInMainHand();
        // First volley uses curve 75 and non-flat projectiles; the second uses curve -15 and flat
        // ones, giving 4 + 4 = 8 daggers.
        throwDaggerArc(item, 75, false);

        Bukkit.getScheduler().runTaskLater(mPlugin, () -> throwDaggerArc(item, -15, true), 8);
    }

    private void throwDaggerArc(ItemStack item, double curve, boolean flat) {
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();
        double range = mParameters.getAttackRange();

        // Sweep arc of radius range - 0.5 with 3 rings; dust colour moves by rings / 3.0 and
        // sparks and magic crits are added from ring 2.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, curve, 30, 150, isHandMirrored(), 3, 0, 0, 0.25, (Location l, Integer rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3.0),
                            0.75f + (0.1f * rings)),
                    0, 0, 0, 1, 1, l, 40.0);

            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);
            }
        });

        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.35f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.35f);

        // Throws one dagger per tick, one for each angle
        new BukkitRunnable() {
            // t counts daggers thrown; ticks 0 to 3 throw one each and the fifth tick cancels the
            // task.
            int t = 0;
            // Raised before each throw's sounds, so the four daggers play at pitch 1.45, 1.65,
            // 1.85 and 2.05.
            float pitch = 1.25f;
            @Override
            public void run() {
                if (t >= ANGLES.length) {
                    cancel();
                    return;
                }

                // Re-read every tick so spawn points follow the caster as they move or turn.
                Location loc = mEntity.getLocation().add(0, 1.25, 0);
                int angle = ANGLES[t];
                // For angle 26 this is 116 degrees, giving about (-0.44, 0, 0.90), a unit vector
                // in the horizontal plane.
                double radian = Math.toRadians(90 + angle);
                Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));

                // The offset is tilted by the volley's curve around Z, then turned by the caster's
                // pitch and yaw so the fan follows where they look.
                vec = VectorUtils.rotateZAxis(vec, curve);
                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                loc.add(vec);

                // Spawn points differ, but every dagger flies along the caster's look direction
                // because adding the vector leaves loc's yaw and pitch unchanged.
                throwDagger(item, loc, loc.getDirection(), flat);
                t ++;

                pitch += 0.2f;
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, pitch);
                world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch * 0.85f);
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    private void throwDagger(ItemStack item, Location loc, Vector dir, boolean flat) {
        // Cloned so the model change below applies to the thrown copy and not to the held stack.
        ItemStack dagger = item.clone();
        World world = loc.getWorld();
        // The copy's custom model data is raised by 50000; the held item keeps its own value.
        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));

        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
        projectile.setRange(5);
        // Landing debris takes its particle material from the block the projectile hit.
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0,
                    0, 0, 0.175f, 10, l, 40.0);
        });

        // The struck entity becomes the mechanic target, so each dagger that connects deals one
        // hit of damage.
        projectile.onHit((e, l) -> {
            executeMechanicWithTarget(mCastMechanics.get(0), e);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40.0);
        });

        projectile.setFlat(flat);
        // Three sparks step back 0.333 blocks each along the reversed velocity; l is moved in
        // place, so they form a trail about one block long behind the dagger.
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i ++) {
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40.0);
            }
        });
        // The look direction is unit length, so the launch velocity has length 2.
        projectile.shoot(loc, dir.clone().multiply(2));
    }
}
