import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class StartTest {
    @Test
    public void loadingFillsTheBarFadesToTheIntroAndFireOpensTheMenu() throws Exception {
        BugsCanvas canvas = Host.start();
        assertEquals(0, GameScreen.sceneIndex);
        Host.until(() -> canvas.menu.loadStep >= 5, 10);
        // the bar on row 118 is 128 * step / 10 px long at the step just drawn
        int end = 128 * (canvas.menu.loadStep - 1) / 10;
        assertEquals(0xFFFFFF, Host.pixel(end - 1, 118));
        assertEquals(0x102060, Host.pixel(end, 118));
        // half way through the fade the white overlay is blended over the loading screen
        Host.until(() -> (canvas.menu.fadeColor >>> 24) == 0x78, 30);
        int blended = Host.pixel(64, 60);
        assertTrue(blended != 0x102060 && blended != 0xFFFFFF && (blended >> 16) > 0x10);
        Host.until(() -> GameScreen.sceneIndex == 1, 40);
        assertEquals(1, canvas.menu.fadePhase);
        // settings and scores were read from the new record store, fonts and arrows loaded
        assertEquals("SOUND ON", GameScreen.mainMenuItems[3]);
        assertEquals("A", ScoreStore.localNames[0]);
        assertEquals(20, ScoreStore.localScores[4]);
        assertNotNull(BugsCanvas.fonts[1].image);
        assertNotNull(GameScreen.arrowImages[1][1]);
        Host.frames(20);
        assertEquals(2, canvas.menu.fadePhase);
        assertEquals(0x106030, Host.pixel(64, 60));
        Host.press(Host.FIRE);
        assertEquals(2, GameScreen.sceneIndex);
        assertEquals(0, GameScreen.screenSubState);
        assertEquals(0x402050, Host.pixel(5, 60));
    }
}
