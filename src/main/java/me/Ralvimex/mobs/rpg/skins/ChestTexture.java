/*
 * Splits a 24x16 body-part layout into six face images and draws them back at the same offsets, so
 * rendering an unchanged ChestTexture reproduces the region it was cut from. The protected
 * constructor takes ready faces, and clone uses it after copying each face through
 * Utils.cloneImage.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import me.Ralvimex.utils.Utils;

public class ChestTexture extends SkinPartTexture {
    public ChestTexture(BufferedImage masterImage) {
        // Side faces span rows 4 to 15. The 8-wide strip at x 12 is held in mBack and the 4-wide
        // strip at x 20 in mLeft, and toImage uses these same offsets.
        mRight = masterImage.getSubimage(0, 4, 4, 12);
        mFront = masterImage.getSubimage(4, 4, 8, 12);
        mBack = masterImage.getSubimage(12, 4, 8, 12);
        mLeft = masterImage.getSubimage(20, 4, 4, 12);
        
        // The top and bottom caps fill rows 0 to 3, above the 8-wide strips at x 4 and x 12.
        mTop = masterImage.getSubimage(4, 0, 8, 4);
        mBottom = masterImage.getSubimage(12, 0, 8, 4);
    }
    
    protected ChestTexture(BufferedImage right, BufferedImage front, BufferedImage left, BufferedImage back,
                        BufferedImage top, BufferedImage bottom) {
        mRight = right;
        mFront = front;
        mLeft = left;
        mBack = back;
        mTop = top;
        mBottom = bottom;
    }
    
    @Override
    public BufferedImage toImage() {
        // The canvas is 24x16, matching the region DividedSkin cuts at (16, 16) or (16, 32), so
        // the result can be drawn straight back there.
        BufferedImage skinImage = new BufferedImage(24, 16, BufferedImage.TYPE_INT_ARGB);        
        Graphics2D g = skinImage.createGraphics();      
        
        // Clear
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
	    g.fillRect(0, 0, skinImage.getWidth(), skinImage.getHeight());
	    
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        
        // Right
        g.drawImage(mRight, 0, 4, null);
        // Front
        g.drawImage(mFront, 4, 4, null);
        // Back
        g.drawImage(mBack, 12, 4, null);
        // Left
        g.drawImage(mLeft, 20, 4, null);
        
        // Top
        g.drawImage(mTop, 4, 0, null);
        // Bottom
        g.drawImage(mBottom, 12, 0, null);
        
        g.dispose();
        return skinImage;
	}

    @Override
    public SkinPartTexture clone() {
        // Arguments follow the protected constructor's order: right, front, left, back, top,
        // bottom.
        return new ChestTexture(Utils.cloneImage(mRight), Utils.cloneImage(mFront), Utils.cloneImage(mLeft), 
                        Utils.cloneImage(mBack), Utils.cloneImage(mTop), Utils.cloneImage(mBottom));
    }
}
