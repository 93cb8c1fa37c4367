import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the game's scene renderer, which is not rebuilt: it shows the configured image
 * scrolled to the view and marks the place and heading given by moveTo.
 */
public final class Renderer {
    private int width, height;
    private Image image;
    private int x, y, angle, scrollX, scrollY;

    public static Renderer create(int width, int height) {
        Renderer renderer = new Renderer();
        renderer.width = width;
        renderer.height = height;
        return renderer;
    }

    public final void configure(int layer, int mapY, Image image, int startX, int endX) {
        this.image = image;
    }

    public final void moveTo(int x, int y, int angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public final void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    public final void draw(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.drawImage(image, -scrollX, -scrollY, Graphics.TOP | Graphics.LEFT);
        int px = x - scrollX, py = y - scrollY;
        g.setColor(0xFFFF00);
        g.fillArc(px - 5, py - 5, 10, 10, 0, 360);
        g.drawLine(px, py, px + (int) (12 * Math.cos(Math.toRadians(angle))), py - (int) (12 * Math.sin(Math.toRadians(angle))));
        g.setClip(cx, cy, cw, ch);
    }
}
