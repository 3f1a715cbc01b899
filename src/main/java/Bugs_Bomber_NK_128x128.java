/*
 * MIDlet entry point. startApp creates the game canvas once and shows it, and the started flag
 * turns later startApp calls into no-ops. exitApp clears that flag and tells the platform the
 * application has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Bugs_Bomber_NK_128x128 extends MIDlet {
    public static Display display;
    boolean started;
    BugsCanvas canvas;

    public Bugs_Bomber_NK_128x128() {
        display = Display.getDisplay(this);
    }

    public final void startApp() {
        if (this.started) {
            return;
        }
        try {
            this.canvas = new BugsCanvas(this);
            display.setCurrent(this.canvas);
            this.started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.started = false;
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
