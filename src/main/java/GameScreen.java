/*
 * Runs a 240x320 MIDP canvas as a state machine in which screenState picks what paint draws:
 * splash and loading screens, menus, text pages, name entry, a move display, a level intro and the
 * renderer-based scene view. onPhase is called with a phase number. Phase 0 loads the shared
 * graphics, phases 1 and 2 set the GameLogic model's active flag, and phase 3 saves the model and
 * drops it. Each onTick resets input and lets the model advance its state. Several paint branches
 * also advance counters and change screenState, so some screens move on by repaint count. All text
 * goes through drawTextCentered, drawTextBlock and drawLabel, which wrap, scroll and choose among
 * four sprite fonts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The image fields are static, so images loaded by any instance stay reachable until set to null
 * here. The fonts, counters and layout settings are instance fields that paint reads and rewrites.
 */
public final class GameScreen extends BaseCanvas implements GameConstants {
    /**
     * Screen id that paint switches on. -7 leads to -6 and then to the loading screen 0, which
     * hands over to 27. 15 draws the renderer scene.
     */
    public byte screenState;
    /**
     * Repaint counter shared by the splash, loading, move-display and level-intro screens. The
     * code that switches screens resets it, to 0 in most places and to 5 on its wrap in screen 17.
     */
    public int timer;
    /**
     * Highlighted menu row, but drawTextBlock also uses it as the first visible line of wrapped
     * text and clamps it to the scroll range.
     */
    public int selection;
    public int retries;
    /**
     * Only bit 0x4 is read here; while it is set, the name-entry screen hides the cursor and the
     * current letter.
     */
    public int flags;
    /**
     * Set to 15 by resumeGame when the scene view gives way to the game menu.
     */
    public int savedState;
    /**
     * Sprite set loaded in phase 0 and drawn as animation 1001 on screen 17.
     */
    public Frame[] characterFrames;
    public GameLogic gameModel;
    public Renderer sceneRenderer;
    public int sceneImageId;

    public byte sceneStartX;
    public byte sceneEndX;

    /**
     * Starts at -1; screen 17 draws getText(52 + currentMove) as its caption.
     */
    public static int currentMove = -1;

    /**
     * drawBackground draws the background and title on most menu screens; the frame and corner
     * images appear only on screen 2 and are released on screen 3.
     */
    private static Image backgroundImage;
    private static Image frameImage;
    private static Image titleImage;
    private static Image cornerImage;

    /**
     * Drawn at (32, 96) on screen 17, the same origin as the scene viewport.
     */
    private static Image gridImage;
    /**
     * Fonts chosen by drawLabel: labelFont and selectedFont for variant 1 (plain and highlighted),
     * textFont for variant 2 and hintFont for variant 0.
     */
    private Frame[] labelFont;
    private Frame[] selectedFont;
    private Frame[] textFont;
    private Frame[] hintFont;
    public static Image iconImage;
    public static Image logoImage;
    private static Image splashImage;
    /**
     * cursorImage is shown through clips as two six-pixel bands, rows 0 to 5 and rows 6 to 11.
     * arrowImage is shown as two 9-pixel-wide slices side by side.
     */
    public static Image cursorImage;
    public static Image arrowImage;

    /**
     * Soft key captions drawn at the bottom of every paint; setSoftKeys and clearSoftKeys assign
     * them.
     */
    public String rightLabel;
    public String leftLabel;

    /**
     * Vertical shift, starting at 0, that is subtracted from the score table rows and added to the
     * level intro layout.
     */
    public static int offsetY = 0;

    /**
     * Cycles 0 to 3 across repaints of screen 13.
     */
    public int blinkTimer;
    /**
     * Copied from the base class tick on each onTick and fed to the character animation, so that
     * animation follows ticks rather than repaints.
     */
    public int animTime;
    /**
     * Only the length, 21, is read here: screen 17 uses length - 5 (16) and length - 2 (19) as
     * scrollStep thresholds.
     */
    public int[] stepTable;
    /**
     * Counts repaints of screen 17 while the model is inactive, up to 19.
     */
    public int scrollStep = 0;

    /**
     * Width of the character last measured by drawTextBlock.
     */
    public static int charWidth;
    /**
     * Height of the font picked by the latest drawLabel call; menu row spacing and the 145 /
     * lineHeight line limits read whatever value was left.
     */
    public static int lineHeight;
    /**
     * Anchor for each wrapped line; drawTextBlock resets it to 20 (top-left) on each call and then
     * adjusts it per line.
     */
    public int textAlign;
    public int textX;
    public int lineSpacing;
    /**
     * Last mode passed to setSoftKeys; -1 until the first call.
     */
    public int softKeyMode;

    /**
     * Fills the step table (indices 0, 12 and 14 stay 0), sets the text layout defaults, creates
     * the model bound to this screen and loads text resource 3072, the same one language choice 0
     * loads.
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
        stepTable = new int[21];
        stepTable[1] = 0x1;
        stepTable[2] = 0x2;
        stepTable[3] = 0x3;
        stepTable[4] = 0x2;
        stepTable[5] = 0x3;
        stepTable[6] = 0x2;
        stepTable[7] = 0x3;
        stepTable[8] = 0x2;
        stepTable[9] = 0x3;
        stepTable[10] = 0x2;
        stepTable[11] = 0x3;
        stepTable[13] = 0x4;
        stepTable[15] = 0x5;
        stepTable[16] = 0x6;
        stepTable[17] = 0x7;
        stepTable[18] = 0x8;
        stepTable[19] = 0x9;
        stepTable[20] = 0xa;

        screenState = 0;
        timer = 0;
        selection = 0;
        retries = 0;
        flags = 0;

        savedState = 0;
        blinkTimer = 0;
        textAlign = 20;
        textX = 10;
        lineSpacing = 15;
        softKeyMode = -1;
        rightLabel = "";
        leftLabel = "";
        gameModel = new GameLogic(this);
        loadTexts(3072);
    }

    /**
     * Handles the phase here first and then passes it to the base class. Phase 3 saves state
     * through persistState((byte) 1) before releasing the model.
     */
    public final void onPhase(int phase) {
        switch (phase) {
        case 0:
            // Phase 0 sets the tick rate to 80, loads the splash, grid, character, cursor and
            // arrow graphics and starts the base timer with 100.
            tickRate = 80;
            splashImage = loadImage(14336);
            gridImage = loadImage(10242);
            characterFrames = loadSpriteSet(10241);
            cursorImage = loadImage(9219);
            arrowImage = loadImage(9218);
            setTimer(100);
            break;
        case 1:
            resumeGame();
            break;
        case 2:
            pauseGame();
            break;
        case 3:
            gameModel.persistState((byte) 1);
            gameModel = null;
            break;
        }
        super.onPhase(phase);
    }

    /**
     * Input is reset before the model processes its state each tick; the language menu reads input
     * separately during paint.
     */
    public final void onTick() {
        animTime = tick;
        resetInput();
        gameModel.processState();
    }

    /**
     * Besides drawing, paint moves several screens forward by counting repaints, swapping images
     * and changing screenState. Soft key labels are drawn last, on every screen.
     */
    public final void paint(Graphics graphics) {
        if (screenState == 15) {
            // The scene follows the model's scroll position and is drawn into a viewport
            // translated to (32, 96). The translation is undone before the overlays so they use
            // screen coordinates.
            sceneRenderer.setScroll(GameLogic.scrollX, GameLogic.scrollY);
            graphics.translate(32, 96);
            sceneRenderer.draw(graphics);
            graphics.translate(-32, -96);
            gameModel.paintCombo(graphics);
            drawSprite(graphics, gameModel.frames[10], 30, 0, 0, 0);
            gameModel.paintCountdown(graphics);
            gameModel.paint(graphics);
        } else {
            switch (screenState) {
            case -7:
                // Anchor 17 is HCENTER|TOP, so subtracting half the height centres the image on y
                // 160; a 100-pixel-tall image gets its top at 110.
                graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
                // After 250 repaints the next one moves on. The reference is cleared and gc
                // requested before the reload, so the old image can be collected first.
                if (timer < 250) {
                    timer++;
                    break;
                }
                timer = 0;
                splashImage = null;
                System.gc();
                splashImage = loadImage(14336);
                screenState = -6;
                break;
            case -6:
                graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
                if (timer < 250) {
                    timer++;
                    break;
                }
                timer = 0;
                splashImage = null;
                System.gc();
                splashImage = loadImage(14336);
                screenState = 0;
                break;
            case -5:
                drawBackground(graphics);
                drawLabel(graphics, getText(42), 120, 80, 17, 0, 1);
                break;
            case -4:
                drawBackground(graphics);
                drawTextCentered(graphics, getText(104), 220, 3, 170, 17, 0, 1);
                break;
            case -3:
                drawBackground(graphics);
                drawLabel(graphics, getText(29), 120, 80, 17, 0, 1);
                break;
            case -2:
                drawBackground(graphics);
                drawTextCentered(graphics, getText(105), 220, 3, 170, 17, 0, 1);
                break;
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // The red bar is timer pixels wide, so it fills the 199-pixel interior of the
                // 200-wide outline at timer 199, the last frame drawn.
                if (timer < 200) {
                    if (splashImage != null) {
                        graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
                    }
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(20, 300, 200, 8);
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(21, 301, timer, 7);
                }
                // Past 30 repaints the menu images and fonts are loaded; the null checks make each
                // group load only once while the bar keeps drawing.
                if (timer > 30) {
                    if (backgroundImage == null) {
                        backgroundImage = loadImage(14337);
                        frameImage = loadImage(14338);
                        titleImage = loadImage(14339);
                        cornerImage = loadImage(14340);
                    }
                    if (labelFont == null) {
                        labelFont = loadSpriteSet(11264);
                        selectedFont = loadSpriteSet(11266);
                        textFont = loadSpriteSet(11265);
                        hintFont = loadSpriteSet(11268);
                    }
                }
                timer++;
                // At 201 the splash is replaced, and the language menu (27) follows with soft key
                // mode 1 and timer back at 0.
                if (timer > 200) {
                    splashImage = null;
                    splashImage = loadImage(9221);
                    screenState = 27;
                    setSoftKeys(1);
                    timer = 0;
                }
                break;
            case 1:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                // Anchor 17 puts the image's top edge at y 160, unlike the splash screens, which
                // centre it there.
                graphics.drawImage(splashImage, 120, 160, 17);
                break;
            case 2:
                if (splashImage != null) {
                    splashImage = null;
                }
                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.drawImage(frameImage, 0, 89, 20);
                graphics.drawImage(titleImage, 55, 16, 20);
                graphics.drawImage(cornerImage, 206, 3, 20);
                break;
            case 3:
                // Entering the main menu releases the frame and corner images, leaving only the
                // two that drawBackground uses.
                if (frameImage != null) {
                    frameImage = null;
                    cornerImage = null;
                }
                drawMainMenu(graphics);
                break;
            case 4:
                drawLevelSelect(graphics);
                break;
            case 5:
                drawHelp(graphics);
                break;
            case 7:
            case 14:
                drawTable(graphics);
                break;
            case 8:
                drawOptions(graphics);
                break;
            case 9:
                drawCredits(graphics);
                break;
            case 10:
                drawAbout(graphics);
                break;
            case 11:
                drawBackground(graphics);
                drawTextCentered(graphics, getText(28), 220, 3, 160, 17, 0, 1);
                break;
            case 12:
                drawGameMenu(graphics);
                break;
            case 13:
                graphics.drawImage(backgroundImage, 0, 0, 20);
                drawMissed(graphics);
                break;
            case 16:
                drawBackground(graphics);
                drawLabel(graphics, getText(49), 120, 155, 17, 1, 1);
                // Two 12x6 clips show the cursor: the one at y 222, with the image drawn from 216,
                // shows rows 6 to 11 below the letter, and the one at 195 shows rows 0 to 5 above
                // it. Slots are 10 pixels apart from x 70, so charIndex 3 is centred at 100.
                if ((flags & 0x4) == 0) {
                    graphics.setClip(70 + gameModel.charIndex * 10 - 6, 222, 12, 6);
                    graphics.drawImage(cursorImage, 70 + gameModel.charIndex * 10, 216, 17);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setClip(70 + gameModel.charIndex * 10 - 6, 195, 12, 6);
                    graphics.drawImage(cursorImage, 70 + gameModel.charIndex * 10, 195, 17);
                    graphics.setClip(0, 0, 240, 320);
                }
                // Every letter except the current one is drawn. The current one is drawn only
                // while bit 0x4 is clear, so it blinks together with the cursor.
                for (int i = 0; i < gameModel.inputText.length(); i++) {
                    if (i != gameModel.charIndex) {
                        drawLabel(graphics, String.valueOf(gameModel.inputText.charAt(i)), 70 + i * 10, 200, 17, 0, 1);
                    }
                    if ((flags & 0x4) == 0) {
                        drawLabel(graphics, String.valueOf(gameModel.inputText.charAt(gameModel.charIndex)), 70 + gameModel.charIndex * 10, 200, 17, 0, 1);
                    }
                }
                break;
            case 17:
                // Screen 17 first draws the model overlays, the grid and the character animation;
                // what follows depends on whether the model is active and on scrollStep.
                drawSprite(graphics, gameModel.frames[10], 30, 0, 0, 0);
                if (!gameModel.noticePending) {
                    gameModel.paintCountdown(graphics);
                }
                graphics.drawImage(gridImage, 32, 96, 20);
                setAnimationTime(1001, animTime);
                drawAnimation(graphics, characterFrames, 1001, 56, 192, 0);
                // While the model is inactive, scrollStep rises by one per repaint up to 19. The
                // first time it passes 16 with a notice pending, the notice is consumed and the
                // outcome decided.
                if (!gameModel.active && scrollStep < stepTable.length - 2) {
                    scrollStep += 1;
                    if (scrollStep > stepTable.length - 5 && gameModel.noticePending) {
                        gameModel.noticePending = false;
                        // A miss rewinds scrollStep to 16, so three more inactive repaints of
                        // screen 17 reach the cap, and the miss screen 13 shows meanwhile.
                        if (GameLogic.missed) {
                            scrollStep = stepTable.length - 5;
                            gameModel.movesDone = 0;
                            clearSoftKeys();
                            screenState = 13;
                            break;
                        } else if (GameLogic.inLevel) {
                            setSoftKeys(4);
                            timer = 0;
                            screenState = 23;
                            if (GameLogic.level == 1) {
                                gameModel.loadFrames(2052, 8);
                                setTileImage(2049);
                                for (int i = 0; i <= 16; i++) {
                                    setSpriteTile(i + 31, 2049, i);
                                }
                            } else if (GameLogic.level == 2) {
                                gameModel.loadFrames(2053, 8);
                                setTileImage(2050);
                                for (int i = 0; i <= 24; i++) {
                                    setSpriteTile(i + 31, 2050, i);
                                }
                            } else if (GameLogic.level == 4) {
                                gameModel.loadFrames(2051, 8);
                                setTileImage(2048);
                                for (int i = 0; i <= 22; i++) {
                                    setSpriteTile(i + 31, 2048, i);
                                }
                            } else if (GameLogic.level == 3) {
                                gameModel.loadFrames(2052, 8);
                                setTileImage(2049);
                                for (int i = 0; i <= 16; i++) {
                                    setSpriteTile(i + 31, 2049, i);
                                }
                            } else if (GameLogic.level == 0) {
                                gameModel.loadFrames(2053, 8);
                                setTileImage(2050);
                                for (int i = 0; i <= 24; i++) {
                                    setSpriteTile(i + 31, 2050, i);
                                }
                            }
                            setSoftKeys(4);
                            timer = 0;
                            screenState = 23;
                        }
                    }
                } else if (!gameModel.active && scrollStep >= stepTable.length - 2) {
                    if (Settings.soundState == 1) {
                        gameModel.music.stop();
                    }
                    if (GameLogic.lives <= 0) {
                        setSoftKeys(3);
                        screenState = 18;
                    } else if (GameLogic.level > 4) {
                        // runTicks of -1 leads to screen 25. Otherwise a free slot from
                        // claimFreeSlot starts name entry with seven '-' placeholders, and without
                        // one the main menu follows.
                        if (GameLogic.runTicks == -1) {
                            setSoftKeys(4);
                            screenState = 25;
                        } else if (gameModel.claimFreeSlot() == 1) {
                            gameModel.letter = -1;
                            gameModel.charIndex = 0;
                            gameModel.inputText = new StringBuffer("-------");
                            setSoftKeys(5);
                            screenState = 16;
                        } else {
                            setSoftKeys(1);
                            screenState = 3;
                        }
                        GameLogic.level = 0;
                        GameLogic.moveIndex = 0;
                    } else {
                        // timer counts to 100 and then wraps to 5, so it equals 4 only on the
                        // first pass and soft key mode 4 is set once.
                        if (timer < 100) {
                            timer++;
                        } else {
                            timer = 5;
                        }
                        if (timer == 4) {
                            setSoftKeys(4);
                        }
                        // (timer >> 2) % 4 is 0 for timer 0 to 3, 16 to 19, 32 to 35 and so on, so
                        // the combo cells flash for 4 repaints in every 16.
                        if ((timer >> 2) % 4 == 0) {
                            // Walks the model's last combo row from index 1. Entries 1 and 2
                            // outside 0 to 10 are shifted by originX and cameraY in place, so the
                            // array keeps the change. Each positive value v fills a cell of a
                            // three-column grid at column (v - 1) % 3 and row (v - 1) / 3; v = 5
                            // fills the 12x12 cell at (171, 164).
                            for (int j = gameModel.combos.length - 1, k = 1; k < gameModel.combos[j].length; k++) {
                                if (k == 1 && (gameModel.combos[j][k] < 0 || gameModel.combos[j][k] > 10)) {
                                    gameModel.combos[j][k] -= GameLogic.originX;
                                } else if (k == 2 && (gameModel.combos[j][k] < 0 || gameModel.combos[j][k] > 10)) {
                                    gameModel.combos[j][k] -= GameLogic.cameraY;
                                }
                                if (gameModel.combos[j][k] > 0) {
                                    int ax, ay;
                                    ax = 158 + (gameModel.combos[j][k] - 1) % 3 * 13;
                                    ay = 152 + (gameModel.combos[j][k] - 1) / 3 * 12;
                                    graphics.setColor(255, 0, 0);
                                    graphics.fillRect(ax, ay, 12, 12);
                                    graphics.setColor(255, 255, 255);
                                    graphics.drawRect(ax - 1, ay - 1, 13, 13);
                                }
                            }
                        }
                        // The caption band is drawn 56 pixels lower through a translation undone
                        // at the end. The caption is the move text before its first '^'.
                        graphics.translate(0, 56);
                        graphics.setColor(3368601);
                        graphics.fillRect(32, 40, 176, 28);
                        graphics.setColor(0xffffff);
                        graphics.fillRect(32, 66, 176, 2);
                        drawLabel(graphics, getText(52 + currentMove).substring(0, getText(52 + currentMove).indexOf("^")), 120, 35, 17, 1, 1);
                        if (GameLogic.inLevel) {
                            // The move number is movesDone + 1 over the sequence length, e.g. 3/8.
                            drawLabel(graphics, (new StringBuffer()).append(gameModel.movesDone + 1).append("/").append(GameLogic.sequence.length).toString(), 169, 75, 20, 1, 1);
                        }
                        // moveCount is the level's two size entries plus one. With sizes 3 and 4
                        // it is 8, so text 117 shows at moveIndex 3 and text 119 at moveIndex 7.
                        int moveCount = GameLogic.levelSizes[GameLogic.level][0] + GameLogic.levelSizes[GameLogic.level][1] + 1;
                        if (GameLogic.moveIndex == GameLogic.levelSizes[GameLogic.level][0] && GameLogic.inLevel) {
                            drawLabel(graphics, getText(117), 120, 3, 17, 0, 0);
                        } else if (GameLogic.moveIndex == moveCount - 1 && GameLogic.inLevel) {
                            drawLabel(graphics, getText(119), 120, 3, 17, 0, 0);
                        }
                        graphics.translate(0, -56);
                    }
                }
                break;
            case 18:
                drawBackground(graphics);
                drawLabel(graphics, getText(42), 120, 160, 17, 0, 1);
                break;
            case 21:
                drawBackground(graphics);
                drawControls(graphics);
                break;
            case 22:
                drawPlayMenu(graphics);
                break;
            case 23:
                // tileOffset picks the first of two alternating tiles among those mapped for the
                // level. Level 1 keeps 0, level 2 uses 48 and 49, and level 3 uses 42 and 43, all
                // inside the ranges mapped on screen 17.
                int tileOffset = 0;
                if (GameLogic.level == 2) {
                    tileOffset = 17;
                } else if (GameLogic.level == 0 || GameLogic.level == 4) {
                    tileOffset = 0;
                } else if (GameLogic.level == 3) {
                    tileOffset = 11;
                }
                graphics.setColor(GameConstants.palette[6]);
                graphics.fillRect(GameLogic.originX, GameLogic.cameraY + 40, 240, 240 + offsetY);
                // timer resets at each multiple of 10, so the base tile shows for one repaint and
                // base + 1 for the other nine.
                timer++;
                if (timer % 10 == 0) {
                    timer = 0;
                    drawSprite(graphics, gameModel.frames[8], 31 + tileOffset, GameLogic.originX + 120 - 25, GameLogic.cameraY + 160 - 50 + offsetY, 0);
                } else {
                    drawSprite(graphics, gameModel.frames[8], 31 + tileOffset + 1, GameLogic.originX + 120 - 25, GameLogic.cameraY + 160 - 50 + offsetY, 0);
                }
                drawSprite(graphics, gameModel.frames[10], 30, 0, 0, 0);
                // When the level is at or past levelReached and the model flagged a new level, the
                // heading is text 103 followed by the level name; otherwise it is the level name
                // followed by text 120.
                if (GameLogic.levelReached <= GameLogic.level && gameModel.reachedNewLevel) {
                    drawTextCentered(graphics, (new StringBuffer()).append(getText(103)).append(" ").append(getText(9 + GameLogic.level)).toString(), 220, 3, 160 + offsetY, 17, 0, 1);
                } else {
                    drawTextCentered(graphics, (new StringBuffer()).append(getText(9 + GameLogic.level)).append(getText(120)).toString(), 220, 3, 160 + offsetY, 17, 0, 1);
                }
                break;
            case 24:
                drawTablesMenu(graphics);
                break;
            case 25:
                drawBackground(graphics);
                drawTextCentered(graphics, getText(108), 220, 3, 160, 17, 1, 1);
                break;
            case 27:
                drawLanguageMenu(graphics);
                break;
            case 28:
                graphics.setColor(238, 230, 189);
                graphics.fillRect(0, 0, width(), height());
                drawTextCentered(graphics, getText(121), width() >> 1, 4, (height() >> 2) + 30, 17, 0, 1);
                break;
            }
        }
        if (screenState == 15) {
            // In the scene view, rows 6 to 11 of cursorImage show in an 11x6 clip at the bottom
            // right corner.
            graphics.setClip(240 - cursorImage.getWidth() - 2, 320 - cursorImage.getHeight() + 4, 11, 6);
            graphics.drawImage(cursorImage, 240 - cursorImage.getWidth() - 2, 320 - cursorImage.getHeight() + 4 - 6, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        // The left label starts at x 2. The right one is placed assuming 10 pixels per character,
        // so a 4-character label starts at x 200.
        drawLabel(graphics, leftLabel, 2, 304, 20, 0, 1);
        drawLabel(graphics, rightLabel, 240 - rightLabel.length() * 10, 304, 20, 0, 1);
    }

    /**
     * Backdrop for most menu and message screens; it uses the background and title images that the
     * loading screen loads.
     */
    private static void drawBackground(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 30, 22, 20);
    }

    /**
     * Draws texts 110 to 114 and also reads input during paint. Up or left and down or right move
     * the selection, wrapping between 0 and 4. Fire or a soft key loads the chosen text resource,
     * resets selection and moves to screen 1 with soft key mode 3. Each of these branches calls
     * refresh.
     */
    private void drawLanguageMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 110, 114, 17, selection);
        if (gameModel.isUpOrLeft()) {
            if (selection > 0) {
                selection--;
            } else {
                selection = 4;
            }
            refresh();
            return;
        } else if (gameModel.isDownOrRight()) {
            if (selection < 4) {
                selection++;
            } else {
                selection = 0;
            }
            refresh();
            return;
        } else if (gameModel.isSoftKey() || gameModel.isFire()) {
            switch (selection) {
            case 0:
                loadTexts(3072);
                break;
            case 1:
                loadTexts(3074);
                break;
            case 2:
                loadTexts(3076);
                break;
            case 3:
                loadTexts(3075);
                break;
            case 4:
                loadTexts(3073);
                break;
            default:
                break;
            }
            selection = 0;
            screenState = 1;
            setSoftKeys(3);
            refresh();
            return;
        }
    }

    /**
     * Draws texts first to last as rows and highlights the one whose offset from first equals
     * selected. The top is 130 for screens 3, 8, 12, 22 and 24, 165 for 4, 140 for 27 and 100
     * otherwise. Rows are lineHeight apart, and each drawLabel call in the loop updates
     * lineHeight.
     */
    private void drawMenuItems(Graphics graphics, int first, int last, int anchor, int selected) {
        int top = 0;
        if (screenState != 22 && screenState != 8 && screenState != 24 && screenState != 3 && screenState != 12) {
            if (screenState == 4) {
                top = 165;
            } else if (screenState == 27) {
                top = 140;
            } else if (screenState == 3) {
                top = 90;
            } else {
                top = 100;
            }
        } else {
            top = 130;
        }
        int row = 0;
        for (int index = first; index <= last; index++) {
            String item = getText(index);
            // Items 33 and 36 get the current sound setting's text, number 30 +
            // Settings.soundState, appended.
            if (index == 33 || index == 36) {
                item = (new StringBuffer()).append(item).append(" ").append(getText(30 + Settings.soundState)).toString();
            }
            // Items 240 pixels or wider use two rows, split where three chained space searches
            // land, normally the third space. If that search finds none, the whole item goes on
            // the first row and the second row is empty. Either way, later items move down one
            // row.
            if (textWidth(item) < 240) {
                drawLabel(graphics, item, 120, top + row * lineHeight, anchor, selected == index - first ? 1 : 0, 1);
            } else {
                int split = item.indexOf(" ", item.indexOf(" ", item.indexOf(" ") + 1) + 1);
                if (split < 0) {
                    split = item.length();
                }
                drawLabel(graphics, item.substring(0, split), 120, top + row * lineHeight, anchor, selected == index - first ? 1 : 0, 1);
                row++;
                drawLabel(graphics, item.substring(split, item.length()), 120, top + row * lineHeight, anchor, selected == index - first ? 1 : 0, 1);
            }
            row++;
        }
    }

    private void drawMainMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 1, 7, 17, selection);
    }

    private void drawLevelSelect(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(8), 120, 145, 17, 1, 1);
        drawMenuItems(graphics, 9, 13, 17, selection);
    }

    private void drawTablesMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 106, 107, 17, selection);
    }

    private void drawPlayMenu(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(99), 120, 110, 17, 1, 1);
        drawMenuItems(graphics, 100, 102, 17, selection);
    }

    private void drawHelp(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(2), 120, 110, 17, 1, 1);
        // The body wraps at 220 pixels with 145 / lineHeight as its line limit (9 for a 15-pixel
        // font) and scrolls by selection.
        drawTextCentered(graphics, getText(15), 220, 145 / lineHeight, 95 + lineHeight + 15, 17, 0, 2);
    }

    /**
     * Screens 7 and 14. selection 0 shows names and scores; any other value shows time names and
     * times. Rows start at 80 + 4 * lineHeight + 20 and are lineHeight + 2 apart, so with
     * lineHeight 15 they sit at 160, 177 and 194 before offsetY is subtracted.
     */
    private void drawTable(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(4), 120, 110, 17, 1, 1);
        drawLabel(graphics, getText(106 + selection), 120, 130, 17, 1, 1);
        // Past level 4 both arrow slices show: columns 0 to 8 at x 111, and columns 9 to 17 by
        // drawing the image at 120 under a clip that starts at 129.
        if (GameLogic.levelReached > 4) {
            graphics.setClip(111, 300, 9, 9);
            graphics.drawImage(arrowImage, 111, 300, 20);
            graphics.setClip(0, 0, 240, 320);
            graphics.setClip(129, 300, 9, 9);
            graphics.drawImage(arrowImage, 120, 300, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        if (selection == 0) {
            for (int i = 0; i < 5; i++) {
                drawLabel(graphics, gameModel.names[i], 50, 80 + (lineHeight << 2) + i * (lineHeight + 2) + 20 - offsetY, 20, 0, 1);
                drawLabel(graphics, (new StringBuffer()).append(gameModel.scores[i]).toString(), 180, 80 + (lineHeight << 2) + i * (lineHeight + 2) + 20 - offsetY, 20, 0, 1);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                drawLabel(graphics, gameModel.timeNames[i], 50, 80 + (lineHeight << 2) + i * (lineHeight + 2) + 20 - offsetY, 20, 0, 1);
                drawLabel(graphics, (new StringBuffer()).append(gameModel.times[i]).toString(), 180, 80 + (lineHeight << 2) + i * (lineHeight + 2) + 20 - offsetY, 20, 0, 1);
            }
        }
    }

    private void drawOptions(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(3), 120, 110, 17, 1, 1);
        drawMenuItems(graphics, 33, 34, 17, selection);
    }

    private void drawCredits(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(6), 120, 115, 17, 1, 1);
        drawTextCentered(graphics, getText(14), 220, 145 / lineHeight, 95 + lineHeight + 20, 17, 0, 2);
    }

    private void drawAbout(Graphics graphics) {
        drawBackground(graphics);
        drawLabel(graphics, getText(5), 120, 110, 17, 1, 1);
        drawTextCentered(graphics, getText(16), 230, 145 / lineHeight, 95 + lineHeight + 15, 17, 0, 2);
    }

    /**
     * Music is stopped on each repaint of this menu while a player exists.
     */
    private void drawGameMenu(Graphics graphics) {
        if (gameModel.music != null) {
            gameModel.music.stop();
        }
        drawBackground(graphics);
        drawMenuItems(graphics, 35, 37, 17, selection);
    }

    /**
     * The caption is drawn on each repaint while blinkTimer cycles 0 to 3.
     */
    private void drawMissed(Graphics graphics) {
        drawLabel(graphics, getText(38), 120, 160, 17, 0, 1);
        if (blinkTimer <= 2) {
            blinkTimer++;
            return;
        }
        blinkTimer = 0;
    }

    private void drawControls(Graphics graphics) {
        drawTextCentered(graphics, getText(109), 230, 145 / lineHeight, 110 + lineHeight + 15, 17, 0, 2);
    }

    /**
     * Runs for phase 1. It marks the model active and stops music when sound is on. If the scene
     * view was showing, it records 15 in savedState and switches to the game menu (12) with
     * selection 0 instead of returning to play.
     */
    private void resumeGame() {
        gameModel.active = true;
        if (screenState == 15) {
            savedState = screenState;
            if (Settings.soundState == 1) {
                gameModel.music.stop();
            }
            screenState = 12;
            setSoftKeys(1);
            selection = 0;
        } else if (Settings.soundState == 1) {
            gameModel.music.stop();
        }
    }

    /**
     * Runs for phase 2 and only clears the model's active flag.
     */
    private void pauseGame() {
        gameModel.active = false;
    }

    /**
     * Anchor 17 centres lines on half the canvas width; any other anchor starts them at x 10.
     */
    private void drawTextCentered(Graphics graphics, String s, int wrapWidth, int maxLines, int y, int anchor, int useSelectionStyle, int fontVariant) {
        if (anchor == 17) {
            drawTextBlock(graphics, s, width() >> 1, wrapWidth, maxLines, y, anchor, useSelectionStyle, fontVariant);
        } else {
            drawTextBlock(graphics, s, 10, wrapWidth, maxLines, y, anchor, useSelectionStyle, fontVariant);
        }
    }

    /**
     * Word-wraps s into lines no wider than wrapWidth by glyph width, then draws maxLines + 1
     * lines from line selection, lineSpacing apart. '^' forces a break, and a leading '~' marks a
     * plain centred line. Bottom arrows show hidden lines.
     */
    private void drawTextBlock(Graphics graphics, String s, int x, int wrapWidth, int maxLines, int y, int anchor, int useSelectionStyle, int fontVariant) {
        charWidth = 0;
        int lineCount;
        int lastBreak = -1;
        final char chars[] = s.toCharArray();
        int length = s.length();
        int[] lineBreaks = new int[length * 7 / wrapWidth + 50];
        int[] lineWidths = new int[lineBreaks.length - 1];
        // lineBreaks[k] is the index just before line k, so line k is s.substring(lineBreaks[k] +
        // 1, lineBreaks[k + 1]); lineWidths holds each line's pixel width.
        lineBreaks[0] = -1;
        int currentWidth = 0;
        for (int i = 0; i < length; i++) {
            charWidth = glyphWidth(chars[i]);
            // Spaces and '^' add nothing to a word's width; a word ends at a space, a '^' or the
            // last character.
            if (chars[i] != ' ' && chars[i] != '^') {
                currentWidth += charWidth;
            }
            if (i == length - 1 || chars[i] == ' ' || chars[i] == '^') {
                // A word joins the current line if line plus word plus an 8-pixel margin fit, and
                // the ending character's width is added too. With wrapWidth 220, a 190-pixel line
                // takes a 20-pixel word (218), but a 200-pixel line does not (228), so a new line
                // starts.
                if (lastBreak != -1 && lineWidths[lastBreak] + currentWidth + 8 <= wrapWidth) {
                    lineWidths[lastBreak] += charWidth;
                } else {
                    lastBreak++;
                }
                lineWidths[lastBreak] += currentWidth;
                // The line's end moves to this word's end; for the last character it is i + 1, so
                // that character is kept.
                lineBreaks[lastBreak + 1] = (i == length - 1) ? i + 1 : i;
                currentWidth = 0;
                // '^' is blanked in the char array and opens a new line for the next word.
                // Substrings come from s, and the break index sits on the '^', so it is left out.
                if (chars[i] == '^') {
                    chars[i] = ' ';
                    lastBreak++;
                }
            }
        }
        StringBuffer lineBuffer = new StringBuffer(0);
        // lineCount is the last line's index, one less than the number of lines.
        lineCount = lastBreak;
        if (selection < 0) {
            selection = 0;
        }
        if (lineCount >= maxLines) {
            if (selection >= lineCount - maxLines) {
                selection = lineCount - maxLines;
            }
        } else {
            selection = 0;
        }
        textAlign = 20;
        textX = x;
        for (int line = selection; line <= selection + maxLines; line++) {
            // anchor -1 forces the highlighted style and top-left alignment on every line.
            if (anchor == -1) {
                useSelectionStyle = 1;
                textAlign = 20;
            }
            if (anchor == 17) {
                textAlign = 17;
            }
            if (anchor == 20) {
                textAlign = 20;
            }
            if (line < lineCount + 1 && line > -1) {
                lineBuffer.setLength(0);
                lineBuffer.insert(0, s.substring(lineBreaks[line] + 1, lineBreaks[line + 1]));
                if (lineBuffer.length() > 0) {
                    // A leading '~' is removed and makes the line plain and centred; anchors 17
                    // and 20 and screen 28 then override the alignment.
                    if (lineBuffer.charAt(0) == '~') {
                        lineBuffer = lineBuffer.deleteCharAt(0);
                        useSelectionStyle = 0;
                        textAlign = 17;
                    }
                    if (anchor == 17) {
                        textAlign = 17;
                    }
                    if (anchor == 20) {
                        textAlign = 20;
                    }
                    if (screenState == 28) {
                        textAlign = 17;
                    }
                    int versionMark;
                    // '#' is replaced by the application version
                    if (screenState == 10 && (versionMark = lineBuffer.toString().indexOf('#')) > -1) {
                        // The mark is removed and the version is added at the line's end, so text
                        // after '#' comes before the version.
                        lineBuffer = lineBuffer.deleteCharAt(versionMark);
                        lineBuffer.append(midlet.getAppProperty("MIDlet-Version"));
                    }
                }
                // Each line sits lineSpacing below the previous one, starting 10 pixels below y.
                drawLabel(graphics, lineBuffer.toString(), textX, y + (line - selection) * lineSpacing + 10, textAlign, useSelectionStyle, fontVariant);
            }
        }
        // Scroll markers between y 310 and 314: a downward triangle at x 124 to 133 while lines
        // remain below, and an upward one at x 116 to 125 while lines are hidden above.
        if (lineCount > maxLines) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            if (selection < lineCount - maxLines) {
                graphics.drawLine(124, 310, 133, 310);
                graphics.drawLine(125, 311, 132, 311);
                graphics.drawLine(126, 312, 131, 312);
                graphics.drawLine(127, 313, 130, 313);
                graphics.drawLine(128, 314, 129, 314);
            }
            if (selection > 0) {
                graphics.drawLine(116, 314, 125, 314);
                graphics.drawLine(117, 313, 124, 313);
                graphics.drawLine(118, 312, 123, 312);
                graphics.drawLine(119, 311, 122, 311);
                graphics.drawLine(120, 310, 121, 310);
            }
        }
    }

    /**
     * Variant 1 picks selectedFont for a non-zero style and labelFont otherwise. Variant 2
     * switches to textFont only for the plain style and keeps the current font for the highlighted
     * one. Variant 0 uses hintFont. lineHeight is then read from the chosen font.
     */
    private void drawLabel(Graphics graphics, String text, int x, int y, int anchor, int useSelectionStyle, int fontVariant) {
        if (fontVariant == 1) {
            if (useSelectionStyle == 0) {
                setSpriteSet(labelFont);
            } else {
                setSpriteSet(selectedFont);
            }
        } else if (fontVariant == 2) {
            if (useSelectionStyle == 0) {
                setSpriteSet(textFont);
            }
        } else if (fontVariant == 0) {
            setSpriteSet(hintFont);
        }
        lineHeight = fontHeight();
        // Text 240 pixels or wider is trimmed and drawn on two lines lineHeight apart, split where
        // two chained space searches from just past the middle land. Without a result it splits at
        // the last space, or not at all if there is none. The second part keeps its leading space.
        if (textWidth(text) < 240) {
            drawText(graphics, text, x, y, anchor);
        } else {
            text = text.trim();
            int split = text.indexOf(" ", text.indexOf(" ", text.length() / 2 + 1) + 1);
            if (split < 0) {
                split = text.lastIndexOf(' ') < 0 ? text.length() : text.lastIndexOf(' ');
            }
            drawText(graphics, text.substring(0, split), x, y, anchor);
            drawText(graphics, text.substring(split, text.length()), x, y + lineHeight, anchor);
        }
    }

    /**
     * Maps a mode to left and right label texts. Once a mode has been set, both labels are cleared
     * first, so a mode with no branch below leaves them empty.
     */
    public final void setSoftKeys(int mode) {
        if (softKeyMode > -1) {
            clearSoftKeys();
        }
        if (mode == 0) {
            leftLabel = "";
            rightLabel = leftLabel;
        } else if (mode == 1) {
            rightLabel = "";
            leftLabel = getText(17);
        } else if (mode == 2) {
            rightLabel = getText(18);
            leftLabel = getText(17);
        } else if (mode == 3) {
            rightLabel = getText(20);
            leftLabel = getText(19);
        } else if (mode == 4) {
            rightLabel = "";
            leftLabel = getText(22);
        } else if (mode == 7) {
            rightLabel = getText(18);
            leftLabel = getText(22);
        } else if (mode == 5) {
            rightLabel = "";
            leftLabel = getText(24);
        } else if (mode == 6) {
            rightLabel = getText(18);
            leftLabel = "";
        } else if (mode == 8) {
            rightLabel = getText(25);
            leftLabel = "";
        }
        softKeyMode = mode;
    }

    /**
     * Empties both labels and leaves softKeyMode as it was.
     */
    public final void clearSoftKeys() {
        rightLabel = "";
        leftLabel = "";
    }

    public final void refresh() {
        flushScreen();
    }

    /**
     * Stores the scene resource and horizontal bounds for a later initRenderer. The bounds are
     * cast to byte, so values outside -128 to 127 wrap; 200 becomes -56.
     */
    public final void setSceneImage(int resId, int startX, int endX) {
        sceneImageId = resId;
        sceneStartX = (byte) startX;
        sceneEndX = (byte) endX;
    }

    /**
     * Needs setSceneImage first. It builds a 176x128 renderer, the viewport that paint draws at
     * (32, 96), and configures it with the stored image and bounds.
     */
    public final void initRenderer(int layer, int mapY) {
        sceneRenderer = Renderer.create(176, 128);
        sceneRenderer.configure(layer, mapY, loadImage(sceneImageId), sceneStartX, sceneEndX);
    }

    /**
     * Requires initRenderer to have run, because sceneRenderer starts out null.
     */
    public final void placeRenderer(int x, int y, int angle) {
        sceneRenderer.moveTo(x, y, angle);
    }

}
