/*
 * Wraps one image rectangle with an anchor offset and draws it plain or flipped, mirroring the
 * offset about the draw point; the offset getters repeat that math.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame {

    private Image image;
    public short x, y;
    public short width, height;
    public short altX, altY;
    public short altWidth, altHeight;
    public short srcX, srcY;

    public Frame(Image image) {
        this.image = image;
    }

    /**
     * Reads ten values in order: x, y, srcX, srcY, width, height, then the four alt fields.
     */
    public final void setFrame(short[] values) {
        x = values[0];
        y = values[1];
        srcX = values[2];
        srcY = values[3];
        width = values[4];
        height = values[5];
        altX = values[6];
        altY = values[7];
        altWidth = values[8];
        altHeight = values[9];
    }

    public final void draw(Graphics graphics, int posX, int posY, int flags) {
        // With bit 2 set, x 3 and width 10 give -13, so the region spans posX-13 to posX-3.
        int drawX = posX + ((flags & 2) == 0 ? x : -(x + width));
        int drawY = posY + ((flags & 1) == 0 ? y : -(y + height));
        if (width > 0 && height > 0) {
            graphics.drawRegion(image, srcX, srcY, width, height, flags, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getXOffset(int flags) {
        if ((flags & 2) == 0) return x;
        return -(x + width);
    }

    public final int getYOffset(int flags) {
        if ((flags & 1) == 0) return y;
        return -(y + height);
    }
}
