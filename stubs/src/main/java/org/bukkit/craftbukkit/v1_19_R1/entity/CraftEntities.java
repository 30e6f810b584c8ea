// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Allay;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Boat;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Endermite;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Illusioner;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Pillager;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Stray;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Vindicator;
import org.bukkit.entity.Witch;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.entity.ZombieVillager;

/**
 * Makes the entity objects the world spawns (the caller adds them to the world), and holds the per-kind numbers:
 * size, name and attribute defaults. Each kind has its own interface and class (those that add nothing to their
 * base are below), so an entity spawned by its kind's interface is of that kind.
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
		switch (type) {
			case STRAY: return new CraftStray(world, location, type);
			case WITHER_SKELETON: return new CraftWitherSkeleton(world, location, type);
			case ZOMBIE: return new CraftZombie(world, location, type);
			case HUSK: return new CraftHusk(world, location, type);
			case DROWNED: return new CraftDrowned(world, location, type);
			case ZOMBIE_VILLAGER: return new CraftZombieVillager(world, location, type);
			case SPIDER: return new CraftSpider(world, location, type);
			case CAVE_SPIDER: return new CraftCaveSpider(world, location, type);
			case CREEPER: return new CraftCreeper(world, location, type);
			case WITCH: return new CraftWitch(world, location, type);
			case PILLAGER: return new CraftPillager(world, location, type);
			case VINDICATOR: return new CraftVindicator(world, location, type);
			case EVOKER: return new CraftEvoker(world, location, type);
			case ILLUSIONER: return new CraftIllusioner(world, location, type);
			case RAVAGER: return new CraftRavager(world, location, type);
			case ENDERMAN: return new CraftEnderman(world, location, type);
			case SILVERFISH: return new CraftSilverfish(world, location, type);
			case ENDERMITE: return new CraftEndermite(world, location, type);
			case BLAZE: return new CraftBlaze(world, location, type);
			case IRON_GOLEM: return new CraftIronGolem(world, location, type);
			case WOLF: return new CraftWolf(world, location, type);
			case PIG: return new CraftPig(world, location, type);
			case COW: return new CraftCow(world, location, type);
			case SHEEP: return new CraftSheep(world, location, type);
			case CHICKEN: return new CraftChicken(world, location, type);
			case HORSE: return new CraftHorse(world, location, type);
			case RABBIT: return new CraftRabbit(world, location, type);
			case FOX: return new CraftFox(world, location, type);
			case SLIME: return new CraftSlime(world, location, type);
			case MAGMA_CUBE: return new CraftMagmaCube(world, location, type);
			case BAT: return new CraftBat(world, location, type);
			case PHANTOM: return new CraftPhantom(world, location, type);
			case GHAST: return new CraftGhast(world, location, type);
			case VEX: return new CraftVex(world, location, type);
			case ALLAY: return new CraftAllay(world, location, type);
			// Any kind not listed above, such as a squid or a cat, throws IllegalArgumentException
			// in this stub, while the server spawns those.
			default: throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
		}
	}

	/** The name an entity or item has without a custom one ("Zombie", "Armor Stand", "Iron Sword"). */
	public static String defaultName(Enum<?> type) {
		StringBuilder name = new StringBuilder();
		for (String word : type.name().split("_")) {
			if (name.length() > 0) {
				name.append(' ');
			}
			// Words come straight from the enum constant, so DROPPED_ITEM gives "Dropped Item" and
			// TNT gives "Tnt", where the game shows "Item" and "TNT".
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
			// Chickens get 0.85 here, unlike the game, where a chicken is 0.7 tall.
			case WOLF: case CHICKEN: return 0.85;
			// Sheep get 0.9 here, unlike the game, where a sheep is 1.3 tall.
			case PIG: case SHEEP: return 0.9;
			case COW: return 1.4;
			case HORSE: return 1.6;
			case RABBIT: return 0.5;
			case FOX: return 0.7;
			// Slimes and magma cubes are fixed at 1.04, which is the game's size for a size-2
			// slime, while the game scales them with their size.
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
			// Cows share the horse's width here, while the game makes a cow 0.9 wide.
			case COW: case HORSE: return 1.3965;
			case PIG: case SHEEP: return 0.9;
			case CHICKEN: case RABBIT: case VEX: return 0.4;
			case BAT: return 0.5;
			case PHANTOM: return 0.9;
			case GHAST: return 4.0;
			case SLIME: case MAGMA_CUBE: return 1.04;
			// Endermites fall to this 0.6, unlike the game, where they are 0.4 wide like
			// silverfish.
			default: return 0.6;
		}
	}

	/** The base value an attribute starts at for a kind of entity. */
	public static double attributeDefault(EntityType type, Attribute attribute) {
		switch (attribute) {
			case GENERIC_MAX_HEALTH: return maxHealth(type);
			case GENERIC_FOLLOW_RANGE: return type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED ? 35.0 : 16.0;
			// Husks and drowned fall to 0.25 here, while the game gives them the zombie's 0.23.
			case GENERIC_MOVEMENT_SPEED: return type == EntityType.PLAYER ? 0.1 : type == EntityType.ZOMBIE ? 0.23 : type == EntityType.SPIDER || type == EntityType.CAVE_SPIDER ? 0.3 : type == EntityType.VILLAGER ? 0.5 : 0.25;
			case GENERIC_FLYING_SPEED: return 0.4;
			// Every kind not named here gets 2.0, while in the game some differ, such as the
			// enderman at 7.
			case GENERIC_ATTACK_DAMAGE: return type == EntityType.PLAYER ? 1.0 : type == EntityType.IRON_GOLEM ? 15.0 : type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED ? 3.0 : 2.0;
			case GENERIC_ATTACK_SPEED: return 4.0;
			// Every other attribute starts at 0.0 here, zombie armor included, which is 2 in the
			// game.
			default: return 0.0;
		}
	}

	private static double maxHealth(EntityType type) {
		switch (type) {
			// A slime or magma cube gets 16 here, while the game sets its max health to its size
			// squared, so only a size-4 one has 16.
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
			// Horses fall to 20 here, while the game rolls each horse's max health between 15 and
			// 30.
			default: return 20.0;
		}
	}

	/** A stray. */
	static class CraftStray extends CraftSkeleton implements Stray {
		CraftStray(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A wither skeleton. */
	static class CraftWitherSkeleton extends CraftSkeleton implements WitherSkeleton {
		CraftWitherSkeleton(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A zombie (also husks, drowned and zombie villagers). */
	static class CraftZombie extends CraftCreature implements Zombie {
		CraftZombie(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A husk. */
	static class CraftHusk extends CraftZombie implements Husk {
		CraftHusk(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A drowned. */
	static class CraftDrowned extends CraftZombie implements Drowned {
		CraftDrowned(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A zombie villager. */
	static class CraftZombieVillager extends CraftZombie implements ZombieVillager {
		CraftZombieVillager(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A spider (also cave spiders). */
	static class CraftSpider extends CraftCreature implements Spider {
		CraftSpider(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A cave spider. */
	static class CraftCaveSpider extends CraftSpider implements CaveSpider {
		CraftCaveSpider(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A creeper. */
	static class CraftCreeper extends CraftCreature implements Creeper {
		CraftCreeper(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A witch. */
	static class CraftWitch extends CraftCreature implements Witch {
		CraftWitch(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A pillager. */
	static class CraftPillager extends CraftCreature implements Pillager {
		CraftPillager(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A vindicator. */
	static class CraftVindicator extends CraftCreature implements Vindicator {
		CraftVindicator(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An evoker. */
	static class CraftEvoker extends CraftCreature implements Evoker {
		CraftEvoker(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An illusioner. */
	static class CraftIllusioner extends CraftCreature implements Illusioner {
		CraftIllusioner(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A ravager. */
	static class CraftRavager extends CraftCreature implements Ravager {
		CraftRavager(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An enderman. */
	static class CraftEnderman extends CraftCreature implements Enderman {
		CraftEnderman(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A silverfish. */
	static class CraftSilverfish extends CraftCreature implements Silverfish {
		CraftSilverfish(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An endermite. */
	static class CraftEndermite extends CraftCreature implements Endermite {
		CraftEndermite(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A blaze. */
	static class CraftBlaze extends CraftCreature implements Blaze {
		CraftBlaze(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An iron golem. */
	static class CraftIronGolem extends CraftCreature implements IronGolem {
		CraftIronGolem(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A wolf. */
	static class CraftWolf extends CraftAgeable implements Wolf {
		CraftWolf(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A pig. */
	static class CraftPig extends CraftAgeable implements Pig {
		CraftPig(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A cow. */
	static class CraftCow extends CraftAgeable implements Cow {
		CraftCow(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A sheep. */
	static class CraftSheep extends CraftAgeable implements Sheep {
		CraftSheep(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A chicken. */
	static class CraftChicken extends CraftAgeable implements Chicken {
		CraftChicken(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A horse. */
	static class CraftHorse extends CraftAgeable implements Horse {
		CraftHorse(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A rabbit. */
	static class CraftRabbit extends CraftAgeable implements Rabbit {
		CraftRabbit(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A fox. */
	static class CraftFox extends CraftAgeable implements Fox {
		CraftFox(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A slime (also magma cubes). */
	static class CraftSlime extends CraftMob implements Slime {
		CraftSlime(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A magma cube. */
	static class CraftMagmaCube extends CraftSlime implements MagmaCube {
		CraftMagmaCube(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A bat. */
	static class CraftBat extends CraftMob implements Bat {
		CraftBat(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A phantom. */
	static class CraftPhantom extends CraftMob implements Phantom {
		CraftPhantom(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A ghast. */
	static class CraftGhast extends CraftMob implements Ghast {
		CraftGhast(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** A vex. */
	static class CraftVex extends CraftCreature implements Vex {
		CraftVex(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}

	/** An allay. */
	static class CraftAllay extends CraftCreature implements Allay {
		CraftAllay(CraftWorld world, Location location, EntityType type) {
			super(world, location, type);
		}
	}
}
