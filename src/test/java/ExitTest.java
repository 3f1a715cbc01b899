/*
 * Ends level 1, returns to the main menu, turns sound off and exits, then checks what the exit
 * wrote to the recGameSet record store and what a second startApp reads back. Both starts share
 * the MIDlet that Host runs, so the canvas the restart builds replaces Host.canvas.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

public class ExitTest {
    @Test
    public void exitSavesAndTheNextStartReadsLevelSoundAndScoresBack() throws Exception {
        Host.toMainMenu();
        // level 1 cleared, then back to the main menu through the pause menu
        PlayScreen play = Host.play();
        LevelTest.killAllBugs(play);
        Host.frames(1);
        Host.press(Host.FIRE);
        Host.until(() -> PlayScreen.screenState == 4, 20);
        // SOFT_LEFT opens the pause menu, and its third entry leaves for the main menu, scene 2.
        Host.press(Host.SOFT_LEFT, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(2, GameScreen.sceneIndex);
        ScoreStore.insertScore("ZED", 45);
        // A playing sound lets the exit be seen to stop and release it.
        Sound sound = new Sound(new byte[0], Sound.FORMAT_TONE);
        SoundManager.sounds = new Sound[]{sound};
        sound.play(1);

        // SOUND OFF, then EXIT: NO goes back, YES ends the MIDlet
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE, Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(7, GameScreen.screenSubState);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.screenSubState);
        // FIRE opens the prompt again and SOFT_LEFT answers YES.
        Host.press(Host.FIRE, Host.SOFT_LEFT);
        assertNull(SoundManager.sounds[0]);
        assertEquals(Sound.SOUND_UNINITIALIZED, sound.getState(), "stopped and released");
        assertFalse(Host.canvas.game.started);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(Host.canvas.game), "notifyDestroyed called");
        RecordStore store = RecordStore.openRecordStore("recGameSet", false);
        // The unlocked level and the sound setting are stored as text, and a score as its name and
        // value joined by a caret.
        assertEquals("2", new String(store.getRecord(1)));
        assertEquals("1", new String(store.getRecord(2)));
        assertEquals("ZED^45", new String(store.getRecord(6)));
        store.closeRecordStore();

        // started again: the statics as a new class load has them, then the MIDlet's own start
        GameScreen.sceneIndex = 0;
        BugsCanvas.screen = 0;
        BugsCanvas.unlockedLevel = 1;
        BugsCanvas.soundEnabled = true;
        ScoreStore.localNames = new String[5];
        ScoreStore.localScores = new int[5];
        Bugs_Bomber_NK_128x128 midlet = Host.canvas.game;
        midlet.startApp();
        assertTrue(midlet.started);
        assertNotSame(Host.canvas, midlet.canvas);
        Host.canvas = midlet.canvas;
        // Its frame loop is stopped as Host.start stops the first, so the test paints every frame.
        Host.canvas.runner = null;
        Thread.sleep(300);
        Host.until(() -> GameScreen.sceneIndex == 1, 40);
        assertEquals(2, BugsCanvas.unlockedLevel);
        assertEquals("SOUND OFF", GameScreen.mainMenuItems[3]);
        assertEquals("ZED", ScoreStore.localNames[2]);
        assertEquals(30, ScoreStore.localScores[4]);
    }
}
