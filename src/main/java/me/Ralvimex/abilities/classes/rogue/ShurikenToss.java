/*
 * Throws a nether star item from the player's eyes and moves it with a per-tick task that trails
 * smoke. The task ends the throw when the item lands, dies, or has a solid block in a radius-1
 * disc at its height. When the item touches a damageable entity, the task deals 70% skill damage
 * with the cast weapon, applies the shuriken slow status if the target has none, and removes the
 * item. Upgrade level 2 raises charges from 2 to 3, and level 3 raises throw speed from 1.2 to
 * 1.5; the cooldown starts at cast, hit or miss.
 */
package me.Ralvimex.abilities.classes.rogue;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShurikenToss extends Ability {

	/**
	 * Collects blocks in a flat disc at the location's block Y, keeping each column whose squared
	 * horizontal distance from the centre is at most r squared; for r = 1 that is the centre and
	 * its four side neighbours, 5 blocks, since corners give 2.
	 */
	private static List<Block> createCyl(Location loc, int r) {
	    int cx = loc.getBlockX(), cy = loc.getBlockY(), cz = loc.getBlockZ();
	    World w = loc.getWorld();
	    List<Block> blocks = new ArrayList<>();
	    int rSquared = r * r;
	    for (int x = cx - r; x <= cx + r; x++)
	        for (int z = cz - r; z <= cz + r; z++)
	        	if ((cx - x) * (cx - x) + (cz - z) * (cz - z) <= rSquared) {
	        		Location cylBlock = new Location(w, x, cy, z);
	        		blocks.add(cylBlock.getBlock());
				}
	    return blocks;
	}
	
	public ShurikenToss(Core plugin, Player player) {
		super(plugin, player);
		mId = "Shuriken Toss";
		mName = "Shuriken Toss";
		mShortName = "TOSS";
		mClass = ClassType.ROGUE;
		mManaCost = 2;
		mCooldown = 60;
		mMaxCharges = 2;
		mCharges = 2;
		mCastable = true;
		mDescription = "Tosses a Shuriken in front of you dealing 70% physical melee damage." + " This ability has 2 charges.";
	}

	@Override
	public void refreshAbilityProperties() {

		// Charges are reset to the maximum as well, so changing upgrade level refills them.
		if (mUpgradeLevel >= 2) {
			mMaxCharges = 3;
			mCharges = 3;
		} else {
			mMaxCharges = 2;
			mCharges = 2;
		}
	}

	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getEyeLocation();
		double velocity = (mUpgradeLevel >= 3) ? 1.5 : 1.2;
		// The aim direction is scaled by the speed, with a 0.06 upward nudge added to the initial
		// velocity.
		Vector dir = loc.getDirection().multiply(velocity).add(new Vector(0.0, 0.06, 0.0));

		
		ItemStack item = new ItemStack(Material.NETHER_STAR);
		final Vector ogDir = player.getLocation().getDirection();
		// Spawns half a block ahead along the body's facing; Bukkit's multiply scales ogDir in
		// place.
		final Item shuriken = loc.getWorld().dropItem(loc.clone().add(ogDir.multiply(0.5)), item);

		
		shuriken.addScoreboardTag("RemoveOnEnableTag");
		// The maximum pickup delay keeps the thrown item from being picked up.
		shuriken.setPickupDelay(Integer.MAX_VALUE);
		shuriken.setVelocity(dir);

		loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 2.0f);

		new BukkitRunnable() {
			@Override
			public void run() {
				Location shurikenloc = shuriken.getLocation();
				ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.01f, 3, shurikenloc, 40);

				if (shuriken.isOnGround()) {
					this.cancel();
					shuriken.remove();
				}
				if (shuriken.isDead()) {
					this.cancel();
					shuriken.remove();
				}

				// Checks the radius-1 disc around the item so it stops when it reaches a wall, not
				// only when resting on ground.
				for (Block b : createCyl(shuriken.getLocation(), 1)) {
					if (b.getType().isSolid()) {
					this.cancel();
					shuriken.remove();
					}
				}

				List<Entity> entities = shuriken.getNearbyEntities(0.5, 0.5, 0.5);
				for (Entity e : entities) {
					if (Utils.canBeDamaged(player, e)) {
						LivingEntity entity = (LivingEntity) e;
						DamageParameters info = new DamageParameters().damageMultiplier(0.70);
						info.entity = entity;
						info.weapon(weapon);
						data.skillDamage(info);
						player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.35f, 0.0f);
						EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
						if (eData != null) {
							TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity,
									TemporaryStatuses.SHURIKEN_TOSS_SLOW);

							// Only applies the slow when the target lacks it, so repeat hits do
							// not reset its time.
							if (status == null) {
								status = eData.addTemporaryStatus(TemporaryStatuses.SHURIKEN_TOSS_SLOW);
								status.mEntity = entity;
								status.mApplier = player;
								status.mTime = 10;
								status.run();
							}
						}
						shuriken.remove();
						this.cancel();
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}
}
