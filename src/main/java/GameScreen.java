/*
 * Draws every screen outside active play on a 128x128 display: a stepped loading sequence, the
 * intro, the main menu and its text pages, the pause menu, and the new-high-score flow of name
 * entry, submit offer, wait and result. paint picks what to draw from sceneIndex and then from
 * screenSubState or highScoreState, and handleKey changes those same static fields, so each key
 * press shows up on the next paint. Long texts are encoded and wrapped on their first frame and
 * cached in textBytes and lineStarts until a key handler sets them to null. Control leaves this
 * class by setting BugsCanvas.screen and PlayScreen.screenState. The fades draw through
 * directGraphics, which paint refreshes at the start of every frame, so fadeIn and fadeOut must
 * only be called from paint.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The KEYS_0 to KEYS_9 arrays used for name entry are not declared in this class, so they come
 * from the KeyChars interface it implements.
 */
public final class GameScreen implements KeyChars
{
    /**
     * Step of the high-score flow in scene 5: 0 is name entry, 1 is the offer to submit online, 2
     * is waiting for the submit, 3 is the result. The right soft key resets it to 0 when it leaves
     * the scene.
     */
    public static int highScoreState = 0;
    /**
     * Set by the left soft key on the HALL OF FAME page. Together with scoreFetched it picks one
     * of three views in paint: the intro text, the waiting message, or the online table.
     */
    public static boolean scoreFetching ;
    /**
     * Makes sure the waiting frames start only one request thread per visit. The right soft key
     * clears it with the other fetch flags.
     */
    public static boolean scoreThreadStarted ;
    /**
     * paint only reads this flag. Once it and scoreFetching are both true, the online table is
     * drawn and the connection is closed on every such frame.
     */
    public static boolean scoreFetched ;

    /**
     * The wait screen in state 2 moves to state 3 only when this flag and submitCompleted are both
     * true. Both are cleared when a submit starts, so flags left over from an earlier submit
     * cannot end the wait early.
     */
    public static boolean submitFinished;
    public static boolean submitCompleted;
    /**
     * Chooses between the success message and the failure message in state 3.
     */
    public static boolean submitSucceeded;

    /**
     * Multi-tap state for name entry. lastKey is the digit that typed the last character and
     * charIndex is that character's position in the key's letter array.
     */
    public static int lastKey;
    /**
     * Set to 20 on every digit press and lowered by one per frame in name entry. While it is above
     * zero, pressing the same digit again changes the last character instead of adding a new one.
     */
    public static int keyDelay;
    public static int charIndex = 0;
    public static int delayLimit = 100;

    //state variables

    public static int sceneIndex = 0;
    /**
     * In scene 2 this equals the main-menu index that was chosen, so mainMenuItems[screenSubState]
     * is the title of the page being shown. 0 is the menu itself.
     */
    public static int screenSubState = 0;
    /**
     * Selected row of whichever menu is showing. Up and down wrap around at both ends.
     */
    public static int menuIndex = 0;
    /**
     * Holds the entered name from the moment OK is pressed in state 0 until insertScore stores it
     * in state 1.
     */
    public static String pendingName = "";

    public static String resumeLabel = "RESUME" ;
    public static String startLabel = "START" ;

    /**
     * Entry 0 is rewritten on every frame by drawMenu, and entry 3 is rewritten by the sound
     * toggle. The other entries serve as page titles.
     */
    public static String[] mainMenuItems = {startLabel, "INSTRUCTIONS", "CONTROLS", "SOUND", "TOP SCORE", "HALL OF FAME", "CREDITS", "EXIT"};
    /**
     * drawMenu also rewrites entry 0 of this array, following BugsCanvas.state.
     */
    public static String[] pauseMenuItems = {resumeLabel, "NEW GAME", "MAIN MENU"};

    /**
     * Both images are loaded on demand and set to null once their scene ends, so their memory can
     * be reclaimed.
     */
    public static Image introImage;
    public static Image loadingImage;

    //member variables

    public int loadStep = 0;
    /**
     * Encoded text of the current page, shared by every text page and by submit state 1. Null
     * means the next paint encodes and wraps the text again. Handlers therefore clear it when a
     * page is left, so the next page does not draw the previous one's text.
     */
    public byte[] textBytes;
    /**
     * Index of the first wrapped line shown, not a page number. The page number shown is pageIndex
     * / linesPerPage + 1.
     */
    public int pageIndex;
    /**
     * Lines shown per page (6) and the step by which pageIndex moves, so pageIndex stays a
     * multiple of it.
     */
    public int linesPerPage;
    /**
     * Number of pages, rounded up. It is used only in the "n/m" label.
     */
    public int pageCount;
    /**
     * One entry per wrapped line, as returned by wrapText. Its length is the line count that
     * paging is limited to.
     */
    public int[] lineStarts;

    /**
     * Counts frames of "GETTING SCORE ..." before the request thread starts. Ticks 0 to 4 only
     * increment, so the thread starts on the sixth waiting frame, after the message has already
     * been drawn.
     */
    public int scoreWaitTicks = 0;
    /**
     * The name being typed. Key handling keeps it to at most 7 characters.
     */
    public StringBuffer nameBuffer = new StringBuffer();

    //fade effect members

    ScoreRequestThread scoreTask;
    /**
     * Nokia drawing surface for the current frame. It is used for the mirrored background and for
     * the alpha fill in the fades.
     */
    DirectGraphics directGraphics;
    /**
     * Together with polyY, these are the corners of a square covering the whole 128x128 screen,
     * filled by the fades.
     */
    public static final int[] polyX = {0, 128, 128, 0};
    public static final int[] polyY = {0, 0, 128, 128};
    /**
     * Last menu move: 0 is up, 1 is down, 2 is none. drawMenu uses it to animate the arrow on the
     * side that was pressed.
     */
    public int arrowDirection = 2;
    /**
     * ARGB colour of the fade overlay. It starts as fully transparent white and moves in steps of
     * 0x0F alpha.
     */
    public int fadeColor = 0x00FFFFFF;
    /**
     * 0 while fading in, 1 once the overlay is opaque, 2 once fadeOut has brought it back to
     * transparent.
     */
    public int fadePhase = 0;

    /**
     * Labels are picked by index: 0 BACK, 1 CONTINUE, 2 YES, 3 NO, 6 PRESS FIRE, 7 OK, 8 CANCEL.
     */
    public static final String[] buttonLabels =
    {
        "BACK", "CONTINUE", "YES", "NO", "MENU", "PAUSE", "PRESS FIRE", "OK", "CANCEL", "TRY AGAIN"
    };

    /**
     * Indexed as [0 = up, 1 = down][animation frame]. Loaded at load step 9 and used only by
     * drawMenu.
     */
    public static Image[][] arrowImages;
    public static Image bombImage;

    /**
     * Used only to reach owner.play.shiftTimers() when resuming a game.
     */
    BugsCanvas owner;

    /**
     * A failure to load the loading image is ignored here, and loadingImage stays null.
     */
    public GameScreen(BugsCanvas canvas)
    {
        this.owner = canvas;

        try {
            // Loaded here rather than during the load steps because scene 0 draws it on every
            // loading frame, from the first one on.
            loadingImage = Image.createImage("/loading.png");
        }catch (Exception e) {
        }
    }

    /**
     * Draws one frame for the current sceneIndex. It also advances the loading steps, the fades,
     * the blink counter and the submit wait, so these move forward only as frames are painted.
     */
    public final void paint(Graphics g)
    {
        // Fetched again on every frame because the Graphics passed in can differ between calls.
        // fadeIn and fadeOut rely on this value being current.
        this.directGraphics = DirectUtils.getDirectGraphics(g);
        // Scene values handled are 0 loading, 1 intro, 2 main menu, 3 pause and 5 high score. Any
        // other value draws nothing.
        switch (sceneIndex) {
            case 0:
            // One load step runs per frame. If a step throws, the catch returns before loadStep is
            // incremented, so the same step is tried again on the next frame.
            try {
                //drawing loading screen and progress bar
                g.drawImage(loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                switch (this.loadStep) {
                    case 0:
                        // Settings are read before the sound label is chosen.
                        // BugsCanvas.soundEnabled is the sound switch here and in the SOUND menu
                        // entry: true means volume 100; false stops all sounds and mutes.
                        ScoreStore.loadRecords();
                        SoundManager.loadSounds();

                        if (BugsCanvas.soundEnabled) {
                            mainMenuItems[3] = "SOUND ON";
                            SoundManager.setVolume(100);
                        } else {
                            mainMenuItems[3] = "SOUND OFF";
                            SoundManager.stopAll();
                            SoundManager.setVolume(0);
                        }
                        break;
                    case 1:
                        BugsCanvas.background = Image.createImage("/bg.png");
                        bombImage = Image.createImage("/bgBomb.png");
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        // The array is created here and filled at step 7. Nothing may draw text
                        // before step 7 has run, and scene 0 draws none.
                        BugsCanvas.fonts = new BitmapFont[2];
                        break;
                    case 7:
                        // glyphChars and glyphWidths are parallel arrays with 57 entries each, one
                        // per glyph, matching the last row end of 56 in ranges.
                        byte[] glyphChars = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 63, 38, 33, 47, 40, 41, 42, 45, 35, 37, 36, 58, 59, 44, 95, 39, 46, -87, 64, 96, 124};

                        byte[] glyphWidths = {8, 6, 6, 6, 5, 5, 6, 6, 1, 5, 6, 5, 7, 6, 6, 6, 6, 6, 6, 5, 6, 7, 8, 7, 7, 6, 6, 2, 6, 5, 6, 6, 6, 6, 6, 6, 5, 
                            6, 1, 5, 2, 2, 5, 4, 5, 5, 5, 1, 2, 2, 5, 2, 1, 7, 7, 1, 1};

                        // Heights are set only for the first glyph of each row below. The loop
                        // copies them to the rest of the row.
                        byte[] glyphHeights = new byte[glyphChars.length];

                        // last glyph index of each row in the font image
                        int[] ranges = {17, 25, 35, 56};

                        int[] glyphX = new int[glyphChars.length];
                        int[] glyphY = new int[glyphChars.length];

                        // The rows start at y 0, 7, 13 and 19: each start is the previous start
                        // plus that row's height, for example 0 + 7 = 7 and 7 + 6 = 13.
                        glyphHeights[0] = 7;
                        glyphHeights[(ranges[0] + 1)] = 6;
                        glyphHeights[(ranges[1] + 1)] = 6;
                        glyphHeights[(ranges[2] + 1)] = 6;

                        glyphX[0] = ( 0);
                        glyphX[(ranges[0] + 1)] = ( 0);
                        glyphX[(ranges[1] + 1)] = ( 0);
                        glyphX[(ranges[2] + 1)] = ( 0);

                        glyphY[0] = (0);
                        glyphY[(ranges[0] + 1)] = (7);
                        glyphY[(ranges[1] + 1)] = (13);
                        glyphY[(ranges[2] + 1)] = (19);

                        // Each glyph takes its row's height and y, and sits one pixel to the right
                        // of the previous glyph. For example, glyph 1 gets x = 0 + 8 + 1 = 9 and
                        // glyph 2 gets x = 9 + 6 + 1 = 16.
                        int rangeStart = 0;
                        for (int range = 0; range < ranges.length; range++) {
                            for (int glyph = rangeStart + 1; glyph <= ranges[range]; glyph++) {
                                glyphHeights[glyph] = glyphHeights[rangeStart];
                                glyphX[glyph] = (glyphX[(glyph - 1)] + glyphWidths[(glyph - 1)] + 1);
                                glyphY[glyph] = (glyphY[rangeStart]);
                            }
                            // The inner loop starts one past rangeStart, so the row starts seeded
                            // above are never overwritten.
                            rangeStart = ranges[range] + 1;
                        }

                        // Both fonts share every metric and differ only in their image. fonts[1]
                        // is used for highlighted text.
                        BugsCanvas.fonts[0] = new BitmapFont("/textFont.png", (byte) 7, (byte) 4, glyphChars, glyphWidths, glyphHeights, glyphX, glyphY, (byte) 36, (byte) 1, 128, 128);

                        BugsCanvas.fonts[1] = new BitmapFont("/textFontGreen.png", (byte) 7, (byte) 4, glyphChars, glyphWidths, glyphHeights, glyphX, glyphY, (byte) 36, (byte) 1, 128, 128);
                        break;
                    case 8:
                        break;
                    case 9:
                        arrowImages = new Image[2][2];

                        arrowImages[0][0] = Image.createImage("/arrowUp1.png");
                        arrowImages[0][1] = Image.createImage("/arrowUp2.png");
                        arrowImages[1][0] = Image.createImage("/arrowDown1.png");
                        arrowImages[1][1] = Image.createImage("/arrowDown2.png");
                        break;
                    default:
                        break;
                }
                g.setColor(255, 255, 255);
                // The bar is drawn before the increment, so it trails one step behind the load.
                // Step 5 gives 128 * 5 / 10 = 64 px, and step 10 gives the full 128 px.
                g.fillRect(0, 118, 128 * this.loadStep / 10, 2);
                // Steps 0 to 9 run a load case. At 10, the default case runs and the fade takes
                // over.
                if (this.loadStep < 10) {
                    this.loadStep += 1;

                } else {
                    // After step 10 the screen fades to opaque white. The frame after fadePhase
                    // reaches 1 draws it once more, drops the loading image and starts the intro.
                    if (this.fadePhase == 0) {
                        fadeIn();
                    } else {
                        fadeIn();
                        loadingImage = null;
                        sceneIndex = 1;
                    }
                    return;
                }
                return;
            } catch (Exception e) {
                // The error is printed and the frame ends. loadStep is unchanged, so the failing
                // step is retried.
                System.out.println("intro scene = " + sceneIndex + " intLoad:" + loadStep + " Error = " + e);
                return;
            }
            // Intro scene. It stays until FIRE or 5 is pressed, even after the fade has finished.
            case 1:
                if (introImage == null)
                    try {
                        introImage = Image.createImage("/introBg.png");
                    } catch (Exception e) {
                        System.out.println("Can't create intro image:" + e.toString());
                    }
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                // Black strip along the bottom 15 pixels, behind the blinking PRESS FIRE text.
                g.setColor(0, 0, 0);
                g.fillRect(0, 113, 128, 15);

                // Here the blink counter cycles 0-3, so PRESS FIRE changes font every two frames.
                BugsCanvas.blinkCounter += 1;
                BugsCanvas.blinkCounter %= 4;
                if (BugsCanvas.blinkCounter < 2)
                    BugsCanvas.fonts[1].drawString(g, buttonLabels[6], 64, 126, 65, true);
                else {BugsCanvas.fonts[0].drawString(g, buttonLabels[6], 64, 126, 65, true);}


                // fadePhase is 1 when the intro first appears, so this fades out the loading
                // overlay. fadeOut never sets 0, so the second test cannot also run in the same
                // frame.
                if (this.fadePhase == 1) {
                    fadeOut();
                }
                if (this.fadePhase == 0){
                    fadeIn();

                    if (this.fadePhase == 1)
                    {
                        introImage = null;
                        sceneIndex = 2;
                    }
                }
                break;
            case 2:
                switch (screenSubState)
                {
                    case 0:
                	g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // mirrored copy of the background on the right half
        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(bombImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
        drawMenu(g, mainMenuItems, menuIndex, 64, 100, 17);
        // fadePhase is still 1 here only when FIRE skipped the intro before its fade-out had
        // finished. The menu then completes the fade-out.
        if (this.fadePhase == 1) {
            fadeOut();
        }
                        break;
                    case 1:

                        // Built on the first frame of the page and kept until a key handler sets
                        // textBytes to null.
                        if (this.textBytes == null) {
                            this.pageIndex = 0;
                            this.linesPerPage = 6;
                            this.textBytes = BugsCanvas.fonts[0].encodeText("A GIANT BUG HAS LAID EGGS IN THE NEARBY FACTORY. THEY HAVE HATCHED AND HAVE OVERRUN THE ENTIRE AREA! USE YOUR EXPERT BOMBING SKILLS AND RID THE FACTORY OF THIS CREEPY MENACE.^^EXPLODE YOUR BOMBS TO DECIMATE ALL THE BUGS WITHIN THE STIPULATED TIME TO UNLOCK THE NEXT LEVEL. DESTROY THE GIANT BUG QUEEN IN THE LAST LEVEL TO WIN THE GAME AND MAKE THE PLACE BUG FREE FOREVER!");

                            // Lines are wrapped to 118 pixels, which leaves a 5-pixel margin on
                            // each side of the 128-pixel screen.
                            this.lineStarts = BugsCanvas.fonts[0].wrapText(this.textBytes, 118);
                            // Ceiling division. For example, 14 lines at 6 per page gives 14/6 =
                            // 2, plus 1 for the remainder: 3 pages.
                            this.pageCount = (this.lineStarts.length / this.linesPerPage + (this.lineStarts.length % this.linesPerPage == 0 ? 0 : 1));
                        }

                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
                        // Title taken from the menu, because screenSubState equals the index of
                        // the chosen item.
                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[0], 128 - 2, 128 - 2, 68, true);
                        BugsCanvas.fonts[0].drawLines(g, this.textBytes, this.lineStarts, 5, 40, this.pageIndex, this.linesPerPage, 34, true);

                        // Java evaluates left to right, so pageIndex / linesPerPage + 1 is integer
                        // arithmetic before the string join. pageIndex 12 with 6 lines per page
                        // shows "3/".
                        BugsCanvas.fonts[0].drawString(g, this.pageIndex / this.linesPerPage + 1 + "/" + this.pageCount, 64, 128 - 6, 65, true);
                        break;
                    case 2:
                        if (this.textBytes == null) {
                            this.pageIndex = 0;
                            this.linesPerPage = 6;
                            this.textBytes = BugsCanvas.fonts[0].encodeText("PRESS 2/UP TO MOVE UP^PRESS 4/LEFT TO MOVE LEFT^PRESS 6/RIGHT TO MOVE RIGHT^PRESS 8/DOWN TO MOVE DOWN^PRESS 5/FIRE TO PLANT BOMB^PRESS RIGHT SOFT KEY TO PAUSE THE GAME");

                            this.lineStarts = BugsCanvas.fonts[0].wrapText(this.textBytes, 118);
                            this.pageCount = (this.lineStarts.length / this.linesPerPage + (this.lineStarts.length % this.linesPerPage == 0 ? 0 : 1));
                        }


                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);

                        BugsCanvas.fonts[0].drawString(g, buttonLabels[0], 128 - 2, 128 - 2, 68, true);
                        BugsCanvas.fonts[0].drawLines(g, this.textBytes, this.lineStarts, 5, 40, this.pageIndex, this.linesPerPage, 34, true);
                        BugsCanvas.fonts[0].drawString(g, this.pageIndex / this.linesPerPage + 1 + "/" + this.pageCount, 64, 128 - 6, 65, true);

                        break;
                    // SOUND never opens a page, because FIRE on menu index 3 toggles the sound in
                    // place and leaves screenSubState at 0.
                    case 3:
                        break;
                    case 4:
                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 4, 33, true);
                        // The local table is drawn entirely by ScoreStore. This page only adds the
                        // title and BACK.
                        ScoreStore.drawLocalScores(g);

                        BugsCanvas.fonts[0].drawString(g, buttonLabels[0], 128 - 2, 128 - 2, 68, true);
                        break;
                    // HALL OF FAME page, shown in three phases chosen by scoreFetching and
                    // scoreFetched: intro text, waiting message, online table.
                    case 5:
                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        if ((!scoreFetching) && (!scoreFetched)) {
                            if (this.textBytes == null) {
                                this.pageIndex = 0;
                                this.linesPerPage = 6;
                                this.textBytes = BugsCanvas.fonts[0].encodeText("LIST OF TOP 10 PLAYERS AND THEIR SCORE. DOWNLOADING DATA MAY TAKE SOME TIME. ^^THIS FUNCTIONALITY IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.");

                                this.lineStarts = BugsCanvas.fonts[0].wrapText(this.textBytes, 118);
                                this.pageCount = (this.lineStarts.length / this.linesPerPage + (this.lineStarts.length % this.linesPerPage == 0 ? 0 : 1));
                            }
                            // Shown until the left soft key sets scoreFetching.
                            BugsCanvas.fonts[0].drawLines(g, this.textBytes, this.lineStarts, 64, 40, this.pageIndex, this.linesPerPage, 33, true);

                            BugsCanvas.fonts[0].drawString(g, this.pageIndex / this.linesPerPage + 1 + "/" + this.pageCount, 64, 128 - 10, 65, true);
                        } else if ((scoreFetching) && (!scoreFetched)) {
                            BugsCanvas.fonts[0].drawString(g, "GETTING SCORE ...", 64, 64, 17, true);

                            // The thread is started here, inside paint, once scoreWaitTicks has
                            // counted the waiting frames.
                            if (scoreWaitTicks < 5)
                                scoreWaitTicks += 1;
                            else if (!scoreThreadStarted) {
                                scoreTask = new ScoreRequestThread(0);

                                scoreTask.start();
                                scoreThreadStarted = true;
                            }

                        } else if ((scoreFetching) && (scoreFetched)) {
                            // Runs on every frame while the table is shown, closing the request
                            // connection and dropping the thread reference each time.
                            ScoreRequestThread.closeConnection();
                            scoreTask = null;

                            BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 4, 33, true);
                            ScoreStore.drawOnlineScores(g);
                        }

                        // CONTINUE and the page title are drawn only until results arrive. The
                        // results view draws its own title higher up, at y 4.
                        if (!scoreFetched) {
                            BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);
                            BugsCanvas.fonts[0].drawString(g, buttonLabels[1], 0 + 2, 128 - 2, 66, true);
                        }

                        BugsCanvas.fonts[0].drawString(g, buttonLabels[0], 128 - 2, 128 - 2, 68, true);
                        break;
                    case 6:
                        if (this.textBytes == null) {
                            this.pageIndex = 0;
                            this.linesPerPage = 6;
                            this.textBytes = BugsCanvas.fonts[0].encodeText("BUGS BOMBER^SUPPORT & INFORMATION :^GAMES@^STUDIO.EXAMPLE^WWW.STUDIO.EXAMPLE^\u00a9 STUDIO PVT. LTD.^^CREDITS :^GAME PRODUCER :^JOHN DOE^CREATIVE DIRECTOR :^JANE ROE^^CONCEPT WRITER:^ALEX GRAY^^ART DIRECTOR :^SAM BLAKE^^GRAPHICS DESIGNER :^CHRIS LANE^^TEAM LEADER :^PAT MORGAN^^PROGRAMMER :^LEE PARKER^^TESTER :^DANA FOX");

                            this.lineStarts = BugsCanvas.fonts[0].wrapText(this.textBytes, 118);
                            this.pageCount = (this.lineStarts.length / this.linesPerPage + (this.lineStarts.length % this.linesPerPage == 0 ? 0 : 1));
                        }

                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[0], 128 - 2, 128 - 2, 68, true);
                        BugsCanvas.fonts[0].drawLines(g, this.textBytes, this.lineStarts, 64, 40, this.pageIndex, this.linesPerPage, 33, true);
                        BugsCanvas.fonts[0].drawString(g, this.pageIndex / this.linesPerPage + 1 + "/" + this.pageCount, 64, 128 - 6, 65, true);
                        break;
                    // Exit confirmation. The left soft key (YES) sets BugsCanvas.screen to 2, and
                    // the right soft key (NO) returns to the menu.
                    case 7:
                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);
                        BugsCanvas.fonts[0].drawString(g, "DO YOU REALLY", 64, 59, 65, true);
                        BugsCanvas.fonts[0].drawString(g, "WANT TO EXIT?", 64, 69, 33, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[2], 0 + 2, 128 - 2, 66, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[3], 128 - 2, 128 - 2, 68, true);

                        break;
                    case 8:
                        break;
                    default:
                        break;
                }

                break;
            // Pause scene. The white fill remains visible for sub-states that draw nothing.
            case 3:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 128, 128);

                switch (screenSubState) {
                    case 0:
                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        g.drawImage(bombImage, 64, 5, Graphics.TOP | Graphics.HCENTER);
                        // Uses the same layout as the main menu but with the pause items. drawMenu
                        // rewrites entry 0 to START or RESUME.
                        drawMenu(g, pauseMenuItems, menuIndex, 64, 100, 17 );
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                        BugsCanvas.fonts[1].drawString(g, mainMenuItems[screenSubState], 64, 10, 33, true);
                        BugsCanvas.fonts[0].drawString(g, "DO YOU REALLY", 64, 59, 65, true);
                        BugsCanvas.fonts[0].drawString(g, "WANT TO EXIT?", 64, 69, 33, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[2], 0 + 2, 128 - 2, 66, true);
                        BugsCanvas.fonts[0].drawString(g, buttonLabels[3], 128 - 2, 128 - 2, 68, true);


                        break;
                    case 8:
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                g.drawImage(BugsCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                directGraphics.drawImage(BugsCanvas.background, 127, 0, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                // Name entry. While the name is shorter than 7 characters, keyDelay counts down
                // once per frame. At 7 characters it stops counting, so only the key that typed
                // the last character can still change it.
                if (highScoreState == 0) {
                    if ((this.nameBuffer.length() < 7) && (keyDelay > 0)) {
                        keyDelay -= 1;
                    }
                    int y = 0;

                    BugsCanvas.fonts[0].drawString(g, "YOU HAVE A NEW", 64, 20, 33, true);
                    // The rows are laid out one font height plus line spacing apart, starting at y
                    // 20.
                    y += 20 + (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing());

                    BugsCanvas.fonts[0].drawString(g, "HIGH SCORE !!!", 64, y, 33, true);
                    y += (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing());

                    // The score shown is BugsCanvas.finalScore, the same value that insertScore
                    // stores.
                    BugsCanvas.fonts[0].drawString(g, "SCORE : " + BugsCanvas.finalScore, 64, y, 33, true);
                    // Because + binds tighter than <<, this adds (height + spacing) * 2, which
                    // leaves a blank row before the prompt.
                    y += (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing() << 1);

                    BugsCanvas.fonts[0].drawString(g, "ENTER  YOUR  NAME", 64, y, 33, true);
                    y += (BugsCanvas.fonts[0].getHeight() + BugsCanvas.fonts[0].getLineSpacing());

                    g.setColor(255, 255, 255);

                    // The input box spans x 14 to 114. Its height is one font height plus twice
                    // the line spacing.
                    g.drawRect(14, y, 100, BugsCanvas.fonts[0].getHeight() + (BugsCanvas.fonts[0].getLineSpacing() << 1));

                    // Here the shared blink counter cycles through 0 to 10, unlike the 0 to 3
                    // cycle used elsewhere. The cursor below is therefore visible on 7 of every 11
                    // frames.
                    BugsCanvas.blinkCounter += 1;

                    if (BugsCanvas.blinkCounter > 10) {
                        BugsCanvas.blinkCounter = 0;
                    }

                    BugsCanvas.fonts[0].drawString(g, this.nameBuffer.toString(), 19, y + BugsCanvas.fonts[0].getLineSpacing() + 1, 34, true);

                    // blinking cursor after the entered name
                    if (BugsCanvas.blinkCounter < 7) {
                        // The cursor x is the name's left edge plus the name's pixel width, so the
                        // cursor follows the last character.
                        BugsCanvas.fonts[0].drawString(g, "_", 19 + BugsCanvas.fonts[0].stringWidth(this.nameBuffer.toString()), y + BugsCanvas.fonts[0].getLineSpacing(), 34, true);
                    }

                    BugsCanvas.fonts[0].drawString(g, buttonLabels[7], 0 + 2, 128 - 2, 66, true);
                    BugsCanvas.fonts[0].drawString(g, buttonLabels[8], 128 - 2, 128 - 2, 68, true);

                }
                else if (highScoreState == 1) {
                    if (this.textBytes == null) {
                        this.pageIndex = 0;
                        this.linesPerPage = 6;
                        this.textBytes = BugsCanvas.fonts[0].encodeText("WANNA COMPETE WITH OTHER GAMERS? SUBMIT YOUR SCORE NOW ...^^(NOTE: THIS FUNCTION IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS & OPERATOR NETWORKS.)");

                        this.lineStarts = BugsCanvas.fonts[0].wrapText(this.textBytes, 118);
                        this.pageCount = (this.lineStarts.length / this.linesPerPage + (this.lineStarts.length % this.linesPerPage == 0 ? 0 : 1));
                    }

                    BugsCanvas.fonts[0].drawLines(g, this.textBytes, this.lineStarts, 64, 40, this.pageIndex, this.linesPerPage, 33, true);

                    BugsCanvas.fonts[0].drawString(g, buttonLabels[2], 0 + 2, 128 - 2, 66, true);
                    BugsCanvas.fonts[0].drawString(g, buttonLabels[3], 128 - 2, 128 - 2, 68, true);
                    BugsCanvas.fonts[0].drawString(g, this.pageIndex / this.linesPerPage + 1 + "/" + this.pageCount, 64, 128 - 6, 65, true);
                } else if (highScoreState == 2) {
                    // Two lines are placed around y 64: the first ends half a line spacing above
                    // the middle, and the second starts half a line spacing below it.
                    BugsCanvas.fonts[0].drawString(g, "SUBMITTING SCORE...", 64, 64 - BugsCanvas.fonts[0].getHeight() - (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);
                    BugsCanvas.fonts[0].drawString(g, "PLEASE WAIT...", 64, 64 + (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);

                    BugsCanvas.fonts[0].drawString(g, buttonLabels[8], 128 - 2, 128 - 2, 68, true);

                    // Reaching state 3 happens only here, during a paint. Neither flag is set in
                    // this class.
                    if ((submitFinished) && (submitCompleted)) {
                        highScoreState = 3;
                    }
                }
                else if (highScoreState == 3) {
                    if (submitSucceeded) {
                        BugsCanvas.fonts[0].drawString(g, "SCORE SUCCESSFULLY", 64, 64 - BugsCanvas.fonts[0].getHeight() - (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);
                        BugsCanvas.fonts[0].drawString(g, "SUBMITTED.", 64, 64 + (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);
                    } else {
                        BugsCanvas.fonts[0].drawString(g, "SCORE NOT", 64, 64 - BugsCanvas.fonts[0].getHeight() - (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);
                        BugsCanvas.fonts[0].drawString(g, "SUBMITTED", 64, 64 + (BugsCanvas.fonts[0].getLineSpacing() >> 1), 33, true);
                    }

                    BugsCanvas.fonts[0].drawString(g, buttonLabels[7], 128 - 2, 128 - 2, 68, true);
                }
                break;
        }
    }

    /**
     * Applies one key press by changing shared state. Nothing is drawn here, and the next paint
     * shows the result.
     */
    public final void handleKey(int keyCode)
    {
        // Negative codes are the navigation and soft keys as labelled. Arrows and their digit
        // twins share the menu logic, but in scene 5 the digits type letters while the arrows
        // page the submit text.
        switch (keyCode)
        {
            // Menu rows wrap around: moving up from row 0 of the 8-item main menu selects row 7.
            case -1:	/* UP */
                if (sceneIndex == 2)
                {
                    if (screenSubState == 0) {
                        if (menuIndex > 0) {
                            menuIndex -= 1;
                        } else {
                            menuIndex = (mainMenuItems.length - 1);
                        }
                        arrowDirection = 0;
                    } else if ((screenSubState == 1) || (screenSubState == 2) || (screenSubState == 5) || (screenSubState == 6)) {
                        // Pages back by one page and stops at the first line.
                        this.pageIndex -= this.linesPerPage;
                        if (this.pageIndex < 0) {
                            this.pageIndex = 0;
                        }
                    }
                } else if (sceneIndex == 3) {
                    if (screenSubState == 0) {
                        if (menuIndex > 0) {
                            menuIndex -= 1;
                        } else {
                            menuIndex = (pauseMenuItems.length - 1);
                        }
                        arrowDirection = 0;
                    }
                } else if (sceneIndex == 5) {
                    // In scene 5, the arrow keys only page the submit text in state 1. Name entry
                    // uses the digit keys.
                    if (highScoreState == 1) {
                        this.pageIndex -= this.linesPerPage;
                        if (this.pageIndex < 0) {
                            this.pageIndex = 0;
                        }
                    }
                }

                break;
            // Acts like the up key in scenes 2 and 3, but in scene 5 it types letters.
            case Canvas.KEY_NUM2:	/* 2 / UP */
                if (sceneIndex == 2) {
                    if (screenSubState == 0) {
                        if (menuIndex > 0) {
                            menuIndex -= 1;
                        } else {
                            menuIndex = (mainMenuItems.length - 1);
                        }
                        arrowDirection = 0;
                    } else if ((screenSubState == 1) || (screenSubState == 2) || (screenSubState == 5) || (screenSubState == 6)) {
                        this.pageIndex -= this.linesPerPage;
                        if (this.pageIndex < 0) {
                            this.pageIndex = 0;
                        }
                    }
                } else if (sceneIndex == 3) {
                    if (screenSubState == 0) {
                        if (menuIndex > 0) {
                            menuIndex -= 1;
                        } else {
                            menuIndex = (pauseMenuItems.length - 1);
                        }

                        arrowDirection = 0;
                    }
                } else if (sceneIndex == 5) {
                    if (highScoreState == 0) {
                        // Multi-tap: a new character is added when there is room and either the
                        // previous key was different or the delay has run out. For example,
                        // pressing 2 twice quickly adds KEYS_2[0] and then replaces it with
                        // KEYS_2[1].
                        if ((nameBuffer.length() < 7) && ((lastKey != 2) || ((lastKey == 2) && (keyDelay == 0))))
                        {
                            lastKey = 2;
                            charIndex = 0;
                            nameBuffer.append(KEYS_2[charIndex]);
                       } else if ((nameBuffer.length() < 7) || ((nameBuffer.length() == 7) && (lastKey == 2) && (keyDelay > 0))) {

                            // After the key's last letter, the cycle wraps back to index 0.
                            if (charIndex < KEYS_2.length - 1) {
                                charIndex += 1;
                            } else {
                                charIndex = 0;
                            }
                            this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_2[charIndex]);
                        }
                        // Reset on every press in name entry, even one that changed nothing, which
                        // keeps the current cycle open.
                        keyDelay = 20;
                    }
                }
                break;
            case Canvas.KEY_NUM8:	/* 8 / DOWN */
                if (sceneIndex == 2) {
                    if (screenSubState == 0) {
                        if (menuIndex < mainMenuItems.length - 1) {
                            menuIndex += 1;
                        } else {
                            menuIndex = 0;
                        }
                        arrowDirection = 1;
                    } else if ((screenSubState == 1) || (screenSubState == 2) || (screenSubState == 5) || (screenSubState == 6)) {
                        // Pages forward; if that passes the last entry, it steps back. For
                        // example, with 12 lines, 6 + 6 = 12 is undone and pageIndex stays 6.
                        this.pageIndex += this.linesPerPage;
                        // The limit is the number of wrapped lines. For example, 14 lines allow
                        // pageIndex values of 0, 6 and 12.
                        if (this.pageIndex >= this.lineStarts.length) {
                            this.pageIndex -= this.linesPerPage;
                        }
                    }
                } else if (sceneIndex == 3) {
                    if (screenSubState == 0) {
                        if (menuIndex < pauseMenuItems.length - 1) {
                            menuIndex += 1;
                        } else {
                            menuIndex = 0;
                        }

                        arrowDirection = 1;
                    }
                }
                else if (sceneIndex == 5) {
                    // Same multi-tap logic as for key 2, using KEYS_8 and lastKey 8.
                    if (highScoreState == 0) {
                        if ((nameBuffer.length() < 7) &&
                                ((lastKey != 8) || ((lastKey == 8) && (keyDelay == 0))))
                        {
                            lastKey = 8;
                            charIndex = 0;
                            nameBuffer.append(KEYS_8[charIndex]);
                        } else if ((nameBuffer.length() < 7) || ((nameBuffer.length() == 7) && (lastKey == 8) && (keyDelay > 0))) {
                            if (charIndex < KEYS_8.length - 1) {
                                charIndex += 1;
                            } else {
                                charIndex = 0;
                            }
                            nameBuffer.setCharAt(nameBuffer.length() - 1, KEYS_8[charIndex]);
                        }
                        keyDelay = 20;
                    }
                }

                break;
            case -2:	/* DOWN */
                if (sceneIndex == 2) {
                    if (screenSubState == 0) {
                        if (menuIndex < mainMenuItems.length - 1) {
                            menuIndex += 1;
                        } else {
                            menuIndex = 0;
                        }
                        arrowDirection = 1;
                    } else if ((screenSubState == 1) || (screenSubState == 2) || (screenSubState == 5) || (screenSubState == 6)) {
                        this.pageIndex += this.linesPerPage;
                        if (this.pageIndex >= this.lineStarts.length) {
                            this.pageIndex -= this.linesPerPage;
                        }
                    }
                } else if (sceneIndex == 3) {
                    if (screenSubState == 0) {
                        if (menuIndex < pauseMenuItems.length - 1) {
                            menuIndex += 1;
                        } else {
                            menuIndex = 0;
                        }

                        arrowDirection = 1;
                    }
                } else if (sceneIndex == 5)
                    if (highScoreState == 1) {
                        this.pageIndex += this.linesPerPage;
                        if (this.pageIndex >= this.lineStarts.length) {
                            this.pageIndex -= this.linesPerPage;
                        }
                    }
                break;
            // In scene 5 name entry this deletes the last character. Clearing keyDelay makes the
            // next digit add a new character instead of cycling.
            case -3:

                if (sceneIndex == 2) {
                break;
                }else if (sceneIndex == 5) {
                if ((highScoreState == 0) && (nameBuffer.length() > 0)) {
                nameBuffer.setLength(nameBuffer.length() - 1);
                keyDelay = 0;
                }
                }
                break;
            case -4:
                break;
            // FIRE on the intro jumps straight to the menu, whatever the fade has reached.
            case -5:	/* FIRE */

                if (sceneIndex == 1)
                {
                   sceneIndex = 2;
                } else if (sceneIndex == 2) {
                    // Menu index 3 toggles the sound in place, with the same volume handling as
                    // load step 0.
                    if ((screenSubState == 0) && (menuIndex == 3)) {
                        BugsCanvas.soundEnabled = !BugsCanvas.soundEnabled;

                        if (BugsCanvas.soundEnabled) {
                            mainMenuItems[3] = "SOUND ON";
                            SoundManager.setVolume(100);
                        } else {
                            mainMenuItems[3] = "SOUND OFF";
                            SoundManager.stopAll();
                            SoundManager.setVolume(0);
                        }
                    } else {
                        // Any other row opens its page. Row 0 leaves for play: BugsCanvas.state 0
                        // selects screenState 9, and any other state first shifts the play timers
                        // and selects 4.
                        screenSubState = menuIndex;
                        if (screenSubState == 0) {
                            this.arrowDirection = 2;

                            if (BugsCanvas.state == 0) {
                                PlayScreen.screenState = 9;
                            } else {
                                this.owner.play.shiftTimers();
                                PlayScreen.screenState = 4;
                            }
                            BugsCanvas.screen = 1;
                        }
                    }
                } else if (sceneIndex == 3) {
                    // Pause rows: 0 resumes (timers shifted, screenState 4), 1 starts again
                    // (screenState 9), 2 returns to the main menu with its first row selected.
                    screenSubState = menuIndex;
                    if (screenSubState == 0) {
                        this.owner.play.shiftTimers();
                        PlayScreen.screenState = 4;
                        BugsCanvas.screen = 1;
                    } else if (screenSubState == 1) {
                            PlayScreen.screenState = 9;
                            BugsCanvas.screen = 1;
                        }
                        else if (screenSubState == 2) {
                        menuIndex = 0;
                        screenSubState = 0;
                        sceneIndex = 2;
                    }

                    this.arrowDirection = 2;
                }

                break;
            case -6:	/* LEFT SOFT KEY */

                // On HALL OF FAME this only sets scoreFetching. paint then shows the waiting
                // message and starts the thread after the wait ticks.
                if (sceneIndex == 2) {
                    if (screenSubState == 5) {
                        if (!scoreFetching) {
                            scoreFetching = true;
                        }
                    } else if (screenSubState == 7) {
                    BugsCanvas.screen = 2;
                }
                } else if (sceneIndex == 3) {
                    if (screenSubState == 7) {
                    BugsCanvas.screen = 2;
                }
                }
                else if (sceneIndex == 5) {
                    // OK is accepted only with a non-empty name. The buffer is emptied and
                    // keyDelay cleared, so a later entry starts fresh.
                    if (highScoreState == 0) {
                        if (nameBuffer.length() > 0)
                        {
                            pendingName = nameBuffer.toString();
                            nameBuffer.setLength(0);
                            keyDelay = 0;
                            highScoreState = 1;
                        }
                    }
                    else if (highScoreState == 1) try {
                    // The score is saved locally first, then request thread 1 starts. state goes
                    // to 0 so the menu offers START again. The completion flags of an earlier
                    // submit are cleared so the wait screen waits for this one.
                    highScoreState = 2;
                    submitFinished = submitCompleted = false;
                    // Cleared so that any later text page re-encodes its own text instead of
                    // showing the submit note.
                    textBytes = null;
                    lineStarts = null;

                    ScoreStore.insertScore(pendingName, BugsCanvas.finalScore);

                    scoreTask = new ScoreRequestThread(1);
                    scoreTask.start();
                    BugsCanvas.state = 0;
                } catch (Exception e) {System.out.println("Softkey1 error " + e);
                }
                }
                break;
            // In scene 2, every page returns to the menu. The HALL OF FAME flags are reset so the
            // next visit starts from the intro text.
            case -7:	/* RIGHT SOFT KEY */
                if (sceneIndex == 2)
                {
                    if (screenSubState == 5) {
                    scoreWaitTicks = 0;
                    scoreFetched = false;
                    scoreThreadStarted = false;
                    scoreFetching = false;
                }  this.textBytes = null;
                    this.lineStarts = null;

                    screenSubState = 0;
                } else if (sceneIndex == 5) {
                    if (highScoreState == 1) {
                        ScoreStore.insertScore(pendingName, BugsCanvas.finalScore);
                    }
                    textBytes = null;
                    lineStarts = null;
                    highScoreState = 0;
                    sceneIndex = 2;
                    screenSubState = 0;
                    // State 0 makes the menu show START rather than RESUME.
                    BugsCanvas.state = 0;
                }
                break;
            // Same effect as key -3 during name entry.
            case -8:	/* CLEAR */

                if ((sceneIndex == 5) &&
                        (highScoreState == 0) && (nameBuffer.length() > 0)) {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                    keyDelay = 0;
                }
                break;
            // Keys 0, 1, 3, 4 and 7 act only during name entry, using the same multi-tap logic as
            // key 2 with their own letter arrays.
            case Canvas.KEY_NUM0:	/* 0 */

                if ((sceneIndex == 5) &&
                        (highScoreState == 0)) {
                    if ((nameBuffer.length() < 7) &&
                            ((lastKey != 0) || ((lastKey == 0) && (keyDelay == 0))))  {
                        lastKey = 0;
                        charIndex = 0;

                        this.nameBuffer.append(KEYS_0[charIndex]);
                    }
                    else if ((nameBuffer.length() < 7) || ((nameBuffer.length() == 7) && (lastKey == 0) && (keyDelay > 0))) {
                        if (charIndex < KEYS_0.length - 1) {
                            charIndex += 1;
                        } else {
                            charIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, KEYS_0[charIndex]);
                    }

                    keyDelay = 20;
                }
                break;
            case Canvas.KEY_NUM1:	/* 1 */

                if ((sceneIndex == 5) &&
                        (highScoreState == 0)) {
                    if ((nameBuffer.length() < 7) &&
                            ((lastKey != 1) || ((lastKey == 1) && (keyDelay == 0))))  {
                        lastKey = 1;
                        charIndex = 0;
                        nameBuffer.append(KEYS_1[charIndex]);
                    }
                    else if ((nameBuffer.length() < 7) || ((nameBuffer.length() == 7) && (lastKey == 1) && (keyDelay > 0))) {
                        if (charIndex < KEYS_1.length - 1) {
                            charIndex += 1;
                        } else {
                            charIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, KEYS_1[charIndex]);
                    }

                    keyDelay = 20;
                }
                break;
            case Canvas.KEY_NUM3:
                if ((sceneIndex == 5) &&
                        (highScoreState == 0)) {
                    if ((this.nameBuffer.length() < 7) &&
                            ((lastKey != 3) || ((lastKey == 3) && (keyDelay == 0))))  {
                        lastKey = 3;
                        charIndex = 0;
                        this.nameBuffer.append(KEYS_3[charIndex]);
                    }
                    else if ((this.nameBuffer.length() < 7) || ((this.nameBuffer.length() == 7) && (lastKey == 3) && (keyDelay > 0))) {
                        if (charIndex < KEYS_3.length - 1) {
                            charIndex += 1;
                        } else {
                            charIndex = 0;
                        }
                        this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_3[charIndex]);
                    }

                    keyDelay = 20;
                }
                break;
            case Canvas.KEY_NUM4:
                if ((sceneIndex == 5) &&
                        (highScoreState == 0)) {
                    if ((this.nameBuffer.length() < 7) &&
                            ((lastKey != 4) || ((lastKey == 4) && (keyDelay == 0)))) {
                        lastKey = 4;
                        charIndex = 0;
                        this.nameBuffer.append(KEYS_4[charIndex]);
                    }
                    else if ((this.nameBuffer.length() < 7) || ((this.nameBuffer.length() == 7) && (lastKey == 4) && (keyDelay > 0))) {
                        if (charIndex < KEYS_4.length - 1) {
                            charIndex += 1;
                        } else {
                            charIndex = 0;
                        }
                        this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_4[charIndex]);
                    }
                    keyDelay = 20;
                }
                break;
            // Key 5 acts as FIRE in scenes 1 to 3 and as a letter key during name entry.
            case Canvas.KEY_NUM5:
                if (sceneIndex == 1)
                {
                    sceneIndex = 2;
                }
                else if (sceneIndex == 2) {
                    if ((screenSubState == 0) && (menuIndex == 3)) {
                        BugsCanvas.soundEnabled = (!BugsCanvas.soundEnabled);
                        if (BugsCanvas.soundEnabled) {
                        mainMenuItems[3] = "SOUND ON";
                        SoundManager.setVolume(100);
                    }
                        else {
                            mainMenuItems[3] = "SOUND OFF";
                            SoundManager.stopAll();
                            SoundManager.setVolume(0);
                        }
                    }
                    else {
                        screenSubState = menuIndex;
                        if (screenSubState == 0) {
                            this.arrowDirection = 2;

                            if (BugsCanvas.state == 0) {
                                PlayScreen.screenState = 9;
                            } else {
                                this.owner.play.shiftTimers();
                                PlayScreen.screenState = 4;
                            }
                            BugsCanvas.screen = 1;
                        }
                    }
                }
                else if (sceneIndex == 3) {
                    screenSubState = menuIndex;
                    if (screenSubState == 0) {
                        this.owner.play.shiftTimers();
                        PlayScreen.screenState = 4;
                        BugsCanvas.screen = 1;
                    }
                    else if (screenSubState == 1) {
                        PlayScreen.screenState = 9;
                        BugsCanvas.screen = 1;
                    }
                    else if (screenSubState == 2) {
                        menuIndex = 0;
                        screenSubState = 0;
                        sceneIndex = 2;
                    }

                    this.arrowDirection = 2;
                }
                else if (sceneIndex == 5) {
                    if (highScoreState == 0) {
                        if ((this.nameBuffer.length() < 7) &&
                                ((lastKey != 5) || ((lastKey == 5) && (keyDelay == 0)))) {
                            lastKey = 5;
                            charIndex = 0;
                            this.nameBuffer.append(KEYS_5[charIndex]);
                        }
                        else if ((this.nameBuffer.length() < 7) || ((this.nameBuffer.length() == 7) && (lastKey == 5) && (keyDelay > 0))) {
                            if (charIndex < KEYS_5.length - 1) {
                                charIndex += 1;
                            } else {
                                charIndex = 0;
                            }
                            this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_5[charIndex]);
                        }
                        keyDelay = 20;
                    }
                }
                break;

            // In the pause scene, key 6 does nothing. Otherwise it only types letters during name
            // entry.
            case Canvas.KEY_NUM6:
                if (sceneIndex == 3) {
                    break;
                }
                if ((sceneIndex == 5) && (highScoreState == 0)) {
                    if ((this.nameBuffer.length() < 7) &&  ((lastKey != 6) || ((lastKey == 6) && (keyDelay == 0))))
                    {
                        lastKey = 6;
                        charIndex = 0;
                        this.nameBuffer.append(KEYS_6[charIndex]);
                    }
                    else if ((this.nameBuffer.length() < 7) || ((this.nameBuffer.length() == 7) && (lastKey == 6) && (keyDelay > 0)))
                    {
                        if (charIndex < KEYS_6.length - 1) {
                            charIndex += 1;
                        } else {
                            charIndex = 0;
                        }
                        this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_6[charIndex]);
                    }
                    keyDelay = 20;
                }

                break;
            case Canvas.KEY_NUM7:
                if ((sceneIndex == 5) &&
                        (highScoreState == 0)) {
                    if ((this.nameBuffer.length() < 7) &&
                            ((lastKey != 7) || ((lastKey == 7) && (keyDelay == 0))))
                    {
                        lastKey = 7;
                        charIndex = 0;
                        this.nameBuffer.append(KEYS_7[charIndex]);
                    }
                    else if ((this.nameBuffer.length() < 7) ||  ((this.nameBuffer.length() == 7) && (lastKey == 7) && (keyDelay > 0)))
                    {
                        if (charIndex < KEYS_7.length - 1){charIndex += 1;}
                        else{charIndex = 0;}
                        this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_7[charIndex]);
                    }
                    keyDelay = 20;
                }
                break;

            // The outer test already requires fewer than 7 characters, so key 9 never cycles a
            // character once the name is full.
            case Canvas.KEY_NUM9:
                if ((sceneIndex == 5) &&
                        (highScoreState == 0) &&
                        (this.nameBuffer.length() < 7)) {
                if ((this.nameBuffer.length() < 7) && ((lastKey != 9) || ((lastKey == 9) && (keyDelay == 0)))) {
                    lastKey = 9;
                    charIndex = 0;

                    this.nameBuffer.append(KEYS_9[charIndex]);
                }
                else if ((this.nameBuffer.length() < 7) || ((this.nameBuffer.length() == 7) && (keyDelay > 0))) {
                    if (charIndex < KEYS_9.length - 1) {
                        charIndex += 1;
                    } else {
                        charIndex = 0;
                    }
                    this.nameBuffer.setCharAt(this.nameBuffer.length() - 1, KEYS_9[charIndex]);
                }
                keyDelay = 20;
            }

                break;

        }
    }

    /**
     * Draws a three-row menu: the previous item above, the selected item in the middle, and the
     * next item below. Both neighbours wrap around. For example, row 0 of the 8-item main menu
     * shows item 7 above and item 1 below. The neighbours sit one font height plus 2 pixels away
     * from y.
     */
    final void drawMenu(Graphics g, String[] items, int itemIndex, int x, int y, int anchor)
    {
        // Entry 0 is relabelled on every frame to match BugsCanvas.state. Values other than 0 and
        // 1 leave it unchanged.
        if (BugsCanvas.state == 0) {
            items[0] = startLabel;
        } else if (BugsCanvas.state == 1) {
            items[0] = resumeLabel;
        }
        if (itemIndex - 1 < 0)
            BugsCanvas.fonts[0].drawString(g, items[(items.length - 1)], x, y - BugsCanvas.fonts[0].getHeight() - 2, anchor, true);
        else {
            BugsCanvas.fonts[0].drawString(g, items[(itemIndex - 1)], x, y - BugsCanvas.fonts[0].getHeight() - 2, anchor, true);
        }

        if (itemIndex + 1 >= items.length)
            BugsCanvas.fonts[0].drawString(g, items[0], x, y + BugsCanvas.fonts[0].getHeight() + 2, anchor, true);
        else {
            BugsCanvas.fonts[0].drawString(g, items[(itemIndex + 1)], x, y + BugsCanvas.fonts[0].getHeight() + 2, anchor, true);
        }

        // Shares the blink counter with the other scenes. Here it cycles 0 to 3, so each look
        // lasts two frames.
        BugsCanvas.blinkCounter += 1;
        BugsCanvas.blinkCounter %= 4;

        if (BugsCanvas.blinkCounter < 2) {
            BugsCanvas.fonts[1].drawString(g, items[itemIndex], x, y, anchor, true);

            // BOTTOM|HCENTER hangs the up arrow above the previous item; TOP|HCENTER puts the down
            // arrow below the next one.
            g.drawImage(arrowImages[0][1], 64, y - BugsCanvas.fonts[0].getHeight() - 7, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(arrowImages[1][1], 64, y + BugsCanvas.fonts[0].getHeight() + 7, Graphics.TOP | Graphics.HCENTER);
        } else {
            // On the other two frames the item uses the plain font. The arrow on the side of the
            // last move switches to its other image and moves 2 pixels further out (9 instead of
            // 7).
            BugsCanvas.fonts[0].drawString(g, items[itemIndex], x, y, anchor, true);
            switch (arrowDirection) {
                case 0:

                    g.drawImage(arrowImages[0][0], 64, y - BugsCanvas.fonts[0].getHeight() - 9, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(arrowImages[1][1], 64, y + BugsCanvas.fonts[0].getHeight() + 7, Graphics.TOP | Graphics.HCENTER);
                    break;


                case 1:
                    g.drawImage(arrowImages[0][1], 64, y - BugsCanvas.fonts[0].getHeight() - 7, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(arrowImages[1][0], 64, y + BugsCanvas.fonts[0].getHeight() + 9, Graphics.TOP | Graphics.HCENTER);
                    break;

                case 2:
                    g.drawImage(arrowImages[0][1], 64, y - BugsCanvas.fonts[0].getHeight() - 7, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(arrowImages[1][1], 64, y + BugsCanvas.fonts[0].getHeight() + 7, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
        }
    }

    /**
     * Raises the overlay's alpha by 0x0F on each call. It takes 17 calls to go from 0x00FFFFFF
     * (transparent white) to 0xFFFFFFFF, which as an int is -1. 255 is exactly 17 steps of 15; a
     * step that did not divide 255 would skip past -1 and never set fadePhase.
     */
    public final void fadeIn()
    {
        // Drawn before the colour steps, so the frame that finds -1 draws the overlay fully opaque
        // and sets fadePhase at the same time.
        this.directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, this.fadeColor);
        // Adding past alpha 0x7F overflows into the int's sign bit. That is harmless, because the
        // only test is for exactly -1.
        if (this.fadeColor != -1)
            this.fadeColor += 0x0F000000;
        else
            this.fadePhase = 1;
    }

    /**
     * Reverse of fadeIn: lowers the alpha by 0x0F per call back to 0x00FFFFFF, then
     * sets fadePhase to 2. Both methods draw through directGraphics, so they only work when called
     * from paint after it has been refreshed.
     */
    public final void fadeOut()
    {
        // The overlay is drawn before the step, so the last frame still draws a fully transparent
        // square.
        this.directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, this.fadeColor);
        // Starting from -1, the same 17 steps bring the colour back to exactly 0x00FFFFFF, which
        // lets this test end the fade.
        if (this.fadeColor != 0x00FFFFFF)
            this.fadeColor -= 251658240;
        else
            this.fadePhase = 2;
    }
}
