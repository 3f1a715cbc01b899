import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

public class StartTest {
    @Test
    public void loadingFillsTheBarFadesToTheIntroAndFireOpensTheMenu() throws Exception {
        BugsCanvas canvas = Host.start();
        assertEquals(0, GameScreen.sceneIndex);
        Host.until(() -> canvas.menu.loadStep == 5, 10);
        // the bar drawn at step 4 reaches x 51 on row 118
        assertEquals(0xFFFFFF, Host.pixel(50, 118));
        assertEquals(0x102060, Host.pixel(60, 118));
        Host.until(() -> GameScreen.sceneIndex == 1, 40);
        assertEquals(1, canvas.menu.fadeDone);
        // settings and scores were read from the new record store, fonts and arrows loaded
        assertEquals("SOUND ON", GameScreen.mainMenuItems[3]);
        assertEquals("A", ScoreStore.localNames[0]);
        assertEquals(20, ScoreStore.localScores[4]);
        assertNotNull(BugsCanvas.levels[1].image);
        assertNotNull(GameScreen.arrowImages[1][1]);
        Host.frames(20);
        assertEquals(2, canvas.menu.fadeDone);
        assertEquals(0x106030, Host.pixel(64, 60));
        Host.press(Host.FIRE);
        assertEquals(2, GameScreen.sceneIndex);
        assertEquals(0, GameScreen.screenSubState);
        assertEquals(0x402050, Host.pixel(5, 60));
    }
}
