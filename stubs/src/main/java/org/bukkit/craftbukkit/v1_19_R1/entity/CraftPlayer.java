// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import com.destroystokyo.paper.ClientOption;
import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import com.mojang.authlib.GameProfile;
import io.papermc.paper.entity.LookAnchor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.title.TitlePart;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMerchant;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMerchantInventory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MainHand;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/**
 * A connected player. Everything that reaches the player's client (chat, action bar, title, sound, opened
 * inventory, packet) is kept in a list and printed as one line "[NAME] kind: text".
 */
public class CraftPlayer extends CraftLivingEntity implements Player {
	/**
	 * Sends nothing to a client: every message, title, sound, opened window and packet only goes
	 * through receive, which adds it to the list and prints it.
	 */
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

	private final CraftServer mServer;
	private final String mName;
	private String mDisplayName;
	private final CraftInventoryPlayer mInventory = new CraftInventoryPlayer(this);
	private final CraftInventory mCrafting = new CraftInventory(this, 5, "Crafting", InventoryType.CRAFTING);
	private InventoryView mOpenView;
	private ItemStack mCursor;
	private GameMode mGameMode = GameMode.SURVIVAL;
	private boolean mOnline = true;
	private boolean mSneaking;
	private boolean mSprinting;
	private boolean mFlying;
	private boolean mAllowFlight;
	private int mLevel;
	private float mExp;
	private int mFoodLevel = 20;
	private Scoreboard mScoreboard;
	private final Map<Material, Long> mCooldowns = new EnumMap<>(Material.class);
	private final Set<NamespacedKey> mRecipes = new LinkedHashSet<>();
	private final Set<UUID> mHidden = new HashSet<>();
	private Entity mSpectatorTarget;
	private final MainHand mMainHand = MainHand.RIGHT;
	private final List<String> mReceived = new ArrayList<>();
	private GameProfile mProfile;
	private long mPlayerTime;
	private boolean mPlayerTimeRelative = true;
	private final Set<CraftBossBar> mBossBars = new LinkedHashSet<>();
	/** The armour (boots to helmet) as the last tick saw it. */
	private final ItemStack[] mWornArmor = new ItemStack[4];
	/** The hand raised by a held right click, or null; raised on tick mRaisedTick. */
	private EquipmentSlot mRaisedHand;
	private long mRaisedTick;

	/**
	 * Offline-mode UUID only: it is always derived from "OfflinePlayer:" plus the name, not taken
	 * from a login profile as on an online-mode server.
	 */
	public CraftPlayer(CraftServer server, CraftWorld world, String name) {
		super(world, world.getSpawnLocation(), EntityType.PLAYER,
			UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		mServer = server;
		mName = name;
		mDisplayName = name;
		setRemoveWhenFarAway(false);
		setCanPickupItems(true);
	}

	@Override
	protected net.minecraft.world.entity.Entity createHandle() {
		return new net.minecraft.server.level.EntityPlayer(this);
	}

	@Override
	public net.minecraft.server.level.EntityPlayer getHandle() {
		return (net.minecraft.server.level.EntityPlayer) super.getHandle();
	}

	/** Keeps what reached the player and prints it as one line "[NAME] kind: text" (a line break shown as \n). */
	public void receive(String kind, String text) {
		mReceived.add(kind + ": " + text);
		System.out.println("[" + mName + "] " + kind + ": " + text.replace("\n", "\\n"));
	}

	/** Everything that reached the player so far, each as "kind: text". */
	public List<String> getReceived() {
		return mReceived;
	}

	private static String text(Component component) {
		return component == null ? "" : LEGACY.serialize(component);
	}

	/** A player's death event: the inventory as drops, unless a listener keeps it. */
	@Override
	protected EntityDeathEvent createDeathEvent() {
		List<ItemStack> drops = new ArrayList<>();
		for (ItemStack item : mInventory.getContents()) {
			if (item != null) {
				drops.add(item.clone());
			}
		}
		// Dropped experience is fixed at 0 here, while the real server computes it from the
		// player's level.
		return new PlayerDeathEvent(this, drops, 0, mName + " died");
	}

	@Override
	protected void afterDeath(EntityDeathEvent event) {
		PlayerDeathEvent death = (PlayerDeathEvent) event;
		if (death.getKeepInventory()) {
			death.getDrops().clear();
		} else {
			mInventory.clear();
		}
		if (!death.getKeepLevel()) {
			mLevel = 0;
			mExp = 0;
		}
		if (death.getDeathMessage() != null && !death.getDeathMessage().isEmpty()) {
			Bukkit.broadcastMessage(death.getDeathMessage());
		}
	}

	/**
	 * The player's tick: armour that changed since the last one calls PlayerArmorChangeEvent; a rider
	 * holding the sneak key gets off; then, but for a spectator or a dead player, the dropped items
	 * within reach (the box grown by 1, 0.5, 1) are picked up.
	 */
	@Override
	public void tick() {
		super.tick();
		ItemStack[] armor = mInventory.getArmorContents();
		for (int i = 0; i < 4; i++) {
			if (!Objects.equals(armor[i], mWornArmor[i])) {
				ItemStack old = mWornArmor[i];
				mWornArmor[i] = armor[i] == null ? null : armor[i].clone();
				Bukkit.getPluginManager().callEvent(new PlayerArmorChangeEvent(this, PlayerArmorChangeEvent.SlotType.values()[3 - i],
					old == null ? new ItemStack(Material.AIR) : old, armor[i] == null ? new ItemStack(Material.AIR) : armor[i].clone()));
			}
		}
		if (mSneaking && getVehicle() != null) {
			leaveVehicle();
			mSneaking = false;
		}
		if (getHealth() > 0 && mGameMode != GameMode.SPECTATOR && !isRemoved()) {
			for (Entity entity : getNearbyEntities(1.0, 0.5, 1.0)) {
				if (entity instanceof CraftItem item) {
					item.pickUp(this);
				}
			}
		}
	}

	/** The boss bars shown to the player (the bars keep this set). */
	public Set<CraftBossBar> getBossBars() {
		return mBossBars;
	}

	/** Marks the player as gone (after the server took it off its list). */
	public void setOnline(boolean online) {
		mOnline = online;
	}

	// ---- names and the server

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && isOnline();
	}

	@Override
	public boolean isOnline() {
		return mOnline;
	}

	@Override
	public Player getPlayer() {
		return isOnline() ? this : null;
	}

	@Override
	public boolean isOp() {
		return mServer.isOp(getUniqueId());
	}

	@Override
	public void setOp(boolean op) {
		mServer.setOp(getUniqueId(), op);
	}

	/** The stand-in server grants no permissions of its own: an operator has them all, others none. */
	@Override
	public boolean hasPermission(String name) {
		return isOp();
	}

	/**
	 * Only logs the kick and removes the player from the server, without the PlayerKickEvent that
	 * a real disconnect calls.
	 */
	@Override
	public void kickPlayer(String message) {
		receive("kick", message == null ? "" : message);
		mServer.removePlayer(this);
	}

	// ---- what reaches the client

	@Override
	public void sendMessage(String message) {
		if (message != null) {
			receive("chat", message);
		}
	}

	@Override
	public void sendMessage(Identity source, Component message, MessageType type) {
		receive("chat", text(message));
	}

	@Override
	public void sendActionBar(String message) {
		receive("actionbar", message == null ? "" : message);
	}

	@Override
	public void sendActionBar(Component message) {
		receive("actionbar", text(message));
	}

	@Override
	public void sendTitle(String title, String subtitle) {
		sendTitle(title, subtitle, 10, 70, 20);
	}

	/**
	 * The fade-in, stay and fade-out times are ignored, and title and subtitle are logged as one
	 * "title" entry.
	 */
	@Override
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		String shown = title == null ? "" : title;
		if (subtitle != null && !subtitle.isEmpty()) {
			shown += " | " + subtitle;
		}
		receive("title", shown);
	}

	@Override
	public void showTitle(Title title) {
		sendTitle(text(title.title()), text(title.subtitle()));
	}

	/**
	 * Only TITLE and SUBTITLE leave a record; any other part, such as the times, is dropped
	 * silently.
	 */
	@Override
	public <T> void sendTitlePart(TitlePart<T> part, T value) {
		if (part == TitlePart.TITLE) {
			receive("title", text((Component) value));
		} else if (part == TitlePart.SUBTITLE) {
			receive("title", "| " + text((Component) value));
		}
	}

	/**
	 * Empty here, so no entry is logged, while the real client has its title removed.
	 */
	@Override
	public void clearTitle() {
	}

	/**
	 * The location and category are ignored; the entry keeps only name, volume and pitch, whereas
	 * the real server plays the sound at that location.
	 */
	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		receive("sound", sound + " " + volume + " " + pitch);
	}

	@Override
	public void playSound(Location location, String sound, float volume, float pitch) {
		receive("sound", sound + " " + volume + " " + pitch);
	}

	@Override
	public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
		receive("sound", sound + " " + volume + " " + pitch);
	}

	@Override
	public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
		receive("sound", sound + " " + volume + " " + pitch);
	}

	@Override
	public void playSound(net.kyori.adventure.sound.Sound sound) {
		receive("sound", sound.name().asString() + " " + sound.volume() + " " + sound.pitch());
	}

	@Override
	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		receive("packet", "plugin message " + channel + " (" + message.length + " bytes)");
	}

	/**
	 * Empty here: no particle is shown and nothing is logged.
	 */
	@Override
	public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
			double offsetZ, double extra, T data) {
	}

	/**
	 * Empty here: the footer is neither kept nor logged.
	 */
	@Override
	public void setPlayerListFooter(String footer) {
	}

	@Override
	public Spigot spigot() {
		return new Spigot() {
			@Override
			public void sendMessage(BaseComponent... components) {
				receive("chat", BaseComponent.toLegacyText(components));
			}

			@Override
			public void sendMessage(ChatMessageType position, BaseComponent... components) {
				receive(position == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", BaseComponent.toLegacyText(components));
			}
		};
	}

	/**
	 * Fixed answers instead of the client's settings: right hand, locale "en_us" and a view
	 * distance of 10; any other option gives null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getClientOption(ClientOption<T> option) {
		if (option == ClientOption.MAIN_HAND) {
			return (T) mMainHand;
		}
		if (option == ClientOption.LOCALE) {
			return (T) "en_us";
		}
		if (option == ClientOption.VIEW_DISTANCE) {
			return (T) Integer.valueOf(10);
		}
		return null;
	}

	// ---- inventories

	@Override
	protected EntityEquipment createEquipment() {
		return mInventory;
	}

	@Override
	public PlayerInventory getInventory() {
		return mInventory;
	}

	@Override
	public InventoryView openInventory(Inventory inventory) {
		String title = inventory instanceof CraftInventory craft ? craft.getTitle() : "";
		InventoryView view = new CraftInventoryView(this, inventory, title);
		openInventory(view);
		return mOpenView == view ? view : null;
	}

	/** Opens the window unless a listener cancels the open event (then the call does nothing). */
	@Override
	public void openInventory(InventoryView view) {
		if (mOpenView != null) {
			closeInventory();
		}
		InventoryOpenEvent event = new InventoryOpenEvent(view);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		mOpenView = view;
		if (view.getTopInventory() instanceof CraftInventory craft) {
			craft.onOpen(this);
		}
		receive("inventory", "open \"" + view.getTitle() + "\" (" + view.getTopInventory().getSize() + " slots)");
	}

	@Override
	public InventoryView openMerchant(Merchant merchant, boolean force) {
		if (merchant.isTrading() && !force) {
			return null;
		}
		String title = merchant instanceof CraftMerchant craft ? craft.getTitle() : "";
		if (merchant instanceof CraftMerchant craft) {
			craft.setTrader(this);
		} else if (merchant instanceof CraftVillager villager) {
			villager.setTrader(this);
		}
		InventoryView view = new CraftInventoryView(this, new CraftMerchantInventory(merchant, title), title);
		openInventory(view);
		return mOpenView == view ? view : null;
	}

	/** Closes the open window (its close event first); then, as for the player's own, the item on the cursor goes back. */
	@Override
	public void closeInventory() {
		InventoryView view = mOpenView;
		if (view == null) {
			returnCursor();
			return;
		}
		Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
		mOpenView = null;
		Inventory top = view.getTopInventory();
		if (top instanceof CraftInventory craft) {
			craft.onClose(this);
		}
		if (top instanceof CraftMerchantInventory merchantInventory) {
			Merchant merchant = merchantInventory.getMerchant();
			if (merchant instanceof CraftMerchant craft) {
				craft.setTrader(null);
			} else if (merchant instanceof CraftVillager villager) {
				villager.setTrader(null);
			}
		}
		receive("inventory", "close \"" + view.getTitle() + "\"");
		returnCursor();
	}

	/**
	 * The item on the cursor goes back into the inventory; what does not fit is dropped (PlayerDropItemEvent; if
	 * cancelled it is offered to the inventory again).
	 */
	private void returnCursor() {
		ItemStack cursor = mCursor;
		mCursor = null;
		if (cursor == null) {
			return;
		}
		for (ItemStack left : mInventory.addItem(cursor).values()) {
			Item item = thrownItem(left);
			PlayerDropItemEvent event = new PlayerDropItemEvent(this, item);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				mInventory.addItem(item.getItemStack());
			} else {
				mWorld.addEntity(item);
			}
		}
	}

	/** The open window, or the player's own (crafting grid on top) when none is. */
	@Override
	public InventoryView getOpenInventory() {
		return mOpenView != null ? mOpenView : new CraftInventoryView(this, mCrafting, "Crafting");
	}

	@Override
	public ItemStack getItemOnCursor() {
		return mCursor == null ? new ItemStack(Material.AIR) : mCursor;
	}

	@Override
	public void setItemOnCursor(ItemStack item) {
		mCursor = item == null ? null : item.clone();
	}

	/**
	 * Empty here, since there is no client to resend the inventory to.
	 */
	@Override
	public void updateInventory() {
	}

	// ---- game state

	@Override
	public GameMode getGameMode() {
		return mGameMode;
	}

	@Override
	public void setGameMode(GameMode mode) {
		if (mode == mGameMode) {
			return;
		}
		PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		mGameMode = mode;
		mAllowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
		if (!mAllowFlight) {
			mFlying = false;
		}
	}

	@Override
	protected boolean canBeHurt() {
		return super.canBeHurt() && mGameMode != GameMode.CREATIVE && mGameMode != GameMode.SPECTATOR;
	}

	@Override
	public int getCooldown(Material material) {
		Long until = mCooldowns.get(material);
		return until == null ? 0 : (int) Math.max(0, until - mServer.getCurrentTick());
	}

	@Override
	public void setCooldown(Material material, int ticks) {
		if (ticks <= 0) {
			mCooldowns.remove(material);
		} else {
			mCooldowns.put(material, mServer.getCurrentTick() + ticks);
		}
	}

	/** The item as the player throws it from its eyes (the drop key), not yet added to the world. */
	public Item thrownItem(ItemStack stack) {
		Item item = CraftEntities.create(mWorld, getEyeLocation().subtract(0, 0.3, 0), Item.class);
		item.setItemStack(stack);
		item.setPickupDelay(40);
		item.setVelocity(getEyeLocation().getDirection().multiply(0.3));
		return item;
	}

	/** Raises the hand, as a held right click does (hold), or lowers the raised one with null. */
	public void setHandRaised(EquipmentSlot hand) {
		mRaisedHand = hand;
		mRaisedTick = mServer.getCurrentTick();
	}

	/** Whether a shield is held up: it is lowered once its hand no longer holds a shield. */
	@Override
	public boolean isHandRaised() {
		if (mRaisedHand != null && mInventory.getItem(mRaisedHand).getType() != Material.SHIELD) {
			mRaisedHand = null;
		}
		return mRaisedHand != null;
	}

	/** A raised shield blocks from its fifth tick up. */
	@Override
	public boolean isBlocking() {
		return isHandRaised() && mServer.getCurrentTick() - mRaisedTick >= 5;
	}

	@Override
	public boolean discoverRecipe(NamespacedKey recipe) {
		return mRecipes.add(recipe);
	}

	@Override
	public int discoverRecipes(Collection<NamespacedKey> recipes) {
		int added = 0;
		for (NamespacedKey recipe : recipes) {
			if (mRecipes.add(recipe)) {
				added++;
			}
		}
		return added;
	}

	@Override
	public int undiscoverRecipes(Collection<NamespacedKey> recipes) {
		int removed = 0;
		for (NamespacedKey recipe : recipes) {
			if (mRecipes.remove(recipe)) {
				removed++;
			}
		}
		return removed;
	}

	@Override
	public Set<NamespacedKey> getDiscoveredRecipes() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(mRecipes));
	}

	@Override
	public double getHeight() {
		return mSneaking ? 1.5 : 1.8;
	}

	@Override
	public double getEyeHeight() {
		return mSneaking ? 1.27 : 1.62;
	}

	@Override
	public boolean isSneaking() {
		return mSneaking;
	}

	@Override
	public void setSneaking(boolean sneaking) {
		mSneaking = sneaking;
	}

	@Override
	public boolean isSprinting() {
		return mSprinting;
	}

	public void setSprinting(boolean sprinting) {
		mSprinting = sprinting;
	}

	@Override
	public boolean isFlying() {
		return mFlying;
	}

	@Override
	public void setFlying(boolean flying) {
		if (flying && !mAllowFlight) {
			throw new IllegalArgumentException("Player is not allowed to fly (check #getAllowFlight())");
		}
		mFlying = flying;
	}

	public boolean getAllowFlight() {
		return mAllowFlight;
	}

	@Override
	public void setAllowFlight(boolean flight) {
		if (!flight) {
			mFlying = false;
		}
		mAllowFlight = flight;
	}

	private static void checkSpeed(float speed) {
		if (speed < -1f || speed > 1f) {
			throw new IllegalArgumentException(speed + " is not in range -1 <= value <= 1");
		}
	}

	/**
	 * Only checks the range; the speed is not stored, unlike CraftBukkit, which applies it to the
	 * player.
	 */
	@Override
	public void setWalkSpeed(float speed) {
		checkSpeed(speed);
	}

	@Override
	public void setFlySpeed(float speed) {
		// Only checks the range; the speed is not stored, unlike CraftBukkit, which applies it to
		// the player.
		checkSpeed(speed);
	}

	@Override
	public int getLevel() {
		return mLevel;
	}

	@Override
	public void setLevel(int level) {
		mLevel = level;
	}

	public float getExp() {
		return mExp;
	}

	@Override
	public void setExp(float exp) {
		mExp = exp;
	}

	public int getFoodLevel() {
		return mFoodLevel;
	}

	@Override
	public void setFoodLevel(int level) {
		mFoodLevel = level;
	}

	/**
	 * Only rejects scales of 0 or below; the scale is not stored or applied, unlike CraftBukkit.
	 */
	@Override
	public void setHealthScale(double scale) {
		if (scale <= 0) {
			throw new IllegalArgumentException("Must be greater than 0");
		}
	}

	@Override
	public Scoreboard getScoreboard() {
		if (mScoreboard == null) {
			mScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
		}
		return mScoreboard;
	}

	@Override
	public void setScoreboard(Scoreboard scoreboard) {
		if (scoreboard == null) {
			throw new IllegalArgumentException("Scoreboard cannot be null");
		}
		mScoreboard = scoreboard;
	}

	@Override
	public void hidePlayer(Plugin plugin, Player player) {
		if (player != this) {
			mHidden.add(player.getUniqueId());
		}
	}

	@Override
	public void hideEntity(Plugin plugin, Entity entity) {
		if (entity != this) {
			mHidden.add(entity.getUniqueId());
		}
	}

	@Override
	public void showEntity(Plugin plugin, Entity entity) {
		mHidden.remove(entity.getUniqueId());
	}

	@Override
	public boolean canSee(Entity entity) {
		return !mHidden.contains(entity.getUniqueId());
	}

	/** Turns the player so the anchor (eyes or feet) faces the location. */
	@Override
	public void lookAt(Location location, LookAnchor anchor) {
		Location from = anchor == LookAnchor.EYES ? getEyeLocation() : getLocation();
		Vector direction = location.toVector().subtract(from.toVector());
		if (direction.lengthSquared() == 0) {
			return;
		}
		Location facing = from.clone().setDirection(direction);
		setRotation(facing.getYaw(), facing.getPitch());
	}

	@Override
	public boolean teleport(Location location, boolean ignorePassengers) {
		return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN, ignorePassengers);
	}

	/**
	 * A player's teleport calls the server's teleport event first; a listener may cancel it or change where to.
	 * An open window closes before the move; PlayerChangedWorldEvent follows a move to another world.
	 */
	public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause, boolean ignorePassengers) {
		if (location == null || isRemoved()) {
			return false;
		}
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled() || event.getTo() == null) {
			return false;
		}
		if (mOpenView != null) {
			closeInventory();
		}
		World from = getWorld();
		boolean moved = super.teleport(event.getTo(), ignorePassengers);
		if (moved && getWorld() != from) {
			Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		}
		return moved;
	}

	/** Puts the player at the location in its own world, without the teleport event (the connection's teleport). */
	public void setPosition(Location location) {
		Location at = location.clone();
		at.setWorld(mWorld);
		moveTo(at);
	}

	/** The player's Mojang profile (offline mode: the name-based UUID), with its skin "textures" property. */
	public GameProfile getProfile() {
		if (mProfile == null) {
			mProfile = new GameProfile(getUniqueId(), mName);
			String textures = "{\"profileId\":\"" + getUniqueId() + "\",\"profileName\":\"" + mName + "\",\"textures\":{}}";
			mProfile.getProperties().put("textures", new com.mojang.authlib.properties.Property("textures",
				java.util.Base64.getEncoder().encodeToString(textures.getBytes(java.nio.charset.StandardCharsets.UTF_8)), ""));
		}
		return mProfile;
	}

	@Override
	public Entity getSpectatorTarget() {
		return mGameMode == GameMode.SPECTATOR ? mSpectatorTarget : null;
	}

	@Override
	public void setSpectatorTarget(Entity entity) {
		if (mGameMode != GameMode.SPECTATOR) {
			throw new IllegalArgumentException("Player must be in spectator mode");
		}
		mSpectatorTarget = entity;
	}

	@Override
	public void setPlayerTime(long time, boolean relative) {
		mPlayerTime = time;
		mPlayerTimeRelative = relative;
	}

	@Override
	public void resetPlayerTime() {
		mPlayerTime = 0;
		mPlayerTimeRelative = true;
	}

	@Override
	public String toString() {
		return "CraftPlayer{name=" + mName + "}";
	}
}
