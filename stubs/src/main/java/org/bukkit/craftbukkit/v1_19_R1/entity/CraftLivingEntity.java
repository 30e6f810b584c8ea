// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_19_R1.CraftLootTable;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.Lootable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** A living entity: health through the max health attribute, attributes, potion effects, equipment, AI flags. */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	/** Ticks a dead mob lies before it is removed (the death animation). */
	private static final int DEATH_TICKS = 20;

	private final Map<Attribute, CraftAttributeInstance> mAttributes = new EnumMap<>(Attribute.class);
	private final Map<PotionEffectType, PotionEffect> mEffects = new LinkedHashMap<>();
	private EntityEquipment mEquipment;
	private double mHealth;
	private double mAbsorption;
	private boolean mDead;
	private int mDeathTicks;
	private boolean mAI = true;
	private boolean mCollidable = true;
	private boolean mRemoveWhenFarAway;
	private boolean mCanPickupItems;
	private boolean mInvisible;
	private int mNoDamageTicks;
	private int mMaxNoDamageTicks = 20;
	private double mLastDamage;
	private Player mKiller;

	public CraftLivingEntity(CraftWorld world, Location location, EntityType type) {
		this(world, location, type, UUID.randomUUID());
	}

	protected CraftLivingEntity(CraftWorld world, Location location, EntityType type, UUID uuid) {
		super(world, location, type, uuid);
		for (Attribute attribute : Attribute.values()) {
			mAttributes.put(attribute, new CraftAttributeInstance(attribute, CraftEntities.attributeDefault(type, attribute)));
		}
		mHealth = getMaxHealth();
	}

	@Override
	protected net.minecraft.world.entity.Entity createHandle() {
		return new net.minecraft.world.entity.EntityLiving(this);
	}

	@Override
	public net.minecraft.world.entity.EntityLiving getHandle() {
		return (net.minecraft.world.entity.EntityLiving) super.getHandle();
	}

	/** Makes the equipment this entity uses (a player uses its inventory). */
	protected EntityEquipment createEquipment() {
		return new CraftEntityEquipment(this);
	}

	@Override
	public void tick() {
		super.tick();
		if (mDead) {
			mDeathTicks++;
			if (mDeathTicks >= DEATH_TICKS && !(this instanceof Player)) {
				remove();
			}
			return;
		}
		if (mNoDamageTicks > 0) {
			mNoDamageTicks--;
		}
		for (PotionEffect effect : new ArrayList<>(mEffects.values())) {
			if (effect.getDuration() == -1) {
				continue;
			}
			if (effect.getDuration() <= 1) {
				mEffects.remove(effect.getType());
			} else {
				mEffects.put(effect.getType(), effect.withDuration(effect.getDuration() - 1));
			}
		}
	}

	@Override
	public AttributeInstance getAttribute(Attribute attribute) {
		return mAttributes.get(attribute);
	}

	@Override
	public double getHealth() {
		return Math.min(mHealth, getMaxHealth());
	}

	@Override
	public void setHealth(double health) {
		if (health < 0 || health > getMaxHealth()) {
			throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
		}
		mHealth = health;
		if (health == 0) {
			die();
		} else if (mDead && this instanceof Player) {
			// The server counts a player as dying only while its health is 0: one whose health a
			// death listener restores can be hurt and die again.
			mDead = false;
		}
	}

	@Override
	public double getMaxHealth() {
		return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
	}

	/** False for those who cannot be hurt at all now (a player in creative or spectator mode). */
	protected boolean canBeHurt() {
		return !isInvulnerable();
	}

	@Override
	public void damage(double amount) {
		damage(amount, null);
	}

	/**
	 * Minecraft's rules: a hit while still invulnerable from the last one only deals what exceeds it; armour,
	 * toughness and Resistance reduce it; absorption takes it first. The server's damage event is called with
	 * those as modifiers (by-entity when there is a source); a cancelled event deals nothing.
	 */
	@Override
	public void damage(double amount, Entity source) {
		if (mDead || isRemoved() || !canBeHurt()) {
			return;
		}
		double base = amount;
		if (mNoDamageTicks > mMaxNoDamageTicks / 2) {
			if (amount <= mLastDamage) {
				return;
			}
			base = amount - mLastDamage;
			mLastDamage = amount;
		} else {
			mLastDamage = amount;
			mNoDamageTicks = mMaxNoDamageTicks;
		}
		double armor = getAttribute(Attribute.GENERIC_ARMOR).getValue();
		double toughness = getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).getValue();
		double protection = Math.min(20.0, Math.max(armor / 5.0, armor - base / (2.0 + toughness / 4.0)));
		double afterArmor = base * (1.0 - protection / 25.0);
		PotionEffect resistance = mEffects.get(PotionEffectType.DAMAGE_RESISTANCE);
		double afterResistance = resistance == null ? afterArmor
			: afterArmor * Math.max(0.0, 1.0 - 0.2 * (resistance.getAmplifier() + 1));
		double absorbed = Math.min(mAbsorption, afterResistance);

		Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
		modifiers.put(DamageModifier.BASE, base);
		modifiers.put(DamageModifier.ARMOR, afterArmor - base);
		modifiers.put(DamageModifier.RESISTANCE, afterResistance - afterArmor);
		modifiers.put(DamageModifier.ABSORPTION, -absorbed);
		EntityDamageEvent event;
		if (source != null) {
			DamageCause cause = source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
			event = new EntityDamageByEntityEvent(source, this, cause, modifiers);
		} else {
			event = new EntityDamageEvent(this, DamageCause.CUSTOM, modifiers);
		}
		if (Bukkit.getServer() != null) {
			Bukkit.getPluginManager().callEvent(event);
		}
		if (event.isCancelled()) {
			return;
		}
		mAbsorption = Math.max(0.0, mAbsorption + event.getDamage(DamageModifier.ABSORPTION));
		Entity attacker = source instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter ? shooter : source;
		if (attacker instanceof CraftLivingEntity living && attacker != this) {
			getHandle().setLastHurtByMob(living.getHandle());
		}
		if (source instanceof Player player) {
			mKiller = player;
		} else if (source instanceof Projectile projectile && projectile.getShooter() instanceof Player player) {
			mKiller = player;
		}
		mHealth = Math.max(0.0, getHealth() - event.getFinalDamage());
		if (mHealth <= 0) {
			die();
		}
	}

	/** Health reached zero: the server's death event is called, then what it says drops falls to the ground. */
	protected void die() {
		mHealth = 0;
		mDead = true;
		mDeathTicks = 0;
		mEffects.clear();
		EntityDeathEvent event = createDeathEvent();
		if (Bukkit.getServer() != null) {
			Bukkit.getPluginManager().callEvent(event);
		}
		afterDeath(event);
		for (ItemStack drop : event.getDrops()) {
			if (drop != null && drop.getType() != null && !drop.getType().isAir()) {
				mWorld.dropItemNaturally(getLocation(), drop);
			}
		}
	}

	/** The death event for this entity: its drops are what its loot table (a mob's) gives. */
	protected EntityDeathEvent createDeathEvent() {
		List<ItemStack> drops = new ArrayList<>();
		if (this instanceof Lootable lootable && lootable.getLootTable() != null) {
			drops.addAll(CraftLootTable.populate(lootable, new LootContext.Builder(getLocation()).lootedEntity(this).killer(mKiller).build()));
		}
		// Dropped experience is always 0 in this stub; CraftBukkit fills in the mob's own
		// experience reward.
		return new EntityDeathEvent(this, drops, 0);
	}

	/** What happens after the death event, before the drops fall. */
	protected void afterDeath(EntityDeathEvent event) {
	}

	@Override
	public boolean isDead() {
		return mDead || super.isDead();
	}

	@Override
	public double getEyeHeight() {
		// A fixed 0.85 of the height for every type in this stub; Minecraft uses that only as a
		// default, and some types set their own eye height.
		return getHeight() * 0.85;
	}

	@Override
	public Location getEyeLocation() {
		return getLocation().add(0, getEyeHeight(), 0);
	}

	@Override
	public boolean addPotionEffect(PotionEffect effect) {
		return addPotionEffect(effect, false);
	}

	/** A stronger effect, or as strong and longer, replaces the one there; a weaker one does nothing. */
	@Override
	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		if (mDead) {
			return false;
		}
		PotionEffect old = mEffects.get(effect.getType());
		if (force || old == null || effect.getAmplifier() > old.getAmplifier()
				|| effect.getAmplifier() == old.getAmplifier() && (effect.getDuration() == -1
				|| old.getDuration() != -1 && effect.getDuration() > old.getDuration())) {
			mEffects.put(effect.getType(), effect);
		}
		return true;
	}

	@Override
	public boolean hasPotionEffect(PotionEffectType type) {
		return mEffects.containsKey(type);
	}

	@Override
	public PotionEffect getPotionEffect(PotionEffectType type) {
		return mEffects.get(type);
	}

	@Override
	public void removePotionEffect(PotionEffectType type) {
		mEffects.remove(type);
	}

	@Override
	public EntityEquipment getEquipment() {
		if (mEquipment == null) {
			mEquipment = createEquipment();
		}
		return mEquipment;
	}

	@Override
	public void setAI(boolean ai) {
		// Only stored in this stub: tick() still runs a mob's goals whatever this flag says,
		// whereas in CraftBukkit a mob with AI off stops acting on its own.
		mAI = ai;
	}

	@Override
	public void setCollidable(boolean collidable) {
		mCollidable = collidable;
	}

	@Override
	public void setRemoveWhenFarAway(boolean remove) {
		mRemoveWhenFarAway = remove;
	}

	@Override
	public void setCanPickupItems(boolean pickup) {
		mCanPickupItems = pickup;
	}

	@Override
	public int getNoDamageTicks() {
		return mNoDamageTicks;
	}

	@Override
	public void setNoDamageTicks(int ticks) {
		mNoDamageTicks = ticks;
	}

	@Override
	public void setInvisible(boolean invisible) {
		mInvisible = invisible;
	}

	private static boolean blocksSight(Block block) {
		Material type = block.getType();
		return type != null && type.isSolid();
	}

	@Override
	public boolean hasLineOfSight(Entity other) {
		if (other.getWorld() != getWorld()) {
			return false;
		}
		Location from = getEyeLocation();
		Location to = other instanceof LivingEntity living ? living.getEyeLocation() : other.getLocation();
		Vector step = to.toVector().subtract(from.toVector());
		double distance = step.length();
		if (distance > 128 || distance == 0) {
			return distance == 0;
		}
		step.normalize().multiply(0.1);
		Location at = from.clone();
		for (double done = 0; done < distance; done += 0.1) {
			if (blocksSight(at.getBlock())) {
				return false;
			}
			at.add(step);
		}
		return true;
	}

	/** The first solid block on the eye's line within the distance, or null. */
	@Override
	public Block getTargetBlockExact(int maxDistance) {
		Location at = getEyeLocation();
		Vector step = at.getDirection().multiply(0.05);
		for (double done = 0; done <= maxDistance; done += 0.05) {
			Block block = at.getBlock();
			if (blocksSight(block)) {
				return block;
			}
			at.add(step);
		}
		return null;
	}

	@Override
	public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
		return launchProjectile(projectile, null);
	}

	/** Spawns the projectile at the eyes, shot by this entity along its look (or the given velocity). */
	@Override
	public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
		T shot = CraftEntities.create(mWorld, getEyeLocation(), projectile);
		shot.setShooter(this);
		// Every projectile type gets speed 3 along the look, with no spread, in this stub;
		// CraftBukkit shoots each type at its own speed, such as snowballs slower than arrows.
		shot.setVelocity(velocity != null ? velocity : getEyeLocation().getDirection().multiply(3.0));
		mWorld.addEntity(shot);
		return shot;
	}

	/**
	 * Does nothing in this stub; CraftBukkit shows the swing animation to the clients that see the
	 * entity.
	 */
	@Override
	public void swingMainHand() {
	}

	@Override
	public void swingOffHand() {
	}

	@Override
	public void setAbsorptionAmount(double amount) {
		if (amount < 0 || !Double.isFinite(amount)) {
			throw new IllegalArgumentException("amount < 0 or non-finite");
		}
		mAbsorption = amount;
	}

	@Override
	public boolean isHandRaised() {
		// Always false in this stub; CraftBukkit reports whether the entity is currently using an
		// item.
		return false;
	}
}
