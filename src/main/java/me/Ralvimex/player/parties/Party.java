/*
 * Tracks a party's members by UUID along with its leader, broadcasts party messages and keeps
 * member scoreboards on the party template current. It also runs a loot pool. depositItem adds a
 * PartyItem and, when the pool was empty, starts a repeating one-second task. That task counts
 * every item down and hands it to distributeItem once its time reaches zero. distributeItem awards
 * the item or returns it to the depositor, then cancels the task when the pool empties. Members
 * are stored by UUID, so members who are offline stay listed; each broadcast or update looks up
 * online players through Bukkit at the moment it runs. removePlayer can transfer leadership or
 * remove the party from the manager's list. After destroy, the member list is null.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuManager;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class Party {
	/**
	 * Holds members in join order. addPlayer does not check for duplicates, and the field becomes
	 * null after destroy.
	 */
	private List<UUID> mPlayers;
	/**
	 * Stays null for a party built with the no-argument constructor until the first addPlayer.
	 */
	private Player mLeader;
	private final List<PartyItem> mItems;
	/**
	 * Non-null only while the loot pool has pending items.
	 */
	private BukkitTask mItemTick;

	/**
	 * Calls this() first so the lists exist before the leader is added. Unlike addPlayer, this
	 * sends no join message and sets no scoreboard.
	 */
	public Party(Player leader) {
		this();
		this.mPlayers.add(leader.getUniqueId());
		this.mLeader = leader;
	}

	public Party() {
		this.mPlayers = new ArrayList<>();
		this.mItems = new ArrayList<>();
		this.mItemTick = null;
	}

	/**
	 * The new member is added before the broadcast loop, so they also see their own join message.
	 * The party template is assigned only when the player has no template at all; any other
	 * template is kept, but the scoreboard is redrawn in either case.
	 */
	public void addPlayer(Core plugin, Player player) {
		if (this.mLeader == null)
			this.mLeader = player;
		this.mPlayers.add(player.getUniqueId());

		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl != null && pl.isOnline())
				FormattedMessage.sendMessage(pl, MessageFormat.PARTY, ChatColor.translateAlternateColorCodes('&', "&a" + player.getName() + " &2has joined the party!"));
		}

		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		PlayerScoreboard scoreboard = data.mScoreboard;
		if (scoreboard.mTemplate == null)
			scoreboard.mTemplate = new PartyTemplate();
		scoreboard.updateScoreboard();
	}

	public Player getLeader() {
		return this.mLeader;
	}

	/**
	 * Returns a copy with top moved to the front and the others left in their order. For example,
	 * [A, B, C] with top C gives [C, A, B]. If top is not a member, it is still put at the front
	 * and the list grows by one.
	 */
	public List<UUID> getOrderUUIDs(UUID top) {
		List<UUID> players = new ArrayList<>(mPlayers);
		players.remove(top);
		players.add(0, top);
		return players;
	}

	/**
	 * Returns the live list, so any change a caller makes alters the membership itself.
	 */
	public List<UUID> getPlayerUUIDs() {
		return mPlayers;
	}

	public List<OfflinePlayer> getOfflinePlayers() {
		List<OfflinePlayer> players = new ArrayList<>();
		for (UUID uuid : mPlayers)
			players.add(Bukkit.getOfflinePlayer(uuid));
		return players;
	}

	/**
	 * Resolves each UUID at call time and includes only members who are online now.
	 */
	public List<Player> getOnlinePlayers() {
		List<Player> players = new ArrayList<>();

		for (UUID uuid : mPlayers) {
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if (offlinePlayer.isOnline())
				players.add(offlinePlayer.getPlayer());
		}

		return players;
	}

	/**
	 * Matches names ignoring case, using the names Bukkit holds for each UUID.
	 */
	public boolean isInParty(String name) {
		for (OfflinePlayer offline : getOfflinePlayers())
			if (offline.getName().equalsIgnoreCase(name.toLowerCase()))
				return true;
		return false;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		for (OfflinePlayer offline : getOfflinePlayers())
			if (offline.getName().equalsIgnoreCase(name.toLowerCase()))
				return offline;
		return null;
	}

	/**
	 * Steps run in this order: notify every online member, including the one leaving; remove them;
	 * clear their party scoreboard; refresh the remaining boards; then settle leadership. An
	 * unknown name does nothing.
	 */
	public void removePlayer(Core plugin, String name, boolean kick) {
		OfflinePlayer offline = getOfflinePlayer(name);
		if (offline == null)
			return;

		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl == null || !pl.isOnline())
				continue;
			if (!kick)
				FormattedMessage.sendMessage(pl, MessageFormat.PARTY, ChatColor.translateAlternateColorCodes('&', "&c" + name + " &4has left the party."));
			else
				FormattedMessage.sendMessage(pl, MessageFormat.PARTY, ChatColor.translateAlternateColorCodes('&', "&c" + name + " &4has been kicked from the party."));
		}

		// The argument is a UUID, so this is List.remove(Object), which removes by value and not
		// by index.
		mPlayers.remove(offline.getUniqueId());
		if (offline.isOnline()) {
			Player player = offline.getPlayer();

			PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
			PlayerScoreboard scoreboard = data.mScoreboard;
			// Only a party template is cleared, so any other template the player uses stays in
			// place.
			if (scoreboard.mTemplate instanceof PartyTemplate) {
				scoreboard.mTemplate = null;
				scoreboard.updateScoreboard();
			}
		}

		updateBoards(plugin);

		// A leaving leader hands leadership to the first online member, otherwise the party is disbanded
		if (mLeader.getUniqueId().equals(offline.getUniqueId())) {
			// The leaving player has already been removed, so any remaining member can take over.
			if (mPlayers.size() > 0) {
				// Leadership goes to the first remaining member in join order for whom
				// Bukkit.getPlayer returns a player. If no remaining member is found, the party
				// falls through to removal below.
				boolean transferred = false;
				for (UUID uuid : mPlayers) {
					Player pl = Bukkit.getPlayer(uuid);
					if (pl != null) {
						transferred = transferLeadership(pl);
						break;
					}
				}
				if (!transferred) {
					mLeader = null;
					plugin.mPartyManager.getParties().remove(this);
				}
			} else {
				mLeader = null;
				plugin.mPartyManager.getParties().remove(this);
			}
		}
	}

	/**
	 * Refuses anyone who is not a member. The announcement is built before mLeader changes, so it
	 * names the old leader as the one promoting.
	 */
	public boolean transferLeadership(Player player) {
		if (mPlayers.contains(player.getUniqueId())) {
			sendMessage(ChatColor.WHITE + mLeader.getName() + ChatColor.YELLOW + " has promoted " + ChatColor.WHITE + player.getName() + ChatColor.YELLOW + " to Party Leader!", null);
			mLeader = player;
			return true;
		}
		return false;
	}

	/**
	 * With a null sender, the text goes out in the party message format. Otherwise it is shown as
	 * chat, prefixed with the sender's name in brackets.
	 */
	public void sendMessage(String msg, Player from) {
		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl != null && pl.isOnline()) {
				if (from == null)
					FormattedMessage.sendMessage(pl, MessageFormat.PARTY, msg);
				else
					pl.sendMessage(ChatColor.DARK_GREEN + "[" + from.getName() + ChatColor.DARK_GREEN + "] " + ChatColor.GREEN + msg);
			}
		}
	}

	/**
	 * Sends the text exactly as given, with no prefix or colour translation.
	 */
	public void sendRawMessage(String msg) {
		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl != null)
				pl.sendMessage(msg);
		}
	}

	/**
	 * Redraws only the boards of members who currently use the party template.
	 */
	public void updateBoards(Core plugin) {
		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl != null) {
				PlayerData data = plugin.mPlayerManager.getPlayerData(pl.getUniqueId());
				PlayerScoreboard scoreboard = data.mScoreboard;
				if (scoreboard.mTemplate instanceof PartyTemplate)
					scoreboard.updateScoreboard();
			}
		}
	}

	/**
	 * The ticker is started before the add, because the emptiness check must see the pool as it
	 * was before this item. The new PartyItem takes the members online right now as its eligible
	 * rollers.
	 */
	public void depositItem(Player player, ItemStack item) {
		if (mItems.isEmpty())
			startItemTicker();
		mItems.add(new PartyItem(item, this, player.getUniqueId()));
		for (UUID uuid : mPlayers) {
			Player pl = Bukkit.getPlayer(uuid);
			if (pl == null)
				continue;
			// Deserializes the prefix and text from ampersand codes into a component, then appends
			// the item's own component so the item can be shown inline.
			pl.sendMessage(LegacyComponentSerializer.legacyAmpersand()
					.deserialize(MessageFormat.PARTY.getPrefix() + "&6" + player.getName() + " &ehas deposited ")
					.append(Utils.getItemComponent(item)));
			FormattedMessage.sendMessage(pl, MessageFormat.PARTY,
				ChatColor.translateAlternateColorCodes('&', "&6/party loot &eto view the loot."));
		}
		refreshItemMenu();
	}

	/**
	 * Refreshes only the members whose open menu page has the tag "PartyItemMenu", so the
	 * countdown and rolls they see stay current.
	 */
	public void refreshItemMenu() {
		for (Player player : getOnlinePlayers()) {
			MenuPage page = MenuManager.getMenuPage(player);
			if (page != null && page.mPageTag.equals("PartyItemMenu"))
				page.refresh();
		}
	}

	/**
	 * Pending loot items are left in the list. Any later call that loops over members will throw,
	 * because the member list is null.
	 */
	public void destroy() {
		if (mItemTick != null) {
			mItemTick.cancel();
			mItemTick = null;
		}
		mPlayers.clear();
		mPlayers = null;
		mLeader = null;
	}

	/**
	 * Ignores items that have already left the pool. While any eligible roller has not answered
	 * and time remains, it does nothing, so it can be called repeatedly and acts only once
	 * everyone has answered or the timer runs out.
	 */
	public void distributeItem(PartyItem item) {
		if (!getPartyItems().contains(item))
			return;

		if (!item.allPlayersRolled() && item.getTime() > 0)
			return;

		// A null result means no online eligible player made a positive roll, whether because
		// everyone passed, nobody answered or the rollers went offline.
		UUID roll = item.checkRolls();
		if (roll != null) {
			// checkRolls returns only players who are online, so a winner is found here.
			Player winner = Bukkit.getPlayer(roll);
			List<UUID> rollers = item.getRollers();
			for (Player p : getOnlinePlayers()) {
				p.sendMessage(LegacyComponentSerializer.legacyAmpersand()
						.deserialize(MessageFormat.PARTY.getPrefix() + "&eAll rolls on ")
						.append(Utils.getItemComponent(item.getItem())));
				p.sendMessage("");
				// When anyone rolled need, only the need rolls are listed. getRoll with true
				// removes the need offset, so a stored 157 is printed as 57.
				for (UUID key : rollers) {
					Player pl = Bukkit.getPlayer(key);
					if (pl != null && pl.isOnline())
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
							" &f" + pl.getName() + ": &e" + item.getRoll(key, true)));
				}
				p.sendMessage("");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', " &6" + winner.getName() + " &ewins!"));
			}
			// Both sounds play only for the winner.
			winner.playSound(winner.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2f, 1.75f);
			winner.playSound(winner.getLocation(), Sound.ENTITY_ITEM_PICKUP, 2f, 1.5f);
			winner.getInventory().addItem(item.getItem());
		} else {
			Player owner = Bukkit.getPlayer(item.getOwnerUUID());
			// If everyone passed and the depositor is offline, the item stays in the pool until they return.
			if (owner == null)
				return;
			for (Player p : getOnlinePlayers()) {
				p.sendMessage(LegacyComponentSerializer.legacyAmpersand()
						.deserialize(MessageFormat.PARTY.getPrefix() + "&cEveryone passed on ")
						.append(Utils.getItemComponent(item.getItem())));
				if (owner != null && owner.isOnline())
					FormattedMessage.sendMessage(p, MessageFormat.PARTY,
						ChatColor.translateAlternateColorCodes('&', "&cThe item has been returned to " + owner.getName()));
			}
			// The depositor is online here, so the passed item goes back to them.
			if (owner != null)
				owner.getInventory().addItem(item.getItem());
		}
		// Removal happens after the item has been handed out. The ticker loops over a copy of the
		// list, so this removal does not disturb it.
		getPartyItems().remove(item);
		refreshItemMenu();
		// Stops the task once nothing is left to count down; the next deposit starts a new one.
		if (mItems.isEmpty() && mItemTick != null) {
			mItemTick.cancel();
			mItemTick = null;
		}
	}

	/**
	 * Any existing task is cancelled first so two timers never count the same items. The task has
	 * a delay of 0 and a period of 20 ticks, which is one run per second at the normal 20 ticks
	 * per second. An item starting at 300 therefore reaches zero after about five minutes.
	 */
	public void startItemTicker() {
		if (mItemTick != null) {
			mItemTick.cancel();
			mItemTick = null;
		}
		mItemTick = Bukkit.getScheduler().runTaskTimer(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy because distributeItem removes items from mItems, and
				// changing the live list during the loop would throw
				// ConcurrentModificationException.
				for (PartyItem item : new ArrayList<>(mItems)) {
					item.decrementTime();
					if (item.getTime() <= 0)
						distributeItem(item);
				}
				// Refreshes every second so the menus show the countdown even when no item was
				// distributed.
				refreshItemMenu();
			}
		}, 0L, 20L);
	}

	/**
	 * Returns the live pool list.
	 */
	public List<PartyItem> getPartyItems() {
		return mItems;
	}
}
