/*
 * Builds a bow skill that fires seven arrows in a horizontal fan around the look direction at
 * once. onSuccessfulCast clears the hit list, plays effects and spawns each arrow with its own
 * projectile. Each projectile sends the entities it touches to the single cast mechanic. Because
 * mHits is shared by all seven arrows, the mechanic damages any given enemy at most once per cast.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class SpreadShot extends Skill {

    /**
     * UUIDs already damaged by the current volley; cleared at the start of every cast.
     */
    private final List<UUID> mHits = new ArrayList<>();

    public SpreadShot(Core plugin) {
        super(plugin);
        mId = "Spread Shot";
        mName = "Spread Shot";
        mShortName = "SprSh";
        mCooldown = 140;
        mWeaponType = WeaponType.BOW;
        mMana = 7;
        mLevel = 2;

        mDescription = "Instantaneously fires 7 arrows in a cone, dealing %d%% Physical Damage per arrow.";
        mNote = "An enemy can only be damaged once when using this skill.";
        mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 0.75, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Entity target = getMechanicTarget();
            // An enemy already in mHits is skipped, so a second arrow striking it deals nothing.
            if (target instanceof LivingEntity le && !mHits.contains(le.getUniqueId())) {
                if (Utils.canBeDamaged(mEntity, le)) {
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    mHits.add(le.getUniqueId());
                    return true;
                }
            }
            return false;
        });

    }

    protected void onSuccessfulCast() {
        // Must be cleared before the arrows spawn, or enemies hit by the previous volley would be
        // immune.
        mHits.clear();
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.25f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1, 1.2f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 1.25f);
        Location loc = mEntity.getLocation();
        Vector direction = loc.getDirection();
        Location arrowLoc = loc.clone().add(0, 1.5, 0);
        // Horizontal unit direction from yaw alone; pitch is dropped so the fan spreads sideways
        // whatever the vertical aim.
        Vector dirY = new Location(loc.getWorld(), 0, 0, 0, loc.getYaw(), 0).getDirection().normalize();
        Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);
        Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.55, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
        for (int i = 0; i < 7; i++) {
            Vector vec;
            // Gives angles -21, -14, -7, 0, 7, 14 and 21, one per arrow.
            int angle = -21 + (i * 7);
            if (angle != 0) {
                vec = (VectorUtils.rotateYAxis(dirY, angle));
                // Scales the rotated vector by its horizontal length and subtracts the forward
                // vector, leaving only a sideways offset. That offset is added to the full look
                // direction, so the arrow keeps its pitch.
                vec.multiply(Math.sqrt(vec.getX() * vec.getX() + vec.getZ() * vec.getZ())).subtract(dirY);
                vec = direction.clone().add(vec).normalize();
            } else {
                vec = direction.clone();
            }
            // Each arrow starts 0.5 blocks out along its own direction from a point 1.5 above the
            // feet, so the arrows do not spawn in one spot.
            Arrow arrow = loc.getWorld().spawn(arrowLoc.clone().add(vec.clone().multiply(0.5)), Arrow.class);
            arrow.setShooter(mEntity);
            arrow.setVelocity(vec.clone().normalize().multiply(2));

            // Unlike the charged shot, the range here is the plain attack range, and each arrow
            // has its own projectile and handler.
            SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), 100, new ArrowSkillTrail(mEntity));
            sProj.setFunctions(new CodeSnip() {
                public void runOnTarget(Entity entity) {
                    executeMechanicWithTarget(mCastMechanics.get(0), entity);
                }
            });
        }
    }
}
