/*
 * Pushes an entity away from a location with a configured horizontal speed and a fixed vertical
 * velocity. Both values are required JSON fields, and doAction replaces the target's velocity
 * rather than adding to it.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class KnockbackAction implements SpellActionBase {
	public Float mMagnitude;
	public Float mYMagnitude;

	public KnockbackAction(JsonElement element) throws Exception {
		JsonObject object = element.getAsJsonObject();
		if (object == null) {
			throw new Exception("KnockbackAction value is not an object!");
		}
		// Can't be left out of the json file
		mMagnitude = object.get("magnitude").getAsFloat();
		mYMagnitude = object.get("y-magnitude").getAsFloat();
	}

	@Override
	public void doAction(Location loc, Entity entity) {
		// The entity is cast without a check, so it must be living.
		KnockAway(loc, (LivingEntity) entity, mMagnitude, mYMagnitude);
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		doAction(loc, entity);
	}

	private void KnockAway(Location loc, LivingEntity target, float speed) {
		KnockAway(loc, target, speed, 0.5f);
	}

	private void KnockAway(Location loc, LivingEntity target, float speed, float y) {
		Vector dir;
		// A zero speed gives a straight upward push of y.
		if (speed == 0.0f) {
			dir = new Vector(0.0f, y, 0.0f);
		} else {
			// The direction is normalized in 3D before Y is overwritten, e.g. loc at (0,0,0),
			// target at (3,0,4), speed 2 gives (1.2, y, 1.6); a height difference shrinks the
			// horizontal part.
			dir = target.getLocation().subtract(loc.toVector()).toVector().normalize().multiply(speed);
			dir.setY(y);
		}
		target.setVelocity(dir);
	}

	@Override
	public String getString() {
		return "Knockback," + mMagnitude + "," + mYMagnitude;
	}
}
