/*
 * Three mob dispositions, each with a display hex color, its own tags, the tags it targets and
 * whether it strikes back. Only HOSTILE targets a tag ("player") and only NEUTRAL retaliates. The
 * getters return the stored arrays, so a caller's change to one is seen by every user of that
 * constant.
 */
package me.Ralvimex.mobs.rpg;

public enum RPGAI {
    HOSTILE("#cc0e00", new String[] {"hostile"}, new String[] {"player"}, false),
    NEUTRAL("#fcf403", new String[] {"neutral"}, new String[] {}, true),
    FRIENDLY("#00ed33", new String[] {"friendly"}, new String[] {}, false);

    private final String mHex;
    private String[] mTags, mTargetTags;
    private boolean mRetaliate;

    RPGAI(String hex, String[] tags, String[] targetTags, boolean retaliate) {
        mHex = hex;
        mTags = tags;
        mTargetTags = targetTags;
        mRetaliate = retaliate;
    }

    public String getHexCode() {
        return mHex;
    }

    public String[] getTags() {
        return mTags;
    }

    public String[] getTargetTags() {
        return mTargetTags;
    }

    public boolean willRetaliate() {
        return mRetaliate;
    }
}
