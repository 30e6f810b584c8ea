/*
 * Deals a randomly rolled physical and magical hit to one living entity. The constructor reads
 * optional min/max ranges for each damage type, and doAction rolls both with a shared 10% crit
 * chance, scaling by the caster's stats when caster data is present and otherwise applying damage
 * with no caster.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.utils.MetadataUtils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class DamageAction implements SpellActionBase {
	private Core mPlugin;

	private int mPhysicalMin = 0;
	private int mPhysicalMax = 0;

	private int mMagicalMin = 0;
	private int mMagicalMax = 0;

	public DamageRange mPhysicalRange = new DamageRange(0, 0);
	public DamageRange mMagicalRange = new DamageRange(0, 0);

	/**
	 * The caster's data; when it is null, damage is dealt through unspecificDamage without stat
	 * scaling.
	 */
	private EntityData mData;

	public DamageAction(Core plugin, EntityData data, JsonElement element) throws Exception {
		mPlugin = plugin;
		mData = data;

		JsonObject object = element.getAsJsonObject();
		if (object == null) {
			throw new Exception("DamageAction value is not an object!");
		}

		// A missing damage block keeps the 0-0 range; min and max are parsed from strings, so a
		// non-numeric value throws NumberFormatException.
		if (object.has("physical_damage")) {
			JsonObject physical_damage = object.get("physical_damage").getAsJsonObject();
			String min = physical_damage.get("min").getAsString();
			String max = physical_damage.get("max").getAsString();
			mPhysicalRange = new DamageRange(Integer.parseInt(min), Integer.parseInt(max));
		}

		if (object.has("magical_damage")) {
			JsonObject magical_damage = object.get("magical_damage").getAsJsonObject();
			String min = magical_damage.get("min").getAsString();
			String max = magical_damage.get("max").getAsString();
			mMagicalRange = new DamageRange(Integer.parseInt(min), Integer.parseInt(max));
		}
	}

	@Override
	public void doAction(Location loc, Entity entity) {
		if (entity == null)
			return;
		if (!(entity instanceof LivingEntity le))
			return;

		// Math.random returns a value in [0, 1), so this is about a 10% crit, shared by both
		// damage rolls.
		boolean crit = Math.random() <= 0.1;
		if (mData != null) {
			// The stat is passed as a fraction, e.g. a PHYSICAL_DAMAGE stat of 25 becomes 0.25.
			int physicalDamage = mPhysicalRange.getDamage(1, mData.getStat(Stat.PHYSICAL_DAMAGE) / 100d, 0, crit, 0);
			int magicalDamage = mMagicalRange.getDamage(1, mData.getStat(Stat.MAGICAL_DAMAGE) / 100d, 0, crit, 0);
			// Uses the same metadata key as the trident throw before dealing damage.
			MetadataUtils.checkOnceThisTick(mData.mPlugin, entity, "MobAbilityMetakey");
			mData.damage(le, physicalDamage, magicalDamage, crit);
		} else {
			// Without caster data the scaling argument is 0.
			int physicalDamage = mPhysicalRange.getDamage(1, 0, 0, crit, 0);
			int magicalDamage = mMagicalRange.getDamage(1, 0, 0, crit, 0);
			EntityData.unspecificDamage(mPlugin, le, physicalDamage, magicalDamage, crit, false, 0);
		}
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		doAction(loc, entity);
	}

	@Override
	public String getString() {
		return "Damage," + mPhysicalRange.toString() + "," + mMagicalRange.toString();
	}
}
