/*
 * Scythe skill that damages each entity passing Utils.canBeDamaged inside a forward cone, then
 * plays sounds and draws a particle arc. The constructor registers one multiplier and one cast
 * mechanic. onSuccessfulCast plays the cast effects, runs that mechanic through
 * mCastMechanics.get(0), adds impact sounds only when it reports a hit, and then draws the arc.
 * The mechanic and the arc each compute reach as attack range plus 0.5.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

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

public class Carve extends Skill {
    public Carve(Core plugin) {
        super(plugin);
        mId = "Carve";
        mName = "Carve";
        mShortName = "CAR";
        mCooldown = 120;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 6;
        mDescription = "Swing your scythe in front of you, dealing %d%% Physical Damage to all enemies in a cone.";
        // The cast mechanic reads this multiplier by index 0, so it must stay the first one added.
        mSkillMultipliers.add(new SkillMultiplier("Carve Slash Damage", 0.75, 2D));
        mCastMechanics.add(() -> {
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;

            Location loc = mEntity.getLocation().add(0, 1.25, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            // Candidates come from a box around the user's feet that reaches range blocks each way
            // horizontally and 4 blocks vertically; the cone test below narrows them.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Targets are measured to their feet from a point 1.25 above the user's. With
                    // a level gaze, a mob 2 blocks ahead gives a dot near 0.85 and is hit, while
                    // one 0.5 blocks ahead gives about 0.37 and is not.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Both vectors have unit length, so the dot is the cosine of the angle off the
                    // gaze; above 0.5 means under 60 degrees, a 120-degree cone.
                    if (dir.dot(toMobVector) > 0.5D) {
                        // This cast relies on Utils.canBeDamaged admitting only living entities.
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2D, 0);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.55F, 35, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.55F, 35, l, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125F, 8, l, 40);
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65F);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7F);

        double range = mParameters.getAttackRange() + 0.5;

        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75F, 1.4F);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75F, 0.85F);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75F, 1.5F);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75F, 0.85F);
        }
        // The arc radius is range minus 2.25, which is attack range minus 1.75; with attack range
        // 3 it is 1.25.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 190, -50, 210, isHandMirrored(), 8, 0, 0, 0.25, true, ((l, rings) -> {
            // rings / 8 is the fraction handed to getTransition, and dust size grows 0.1 per ring,
            // so ring 4 gives 0.5 and size 1.5. Crit particles join from ring 3, and smoke and
            // sparks from ring 4.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (double) rings / 8), 1.1F + 0.1F * rings), 0.0F, 0.0F, 0.0F, 1.0F,
                    1, l, 40);
            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.3F, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035F, 1, l, 40);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
                }
            }
        }));
    }
}
