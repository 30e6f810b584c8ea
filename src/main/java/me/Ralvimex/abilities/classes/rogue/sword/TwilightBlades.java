/*
 * Temporarily turns the player's held RPG weapons into tagged netherite-sword copies and replaces
 * their auto attacks with a Twilight slash. The cast grants haste and a TWILIGHT_SPEED status for
 * 240 ticks, converts main and offhand weapons one tick later, and starts a per-tick watcher that
 * calls revert once the status time reaches zero. When a tagged weapon attacks, onAbilityCast
 * cancels the normal attack, plays an arc animation, strikes the first damageable entity along the
 * aim, and cleaves others in front. revert strips the tags from every inventory slot and rebuilds
 * the stacks; destroy calls it if the status is still running.
 */
package me.Ralvimex.abilities.classes.rogue.sword;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TwilightBlades extends Ability {

	/**
	 * NBT key marking a converted weapon; onAbilityCast and revert both look for it.
	 */
	private static final String TWILIGHT_BLADE_TAG = "TwilightBlade";
	
	/**
	 * Receives each stack that convertWeapon returns.
	 */
	private List<ItemStack> mBlades = new ArrayList<ItemStack>();
	/**
	 * Status from the latest cast; its mTime decides when the watcher and destroy revert the
	 * weapons.
	 */
	private TemporaryStatus mStatus = null;
	
	public TwilightBlades(Core plugin, Player player) {
		super(plugin, player);
		mId = "Twilight Blades";
		mName = "Twilight Fury";
		mClass = ClassType.ROGUE;
		mWeaponType = WeaponType.SWORD;
		mLevel = 15;
		mManaCost = 20;
		mCooldown = 640;
		mShortName = "TwFu";
		mCastable = true;
		mDescription = "Engulfs your weapons in Twilight energy for 12 seconds, gaining 25% Attack Speed and granting 20% of your Ability Power as Melee Power. During this time, Melee Attacks with those weapons performs a Twilight Slash, dealing 100% Magical Melee Damage to the aimed target, and 45% to other enemies in a wide arc.";
		mNote = "Dual-Wielding penalties still apply to Twilight Fury, and enemies hit by the cleave take no knockback.";
		mLore = "Twilight can unveil the darkest powers of this world. The strongest beings will be able to wield it.";
	}
	
	/**
	 * Scans every inventory slot, not just the hands, so converted weapons moved elsewhere during
	 * the effect are restored too.
	 */
	public void revert() {
		ItemStack[] contents = mPlayer.getInventory().getContents();
		for (int i = 0; i < contents.length; i++) {
			ItemStack item = contents[i];
			if (item != null && item.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(item);
				if (nbt.hasKey(TWILIGHT_BLADE_TAG)) {
					nbt.removeKey(TWILIGHT_BLADE_TAG);
					nbt.removeKey("InventoryLockNBTTag");
					ItemStack newItem = nbt.getItem();
					// Known RPG items are regenerated to restore their own material and meta,
					// since conversion changed the type to netherite; other items get only the tag
					// removal.
					RPGItem rpgItem = Utils.getRPGItem(newItem);
					if (rpgItem != null) {
						ItemStack updated = rpgItem.updateItemStack(newItem);
						newItem.setType(updated.getType());
						newItem.setItemMeta(updated.getItemMeta());
					}
					mPlayer.getInventory().setItem(i, newItem);
				}
			}
		}
		
		// Pushes the rewritten slots to the client.
		mPlayer.updateInventory();
		
		// Play a sound and some particle effects.
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation().add(0, 1.0, 0);
		world.playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1, 0.6f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.175f, 80, loc, 40);
		ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.175f, 125, loc, 40);
	}
	
	public ItemStack convertWeapon(ItemStack i) {
		// Works on a clone so the stack passed in is left unchanged; the caller puts the result in
		// the hand slot.
		ItemStack item = i.clone();
		item.setType(Material.NETHERITE_SWORD);
		item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		NBTItem nbt = new NBTItem(item);
		nbt.setBoolean(TWILIGHT_BLADE_TAG, true);
		nbt.setBoolean("InventoryLockNBTTag", true);
		
		ItemStack toReturn = nbt.getItem();
		mBlades.add(toReturn);
		return toReturn;
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Only auto attacks whose linked item carries the tag are intercepted; everything else
		// passes through and returns true.
		if (event.isAutoAttack()) {
			RPGWeapon weapon = event.getWeapon();
			if (weapon != null && weapon.mLinkedItem != null) {
				ItemStack item = weapon.mLinkedItem;
				NBTItem nbt = new NBTItem(item);
				if (nbt.hasKey(TWILIGHT_BLADE_TAG)) {
					// Cancels the normal attack so the slash below replaces it.
					event.setCancelled(true);
					PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
					Player player = mPlayer;
					World world = player.getWorld();
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.9f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.25f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 0.8f);
					
					Location loc = player.getLocation().add(0, 1.0, 0);
					Vector dir = loc.getDirection();
					// The animation reaches half a block past the attack range, and the hit range
					// below is one block shorter; for example, attack range 3 draws to 3.5 and
					// hits within 2.5.
					double range = weapon.mAttackRange + 0.5;
					final double finalRange = range;
		
					new BukkitRunnable() {
						// Animation state: d is the start angle of the current 70-degree segment,
						// degrees is a random rotation about the Z axis, and xShift and yShift are
						// random tilts of up to 15 degrees either way added to pitch and yaw.
						double d = -30;
						double degrees = FastMath.random() * 360;
						Random rd = new Random();
						float o = 0.075f;
						double xShift = (rd.nextBoolean() ? 1 : -1) * (FastMath.random() * 15);
						double yShift = (rd.nextBoolean() ? 1 : -1) * (FastMath.random() * 15);
						
						@Override
						public void run() {
							// Draws four rings at radii finalRange minus 2, 1.5, 1 and 0.5, each
							// in 5-degree steps; the outer three add witch particles, and the
							// outermost also adds reverse portal particles.
							for (double r = finalRange - 2; r < finalRange; r += 0.5) {
								for (double degree = d; degree < d + 70; degree += 5) {
									double radian1 = FastMath.toRadians(degree);
									Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
									
									vec = VectorUtils.rotateZAxis(vec, degrees);
									vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + xShift);
									vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + yShift);
									
									Location l = loc.clone().add(vec);
									
									if (r >= finalRange - 1.5) {
										ParticleEffect.SPELL_WITCH.display(player, o, o, o, 0.025f, 1, l, 40);
										
										if (r >= finalRange - 0.5) {
											ParticleEffect.REVERSE_PORTAL.display(player, o, o, o, 0.01f, 3, l, 40);
										}
									}
									ParticleEffect.SMOKE_NORMAL.display(player, o, o, o, 0.025f, 1, l, 40);
								}
							}
							// One segment per tick: d goes -30, 40, 110, then reaches 210 and
							// stops, so three ticks sweep from -30 to 180 degrees.
							d += 70;
							if (d >= 210) {
								this.cancel();
							}
						}
						
					}.runTaskTimer(mPlugin, 0, 1);
					range -= 1;
		
					// Dual wielding scales both the main hit and the cleave to 0.55.
					double damage = 1;
					if (data.isDualWielding()) {
						damage = 0.55;
					}
		
					// Step along the aim in 0.5 increments and hit the first mob found
					Location l = loc.clone();
					LivingEntity target = null;
					boolean hit = false;
					// range * 2 steps of 0.5 cover range blocks, for example 5 steps for 2.5.
					for (int i = 0; i < range * 2; i++) {
						l.add(dir.clone().multiply(0.5));
						for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
							if (!Utils.canBeDamaged(player, e)) {
								continue;
							}
							LivingEntity entity = (LivingEntity)e;
							data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).attackType(AttackType.MELEE).damageMultiplier(damage));
							hit = true;
							target = entity;
							break;
						}
						if (hit) {
							break;
						}
					}
		
					// AoE
					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
						// The search box spans range blocks horizontally and 4 vertically around
						// the player's feet; the aimed target is skipped so it is not hit twice.
						if ((target == null || !e.getUniqueId().equals(target.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							// Unit vector from the slash origin to the mob; with the unit aim
							// direction, a dot product above 0.2 keeps mobs within about 78
							// degrees of the aim.
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
			
							// In front of player.
							if (dir.dot(toMobVector) > 0.2) {
								LivingEntity le = (LivingEntity) e;
								DamageParameters info = new DamageParameters();
								info.entity = le;
								info.weapon(weapon).damageMultiplier(damage * 0.45).attackType(AttackType.MELEE);
								info.ability = this;
								// A large negative knockback bonus is applied only to cleave hits.
								info.knockbackBonus = -100.0;
								data.skillDamage(info);
								hit = true;
							}
						}
					}
					
					// The hit sound plays only if the aimed strike or the cleave landed.
					if (hit) {
						world.playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1, 1.45f);
					}
		
					// Because the normal attack was cancelled, the attack-speed cooldown is set
					// here on the netherite sword material and on the weapon slot.
					player.setCooldown(Material.NETHERITE_SWORD, weapon.getAttackSpeedTime());
					data.setWeaponSlotCooldown(event.getSlot(), weapon.getAttackSpeedTime());

					return true;
				}
			}
		}

		return true;
	}
	
	@Override
	public void destroy() {
		// Once mTime reaches zero, the per-tick watcher in cast handles revert instead.
		if (mStatus != null && mStatus.mTime > 0) {
			revert();
		}
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Convert the held weapons one tick later
		new BukkitRunnable() {
			@Override
			public void run() {
				ItemStack main = player.getInventory().getItemInMainHand();
				// Only RPG weapons are converted; a null from getRPGItem fails instanceof, so
				// plain items are left alone.
				if (main != null && main.getType() != Material.AIR && Utils.getRPGItem(main) instanceof RPGWeapon) {
					player.getInventory().setItemInMainHand(convertWeapon(main));
				}

				ItemStack offhand = player.getInventory().getItemInOffHand();
				if (offhand != null && offhand.getType() != Material.AIR) {
					RPGItem rpgItem = Utils.getRPGItem(offhand);
					if (rpgItem != null && rpgItem instanceof RPGWeapon) {
						player.getInventory().setItemInOffHand(convertWeapon(offhand));
					}
				}
			}
		}.runTaskLater(mPlugin, 1);
		
		// Haste amplifier 2 lasts 240 ticks, which is 12 seconds at 20 ticks per second, matching
		// the status time below.
		player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 20 * 12, 2));
		
		mStatus = data.addTemporaryStatus(TemporaryStatuses.TWILIGHT_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 20 * 12;
		mStatus.run();
		
		World world = player.getWorld();
		Location loc = player.getLocation();
		world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1, 1.75f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		ParticleEffect.SMOKE_LARGE.display(player, 0, 2.0f, 0, 0.175f, 100, loc, 40);
		ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.175f, 125, loc, 40);
		
		// Expanding ring: each tick the radius grows by 0.66 three times, so it reaches 4.62 after
		// seven steps and 5.28 on the eighth, which ends the task during the third tick.
		new BukkitRunnable() {
			double radius = 0;
			Location loc = player.getLocation();
			
			@Override
			public void run() {
				for (int j = 0; j < 3; j++) {
					radius += 0.66;
					for (int i = 0; i < 360; i+= 10) {
						double radian = Math.toRadians(i);
						// The offset is added and then subtracted so loc stays at the centre for
						// the next of the 36 points.
						loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
						ParticleEffect.REVERSE_PORTAL.display(player, 0.15f, 0.1f, 0.15f, 0.075f, 2, loc, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 3, loc, 40);
						loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
					}

					if (radius >= 5) {
						this.cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		new BukkitRunnable() {
			@Override
			public void run() {
				if (!player.isOnline() || !player.isValid()) {
					this.cancel();
				}
				
				// The status counting down to zero ends the effect, which cancels this watcher and
				// restores the weapons.
				if (mStatus.mTime <= 0) {
					this.cancel();

					revert();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}

}
