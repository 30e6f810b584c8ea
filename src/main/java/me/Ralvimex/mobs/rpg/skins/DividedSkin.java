/*
 * Cuts a 64x64 skin image into base and overlay textures for the head, chest, both arms and both
 * legs, lets callers rework those parts, and reassembles a 64x64 image. The constructor slices
 * each region with getSubimage, so until a part is replaced or mirrored, its faces share pixels
 * with the image that was passed in. convertToOverlay, convertArmorToSkin and clearHeadTextures
 * replace or blank parts in place. toImage draws each part back at the offset it was cut from and
 * can skip parts, while printAllParts writes every part to PNG files.
 */
package me.Ralvimex.mobs.rpg.skins;

import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import me.Ralvimex.utils.Utils;

public class DividedSkin {

    /**
     * Stored at construction. convertArmorToSkin cuts a new chest base from it, and printAllParts
     * writes it out whole and in part.
     */
    private final BufferedImage mImage;

    /**
     * Each pair holds one part's base layer and its overlay layer. toImage draws them at fixed
     * offsets, in separate regions of the skin.
     */
    private HeadTexture mHeadBase; 
    private HeadTexture mHeadOverlay;
    private ChestTexture mChestBase; 
    private ChestTexture mChestOverlay;
    private LimbTexture mArmRightBase; 
    private LimbTexture mArmRightOverlay;
    private LimbTexture mArmLeftBase; 
    private LimbTexture mArmLeftOverlay;
    private LimbTexture mLegRightBase; 
    private LimbTexture mLegRightOverlay;
    private LimbTexture mLegLeftBase; 
    private LimbTexture mLegLeftOverlay;
    
    public DividedSkin(BufferedImage image) {
        mImage = Utils.cloneImage(image);
        
        // Cut each body part's base and overlay region out of the 64x64 skin
        mHeadBase = new HeadTexture(image.getSubimage(0, 0, 32, 16));
        // The head regions are each 32x16 on the top rows: the base at x 0 and the overlay at x
        // 32.
        mHeadOverlay = new HeadTexture(image.getSubimage(32, 0, 32, 16));
        
        mChestBase = new ChestTexture(image.getSubimage(16, 16, 24, 16));
        mChestOverlay = new ChestTexture(image.getSubimage(16, 32, 24, 16));
        
        mArmRightBase = new LimbTexture(image.getSubimage(40, 16, 16, 16));
        mArmRightOverlay = new LimbTexture(image.getSubimage(40, 32, 16, 16));
        
        // The left arm and left leg sit in the bottom 16 rows. The arm uses x 32 for the base and
        // 48 for the overlay; the leg uses x 16 for the base and 0 for the overlay.
        mArmLeftBase = new LimbTexture(image.getSubimage(32, 48, 16, 16));
        mArmLeftOverlay = new LimbTexture(image.getSubimage(48, 48, 16, 16));
        
        mLegRightBase = new LimbTexture(image.getSubimage(0, 16, 16, 16));
        mLegRightOverlay = new LimbTexture(image.getSubimage(0, 32, 16, 16));
        
        mLegLeftBase = new LimbTexture(image.getSubimage(16, 48, 16, 16));
        mLegLeftOverlay = new LimbTexture(image.getSubimage(0, 48, 16, 16));
    }
    
    /**
     * Writes twelve part images and two views of the stored image into folder. The first
     * IOException stops the remaining writes and is only printed.
     */
    public void printAllParts(File folder) {
        try {
            ImageIO.write(mHeadBase.toImage(), "png", new File(folder, "head_base.png"));
            ImageIO.write(mHeadOverlay.toImage(), "png", new File(folder, "head_overlay.png"));
            
            ImageIO.write(mChestBase.toImage(), "png", new File(folder, "chest_base.png"));
            ImageIO.write(mChestOverlay.toImage(), "png", new File(folder, "chest_overlay.png"));
            
            ImageIO.write(mArmRightBase.toImage(), "png", new File(folder, "arm_right_base.png"));
            ImageIO.write(mArmRightOverlay.toImage(), "png", new File(folder, "arm_right_overlay.png"));
            
            ImageIO.write(mArmLeftBase.toImage(), "png", new File(folder, "arm_left_base.png"));
            ImageIO.write(mArmLeftOverlay.toImage(), "png", new File(folder, "arm_left_overlay.png"));
            
            ImageIO.write(mLegRightBase.toImage(), "png", new File(folder, "leg_right_base.png"));
            ImageIO.write(mLegRightOverlay.toImage(), "png", new File(folder, "leg_right_overlay.png"));
            
            ImageIO.write(mLegLeftBase.toImage(), "png", new File(folder, "leg_left_base.png"));
            ImageIO.write(mLegLeftOverlay.toImage(), "png", new File(folder, "leg_left_overlay.png"));
            
            // This 24x16 region covers x 16 to 39 on rows 48 to 63, the same region
            // convertArmorToSkin loads as the new chest base.
            ImageIO.write(mImage.getSubimage(16, 48, 24, 16), "png", new File(folder, "og_belt.png"));
            ImageIO.write(mImage, "png", new File(folder, "og.png"));
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Blanks both head layers in place. While they are still slices of the constructor's image,
     * that image's head area is cleared too.
     */
    public void clearHeadTextures() {
        mHeadBase.clearTextures();
        mHeadOverlay.clearTextures();
    }
    
    /**
     * Merges each base texture into its overlay and clears the base textures.
     */
    public void convertToOverlay() {
        try {
            // overlayImage renders the base and paints the old overlay over it: opaque overlay
            // pixels win, and the base shows through transparent ones. The merged layout is then
            // cut into a new texture.
            mHeadOverlay = new HeadTexture(mHeadBase.overlayImage(mHeadOverlay.toImage()));
            mChestOverlay = new ChestTexture(mChestBase.overlayImage(mChestOverlay.toImage()));
            
            mArmRightOverlay = new LimbTexture(mArmRightBase.overlayImage(mArmRightOverlay.toImage()));
            mArmLeftOverlay = new LimbTexture(mArmLeftBase.overlayImage(mArmLeftOverlay.toImage()));
            
            mLegRightOverlay = new LimbTexture(mLegRightBase.overlayImage(mLegRightOverlay.toImage()));
            mLegLeftOverlay = new LimbTexture(mLegLeftBase.overlayImage(mLegLeftOverlay.toImage()));
            
            // Bases are cleared only after every merge has read its base. An exception from any
            // merge stops partway, leaving the earlier overlays merged and no base cleared.
            mHeadBase.clearTextures();
            mChestBase.clearTextures();
            mArmLeftBase.clearTextures();
            mArmRightBase.clearTextures();
            mLegLeftBase.clearTextures();
            mLegRightBase.clearTextures();            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rearranges parts. The right leg base becomes both leg overlays, the left leg overlay becomes
     * both leg bases, and the right arm base becomes both arm overlays. The chest base moves to
     * the chest overlay and the arm bases are blanked. Each left-side copy is mirrored with
     * flipPartsHorizontal.
     */
    public void convertArmorToSkin() {
        // Every source is cloned before any field is reassigned, because mChestBase and
        // mLegLeftOverlay are overwritten below and must be read in their old state.
        LimbTexture shoes = (LimbTexture) mLegRightBase.clone();
        LimbTexture pants = (LimbTexture) mLegLeftOverlay.clone();
        LimbTexture arm = (LimbTexture) mArmRightBase.clone();
        ChestTexture chestplate = (ChestTexture) mChestBase.clone();
  
        mChestOverlay = (ChestTexture) chestplate.clone();
        // The new chest base comes from the stored image's bottom rows at x 16, not from the chest
        // area.
        mChestBase = new ChestTexture(mImage.getSubimage(16, 48, 24, 16));
        
        // These bases are blanked in place; if they are still slices of the constructor's image,
        // that image changes as well.
        mArmLeftBase.clearTextures();
        mArmRightBase.clearTextures();
        
        // Each target gets its own clone, so mirroring or clearing one part never alters another.
        mLegLeftBase = (LimbTexture) pants.clone();
        mLegLeftBase.flipPartsHorizontal();
        mLegRightBase = (LimbTexture) pants.clone();
        
        mLegRightOverlay = (LimbTexture) shoes.clone();
        mLegLeftOverlay = (LimbTexture) shoes.clone();
        mLegLeftOverlay.flipPartsHorizontal();
        
        mArmRightOverlay = (LimbTexture) arm.clone();
        mArmLeftOverlay = (LimbTexture) arm.clone();
        mArmLeftOverlay.flipPartsHorizontal();
    }
    
    /**
     * Composes a transparent 64x64 skin from the current parts. A null object draws every part.
     * Otherwise each of the keys head, chest, leg_right, leg_left, arm_right and arm_left must be
     * present, since JsonObject.get returns null for a missing key and getAsBoolean would then
     * throw. A false value leaves that part's two regions transparent.
     */
    public BufferedImage toImage(JsonObject object) {
        BufferedImage skinImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);        
        Graphics2D g = skinImage.createGraphics();      
        
        // Clear
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
	    g.fillRect(0, 0, skinImage.getWidth(), skinImage.getHeight());
	    
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        
        if (object == null || object.get("head").getAsBoolean()) {
            g.drawImage(mHeadBase.toImage(), 0, 0, null);
            g.drawImage(mHeadOverlay.toImage(), 32, 0, null);
        }
        if (object == null || object.get("chest").getAsBoolean()) {
            g.drawImage(mChestBase.toImage(), 16, 16, null);
            g.drawImage(mChestOverlay.toImage(), 16, 32, null);
        }
        // Part regions never overlap, so the order parts are drawn in does not change the result.
        if (object == null || object.get("leg_right").getAsBoolean()) {
            g.drawImage(mLegRightBase.toImage(), 0, 16, null);
            g.drawImage(mLegRightOverlay.toImage(), 0, 32, null);
        }
        if (object == null || object.get("leg_left").getAsBoolean()) {
            g.drawImage(mLegLeftBase.toImage(), 16, 48, null);
            g.drawImage(mLegLeftOverlay.toImage(), 0, 48, null);
        }
        if (object == null || object.get("arm_right").getAsBoolean()) {
            g.drawImage(mArmRightBase.toImage(), 40, 16, null);
            g.drawImage(mArmRightOverlay.toImage(), 40, 32, null);
        }
        if (object == null || object.get("arm_left").getAsBoolean()) {
            g.drawImage(mArmLeftBase.toImage(), 32, 48, null);
            g.drawImage(mArmLeftOverlay.toImage(), 48, 48, null);
        }
        
        
        g.dispose();
        return skinImage;
	}
}
