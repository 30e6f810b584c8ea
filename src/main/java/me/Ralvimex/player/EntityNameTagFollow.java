/*
 * Repeating task that keeps each armor stand of a tag stacked above the tag's entity, raising the
 * stand at list index i by 0.2 × (i + 1) blocks over the entity's height.
 */
package me.Ralvimex.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;

class EntityNameTagFollow extends BukkitRunnable {

    final EntityNameTag tag;

    EntityNameTagFollow(EntityNameTag tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        // Uses a 0.2 spacing, unlike SPACING in EntityNameTag.
        for (int i = 0; i < tag.mStandLines.size(); i++) {
            ArmorStand stand = (ArmorStand) tag.mStandLines.get(i).getBukkitEntity();
            // getLocation hands back a new Location, so add leaves the entity where it is. For
            // example, a height of 1.8 puts index 0 at 2.0 and index 1 at 2.2 above the feet.
            stand.teleport(tag.mEntity.getLocation().add(
                    0, (tag.mEntity.getHeight() + (0.2 * (i + 1))), 0));
        }
    }
}
