/*
 * Checks the main menu's carousel, text pages, sound switch and local score table by pressing keys
 * through Host and reading static game fields and painted pixels. Before each test the game is
 * started only if Host has no canvas yet. The right soft key and Host.select(0) then bring it back
 * to the main menu at entry 0, whatever the previous test left open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MainMenuTest {
    @BeforeEach
    public void backToTheMenu() throws Exception {
        if (Host.canvas == null) {
            Host.toMainMenu();
        }
        Host.press(Host.SOFT_RIGHT);
        Host.select(0);
    }

    /** Paints the blink cycle and tells whether the pixel took the colour in any frame. */
    static boolean seen(int x, int y, int rgb) {
        // Paints up to four frames and stops at the first one where the pixel has the colour, so a
        // blinking arrow is found whichever frame of its cycle comes first.
        for (int i = 0; i < 4; i++) {
            Host.frames(1);
            if (Host.pixel(x, y) == rgb) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void carouselWrapsAtBothEndsAndTheArrowsFollowTheLastMove() {
        Host.press(Host.UP);
        assertEquals(7, GameScreen.menuIndex);
        assertTrue(seen(64, 80, 0xFFFF00), "up arrow on its moved frame");
        Host.press(Host.DOWN);
        assertEquals(0, GameScreen.menuIndex);
        assertTrue(seen(64, 120, 0x00FFFF), "down arrow on its moved frame");
        // Keys 50 and 56, the 2 and 8 number keys, work as UP and DOWN: 50 takes entry 0 back to
        // 7, and two 56 presses go 7, 0, 1.
        Host.press(50);
        assertEquals(7, GameScreen.menuIndex);
        Host.press(56, 56);
        assertEquals(1, GameScreen.menuIndex);
    }

    @Test
    public void textScreensTurnPagesAndGoBack() {
        Host.press(Host.DOWN, Host.FIRE);
        GameScreen menu = Host.canvas.menu;
        assertEquals(1, GameScreen.screenSubState);
        assertEquals(4, menu.pageCount);
        // The page index steps by 6 lines: UP stays at 0 on the first page, four DOWN presses
        // reach 6, 12 and 18 and then stay at 18, the last of 4 pages, and UP goes back to 12.
        Host.press(Host.UP);
        assertEquals(0, menu.pageIndex);
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(18, menu.pageIndex);
        Host.press(Host.UP);
        assertEquals(12, menu.pageIndex);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.screenSubState);
        assertNull(menu.textBytes);
        // CONTROLS opens on its own text: 13 lines on three pages
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(2, GameScreen.screenSubState);
        assertEquals(0, menu.pageIndex);
        assertEquals(3, menu.pageCount);
        // From CONTROLS, entry 2, four UP presses go 1, 0, 7, 6, and FIRE opens sub-state 6, as
        // entries 1 and 2 opened sub-states 1 and 2.
        Host.press(Host.SOFT_RIGHT, Host.UP, Host.UP, Host.UP, Host.UP, Host.FIRE);
        assertEquals(6, GameScreen.screenSubState);
        assertEquals(6, menu.pageCount);
    }

    @Test
    public void soundSwitchesTheLabelAndTheGain() {
        // Two tone sounds give SoundManager gains to read back. Three DOWN presses reach entry 3,
        // where FIRE switches the sound without leaving the menu and key 53 switches it back.
        SoundManager.sounds = new Sound[]{new Sound(new byte[0], Sound.FORMAT_TONE), new Sound(new byte[0], Sound.FORMAT_TONE)};
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals("SOUND ON", GameScreen.mainMenuItems[3]);
        Host.press(Host.FIRE);
        assertEquals(0, GameScreen.screenSubState);
        assertEquals("SOUND OFF", GameScreen.mainMenuItems[3]);
        assertEquals(0, SoundManager.sounds[1].getGain());
        Host.press(53);
        assertEquals("SOUND ON", GameScreen.mainMenuItems[3]);
        assertEquals(255, SoundManager.sounds[0].getGain());
    }

    @Test
    public void topScoreListsTheLocalFive() {
        // Four UP presses from entry 0 go 7, 6, 5, 4, and entry 4 opens sub-state 4.
        Host.press(Host.UP, Host.UP, Host.UP, Host.UP, Host.FIRE);
        assertEquals(4, GameScreen.screenSubState);
        Host.frames(1);
        // headings in the green font, rows in the white one; the fifth row's score at y 61
        assertEquals(0x40FF40, Host.pixel(3, 16));
        assertEquals(0xF0F0F0, Host.pixel(3, 25));
        assertEquals(0xF0F0F0, Host.pixel(76, 61));
        assertEquals(0x402050, Host.pixel(76, 70));
        assertEquals("E", ScoreStore.localNames[4]);
    }
}
