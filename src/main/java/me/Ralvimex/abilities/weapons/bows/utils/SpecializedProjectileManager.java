/*
 * Listens for projectile hits and finishes off tracked SpecializedProjectile instances, which are
 * kept in a shared static list. Entity hits by a tracked projectile are ignored, because the
 * wrapper's own task handles those. When a tracked projectile hits a block, it runs its impact
 * snippet, shows block-crack and crit particles to the shooter and is unregistered. Any projectile
 * that reaches the end of the handler is removed from the world.
 */
package me.Ralvimex.abilities.weapons.bows.utils;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.block.Block;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class SpecializedProjectileManager implements Listener {
    /**
     * Filled by the SpecializedProjectile constructor; entries leave through removeProjectile or
     * when the pierce limit is reached.
     */
    public static List<SpecializedProjectile> projectiles = new ArrayList<>();
    public SpecializedProjectileManager(Core core) {}




    @EventHandler
    public void onImpact(ProjectileHitEvent event) {
        SpecializedProjectile projectile = getSpecProjectile(event.getEntity());
        // A tracked projectile passes through entities; its own task counts those hits and pierces.
        if (projectile != null && event.getHitEntity() != null) {
            return;
        }
        if (projectile != null) {
            // The impact snippet and block-crack particles apply only to block hits; the crit
            // burst below shows for any tracked hit that gets this far.
            if (event.getHitEntity() == null && event.getHitBlock() != null) {
                Block block = event.getHitBlock();
                ProjectileSource shooter = projectile.getProjectile().getShooter();
                if (projectile.getImpact() != null)
                    projectile.getImpact().run();
                if (shooter != null)
                    ParticleEffect.ITEM_CRACK.display(shooter, new ParticleEffect.ItemData(block.getType(), (byte) 0), 0, 0, 0, 0.175F, 7, event.getEntity().getLocation(), 40);
            }
            if (projectile.getProjectile().getShooter() != null)
                ParticleEffect.CRIT.display(projectile.getProjectile().getShooter(),0, 0, 0, 0.6F, 12, event.getEntity().getLocation(), 40d);
            removeProjectile(projectile);
        }
        // Every other projectile hit is removed, tracked or not, so none sticks in a block or entity.
        event.getEntity().remove();
    }

    public void removeProjectile(SpecializedProjectile projectile) {
        // Cancelling the task first stops it from tracing again for a projectile that is being
        // discarded.
        projectile.mRunnable.cancel();
        projectiles.remove(projectile);
    }

    public SpecializedProjectile getSpecProjectile(Projectile projectile) {
        // Linear scan matched by UUID; returns null for projectiles that were never wrapped or are
        // already unregistered.
        SpecializedProjectile result = projectiles.stream().filter(spec -> spec.uuid.equals(projectile.getUniqueId())).findAny().orElse(null);
        return result;
    }
}
