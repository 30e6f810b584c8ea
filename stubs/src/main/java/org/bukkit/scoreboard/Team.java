// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

import java.util.Set;

/** A team of entries that share a prefix, suffix and options. */
public interface Team {
	String getName();

	String getDisplayName();

	void setDisplayName(String name);

	String getPrefix();

	void setPrefix(String prefix);

	void addEntry(String entry);

	boolean hasEntry(String entry);

	Set<String> getEntries();

	int getSize();

	OptionStatus getOption(Option option);

	Scoreboard getScoreboard();

	void unregister();

	/** What a team option governs. */
	enum Option {
		NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE
	}

	/** Whom a team option applies to. */
	enum OptionStatus {
		ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM
	}
}
