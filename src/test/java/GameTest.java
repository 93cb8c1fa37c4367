/*
 * Drives the real MIDlet inside a headless MicroEmulator: the screen's own timer is stopped with
 * onPhase(2), and tests advance the game by hand, each tick calling onTick and then painting into
 * an off-screen 240 by 320 image whose pixels some tests inspect. Keys go in through keyPressed
 * followed by a tick, so each press is handled on its own tick. The screen, its GameLogic and the
 * static game fields are shared by all tests, so each test sets the state it needs with show and
 * direct field writes, and the per-test setup restores English texts and an unplayed game. Helpers
 * chain the path from the play menu through transitions and briefings to a running move.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {
    /**
     * Raw key codes of the two soft keys as GameLogic checks them.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static MIDlet midlet;
    static GameScreen screen;
    static Image image;
    static int up, down, left, right, fire;

    @BeforeClass
    public static void start() throws InterruptedException {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
            "--propertiesjad", "game.jad", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // getCurrent stays null until the MIDlet shows its first screen.
        while (Display.getDisplay(midlet).getCurrent() == null) {
            Thread.sleep(10);
        }
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        // Stops the screen's timer so only the tests' ticks advance the game.
        screen.onPhase(2);
        image = Image.createImage(240, 320);
        // Direction codes are asked from the emulated device, since MIDP leaves them
        // device-specific.
        up = screen.getKeyCode(Canvas.UP);
        down = screen.getKeyCode(Canvas.DOWN);
        left = screen.getKeyCode(Canvas.LEFT);
        right = screen.getKeyCode(Canvas.RIGHT);
        fire = screen.getKeyCode(Canvas.FIRE);
        load();
    }

    static void load() {
        // Runs state 0 from a zeroed timer for 201 ticks, which the first test shows ends on the
        // language menu, state 27.
        show(0);
        screen.timer = 0;
        for (int i = 0; i <= 200; i++) {
            tick();
        }
    }

    @Before
    public void english() {
        // Undoes the texts one test overwrites and the other sets another test loads.
        screen.loadTexts(3072);
        GameLogic.levelReached = 0;
        GameLogic.missed = false;
    }

    static void tick() {
        screen.onTick();
        screen.paint(image.getGraphics());
    }

    static void press(int... keys) {
        for (int key : keys) {
            screen.keyPressed(key);
            tick();
        }
    }

    static void show(int state) {
        // Jumps straight to a state with the cursor on the first item, without the soft-key setup
        // open does.
        screen.screenState = (byte) state;
        screen.selection = 0;
    }

    // handles a key without painting: the title's images are let go once the main menu shows
    static void step(int key) {
        screen.keyPressed(key);
        screen.onTick();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so pixels compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean rowHas(int y, int colour) {
        for (int x = 0; x < 240; x++) {
            if (pixel(x, y) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startLoadsThenListsLanguagesWithTheChosenOneHighlighted() {
        // State -7 with its timer at 250 reaches -6 within two ticks.
        show(-7);
        screen.timer = 250;
        tick();
        tick();
        assertEquals(-6, screen.screenState);
        load();
        assertEquals(27, screen.screenState);
        tick();
        // English (line 0 of the menu at y 140) in yellow, Deutsch below it in white
        assertTrue(rowHas(140 + 8, 0xFFFF00));
        assertFalse(rowHas(155 + 8, 0xFFFF00));
        assertTrue(rowHas(155 + 8, 0xFFFFFF));
        assertEquals("OK", screen.leftLabel);
    }

    @Test
    public void languageMenuWrapsAndSelectsEnglish() {
        show(27);
        // Up from the first of five languages wraps to the last, 4; two downs wrap through 0 to 1.
        press(up);
        assertEquals(4, screen.selection);
        press(down, down);
        assertEquals(1, screen.selection);
        press(up, fire);
        assertEquals(1, screen.screenState);
        assertEquals("English", screen.getText(110));
        assertEquals("Yes", screen.leftLabel);
        assertEquals("No", screen.rightLabel);
    }

    @Test
    public void soundQuestionThenTitleThenMainMenu() {
        show(1);
        step(LEFT_SOFT);
        assertEquals(1, Settings.soundState);
        assertEquals(2, screen.screenState);
        step('7');
        assertEquals(3, screen.screenState);
        // Two downs reach item 2; three ups go 1, 0, then wrap to 6 of the seven items.
        press(down, down);
        assertEquals(2, screen.selection);
        press(up, up, up);
        assertEquals(6, screen.selection);
        show(1);
        step(RIGHT_SOFT);
        assertEquals(0, Settings.soundState);
    }

    @Test
    public void aKeyIsHandledOnce() {
        show(3);
        // One press read over three ticks must move the cursor only once.
        screen.keyPressed(down);
        tick();
        tick();
        tick();
        assertEquals(1, screen.selection);
    }

    @Test
    public void mainMenuOpensEachScreenAndBackReturns() throws Exception {
        // an item or title wider than the screen, with few spaces, goes on two lines
        Field field = BaseCanvas.class.getDeclaredField("texts");
        field.setAccessible(true);
        String[] texts = (String[]) field.get(screen);
        texts[2] = texts[8] = "Spielanleitungen und Tastenbelegungen";
        // The same state table as the main menu in processState; each screen opens with the cursor
        // reset and goes back on the right soft key.
        int[] states = {22, 5, 8, 24, 10, 9, 11};
        for (int i = 0; i < states.length; i++) {
            show(3);
            screen.selection = i;
            press(fire);
            assertEquals(states[i], screen.screenState);
            assertEquals(0, screen.selection);
            press(RIGHT_SOFT);
            assertEquals(3, screen.screenState);
        }
        show(22);
        screen.selection = 2;
        // The left soft key works as a selection on the play menu's third item.
        press(LEFT_SOFT);
        assertEquals(21, screen.screenState);
        press(RIGHT_SOFT);
        assertEquals(22, screen.screenState);
        press(fire);
        assertEquals(28, screen.screenState);
    }

    @Test
    public void textScreensScrollWithinTheirText() {
        show(5);
        // Ten downs reach the end of the text; one more must leave the position unchanged.
        press(down, down, down, down, down, down, down, down, down, down);
        int last = screen.selection;
        assertTrue(last > 0);
        press(down);
        assertEquals(last, screen.selection);
        press(up);
        assertEquals(last - 1, screen.selection);
    }

    @Test
    public void optionsToggleSoundAndResetScores() {
        show(8);
        Settings.soundState = 0;
        press(fire);
        assertEquals(1, Settings.soundState);
        GameLogic.levelReached = 3;
        screen.gameModel.scores[0] = 40;
        // Down and fire open the reset confirmation, and the right soft key cancels it with
        // progress untouched.
        press(down, fire, RIGHT_SOFT);
        assertEquals(8, screen.screenState);
        assertEquals(3, GameLogic.levelReached);
        screen.selection = 1;
        // Confirming with the left soft key clears tables and reached level and shows state -2,
        // which any key leaves.
        press(fire, LEFT_SOFT);
        assertEquals(-2, screen.screenState);
        assertEquals(0, GameLogic.levelReached);
        assertEquals(0, screen.gameModel.scores[0]);
        press(fire);
        assertEquals(8, screen.screenState);
    }

    @Test
    public void tablesSwitchOnlyOnceTheGameWasCompleted() {
        show(24);
        // Index 1 survives the open; right is ignored while levelReached is below 5.
        press(down, fire);
        assertEquals(7, screen.screenState);
        assertEquals(1, screen.selection);
        press(right);
        assertEquals(1, screen.selection);
        GameLogic.levelReached = 5;
        // With levelReached 5, left flips the table index from 1 to 0.
        press(left);
        assertEquals(0, screen.selection);
        press(RIGHT_SOFT);
        assertEquals(24, screen.screenState);
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() {
        assertEquals("1.0.0", midlet.getAppProperty("MIDlet-Version"));
        // Text 16 must hold "#^" after its first character; the about screen is then painted once.
        assertTrue(screen.getText(16).indexOf("#^") > 0);
        show(10);
        tick();
    }

    @Test
    public void exitAsksThenEndsTheMidlet() {
        show(11);
        press(RIGHT_SOFT);
        assertEquals(3, screen.screenState);
        GameLogic model = screen.gameModel;
        show(11);
        press(LEFT_SOFT);
        // Ending the MIDlet clears the screen's model, so it is put back for later tests.
        assertNull(screen.gameModel);
        screen.gameModel = model;
    }

    @Test
    public void savedStateSurvivesARestart() {
        GameLogic model = screen.gameModel;
        GameLogic.levelReached = 3;
        Settings.soundState = 1;
        model.scores[0] = 77;
        model.names[0] = "ANNA---";
        model.times[0] = 95;
        // Writes the record, wipes the statics, then lets a new GameLogic's constructor read
        // everything back.
        model.persistState((byte) 1);
        GameLogic.levelReached = 0;
        Settings.soundState = 0;
        GameLogic restarted = new GameLogic(screen);
        assertEquals(3, GameLogic.levelReached);
        assertEquals(1, Settings.soundState);
        assertEquals(77, restarted.scores[0]);
        assertEquals("ANNA---", restarted.names[0]);
        assertEquals(95, restarted.times[0]);
    }

    // New game from the play menu, through the story, the transition and the level intro, to the first briefing
    static void newGame() {
        show(22);
        // The first fire opens state 28 and the second starts a full run from level 0, ending on
        // the transition.
        press(fire, fire);
        assertEquals(17, screen.screenState);
        throughTransition();
        assertEquals(23, screen.screenState);
        // The level intro's left soft key skips to the briefing.
        press(LEFT_SOFT);
        assertEquals(17, screen.screenState);
    }

    static int[] combo() {
        return screen.gameModel.combos[0];
    }

    static void play() {
        press(LEFT_SOFT);
        assertEquals(15, screen.screenState);
    }

    static void typeCombo() {
        int[] combo = combo();
        for (int k = 1; k < combo.length; k++) {
            press('0' + combo[k]);
        }
    }

    static void miss() {
        int[] combo = combo();
        // Presses the digit after the expected one, wrapping 9 to 1, so it never matches: 3 gives
        // 4.
        press('0' + combo[1] % 9 + 1);
    }

    static void throughTransition() {
        // Stops as soon as the transition ends, with a cap in case it never does.
        for (int i = 0; i < 20 && screen.screenState == 17; i++) {
            tick();
        }
    }

    // the briefing shows its soft key from its fourth frame on
    static void untilBriefing() {
        // Same conditions processState checks before the left soft key may start play, capped at
        // 30 ticks.
        for (int i = 0; i < 30 && screen.screenState == 17 && (screen.scrollStep < screen.stepTable.length - 2 || screen.timer < 4); i++) {
            tick();
        }
    }

    @Test
    public void newGameStartsTheFirstLevelAndItsBriefing() {
        GameLogic.levelReached = 0;
        newGame();
        assertEquals(3, GameLogic.lives);
        assertEquals(0, GameLogic.level);
        assertEquals(0, GameLogic.runTicks);
        assertEquals(GameConstants.groups[0][0], GameScreen.currentMove);
        // A level 0 combo is the move id and two digits, each in 1..9 and above the one before.
        assertEquals(3, combo().length);
        for (int k = 1; k < combo().length; k++) {
            assertTrue(combo()[k] > (k == 1 ? 0 : combo()[k - 1]) && combo()[k] <= 9);
        }
    }

    @Test
    public void levelSelectOffersOnlyUnlockedLevels() {
        GameLogic.levelReached = 1;
        show(4);
        // With levelReached 1 only two levels are listed, so two downs come back to 0; up then
        // picks level 1 as a practice run with a three-digit combo.
        press(down, down);
        assertEquals(0, screen.selection);
        press(up, fire);
        assertEquals(1, GameLogic.level);
        assertEquals(-1, GameLogic.runTicks);
        assertEquals(4, combo().length);
        assertEquals(17, screen.screenState);
    }

    @Test
    public void theWholeComboInTimeScoresAndBriefsTheNextMove() {
        newGame();
        untilBriefing();
        play();
        assertTrue(screen.gameModel.active);
        int first = combo()[1];
        // The first digit keeps play going; the second completes the combo and leads to the next
        // move's briefing.
        press('0' + first);
        assertEquals(15, screen.screenState);
        press('0' + combo()[2]);
        assertEquals(17, screen.screenState);
        assertEquals(1, GameLogic.moveIndex);
        assertEquals(GameConstants.groups[0][1], GameScreen.currentMove);
        untilBriefing();
        assertEquals(17, screen.screenState);
        play();
        tick();
    }

    @Test
    public void theLastMoveOfALevelOpensTheNextLevelsIntro() {
        newGame();
        untilBriefing();
        // Starting on the sequence's last move makes one combo finish the level.
        GameLogic.moveIndex = GameLogic.sequence.length - 1;
        play();
        typeCombo();
        assertEquals(1, GameLogic.level);
        assertEquals(1, GameLogic.levelReached);
        assertTrue(screen.gameModel.reachedNewLevel);
        throughTransition();
        assertEquals(23, screen.screenState);
    }

    @Test
    public void aMissCostsALifeAndRestartsTheLevel() {
        newGame();
        untilBriefing();
        // A miss on move 3 still sends the level back to its first move.
        GameLogic.moveIndex = 3;
        play();
        miss();
        assertEquals(2, GameLogic.lives);
        assertEquals(0, GameLogic.moveIndex);
        throughTransition();
        // With missed set, the transition ends on the miss notice, state 13, which any key closes.
        assertEquals(13, screen.screenState);
        press('5');
        untilBriefing();
        assertEquals(17, screen.screenState);
        assertEquals(GameConstants.groups[0][0], GameScreen.currentMove);
        // time out
        play();
        // Fifty ticks use up the 25 per digit of a two-digit combo, so the time-out costs the
        // second life.
        for (int i = 0; i < 25 * 2; i++) {
            tick();
        }
        assertEquals(1, GameLogic.lives);
    }

    @Test
    public void noLifeLeftEndsTheGame() {
        newGame();
        untilBriefing();
        GameLogic.lives = 1;
        play();
        miss();
        throughTransition();
        press('5');
        untilBriefing();
        // With no lives left the game-over screen, state 18, follows; its left soft key starts a
        // fresh run with three lives.
        assertEquals(18, screen.screenState);
        press(LEFT_SOFT);
        assertEquals(3, GameLogic.lives);
        assertEquals(17, screen.screenState);
        show(18);
        // A score of 0 beats no row and level 0 ranks no time, so the right soft key goes to the
        // main menu.
        press(RIGHT_SOFT);
        assertEquals(3, screen.screenState);
    }

    @Test
    public void inGameMenuResumesTogglesSoundAndQuits() {
        newGame();
        untilBriefing();
        play();
        press(RIGHT_SOFT);
        assertEquals(12, screen.screenState);
        int sound = Settings.soundState;
        // Down and fire toggle sound on item 1; up and fire resume play from item 0.
        press(down, fire);
        assertEquals(1 - sound, Settings.soundState);
        press(up, fire);
        assertEquals(15, screen.screenState);
        screen.onPhase(2);
        screen.onPhase(1);
        screen.onPhase(2);
        // After the app is paused, resumed and paused, the in-game menu is expected again; up from
        // item 0 then wraps to quit.
        assertEquals(12, screen.screenState);
        press(up, fire);
        assertEquals(3, screen.screenState);
    }

    @Test
    public void completingTheLastLevelOfAFullRunEntersTheTables() {
        newGame();
        untilBriefing();
        // Jumps to the last move of level 4 with empty tables, so the finish takes the top rows of
        // both.
        GameLogic.level = 4;
        GameLogic.sequence = GameConstants.groups[4];
        GameLogic.moveIndex = GameLogic.sequence.length - 1;
        GameLogic model = screen.gameModel;
        model.scores = new int[5];
        model.times = new int[5];
        GameLogic.runTicks = 1000;
        play();
        typeCombo();
        assertEquals(5, GameLogic.levelReached);
        untilBriefing();
        assertEquals(16, screen.screenState);
        // Up sets 'A', right moves on, two downs go from dash to 'Z' to 'Y', left returns to 'A',
        // giving "AY-----"; the left soft key saves it to both tables.
        press(up, right, down, down, left, LEFT_SOFT);
        assertEquals(14, screen.screenState);
        assertEquals("AY-----", model.names[0]);
        assertTrue(model.scores[0] > 0);
        assertEquals("AY-----", model.timeNames[0]);
        assertEquals(80, model.times[0]);
    }

    @Test
    public void completingFromSelectLevelShowsTheDoneScreen() {
        GameLogic.levelReached = 5;
        show(4);
        // With levelReached 5 all five levels are listed, so up from 0 wraps to level 4, a
        // practice run.
        press(up, fire);
        assertEquals(4, GameLogic.level);
        GameLogic.moveIndex = GameLogic.sequence.length - 1;
        throughTransition();
        press(LEFT_SOFT);
        untilBriefing();
        play();
        typeCombo();
        untilBriefing();
        // A practice run that finishes the game skips the tables and lands on state 25.
        assertEquals(25, screen.screenState);
        press(LEFT_SOFT);
        assertEquals(3, screen.screenState);
    }

    @Test
    public void slotsKeepPointsHighestFirstAndTimesLowestFirstForFullRunsOnly() {
        GameLogic model = screen.gameModel;
        int[] scores = {50, 40, 30, 20, 10};
        model.scores = scores;
        model.times = new int[] {10, 30, 0, 0, 0};
        GameLogic.level = 2;
        model.score = 35;
        GameLogic.runTicks = -1;
        // A practice run claims nothing; as a full run at level 2, 35 enters the scores at index 2
        // and the times stay as they were.
        assertEquals(0, model.claimFreeSlot());
        GameLogic.runTicks = 250;
        assertEquals(1, model.claimFreeSlot());
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, scores);
        assertArrayEquals(new int[] {10, 30, 0, 0, 0}, model.times);
        model.score = 5;
        // 5 beats no score and level 2 ranks no time.
        assertEquals(0, model.claimFreeSlot());
        GameLogic.level = 5;
        // At level 5 the time from 250 ticks, 20 by the assertion, passes the empty rows and the
        // 30 and stops below the 10; the score 5 still gets no row.
        assertEquals(1, model.claimFreeSlot());
        assertArrayEquals(new int[] {10, 20, 30, 0, 0}, model.times);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, scores);
    }

    @Test
    public void everyLanguageHoldsEveryLineInCharactersTheFontHas() {
        // Text indexes every language must fill.
        int[] required = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 24, 25, 28, 30, 31,
            33, 34, 35, 36, 37, 38, 42, 49, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 117, 119, 120, 121};
        show(3);
        tick();
        // Each of sets 3072 to 3076 must end texts 52 to 98 with "^", hold the same "Español" at
        // 112, and use only characters below 256 that the font draws with some width.
        for (int id = 3072; id <= 3076; id++) {
            screen.loadTexts(id);
            for (int i = 0; i < required.length; i++) {
                assertTrue(id + ":" + required[i], screen.getText(required[i]).length() > 0);
            }
            for (int i = 52; i <= 98; i++) {
                assertTrue(id + ":" + i, screen.getText(i).endsWith("^"));
            }
            assertTrue(screen.getText(16).indexOf("#^") > 0);
            assertEquals("Español", screen.getText(112));
            for (int i = 0; i <= 121; i++) {
                String line = screen.getText(i);
                for (int c = 0; c < line.length(); c++) {
                    assertTrue(id + ":" + i + ":" + line, line.charAt(c) < 256 && screen.glyphWidth(line.charAt(c)) > 0);
                }
            }
        }
    }
}
