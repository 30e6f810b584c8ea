/*
 * Registers the party command tree: a bare /party prints usage, and the subcommands invite, list,
 * kick, leave, accept, deny, promote and loot look up state through the plugin's party manager.
 * Membership is found per player with getParty, and invitations by the inviter and recipient pair
 * with getInvite. Changes to parties go through Party, PartyInvitation and the manager. Most
 * handlers check that the sender is a player and do nothing otherwise, while loot is registered
 * with executesPlayer. Before kick and promote, the leader's UUID is compared with the sender's.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.EntitySelector;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.PlayerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.LinkedHashMap;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.parties.PartyInvitation;
import me.Ralvimex.player.parties.PartyItemMenu;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyCommands
{
	public static void register(Core plugin)
	{
		new LinkedHashMap<>();

		new CommandAPICommand("party")
			.executes((CommandSender sender, Object[] args) ->
			{
				if (sender instanceof Player)
				{
					Player player = (Player) sender;

					player.sendMessage(ChatColor.YELLOW + "/party invite <player> : " + ChatColor.GREEN + "Invites a player to your party");
					player.sendMessage(ChatColor.YELLOW + "/party list : " + ChatColor.GREEN + "Lists the current players in your party");
					player.sendMessage(ChatColor.YELLOW + "/party kick <player> : " + ChatColor.GREEN + "Kicks a player from the party");
					player.sendMessage(ChatColor.YELLOW + "/party leave : " + ChatColor.GREEN + "Leaves your current party");
					player.sendMessage(ChatColor.YELLOW + "/party accept : " + ChatColor.GREEN + "Accepts a party invitation");
					player.sendMessage(ChatColor.YELLOW + "/party deny : " + ChatColor.GREEN + "Denys a party invitation");
				}
			})
			.withSubcommand(new CommandAPICommand("invite")
				.withArguments(new EntitySelectorArgument("player", EntitySelector.ONE_PLAYER))
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						// The selector is limited to one player, so args[0] is cast straight to
						// Player.
						Player recipient = (Player) args[0];

						if (recipient != null)
						{
							// Only recipients outside any party can be invited. The sender's own
							// party state is not checked in this handler.
							Party party = plugin.mPartyManager.getParty(recipient);
							if (party == null)
								plugin.mPartyManager.sendInvitation(player, recipient);
							else
								player.sendMessage(ChatColor.RED + "That player is in a party.");
						}
						else
						{
							player.sendMessage(ChatColor.RED + "Invalid player.");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("list")
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;

						Party party = plugin.mPartyManager.getParty(player);
						if (party != null)
						{
							// The total counts every UUID in the party, including the leader.
							player.sendMessage("" + ChatColor.GREEN + ChatColor.UNDERLINE + "Party Members (" + ChatColor.AQUA + party.getPlayerUUIDs().size() + " in total" + ChatColor.GREEN + ")");

							Player leader = party.getLeader();

							// The leader is printed first, and the loop below skips the leader's
							// UUID so the leader is not listed twice.
							player.sendMessage(ChatColor.GOLD + "  (Leader) - " + ChatColor.AQUA + leader.getName());

							for (UUID uuid : party.getPlayerUUIDs())
							{
								// getOfflinePlayer resolves members who are no longer on the
								// server, so offline members still appear with their name and an
								// offline tag.
								OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);

								if (!uuid.equals(party.getLeader().getUniqueId()))
								{
									if (offline.isOnline())
										player.sendMessage(ChatColor.GREEN + "   - " + ChatColor.WHITE + offline.getName());
									else
										player.sendMessage(ChatColor.DARK_GRAY + "   - " + ChatColor.GRAY + offline.getName() + " [Offline...]");
								}
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You are not in a party!");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("kick")
				.withArguments(new StringArgument("name"))
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						// Kick takes a plain name string rather than a player argument, so a
						// member can be named even when not online. Membership is matched by
						// isInParty.
						String name = (String) args[0];

						Party party = plugin.mPartyManager.getParty(player);
						if (party != null)
						{
							// Only the leader may kick; any other member gets an error.
							if (party.getLeader().getUniqueId().equals(player.getUniqueId()))
							{
								// Kick passes true as the last removePlayer argument, while leave
								// passes false.
								if (party.isInParty(name))
									party.removePlayer(plugin, name, true);
								else
									player.sendMessage(ChatColor.RED + name + " is not in your party.");
							}
							else
							{
								player.sendMessage(ChatColor.RED + "You are not the party leader!");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You are not in a party!");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("leave")
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;

						Party party = plugin.mPartyManager.getParty(player);
						if (party != null)
							party.removePlayer(plugin, player.getName(), false);
						else
							player.sendMessage(ChatColor.RED + "You are not in a party!");
					}
				})
			)
			.withSubcommand(new CommandAPICommand("accept")
				.withArguments(new StringArgument("inviter"))
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						// The inviter is looked up by name among online players. Bukkit.getPlayer
						// returns null when no online player matches, so an invitation from an
						// offline inviter cannot be accepted or denied here.
						Player inviter = Bukkit.getPlayer((String) args[0]);

						if (inviter != null)
						{
							// Invitations are keyed by the inviter and recipient pair, and the
							// acceptance itself is handled by joinParty.
							PartyInvitation invitation = plugin.mPartyManager.getInvite(inviter, player);
							if (invitation != null)
								invitation.joinParty(plugin);
							else
								player.sendMessage(ChatColor.RED + "No invitation to accept... :(");
						}
						else
						{
							player.sendMessage(ChatColor.RED + "Invalid player.");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("deny")
				.withArguments(new StringArgument("inviter"))
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						Player inviter = Bukkit.getPlayer((String) args[0]);

						if (inviter != null)
						{
							PartyInvitation invitation = plugin.mPartyManager.getInvite(inviter, player);
							if (invitation != null)
							{
								// If the inviter is in a party, the whole party hears about the
								// denial; otherwise only the inviter is told.
								Party party = plugin.mPartyManager.getParty(inviter);

								if (party != null)
									party.sendMessage(player.getName() + ChatColor.RED + " has denied the invitation.", null);
								else
									FormattedMessage.sendMessage(inviter, MessageFormat.PARTY, player.getName() + ChatColor.RED + " has denied your invitation.");

								FormattedMessage.sendMessage(player, MessageFormat.PARTY, ChatColor.RED + "Invitation denied.");

								// The denied invitation is dropped from the manager's invitation
								// collection after both sides are notified.
								plugin.mPartyManager.getInvitations().remove(invitation);
							}
							else
							{
								player.sendMessage(ChatColor.RED + "No invitation to deny... :(");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "Invalid player.");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("promote")
				.withArguments(new PlayerArgument("member"))
				.executes((CommandSender sender, Object[] args) ->
				{
					if (sender instanceof Player)
					{
						Player player = (Player) sender;
						Player target = (Player) args[0];

						if (target != null)
						{
							Party party = plugin.mPartyManager.getParty(player);
							if (party != null)
							{
								if (party.getLeader().getUniqueId().equals(player.getUniqueId()))
								{
									// A target who is not a party member is ignored with no
									// message. A member becomes leader through transferLeadership.
									if (party.getPlayerUUIDs().contains(target.getUniqueId()))
										party.transferLeadership(target);
								}
								else
								{
									player.sendMessage(ChatColor.RED + "You are not the party leader!");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "You are not in a party!");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "Invalid player.");
						}
					}
				})
			)
			.withSubcommand(new CommandAPICommand("loot")
				.executesPlayer((Player player, Object[] args) ->
				{
					Party party = plugin.mPartyManager.getParty(player);
					if (party != null)
					{
						// The treasury menu opens only when the party holds at least one item; an
						// empty treasury gets an error instead.
						if (party.getPartyItems().size() > 0)
						{
							PartyItemMenu menu = new PartyItemMenu(party, player);
							menu.openMenu();
						}
						else
						{
							FormattedMessage.sendMessage(player, MessageFormat.PARTY, ChatColor.RED + "There is no loot to view in the Party Treasury!");
						}
					}
					else
					{
						FormattedMessage.sendMessage(player, MessageFormat.PARTY, ChatColor.RED + "You are not in a party!");
					}
				})
			)
			.register();
	}
}
