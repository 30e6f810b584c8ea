/*
 * Performs a sword stab that moves a probe point forward from the caster's chest, damaging each
 * enemy it passes once. onSuccessfulCast resets the hit list, places mThrustPoint and draws four
 * curved stab trails. It then advances the point in steps of a third of a block, running the
 * single cast mechanic at every step. The mechanic reads mThrustPoint and mHits, which the cast
 * sets up, so it must not run before onSuccessfulCast has set them. The first enemy struck takes
 * the initial multiplier, and later ones take the pierce multiplier.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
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
     * Null until the first cast. Location.add moves it in place during each step of the cast loop.
     */
    private Location mThrustPoint;
    /**
     * Holds the UUIDs already damaged in the current cast. Its emptiness decides whether a target
     * is the first one hit.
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
        // getDescription fills the first %d from index 0 and the second from index 1, and the
        // mechanic reads them in the same order.
        mSkillMultipliers.add(new SkillMultiplier("Initial Target Damage", 0.8, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Pierce Damage", 0.2, 1.0));

        mCastMechanics.add(() -> {
            double initialDamage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown);
            double pierceDamage = mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown);
            // Half-sizes of 0.5 give a one-block cube around the current probe position.
            for (Entity e : mThrustPoint.getWorld().getNearbyEntities(mThrustPoint, 0.5, 0.5, 0.5)) {
                if (!mHits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    // A target counts as first only while the list is empty. If two enemies share
                    // one step, the first one iterated gets the initial damage and the second gets
                    // pierce damage, because the first is recorded before the loop moves on.
                    if (mHits.size() <= 0) {
                        mData.skillDamage(new DamageParameters(entity)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(initialDamage));
                    } else {
                        mData.skillDamage(new DamageParameters(entity)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(pierceDamage));
                    }
                    // Recording the target stops later steps from damaging it again as the probe
                    // moves past it.
                    mHits.add(entity.getUniqueId());
                }
            }
            // The list is cumulative over the cast, so after the first hit this returns true on
            // every later step.
            return mHits.size() > 0;
        });
    }

    @Override
    protected void onSuccessfulCast(){
        // Without this reset, targets from the previous cast would be skipped, and every new
        // target would get pierce damage.
        mHits.clear();
        World world = mEntity.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0,0.15f,12,mEntity.getLocation(),40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0,0.75f,50,mEntity.getLocation(),40);
        world.playSound(mEntity.getLocation(),Sound.ENTITY_PLAYER_ATTACK_SWEEP,1.0f,1.15f);
        world.playSound(mEntity.getLocation(),Sound.ENTITY_IRON_GOLEM_ATTACK,1.0f,1.15f);
        world.playSound(mEntity.getLocation(),Sound.ITEM_TRIDENT_THROW,1.0f,1.15f);
        // The entity location carries the caster's yaw and pitch, so getDirection below is the
        // look direction.
        mThrustPoint = mEntity.getLocation().add(0, 1.1, 0);
        Vector dir = mThrustPoint.getDirection().normalize();
        Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);
        double baseSize = 0.8;
        // The four stab trails differ only in their angle argument, 45, -45, 135 and -135.
        // Particle size is 0.8 + 0.05 * ring, so ring 3 gives 0.95.
        double range = mParameters.getAttackRange() + 1;
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0, range, 45, -15, 120, false, 3, 0.0, 0.0, 0.250, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0.0f, 0.0f, 0.0f, 1,1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0, range, -45, -15, 120, false, 3, 0.0, 0.0, 0.250, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0, range, 135, -15, 120, false, 3, 0.0, 0.0, 0.250, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });
        Utils.drawCurvedStab(mPlugin, mThrustPoint, 0, range, -135, -15, 120, false, 3, 0.0, 0.0, 0.250, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });
        boolean hit = false;
        // range * 3 steps of 0.3333 cover about range blocks. With an attack range of 2, range is
        // 3, which gives 9 steps. A fractional range such as 3.5 gives 11 steps.
        for (int i = 0; i < (range * 3); i++) {
            mThrustPoint.add(dir.clone().multiply(0.3333));
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.2f, 0.2f, 0.2f, 0.3f, 5, mThrustPoint, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, mThrustPoint, 40);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.15f, 0.15f, 0.05f, 1, mThrustPoint, 40);
            // execute() is the left operand, so damage still runs on every step after a hit. The
            // hit flag limits the impact burst and sounds to the first step that reports a hit.
            if (mCastMechanics.get(0).execute() && !hit) {
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, mThrustPoint, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, mThrustPoint, 40);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
                hit = true;
            }
        }
    }

    @Override
    public String getDescription() {
        // Shows both multipliers as integers, computed from the current potency and cooldown.
        return String.format(mDescription, mSkillMultipliers.get(0).toInteger(getSkillPotency(), mCooldown), mSkillMultipliers.get(1).toInteger(getSkillPotency(), mCooldown));
    }

}
