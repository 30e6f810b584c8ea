/*
 * A curse that weakens its target's defences while it lasts. onApply adds -75 armor, -75
 * resistance and +30 threat generation as extra stats on the target's EntityData, and onExpire
 * removes the same three values. onTick only draws green dust particles.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;

public class DebilitationSplutter extends TemporaryStatus {
    public DebilitationSplutter(Core plugin) {
        super(plugin, "Veleno's Debilitation Splutter");
        mLinkedStatus = TemporaryStatuses.DEBILITATION_SPLUTTER_POISON;
        mType = StatusType.CURSE;
    }

    // Called only once when the status effect is applied
    @Override
    public void onApply() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0F, 0.75f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0F, 0.7f);
        world.playSound(mEntity.getLocation(), Sound.BLOCK_ANVIL_PLACE, 1.0F, 2f);


        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            // These three values must match the ones in onExpire exactly, or a leftover bonus or
            // penalty stays on the entity after the curse ends.
            data.addExtraStat(Stat.ARMOR, -75);
            data.addExtraStat(Stat.RESISTANCE, -75);
            data.addExtraStat(Stat.THREAT_GENERATION, 30);
        }
    }

    // Called every mTick for the duration that the entity is affected
    @Override
    public void onTick(int tick) {
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 0.4F, 0.4F, 0.4F, 0.1F, 3, mEntity.getLocation().add(0, 1, 0), 40.0D);
    }

    // Called only once when the tempstatus is stripped or the timer expires
    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // If the entity has no data here, nothing is removed; if it also had none at apply time,
        // nothing was ever added.
        if (data != null) {
            data.removeExtraStat(Stat.ARMOR, -75);
            data.removeExtraStat(Stat.RESISTANCE, -75);
            data.removeExtraStat(Stat.THREAT_GENERATION, 30);
        }
    }
}
