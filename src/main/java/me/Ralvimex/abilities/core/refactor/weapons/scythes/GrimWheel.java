/*
 * Scythe skill that launches the caster upward and, 7 ticks later, strikes everything around them.
 * The constructor stores the damage pass as cast mechanic 0. onSuccessfulCast applies the leap
 * with its sounds and particles, then schedules wheel(). wheel() runs mechanic 0, adds impact
 * sounds only when it reports a hit, and draws the particle arc, all from the caster's position
 * after the leap.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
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

public class GrimWheel extends Skill {

    public GrimWheel(Core plugin) {
        super(plugin);

        mId = "Grim Wheel";
        mName = "Grim Wheel";
        mShortName = "WHL";
        mCooldown = 200;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 10;
        mLevel = 5;
        mDescription = "Leap upward and swing your scythe in a wide vertical circle, dealing %d%% Physical Damage to all nearby" +
            " enemies.";

        // The mechanic reads this multiplier by index 0, so inserting another multiplier before it
        // changes the damage used.
        mSkillMultipliers.add(new SkillMultiplier("Grim Wheel Damage", 0.7, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            boolean hit = false;
            // This is the half-size of the search box, so an attack range of 3 gives 3.5 blocks
            // each way. wheel() repeats this formula for the arc, so both must change together.
            double range = mParameters.getAttackRange() + 0.5;

            for (Entity e : mEntity.getNearbyEntities(range, range, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast expects canBeDamaged to pass only living entities.
                    LivingEntity entity = (LivingEntity) e;
                    // There is no facing check, so every damageable target in the box is hit,
                    // including those behind the caster.
                    mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
                        .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));

                    Location loc = entity.getLocation().add(0, 1, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, loc, 40d);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.2f, 30, loc, 40d);
                    hit = true;
                }
            }

            return hit;
        });
    }

    private void wheel() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);

        double range = mParameters.getAttackRange() + 0.5;

        // The mechanic returns true once any target was damaged, and only then do the impact
        // sounds play.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(mEntity.getLocation(), Sound.ITEM_AXE_SCRAPE, 1.25f, 0.9f);
        }

        Location loc = mEntity.getLocation().add(0, 1d, 0);
        // Zeroing the pitch keeps the caster's up or down look out of the arc's orientation while
        // the yaw is kept.
        loc.setPitch(0);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.9f);
        // The radius is 1.75 below the hit range, so with range 3.5 the arc sits 1.75 blocks out,
        // inside the damaged area.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, -75d, 50d, 395d, isHandMirrored(), 8,
                -12, 0, 0.25, true, (l, rings) ->  {
            // At rings 3 the colour fraction is 3/8 = 0.375 and the dust size is 1.1 + 0.3 = 1.4.
            // Crits join from ring 3, and smoke and sparks from ring 5.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0),
                1.1f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40d);
            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40d);
                if (rings >= 5) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.035f, 1, l, 40d);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40d);
                }
            }
        });
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        // The look direction is scaled to 0.25 and then its Y is replaced by 0.75, so the leap
        // always rises. Facing straight along +Z gives (0, 0.75, 0.25).
        Vector vel = mEntity.getLocation().getDirection().normalize().multiply(0.25f).setY(0.75f);
        Utils.setVelocity(mEntity, vel);

        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.4f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.75f);

        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 40, loc, 40d);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.65f, 60, loc, 40d);
        ParticleEffect.CLOUD.display(mEntity, 0f, 0f, 0f, 0.15f, 20, loc, 40d);

        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f,
                false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f,
                false, ParticleEffect.SMOKE_NORMAL);
        world.playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 0.85f);
        world.playSound(l, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.75f);
        // The 7 ticks, 0.35 s at 20 ticks per second, let the caster rise before the swing lands.
        new BukkitRunnable() {
            @Override
            public void run() {
                wheel();
            }
        }.runTaskLater(mPlugin, 7);
    }
}
