/*
 * Runs the game's menus and play as a state machine over GameScreen: each processState call reads
 * the screen's keyCode and screenState and moves on through open, which also resets the cursor and
 * picks soft keys. During play each move is a random ascending digit combo to be typed before a
 * countdown runs out; a hit adds score and advances through the level's move sequence, a miss
 * costs a life and restarts the level. Level, lives, sequence and run time live in static fields
 * that GameScreen and the tests read and set directly. Best scores, best times, reached level and
 * sound setting are saved to one record of the "state" record store and restored from it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameLogic implements GameConstants {
    public static int scrollX, scrollY;
    public static int originX, cameraY;
    public static boolean missed, inLevel;
    public static int level, lives, runTicks, moveIndex, levelReached;
    public static int[] sequence;
    // per level: the move that is halfway, and the moves after it
    public static int[][] levelSizes = {{4, 3}, {5, 5}, {4, 4}, {4, 3}, {5, 5}};

    public Frame[][] frames = new Frame[11][];
    public Sound music;
    public boolean active, noticePending, reachedNewLevel;
    public int movesDone, charIndex, letter, score;
    public StringBuffer inputText;
    public int[][] combos;
    /**
     * Best scores, highest first; names holds the matching seven-character labels.
     */
    public int[] scores = new int[5];
    public String[] names = new String[5];
    /**
     * Best full-run times in seconds, lowest first, with 0 meaning an empty row; timeNames holds
     * their labels.
     */
    public int[] times = new int[5];
    public String[] timeNames = new String[5];

    private GameScreen screen;
    private Random random = new Random();
    /**
     * countdown is the ticks left for the current combo, typed the index of the next digit
     * expected, and scoreSlot and timeSlot the rows a new name goes into, or -1.
     */
    private int countdown, typed, scoreSlot, timeSlot;

    public GameLogic(GameScreen screen) {
        this.screen = screen;
        // Tables are cleared before the saved record is read, so the defaults stand when no record
        // exists.
        clearTables();
        loadFrames(10240, 10);
        music = new Sound(1024);
        persistState((byte) 0);
    }

    public final void loadFrames(int id, int slot) {
        frames[slot] = screen.loadSpriteSet(id);
        screen.setSpriteSet(frames[slot]);
    }

    private int action() {
        // Code 0 means no key and is answered without asking getGameAction, which rejects codes
        // that map to no key.
        return screen.keyCode == 0 ? 0 : screen.getGameAction(screen.keyCode);
    }

    public final boolean isUpOrLeft() {
        return action() == Canvas.UP || action() == Canvas.LEFT;
    }

    public final boolean isDownOrRight() {
        return action() == Canvas.DOWN || action() == Canvas.RIGHT;
    }

    public final boolean isFire() {
        return action() == Canvas.FIRE;
    }

    public final boolean isSoftKey() {
        // -6 and -7 are the codes the tests send as the left and right soft keys.
        return screen.keyCode == -6 || screen.keyCode == -7;
    }

    private boolean selected() {
        return isFire() || screen.keyCode == -6;
    }

    private void open(int state, int softKeys) {
        screen.screenState = (byte) state;
        screen.selection = 0;
        screen.setSoftKeys(softKeys);
    }

    private void moveSelection(int items) {
        if (isUpOrLeft()) {
            // Wraps both ways: with 7 items, up from 0 gives (0 + 6) % 7 = 6, and down from 6
            // gives 0.
            screen.selection = (screen.selection + items - 1) % items;
        } else if (isDownOrRight()) {
            screen.selection = (screen.selection + 1) % items;
        }
    }

    public final void processState() {
        int key = screen.keyCode;
        int state = screen.screenState;
        // Play ticks run on every call, key or not, so the countdown keeps falling.
        if (state == 15) {
            playTick(key);
        }
        if (key == 0) {
            return;
        }
        // Read before moveSelection changes it; a key is either a direction or a selection, so the
        // tables below index the item the cursor was on.
        int selection = screen.selection;
        switch (state) {
        case 1:
            if (isSoftKey()) {
                Settings.soundState = key == -6 ? 1 : 0;
                open(2, 0);
            }
            break;
        case 2:
            open(3, 1);
            break;
        case 3:
            moveSelection(7);
            if (selected()) {
                int[] targets = {22, 5, 8, 24, 10, 9, 11};
                int[] softKeys = {2, 6, 2, 2, 6, 6, 3};
                open(targets[selection], softKeys[selection]);
            }
            break;
        case 22:
            moveSelection(3);
            if (selected()) {
                int[] targets = {28, 4, 21};
                int[] softKeys = {4, 2, 6};
                open(targets[selection], softKeys[selection]);
            } else if (key == -7) {
                open(3, 1);
            }
            break;
        case 28:
            newGame(0, true);
            break;
        case 4:
            // Only levels up to the one reached are listed, five at most: levelReached 1 gives two
            // items.
            moveSelection(Math.min(levelReached, 4) + 1);
            if (selected()) {
                newGame(selection, false);
            } else if (key == -7) {
                open(22, 2);
            }
            break;
        case 21:
        case 5:
        case 10:
        case 9:
            if (isUpOrLeft()) {
                // These text screens use selection as a scroll position that moves by one without
                // wrapping.
                screen.selection--;
            } else if (isDownOrRight()) {
                screen.selection++;
            } else if (key == -7) {
                open(state == 21 ? 22 : 3, state == 21 ? 2 : 1);
            }
            break;
        case 8:
            moveSelection(2);
            if (selected() && selection == 0) {
                Settings.soundState ^= 1;
                persistState((byte) 1);
            } else if (selected()) {
                open(-4, 3);
            } else if (key == -7) {
                open(3, 1);
            }
            break;
        case -4:
            if (key == -6) {
                clearTables();
                levelReached = 0;
                persistState((byte) 1);
                open(-2, 1);
            } else if (key == -7) {
                open(8, 2);
            }
            break;
        case -2:
            open(8, 2);
            break;
        case 24:
            moveSelection(2);
            if (selected()) {
                open(7, 6);
                // open reset the cursor, so the chosen table index is put back.
                screen.selection = selection;
            } else if (key == -7) {
                open(3, 1);
            }
            break;
        case 7:
        case 14:
            // Left or right flips between the two tables only once the game was completed
            // (levelReached 5).
            if (levelReached > 4 && (action() == Canvas.LEFT || action() == Canvas.RIGHT)) {
                screen.selection ^= 1;
            } else if (key == -7) {
                open(state == 7 ? 24 : 3, state == 7 ? 2 : 1);
            }
            break;
        case 11:
            if (key == -6) {
                screen.onPhase(3);
            } else if (key == -7) {
                open(3, 1);
            }
            break;
        case 23:
            if (key == -6) {
                // Skips the intro straight to the briefing's scroll position and restarts the
                // screen timer.
                screen.scrollStep = screen.stepTable.length - 2;
                active = false;
                noticePending = false;
                open(17, 0);
                screen.timer = 0;
            }
            break;
        case 17:
            // Play starts only once the briefing has scrolled in and shown for at least four timer
            // steps.
            if (key == -6 && screen.scrollStep >= screen.stepTable.length - 2 && screen.timer >= 4) {
                play();
            }
            break;
        case 12:
            moveSelection(3);
            if (selected() && selection == 0) {
                open(screen.savedState, 8);
                if (Settings.soundState == 1) {
                    music.play();
                }
            } else if (selected() && selection == 1) {
                Settings.soundState ^= 1;
                persistState((byte) 1);
            } else if (selected()) {
                active = false;
                open(3, 1);
            }
            break;
        case 13:
            missed = false;
            screen.screenState = 17;
            break;
        case 18:
            if (key == -6) {
                newGame(0, true);
            } else if (key == -7 && claimFreeSlot() == 1) {
                letter = -1;
                charIndex = 0;
                inputText = new StringBuffer("-------");
                open(16, 5);
            } else if (key == -7) {
                open(3, 1);
            }
            break;
        case 16:
            enterName(key);
            break;
        case 25:
            if (key == -6) {
                open(3, 1);
            }
            break;
        }
    }

    private void enterName(int key) {
        int a = action();
        if (a == Canvas.UP || a == Canvas.DOWN) {
            // letter cycles through 27 values, -1 (a dash) to 25 ('Z'): up from -1 gives (1 % 27)
            // - 1 = 0, 'A'; down from -1 gives (26 % 27) - 1 = 25, 'Z'; up from 'Z' gives -1
            // again.
            letter = (letter + (a == Canvas.UP ? 2 : 27)) % 27 - 1;
            inputText.setCharAt(charIndex, letter < 0 ? '-' : (char) ('A' + letter));
        } else if (a == Canvas.LEFT || a == Canvas.RIGHT) {
            // The cursor is clamped to the seven positions and letter is reloaded from the
            // character under it, so the next up or down starts from there.
            charIndex = Math.max(0, Math.min(6, charIndex + (a == Canvas.LEFT ? -1 : 1)));
            char c = inputText.charAt(charIndex);
            letter = c == '-' ? -1 : c - 'A';
        } else if (key == -6) {
            // One run can claim a row in both tables, and the same name goes into each.
            if (scoreSlot >= 0) {
                names[scoreSlot] = inputText.toString();
            }
            if (timeSlot >= 0) {
                timeNames[timeSlot] = inputText.toString();
            }
            persistState((byte) 1);
            open(14, 6);
        }
    }

    private void clearTables() {
        for (int i = 0; i < 5; i++) {
            scores[i] = 0;
            times[i] = 0;
            names[i] = "-------";
            timeNames[i] = "-------";
        }
    }

    private void newGame(int from, boolean fullRun) {
        lives = 3;
        score = 0;
        // runTicks -1 marks a practice run started from the level menu; only full runs count time.
        runTicks = fullRun ? 0 : -1;
        screen.setSceneImage(14337, 0, 0);
        screen.initRenderer(from, 0);
        startLevel(from);
        showTransition();
    }

    private void startLevel(int next) {
        level = next;
        // Reaching a level for the first time unlocks it in the level menu and is saved at once.
        reachedNewLevel = level > levelReached;
        if (reachedNewLevel) {
            levelReached = level;
            persistState((byte) 1);
        }
        sequence = groups[level];
        moveIndex = 0;
        movesDone = 0;
        inLevel = true;
        noticePending = true;
        nextMove();
    }

    private void nextMove() {
        // Slot 0 holds the move id and 2 + level distinct digits follow, so level 0 asks for two
        // keys and level 4 for six.
        int[] combo = new int[3 + level];
        combo[0] = sequence[moveIndex];
        // distinct keys in keypad order, so that the lit keypad tells the whole combo
        for (int digit = 1, i = 1; i < combo.length; digit++) {
            // Selection sampling over 1..9: 10 - digit candidates remain and combo.length - i are
            // still needed, so each digit is taken with probability needed/remaining; when the two
            // are equal the test always passes, so the combo fills before digit passes 9 and stays
            // ascending.
            if (random.nextInt(10 - digit) < combo.length - i) {
                combo[i++] = digit;
            }
        }
        combos = new int[][] {combo};
        GameScreen.currentMove = combo[0];
        // Twenty-five ticks per digit: a two-digit combo gets 50.
        countdown = 25 * (combo.length - 1);
        typed = 1;
    }

    private void play() {
        active = true;
        open(15, 8);
        int[] stroke = strokes[moveIndex % 9];
        screen.placeRenderer(stroke[0], stroke[1], stroke[2]);
        scrollX = stroke[0] - 88;
        scrollY = stroke[1] - 64;
        if (Settings.soundState == 1) {
            music.play();
        }
    }

    private void playTick(int key) {
        countdown--;
        // Every play tick counts, including the one that handles a key, except in practice runs.
        if (runTicks != -1) {
            runTicks++;
        }
        int[] combo = combos[0];
        if (key == -7) {
            screen.savedState = 15;
            music.stop();
            open(12, 1);
        } else if (key >= '1' && key <= '9' && key - '0' == combo[typed]) {
            if (++typed == combo.length) {
                success();
            }
        } else if (key >= '1' && key <= '9' || countdown <= 0) {
            lives--;
            missed = true;
            noticePending = true;
            moveIndex = 0;
            nextMove();
            showTransition();
        }
    }

    private void success() {
        // Each tick left is worth level + 1 points: 30 ticks left on level 2 score 90.
        score += countdown * (level + 1);
        moveIndex++;
        movesDone++;
        if (moveIndex < sequence.length) {
            noticePending = false;
            nextMove();
        } else if (level == 4) {
            level = 5;
            levelReached = 5;
            persistState((byte) 1);
            inLevel = false;
            noticePending = false;
        } else {
            startLevel(level + 1);
        }
        showTransition();
    }

    private void showTransition() {
        music.stop();
        active = false;
        screen.scrollStep = 0;
        open(17, 0);
        screen.timer = 0;
    }

    public final int claimFreeSlot() {
        // Practice runs never claim a row.
        if (runTicks == -1) {
            return 0;
        }
        scoreSlot = insert(scores, names, score, false);
        // Converts ticks to whole seconds through the tick period, e.g. 250 ticks at 100 ms give
        // 25; times are ranked only once level 5 was reached.
        timeSlot = level > 4 ? insert(times, timeNames, runTicks * screen.tickRate / 1000, true) : -1;
        return scoreSlot >= 0 || timeSlot >= 0 ? 1 : 0;
    }

    /**
     * Walks up from below the last row while the value beats the row above; with lowestFirst a 0
     * counts as empty and is always passed. Scores {50, 40, 30, 20, 10} with 35 stop at slot 2,
     * and a tie stays below the equal entry. Lower rows shift down, dropping the last; -1 means
     * the value beat no row.
     */
    private static int insert(int[] values, String[] labels, int value, boolean lowestFirst) {
        int slot = values.length;
        while (slot > 0 && (lowestFirst ? values[slot - 1] == 0 || value < values[slot - 1] : value > values[slot - 1])) {
            slot--;
        }
        if (slot == values.length) {
            return -1;
        }
        for (int i = values.length - 1; i > slot; i--) {
            values[i] = values[i - 1];
            labels[i] = labels[i - 1];
        }
        values[slot] = value;
        labels[slot] = "-------";
        return slot;
    }

    public final void persistState(byte mode) {
        try {
            RecordStore store = RecordStore.openRecordStore("state", true);
            if (mode == 1) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // Field order must match the reads below: reached level, sound, then five groups
                // of score, name, time and time name.
                out.writeInt(levelReached);
                out.writeInt(Settings.soundState);
                for (int i = 0; i < 5; i++) {
                    out.writeInt(scores[i]);
                    out.writeUTF(names[i]);
                    out.writeInt(times[i]);
                    out.writeUTF(timeNames[i]);
                }
                byte[] data = bytes.toByteArray();
                // The store holds one record; the first save adds it and later saves overwrite
                // record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } else if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                levelReached = in.readInt();
                Settings.soundState = in.readInt();
                for (int i = 0; i < 5; i++) {
                    scores[i] = in.readInt();
                    names[i] = in.readUTF();
                    times[i] = in.readInt();
                    timeNames[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // no record store: the game goes on without saving
        }
    }

    public final void paintCombo(Graphics g) {
        int[] combo = combos[0];
        // Boxes sit 16 pixels apart, starting 8 pixels left of x 120 per digit, so two digits put
        // them at 112 and 128; typed digits are filled, the rest outlined.
        int x = 120 - (combo.length - 1) * 8;
        g.setColor(0xFFFFFF);
        for (int k = 1; k < combo.length; k++, x += 16) {
            if (k < typed) {
                g.fillRect(x, 234, 12, 12);
            } else {
                g.drawRect(x, 234, 11, 11);
            }
        }
    }

    public final void paintCountdown(Graphics g) {
        // the track reaches down to the briefing's box, under the top of the move's name
        g.setColor(palette[16]);
        g.fillRect(32, 82, 176, 14);
        g.setColor(palette[0]);
        // Scales 176 pixels by the share of time left: 25 of 50 ticks draw 88; a negative
        // countdown draws nothing.
        g.fillRect(32, 82, 176 * Math.max(countdown, 0) / (25 * (combos[0].length - 1)), 8);
    }

    public final void paint(Graphics g) {
        screen.drawText(g, String.valueOf(score), 6, 5, Graphics.TOP | Graphics.LEFT);
        String livesText = new StringBuffer("x").append(lives).toString();
        // Right-aligned so the text ends at x 234 whatever its width.
        screen.drawText(g, livesText, 234 - screen.textWidth(livesText), 5, Graphics.TOP | Graphics.LEFT);
    }
}
