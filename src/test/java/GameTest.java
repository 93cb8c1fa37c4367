import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {
    static MIDlet midlet;
    static GameScreen screen;
    static Image image;

    @BeforeClass
    public static void start() {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
            "--propertiesjad", "game.jad", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        screen.onPhase(2);
        image = Image.createImage(240, 320);
    }

    @Test
    public void starts() {
        assertEquals(0, screen.screenState);
        for (int i = 0; i < 202; i++) {
            screen.onEnter();
            screen.paint(image.getGraphics());
        }
        assertEquals(27, screen.screenState);
    }
}
