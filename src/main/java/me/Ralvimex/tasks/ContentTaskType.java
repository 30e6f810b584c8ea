/*
 * Lists the task categories, each with a numeric id, a short display name and a description.
 * Lookups work by id or by display name. The ids 0 to 8 follow declaration order, so every id in
 * that range finds its own constant.
 */
package me.Ralvimex.tasks;

public enum ContentTaskType {

	BUILDER(0, "Build", "Builders make the structures in the world. This can range from small builds such as farms,"
			+ " to extreme builds such as castles."),
	TERRAINING(1, "Terrain", "Terrainers sculpt the world using the various tools at their disposal."
			+ " They're mainly good for creating/shaping terrain or painting it with various blocks and palettes."),
	MOBS(2, "Mobs", "A task for GMs. This involves the creation/editing of mobs in the world,"
			+ " or the placement of them via Spawners."),
	QUESTS(3, "Quests", "A task for GMs. This involves creating/editing quests using the JSON web editor."),
	MUSIC(4, "Music", "Music tasks are mainly for Composers. They compose Noteblock music for zones and fights."),
	CMD(5, "CMD", "A task for Command Blockers (CMDs). These are people who create contraptions and mechanics"
			+ " using solely command blocks."),
	DEVELOPER(6, "Developer", "Task for Plugin Developers."
			+" They are the ones who create/maintain the systems and mechanics of the server."),
	MISC(7, "Misc.", "Something miscellaneous."),
	IGNORE(8, "IGNORE", "For whatever reason, ignore this task.");
	
	private final int mId;
	private final String mName;
	private final String mDescription;
	ContentTaskType(int id, String name, String description) {
		mId = id;
		mName = name;
		mDescription = description;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * An id at or above the number of constants falls back to 0, so 12 gives BUILDER. A negative
	 * id passes that check, matches nothing and returns null.
	 */
	public static ContentTaskType getTaskFromId(int id) {
		if (id >= ContentTaskType.values().length)
			id = 0;

		for (ContentTaskType type : ContentTaskType.values()) {
			if (type.mId == id)
				return type;
		}
		
		return null;
	}
	
	/**
	 * Compares the display name, ignoring case. "misc." gives MISC, but "Misc" and "BUILDER" give
	 * null. A null name also gives null.
	 */
	public static ContentTaskType getTaskFromName(String name) {
		for (ContentTaskType type : ContentTaskType.values()) {
			if (type.mName.equalsIgnoreCase(name))
				return type;
		}
	
		return null;
	}
}
