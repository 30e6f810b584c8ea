/*
 * An immutable pair of skin texture value and its signature, as read from a skin pack's
 * "skin_data" and "skin_signature".
 */
package me.Ralvimex.mobs.rpg;

public class SkinData {

    public final String mSkinData;
    public final String mSkinSignature;

    public SkinData(String skinData, String skinSignature) {
        mSkinData = skinData;
        mSkinSignature = skinSignature;
    }
}
