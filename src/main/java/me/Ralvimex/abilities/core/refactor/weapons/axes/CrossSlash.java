/*
 * Cross Slash is a single-target axe skill of two slashes and an optional finisher.
 * onSuccessfulCast clears the shared target state, then starts a repeating task. Its first two
 * runs each draw an arc and run mechanic 0, a ray trace that damages the first damageable entity
 * in the look direction. The third run stops the task. If both slashes struck the same entity,
 * that run draws two crossing arcs and runs mechanic 1, the execute hit, on that entity. mLastHit
 * and mCanExecute carry the result of the slashes from mechanic 0 to the third run.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class CrossSlash extends Skill {

    /**
     * The entity struck by the most recent slash. Mechanic 0 sets it, and the execute mechanic and
     * the third task run read it.
     */
    private LivingEntity mLastHit = null;
    /**
     * Mechanic 0 sets this on the second slash, and only when that slash hits the same entity
     * (same UUID) as the first.
     */
    private boolean mCanExecute = false;

    public CrossSlash(Core plugin) {
        super(plugin);
        mId = "Cross Slash";
        mName = "Cross Slash";
        mShortName = "CrSl";
        mCooldown = 180;
        mWeaponType = WeaponType.AXE;
        mMana = 9;
        mLevel = 10;
        mDescription = "Swing your axe diagonally twice, dealing %d%% Physical Damage per slash to a single enemy. Execute the enemy if they get hit by both slashes, dealing %d%% Physical Damage.";
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.3, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Execute Slash Damage", 0.5, 1.0));
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.4, 0);
            double range = mParameters.getAttackRange();
            // The ray starts 1.4 above the caster's feet and runs along the look direction for
            // attack range blocks. It ignores fluids and passable blocks and uses a 0.4 ray size
            // for entity hitboxes. The filter skips entities that cannot be damaged. A solid block
            // in the way gives a result with no hit entity, which counts as a miss.
            RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true, 0.4, entity -> Utils.canBeDamaged(mEntity, entity));
            if (result != null && result.getHitEntity() != null) {
                // On the first slash mLastHit is still null from the reset, so only the second
                // slash decides mCanExecute. If the first slash misses, mLastHit stays null and
                // mCanExecute stays false. If the second slash misses, mCanExecute keeps its reset
                // value of false.
                if (mLastHit != null) {
                    mCanExecute = mLastHit.getUniqueId().equals(result.getHitEntity().getUniqueId());
                }
                mLastHit = (LivingEntity) result.getHitEntity();
                mData.skillDamage(new DamageParameters(mLastHit).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                return true;
            }
            return false;
        });
        mCastMechanics.add((SkillMechanicCast) () -> {
            // Requires mLastHit to be set. The task calls this only when mCanExecute is true, and
            // mCanExecute can only be true after a slash has stored a target.
            mData.skillDamage(new DamageParameters(mLastHit).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown)));
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // The reset comes before the task starts, so a target from an earlier cast can never count
        // toward this cast's execute.
        mLastHit = null;
        mCanExecute = false;
        World world = mEntity.getWorld();
        double range = mParameters.getAttackRange();
        // With a delay of 0 and a period of 6 ticks, slash one runs at once (t=1) and slash two 6
        // ticks later (t=2). The finisher check runs at 12 ticks (t=3).
        new BukkitRunnable() {

            int t = 0;

            public void run() {
                t++;
                Location loc = mEntity.getLocation().add(0, 1.4, 0);
                if (t < 3) {
                    // The pitch rises on the second slash: 1.0 and 1.0 for t=1, then 1.15 and 1.1
                    // for t=2.
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f + t * 0.15f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.9f + t * 0.1f);
                    // The two slashes differ only in this angle argument, 60 for the first and 120
                    // for the second, which sets the two arcs at different tilts.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, t == 1 ? 60 : 120, 0, 150, isHandMirrored(), 5, 0, 0, 0.25, (l, rings) -> {
                        // There are 5 rings, so rings/4.0 spans 0 to 1 and the size grows from 1.1
                        // to 1.5.
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                                Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 4.0),
                                1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                        }
                    });
                    if (mCastMechanics.get(0).execute()) {
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 1.15f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 0.85f);
                        ParticleEffect.CRIT.display(mLastHit, 0, 0, 0, 0.75f, 35, loc, 40);
                    }
                }
                if (t >= 3) {
                    cancel();
                    if (mCanExecute) {
                        // The finisher origin is placed at the target's chest, given the caster's
                        // facing, then moved range blocks back along that facing. This lets an arc
                        // of radius range-1 sweep near the target. For example, with range 3 the
                        // origin sits 3 blocks behind the target and the arc has radius 2.
                        loc = mLastHit.getLocation().add(0, 1, 0).setDirection(loc.getDirection()).subtract(loc.getDirection().multiply(range));
                        // Each arc gets its own copy of the shared origin. The angles -40 and -140
                        // make the two arcs cross.
                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -40, 0, 150, isHandMirrored(), 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                                    Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138), rings / 4.0),
                                    1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });
                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -140, 0, 150, isHandMirrored(), 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                                    Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138), rings / 4.0),
                                    1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });
                        // The execute damage is applied after both finisher arcs are started.
                        mCastMechanics.get(1).execute();
                        // The finisher's sounds and burst particles are centred 1 block above the
                        // target's feet, not on the caster.
                        loc = mLastHit.getLocation().add(0, 1, 0);
                        world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 0.75f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.8f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 0.75f);
                        ParticleEffect.ITEM_CRACK.display(mLastHit, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 75, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mLastHit, 0, 0, 0, 0.1f, 15, loc, 40);
                        ParticleEffect.CRIT.display(mLastHit, 0, 0, 0, 0.75f, 35, loc, 40);
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 6);
    }
}
