/*
 * Plays a one-time particle burst at the skill entity's feet when channeling begins. It draws a
 * crit-magic ring and a smoke ring from one shared location. The tick, finish and fail callbacks
 * do nothing.
 */
package me.Ralvimex.abilities.refactor.observers;

import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CritMagicSmokeCircleObserver implements SkillObserver {

    private final Skill mSkill;

    public CritMagicSmokeCircleObserver(Skill skill) {
        mSkill = skill;
    }

    @Override
    public void onChannelBegin() {
        LivingEntity entity = mSkill.getEntity();
        // Lifted slightly above the feet. Pitch and yaw are zeroed so the drawn circles start from
        // a fixed orientation rather than the entity's view direction.
        Location l = entity.getLocation().add(0,0.15,0);
        l.setPitch(0f); l.setYaw(0f);

        // Both calls share the same location l, so the smoke layer is centred on the crit-magic
        // layer.
        Utils.drawParticleCircleExplosion(entity,l,0,0.5,0,0,0,0,0,65,1.5f,false,
                ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(entity,l,0,0.5,0,0,0,0,0,60,0.4f,false,
                ParticleEffect.SMOKE_NORMAL);
    }

    @Override
    public void onChannelTick(int ticks) {

    }

    @Override
    public void onChannelFinish() {

    }

    @Override
    public void onChannelFail() {

    }

}
