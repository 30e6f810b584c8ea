/*
 * Wound status that makes its bearer bleed for skill damage and heal less. The full constructor
 * hands the attacker's data, attack parameters, multiplier and skill to SkillStatus and records
 * the attacker's entity as applier; onTick uses those stored values to damage the wounded entity
 * periodically.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;

public class LacerationBleed extends SkillStatus {
	public LacerationBleed(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill) {
		super(plugin, data, parameters, multiplier, skill);

		mStatusName = "Lacerated Wound";
		mType = StatusType.WOUND;
		mApplier = data.getEntity();
	}

	/**
	 * Leaves the status name, type and applier as SkillStatus sets them.
	 */
	public LacerationBleed(Core plugin) {
		super(plugin);
	}

	@Override
	public boolean onHeal(EntityHealEvent event) {
		// Healing is cut to 80% and truncated to an int, e.g. a heal of 7 becomes 5.6 and then 5.
		event.setAmount((int)(event.getAmount() * .8));

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTick(int tick) {
		LivingEntity entity = mEntity;
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);

		// Damage lands only on tick values divisible by 20, and only when an applier is recorded
		// and getEntityData() returns data.
		if (tick % 20 == 0 && mApplier != null) {
			if (getEntityData() != null) {
				getEntityData().skillDamage(new DamageParameters(entity).attackParameters(getAttackParameters()).skill(getSkill()).damageMultiplier(getMultiplier()));
			}
		}
	}

}
