/*
 * Performs a sword leap that damages and knocks up enemies in a cone in front of the caster. The
 * constructor sets the skill's stats and registers one cast mechanic, which does the hit test, the
 * damage and the caster's upward launch, and returns whether anything was hit. onSuccessfulCast
 * plays the swing effects and draws the arc, then runs that mechanic once. It uses the mechanic's
 * result to decide whether to add the impact sounds.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class RisingSlash extends Skill {

    public RisingSlash(Core plugin) {
        super(plugin);
        mId = "Rising Slash";
        mName = "Rising Slash";
        mShortName = "RiSl";
        mCooldown = 160;
        mWeaponType = WeaponType.SWORD;
        mMana = 8;
        mLevel = 5;
        mDescription = "Leap into the air and swing your sword upward, dealing %d%% Physical Damage and knocking up all enemies in front of you.";
        // The cast mechanic reads index 0 of mSkillMultipliers as its damage multiplier, so this
        // entry must stay first.
        mSkillMultipliers.add(new SkillMultiplier("Rising Slash Damage", 0.8, 2.0));

        // Returns true if at least one entity took damage. The caster is launched upward whether
        // or not anything was hit.
        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0,1.15,0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            // getNearbyEntities takes half-sizes, so the box is centred on the caster's feet. With
            // an attack range of 3, range is 3.5 and the box is 7 wide, 8 tall and 7 deep.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Both vectors are unit length, so the dot product below is the cosine of the
                    // angle between the aim and the target. A value of 0.2 admits targets within
                    // about 78 degrees of the aim, and that angle includes the vertical difference
                    // between chest height and the target's feet.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Only hit enemies roughly in front of the caster
                    if (dir.dot(toMobVector) > 0.2) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(mSkillMultipliers.get(0)
                                        .multiplyBasePotency(getSkillPotency(), mCooldown)));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);
                        // The knockback is measured from the caster's chest-height point, not from
                        // the target.
                        Utils.KnockAway(loc, le , -1.0f, 1.0f);
                    }
                }
            }
            // setY(0) drops the look pitch so that only the horizontal heading remains. Scaled by
            // 0.015, that heading adds almost no sideways drift, and the 0.85 upward part makes
            // the motion a near-vertical leap.
            Utils.setVelocity(mEntity, dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, 0.85, 0)));
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast(){
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_SWEEP,1.0f,0.65f);
        world.playSound(loc,Sound.ENTITY_ENDER_DRAGON_FLAP,1.0f,0.85f);
        // Ring size grows as 0.9 + 0.1 * rings, so ring 7 gives 1.6, and rings / 7.0 moves the
        // colour through the transition. From ring 4 on, flame and smoke are added, and only ring
        // 7 adds a cloud.
        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 105, 10, 160, isHandMirrored(), 7,0, 10, 0.250, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0), 0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 4) {
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                if (rings == 7) {
                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                }
            }
        });
        // The mechanic runs after the visuals, and these four sounds play only when it reports a
        // hit.
        if(mCastMechanics.get(0).execute()){
            world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK,1.25f,0.85f);
            world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_CRIT,1.25f,0.9f);
            world.playSound(loc,Sound.ENTITY_ENDER_DRAGON_FLAP,1.25f,1.25f);
            world.playSound(loc,Sound.ENTITY_BLAZE_SHOOT,1.25f,1.7f);
        }
    }

}
