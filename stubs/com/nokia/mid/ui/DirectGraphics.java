/*
 * A small stand-in for the Nokia UI API's DirectGraphics, built on MIDP 2.0, holding only what
 * the game calls: drawImage with flips and rotations, fillPolygon with an ARGB colour, and the
 * five manipulation constants.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    // Rotations are counter-clockwise and in degrees, the numbers the game also passes as the
    // literals 90 and 270. The flips are bits above them, so either can be or-ed with a
    // rotation; a flip applies to the image after it has been rotated.
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws img turned by manipulation. The anchor places the turned image's box.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int degrees = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // A vertical flip is a horizontal flip and a half turn.
            mirror = !mirror;
            degrees += 180;
        }
        // Sprite turns clockwise and mirrors before it turns: mirroring after a turn of d
        // degrees counter-clockwise is the same as mirroring first and turning d clockwise.
        int transform;
        switch (degrees % 360) {
            case 0:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
            case 90:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
                break;
            default:
                throw new IllegalArgumentException("manipulation " + manipulation);
        }
        // The anchor is worked out here, the way Graphics.drawImage does it (x - w / 2 for
        // HCENTER), and drawRegion gets the top left corner.
        int w = img.getWidth();
        int h = img.getHeight();
        if (degrees % 180 != 0) {
            w = img.getHeight();
            h = img.getWidth();
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills the polygon with argbColor, blended by its alpha byte. A pixel is filled when its
     * centre lies inside (even-odd rule), so {0, 176, 176, 0} by {0, 0, 208, 208} fills
     * exactly 176 x 208 pixels.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor) {
        if (nPoints < 3) {
            return;
        }
        int left = xPoints[xOffset];
        int right = left;
        int top = yPoints[yOffset];
        int bottom = top;
        for (int i = 1; i < nPoints; i++) {
            int x = xPoints[xOffset + i];
            int y = yPoints[yOffset + i];
            if (x < left) left = x;
            if (x > right) right = x;
            if (y < top) top = y;
            if (y > bottom) bottom = y;
        }
        // Only the part inside the clip is worked out.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        if (left < clipX) left = clipX;
        if (top < clipY) top = clipY;
        if (right > clipX + g.getClipWidth()) right = clipX + g.getClipWidth();
        if (bottom > clipY + g.getClipHeight()) bottom = clipY + g.getClipHeight();
        int w = right - left;
        int h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] argb = new int[w * h];
        double[] cross = new double[nPoints];
        for (int row = 0; row < h; row++) {
            double cy = top + row + 0.5;
            // Where the edges cross this row's centre line, in order.
            int n = 0;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                int x1 = xPoints[xOffset + j];
                int y1 = yPoints[yOffset + j];
                int x2 = xPoints[xOffset + i];
                int y2 = yPoints[yOffset + i];
                if ((y1 < cy) != (y2 < cy)) {
                    double x = x1 + (cy - y1) * (x2 - x1) / (y2 - y1);
                    int k = n++;
                    while (k > 0 && cross[k - 1] > x) {
                        cross[k] = cross[k - 1];
                        k--;
                    }
                    cross[k] = x;
                }
            }
            for (int k = 0; k + 1 < n; k += 2) {
                int from = (int) Math.ceil(cross[k] - 0.5) - left;
                int to = (int) Math.ceil(cross[k + 1] - 0.5) - left;
                if (from < 0) from = 0;
                if (to > w) to = w;
                for (int x = from; x < to; x++) {
                    argb[row * w + x] = argbColor;
                }
            }
        }
        // An image with alpha, drawn with drawImage, blends over what is there and keeps to the
        // translation and clip.
        g.drawImage(Image.createRGBImage(argb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
