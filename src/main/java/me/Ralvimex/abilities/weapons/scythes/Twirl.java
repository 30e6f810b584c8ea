/*
 * Dashes the player forward while cleaving everything around the cast point. Each entity accepted
 * by canBeDamaged takes 1.95× damage, and at upgrade 3 each hit also shortens the cooldown. The
 * player is then launched forward, with extra lift at upgrade 2 when standing on a solid block. A
 * per-tick task draws a ring of slash trails around the cast point before the ability goes on
 * cooldown. The ability holds two charges.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Twirl extends Ability {

	/**
	 * Only the block 0.1 below the feet is checked, so standing on a block's edge over air counts
	 * as airborne.
	 */
	private boolean isOnGround() {
		return mPlayer.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
	}
	
    private static final Random RANDOM = new Random();
	
    public Twirl(Core plugin, Player player) {
        super(plugin, player);
        mId = "Hateful Twirl";
        mName = "Twirl";
        mShortName = "TWI";
        mCooldown = 140;
        mWeaponType = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 7;
		mMaxCharges = 2;
		mCharges = 2;
        mDescription = "Dash forward and cleave the area around you, dealing 195% Physical Damage to all nearby enemies. ";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();
        double range = weapon.mAttackRange + 0.5;
        // Entity.getNearbyEntities excludes the player itself and uses half-extents, so it covers
        // range blocks horizontally and 3 blocks vertically.
        for (Entity e : player.getNearbyEntities(range, 3, range)) {
            if (Utils.canBeDamaged(player, e)) {
                LivingEntity entity = (LivingEntity) e;
				data.skillDamage(new DamageParameters(entity).weapon(weapon).damageMultiplier(1.95D).ability(this));
				Location loc = entity.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, loc, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, loc, 40);
				if (mUpgradeLevel >= 3) {
					// This runs once per entity hit, so hitting three enemies changes the cooldown
					// by -60.
					mPlugin.mCooldowns.updateCooldown(mPlayer, this, -20);
				}
            }
        }
		// The vertical part is forced to 0.3 before normalising to length 0.75. Looking level
		// along x, (1, 0.3, 0) becomes about (0.718, 0.215, 0).
		Vector vel = player.getLocation().getDirection().setY(0.3).normalize().multiply(0.75);
		if (mUpgradeLevel >= 2 && isOnGround()) {
			vel.add(new Vector(0, 0.15, 0));
		}
        Utils.setVelocity(player, vel);
        // Both locations are captured at cast time, so the ring stays centred where the dash began
        // rather than following the player.
        new BukkitRunnable() {
        	double rotation = 0;
			double radius = range;
			Location loc = player.getLocation();
			Location _loc = player.getLocation();
			double y = 0;
			@Override
			public void run() {
				boolean sound = false;
				// Each tick draws two 15-degree steps, so the full 360 degrees takes 24 steps over
				// 12 ticks before cancel.
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// loc is used as a cursor: the tip offset is added here and removed again
					// below. The tip height, 1 + sin(y), rises by 0.15 radians per step, so tips
					// bob between 0 and 2 blocks above the base.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = _loc.clone().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// The trail advances 0.4 blocks per step for at most 100 steps. It stops once
					// within 0.5 of the tip, and sweep particles are added in the last block.
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT_MAGIC.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if (l.distance(loc) <= 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					// The flag resets on every tick, so the sounds play once per tick rather than
					// once per step.
					if (!sound) {
		        		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.75f + RANDOM.nextFloat() * 0.5f);
		        		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 0.65f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					// radian and y have not changed since the add, so this returns loc exactly to
					// the centre before the next step.
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					rotation += 15;
					y += 0.15;
					if (rotation >= 360) {
						cancel();
						return;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		this.putOnCooldown();
		return null;
    }
}
