// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The particles the plug-in shows (by the names its ParticleEffect uses), each with the type of data it takes. */
public enum Particle {
	ASH(Void.class),
	BLOCK_CRACK(org.bukkit.block.data.BlockData.class),
	CLOUD(Void.class),
	CRIT(Void.class),
	CRIT_MAGIC(Void.class),
	DAMAGE_INDICATOR(Void.class),
	DRAGON_BREATH(Void.class),
	DUST_COLOR_TRANSITION(DustTransition.class),
	ELECTRIC_SPARK(Void.class),
	ENCHANTMENT_TABLE(Void.class),
	END_ROD(Void.class),
	EXPLOSION_HUGE(Void.class),
	EXPLOSION_LARGE(Void.class),
	EXPLOSION_NORMAL(Void.class),
	FALLING_DUST(org.bukkit.block.data.BlockData.class),
	FIREWORKS_SPARK(Void.class),
	FLAME(Void.class),
	FLASH(Void.class),
	HEART(Void.class),
	ITEM_CRACK(org.bukkit.inventory.ItemStack.class),
	LAVA(Void.class),
	PORTAL(Void.class),
	REDSTONE(DustOptions.class),
	REVERSE_PORTAL(Void.class),
	SMOKE_LARGE(Void.class),
	SMOKE_NORMAL(Void.class),
	SNOWBALL(Void.class),
	SNOWFLAKE(Void.class),
	SOUL_FIRE_FLAME(Void.class),
	SPELL(Void.class),
	SPELL_INSTANT(Void.class),
	SPELL_MOB(Void.class),
	SPELL_WITCH(Void.class),
	SWEEP_ATTACK(Void.class),
	TOTEM(Void.class),
	VILLAGER_ANGRY(Void.class),
	VILLAGER_HAPPY(Void.class),
	WARPED_SPORE(Void.class),
	WATER_SPLASH(Void.class),
	WATER_WAKE(Void.class),
	WHITE_ASH(Void.class);

	private final Class<?> dataType;

	Particle(Class<?> dataType) {
		this.dataType = dataType;
	}

	/** The class of the extra data this particle needs, Void.class for none. */
	public Class<?> getDataType() {
		return dataType;
	}

	/** Colour and size of a REDSTONE dust particle. */
	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			if (color == null) {
				throw new IllegalArgumentException("color");
			}
			this.color = color;
			this.size = size;
		}

		public Color getColor() {
			return color;
		}

		public float getSize() {
			return size;
		}
	}

	/** A dust particle that fades from one colour to another. */
	public static class DustTransition extends DustOptions {
		public DustTransition(Color fromColor, Color toColor, float size) {
			// toColor is only null-checked and not kept; Bukkit's DustTransition stores it and
			// returns it from getToColor.
			super(fromColor, size);
			if (toColor == null) {
				throw new IllegalArgumentException("toColor");
			}
		}
	}
}
