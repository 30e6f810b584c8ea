// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** The kinds of entity the stand-in world can hold; each names the interface its entities implement. */
public enum EntityType {
	/**
	 * Bukkit's enum has more constants and lookups such as fromName and getKey, which are absent
	 * here, and its ordinal() values differ from these.
	 */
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
	STRAY(Stray.class),
	WITHER_SKELETON(WitherSkeleton.class),
	ZOMBIE(Zombie.class),
	HUSK(Husk.class),
	DROWNED(Drowned.class),
	ZOMBIE_VILLAGER(ZombieVillager.class),
	SPIDER(Spider.class),
	CAVE_SPIDER(CaveSpider.class),
	CREEPER(Creeper.class),
	WITCH(Witch.class),
	PILLAGER(Pillager.class),
	VINDICATOR(Vindicator.class),
	EVOKER(Evoker.class),
	ILLUSIONER(Illusioner.class),
	RAVAGER(Ravager.class),
	ENDERMAN(Enderman.class),
	SILVERFISH(Silverfish.class),
	ENDERMITE(Endermite.class),
	BLAZE(Blaze.class),
	IRON_GOLEM(IronGolem.class),
	WOLF(Wolf.class),
	PIG(Pig.class),
	COW(Cow.class),
	SHEEP(Sheep.class),
	CHICKEN(Chicken.class),
	HORSE(Horse.class),
	RABBIT(Rabbit.class),
	FOX(Fox.class),
	SLIME(Slime.class),
	MAGMA_CUBE(MagmaCube.class),
	BAT(Bat.class),
	PHANTOM(Phantom.class),
	GHAST(Ghast.class),
	VEX(Vex.class),
	ALLAY(Allay.class),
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
}
