/*
 * Carries one pending invitation from an inviter to a recipient. joinParty adds the recipient to
 * the inviter's party, or first creates a party led by the inviter if they have none.
 */
package me.Ralvimex.player.parties;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PartyInvitation {
	public final Player mInviter;
	public final Player mRecipient;

	public PartyInvitation(Player inviter, Player player) {
		this.mInviter = inviter;
		this.mRecipient = player;
	}

	public void joinParty(Core plugin) {
		// Refuses a recipient who already belongs to a party. On this path the invitation is not
		// removed from the manager's list.
		if (plugin.mPartyManager.getParty(this.mRecipient) != null) {
			this.mRecipient.sendMessage(ChatColor.RED + "You are already in a party!");
			return;
		}

		Party party = plugin.mPartyManager.getParty(this.mInviter);
		if (party == null) {
			// The new party starts with the inviter as its only member and leader. It is
			// registered with the manager, and the inviter gets the party scoreboard unless they
			// already use another template.
			party = new Party(mInviter);
			plugin.mPartyManager.getParties().add(party);

			PlayerData data = plugin.mPlayerManager.getPlayerData(mInviter.getUniqueId());
			PlayerScoreboard scoreboard = data.mScoreboard;
			if (scoreboard.mTemplate == null)
				scoreboard.mTemplate = new PartyTemplate();
			scoreboard.updateScoreboard();
		}

		// Only an invitation sent by the party's current leader is accepted. On the other path the
		// invitation also stays in the manager's list.
		if (party.getLeader().getUniqueId().equals(this.mInviter.getUniqueId()))
			party.addPlayer(plugin, this.mRecipient);
		else {
			this.mRecipient.sendMessage(ChatColor.RED + "The player that invited you is not the leader of that party! Invitation cancelled.");
			return;
		}

		// The invitation is removed only after a successful join.
		plugin.mPartyManager.getInvitations().remove(this);
	}
}
