/*
 * Brave Swing is a channelled axe skill. onBeginCast plays the wind-up sounds and ground rings,
 * and onTickCast emits smoke on each channel tick. The cast ends in onSuccessfulCast, either after
 * the channel or early through onRecast. onSuccessfulCast draws an arc and runs the one mechanic,
 * which walks a line forward from the caster and damages each entity it meets once. The field
 * mHit, read by the mechanic, adds the bonus multiplier to that damage. Both onSuccessfulCast and
 * onFailedCast clear mHit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BraveSwing extends Skill {

    /**
     * mHit adds the bonus multiplier to the line damage; it is reset after every success or
     * failure so one cast never carries into the next.
     */
    private boolean mHit = false;

    public BraveSwing(Core plugin) {
        super(plugin);
        mId = "Brave Swing";
        mName = "Brave Swing";
        mShortName = "BrS";
        mWeaponType = WeaponType.AXE;
        mCooldown = 280;
        mMana = 14;
        mChannelTime = 30;
        mLevel = 6;
        mDescription = "Slam your axe towards the ground, dealing %d%% Physical Damage to all enemies in a line. Reduce incoming Physical Damage by 40%% and incoming Magic Damage by 20%% while channeling. Deal %d%% bonus Physical Damage if you get hit during channel time. You may recast Brave Swing to skip the channel time.";
        mSkillMultipliers.add(new SkillMultiplier("Swing Damage", 0.8, 2.0));
        mSkillMultipliers.add(new SkillMultiplier("Bonus Damage Effect", 0.16000000000000003, 2.0));
        mCastMechanics.add((SkillMechanicCast) () -> {
            // Entity.getLocation carries the caster's yaw and pitch, and add keeps them. So the
            // line follows the full look direction, including looking up or down.
            Location loc = mEntity.getLocation().add(0, 1.4, 0);
            Vector dir = loc.getDirection();
            // Entities are tracked by UUID so that one caught in several overlapping sample boxes
            // is damaged only once.
            List<UUID> hits = new ArrayList<>();
            // When mHit is set, the bonus multiplier is added to the base one.
            double damage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + (mHit ? mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) : 0);
            // Each step advances 0.3333 blocks, and the step count is attackRange*3, so the line
            // is about attackRange long. Range 4 gives 12 steps (about 4 blocks). Range 4.5 gives
            // 14 steps, because i runs from 0 through 13.
            for (int i = 0; i < mParameters.getAttackRange() * 3; i++) {
                // loc is moved in place so each step builds on the last. dir is cloned because
                // Vector.multiply changes the vector it is called on.
                loc.add(dir.clone().multiply(0.3333));
                // Half-extents of 0.5 sample a 1x1x1 box around each point on the line.
                for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                    if (!hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                        LivingEntity entity = (LivingEntity) e;
                        Location l = entity.getLocation().add(0, 1, 0);
                        mData.skillDamage(new DamageParameters(entity).skill(this).attackParameters(mParameters).damageMultiplier(damage));
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, l, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0, 0, 0, 0.2f, 20, l, 40);
                        hits.add(entity.getUniqueId());
                    }
                }
            }
            return hits.size() > 0;
        });
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 0.85f);
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        // Pitch and yaw are zeroed so the ground circles lie flat and do not turn with the
        // caster's facing.
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
    }

    @Override
    protected void onTickCast(int ticks) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 1, loc, 40);
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 0.85f);
        Location loc = mEntity.getLocation().add(0, 1.4, 0);
        // Pitch is zeroed only for the visual arc, keeping it level. The mechanic builds its own
        // location and keeps the caster's pitch.
        loc.setPitch(0);
        double range = mParameters.getAttackRange();
        // The arc radius is attack range minus 1.25, so range 4 draws at radius 2.75.
        Utils.drawHalfArc(mPlugin, loc, range - 1.25, 245, -80, 120, this.isHandMirrored(), 8, 0, 0, 0.3, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                    Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 7.0),
                    1.25f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 3) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.05f, 1, l, 40);
                }
            }
        });
       // The line damage is applied after the arc is started, and the five impact sounds play only
       // if the line hit something.
       if (mCastMechanics.get(0).execute()) {
            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 1);
            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_HURT, 1, 0.8f);
            loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 0.8f);
            loc.getWorld().playSound(loc, Sound.BLOCK_DEEPSLATE_BREAK, 1, 0.8f);
        }
        // Cleared after the mechanic has read it, so the bonus cannot carry into a later cast.
        mHit = false;
    }

    @Override
    protected void onFailedCast() {
        mHit = false;
    }

    @Override
    public boolean onRecast() {
        // A recast during the channel ends it at once through successfulCast, which runs
        // onSuccessfulCast. The return value tells the caller whether the recast was used. Outside
        // a channel it returns false and does nothing.
        if (isCasting()) {
            successfulCast();
            return true;
        }
        return false;
    }
}
