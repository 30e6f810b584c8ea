/*
 * Scythe skill that hits enemies in a frontal cone at once and wounds them with a bleed status.
 * The constructor defines two multipliers, slash damage at index 0 and wound damage at index 1,
 * and stores the cone hit as cast mechanic 0. onSuccessfulCast plays the swing effects and runs
 * that mechanic immediately. It then plays hit sounds and adds redstone particles to the arc only
 * when the mechanic reports a hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.LacerationBleed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Laceration extends Skill {

    public Laceration(Core plugin) {
        super(plugin);

        mId = "Laceration";
        mName = "Laceration";
        mShortName = "LAC";
        mCooldown = 200;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 10;
        mDescription = "Swing your scythe diagonally, dealing %d%% Physical Damage to all enemies in a cone and wounding them." +
            " Wounded enemies bleed for 20 seconds, dealing them %d%% Physical Damage every second and reducing incoming Healing by 20%%.";

        // Index 0 feeds the instant slash and index 1 is handed to the bleed status; the mechanic
        // reads both by position.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.5, 2));
        mSkillMultipliers.add(new SkillMultiplier("Laceration Wound Damage", 0.5, 2, 20));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // The cone is measured from this point 1.15 above the feet, while the search box below
            // is centred on the feet.
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;

            boolean hit = false;

            // The box half-sizes are the range horizontally and 4 vertically, so an attack range
            // of 3 spans 7 by 8 by 7 blocks.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A dot product above 0.2 keeps targets within about 78 degrees of the eye
                    // direction. A target straight ahead gives close to 1, while one directly to
                    // the side gives 0 and is skipped.
                    if (dir.dot(toMobVector) > 0.2) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
                            .skill(this).attackParameters(mParameters));
                        hit = true;

                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.CRIT.display(0f, 0f, 0f, 0.7f, 20, l, 40d);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(
                            Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40d);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(
                            Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 40, l, 40d);
                        // Targets without entity data still take the slash but get no wound.
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            // The lookup is by this caster and the bleed class, and a found wound
                            // is only refreshed, so repeat casts from the same caster do not add a
                            // second one.
                            TemporaryStatus status = eData.getStatusApplied(mEntity, LacerationBleed.class);
                            if (status == null) {
                                // A new wound takes its damage from multiplier 1 at the current
                                // potency, records the caster as applier, gets a timer of 400, and
                                // is started with run().
                                status = eData.addTemporaryStatus(new LacerationBleed(plugin, mData, mParameters,
                                    mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown), this));
                                status.mApplier = mEntity;
                                status.mTime = 400;
                                status.run();
                            } else {
                                // Refresh wound duration
                                status.mTime = 400;
                            }
                        }
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 18, mEntity.getLocation(), 40d);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.75f, 70, mEntity.getLocation(), 40d);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.7f);

        double range = mParameters.getAttackRange() + 0.5;

        // Unlike Grim Wheel, the hit runs inside the cast itself with no delay, so damage lands
        // with the swing sounds.
        boolean hit = mCastMechanics.get(0).execute();
        if (hit) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
        }

        // The radius is range minus 2.25, half a block tighter than Grim Wheel's arc, so with
        // range 3.5 it is 1.25 blocks.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 180d, -50d, 210d, isHandMirrored(), 8,
                    0, 0, 0.25, true, (l, rings) ->  {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0),
                1.1f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40d);
            // Crits start at ring 4 here, one ring later than in Grim Wheel.
            if (rings >= 4) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40d);
                if (rings >= 5) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.035f, 1, l, 40d);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40d);
                    // hit is the mechanic's result captured above, so redstone particles appear on
                    // rings 7 and up only when something was struck.
                    if (rings >= 7 && hit) {
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(
                            Material.REDSTONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 1, l, 40d);
                    }
                }
            }
        });
    }
}
