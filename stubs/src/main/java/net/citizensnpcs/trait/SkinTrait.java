// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

/**
 * The skin a player NPC shows: a skin name and the texture value with its signature.
 */
public class SkinTrait extends Trait {
	private String mSkinName;
	private String mSignature;
	private String mTexture;

	public SkinTrait() {
		super("skintrait");
	}

	public void setSkinPersistent(String skinName, String signature, String data) {
		mSkinName = skinName;
		mSignature = signature;
		mTexture = data;
	}
}
