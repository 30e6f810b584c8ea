/*
 * Scythe skill that damages each entity passing Utils.canBeDamaged inside a cone reaching about 78
 * degrees either side of the gaze, with extra damage scaled by how much of the target's health is
 * gone. The constructor registers one multiplier and one cast mechanic. onSuccessfulCast plays the
 * cast effects, runs the mechanic through mCastMechanics.get(0), adds impact sounds on a hit, and
 * draws a particle arc whose radius comes from the same attack range.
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

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Decapitation extends Skill {
    public Decapitation(Core plugin) {
        super(plugin);
        mId = "Decapitation";
        mName = "Decapitation";
        mShortName = "DECAP";
        mCooldown = 240;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 12;
        mLevel = 9;
        mDescription = "Swiftly swing your scythe, dealing %d%% Physical Damage to all enemies in a cone. " +
                "Deal 1%% bonus Physical Damage per 1%% of hit enemies’ missing health.";
        // The cast mechanic reads this multiplier by index 0, so it must stay the first one added.
        mSkillMultipliers.add(new SkillMultiplier("Decapitation Slash Damage", 0.75D, 2D));
        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A dot above 0.2 means under about 78.5 degrees off the gaze, so targets
                    // almost beside the user still count.
                    if (dir.dot(toMobVector) > 0.2D) {
                        LivingEntity le = (LivingEntity) e;
                        // extra is the fraction of health missing, read before this hit lands. A
                        // target at 30 of 100 health gives 0.7, which is added straight to the
                        // potency multiplier, so a multiplier m becomes m + 0.7; at full health
                        // nothing is added.
                        double extra = 1.0D - le.getHealth() / le.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                        mData.skillDamage(new DamageParameters(le)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + extra));
                        hit = true;
                        // Particles are centred at half the entity's height, so they appear on its
                        // body rather than at its feet.
                        Location l = e.getLocation().add(0, e.getHeight() / 2D, 0);
                        ParticleEffect.ITEM_CRACK.display(mEntity,
                                new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 20, l, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity,
                                new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 40, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.55F, 60, l, 40);
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65F);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7F);

        double range = mParameters.getAttackRange() + 0.5;

        // Damage is dealt here, after the cast sounds, and the returned flag decides whether the
        // impact sounds play.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 1.4F);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 0.85F);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 0.75F);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.85F);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25F, 0.85F);
        }
        // Radius is range minus 2.25, which is attack range minus 1.75; with attack range 4 it is
        // 2.25.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -15, -30, 180, isHandMirrored(), 8, 0, 0, 0.25, ((l, rings) -> {
            // getTransition receives WEAPON_SKILL_COLOR, RGB 255/166/166 and rings / 8 as its
            // fraction, while dust size grows 0.1 per ring starting from 1.1.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 166, 166), (double) rings / 8), 1.1F + 0.1F * rings), 0.0F, 0.0F, 0.0F, 1.0F,
                    1, l, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035F, 1, l, 40);
            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
            // Every arc point gets smoke and sparks; from ring 4 these are emitted a second time
            // and ash is added.
            if (rings >= 4) {
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035F, 1, l, 40);
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
                ParticleEffect.ASH.display(mEntity, 0.15F, 0.15F, 0.15F, 0, 3, l, 40);
            }
        }));
    }
}
