// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.Objects;
import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;

/** The meta of a potion: its colour. */
public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
	private Color mColor;

	public CraftMetaPotion(CraftMetaItem other) {
		super(other);
		if (other instanceof CraftMetaPotion potion) {
			mColor = potion.mColor;
		}
	}

	@Override
	public void setColor(Color color) {
		mColor = color;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && mColor == null;
	}

	@Override
	public CraftMetaPotion clone() {
		return new CraftMetaPotion(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(mColor, ((CraftMetaPotion) obj).mColor);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(mColor);
	}
}
