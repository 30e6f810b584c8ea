/*
 * Base type for a body part held as six face images. It supplies in-place operations shared by all
 * parts: mirroring every face, blanking every face, and painting another image over this part's
 * rendered layout. Here toImage returns null, and subclasses override it to lay the faces out.
 * overlayImage depends on that override and throws when it is missing.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import me.Ralvimex.utils.Utils;

public class SkinPartTexture {

    protected BufferedImage mRight; // Outwards facing right side
    protected BufferedImage mFront; // Outwards facing front
    protected BufferedImage mLeft; // Outwards facing left
    protected BufferedImage mBack; // Outwards facing back
    protected BufferedImage mTop; // Top of the part
    protected BufferedImage mBottom; // Bottom of the part

    /**
     * Ignores its argument and leaves every face null; subclasses assign the faces in their own
     * constructors.
     */
    public SkinPartTexture(BufferedImage masterImage) {

    }

    public SkinPartTexture() {

    }

    protected SkinPartTexture(BufferedImage right, BufferedImage front, BufferedImage left, BufferedImage back,
            BufferedImage top, BufferedImage bottom) {
        mRight = right;
        mFront = front;
        mLeft = left;
        mBack = back;
        mTop = top;
        mBottom = bottom;
    }

    /**
     * Mirrors each face but does not swap right and left; LimbTexture overrides this to swap them.
     */
    public void flipPartsHorizontal() {
        mRight = flipHorizontal(mRight);
        mFront = flipHorizontal(mFront);
        mLeft = flipHorizontal(mLeft);
        mBack = flipHorizontal(mBack);
        mTop = flipHorizontal(mTop);
        mBottom = flipHorizontal(mBottom);
    }

    /**
     * Writes transparent pixels into each face image, so any image sharing those pixels, such as
     * one a face was cut from with getSubimage, is cleared too. All six faces must be non-null.
     */
    public void clearTextures() {
        clearTexture(mRight);
        clearTexture(mFront);
        clearTexture(mLeft);
        clearTexture(mBack);
        clearTexture(mTop);
        clearTexture(mBottom);
    }

    private void clearTexture(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        // CLEAR makes every pixel in the filled rectangle fully transparent, whatever its previous
        // value.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        g.dispose();
    }

    /**
     * Renders this part with toImage and paints overlay over it at the origin using SRC_OVER:
     * opaque overlay pixels replace the part's, and transparent ones leave it showing. The overlay
     * should match the rendered size, for example 32x16 for a head; anything larger is cropped to
     * the canvas.
     */
    public BufferedImage overlayImage(BufferedImage overlay) throws Exception {
        BufferedImage image = toImage();
        if (image != null) {
            Graphics2D g = image.createGraphics();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            g.drawImage(overlay, 0, 0, null);
            g.dispose();
            return image;
        }
        // Reached only when toImage returns null, as the base class's does.
        throw new Exception("Cannot run overlayImage() on abstract SkinPartTexture!");
    }

    @Override
    public SkinPartTexture clone() {
        return new SkinPartTexture(Utils.cloneImage(mRight), Utils.cloneImage(mFront), Utils.cloneImage(mLeft),
                Utils.cloneImage(mBack), Utils.cloneImage(mTop), Utils.cloneImage(mBottom));
    }

    public BufferedImage toImage() {
        return null;
    }

    /**
     * Returns a new mirrored image and leaves the argument unchanged.
     */
    protected BufferedImage flipHorizontal(BufferedImage image) {
        // Mirror the image across its vertical axis
        AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
        // The -1 scale maps x to -x, and translating by the width shifts the result back into
        // range, so pixel column x lands at width - 1 - x. In a 4-wide face, column 0 becomes
        // column 3.
        tx.translate(-image.getWidth(null), 0);
        // Nearest-neighbour keeps exact pixel colours. Filtering with a null destination allocates
        // a fresh image, so the mirrored face no longer shares pixels with its source.
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }
}
