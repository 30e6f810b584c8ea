// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.Objects;
import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/** The meta of leather armour: its dye colour. */
public class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
	private Color mColor;

	public CraftMetaLeatherArmor(CraftMetaItem other) {
		super(other);
		if (other instanceof CraftMetaLeatherArmor leather) {
			mColor = leather.mColor;
		}
	}

	@Override
	public void setColor(Color color) {
		// Null stays null here. The real meta replaces null with the default leather colour.
		mColor = color;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && mColor == null;
	}

	@Override
	public CraftMetaLeatherArmor clone() {
		return new CraftMetaLeatherArmor(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(mColor, ((CraftMetaLeatherArmor) obj).mColor);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(mColor);
	}
}
