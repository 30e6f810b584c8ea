/*
 * Lists shard kinds, each with the display name used in sidebar titles.
 */
package me.Ralvimex.shards;

public enum ShardType {
	
	SHARD("Instance"), DUNGEON("Dungeon");

	private final String mName;
	
	private ShardType(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
}
