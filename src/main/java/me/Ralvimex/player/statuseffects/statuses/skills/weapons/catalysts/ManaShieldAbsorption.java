/*
 * Draws an animated ring of dust around an entity while its mana-shield absorption lasts. When the
 * absorption ends at a nonzero level, it damages and knocks back nearby damageable entities with a
 * particle and sound burst. The fields radius and y persist between ticks and drive the ring's
 * changing width and falling height.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class ManaShieldAbsorption extends TemporaryStatus {

    /**
     * Phase angle, advanced by π/20 each tick. The ring's width follows sin(radius), so one full
     * width cycle takes 40 ticks (2π ÷ π/20).
     */
    double radius = 0;
    /**
     * Ring height above the base point. It drops 0.1375 per tick and wraps back to 2.75 on
     * reaching zero, so one fall lasts 20 ticks (2.75 ÷ 0.1375).
     */
    double y = 2.75;

    public ManaShieldAbsorption(Core plugin) {
        super(plugin, "Mana Shield");
        mLinkedStatus = TemporaryStatuses.MANA_SHIELD_ABSORPTION;
    }

    @Override
    public void onTick(int tick) {
        // Base point is half a block below the feet. For each particle, loc is shifted out and
        // then shifted back, so it always returns to this point.
        Location loc = mEntity.getLocation().subtract(0, 0.5, 0);
        radius+=Math.PI/20;
        y-=0.1375;
        if (y<=0) y = 2.75;
        // Places 18 points, one every 20 degrees, at 1.25 × sin(radius) from the center. In the
        // half of the cycle where the sine is negative, each point lands on the opposite side.
        for (double i = 0; i<360; i = i + 20) {
            double angle = FastMath.toRadians(i);
            loc.add(FastMath.cos(angle) * Math.sin(radius) * 1.25, y, FastMath.sin(angle) * Math.sin(radius) * 1.25);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1f), 0, 0, 0, 1, 1, loc, 40);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1f), 0, 0, 0, 1, 1, loc, 40);
            // Undoes the add above, so the next angle starts from the base point again.
            loc.subtract(FastMath.cos(angle) * Math.sin(radius) * 1.25, y, FastMath.sin(angle) * Math.sin(radius) * 1.25);
        }
    }

    @Override
    public void onAbsorptionExpire() {
        // At level zero the burst is skipped entirely, and mLevel is passed straight into the
        // damage call.
        if (mLevel > 0) {
            EntityData eData = mPlugin.mEntityManager.getEntityData(mEntity);
            if (eData != null) {
                // Checks every entity within 4 blocks on each axis. The cast to LivingEntity
                // assumes that Utils.canBeDamaged has passed it, and the knockback pushes away
                // from the shield holder's position.
                for (Entity e : mEntity.getNearbyEntities(4, 4, 4)) {
                    if (Utils.canBeDamaged(mEntity, e)) {
                        LivingEntity entity = (LivingEntity) e;
                        eData.damage(entity, 0.0, mLevel, false);
                        Utils.KnockAway(mEntity.getLocation(), entity, 0.55f, 0.65f);
                    }
                }
                World world = mEntity.getWorld();
                Location loc = mEntity.getLocation().add(0, 1, 0);
                ParticleEffect.END_ROD.display(mEntity, 0f, 0f, 0f, 0.3f, 70, loc, 40);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0f, 0f, 0f, 0, 1, loc, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1, 100, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.25f, 50, loc, 40);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.255f, 85, loc, 40);
                world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.4f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
                world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
            }
        }
    }

}
