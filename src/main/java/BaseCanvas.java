/*
 * Provides the shared canvas plumbing for a game screen: a java.util.Timer that, every tickRate
 * milliseconds, bumps tick, calls the subclass's onTick and repaints synchronously, plus a
 * one-shot key latch and loaders for numbered resources. Images, sprite sets and UTF-8 text lines
 * all come from resources named by an id and an extension. The sprite set given to setSpriteSet
 * also serves as a bitmap font indexed from the space character, and drawText, textWidth and
 * fontHeight all read it, so it must be set before text is drawn or measured.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas {
    public MIDlet midlet;
    /**
     * Period in milliseconds handed to Timer.schedule; it must be above zero before setTimer runs,
     * since schedule rejects a non-positive period.
     */
    public int tickRate;
    public int tick;
    public int keyCode;
    /**
     * Latest key from keyPressed, held until resetInput moves it into keyCode.
     */
    private int pendingKey;
    private Timer timer;
    private String[] texts;
    private Frame[] spriteSet;
    private Image tileImage;
    private Hashtable animationTimes = new Hashtable();

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void onTick();

    /**
     * Each call creates a new Timer; onPhase only calls it when no timer is held. serviceRepaints
     * makes the paint finish inside the timer task, before the next tick of this timer can run.
     */
    public final void setTimer(int delay) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tick++;
                onTick();
                repaint();
                serviceRepaints();
            }
        }, delay, tickRate);
    }

    /**
     * Phase 1 starts ticking when stopped, and a second phase 1 keeps the running timer; any
     * higher phase stops the timer, and phase 3 also ends the MIDlet.
     */
    public void onPhase(int phase) {
        if (phase > 1 && timer != null) {
            timer.cancel();
            timer = null;
        }
        if (phase == 1 && timer == null) {
            setTimer(0);
        } else if (phase == 3) {
            midlet.notifyDestroyed();
        }
    }

    protected void keyPressed(int code) {
        pendingKey = code;
    }

    /**
     * Moves the latched key into keyCode and clears the latch, so one press is read once; with no
     * new press keyCode becomes 0.
     */
    public final void resetInput() {
        keyCode = pendingKey;
        pendingKey = 0;
    }

    public final void flushScreen() {
        keyCode = 0;
        repaint();
    }

    public final int width() {
        return getWidth();
    }

    public final int height() {
        return getHeight();
    }

    /**
     * Builds the resource path from id and extension: id 14337 with ".png" gives "/14337.png".
     */
    private InputStream open(int id, String type) {
        return getClass().getResourceAsStream(new StringBuffer("/").append(id).append(type).toString());
    }

    /**
     * An IOException while decoding yields null rather than an image.
     */
    public final Image loadImage(int id) {
        try {
            return Image.createImage(open(id, ".png"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads big-endian shorts: an image id, a frame count, then ten values per frame passed to
     * Frame.setFrame; every frame shares the one decoded Image. An IOException anywhere yields
     * null, not a partial set.
     */
    public final Frame[] loadSpriteSet(int id) {
        try {
            DataInputStream in = new DataInputStream(open(id, ".dat"));
            Image image = loadImage(in.readShort());
            Frame[] set = new Frame[in.readShort()];
            short[] values = new short[10];
            for (int i = 0; i < set.length; i++) {
                for (int j = 0; j < values.length; j++) {
                    values[j] = in.readShort();
                }
                set[i] = new Frame(image);
                set[i].setFrame(values);
            }
            in.close();
            return set;
        } catch (IOException e) {
            return null;
        }
    }

    public final void loadTexts(int id) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(open(id, ".txt"), "UTF-8");
            // Splits on '\n' and drops '\r', so Unix and Windows line endings give the same
            // strings.
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
        }
        // The text after the last newline is always added, so a file ending in a newline yields a
        // final empty entry; after an IOException the lines read so far are kept.
        lines.addElement(line.toString());
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    public final String getText(int index) {
        return texts[index];
    }

    public final void setSpriteSet(Frame[] set) {
        spriteSet = set;
    }

    /**
     * Glyphs are indexed from the space character, so 'A' (65) is frame 33; characters below 32 or
     * past the set, or no set at all, give null.
     */
    private Frame glyph(char c) {
        return spriteSet == null || c < 32 || c - 32 >= spriteSet.length ? null : spriteSet[c - 32];
    }

    public final int glyphWidth(char c) {
        Frame frame = glyph(c);
        return frame == null ? 0 : frame.width;
    }

    public final int fontHeight() {
        // The height of frame 0, the space glyph, stands for the whole font.
        return spriteSet == null ? 0 : spriteSet[0].height;
    }

    public final int textWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += glyphWidth(s.charAt(i));
        }
        return w;
    }

    /**
     * Only the HCENTER bit of anchor is honoured: x moves left by half the text width, so a
     * 50-pixel string starts 25 pixels left; y is used as given. Characters with no glyph are
     * skipped without advancing x.
     */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth(s) >> 1;
        }
        for (int i = 0; i < s.length(); i++) {
            Frame frame = glyph(s.charAt(i));
            if (frame != null) {
                frame.draw(g, x, y, 0);
                x += frame.width;
            }
        }
    }

    public final void drawSprite(Graphics g, Frame[] set, int index, int x, int y, int flags) {
        set[index].draw(g, x, y, flags);
    }

    public final void setAnimationTime(int id, int time) {
        animationTimes.put(new Integer(id), new Integer(time));
    }

    /**
     * The stored time is taken modulo the frame count, so time 7 over 3 frames draws frame 1; an
     * id never set draws frame 0.
     */
    public final void drawAnimation(Graphics g, Frame[] set, int id, int x, int y, int flags) {
        Integer time = (Integer) animationTimes.get(new Integer(id));
        drawSprite(g, set, time == null ? 0 : time.intValue() % set.length, x, y, flags);
    }

    public final void setTileImage(int id) {
        tileImage = loadImage(id);
    }

    /**
     * Rebuilds one slot of the current set on tileImage, keeping the old frame's values but
     * replacing the third with tile times the old width and the fourth with 0: tile 3 of a frame
     * 16 wide gives 48. setTileImage must have run first.
     */
    public final void setSpriteTile(int index, int id, int tile) {
        Frame old = spriteSet[index];
        spriteSet[index] = new Frame(tileImage);
        spriteSet[index].setFrame(new short[] {old.x, old.y, (short) (tile * old.width), 0, old.width, old.height,
                old.altX, old.altY, old.altWidth, old.altHeight});
    }
}
