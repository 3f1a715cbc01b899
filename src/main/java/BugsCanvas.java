/*
 * Drives the game display: while the canvas is shown, a worker thread asks for a repaint about
 * every 100 ms, and paint and key events go by the static screen value to the menu screen, the
 * play screen or, for 2, shutdown. showNotify starts a fresh thread and hideNotify clears runner,
 * which ends the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BugsCanvas extends FullCanvas
                             implements Runnable {

    Bugs_Bomber_NK_128x128 game;
    GameScreen menu;
    PlayScreen play;

    public static BitmapFont[]  fonts; 
    static Image background;
    static int screen   =  0;   // 0 menu, 1 game, 2 exit
    static int blinkCounter;
    static int state    = 0; 
    static int unlockedLevel  = 1;
    static int currentLevel  = 1;
    static int finalScore  = 0;
    static boolean soundEnabled = true;

    static {
        // Requests the system font in plain and bold styles at large size once when the class
        // loads; the results are not kept.
        Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 8);
    }

    public BugsCanvas(Bugs_Bomber_NK_128x128 game) {
        this.game = game;
        menu = new GameScreen(this);
        play = new PlayScreen(this);
    }

    /**
     * volatile so the running loop sees the null set by hideNotify or a newer thread, and stops.
     */
    volatile Thread runner;

    protected final void hideNotify() {    
        runner = null;
    }

    protected final void showNotify() {  
        runner = new Thread(this);
        runner.start();
    }  

    public final void run() {

        long startTime, endTime;

        // A thread keeps looping only while it is still the current runner, so a replaced thread
        // exits.
        while (runner == Thread.currentThread()) {
            try {
                startTime = System.currentTimeMillis();
                repaint();
                // Sleep for the rest of a 100 ms frame: a repaint call that took 30 ms leaves 70
                // ms.
                if (((endTime = System.currentTimeMillis()) - startTime) < 100) {
                    Thread.sleep(100 - (endTime - startTime));
                }
            }
            catch (Exception e) {
                // Ignore per-frame exceptions
            }
        }
    }

    public final void paint(Graphics g) {

       switch (screen) {
            case 0:   // menu
                menu.paint(g);
                break;
            case 1:   // game
                play.paint(g);
                break;
            case 2:   // exit
               // Screen 2 shuts down on the next paint, releasing sounds and saving scores before
               // the app exits.
               shutdown();
                break;
       }
    }      

    public final void keyPressed(int keycode) {

        switch (screen) {
            case 0: 
                menu.handleKey(keycode);
                break;
            case 1:
                play.handleKey(keycode);
                break;
            case 2:
               break;
       }
    }

    public final void keyReleased(int keycode) {

        switch (screen) {
            case 0: 
                break;
            case 1:
               play.handleKeyReleased(keycode);
               break;
            case 2:
               break;
       }
    }

    public final void shutdown() {
        SoundManager.releaseAll();
        ScoreStore.saveRecords();
        game.exitApp();
    }
}
