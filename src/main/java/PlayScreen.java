/*
 * Runs a bug-bombing game's play session as a per-frame state machine: paint reads screenState and
 * either loads assets over eleven frames, hands control back to the menus, or draws level select,
 * the level intro, live play with its HUD, the pause strip, or the timed game-over and
 * game-complete overlays. handleKey and handleKeyReleased turn key codes into screenState changes
 * or into the keyAction, keyDirection, actionPending and released flags, which updateGame reads on
 * the next frame. State is shared through statics on BugsCanvas (current and unlocked level, final
 * score, blink counter, fonts, background) and GameScreen (scene and menu indices). map, walker
 * and pickups must be built by the staged load before loadLevel or updateGame runs, and updateGame
 * must run before drawHud so the clock strings exist. Pausing stamps pauseStartTime, and
 * shiftTimers later moves every stored timestamp forward by the paused span.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-play screen driven by screenState: 0 loads assets in stages, 1 leaves the game, 2 level
 * select, 3 level intro, 4 play, 5 game complete, 6 game over, 7 paused, 8 loads the level only, 9
 * resets and then shows level select. BugsCanvas.currentLevel holds the current 1-based level, and
 * BugsCanvas.unlockedLevel holds the highest unlocked level.
 */
public final class PlayScreen {

    /**
     * Encoded text of whichever text screen is showing. null means no text is prepared yet, so the
     * intro and both end overlays encode and wrap it on their first frame; every path that leaves
     * such a screen must set it back to null.
     */
    public static byte[] textBuffer;
    public static int screenState;
    /**
     * Passed to drawLines as the starting line; the code here only ever sets it to 0 when a text
     * is prepared.
     */
    public static int textScroll = 0;
    public static int textLineCount = 0;
    /**
     * Line break offsets from wrapText for textBuffer; always nulled together with it.
     * layoutOverlay sizes the end overlays from its length.
     */
    public static int[] lineStarts;
    /**
     * 0 means no pause is being timed. Any other value is the millisecond time the pause began,
     * consumed and cleared by shiftTimers.
     */
    public static long pauseStartTime;
    /**
     * Loaded lazily by drawLevelSelect and dropped when a level is chosen, so it is held only
     * while level select is on screen.
     */
    public static Image lockImage;
    /**
     * loadStep counts loading frames 0..10; heldKeys counts the keys currently held during play.
     */
    int loadStep, heldKeys;
    Graphics graphics;
    DirectGraphics directGraphics;
    /**
     * actionPending is set by every counted key press and cleared by updateGame; hitConfirmed is
     * true for one frame when that press matched the walker's facing; released is set when the
     * last held key goes up; assetsReady is true only after a full staged load has finished.
     */
    public boolean released, hitConfirmed, actionPending, assetsReady;
    public int keyAction = 1, keyDirection = 0;
    /**
     * overlayY, overlayHeight and textTopY are filled by layoutOverlay for the end overlays; hudY
     * is the vertical centre of the life icon, set each time drawHud runs.
     */
    public int textTopY, overlayHeight, overlayY, hudY;
    /**
     * lastInputTime drives the 200 ms movement rule, stateStartTime times the 6-second end
     * overlays, and levelStartTime is the zero point of the level clock.
     */
    public long lastInputTime, stateStartTime, levelStartTime;
    public Walker walker;
    public Board map;
    public Bug[] bugs;
    public Pickups pickups;
    public Image lifeIcon, photoImage;
    /**
     * Pixel width of each digit image, indexed by digit value. Both measureDigits and drawDigits
     * index it with a character minus '0', so only the characters '0' to '9' may reach them.
     */
    public final static int[] digitWidths = {6, 2, 6, 5, 6, 6, 6, 6, 6, 6};
    public Image[] digitImages;
    public Image colonImage, timesImage;
    public String secondsText, minutesText, scoreText;
    /**
     * Values last turned into text. -1 can never match a real value, so the first frame of play
     * always builds the strings; after that a string is rebuilt only when its number changes.
     */
    public int lastSeconds = -1, lastMinutes = -1, lastScore = -1;
    /**
     * Time limit of each level in milliseconds, indexed by currentLevel - 1: 240000 ms is 4
     * minutes for levels 1 to 3, rising to 420000 ms, 7 minutes, for level 10.
     */
    public final static int[] levelDurations = {
        240000, 240000, 240000, 300000, 300000, 300000, 330000, 330000, 360000, 420000
    };

    /**
     * Builds nothing; every asset and game object is created later by the staged load in state 0.
     */
    public PlayScreen(BugsCanvas mgr) {
    }

    /**
     * Called once per frame. The state branches take turns setting screenState, so a change made
     * here, in updateGame or in handleKey takes effect on the next frame.
     */
    public final void paint(Graphics g) {
        graphics = g;
        // The DirectGraphics wrapper is fetched again from each frame's Graphics, so the mirrored
        // draws always go to the same target as the plain ones.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (screenState) {
            case 0:
                // loadAssets runs with the value loadStep has before it is raised, so steps 0 to
                // 10 each run on one frame. Step 10 only draws the full bar, and the frame after
                // it does not come: screenState is already 4.
                loadAssets();
                if (loadStep < 10) {
                    loadStep++;
                } else if (loadStep == 10) {
                    // This is set only after step 9's loadLevel has run.
                    assetsReady = true;
                    screenState = 4;
                    loadStep = 0;
                }
                break;
            case 1:
                // Assets are freed before control leaves the game. The score held in
                // BugsCanvas.finalScore decides between the top-score path and the menu.
                releaseAssets();
                if (ScoreStore.isHighScore(BugsCanvas.finalScore)) {
                    BugsCanvas.screen = 0;
                    GameScreen.sceneIndex = 5;
                } else {
                    BugsCanvas.state = 0;
                    GameScreen.sceneIndex = 2;
                    GameScreen.screenSubState = 0;
                    GameScreen.menuIndex = 0;
                    BugsCanvas.screen = 0;
                }
                break;
            case 2:
                drawLevelSelect();
                break;
            case 3:
                drawLevelIntro();
                break;
            case 4:
                updateGame();
                drawHud();
                break;
            case 5:
                drawGameComplete();
                break;
            case 6:
                drawGameOver();
                break;
            case 7:
                drawHud();
                drawPaused();
                break;
            case 8:
                // Used when a level starts while assetsReady is true: the existing walker, map and
                // pickups are reused and only the level tables are rebuilt, with no staged load.
                loadLevel();
                screenState = 4;
                break;
            case 9:
                // resetState clears assetsReady, so the next level chosen here goes back through
                // the full staged load in state 0.
                resetState();
                drawLevelSelect();
                screenState = 2;
                break;
        }
    }

    /**
     * Negative codes are navigation and soft keys, each paired with a keypad digit for one action.
     * Keys 1, 3, 7, 9 and -8 are ignored.
     */
    public final void handleKey(int key) {
        // Only presses in states 2, 3, 4 and 7 do anything; every other state returns, as do
        // unknown keys.
        switch (key) {
            default:
                return;
            case -8:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                return;
            case -1:
            case Canvas.KEY_NUM2:
                switch (screenState) {
                    case 2:
                        // Up never selects below level 1. Down, below, never goes past
                        // unlockedLevel, so locked levels cannot be chosen.
                        if (BugsCanvas.currentLevel > 1) {
                            BugsCanvas.currentLevel--;
                        }
                        return;
                    case 4:
                        // Each press during play stamps the time, flags an action and counts one
                        // more held key. keyDirection is 2 for up, 0 for down, 1 for left and 3
                        // for right. keyAction is 0 for a direction key, 2 for fire and 1 when
                        // idle.
                        lastInputTime = System.currentTimeMillis();
                        keyAction = 0;
                        keyDirection = 2;
                        actionPending = true;
                        released = false;
                        heldKeys++;
                        return;
                    default:
                        return;
                }
            case -2:
            case Canvas.KEY_NUM8:
                switch (screenState) {
                    case 2:
                        if (BugsCanvas.currentLevel < BugsCanvas.unlockedLevel) {
                            BugsCanvas.currentLevel++;
                        }
                        return;
                    case 4:
                        lastInputTime = System.currentTimeMillis();
                        keyAction = 0;
                        keyDirection = 0;
                        actionPending = true;
                        released = false;
                        heldKeys++;
                        return;
                    default:
                        return;
                }
            case -3:
            case Canvas.KEY_NUM4:
                if (screenState == 4) {
                    lastInputTime = System.currentTimeMillis();
                    keyAction = 0;
                    keyDirection = 1;
                    actionPending = true;
                    released = false;
                    heldKeys++;
                    return;
                }
                return;
            case -4:
            case Canvas.KEY_NUM6:
                if (screenState == 4) {
                    lastInputTime = System.currentTimeMillis();
                    keyAction = 0;
                    keyDirection = 3;
                    actionPending = true;
                    released = false;
                    heldKeys++;
                    return;
                }
                return;
            case -5:
            case Canvas.KEY_NUM5:
                switch (screenState) {
                    // Fire on level select moves to the intro for currentLevel. Dropping lockImage
                    // lets drawLevelSelect load it again if the screen comes back.
                    case 2:
                        screenState = 3;
                        lockImage = null;
                        return;
                    case 3:
                        // A session with no loaded assets takes the staged load; otherwise state 8
                        // only builds the level. Either way the intro text is cleared so the next
                        // text screen encodes its own.
                        if (!assetsReady) {
                            screenState = 0;
                        } else {
                            screenState = 8;
                        }
                        textBuffer = null;
                        lineStarts = null;
                        return;
                    case 4:
                        // Fire sets keyAction to 2 but leaves keyDirection as it was, so
                        // updateGame's facing test compares the walker with the last direction
                        // pressed.
                        lastInputTime = System.currentTimeMillis();
                        keyAction = 2;
                        actionPending = true;
                        released = false;
                        heldKeys++;
                        return;
                    default:
                        return;
                }
            // Hands control to GameScreen's scene 3 with BugsCanvas.state set to 1 while play or
            // pause is showing. In any other state there is no return here, so the press falls
            // through to the -7 case, whose switch returns without effect for those states.
            case -6: //MENU
                if (screenState == 4 || screenState == 7) {
                    // The earliest pause time is kept when the menu is opened while already
                    // paused, so a later shiftTimers covers the whole break.
                    if (pauseStartTime == 0L) {
                        pauseStartTime = System.currentTimeMillis();
                    }
                    BugsCanvas.state = 1;
                    GameScreen.sceneIndex = 3;
                    GameScreen.screenSubState = 0;
                    GameScreen.menuIndex = 0;
                    BugsCanvas.screen = 0;
                    return;
                }
            case -7:
                switch (screenState) {
                    case 4:
                        // Pause: the time is stamped and paint switches to drawing the frozen HUD
                        // plus the pause strip, with no updateGame call.
                        pauseStartTime = System.currentTimeMillis();
                        screenState = 7;
                        return;
                    case 7:
                        // Resume: shiftTimers runs before screenState returns to 4, so the first
                        // updateGame after the pause already sees timestamps moved past the break.
                        // For example, a 5000 ms pause moves levelStartTime 5000 ms later and the
                        // clock reads the same as when play stopped.
                        shiftTimers();
                        pauseStartTime = 0L;
                        screenState = 4;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Every release of one of the ten counted keys takes one off heldKeys. Keys 1, 3, 7, 9 and -8
     * are never counted on press and are ignored here, so presses and releases stay balanced.
     */
    public final void handleKeyReleased(int key) {
        // Releases outside play, or with no counted press, are ignored, so heldKeys never goes
        // below 0.
        if (screenState != 4 || heldKeys <= 0) {
            return;
        }
        switch (key) {
            default:
                return;
            case -1: // UP
            case Canvas.KEY_NUM2:
                heldKeys--;
                break;
            case -2: // DOWN
            case Canvas.KEY_NUM8:
                heldKeys--;
                break;
            case -3: // LEFT
            case Canvas.KEY_NUM4:
                heldKeys--;
                break;
            case -4: // RIGHT
            case Canvas.KEY_NUM6:
                heldKeys--;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                heldKeys--;
                break;
        }
        // Only the release of the last held key sets released; updateGame then returns
        // keyAction to idle.
        if (heldKeys == 0) {
            released = true;
        }
    }

    /**
     * Each call paints the loading screen and then performs the one step named by loadStep: 0
     * frees everything, 1 to 7 load images and build the board, walker and pickups in that order,
     * and 9 builds the level. Steps 8 and 10 load nothing. Order matters: Walker and Pickups take
     * the Board made in step 1.
     */
    public final void loadAssets() {
        graphics.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A mirrored copy of the background is anchored at the right edge (x 127), completing the
        // header.
        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        // The bomb image is centred on x 64, the middle of the 128-pixel-wide drawing area.
        graphics.drawImage(GameScreen.bombImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
        try {
            switch (loadStep) {
                case 0:
                    // Frees what any earlier session left behind before new images are created,
                    // and clears assetsReady.
                    releaseAssets();
                    break;
                case 1:
                    Board.sourceImage = Image.createImage("/map.png");
                    map = new Board();
                    break;

                case 2:
                    Walker.walkerImage = Image.createImage("/user.png");
                    Walker.shieldImage = Image.createImage("/shieldPresent.png");
                    walker = new Walker(map);
                    break;
                case 3:
                    BombBlast.bombImage = Image.createImage("/bomb.png");
                    BombBlast.sparkImage = Image.createImage("/spark.png");
                    BombBlast.centerImage = Image.createImage("/blast.png");
                    break;
                case 4:
                    lifeIcon = Image.createImage("/lifeRemaining.png");
                    photoImage = Image.createImage("/photo.png");
                    break;
                case 5:
                    Bug.images[0] = Image.createImage("/bugqueen.png");
                    Bug.images[1] = Image.createImage("/bugs.png");
                    // Indices 1 to 3 share one image object, so only two bug images are decoded.
                    Bug.images[2] = Bug.images[1];
                    Bug.images[3] = Bug.images[1];
                    break;
                case 6:
                    Pickups.collectableImage = Image.createImage("/collectable.png");
                    Pickups.healthImage = Image.createImage("/health.png");
                    Pickups.shieldImage = Image.createImage("/shield.png");
                    Pickups.speedImage = Image.createImage("/speedUp.png");
                    pickups = new Pickups(map);
                    break;
                case 7:
                    digitImages = new Image[10];
                    for (int i = 0; i < 10; i++) {
                        digitImages[i] = Image.createImage("/g" + i + ".png");
                    }
                    colonImage = Image.createImage("/colon.png");

                    timesImage = Image.createImage("/gX.png");
                    break;
                // loadLevel needs walker, map and pickups, all built in steps 1, 2 and 6 of
                // earlier frames.
                case 9:
                    loadLevel();
                    break;
            }
            // The progress bar is drawn only if the step did not throw. The outline spans x 12 to
            // 116; the fill line grows 10 px per step, from x 14 up to 114 at step 10.
            graphics.setColor(0, 255, 0); // green border
            graphics.drawRect(12, 110, 104, 4); // green border
            graphics.setColor(255, 255, 255); // fill loading
            graphics.drawLine(14, 112, 14 + loadStep * 10, 112);
        } catch (Exception e) {
            System.out.println("ERROR INFO :: curScreen=LOADING," + "creating=" + loadStep);
        }
    }

    /**
     * Clears every game object and shared image reference in one pass, so a later staged load
     * starts from nothing, and clears assetsReady so the next game start goes through state 0.
     * lockImage and the text buffers are left untouched.
     */
    public final void releaseAssets() {
        try {
            Board.releaseSource();
            map = null;
            Walker.releaseImages();
            walker = null;
            Bug.resetAll();
            bugs = null;
            Pickups.releaseAll();
            pickups = null;
            lifeIcon = null;
            photoImage = null;
            digitImages = null;
            colonImage = null;
            timesImage = null;
            assetsReady = false;
        } catch (Exception e) {
            System.out.println("ERROR INFO :: curScreen=NULLING" + e.toString());
        }
    }

    /**
     * Redrawn every frame, so the highlight follows currentLevel as soon as handleKey changes it.
     */
    public final void drawLevelSelect() {
        if (lockImage == null) {
            try {
                lockImage = Image.createImage("/lock.gif");
            } catch (Exception e) {
                System.out.println("Can't create lock img" + e.toString());
            }
        }
        // Same header background as the loading screen: the image at the left and its mirror
        // anchored at x 127.
        graphics.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        BugsCanvas.fonts[1].drawString(graphics, "SELECT LEVEL", 64, 4, Graphics.BOTTOM | Graphics.HCENTER, true);
        for (int i = 0; i < 10; i++) {
            // Levels above unlockedLevel get a lock icon, and the selected level (currentLevel) is
            // drawn in fonts[1]. Row i sits at y = 20 + (font height + 4) * i.
            if (i + 1 > BugsCanvas.unlockedLevel) {
                // The lock sits 2 px below the label's line, at x 25, to the left of the label at
                // x 40.
                graphics.drawImage(lockImage, 25, 20 + (BugsCanvas.fonts[0].getHeight() + 4) * i + 2, Graphics.VCENTER | Graphics.LEFT);
            }
            if (i + 1 == BugsCanvas.currentLevel) {
                BugsCanvas.fonts[1].drawString(graphics, "LEVEL " + (i + 1), 40, 20 + (BugsCanvas.fonts[0].getHeight() + 4) * i, Graphics.BOTTOM | Graphics.VCENTER, true);
            } else {
                BugsCanvas.fonts[0].drawString(graphics, "LEVEL " + (i + 1), 40, 20 + (BugsCanvas.fonts[0].getHeight() + 4) * i, Graphics.BOTTOM | Graphics.VCENTER, true);
            }
        }
    }

    public final void drawLevelIntro() {
        // Encodes and wraps the text only on the first frame for a level; later frames reuse
        // textBuffer and lineStarts until the fire key clears them. A currentLevel outside 1 to 10
        // leaves textBuffer null for wrapText.
        if (textBuffer == null) {
            textScroll = 0;
            textLineCount = 13;
            switch (BugsCanvas.currentLevel) {
                case 1:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "YOU ARE ABOUT TO ENTER THE FIRST FLOOR OF THE FACTORY. GET READY!");
                    break;
                case 2:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "WELL DONE! MOVE ON TO THE 2ND FLOOR NOW");
                    break;
                case 3:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "GREAT JOB! KEEP GOING THIS WAY AND EARN SOME BONUS MONEY FOR YOURSELF!");
                    break;
                case 4:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "NICE! BUT BEWARE OF THE 'NORTO' BUGS\u2026BOMB THEM TWICE TO DESTROY THEM.");
                    break;
                case 5:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "GOOD GOING! WATCH OUT FOR MORE BUGS COMING YOUR WAY.");
                    break;
                case 6:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "GREAT! THE NORTO BUGS DON'T REALLY SEEM TO BOTHER YOU.");
                    break;
                case 7:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "FANTASTIC!! BUT IT'S NOT OVER YET. WATCH OUT FOR THE 'GATO' BUGS WHICH CAN SWALLOW UP BOMBS.");
                    break;
                case 8:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "YOU'RE GETTING THERE! KEEP UP THE GOOD WORK!");
                    break;
                case 9:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "THAT WAS AWESOME. JUST ONE MORE FLOOR AND THE FACTORY WILL BE BUG FREE FOREVER!");
                    break;
                case 10:
                    textBuffer = BugsCanvas.fonts[0].encodeText(
                            "GET READY TO FACE THE QUEEN OF THE BUGS, ZORAA. SHE'S TOUGH AND WILL NEED TO BE BOMBED 10 TIMES TO BE DESTROYED.");
                    break;


            }
            // Lines are wrapped to 120 px, leaving a 4 px margin on each side of the centre at x
            // 64.
            lineStarts = BugsCanvas.fonts[0].wrapText(textBuffer, 120);
        }
        graphics.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        // The body text starts 6 px below the title's height, under the level heading.
        BugsCanvas.fonts[1].drawString(graphics, "LEVEL " + BugsCanvas.currentLevel, 64, 10, Graphics.BOTTOM | Graphics.HCENTER, true);
        BugsCanvas.fonts[0].drawLines(
                graphics,
                textBuffer,
                lineStarts,
                64,
                10 + BugsCanvas.fonts[1].getHeight() + 6,
                textScroll,
                textLineCount,
                Graphics.BOTTOM | Graphics.HCENTER, true);
        // blinkCounter is a shared frame counter. Here it cycles 0..10 and the prompt shows on 7 of
        // every 11 frames, giving a blink. drawHud reuses the counter modulo 4.
        BugsCanvas.blinkCounter++;
        if (BugsCanvas.blinkCounter > 10) {
            BugsCanvas.blinkCounter = 0;
        }
        if (BugsCanvas.blinkCounter < 7) {
            BugsCanvas.fonts[0].drawString(graphics, GameScreen.buttonLabels[6], 64, 126, Graphics.BASELINE | Graphics.HCENTER, true);
        }
    }

    /**
     * One frame of play: it consumes the input flags, updates the walker, pickups and bugs,
     * formats the clock, then checks for loss and for a cleared level, in that order.
     */
    public final void updateGame() {
        int seconds, minutes;
        // actionPending is compared with walker.direction before walker.turn runs, so hitConfirmed
        // is true only when a new press points the way the walker already faces. Without a new
        // press it is false.
        if (actionPending) {
            if (keyDirection == walker.direction) {
                hitConfirmed = true;
            }
            actionPending = false;
        } else {
            hitConfirmed = false;
        }
        // Walker timers expire first, then the walker turns to keyDirection and takes keyAction,
        // all before the movement test below reads its mode and alignment.
        walker.expireTimers();
        walker.turn(keyDirection);
        walker.update(keyAction);
        walker.updateVisibility();
        pickups.updateTimers();


        // The walker advances only in mode 0, when facing no wall or bomb, and when one of three
        // things holds: the press matched its facing, more than 200 ms have passed since the last
        // press, or isAligned is false. So a fresh press in a new direction, within 200 ms, turns
        // an aligned walker without moving it.
        if (walker.mode == 0 && (hitConfirmed || (System.currentTimeMillis() - lastInputTime) > 200L || !walker.isAligned()) && !walker.isBlocked() && !walker.facesBomb()) {
            // When canShift is false the board scrolls with the walker instead of the walker
            // moving, and computeCell runs in both cases to keep the walker's cell current.
            if (walker.canShift()) {
                walker.move();
            } else {
                map.scrollWith(walker);
            }
            walker.computeCell();
            for (int i = 0; i < bugs.length; i++) {
                // A bug whose bounceWalker returns true has moved the walker, so the walker's
                // cell is recomputed right after each such bug.
                if (bugs[i] != null && bugs[i].bounceWalker(walker)) {
                    walker.moving = true;
                    walker.computeCell();
                }
            }
        }
        // Pickups are collected even on frames when the walker did not move.
        pickups.collect(walker);
        // Blast damage is tested before the bugs update, so the walker is hit by the blast state
        // this frame began with.
        if (walker.isInBlast()) {
            walker.takeHit();
        }
        // A bug hit by walker.bomb is removed from the live count, and its slot becomes null for
        // the rest of the level. Every loop over bugs must skip null slots.
        for (int i = 0; i < bugs.length; i++) {
            if (bugs[i] != null) {
                bugs[i].updateBlink();
                bugs[i].update();
                bugs[i].resolveCollisions(bugs);
                bugs[i].handlePlayer(walker);
                if (bugs[i].tryHitBy(walker.bomb)) {
                    Bug.decLiveCount();
                    bugs[i] = null;
                }
            }
        }

        // released is consumed here, after this frame's walker update has already used
        // keyAction.
        if (released) {
            keyAction = 1;
            released = false;
        }

        // The remaining time is rounded up to whole seconds by adding 999 ms before dividing. With
        // a 240000 ms limit and 1 ms elapsed, 240998 / 1000 = 240 s, shown as 04:00. The clock
        // reads 00:00 only once the full limit has run out. currentLevel must be 1..10 here, or the
        // index is out of range.
        int timeLeft = (int) (levelDurations[BugsCanvas.currentLevel - 1] - (System.currentTimeMillis() - levelStartTime)) + 999;
        int currentSeconds = timeLeft / 1000;
        // Seconds are kept as two digits with a leading zero, so the HUD always draws two digit
        // images for each field.
        if ((seconds = currentSeconds % 60) != lastSeconds) {
            lastSeconds = seconds;
            if (lastSeconds < 10) {
                secondsText = "0" + String.valueOf(lastSeconds);
            } else {
                secondsText = String.valueOf(lastSeconds);
            }
        }

        // The % 60 keeps minutes below 60, which no level limit reaches, since the longest is 7
        // minutes.
        if ((minutes = currentSeconds / 60 % 60) != lastMinutes) {
            lastMinutes = minutes;
            if (lastMinutes < 10) {
                minutesText = "0" + String.valueOf(lastMinutes);
            } else {
                minutesText = String.valueOf(lastMinutes);
            }
        }

        // The loss check runs before the clear check, so running out of lives or time in the same
        // frame as removing the last bug still ends in game over. The score is copied to
        // BugsCanvas.finalScore for the top-score test in state 1.
        if (walker.lives <= 0 || System.currentTimeMillis() - levelStartTime > levelDurations[BugsCanvas.currentLevel - 1]) {
            // The score is copied here and again when the overlay ends, so finalScore holds the
            // latest score either way.
            BugsCanvas.finalScore = Walker.score;
            screenState = 6;
            stateStartTime = System.currentTimeMillis();
        } else if (!Bug.anyLive() && !walker.bomb.active) {
            BugsCanvas.currentLevel++;
            // Past level 10, currentLevel is stepped back to 10 so it stays a valid index for
            // levelDurations while the completion screen shows.
            if (BugsCanvas.currentLevel > 10) {
                BugsCanvas.currentLevel--;
                BugsCanvas.finalScore = Walker.score;
                screenState = 5;
                stateStartTime = System.currentTimeMillis();
            } else {
                screenState = 3;
                // unlockedLevel is only ever raised, so level select unlocks each level reached and
                // never locks one again.
                if (BugsCanvas.unlockedLevel < BugsCanvas.currentLevel) {
                    BugsCanvas.unlockedLevel = BugsCanvas.currentLevel;
                }
            }
        }

    }

    /**
     * Draws the play view: board and pickups first, then the header bar and its contents, then the
     * walker and bugs last so they appear above everything else. It reads secondsText and
     * minutesText, so updateGame must have run at least once before.
     */
    public final void drawHud() {
        int iconX;
        map.paint(graphics);
        pickups.paint(graphics);
        // A 128 by 18 red header bar with a 3 px darker strip under it, y 18 to 21.
        graphics.setColor(186, 0, 65); // redish borders
        graphics.fillRect(0, 0, 128, 18);
        graphics.setColor(86, 0, 30); // darkish border
        graphics.fillRect(0, 18, 128, 3);

        // Both icons are drawn at the same spot, so photoImage sits on top of lifeIcon.
        graphics.drawImage(lifeIcon, 6, 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(photoImage, 6, 2, Graphics.TOP | Graphics.LEFT);
        // hudY is the life icon's vertical centre; the times sign and lives digit are centred on
        // it.
        hudY = 2 + (lifeIcon.getHeight() >> 1);

        iconX = 6 + lifeIcon.getWidth() + 3;
        graphics.drawImage(timesImage, iconX, hudY, Graphics.LEFT | Graphics.VCENTER);
        iconX += timesImage.getWidth() + 3;
        // The lives digit indexes the ten digit images, so walker.lives must be 0 to 9 here.
        graphics.drawImage(digitImages[walker.lives], iconX, hudY, Graphics.LEFT | Graphics.VCENTER);
        iconX += 20;

        // The shared counter cycles 0 to 3 here, and icons whose effect is nearly over show only
        // while it is 0 or 1, 2 of every 4 frames.
        BugsCanvas.blinkCounter = ++BugsCanvas.blinkCounter % 4;
        // Effect 0's icon is drawn at iconX; when present, iconX moves past it by
        // Pickups.widths[0] plus 6 px, so effect 2's icon sits after it rather than on top.
        if (walker.hasEffect(0)) {
            if (walker.effectNearlyOver(0)) {
                if (BugsCanvas.blinkCounter < 2) {
                    pickups.paintRangeIcon(graphics, iconX, 9);
                }
            } else {
                pickups.paintRangeIcon(graphics, iconX, 9);
            }
            iconX += Pickups.widths[0] + 6;
        }

        if (walker.hasEffect(2)) {
            if (walker.effectNearlyOver(2)) {
                if (BugsCanvas.blinkCounter < 2) {
                    pickups.paintSpeedIcon(graphics, iconX, 9);
                }
            } else {
                pickups.paintSpeedIcon(graphics, iconX, 9);
            }
        }

        // Seconds are left-anchored at x 103, just right of the colon whose right edge is at x
        // 101; minutes are right-anchored 2 px left of the colon's left edge, giving mm:ss.
        drawDigits(digitImages, secondsText, 103, 3, 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(colonImage, 101, 3, Graphics.TOP | Graphics.RIGHT);
        iconX = 101 - (colonImage.getWidth() + 2);
        drawDigits(digitImages, minutesText, iconX, 3, 2, Graphics.TOP | Graphics.RIGHT);

        // The score and coin icon appear only once the score is above 0; the string is rebuilt
        // only when the score changes.
        if (Walker.score > 0) {
            if (Walker.score != lastScore) {
                lastScore = Walker.score;
                scoreText = String.valueOf(lastScore);
            }
            drawDigits(digitImages, scoreText, 110, 12, 2, Graphics.TOP | Graphics.RIGHT);
            pickups.paintCoinIcon(graphics, 118, 14);
        }
        walker.paint(graphics, directGraphics);
        // Slots nulled in updateGame when a bug dies are skipped.
        for (int i = 0; i < bugs.length; i++) {
            if (bugs[i] != null) {
                bugs[i].paint(graphics, directGraphics);
            }
        }
    }

    /**
     * Paints a black strip on the bottom rows of the 128-pixel drawing area, as tall as one line
     * of fonts[0] plus 6 px, with the message on baseline y 125. For example, a font height of 8
     * makes the strip run from y 114 to 128.
     */
    public final void drawPaused() {
        int baseY;
        graphics.setColor(0, 0, 0); // fill black
        baseY = 128 - (6 + BugsCanvas.fonts[0].getHeight());
        graphics.fillRect(0, baseY, 128, 6 + BugsCanvas.fonts[0].getHeight());
        BugsCanvas.fonts[0].drawString(graphics, "GAME PAUSED", 64, 125, Graphics.BASELINE | Graphics.HCENTER, true);
    }

    /**
     * Builds level currentLevel from the tables below. Each grid has 9 rows of 16 columns, with 3
     * in both edge columns. In every position pair the first value ranges over columns and the
     * second over rows. The bug arrays are parallel and must all be as long as bugTypes, and
     * pickupKinds must match pickupPositions. A currentLevel outside 1..10 leaves every array null.
     * walker, map and pickups must already exist.
     */
    public final void loadLevel() {
        // Each case fills only local arrays; nothing is built until initLevel runs after the
        // switch.
        int[][] grid = null;
        int[] bugTypes = null, bugDirections = null, bugLives = null;
        int[][] bugPositions = null;
        boolean[] bugSwallows = null;
        byte[] pickupKinds = null;
        byte[][] pickupPositions = null;
        switch (BugsCanvas.currentLevel) {
            // Levels 1 to 3 use only type-3 bugs, each with one life and no swallow flag.
            case 1:
                grid = new int[][]{
                    {3, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3},
                    {3, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 3},
                    {3, 2, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 2, 2, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 2, 2, 3},
                    {3, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 0, 0, 0, 0, 0, 2, 2, 2, 0, 2, 2, 0, 0, 3},
                    {3, 2, 1, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3}
                };
                bugTypes = new int[]{3, 3, 3, 3, 3, 3};
                bugPositions = new int[][]{{1, 7}, {5, 1}, {5, 4}, {7, 5}, {13, 2}, {13, 7}};
                bugDirections = new int[]{3, 3, 2, 2, 0, 2};
                bugLives = new int[]{1, 1, 1, 1, 1, 1};
                bugSwallows = new boolean[]{false, false, false, false, false, false};
                pickupKinds = new byte[]{2, 3, 0, 0, 3};
                pickupPositions = new byte[][]{{2, 5}, {7, 3}, {8, 7}, {10, 3}, {11, 8}};
                break;
            case 2:
                grid = new int[][]{
                    {3, 0, 1, 0, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 0, 2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 2, 3},
                    {3, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 2, 0, 0, 2, 0, 0, 0, 0, 0, 2, 2, 2, 3},
                    {3, 0, 1, 2, 1, 0, 1, 0, 1, 2, 1, 0, 1, 2, 1, 3},
                    {3, 0, 2, 2, 2, 0, 2, 0, 0, 0, 0, 0, 2, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 0, 2, 0, 0, 0, 2, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 3}
                };
                bugTypes = new int[]{3, 3, 3, 3, 3, 3};
                bugPositions = new int[][]{{1, 5}, {5, 2}, {8, 1}, {9, 5}, {12, 1}, {13, 5}};
                bugDirections = new int[]{2, 2, 1, 1, 3, 0};
                bugLives = new int[]{1, 1, 1, 1, 1, 1};
                bugSwallows = new boolean[]{false, false, false, false, false, false};
                pickupKinds = new byte[]{2, 0, 4, 3};
                pickupPositions = new byte[][]{{2, 5}, {9, 8}, {13, 4}, {14, 1}};
                break;
            case 3:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 3},
                    {3, 0, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0, 0, 2, 0, 3},
                    {3, 0, 1, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 2, 0, 2, 0, 2, 2, 0, 2, 2, 0, 0, 3},
                    {3, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 0, 2, 0, 2, 2, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 3},
                    {3, 2, 2, 0, 0, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 3},
                    {3, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 3}
                };
                bugTypes = new int[]{3, 3, 3, 3, 3};
                bugPositions = new int[][]{{4, 5}, {5, 2}, {7, 5}, {9, 1}, {11, 6}};
                bugDirections = new int[]{1, 2, 2, 1, 0};
                bugLives = new int[]{1, 1, 1, 1, 1};
                bugSwallows = new boolean[]{false, false, false, false, false};
                pickupKinds = new byte[]{3, 2, 4, 0, 0, 3};
                pickupPositions = new byte[][]{{4, 3}, {5, 8}, {7, 8}, {9, 4}, {13, 8}, {14, 7}};
                break;
            case 4:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 3},
                    {3, 0, 0, 2, 0, 0, 0, 0, 0, 2, 2, 0, 2, 0, 0, 3},
                    {3, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 3},
                    {3, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 2, 3},
                    {3, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 2, 2, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 3}
                };
                // Level 4 is the first to use type 2. In every table here each type-2 bug has 2
                // lives, each type-3 bug has 1, and each type-1 bug has 1.
                bugTypes = new int[]{3, 3, 2, 3, 3, 2, 2, 2};
                bugPositions = new int[][]{{1, 5}, {4, 5}, {4, 7}, {6, 1}, {9, 6}, {10, 3}, {11, 1}, {13, 6}};
                bugDirections = new int[]{2, 1, 1, 1, 2, 3, 2, 2};
                bugLives = new int[]{1, 1, 2, 1, 1, 2, 2, 2};
                bugSwallows = new boolean[]{false, false, false, false, false, false, false, false};
                pickupKinds = new byte[]{1, 3, 0, 2, 3, 4, 3};
                pickupPositions = new byte[][]{{1, 8}, {4, 3}, {6, 3}, {7, 8}, {10, 1}, {14, 3}, {14, 7}};
                break;
            case 5:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 0, 2, 0, 2, 0, 2, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 3},
                    {3, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 3},
                    {3, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 2, 0, 3},
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 0, 1, 0, 1, 3},
                    {3, 0, 0, 2, 0, 2, 2, 0, 0, 0, 2, 0, 2, 0, 2, 3},
                    {3, 0, 1, 2, 1, 0, 1, 2, 1, 2, 1, 0, 1, 2, 1, 3}
                };
                bugTypes = new int[]{3, 2, 3, 2, 3, 2, 2, 2};
                bugPositions = new int[][]{{1, 6}, {3, 5}, {5, 1}, {5, 3}, {7, 6}, {9, 2}, {11, 7}, {13, 2}};
                bugDirections = new int[]{2, 1, 3, 3, 2, 2, 2, 0};
                bugLives = new int[]{1, 2, 1, 2, 1, 2, 2, 2};
                bugSwallows = new boolean[]{false, false, false, false, false, false, false, false};
                pickupKinds = new byte[]{3, 4, 2, 0, 3};
                pickupPositions = new byte[][]{{3, 8}, {9, 0}, {9, 8}, {12, 5}, {14, 1}};
                break;
            case 6:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 0, 0, 3},
                    {3, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 0, 1, 2, 1, 3},
                    {3, 0, 2, 0, 2, 2, 0, 0, 2, 0, 2, 0, 2, 0, 0, 3},
                    {3, 2, 1, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 3},
                    {3, 0, 2, 0, 2, 0, 0, 0, 2, 0, 2, 2, 2, 0, 0, 3},
                    {3, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 3},
                    {3, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 3}
                };
                bugTypes = new int[]{2, 3, 3, 2, 2, 2, 2, 2, 2};
                bugPositions = new int[][]{{3, 4}, {3, 8}, {4, 1}, {6, 5}, {6, 7}, {8, 1}, {9, 5}, {11, 2}, {11, 7}};
                bugDirections = new int[]{2, 2, 1, 3, 1, 1, 0, 0, 3};
                bugLives = new int[]{2, 1, 1, 2, 2, 2, 2, 2, 2};
                bugSwallows = new boolean[]{false, false, false, false, false, false, false, false, false};
                pickupKinds = new byte[]{0, 1, 4, 3, 2};
                pickupPositions = new byte[][]{{1, 8}, {5, 6}, {7, 0}, {9, 8}, {11, 5}};
                break;
            case 7:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 0, 1, 3},
                    {3, 0, 0, 2, 2, 0, 0, 0, 0, 0, 2, 0, 2, 0, 2, 3},
                    {3, 0, 1, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 0, 1, 3},
                    {3, 0, 2, 0, 2, 0, 0, 0, 2, 0, 2, 0, 2, 2, 0, 3},
                    {3, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 3},
                    {3, 2, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 0, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 0, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 0, 2, 0, 2, 2, 2, 0, 0, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 3}
                };
                // Level 7 is the first with type-1 bugs. From here on, in every table, bugSwallows
                // is true for exactly the type-1 entries.
                bugTypes = new int[]{3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1};
                bugPositions = new int[][]{{1, 4}, {1, 7}, {3, 3}, {3, 5}, {4, 7}, {6, 3}, {7, 1}, {7, 5}, {9, 6}, {11, 2}, {13, 6}};
                bugDirections = new int[]{2, 2, 0, 1, 1, 3, 1, 2, 2, 0, 0};
                bugLives = new int[]{1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1};
                bugSwallows = new boolean[]{false, false, false, false, false, false, false, true, true, true, true};
                pickupKinds = new byte[]{2, 3, 0, 4, 1, 3};
                pickupPositions = new byte[][]{{7, 2}, {7, 8}, {9, 0}, {10, 7}, {11, 6}, {14, 1}};
                break;
            case 8:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 3},
                    {3, 2, 2, 0, 2, 0, 2, 0, 0, 0, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 0, 1, 0, 1, 3},
                    {3, 0, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 2, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 2, 1, 3}
                };
                bugTypes = new int[]{3, 1, 2, 2, 2, 1, 1, 2, 1, 1, 1};
                bugPositions = new int[][]{{1, 5}, {2, 7}, {3, 4}, {4, 1}, {5, 6}, {7, 4}, {8, 1}, {9, 7}, {11, 6}, {13, 2}, {13, 6}};
                bugDirections = new int[]{2, 3, 2, 1, 2, 2, 3, 2, 0, 2, 0};
                bugLives = new int[]{1, 1, 2, 2, 2, 1, 1, 2, 1, 1, 1};
                bugSwallows = new boolean[]{false, true, false, false, false, true, true, false, true, true, true};
                pickupKinds = new byte[]{0, 2, 4, 1, 4, 3};
                pickupPositions = new byte[][]{{2, 3}, {3, 8}, {5, 2}, {7, 8}, {13, 4}, {14, 1}};
                break;
            case 9:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 0, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 0, 2, 0, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 0, 2, 2, 0, 0, 0, 2, 2, 0, 0, 3},
                    {3, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 2, 2, 0, 0, 0, 0, 0, 2, 0, 2, 0, 2, 3},
                    {3, 0, 1, 0, 1, 0, 1, 2, 1, 0, 1, 0, 1, 0, 1, 3},
                    {3, 0, 2, 2, 0, 0, 0, 2, 2, 0, 2, 0, 2, 0, 2, 3},
                    {3, 0, 1, 0, 1, 0, 1, 2, 1, 0, 1, 0, 1, 2, 1, 3}
                };
                bugTypes = new int[]{2, 3, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1};
                bugPositions = new int[][]{{1, 6}, {4, 1}, {4, 3}, {5, 5}, {7, 1}, {7, 5}, {9, 1}, {9, 3}, {9, 6}, {11, 6}, {12, 1}, {13, 5}};
                bugDirections = new int[]{2, 1, 3, 2, 0, 1, 2, 1, 0, 0, 1, 0};
                bugLives = new int[]{2, 1, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1};
                bugSwallows = new boolean[]{false, false, false, true, false, false, true, true, true, true, true, true};
                pickupKinds = new byte[]{2, 1, 4, 3, 0, 3, 0};
                pickupPositions = new byte[][]{{3, 0}, {4, 5}, {6, 3}, {7, 8}, {11, 3}, {13, 0}, {13, 8}};
                break;
            case 10:
                grid = new int[][]{
                    {3, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 3},
                    {3, 0, 1, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 2, 0, 0, 2, 0, 2, 0, 2, 2, 0, 0, 2, 0, 0, 3},
                    {3, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 3},
                    {3, 0, 2, 0, 2, 0, 0, 2, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 0, 1, 2, 1, 0, 1, 0, 1, 2, 1, 0, 1, 0, 1, 3},
                    {3, 2, 0, 0, 2, 0, 2, 0, 2, 0, 2, 0, 0, 0, 2, 3},
                    {3, 2, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 3}
                };
                // Fifteen bugs, the most of any level. The entry at column 11, row 6 is the only
                // type-0 bug in any table and the only one with 10 lives.
                bugTypes = new int[]{2, 2, 3, 2, 3, 1, 3, 1, 1, 1, 2, 3, 0, 2, 1};
                bugPositions = new int[][]{{1, 5}, {3, 4}, {3, 8}, {5, 1}, {5, 4}, {5, 7}, {7, 3}, {7, 7}, {9, 1}, {9, 4}, {9, 8}, {11, 3}, {11, 6}, {13, 1}, {13, 3}};
                bugDirections = new int[]{2, 3, 1, 0, 2, 0, 3, 1, 2, 3, 1, 0, 2, 0, 3};
                bugLives = new int[]{2, 2, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 10, 2, 1};
                bugSwallows = new boolean[]{false, false, false, false, false, true, false, true, true, true, false, false, false, false, true};
                pickupKinds = new byte[]{1, 3, 2, 0, 4};
                pickupPositions = new byte[][]{{11, 8}, {13, 0}, {13, 8}, {14, 5}, {14, 7}};
                break;
        }

        // initLevel replaces the bug array and resets the walker and pickups, so no state from the
        // previous level's objects survives except what those methods keep themselves.
        initLevel(grid, bugTypes, bugPositions, bugDirections, bugLives, bugSwallows, pickupKinds, pickupPositions);
        // The level clock starts only after the board is built. All input, pause and timer state
        // is cleared so nothing carries over from the previous level. assetsReady is left as it
        // is: a full staged load would build a new Walker, which zeroes the score mid-game.
        levelStartTime = System.currentTimeMillis();
        heldKeys = 0;
        released = false;
        hitConfirmed = false;
        actionPending = false;
        keyAction = 1;
        keyDirection = 0;
        pauseStartTime = 0L;
        lastInputTime = 0L;
        stateStartTime = 0L;
    }

    /**
     * Rebuilds the level on the existing map, walker and pickups. Bug positions are shifted by one
     * column and one row before the Bug constructor sees them, while pickup positions are passed
     * to pickups.setup as given. For example, level 1's first bug at {1, 7} is created at column
     * 2, row 8.
     */
    public final void initLevel(int[][] grid, int[] bugTypes, int[][] bugPositions, int[] bugDirections, int[] bugLives, boolean[] bugSwallows, byte[] pickupKinds, byte[][] pickupPositions) {
        // The walker is reset before the board gets its new grid, and its bomb is updated right
        // after the reset.
        walker.reset();
        walker.bomb.update();
        map.setGrid(grid);
        // A fresh array each level, sized by bugTypes; the other bug arrays are indexed with the
        // same i, so each must be at least as long.
        bugs = new Bug[bugTypes.length];
        for (int i = 0; i < bugTypes.length; i++) {
            bugs[i] = new Bug(map, bugTypes[i], bugDirections[i], bugPositions[i][0] + 1, bugPositions[i][1] + 1, bugLives[i], bugSwallows[i]);
        }
        // Pickups are placed last, after the grid is set on the map they were built with.
        pickups.setup(pickupKinds, pickupPositions);
    }

    /**
     * Shows the game-over text over the frozen play view for 6000 ms from stateStartTime, then
     * moves to state 1, which frees the assets and picks the high-score or menu path.
     */
    public final void drawGameOver() {
        // drawHud runs under the overlay each frame, so the last play frame stays visible above
        // and below the black box.
        if (System.currentTimeMillis() - stateStartTime <= 6000L) {
            if (textBuffer == null) {
                textScroll = 0;
                textLineCount = 13;
                textBuffer = BugsCanvas.fonts[0].encodeText("YOU HAVE FAILED TO TACKLE THE BUG MENACE! THE BUGS ARE HERE TO STAY!");
                lineStarts = BugsCanvas.fonts[0].wrapText(textBuffer, 120);
                // layoutOverlay reads lineStarts, so it must run after wrapping.
                layoutOverlay();
            }
            drawHud();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, overlayY, 128, overlayHeight);
            graphics.setColor(255, 255, 0);
            graphics.drawLine(0, overlayY, 128, overlayY);
            graphics.drawLine(0, overlayY + overlayHeight, 128, overlayY + overlayHeight);
            BugsCanvas.fonts[1].drawString(graphics, "GAME OVER", 64, overlayY + 10, Graphics.BOTTOM | Graphics.HCENTER, true);
            BugsCanvas.fonts[0].drawLines(graphics, textBuffer, lineStarts, 64, textTopY, textScroll, textLineCount, Graphics.BOTTOM | Graphics.HCENTER, true);
        } else {
            // The text is cleared so the next text screen encodes its own, and the score is copied
            // again for state 1's high-score test.
            screenState = 1;
            textBuffer = null;
            lineStarts = null;
            BugsCanvas.finalScore = Walker.score;
        }
    }

    /**
     * Same flow as drawGameOver with a different title and text: 6000 ms of overlay from
     * stateStartTime, then state 1.
     */
    public final void drawGameComplete() {
        if (System.currentTimeMillis() - stateStartTime <= 6000L) {
            if (textBuffer == null) {
                textScroll = 0;
                textLineCount = 13;
                textBuffer = BugsCanvas.fonts[0].encodeText("BRAVO!! YOU ARE THE ULTIMATE BUG KILLER! CONGRATULATIONS!!!");
                lineStarts = BugsCanvas.fonts[0].wrapText(textBuffer, 120);
                layoutOverlay();
            }
            drawHud();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, overlayY, 128, overlayHeight);
            graphics.setColor(255, 255, 0);
            graphics.drawLine(0, overlayY, 128, overlayY);
            graphics.drawLine(0, overlayY + overlayHeight, 128, overlayY + overlayHeight);
            BugsCanvas.fonts[1].drawString(graphics, "GAME COMPLETE", 64, overlayY + 10, Graphics.BOTTOM | Graphics.HCENTER, true);
            BugsCanvas.fonts[0].drawLines(graphics, textBuffer, lineStarts, 64, textTopY, textScroll, textLineCount, Graphics.BOTTOM | Graphics.HCENTER, true);
        } else {
            screenState = 1;
            textBuffer = null;
            lineStarts = null;
            BugsCanvas.finalScore = Walker.score;
        }
    }

    /**
     * Clears text, input flags and every timestamp, and clears assetsReady so the next game goes
     * through the full staged load. Game objects, the level numbers and the HUD's cached values
     * are not touched here.
     */
    public final void resetState() {
        textBuffer = null;
        lineStarts = null;
        textLineCount = 0;
        released = false;
        hitConfirmed = false;
        actionPending = false;
        assetsReady = false;
        keyAction = 1;
        keyDirection = 0;
        pauseStartTime = 0L;
        lastInputTime = 0L;
        stateStartTime = 0L;
        levelStartTime = 0L;
    }

    /**
     * Moves the level clock, the 200 ms input timer and every object's stored times forward by the
     * length of the pause, so elapsed-time checks ignore the time spent paused.
     */
    public final void shiftTimers() {
        long pauseDuration;
        // pauseStartTime must be set before this runs; a value of 0 would make the span equal the
        // whole current time.
        pauseDuration = System.currentTimeMillis() - pauseStartTime;
        levelStartTime += pauseDuration;
        lastInputTime += pauseDuration;
        // The walker, its bomb, each live bug and the pickups each take the same span, so their
        // timers stay in step with the level clock.
        walker.advance(pauseDuration);
        walker.bomb.advanceTime(pauseDuration);
        for (int i = 0; i < bugs.length; i++) {
            if (bugs[i] != null) {
                bugs[i].shiftHitTime(pauseDuration);
            }
        }
        pickups.advance(pauseDuration);
        pauseStartTime = 0L;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: one at x 0 with
     * width 10 and one at x 10 give 0 + 10 >= 10 and 0 <= 10 + bW, true on that axis.
     */
    public static final boolean rectsOverlap(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH) {
        return aX + aW >= bX && aX <= bX + bW && aY + aH >= bY && aY <= bY + bH;
    }

    /**
     * Draws a string of digit characters from right to left, each image anchored at its right
     * edge, after turning the requested anchor into the x of the rightmost edge. For example, "12"
     * with a LEFT anchor at x 103 and spacing 2 measures 10, so x becomes 112; '2' is drawn with
     * its right edge at 112 and '1' at 112 - (6 + 1) = 105.
     */
    public final void drawDigits(Image[] images, String digits, int x, int y, int spacing, int anchor) {
        // BOTTOM moves the top up 4 px and VCENTER down 2 px; with neither, y is used as the top
        // edge.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= 4;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y += 2;
        }
        // With a RIGHT anchor neither branch applies and x is already the right edge.
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            x += measureDigits(digits, spacing) - 1;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            int width = measureDigits(digits, spacing);
            x += (width >> 1) + width % 2;
        }
        int cursorX = 0;
        // digits are drawn right to left, each anchored at its right edge
        for (int i = digits.length() - 1; i >= 0; i--) {
            // The step between digits is each digit's width plus 1, whatever spacing was passed.
            graphics.drawImage(images[digits.charAt(i) - '0'], x - cursorX, y, Graphics.TOP | Graphics.RIGHT);
            cursorX += digitWidths[digits.charAt(i) - '0'] + 1;
        }
    }

    /**
     * Adds each digit's width plus spacing and removes the spacing after the last one, so a gap
     * appears only between digits: "12" with spacing 2 gives (2 + 2) + (6 + 2) - 2 = 10. An empty
     * string returns -spacing.
     */
    public final int measureDigits(String digits, int spacing) {
        int totalWidth = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            totalWidth += digitWidths[digits.charAt(i) - '0'] + spacing;
        }
        return totalWidth - spacing;
    }

    /**
     * Centres the end overlay vertically from the wrapped text's line count, so it must run after
     * lineStarts is filled. For example, with 3 lines of 10 px each (height plus spacing) and a 12
     * px title, the content is 42 px, overlayY is (128 - 42) / 2 - 10 = 33, overlayHeight is 62
     * and textTopY is 33 + 10 + 12 = 55.
     */
    public final void layoutOverlay() {
        // The content is centred on the 128 px height and then raised 10 px, the same margin that
        // overlayHeight adds above the title.
        overlayY = (128 - (lineStarts.length * (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing()) + (BugsCanvas.fonts[1].getHeight() + BugsCanvas.fonts[1].getLineSpacing())) >> 1) - 10;
        // 20 px of padding is added in all, 10 above the title and 10 below the last line.
        overlayHeight = lineStarts.length * (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing()) + (BugsCanvas.fonts[1].getHeight() + BugsCanvas.fonts[1].getLineSpacing()) + 20;
        // The body starts one title line below the title at overlayY + 10.
        textTopY = overlayY + 10 + BugsCanvas.fonts[1].getHeight() + BugsCanvas.fonts[1].getLineSpacing();
    }
}
