/*
 * Forwards MIDlet lifecycle events to one GameScreen as onPhase codes: 0 first start, 1 resume, 2
 * pause, 3 destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // Null only before the first start, so the screen is built and shown once.
        if (screen == null) {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.onPhase(0);
        } else {
            screen.onPhase(1);
        }
    }

    protected void pauseApp() {
        screen.onPhase(2);
    }

    protected void destroyApp(boolean unconditional) {
        screen.onPhase(3);
    }
}
