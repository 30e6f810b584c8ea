// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import com.destroystokyo.paper.ClientOption;
import io.papermc.paper.entity.LookAnchor;
import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/** A connected player. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender, Audience {
	String getDisplayName();

	void sendTitle(String title, String subtitle);

	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

	void sendActionBar(String message);

	void playSound(Location location, Sound sound, float volume, float pitch);

	void playSound(Location location, String sound, float volume, float pitch);

	void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

	void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

	<T> T getClientOption(ClientOption<T> option);

	boolean isSneaking();

	void setSneaking(boolean sneaking);

	boolean isSprinting();

	boolean isFlying();

	void setFlying(boolean flying);

	void setAllowFlight(boolean flight);

	void setWalkSpeed(float speed);

	void setFlySpeed(float speed);

	int getLevel();

	void setLevel(int level);

	void setExp(float exp);

	void setFoodLevel(int level);

	void setHealthScale(double scale);

	Scoreboard getScoreboard();

	void setScoreboard(Scoreboard scoreboard);

	void updateInventory();

	void kickPlayer(String message);

	void hidePlayer(Plugin plugin, Player player);

	Entity getSpectatorTarget();

	void setSpectatorTarget(Entity entity);

	void setPlayerTime(long time, boolean relative);

	void resetPlayerTime();

	void setPlayerListFooter(String footer);

	void hideEntity(Plugin plugin, Entity entity);

	void showEntity(Plugin plugin, Entity entity);

	boolean canSee(Entity entity);

	void lookAt(Location location, LookAnchor anchor);

	void sendPluginMessage(Plugin source, String channel, byte[] message);

	<T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

	Spigot spigot();

	/** The Spigot extras of a player. */
	class Spigot {
		public void sendMessage(BaseComponent... components) {
			throw new UnsupportedOperationException("not a connected player");
		}

		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			throw new UnsupportedOperationException("not a connected player");
		}
	}
}
