/*
 * Shows a configured particle effect at a location, or at an entity's mid-height when no location
 * is given. The constructor reads required offsets, speed and amount plus optional item, size and
 * color. playParticle picks the data to attach: item data first, then dust options for the two
 * dust effects when a color is set, otherwise plain particles. It sends them under the
 * "clientside" source when a player is given and from the entity when not.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ParticleAction implements SpellActionBase {
	public ParticleEffect mEffect;
	public Float mxOffset;
	public Float myOffset;
	public Float mzOffset;
	public Float mSpeed;
	public Integer mAmount;
	public String mMaterial = null;
	/**
	 * Dust size, used only with a color on the two dust effects.
	 */
	public Float mSize = 1.0f;
	public Color mColor = null;

	public ParticleAction(JsonElement value) throws Exception {
		JsonObject object = value.getAsJsonObject();
		if (object == null) {
			throw new Exception("ParticleAction value is not an object!");
		}

		// An unknown particle name makes the action fail to load.
		mEffect = ParticleEffect.fromName(object.get("particle").getAsString());
		if (mEffect == null) {
			throw new Exception("particle value is not valid!");
		}

		mxOffset = object.get("xoffset").getAsFloat();
		myOffset = object.get("yoffset").getAsFloat();
		mzOffset = object.get("zoffset").getAsFloat();
		mSpeed = object.get("speed").getAsFloat();
		mAmount = object.get("amount").getAsInt();
		if (object.has("item")) {
			mMaterial = object.get("item").getAsString();
		}
		if (object.has("size")) {
			mSize = object.get("size").getAsFloat();
		}
		if (object.has("color")) {
			// java.awt.Color.decode takes hex like "#FF8000" or "0xFF8000", or decimal; "#FF8000"
			// becomes red 255, green 128, blue 0.
			java.awt.Color color = java.awt.Color.decode(object.get("color").getAsString());
			mColor = Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue());
		}
	}
	
	@Override
	public void doAction(Location loc, Entity entity) {
		// Display the particle at the location, or at the middle of the entity if there is none
		if (loc != null)
			playParticle(entity, loc, null);
		else
			playParticle(entity, entity.getLocation().add(0, entity.getHeight() / 2, 0), null);
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		if (loc != null)
			playParticle(entity, loc, player);
		else
			playParticle(entity, entity.getLocation().add(0, entity.getHeight() / 2, 0), player);
	}

	private void playParticle(Entity entity, Location loc, Player player) {
		if (player != null) {
			// A non-empty item name takes priority over any color setting.
			if (mMaterial != null && !mMaterial.isEmpty()) {
				mEffect.display("clientside", new ParticleEffect.ItemData(Material.matchMaterial(mMaterial), (byte) 0), mxOffset,
						myOffset, mzOffset, mSpeed, mAmount, loc, player);
			} else {
				if (mEffect == ParticleEffect.REDSTONE) {
					if (mColor != null) {
						mEffect.display("clientside", new Particle.DustOptions(mColor, mSize), mxOffset, myOffset, mzOffset,
								mSpeed, mAmount, loc, player);
					} else {
						mEffect.display("clientside", mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, player);
					}
				} else if (mEffect == ParticleEffect.DUST_COLOR_TRANSITION) {
					if (mColor != null) {
						// Both ends of the transition use the same color, so the dust does not
						// change color.
						mEffect.display("clientside", new Particle.DustTransition(mColor, mColor, mSize), mxOffset, myOffset,
								mzOffset, mSpeed, mAmount, loc, 40);
					} else {
						mEffect.display("clientside", mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, 40);
					}
				} else {
					mEffect.display("clientside", mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, player);
				}
			}

		} else {
			// Without a player, each branch displays from the entity with 40 as the last argument.
			if (mMaterial != null && !mMaterial.isEmpty()) {
				mEffect.display(entity, new ParticleEffect.ItemData(Material.matchMaterial(mMaterial), (byte) 0), mxOffset, myOffset,
						mzOffset, mSpeed, mAmount, loc, 40);
			} else {
				if (mEffect == ParticleEffect.REDSTONE) {
					if (mColor != null) {
						mEffect.display(entity, new Particle.DustOptions(mColor, mSize), mxOffset, myOffset,
								mzOffset, mSpeed, mAmount, loc, 40);
					} else {
						mEffect.display(entity, mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, 40);
					}
				} else if (mEffect == ParticleEffect.DUST_COLOR_TRANSITION) {
					if (mColor != null) {
						mEffect.display(entity, new Particle.DustTransition(mColor, mColor, mSize), mxOffset, myOffset,
								mzOffset, mSpeed, mAmount, loc, 40);
					} else {
						mEffect.display(entity, mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, 40);
					}
				} else {
					mEffect.display(entity, mxOffset, myOffset, mzOffset, mSpeed, mAmount, loc, 40);
				}
			}

		}
	}

	@Override
	public String getString() {
		return "Particle," + mEffect.toString() + "," + mxOffset + "," + myOffset + "," + mzOffset + "," + mSpeed + ","
				+ mAmount + "," + mMaterial + "," + mSize;
	}
}
