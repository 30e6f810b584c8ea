/*
 * Holds the list of ordinary parties and pending invitations, and sends invitations. getParty
 * looks up a player's party through their shard first and only then scans the party list.
 * sendInvitation uses it to check that a sender in a party leads it and has room, then records a
 * new invitation and gives the receiver clickable accept and deny buttons. getInvite later finds a
 * recorded invitation by its sender and receiver.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PartyManager {
	/**
	 * Both lists are returned as-is by the getters, so callers work on these same lists.
	 */
	private List<Party> mParties;
	private List<PartyInvitation> mInvitations;
	private Core mPlugin;

	public PartyManager(Core plugin) {
		mParties = new ArrayList<Party>();
		mInvitations = new ArrayList<PartyInvitation>();
		mPlugin = plugin;
	}

	public List<Party> getParties() {
		return mParties;
	}

	public List<PartyInvitation> getInvitations() {
		return mInvitations;
	}

	/**
	 * A player in a shard gets that shard's party even if they are also listed in mParties.
	 * Otherwise the first party listing their UUID wins, and null means no party.
	 */
	public Party getParty(Player player) {
		ShardInstance instance = mPlugin.mShardManager.getShard(player);
		if (instance != null) {
			return instance.getShardParty();
		}

		for (Party party : mParties) {
			for (UUID uuid : party.getPlayerUUIDs()) {
				if (uuid.equals(player.getUniqueId())) {
					return party;
				}
			}
		}
		return null;
	}

	/**
	 * Both UUIDs must match, so an invitation from A to B is not found when asking for B to A;
	 * with several matches, the earliest added is returned.
	 */
	public PartyInvitation getInvite(Player sender, Player reciever) {
		for (PartyInvitation invitation : mInvitations) {
			if (invitation.mRecipient.getUniqueId().equals(reciever.getUniqueId()) && invitation.mInviter.getUniqueId().equals(sender.getUniqueId())) {
				return invitation;
			}
		}
		return null;
	}

	public void sendInvitation(Player sender, Player receiver) {
		Party party = getParty(sender);
		// Limits apply only to a sender already in a party: a party of 8 cannot invite, and only
		// its leader may. A sender with no party may always invite.
		if (party != null) {
			if (party.getPlayerUUIDs().size() >= 8) {
				sender.sendMessage(ChatColor.RED + "Your party is full! You can only have 8 players maximum in a party!");
				return;
			}
			if (!party.getLeader().getUniqueId().equals(sender.getUniqueId())) {
				sender.sendMessage(ChatColor.RED + "You are not the party leader!");
				return;
			}
			party.sendMessage(sender.getName() + ChatColor.GREEN + " has sent a Party Invitation to " + receiver.getName() + "!", null);
		} else {
			FormattedMessage.sendMessage(sender, MessageFormat.PARTY, ChatColor.GREEN + "You have sent a Party Invitation to " + receiver.getName() + "!");
		}
		// Each call appends a new entry without looking for an earlier invitation between the same
		// pair.
		PartyInvitation invitation = new PartyInvitation(sender, receiver);
		mInvitations.add(invitation);

		FormattedMessage.sendMessage(receiver, MessageFormat.PARTY, ChatColor.GREEN + "You have received a Party Inviation from " + sender.getName() + "!");
		TextComponent accept = new TextComponent(ChatColor.GREEN + "   [Accept Invite]");
		accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GREEN + "Join " + ChatColor.AQUA + sender.getName() + "'s" + ChatColor.GREEN + " Party!").create()));
		// Clicking a button runs the party accept or deny command with the sender's name as its
		// argument.
		accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party accept " + sender.getName()));

		TextComponent deny = new TextComponent(ChatColor.RED + "   [Deny Invite]");
		deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.RED + "Decline " + ChatColor.AQUA + sender.getName() + "'s" + ChatColor.RED + " invitation.").create()));
		deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party deny " + sender.getName()));

		receiver.spigot().sendMessage(accept);
		receiver.spigot().sendMessage(deny);

		receiver.playSound(receiver.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.75f);
	}
}
