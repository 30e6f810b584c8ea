// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import java.util.Locale;

/** The kinds of entity the stand-in world can hold; each names the interface its entities implement. */
public enum EntityType {
	PLAYER(Player.class),
	ARMOR_STAND(ArmorStand.class),
	DROPPED_ITEM(Item.class),
	FALLING_BLOCK(FallingBlock.class),
	AREA_EFFECT_CLOUD(AreaEffectCloud.class),
	BOAT(Boat.class),
	ARROW(Arrow.class),
	SPECTRAL_ARROW(SpectralArrow.class),
	TRIDENT(Trident.class),
	VILLAGER(Villager.class),
	SKELETON(Skeleton.class),
	STRAY(Skeleton.class),
	WITHER_SKELETON(Skeleton.class),
	ZOMBIE(Creature.class),
	HUSK(Creature.class),
	DROWNED(Creature.class),
	ZOMBIE_VILLAGER(Creature.class),
	SPIDER(Creature.class),
	CAVE_SPIDER(Creature.class),
	CREEPER(Creature.class),
	WITCH(Creature.class),
	PILLAGER(Creature.class),
	VINDICATOR(Creature.class),
	EVOKER(Creature.class),
	ILLUSIONER(Creature.class),
	RAVAGER(Creature.class),
	ENDERMAN(Creature.class),
	SILVERFISH(Creature.class),
	ENDERMITE(Creature.class),
	BLAZE(Creature.class),
	IRON_GOLEM(Creature.class),
	WOLF(Ageable.class),
	PIG(Ageable.class),
	COW(Ageable.class),
	SHEEP(Ageable.class),
	CHICKEN(Ageable.class),
	HORSE(Ageable.class),
	RABBIT(Ageable.class),
	FOX(Ageable.class),
	SLIME(Mob.class),
	MAGMA_CUBE(Mob.class),
	BAT(Mob.class),
	PHANTOM(Mob.class),
	GHAST(Mob.class),
	VEX(Creature.class),
	ALLAY(Creature.class),
	UNKNOWN(null);

	private final Class<? extends Entity> mClass;

	EntityType(Class<? extends Entity> clazz) {
		mClass = clazz;
	}

	public Class<? extends Entity> getEntityClass() {
		return mClass;
	}

	public boolean isAlive() {
		return mClass != null && LivingEntity.class.isAssignableFrom(mClass);
	}

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
