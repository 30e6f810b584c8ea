/*
 * Splits a 16x16 arm or leg layout into six faces, with 4x12 sides and 4x4 caps, and draws them
 * back at the same offsets. It overrides flipPartsHorizontal so that a mirrored copy of one limb
 * can serve as the limb on the other side, which DividedSkin.convertArmorToSkin relies on.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import me.Ralvimex.utils.Utils;

public class LimbTexture extends SkinPartTexture {
    public LimbTexture(BufferedImage masterImage) {
        // The sides occupy rows 4 to 15 at x 0, 4, 8 and 12 for right, front, left and back.
        mRight = masterImage.getSubimage(0, 4, 4, 12);
        mFront = masterImage.getSubimage(4, 4, 4, 12);
        mLeft = masterImage.getSubimage(8, 4, 4, 12);
        mBack = masterImage.getSubimage(12, 4, 4, 12);
        
        // The caps sit in rows 0 to 3, above the front and left faces.
        mTop = masterImage.getSubimage(4, 0, 4, 4);
        mBottom = masterImage.getSubimage(8, 0, 4, 4);

    }
    
    protected LimbTexture(BufferedImage right, BufferedImage front, BufferedImage left, BufferedImage back,
                        BufferedImage top, BufferedImage bottom) {
        mRight = right;
        mFront = front;
        mLeft = left;
        mBack = back;
        mTop = top;
        mBottom = bottom;
    }
    
    @Override
    public void flipPartsHorizontal() {
        // Both sides are mirrored into locals first, so the swap below still has the old right
        // face after mRight is overwritten. For example, column 0 of the right face ends up at
        // column 3 and is then drawn from mLeft at x 8.
        BufferedImage right = flipHorizontal(mRight);
        BufferedImage left = flipHorizontal(mLeft);
        
        mFront = flipHorizontal(mFront);
        mBack = flipHorizontal(mBack);
        
        // Mirroring a limb swaps its right and left sides
        mRight = left;
        mLeft = right;
        
        // The caps are only mirrored; unlike the sides, they stay in their own fields.
        mTop = flipHorizontal(mTop);
        mBottom = flipHorizontal(mBottom);
    }
    
    @Override
    public BufferedImage toImage() {
        // The 16x16 canvas matches the region DividedSkin cut the limb from.
        BufferedImage skinImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);        
        Graphics2D g = skinImage.createGraphics();      
        
    	// Clear
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
	    g.fillRect(0, 0, skinImage.getWidth(), skinImage.getHeight());
	    
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

        // Right
        g.drawImage(mRight, 0, 4, null);
        // Front
        g.drawImage(mFront, 4, 4, null);
        // Left
        g.drawImage(mLeft, 8, 4, null);
        // Back
        g.drawImage(mBack, 12, 4, null);
        
        // Top
        g.drawImage(mTop, 4, 0, null);
        // Bottom
        g.drawImage(mBottom, 8, 0, null);
        
        g.dispose();
        return skinImage;
	}

    @Override
    public SkinPartTexture clone() {
        // Arguments follow the protected constructor's order: right, front, left, back, top,
        // bottom.
        return new LimbTexture(Utils.cloneImage(mRight), Utils.cloneImage(mFront),
                Utils.cloneImage(mLeft), Utils.cloneImage(mBack), Utils.cloneImage(mTop),
                Utils.cloneImage(mBottom));
    }
}
