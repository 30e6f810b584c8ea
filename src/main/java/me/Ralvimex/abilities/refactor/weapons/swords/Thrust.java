/*
 * Defines a sword skill that moves a probe point forward from the caster's chest in steps of a
 * third of a block and runs its cast mechanic at each step. The mechanic damages damageable
 * entities within a one-block cube around the point. The first entity struck in a cast takes the
 * initial multiplier and every later one takes the pierce multiplier. The two share mThrustPoint
 * and mHits, so onSuccessfulCast must set the point and clear the hit list before the mechanic
 * runs. Hit particles and sounds fire once per cast, at the step of the first hit.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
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

public class Thrust extends Skill {
    /**
     * Current probe position, moved in place by onSuccessfulCast and read by the cast mechanic at
     * each step.
     */
    private Location mThrustPoint;
    /**
     * Entities already damaged this cast; it both prevents repeat hits and tells the first target
     * apart from pierced ones.
     */
    private final List<UUID> mHits = new ArrayList<>();

    public Thrust(Core plugin) {
        super(plugin);
        mId = "Thrust";
        mName = "Thrust";
        mShortName = "THST";
        mCooldown = 100;
        mWeaponType = WeaponType.SWORD;
        mMana = 5;
        mLevel = 2;

        mDescription = "Thrusts out your Swords in front of you for extra range, dealing %d%% Physical Damage to the first enemy hit, then %d%% Physical Damage to any additional enemies in a line.";

        // Index 0 is read as the first-target multiplier and index 1 below as the pierce
        // multiplier.
        mSkillMultipliers.add(new SkillMultiplier("Initial Target Damage", 0.8, 1));
        mSkillMultipliers.add(new SkillMultiplier("Pierce Damage", 0.2, 1));
        mCastMechanics.add((SkillMechanicCast) () -> {
            double initialDamage = getSkillMultiplier(mSkillMultipliers.get(0));
            double pierceDamage = getSkillMultiplier(mSkillMultipliers.get(1));
            // Half-extents of 0.5 give a one-block cube, wider than the one-third step, so
            // consecutive steps overlap and an entity can fall in several of them.
            for (Entity e : mThrustPoint.getWorld().getNearbyEntities(mThrustPoint, 0.5, 0.5, 0.5)) {
                // The UUID check stops the overlapping steps from damaging the same entity twice
                // in one cast.
                if (!mHits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    // The first enemy hit takes full damage, later ones take pierce damage
                    if (mHits.size() <= 0) {
                        mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(initialDamage));

                    } else {
                        mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(pierceDamage));

                    }
                    mHits.add(entity.getUniqueId());
                }
            }
            // After the first hit this stays true on every later step, which is why
            // onSuccessfulCast guards its effects with its own flag.
            return mHits.size() > 0;
        });
    }


    @Override
    protected void onSuccessfulCast() {
        // Clearing first makes each cast start with no recorded hits, so the next target struck
        // counts as the initial one again.
        mHits.clear();
        World world = mEntity.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP,1,1.15f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK,1,1.15f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW,1,1.15f);
        // Location.add changes the Location in place, so the stepping loop below moves this same
        // object forward.
        mThrustPoint = mEntity.getLocation().add(0, 1.1, 0);
        Vector dir = getEntityDirection();
        dir.clone().setY(0.25).normalize().multiply(0.65);

        double baseSize = 0.8;
        // One block beyond the attack range, e.g. an attack range of 3 gives 4.
        double range = mParameters.getAttackRange() + 1;
        // Four curved stabs are drawn around the thrust point at angles of 45, -45, 135 and -135.
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0.0, range, 45,
                -15, 120, false, 3, 0.0, 0.0, 0.25,
                (l, ring) -> {
                    // Colour moves along the skill colour transition by ring/3 and size grows 0.05
                    // per ring from 0.8, e.g. ring 3 gives fraction 1.0 and size 0.95.
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3d), (float)(baseSize + (0.05f) * ring)),
                            0, 0, 0, 1f, 1, l, 40);
                    if (ring >= 1) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    }
                });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0.0, range, -45,
                -15, 120, false, 3, 0.0, 0.0, 0.25,
                (l, ring) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3d), (float)(baseSize + (0.05f) * ring)),
                            0, 0, 0, 1f, 1, l, 40);
                    if (ring >= 1) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    }
                });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0.0, range, 135,
                -15, 120, false, 3, 0.0, 0.0, 0.25,
                (l, ring) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3d), (float)(baseSize + (0.05f) * ring)),
                            0, 0, 0, 1f, 1, l, 40);
                    if (ring >= 1) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    }
                });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0.0, range, -135,
                -15, 120, false, 3, 0.0, 0.0, 0.25,
                (l, ring) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3d), (float)(baseSize + (0.05f) * ring)),
                            0, 0, 0, 1f, 1, l, 40);
                    if (ring >= 1) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    }
                });

        // Step the thrust point forward in thirds of a block, hitting enemies along the line
        boolean hit = false;
        // Runs ceil(range * 3) steps of a third of dir, e.g. range 4 gives 12 steps covering about
        // 4 lengths of dir.
        for (int i = 0; i < range * 3; i++) {
            mThrustPoint.add(dir.clone().multiply(0.3333));
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.2f, 0.2f, 0.2f, 0.3f, 5, mThrustPoint, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, mThrustPoint, 40);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.15f, 0.15f, 0.05f, 1, mThrustPoint, 40);
            // execute() is placed before !hit so the mechanic still runs, and keeps piercing, on
            // every step after the first hit, while the effects below play only once.
            if (mCastMechanics.get(0).execute() && !hit) {
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, mThrustPoint, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, mThrustPoint, 40);
                mThrustPoint.getWorld().playSound(mThrustPoint,Sound.ENTITY_PLAYER_ATTACK_CRIT,1,0.85f);
                mThrustPoint.getWorld().playSound(mThrustPoint,Sound.ITEM_TRIDENT_HIT,1,1.15f);
                hit = true;
            }
        }
    }
}
