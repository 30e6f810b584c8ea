// Stand-in for CraftBukkit 1.19.2: a command block of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1.block;

import org.bukkit.block.CommandBlock;

/** A command block's command and name, as taken; update() writes them back. */
public class CraftCommandBlock extends CraftBlockState implements CommandBlock {
	private String mCommand;
	private String mName;

	CraftCommandBlock(CraftBlock block) {
		super(block);
		CraftTileEntity tile = block.getTileEntity();
		mCommand = tile.mCommand;
		mName = tile.mName;
	}

	@Override
	public String getCommand() {
		return mCommand;
	}

	@Override
	public void setCommand(String command) {
		mCommand = command == null ? "" : command;
	}

	@Override
	protected void applyTo(CraftTileEntity tile) {
		tile.mCommand = mCommand;
		tile.mName = mName;
	}
}
