/*
 * Fires a bow skill as three arrows two server ticks apart. Each arrow spawns 0.25 blocks off the
 * caster's eye position and flies along the caster's current facing. Every arrow is wrapped in a
 * SpecializedProjectile whose target callback runs the single cast mechanic, so each arrow that
 * reaches a living entity deals its own damage scaled by the first skill multiplier. The repeating
 * task owns the shot counter and cancels itself after the third arrow, finishing with a sound and
 * particle burst.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TripleFire extends Skill {

    public TripleFire(Core plugin) {
        super(plugin);
        mId = "Triple Fire";
        mName = "Triple Fire";
        mShortName = "TrFi";
        mCooldown = 120;
        mWeaponType = WeaponType.BOW;
        mMaxCharges = 2;
        mCharges = 2;
        mMana = 6;
        
        mDescription = "Fires off 3 arrows in rapid succession, each dealing %d%% Physical Damage.";

        mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 1.05, 1, 3));

        // Returns true for any living target, even one that canBeDamaged rejects; that target
        // counts as handled but takes no damage. Non-living entities return false.
        mCastMechanics.add(() -> {
            Entity target = getMechanicTarget();
            if (target instanceof LivingEntity) {
                if (Utils.canBeDamaged(mEntity, target)) {
                    LivingEntity e = (LivingEntity) target;
                    mData.skillDamage(new DamageParameters(e)
                        .attackParameters(mParameters)
                        .skill(this)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                    );
                }
                return true;
            } else return false;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // A period of 2 with no initial delay puts the three shots two ticks apart, at ticks 0, 2
        // and 4 of the task.
        new BukkitRunnable() {
            int t = 0;
            // Indexed by t-1 after the increment, so shots 1 to 3 use 180, 0 and 90 degrees. A
            // fourth run would index past the array, which the t >= 3 cancel prevents.
            int[] angles = {180, 0, 90};
            World world = mEntity.getWorld();

            @Override
            public void run() {
                t++;
                world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.65f);
                Location loc = mEntity.getEyeLocation();
                double radian = Math.toRadians(angles[t-1]);
                // Offset on a 0.25-block horizontal circle: 180 gives (-0.25, 0, 0), 0 gives
                // (0.25, 0, 0) and 90 gives about (0, 0, 0.25). The offset is then rotated by the
                // eye pitch and yaw so the spread follows the view.
                Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
                vec = VectorUtils.rotateZAxis(vec, 0);
                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                loc.add(vec);
                Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
                arrow.setShooter(mEntity);
                // Direction is read again for each shot, so turning between shots steers the later
                // arrows.
                arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));
                SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(),
                        new ArrowSkillTrail(mEntity));
                sProj.setFunctions(new CodeSnip() {
                    @Override
                    public void runOnTarget(Entity entity) {
                        executeMechanicWithTarget(mCastMechanics.get(0), entity);
                    }
                });
                if (t >= 3) {
                    world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.25f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.25f, 1.8f);
                    // loc still holds the third arrow's spawn point, so the closing burst appears
                    // there.
                    Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 2);
    }

}
