/*
 * Implements a scythe skill that damages every entity passing the damage check in a very wide
 * forward cone, adding bonus damage that scales with each target's missing health. The constructor
 * sets the inherited skill fields and registers one cast mechanic at index 0. onSuccessfulCast
 * plays the swing effects, runs that mechanic, plays impact sounds if anything was hit, and then
 * draws a reddish particle arc. Blood-like particles are spawned on each target inside the
 * mechanic.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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

        mDescription = "Swiftly swing your scythe, dealing %d%% Physical Damage to all enemies in a cone. Deal 1%% bonus Physical Damage per 1%% of hit enemies’ missing health.";

        // The cast mechanic reads index 0 of this list as the base of its damage multiplier, so
        // this entry must stay first.
        mSkillMultipliers.add(new SkillMultiplier("Decapitation Slash Damage", 0.75, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;

            boolean hit = false;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A cosine threshold of 0.2 accepts targets within about 78.5 degrees of the
                    // aim, roughly a 157-degree cone.
                    if (dir.dot(toMobVector) > 0.2) {
                        // The cast assumes that any entity passing canBeDamaged is a LivingEntity.
                        LivingEntity le = (LivingEntity) e;
                        // Fraction of health missing: a target at 30 of 100 max health gives 0.7,
                        // which is added to the skill multiplier, so each 1% of missing health
                        // adds 0.01.
                        double extra = 1 - (le.getHealth() / le.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + extra));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 40, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 60, l, 40);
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
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);

        // Used only for the arc radius, attack range minus 1.75, e.g. 1.25 for an attack range of
        // 3.
        double range = mParameters.getAttackRange() + 0.5;
        // Damage happens inside the mechanic; its result only gates the impact sounds.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.85f);
        }

        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -15, -30, 180, isHandMirrored(), 8, 0, 0, 0.25, (Location l, int rings) -> {
            // Blends the weapon skill colour with RGB (255, 166, 166) by rings / 8.0, and particle
            // size grows 0.1 per ring.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 166, 166), rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
            // Smoke and sparks are drawn on every ring; from ring 4 on they are emitted a second
            // time, together with ash.
            if (rings >= 4) {
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
            }
        });
    }
}
