// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Villager;

/**
 * Makes the entity objects the world spawns (the caller adds them to the world), and holds the per-kind numbers:
 * size, name and attribute defaults.
 */
public final class CraftEntities {
	private CraftEntities() {
	}

	/** The kind of entity spawned for an interface: the kind made for exactly it, else the first that fits. */
	public static EntityType typeOf(Class<? extends Entity> clazz) {
		for (EntityType type : EntityType.values()) {
			if (type.getEntityClass() == clazz && type != EntityType.PLAYER) {
				return type;
			}
		}
		for (EntityType type : EntityType.values()) {
			if (type.getEntityClass() != null && type != EntityType.PLAYER && clazz.isAssignableFrom(type.getEntityClass())) {
				return type;
			}
		}
		throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
	}

	public static <T extends Entity> T create(CraftWorld world, Location location, Class<T> type) {
		return type.cast(create(world, location, typeOf(type)));
	}

	public static Entity create(CraftWorld world, Location location, EntityType type) {
		Class<? extends Entity> clazz = type.getEntityClass();
		if (clazz == null || type == EntityType.PLAYER) {
			throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
		}
		if (clazz == ArmorStand.class) {
			return new CraftArmorStand(world, location, type);
		}
		if (clazz == Item.class) {
			return new CraftItem(world, location, type);
		}
		if (clazz == FallingBlock.class) {
			return new CraftFallingBlock(world, location, type);
		}
		if (clazz == AreaEffectCloud.class) {
			return new CraftAreaEffectCloud(world, location, type);
		}
		if (clazz == Boat.class) {
			return new CraftBoat(world, location, type);
		}
		if (clazz == Arrow.class) {
			return new CraftArrow(world, location, type);
		}
		if (clazz == SpectralArrow.class) {
			return new CraftSpectralArrow(world, location, type);
		}
		if (clazz == Trident.class) {
			return new CraftTrident(world, location, type);
		}
		if (clazz == Villager.class) {
			return new CraftVillager(world, location, type);
		}
		if (clazz == Skeleton.class) {
			return new CraftSkeleton(world, location, type);
		}
		if (clazz == Ageable.class) {
			return new CraftAgeable(world, location, type);
		}
		if (clazz == Creature.class) {
			return new CraftCreature(world, location, type);
		}
		if (clazz == Mob.class) {
			return new CraftMob(world, location, type);
		}
		throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
	}

	/** The name an entity has without a custom one ("Zombie", "Armor Stand"). */
	public static String defaultName(EntityType type) {
		StringBuilder name = new StringBuilder();
		for (String word : type.name().split("_")) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
		}
		return name.toString();
	}

	public static double height(EntityType type) {
		switch (type) {
			case PLAYER: return 1.8;
			case ARMOR_STAND: return 1.975;
			case DROPPED_ITEM: case ARROW: case SPECTRAL_ARROW: case TRIDENT: return 0.25;
			case FALLING_BLOCK: return 0.98;
			case AREA_EFFECT_CLOUD: return 0.5;
			case BOAT: return 0.5625;
			case SPIDER: return 0.9;
			case CAVE_SPIDER: return 0.5;
			case SILVERFISH: case ENDERMITE: return 0.3;
			case WITHER_SKELETON: return 2.4;
			case ENDERMAN: return 2.9;
			case IRON_GOLEM: return 2.7;
			case RAVAGER: return 2.2;
			case CREEPER: return 1.7;
			case WOLF: case CHICKEN: return 0.85;
			case PIG: case SHEEP: return 0.9;
			case COW: return 1.4;
			case HORSE: return 1.6;
			case RABBIT: return 0.5;
			case FOX: return 0.7;
			case SLIME: case MAGMA_CUBE: return 1.04;
			case BAT: return 0.9;
			case PHANTOM: return 0.5;
			case GHAST: return 4.0;
			case VEX: case ALLAY: return 0.8;
			default: return 1.95;
		}
	}

	public static double width(EntityType type) {
		switch (type) {
			case ARMOR_STAND: return 0.5;
			case DROPPED_ITEM: case ARROW: case SPECTRAL_ARROW: case TRIDENT: return type == EntityType.TRIDENT ? 0.5 : 0.25;
			case FALLING_BLOCK: return 0.98;
			case AREA_EFFECT_CLOUD: return 6.0;
			case BOAT: return 1.375;
			case SPIDER: return 1.4;
			case CAVE_SPIDER: return 0.7;
			case SILVERFISH: return 0.4;
			case WITHER_SKELETON: return 0.7;
			case IRON_GOLEM: return 1.4;
			case RAVAGER: return 1.95;
			case COW: case HORSE: return 1.3965;
			case PIG: case SHEEP: return 0.9;
			case CHICKEN: case RABBIT: case VEX: return 0.4;
			case BAT: return 0.5;
			case PHANTOM: return 0.9;
			case GHAST: return 4.0;
			case SLIME: case MAGMA_CUBE: return 1.04;
			default: return 0.6;
		}
	}

	/** The base value an attribute starts at for a kind of entity. */
	public static double attributeDefault(EntityType type, Attribute attribute) {
		switch (attribute) {
			case GENERIC_MAX_HEALTH: return maxHealth(type);
			case GENERIC_FOLLOW_RANGE: return type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED ? 35.0 : 16.0;
			case GENERIC_MOVEMENT_SPEED: return type == EntityType.PLAYER ? 0.1 : type == EntityType.ZOMBIE ? 0.23 : type == EntityType.SPIDER || type == EntityType.CAVE_SPIDER ? 0.3 : type == EntityType.VILLAGER ? 0.5 : 0.25;
			case GENERIC_FLYING_SPEED: return 0.4;
			case GENERIC_ATTACK_DAMAGE: return type == EntityType.PLAYER ? 1.0 : type == EntityType.IRON_GOLEM ? 15.0 : type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED ? 3.0 : 2.0;
			case GENERIC_ATTACK_SPEED: return 4.0;
			default: return 0.0;
		}
	}

	private static double maxHealth(EntityType type) {
		switch (type) {
			case SPIDER: case SLIME: case MAGMA_CUBE: return 16.0;
			case CAVE_SPIDER: return 12.0;
			case WITCH: return 26.0;
			case IRON_GOLEM: case RAVAGER: return 100.0;
			case WOLF: case SHEEP: case SILVERFISH: case ENDERMITE: return 8.0;
			case PIG: case COW: case FOX: case GHAST: return 10.0;
			case CHICKEN: return 4.0;
			case RABBIT: return 3.0;
			case BAT: return 6.0;
			case VEX: return 14.0;
			case ENDERMAN: return 40.0;
			case PILLAGER: case VINDICATOR: case EVOKER: return 24.0;
			case ILLUSIONER: return 32.0;
			default: return 20.0;
		}
	}
}
