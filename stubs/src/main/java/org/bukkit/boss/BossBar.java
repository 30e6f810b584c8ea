// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

/** A bar shown at the top of its players' screens. */
public interface BossBar {
	String getTitle();

	void setTitle(String title);

	BarColor getColor();

	void setColor(BarColor color);

	void setProgress(double progress);

	void addPlayer(Player player);

	void removePlayer(Player player);

	void removeAll();

	List<Player> getPlayers();

	boolean isVisible();

	void setVisible(boolean visible);
}
