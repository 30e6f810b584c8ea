/*
 * Shared arrow trail for bow skills: each call draws a circle burst of electric sparks and magic
 * crits at the arrow's current location, shown for the owning entity. BarbedShot and ChilledArrow
 * subclass it inline to add their own particles on top.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class ArrowSkillTrail implements SpecializedProjectile.ArrowTrail {
    private final Entity mEntity;
    
    public ArrowSkillTrail(Entity entity) {
        mEntity = entity;
    }
    
    @Override
    public void playParticles(Location loc, int ticks) {
        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 1, 90, 2, 5, 1, true, ParticleEffect.ELECTRIC_SPARK, ParticleEffect.CRIT_MAGIC);
    }
}
