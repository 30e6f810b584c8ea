/*
 * Splits a 32x16 head layout into six 8x8 faces and draws them back at the same offsets, so
 * rendering an unchanged HeadTexture reproduces its region. The protected constructor takes ready
 * faces and serves clone, which copies each face through Utils.cloneImage first.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import me.Ralvimex.utils.Utils;

public class HeadTexture extends SkinPartTexture {
    public HeadTexture(BufferedImage masterImage) {
        // The side faces run along rows 8 to 15 in the order right, front, left, back. Each is 8
        // wide, so x steps through 0, 8, 16 and 24.
        mRight = masterImage.getSubimage(0, 8, 8, 8);
        mFront = masterImage.getSubimage(8, 8, 8, 8);
        mLeft = masterImage.getSubimage(16, 8, 8, 8);
        mBack = masterImage.getSubimage(24, 8, 8, 8);
        
        // The top and bottom faces fill rows 0 to 7, above the front and left faces.
        mTop = masterImage.getSubimage(8, 0, 8, 8);
        mBottom = masterImage.getSubimage(16, 0, 8, 8);
    }
    
    protected HeadTexture(BufferedImage right, BufferedImage front, BufferedImage left, BufferedImage back,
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
        // The canvas matches the 32x16 source region, so DividedSkin can draw it back at x 0 for
        // the base or x 32 for the overlay.
        BufferedImage skinImage = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g = skinImage.createGraphics();      
        
        // Clear
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
	    g.fillRect(0, 0, skinImage.getWidth(), skinImage.getHeight());
	    
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

        // Right
        g.drawImage(mRight, 0, 8, null);
        // Front
        g.drawImage(mFront, 8, 8, null);
        // Left
        g.drawImage(mLeft, 16, 8, null);
        // Back
        g.drawImage(mBack, 24, 8, null);
        
        // Top
        g.drawImage(mTop, 8, 0, null);
        // Bottom
        g.drawImage(mBottom, 16, 0, null);
        
        g.dispose();
        return skinImage;
	}

    @Override
    public SkinPartTexture clone() {
        // Arguments follow the protected constructor's order, so each copied face lands in the
        // same field it came from.
        return new HeadTexture(Utils.cloneImage(mRight), Utils.cloneImage(mFront), Utils.cloneImage(mLeft), 
                        Utils.cloneImage(mBack), Utils.cloneImage(mTop), Utils.cloneImage(mBottom));
    }
}
