// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/** An entity with health, effects and equipment. */
public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
	double getEyeHeight();

	Location getEyeLocation();

	boolean addPotionEffect(PotionEffect effect);

	boolean addPotionEffect(PotionEffect effect, boolean force);

	boolean hasPotionEffect(PotionEffectType type);

	PotionEffect getPotionEffect(PotionEffectType type);

	void removePotionEffect(PotionEffectType type);

	EntityEquipment getEquipment();

	void setAI(boolean ai);

	void setCollidable(boolean collidable);

	void setRemoveWhenFarAway(boolean remove);

	void setCanPickupItems(boolean pickup);

	int getNoDamageTicks();

	void setNoDamageTicks(int ticks);

	void setInvisible(boolean invisible);

	boolean hasLineOfSight(Entity other);

	Block getTargetBlockExact(int maxDistance);

	<T extends Projectile> T launchProjectile(Class<? extends T> projectile);

	<T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);

	void swingMainHand();

	void swingOffHand();

	void setAbsorptionAmount(double amount);

	boolean isHandRaised();
}
