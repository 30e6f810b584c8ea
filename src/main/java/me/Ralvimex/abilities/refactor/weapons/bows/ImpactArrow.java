/*
 * Fires a fast arrow with a smoky trail, and when its projectile callback runs it plays an
 * explosion at the arrow and damages enemies around it. The callback passes the arrow's position
 * into the damage mechanic through executeMechanicWithLocation, and the mechanic reads it back
 * with getMechanicLocation. The blast centre therefore comes from the arrow rather than from the
 * caster.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class ImpactArrow extends Skill {
    /**
     * Half-extent of the blast box, so enemies within 3 blocks on each axis are hit.
     */
    private static final double RADIUS = 3;

    public ImpactArrow(Core plugin) {
        super(plugin);
        mId = "Impact Arrow";
        mName = "Impact Arrow";
        mShortName = "ImAr";
        mCooldown = 180;
        mWeaponType = WeaponType.BOW;
        mMana = 9;
        mLevel = 4;
        mDescription = "Fire a arrow that explodes with a concussive force on impact, dealing %d%% Physical Damage to all nearby enemies.";
        mSkillMultipliers.add(new SkillMultiplier("Impact Blast Damage", 0.9, 2));
        mCastMechanics.add(() -> {
            // Supplied through executeMechanicWithLocation by the impact callback in
            // onSuccessfulCast.
            Location loc = getMechanicLocation();
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                // Only entities that pass Utils.canBeDamaged reach the LivingEntity cast, so that
                // check must reject anything that is not living.
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                }
            }
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Vector dir = mEntity.getLocation().getDirection().normalize();
        // Spawns the arrow one block ahead of the eyes along the look direction.
        Location loc = mEntity.getEyeLocation().add(dir);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.25f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1, 1.2f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1, 1.75f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_TNT_PRIMED, 1, 1);
        Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        // getDirection is a unit vector, so the arrow leaves at 2 blocks per tick along the
        // caster's look direction.
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));
        // Wraps the arrow with the weapon's attack range and a trail that extends the default
        // trail instead of replacing it, because super.playParticles runs first.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
            @Override
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                Utils.drawParticleCircleExplosion(ImpactArrow.this.mEntity, loc, 0, 0.25, 90, 2, 5,
                        0.5f, true, ParticleEffect.SMOKE_NORMAL);
                ParticleEffect.ASH.display(ImpactArrow.this.mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 10, loc, 40);
            }
        });
        sProj.setFunctions(new CodeSnip() {
            @Override
            public void run() {
                // Reads the arrow's position when the callback runs, so the effects and the damage
                // centre follow wherever the arrow ended up.
                Location loc = arrow.getLocation();
                World world = mEntity.getWorld();
                world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.45f);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
                world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 0.8f);
                ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.25f, 55, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 75, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 35, loc, 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 1.15f, 100, loc, 40);
                ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.3f, 15, loc, 40);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
                // Damage runs last, after all sounds and particles, using the same location as the
                // effects.
                executeMechanicWithLocation(mCastMechanics.get(0), loc);
            }
        });
    }
}
