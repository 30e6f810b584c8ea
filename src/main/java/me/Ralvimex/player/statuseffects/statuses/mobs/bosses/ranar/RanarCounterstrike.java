/*
 * A boss status that parries an incoming ability hit and answers it with a sweeping area strike.
 * While the status is active, onTick draws sweep particles around the holder. When an ability
 * damages the holder, onAbilityDamaged cancels the damage, plays parry effects and calls
 * cyclonicStrike. cyclonicStrike damages and knocks back everything within 4 blocks, calls the
 * status's cancel(), then schedules a short ring of particles around the holder.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.ranar;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class RanarCounterstrike extends TemporaryStatus {

    /**
     * Used only to vary the pitch of the two sounds played each tick of the ring, in the range 0.7
     * to 1.2.
     */
    private final Random RANDOM = new Random();

    public RanarCounterstrike(Core plugin) {
        super(plugin, "Ranar's Counterstrike");
        mLinkedStatus = TemporaryStatuses.RANAR_COUNTSTRIKE;
    }

    /**
     * Damage is dealt through the holder's own EntityData, so nothing happens when the holder has
     * no entity data.
     */
    public void cyclonicStrike() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            World world = mEntity.getWorld();
            final double range = 4;
            for(LivingEntity target : Utils.targetsInRange(mEntity, mEntity.getLocation(), range)){
                MetadataUtils.checkOnceThisTick(mPlugin, target, "MobAbilityMetakey");
                // Each target in range takes the holder's skill damage at 1.5 times and is pushed
                // away from the holder's position.
                data.skillDamage(new DamageParameters().target(target).damageMultiplier(1.5));
                Utils.KnockAway(mEntity.getLocation(), target, 0.25f);
            }
            // This cancel() belongs to the status, since it sits outside the anonymous runnable;
            // the cancel() inside run() stops only the timer.
            cancel();
            new BukkitRunnable() {
                double rotation = 0;
                final double radius = range - 0.5;
                // The centre is captured once, so the ring stays where the holder stood even if it
                // moves afterwards.
                Location loc = mEntity.getLocation();
                double y = 0;
                @Override
                public void run() {
                    boolean sound = false;
                    // Two 15 degree steps per tick: rotation reaches 360 on the 24th step, so the
                    // ring lasts 12 ticks. Height is 1 + sin(y), with y rising 0.15 per step, so
                    // points bob between 0 and 2 blocks above the centre.
                    for (int i = 0; i < 2; i++) {
                        double radian1 = Math.toRadians(rotation);
                        loc.add(Math.cos(radian1) * radius, 1 + Math.sin(y), Math.sin(radian1) * radius);
                        ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.2F, 0.2F, 0.2F, 0, 3, loc, 40.0D);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.2F, 0.2F, 0.2F, 0.1F, 2, loc, 40.0D);
                        ParticleEffect.CRIT.display(mEntity, 0.3F, 0.3F, 0.3F, 0.4F, 15, loc, 40.0D);
                        if (!sound) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 0.7f + RANDOM.nextFloat() * 0.5f);
                            world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0F, 0.7f + RANDOM.nextFloat() * 0.5f);
                            sound = true;
                        }
                        // Undoes the offset added above, so the next step starts again from the
                        // centre instead of drifting.
                        loc.subtract(Math.cos(radian1) * radius, 1 + Math.sin(y), Math.sin(radian1) * radius);

                        rotation += 15;
                        y += 0.15;
                        if (rotation >= 360) {
                            cancel();
                            break;
                        }
                    }
                }
            }.runTaskTimer(Core.getInstance(), 0, 1);
        }
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        // The hit is fully negated; the counterattack in cyclonicStrike is the only response.
        event.setDamage(0);
        Location loc = mEntity.getLocation();
        World world = loc.getWorld();
        // Effects play at roughly chest height instead of at the feet.
        loc.add(0, 1.25, 0);
        ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.5F, 0.5F, 0.5F, 1, 8, loc, 40.0D);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 40, loc, 40.0D);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.0F, 0.75f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 1.15f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 0.85f);

        loc.add(loc.getDirection().multiply(2));

        cyclonicStrike();

        return true;
    }

    @Override
    public void onApply() {
        Location loc = mEntity.getLocation();
        World world = loc.getWorld();
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0F, 1.0f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 1.1f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 0.95f);
    }

    @Override
    public void onTick(int tick) {
        // Shows the status is active by drawing sweep particles one block above the holder's feet.
        ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.6F, 0.5F, 0.6F, 0, 2, mEntity.getLocation().add(0, 1, 0), 40.0D);
    }
}
