/*
 * A damage-over-time debuff that hurts its target once every 20 ticks. The damage comes from the
 * applier's EntityData at half of its skill damage, and each pulse also draws green dust and
 * mob-spell particles at mid-body height.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;

public class VelenoPlague extends TemporaryStatus {
    double amount = 0;
    public VelenoPlague(Core plugin) {
        super(plugin, "Veleno's Plague");
        mLinkedStatus = TemporaryStatuses.VELENO_PLAGUE;
        mType = StatusType.DEBUFF;
    }

    // Called only once when the status effect is applied
    @Override
    public void onApply() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0F, 0.75f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0F, 0.7f);
    }

    // Called every mTick for the duration that the entity is affected
    @Override
    public void onTick(int tick) {
        // Pulses fire on ticks divisible by 20, for example 20, 40 and 60. With no applier, there
        // is neither damage nor particles.
        if (tick % 20 == 0 && mApplier != null) { // only does the damage every second
            // The damage is computed from the applier's data, not the victim's. If the applier has
            // no data, the pulse skips the damage but still shows the particles.
            EntityData data = mPlugin.mEntityManager.getEntityData(mApplier);
            if (data != null) {
                MetadataUtils.checkOnceThisTick(mPlugin, mEntity, "MobAbilityMetakey");
                data.skillDamage(new DamageParameters().target(mEntity).damageMultiplier(0.5));
            }
            // Particles are raised by half the entity's height so they appear around its body
            // instead of at its feet.
            ParticleEffect.FALLING_DUST.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 0.4F, 0.4F, 0.4F, 0.05F, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40.0D);
            ParticleEffect.SPELL_MOB.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40.0D);
        }
    }

    // Called only once when the tempstatus is stripped or the timer expires
    @Override
    public void onExpire() {
    }
}
