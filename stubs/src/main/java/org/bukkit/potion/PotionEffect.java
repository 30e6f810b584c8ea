// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.potion;

import java.util.Objects;

/** A potion effect: a type, a duration in ticks and an amplifier (0 is level I). */
public class PotionEffect {
	private final PotionEffectType mType;
	private final int mDuration;
	private final int mAmplifier;
	private final boolean mAmbient;
	private final boolean mParticles;
	private final boolean mIcon;

	/**
	 * Ambient defaults to true here. Bukkit's three-argument constructor makes a non-ambient
	 * effect.
	 */
	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this(type, duration, amplifier, true);
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
		this(type, duration, amplifier, ambient, true);
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
		this(type, duration, amplifier, ambient, particles, particles);
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
			boolean icon) {
		if (type == null) {
			throw new IllegalArgumentException("effect type cannot be null");
		}
		mType = type;
		mDuration = duration;
		mAmplifier = amplifier;
		mAmbient = ambient;
		mParticles = particles;
		mIcon = icon;
	}

	public PotionEffectType getType() {
		return mType;
	}

	public int getDuration() {
		return mDuration;
	}

	public int getAmplifier() {
		return mAmplifier;
	}

	public PotionEffect withDuration(int duration) {
		return new PotionEffect(mType, duration, mAmplifier, mAmbient, mParticles, mIcon);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PotionEffect other)) {
			return false;
		}
		return mType == other.mType && mDuration == other.mDuration && mAmplifier == other.mAmplifier
			&& mAmbient == other.mAmbient && mParticles == other.mParticles && mIcon == other.mIcon;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mType, mDuration, mAmplifier, mAmbient, mParticles, mIcon);
	}

	@Override
	public String toString() {
		return mType.getName() + (mAmbient ? ":(" : ":") + mDuration + "t-x" + mAmplifier + (mAmbient ? ")" : "");
	}
}
