/*
 * Marks an entity as a debuff target for ranger abilities. While the mark is active, any player's
 * ability damage against the target is boosted, with a larger boost for the player who applied it.
 * Killing the target with an ability shortens the applier's Hunter's Mark cooldown. A red dust
 * particle is drawn over the target on each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class HuntersMark extends TemporaryStatus {

    public HuntersMark(Core plugin) {
        super(plugin, "Hunter's Mark");
        mLinkedStatus = TemporaryStatuses.HUNTERS_MARK;
        mType = StatusType.DEBUFF;
    }

    @Override
    public boolean onAbilityDeath(AbilityDeathEvent event) {
        // Killing the marked target with an ability reduces the applier's cooldown
        if (mApplier != null && mApplier.getUniqueId().equals(event.getDamager().getUniqueId()) && mApplier instanceof Player) {
            Player player = (Player) mApplier;
            // A negative change of 100 lowers the remaining Hunter's Mark cooldown, in whatever
            // unit updateCooldown uses.
            mPlugin.mCooldowns.updateCooldown(player, "Hunter's Mark", -100);
        }
        // Returns true on every path, whether or not the cooldown changed.
        return true;
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        if (mApplier != null && mApplier.getUniqueId().equals(event.getPlayer().getUniqueId())) {
            // Level 0 (or below) gives the applier +15 extra stats, and level 1 or higher gives
            // +30.
            double extraStats = mLevel >= 1 ? 30 : 15;
            event.setExtraStats(event.getExtraStats() + extraStats);
            // From level 3, the applier also gains 0.08 crit chance. For example, a level 3
            // applier gets +30 stats and +0.08 crit.
            if (mLevel >= 3) {
                event.setCritChance(event.getCritChance() + 0.08);
            }
        } else {
            // Other attackers get a smaller bonus
            event.setExtraStats(event.getExtraStats() + 5);
        }
        return true;
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(215, 0, 0), 1.4f), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }
}
