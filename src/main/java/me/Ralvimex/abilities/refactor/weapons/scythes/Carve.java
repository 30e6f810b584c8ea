/*
 * Implements a scythe skill that damages every entity passing the damage check inside a forward
 * cone around the caster, then plays a sweeping particle arc. The constructor fills the inherited
 * skill fields and registers one cast mechanic at index 0. onSuccessfulCast plays the swing
 * effects, runs that mechanic, adds impact sounds only when it reports a hit, and finally draws
 * the arc. Both the mechanic and the arc take their reach from the caster's attack range at cast
 * time.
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

        // The cast mechanic reads index 0 of this list for its damage, so this entry must stay
        // first.
        mSkillMultipliers.add(new SkillMultiplier("Carve Slash Damage", 0.75, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Half a block is added to the attack range, so an attack range of 3 searches a box
            // reaching 3.5 blocks out on each horizontal side and 4 blocks up and down from the
            // caster's feet.
            double range = mParameters.getAttackRange() + 0.5;

            boolean hit = false;
            Location loc = mEntity.getLocation().add(0, 1.25, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Points from 1.25 blocks above the caster's feet to the target's feet; both
                    // vectors are unit length, so their dot product is the cosine of the angle
                    // between aim and target.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A cosine above 0.5 keeps targets within 60 degrees of the aim, a 120-degree
                    // cone.
                    if (dir.dot(toMobVector) > 0.5) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 8, l, 40);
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
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);

        // Recomputed for the arc radius, which works out to attack range minus 1.75, so an attack
        // range of 3 gives a radius of 1.25.
        double range = mParameters.getAttackRange() + 0.5;
        // Damage is dealt inside the mechanic before the arc is drawn; its boolean result only
        // decides whether the impact sounds play.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
        }

        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 190, -50, 210, isHandMirrored(), 8, 0, 0, 0.25, true, (Location l, int rings) -> {
            // Colour moves along the weapon colour transition by rings / 8.0 and particle size
            // grows 0.1 per ring, so ring 4 uses fraction 0.5 and size 1.5.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                }
            }
        });
    }
}
