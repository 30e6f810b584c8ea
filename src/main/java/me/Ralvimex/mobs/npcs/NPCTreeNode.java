/*
 * Quadtree value that places one RPGNPC at the NPC's mLoc; clone wraps a clone of that NPC in a
 * new node.
 */
package me.Ralvimex.mobs.npcs;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

public class NPCTreeNode extends QuadTreeValue {
	public RPGNPC mNPC;

	public NPCTreeNode(RPGNPC npc) {
		super(npc.mLoc);
		mNPC = npc;
	}

    @Override
    public NPCTreeNode clone() {
        NPCTreeNode node = new NPCTreeNode(mNPC.clone());
        return node;
    }
}
