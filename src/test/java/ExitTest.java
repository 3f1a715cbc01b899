import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

public class ExitTest {
    @Test
    public void noGoesBackAndYesReleasesSavesAndEnds() throws Exception {
        Host.toMainMenu();
        SoundManager.sounds = new Sound[]{new Sound(new byte[0], Sound.FORMAT_TONE)};
        SoundManager.sounds[0].play(1);
        // SOUND OFF, then EXIT
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE, Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(7, GameScreen.screenSubState);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.screenSubState);
        Host.press(Host.FIRE);
        assertEquals(7, GameScreen.screenSubState);
        ScoreStore.insertScore("ZED", 45);
        Host.press(Host.SOFT_LEFT);

        assertNull(SoundManager.sounds[0]);
        assertFalse(Host.canvas.game.started);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(Host.canvas.game), "notifyDestroyed called");
        RecordStore store = RecordStore.openRecordStore("recGameSet", false);
        assertEquals("1", new String(store.getRecord(2)));
        assertEquals("ZED^45", new String(store.getRecord(6)));
        store.closeRecordStore();

        // the next start reads the saved store back
        BugsCanvas.firstRun = true;
        ScoreStore.localNames[2] = "C";
        ScoreStore.loadRecords();
        assertFalse(BugsCanvas.firstRun);
        assertEquals("ZED", ScoreStore.localNames[2]);
        assertEquals(40, ScoreStore.localScores[3]);
        assertTrue(ScoreStore.isHighScore(30));
    }
}
