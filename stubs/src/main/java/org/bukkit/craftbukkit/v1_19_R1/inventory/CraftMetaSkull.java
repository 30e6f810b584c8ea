// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.Objects;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** The meta of a player head: its owner. */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
	private String mOwner;

	public CraftMetaSkull(CraftMetaItem other) {
		super(other);
		if (other instanceof CraftMetaSkull skull) {
			mOwner = skull.mOwner;
		}
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		// Only the owner's name is kept here. The real meta keeps a profile that also holds the
		// owner's UUID.
		mOwner = owner == null ? null : owner.getName();
		return true;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && mOwner == null;
	}

	@Override
	public CraftMetaSkull clone() {
		return new CraftMetaSkull(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(mOwner, ((CraftMetaSkull) obj).mOwner);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(mOwner);
	}
}
