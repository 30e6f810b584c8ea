/*
 * Holds an id and a list of SkinData and picks one entry uniformly at random, using a Random
 * shared by all packs.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.mobs.rpg.SkinData;

public class SkinPack {
    
    private static final Random RANDOM = new Random();

    public final String mId;
    public List<SkinData> mSkins = new ArrayList<>();
    
    public SkinPack(String id) {
        mId = id;
    }
    
    public SkinData getRandomSkin() {
        // An empty pack returns a new SkinData built from two nulls, since nextInt(0) would throw.
        if (mSkins.isEmpty()) return new SkinData(null, null);
        SkinData toReturn = mSkins.get(RANDOM.nextInt(mSkins.size()));
        return toReturn;
    }
}
