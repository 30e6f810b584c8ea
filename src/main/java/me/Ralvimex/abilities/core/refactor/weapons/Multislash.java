/*
 * Sword skill that, once cast, runs a per-tick timer dealing three slashes: two quick ones and
 * then a wider final cleave. Each slash raises the shared slash counter, runs the single cast
 * mechanic to damage entities in a cone in front of the caster, and then shows particles and
 * sounds. The counter picks the damage multiplier, the cone width, the arc shape and the sound
 * set. prepareUser must run before a cast, because it fills the entity data and attack parameters
 * that both the mechanic and the timer read.
 */
package me.Ralvimex.abilities.core.refactor.weapons;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Multislash extends Skill {
    /**
     * Timer driving the current slash sequence; it is set back to null once the third slash has
     * run.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Caster's entity data, or null when the entity manager has none; damage is only dealt through
     * it.
     */
    private EntityData mData = null;
    private AttackParameters mParameters;
    /**
     * Slashes done in the current cast, reset to 0 at its start; both the timer and the cast
     * mechanic read it to tell the final cleave (3) from the first two (1 and 2).
     */
    private int mSlashes = 0;

    public Multislash(Core plugin) {
        super(plugin);
        mId = "Multislash";
        mName = "Multislash";
        mShortName = "MlSl";
        mCooldown = 100;
        mWeaponType = WeaponType.SWORD;
        mMana = 5;
        // Index 0 scales the first two slashes and index 1 the final cleave; the mechanic and
        // getDescription rely on this order.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.3, 3D));
        mSkillMultipliers.add(new SkillMultiplier("Final Slash Damage", 0.4, 3D));
        mDescription = "Slashes your sword twice in rapid succession, dealing %d%% Physical Damage per slash in front of you. Then, cleaves horizontally, dealing %d%% Physical Damage to all enemies hit.";

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            boolean hit = false;
            // mSlashes is raised before this mechanic runs, so the first two slashes see 1 and 2
            // and use the per-slash multiplier, and the third sees 3 and uses the final one.
            double damage = mSlashes >= 3 ? mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) : mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown);
            // Minimum dot product between the aim and the direction to a target: 0.5 accepts
            // targets within about 60 degrees of the aim and 0.66 within about 49, so the final
            // cleave covers a wider cone.
            double angle = mSlashes >= 3 ? 0.5 : 0.66;

            // Box search around the caster's feet, attack range wide on both horizontal axes and 5
            // on the vertical one; the cone test below narrows it down.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), mParameters.getAttackRange(), 5, mParameters.getAttackRange())) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    if (dir.dot(toMobVector) > angle) {
                        LivingEntity le = (LivingEntity) e;
                        if (mData != null) mData.abilityDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage));
                        hit = true;
                    }
                }
            }
            // One impact sound per slash, however many entities were hit.
            if (hit) mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1, 0.75f);
        });
    }

    @Override
    public Skill prepareUser(LivingEntity entity, Location loc) {
        super.prepareUser(entity, loc);
        mData = mPlugin.mEntityManager.getEntityData(entity);
        if (mData != null) {
            mParameters = mData.getAttackParameters();
        } else {
            // Fallback so that mParameters is never null for casters without entity data, since
            // the mechanic reads its attack range.
            mParameters = new AttackParameters(1, 1.0, 3.0, 1, null);
        }
        return this;
    }

    @Override
    public void onSuccessfulCast() {
        mSlashes = 0;
        // The arc radius passed below is range - 1.0, half a block short of the attack range; for
        // example, range 3.0 draws at 2.5.
        double range = mParameters.getAttackRange() + 0.5;
        // Arcs are drawn mirrored for left-handed players; they are never mirrored for
        // non-players.
        boolean mirrored = mEntity != null && mEntity instanceof Player player && player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;
        mRunnable = new BukkitRunnable() {
            int t = 0;
            boolean mirror = false;

            private void slash() {
                // Raised before the mechanic runs, so that it picks the right multiplier and cone
                // for this slash.
                mSlashes++;
                mCastMechanics.get(0).execute();
                Location loc = mEntity.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();

                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);

                if (mSlashes >= 3) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.45f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
                } else {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
                }
                // Dust size grows by 0.1 per ring, so ring 3 gives 1.1; higher rings also add more
                // particle types.
                double baseSize = 0.8;
                if (mSlashes >= 3) {
                    Utils.drawCleaveArc(mPlugin, loc, range - 1.0, -10, -30, 160, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) rings / 5), (float) (baseSize + (0.1f * rings))), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0F, 0F, 0F, 0.125f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40);
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 4, l, 40);
                                if (rings == 6) {
                                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0, 1, l, 40);
                                }
                            }
                        }
                    });
                } else {
                    // mirror flips after each slash, so the first normal slash starts from 50 and
                    // the second from 120.
                    Utils.drawCleaveArc(mPlugin, loc, range - 1.0, mirror ? 120 : 50, 0, 150, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) rings / 5), (float) (baseSize + (0.1f * rings))), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0F, 1, l, 40);
                            }
                        }
                    });
                }
                mirror = !mirror;

                // Cancelling here ends the sequence after the third slash, and no further ticks
                // run.
                if (mSlashes >= 3) {
                    cancel();
                    mRunnable = null;
                }
            }

            @Override
            public void run() {
                // While fewer than two slashes have happened they fire at ticks 0 and 4; after
                // that the final cleave waits until tick 13. t counts ticks since the cast.
                if (mSlashes < 2 && t % 4 == 0) {
                    slash();
                } else if (mSlashes >= 2 && t >= 13) {
                    slash();
                }
                t++;
            }
        };

        // Starts with no delay and repeats every tick, so the first slash lands on the cast tick.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String getDescription() {
        // Fills the two %d placeholders with the per-slash and final multipliers as integers, in
        // that order.
        return String.format(mDescription,
                mSkillMultipliers.get(0).toInteger(getSkillPotency(), mCooldown),
                mSkillMultipliers.get(1).toInteger(getSkillPotency(), mCooldown));
    }
}
