/*
 * Charges a bolt barrage for the casting player. cast shows a boss-bar charge and an expanding
 * ground ring. Once the ChargeBar fills, a second timer fires a homing bolt every other tick until
 * the bar, counted back down, runs out. Each bolt is its own timer task from launchBolt that
 * steers toward a ray-traced aim point for its first 15 ticks and damages the first damageable
 * living entity its box touches. mRunnable holds only the charging task, whose overridden cancel()
 * refunds mana, a charge and the cooldown; the running barrage is out of reach of the event hooks.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class EnigmaticHailfire extends Ability {

	/**
	 * Set only during the charge and cleared when charging completes, so the hooks cannot stop or
	 * refund a barrage that is already running.
	 */
	private BukkitRunnable mRunnable = null;

	public EnigmaticHailfire(Core plugin, Player player) {
		super(plugin, player);
		mId = "Enigmatic Hailfire";
		mName = "Enigmatic Hailfire";
		mClass = ClassType.MAGE;
		mWeaponType = WeaponType.CATALYST;
		mManaCost = 40;
		mCooldown = 400;
		mShortName = "EnigHail";
		mCastable = true;
		mVisible = false;
		mDescription = "Channels a hurricane of Arcane bolts for 2 seconds, then unleashes them all in rapid succession, each dealing 70% Magical Damage to enemies hit.";
		mLore = "The Leylines of Sira contain concentrated, unstable mana that if untreated, could flatten entire cities. And there are very few spells in the world that can come close to representing its power.";
	}

	/**
	 * Launches one bolt from chest height, half a block behind the player along the horizontal
	 * facing.
	 */
	private void launchBolt(Player player, PlayerData data, RPGWeapon weapon) {
		// A random angle from -45 up to 225 degrees picks a point on a radius-2 circle in the XZ
		// plane; that point is tilted 120 degrees about X and turned by the player's yaw to give
		// the bolt's starting direction, so each bolt leaves at a different angle.
		double rand = ThreadLocalRandom.current().nextDouble(-45, 225);
		double radian1 = Math.toRadians(rand);
		Location loc = player.getLocation().add(0, 1.2, 0);
		loc.subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
		Vector vec = new Vector(FastMath.cos(radian1) * 2.0, 0.0, FastMath.sin(radian1) * 2.0);
		vec = VectorUtils.rotateXAxis(vec, 120);
		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
		vec = vec.normalize().multiply(1.5);
		Vector finalVec = vec;
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.15f);
		world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.75f);
		world.playSound(loc, Sound.ENTITY_BLAZE_HURT, 1.0f, 0.75f);
		ParticleEffect.DRAGON_BREATH.display(player, 0.0f, 0.0f, 0.0f, 0.11f, 45, player.getLocation(), 40);
		vec = vec.normalize().multiply(Math.random() * 0.5);
		Location randLoc = player.getLocation().add(0, 1.25, 0).add(vec);
		// The aim point comes from a 16-block ray trace along the look direction, started about
		// chest height and offset by up to half a block. The trace hits blocks (ignoring fluids
		// and passable blocks) or entities that Utils.canBeDamaged accepts within 0.25; with no
		// hit, the point 16 blocks ahead is used.
		RayTraceResult raytrace = world.rayTrace(randLoc, player.getLocation().getDirection(), 16, FluidCollisionMode.NEVER, true, 0.25, entity -> Utils.canBeDamaged(player, entity));
		Location target = raytrace != null ? raytrace.getHitPosition().toLocation(world) : randLoc.add(player.getLocation().getDirection().multiply(16));
		Ability ability = this;
		new BukkitRunnable() {
			// A 1x1x1 box centred on the spawn point is the bolt's hit volume and is moved by dir
			// each substep.
			BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			int t = 0;
			Vector dir = finalVec.clone();
			int iterations = 0;
			@Override
			public void run() {
				t++;
				boolean cancel = false;
				// Three substeps per tick, so at the 0.75 cap a bolt covers up to 2.25 blocks each
				// tick.
				for (int i = 0; i < 3; i++) {
					Location l = box.getCenter().toLocation(loc.getWorld());
					// Homing applies only in the first 15 ticks: each substep adds a quarter of
					// the direction to the target and caps the step length at 0.75. After that the
					// bolt flies straight.
					if (t <= 15) {
						dir = dir.add(Utils.getDirectionTo(target, l).multiply(0.25));
						if (dir.length() > 0.75) {
							dir = dir.normalize().multiply(0.75);
						}
					}
					ParticleEffect.SPELL_WITCH.display(player, 0.2f, 0.2f, 0.2f, 1.0f, 3, l, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
						Color.fromRGB(103, 2, 181), 1.1f), 0.15f, 0.15f, 0.15f, 1,  2, l, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
						Color.fromRGB(217, 128, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1,  3, l, 40);
					// Only the first entity that passes canBeDamaged takes the 0.7-multiplier hit;
					// the task is then cancelled, so each bolt damages at most one entity.
					for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
						LivingEntity entity = (LivingEntity) ent;
						if (!Utils.canBeDamaged(player, entity)) continue;
						data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(ability).damageMultiplier(0.7));
						world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.7f);
						world.playSound(l, Sound.ENTITY_WITHER_HURT, 1.25f, 1.3f);
						ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 55, l, 40);
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.PURPLE_GLAZED_TERRACOTTA, (byte) 0), 0.0f, 0.0f, 0.0f, 0.25f, 20, l, 40);
						ParticleEffect.DRAGON_BREATH.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 35, l, 40);
						this.cancel();
						cancel = true;
						break;
					}
					box.shift(dir);
					if (cancel) break;
				}
				// Bolts that hit nothing expire after 100 ticks.
				if (t >= 100) this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getEyeLocation();
		loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0);
		chargeBar.addPlayer(player);
		// Charge length 60 is scaled by the weapon passed to cast.
		ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 60), chargeBar);
		loc = player.getEyeLocation();
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.75f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 0.9f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 0.85f);
		world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.0f, 0.75f);
		Ability ability = this;
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 3.0f, 0.0f, 0.175f, 175, loc, 40);
		ParticleEffect.DRAGON_BREATH.display(player, 0.0f, 3.0f, 0.0f, 0.175f, 200, loc, 40);
		// Ground ring: each tick draws three rings of 36 points, 10 degrees apart, around where
		// the player stood at the cast. Each ring is 0.66 wider than the last, so the eighth ring
		// reaches 5.28 and the ring ends on the third tick.
		new BukkitRunnable() {
			double radius = 0;
			Location loc = player.getLocation();
			@Override
			public void run() {
				for (int j = 0; j < 3; j++) {
					radius += 0.66;
					for (int i = 0; i < 360; i += 10) {
						double radian = Math.toRadians(i);
						loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
						ParticleEffect.REVERSE_PORTAL.display(player, 0.15f, 0.1f, 0.15f, 0.075f, 2, loc, 40);
						ParticleEffect.DRAGON_BREATH.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 2, loc, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 3, loc, 40);
						// Subtracting the same offset returns loc to the centre, so the next point
						// is measured from it.
						loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
					}
					if (radius >= 5) {
						this.cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		mRunnable = new BukkitRunnable() {
			@Override
			public void cancel() {
				super.cancel();
				data.updateMana(mManaCost);
				Location loc = player.getLocation().add(0, 1, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.0f);
				ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, ability);
				mRunnable = null;
			}
			@Override
			public void run() {
				// A set data.mBody or going offline ends the charge through the refunding
				// cancel().
				if (data.mBody != null || !mPlayer.isOnline()) {
					cancel();
					return;
				}
				// The barrage task captures this loc, so its particles stay where the player stood
				// when the charge finished, while bolts start from the player's current position.
				Location loc = player.getLocation().add(0, 0, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.175f, 15, loc, 40);
				ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0.0f, 20, loc, 40);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
					Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1,  2, loc.clone().add(0, 1, 0), 40);
				if (bar.nextTick()) {
					// super.cancel() skips the refund, and nulling mRunnable detaches the barrage
					// from the event hooks.
					super.cancel();
					mRunnable = null;
					// The same bar becomes the barrage timer: its max is set to 100 and it is
					// advanced by 100, then stepped back by one each tick until getTime() reaches
					// zero.
					bar.setMaxTime(100);
					bar.nextTick(100);
					new BukkitRunnable() {
						int t = 0;
						int rate = 2;
						int casts = 0;
						@Override
						public void run() {
							// t starts at 0, so the first tick drops it to -1 and fires a bolt;
							// resetting t to rate (2) then fires a bolt on every second tick.
							t--;
							// Stopping here gives no refund; the mana and cooldown stay spent.
							if (data.mBody != null || !mPlayer.isOnline()) {
								cancel();
								bar.reset();
								return;
							}
							bar.nextTick(-1);
							if (bar.getTime() <= 0) {
								cancel();
								bar.reset();
								return;
							}
							ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0.0f, 20, loc, 40);
							ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
								Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1,  2, loc, 40);
							if (t <= 0) {
								t = rate;
								casts++;
								launchBolt(player, data, weapon);
								// casts caps the barrage at 100 bolts, a second stop besides the
								// bar running out.
								if (casts >= 100) {
									cancel();
									bar.reset();
									return;
								}
							}
						}
					}.runTaskTimer(mPlugin, 0, 1);
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		// The cooldown starts at cast time; a broken charge removes it again in the overridden
		// cancel().
		putOnCooldown();
		return null;
	}

}
