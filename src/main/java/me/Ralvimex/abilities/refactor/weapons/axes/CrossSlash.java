/*
 * Axe skill with two timed slashes and a possible finishing hit. onSuccessfulCast clears the
 * shared state and starts a repeating task that runs mechanic 0 on its first two runs and stops on
 * the third. Mechanic 0 ray traces one target, damages it and stores it in mLastHit; on the second
 * slash it also sets mCanExecute by comparing the new target with the first. If that flag is set
 * when the task ends, mechanic 1 deals the execute damage to mLastHit. Both fields are shared
 * between the mechanics and the task, so they are reset before the task starts.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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
     * Most recent entity struck by a slash; mechanic 1 damages it and the final step places its
     * effects around it.
     */
    private LivingEntity mLastHit = null;
    /**
     * True only when the second slash struck the same entity as the first; a miss on either slash
     * leaves it false.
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
        mDescription = "Swing your axe diagonally twice, dealing %d%% Physical Damage per slash to a single enemy. Execute the enemy if they get hit by" +
                " both slashes, dealing %d%% Physical Damage.";

        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.3, 1));
        mSkillMultipliers.add(new SkillMultiplier("Execute Slash Damage", 0.5, 1));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.4, 0);
            double range = mParameters.getAttackRange();
            // The ray starts 1.4 above the feet, is 0.4 wide, ignores fluids and passable blocks
            // and only considers damageable entities, so it yields the first such entity within
            // attack range unless a block is hit first.
            RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true,
                    0.4, entity -> Utils.canBeDamaged(mEntity, entity));

            if (result != null && result.getHitEntity() != null) {
                // Execute is only possible if both slashes hit the same target
                if (mLastHit != null) {
                    // On the first slash mLastHit is still null from the reset, so this comparison
                    // only happens on the second.
                    mCanExecute = mLastHit.getUniqueId().equals(result.getHitEntity().getUniqueId());
                }
                mLastHit = (LivingEntity) result.getHitEntity();
                mData.skillDamage(new DamageParameters(mLastHit).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

                return true;
            }

            return false;
        });

        // Mechanic 1 has no checks of its own and always returns true; it relies on the task
        // calling it only when mCanExecute is set, which also means mLastHit is non-null.
        mCastMechanics.add(() -> {
            mData.skillDamage(new DamageParameters(mLastHit).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Reset before the task starts so that a target from an earlier cast cannot pair with this
        // cast's slashes.
        mLastHit = null;
        mCanExecute = false;
        World world = mEntity.getWorld();
        double range = mParameters.getAttackRange();

        // Runs at once and then every 6 ticks: t is 1 and 2 for the two slashes at 0 and 6 ticks,
        // and t is 3 at 12 ticks, where the task stops and resolves the execute.
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                t++;

                Location loc = mEntity.getLocation().add(0, 1.4, 0);

                if (t < 3) {
                    // The pitch rises with each slash: the sweep plays at 1.0 and then 1.15, the
                    // flap at 1.0 and then 1.1.
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f + t * 0.15f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.9f + t * 0.1f);

                    Utils.drawHalfArc(mPlugin, loc, range - 1, t == 1 ? 60 : 120, 0, 150, isHandMirrored(), 5, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) rings / 4.0), 1.1f + 0.1f * rings),
                                0, 0, 0, 1, 1, l, 40);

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
                    // cancel only stops future runs; the rest of this run still carries out the
                    // execute below.
                    cancel();

                    if (mCanExecute) {
                        // The origin is put at the target's body height, facing the caster's look
                        // direction, then pulled back along that direction by the attack range (4
                        // blocks for range 4), so the arcs below are drawn from there rather than
                        // inside the target; getDirection returns a new vector, so multiply leaves
                        // loc's own direction untouched.
                        loc = mLastHit.getLocation().add(0, 1, 0).setDirection(loc.getDirection())
                                .subtract(loc.getDirection().multiply(range));

                        // Each arc gets its own clone of the origin; the two arcs differ only in
                        // the -40 and -140 argument.
                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -40, 0, 150, isHandMirrored(), 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138),
                                            (double) rings / 4.0), 1.1f + 0.1f * rings),
                                    0, 0, 0, 1, 1, l, 40);

                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });

                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -140, 0, 150, isHandMirrored(), 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138),
                                            (double) rings / 4.0), 1.1f + 0.1f * rings),
                                    0, 0, 0, 1, 1, l, 40);

                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });

                        // The execute damage is dealt only here, after both arcs are started; loc
                        // is then moved onto the target for the closing sounds and particles.
                        mCastMechanics.get(1).execute();

                        loc = mLastHit.getLocation().add(0, 1.0, 0);
                        world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 0.75f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1);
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
