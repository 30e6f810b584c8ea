/*
 * Scythe skill that damages each entity passing Utils.canBeDamaged inside a wide forward cone and
 * puts a DebilitatingSlashSlow status on it, then plays sounds and a low particle arc. The
 * constructor registers one multiplier and one cast mechanic. onSuccessfulCast runs the mechanic
 * through mCastMechanics.get(0) between the cast sounds and the impact sounds, and keeps its hit
 * flag for the arc. Each entity holds at most one slow through its EntityData, and further hits
 * refresh it rather than add another.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.DebilitatingSlashSlow;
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

public class DebilitatingSlash extends Skill {
    public DebilitatingSlash(Core plugin) {
        super(plugin);
        mId = "Debilitating Slash";
        mName = "Debilitating Slash";
        mShortName = "DebSl";
        mCooldown = 200;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 10;
        mLevel = 3;
        // %% is a literal percent sign under format-string rules, so only %d is substituted when
        // the text is formatted.
        mDescription = "Slashes your Scythe at a low angle, dealing %d%% Physical Damage to all enemies in a cone and and reducing their Movement Speed by 25%% for 3 seconds.";
        // The cast mechanic reads this multiplier by index 0, so it must stay the first one added.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.7D, 2D));
        mCastMechanics.add(() -> {
            boolean hit = false;
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A dot above 0.35 means under about 69.5 degrees off the gaze, a wider cone
                    // than a 0.5 threshold would give.
                    if (dir.dot(toMobVector) > 0.35D) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                        // With no EntityData the target still takes damage and counts as a hit;
                        // only the slow is skipped.
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            TemporaryStatus status = eData.getStatus(DebilitatingSlashSlow.class);
                            // A new status gets its target, time and applier set before run(), so
                            // it starts with those already filled in.
                            if (status == null) {
                                status = eData.addTemporaryStatus(new DebilitatingSlashSlow(mPlugin));
                                status.mEntity = le;
                                status.mTime = 60;
                                status.mApplier = mEntity;
                                status.run();
                            } else {
                                status.mTime = 60;
                                status.mApplier = mEntity;
                            }
                        }
                        hit = true;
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
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85F);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9F);

        double range = mParameters.getAttackRange() + 0.5;

        // The result is kept in a local because the arc callback below reads it, and a lambda can
        // only capture an effectively final variable.
        boolean hit = mCastMechanics.get(0).execute();
        if (hit) {
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25F, 1.4F);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 0.85F);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25F, 1.5F);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25F, 0.85F);
            world.playSound(loc, Sound.ENTITY_SKELETON_CONVERTED_TO_STRAY, 1.25F, 1.25F);
        }
        // Radius is range minus 2.25, which is attack range minus 1.75. loc is passed without
        // cloning because this method does not use it again.
        Utils.drawHalfArc(mPlugin, loc, range - 1.75 - 0.5, -10, -30, 210, isHandMirrored(), 8, 0, -10, 0.25, true, ((l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (double) rings / 8), 1.1F + 0.1F * rings), 0.0F, 0.0F, 0.0F, 1.0F,
                    1, l, 40);
            // Effects build up by ring: sparks and crit from ring 3, white ash from 4, and ash
            // from 6. Bone fragments appear from ring 6 only when the mechanic hit something.
            if (rings >= 3) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.3F, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.WHITE_ASH.display(mEntity, 0.1F, 0.1F, 0.1F, 0, 4, l, 40);
                    if (rings >= 6) {
                        ParticleEffect.ASH.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        if (hit) {
                            ParticleEffect.ITEM_CRACK.display(mEntity,
                                    new ParticleEffect.ItemData(Material.BONE, (byte) 0), 0.1F, 0.1F, 0.1F, 0.075F, 3, l, 40);
                        }
                    }
                }
            }
        }));
    }
}
