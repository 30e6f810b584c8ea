/*
 * Applies a named potion effect for a set number of ticks and amplifier. On the server it goes to
 * the given living entity, in the client-side variant to the player instead. All three fields are
 * required in the JSON.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectAction implements SpellActionBase {
	private String mEffect;
	private Integer mTicks;
	private Integer mAmplifier;

	public PotionEffectAction(JsonElement value) throws Exception {
		JsonObject object = value.getAsJsonObject();
		if (object == null) {
			throw new Exception("potion_effect_action value is not an object!");
		}
		mEffect = object.get("effect").getAsString();
		if (mEffect == null) {
			throw new Exception("effect value is not a string!");
		}
		mTicks = object.get("ticks").getAsInt();
		if (mTicks == null) {
			throw new Exception("ticks value is not a int!");
		}
		mAmplifier = object.get("amplifier").getAsInt();
		if (mAmplifier == null) {
			throw new Exception("amplifier value is not a int!");
		}
	}

	@Override
	public void doAction(Location loc, Entity entity) {
		if (entity instanceof LivingEntity le) {
			// An unknown name gives null from getByName and the effect is skipped without error.
			PotionEffectType type = PotionEffectType.getByName(mEffect);
			if (type != null)
				le.addPotionEffect(new PotionEffect(type, mTicks, mAmplifier, true, false, false));
		}
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		// Ignores the entity and applies the effect to the player.
		PotionEffectType type = PotionEffectType.getByName(mEffect);
		if (type != null)
			player.addPotionEffect(new PotionEffect(type, mTicks, mAmplifier, true, false, false));
	}

	@Override
	public String getString() {
		return null;
	}
}
