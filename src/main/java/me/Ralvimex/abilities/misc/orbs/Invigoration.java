/*
 * Casting starts a per-tick task that spirals three particle arms inward and downward around the
 * player, with a rising sound, and restores 20 mana when the spiral closes. The task works from
 * the player's current location each tick, so the effect follows them. It ends early, without
 * mana, if data.mBody becomes non-null.
 */
package me.Ralvimex.abilities.misc.orbs;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/*
 * Dictates behavior for the ability that recovers a given mana amount if successfully channeled for a few seconds
 */
public class Invigoration extends Ability {

	private final static double CHANNEL_TIME = 30;

	public Invigoration(Core plugin, Player player) {
		super(plugin, player);
		mId = "Invigoration";
		mName = "Invigoration";
		mShortName = mName;
		mCooldown = 300;
		mCastable = true;
		mVisible = false;
		mDescription = "Draws the mana particles in the air towards you for 1.5 seconds, replenishing 20 mana.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		World world = mPlayer.getWorld();
		// Spiral the particles inwards every tick; restore mana once the radius reaches zero
		 new BukkitRunnable() {
			// t counts ticks only to play the cast sound on every other one.
			int t = 0;
			double rotation = 0;
			// Radius shrinks by 1/6 each tick, so it reaches zero after about 30 ticks, 1.5
			// seconds at 20 ticks per second. Over the same span y drops by 1/24 per tick from
			// 1.25 to about 0, and pitch rises from 1 to about 2.
			double radius = 5;
			double y = 1.25;
			float pitch = 1f;
			@Override
			public void run() {
				if (data.mBody != null) {
					cancel();
					// cancel() does not stop the current run, so the return is needed to skip the
					// rest.
					return;
				}
				Location loc = mPlayer.getLocation();
				if (t % 2 == 0)
					world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, pitch);
				t++;
				rotation += 5;
				y -= 0.08333333333333333 / 2;
				radius -= 0.16666666666666666;
				pitch += 0.03333333333333333;
				for (int i = 0; i < 3; i++) {
					// The arms sit 120 degrees apart and turn 5 degrees per tick.
					double r = FastMath.toRadians((i * 120) + rotation);
					// loc is changed in place, so the subtract below moves it back to the player
					// before the next arm.
					loc.add(FastMath.cos(r) * radius, y, FastMath.sin(r) * radius);
					Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106,
							203, 255, 0.3, 0.2, 0.3, loc, 3);
					Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168,
							226, 255, 0.3, 1, 0.3, loc, 3);
					ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(
							Color.fromRGB(106, 203, 255), 1.1f), 0.125f, 0.125f, 0.125f, 1, 2, loc, 40);
					ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(
							Color.fromRGB(168, 226, 255), 1.1f), 0.125f, 0.125f, 0.125f, 1, 2, loc, 40);
					ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.1f, 0.1f, 0.1f, 0.1f, 5, loc, 40);
					loc.subtract(FastMath.cos(r) * radius, y, FastMath.sin(r) * radius);
				}
				// A wider cloud one block up marks the player; the offset is taken back off
				// afterwards.
				loc.add(0, 1, 0);
				Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106,
						203, 255, 3, 3, 3, loc, 4);
				Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168,
						226, 255, 3, 3, 3, loc, 4);
				ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(
						Color.fromRGB(106, 203, 255), 0.5f), 2, 2, 2, 1, 5, loc, 40);
				ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(
						Color.fromRGB(168, 226, 255), 0.5f), 2, 2, 2, 1, 5, loc, 40);
				loc.subtract(0, 1, 0);
				// Testing <= rather than == lets the spiral end even if rounding keeps radius from
				// hitting exactly zero.
				if (radius <= 0) {
					cancel();
					loc = mPlayer.getLocation().add(0, 1, 0);
					ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.7f, 70, loc, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0, 0, 0, 0.15f, 45, loc, 40);
					ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.15f, 30, loc, 40);
					world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.5f);
					world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, 0.85f);
					world.playSound(loc, Sound.BLOCK_BEACON_ACTIVATE, 1, 1.25f);
					// Mana is restored only here, after the full channel.
					data.updateMana(20);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		return null;
	}

}
