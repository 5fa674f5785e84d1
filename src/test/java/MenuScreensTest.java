/*
 * Goes through the main menu's screens by key presses. It checks that the sound option closes and
 * starts the music player, that instructions, about and credits page through their texts, that
 * confirm on the credits ends the MIDlet, and that hard mode is refused before normal mode is
 * passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuScreensTest extends GameTestCase
{
    /**
     * Opens the main menu item at the given cursor position.
     */
    void choose(int item)
    {
        // setScreen puts the menu cursor on 0 each time the menu opens, so item down presses reach
        // the item; the right soft key confirms.
        for (int i = 0; i < item; i++) {
            this.press(DOWN);
        }
        this.press(SOFT_RIGHT);
    }

    @Test
    public void soundOffClosesThePlayerAndSoundOnPlaysAgain() throws Exception
    {
        this.openMenu(SOFT_LEFT);
        this.waitForMusic();
        this.choose(1);
        assertEquals(10, this.canvas.state.screenState);
        assertEquals("Sound off", this.canvas.state.menuItems[1]);
        // On the sound screen up selects option 1, and confirm stores 0 for it, which turns the
        // sound off.
        this.press(UP);
        this.press('5');
        assertEquals(4, this.canvas.state.screenState);
        assertEquals(0, this.canvas.state.soundSetting);
        // The test expects the player to be gone by the time the menu's doors have opened.
        this.waitForDoors();
        assertNull(this.canvas.player);
        this.choose(1);
        // Up and then down come back to option 0, which sets soundSetting to 1.
        this.press(UP);
        this.press(DOWN);
        this.press(FIRE);
        assertEquals(1, this.canvas.state.soundSetting);
        this.waitForMusic();
    }

    @Test
    public void instructionsPageToTheLastPageAndBackAndStartAtTheFirst() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        this.choose(2);
        assertEquals(11, this.canvas.state.screenState);
        // 34 lines, six a page: the last page starts at line 30
        for (int i = 1; i <= 6; i++) {
            this.press(DOWN);
            assertEquals(Math.min(6 * i, 30), this.canvas.firstIndex);
        }
        // Up goes back one page, from 30 to 24.
        this.press(UP);
        assertEquals(24, this.canvas.firstIndex);
        this.press(SOFT_LEFT);
        assertEquals(4, this.canvas.state.screenState);
        this.choose(2);
        assertEquals(0, this.canvas.firstIndex);
    }

    @Test
    public void aboutPagesItsOwnText() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        this.choose(3);
        assertEquals(12, this.canvas.state.screenState);
        this.press(DOWN);
        this.press(DOWN);
        assertEquals(6, this.canvas.firstIndex);
        this.press(UP);
        assertEquals(0, this.canvas.firstIndex);
        this.press(SOFT_LEFT);
        assertEquals(4, this.canvas.state.screenState);
    }

    @Test
    public void creditsShowTheClosingImageThenExitEndsTheMidlet() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        this.choose(4);
        assertEquals(13, this.canvas.state.screenState);
        // 21 lines: pages at 0, 6, 12 and 18, then the closing image
        for (int i = 0; i < 3; i++) {
            this.press(DOWN);
        }
        assertEquals(18, this.canvas.firstIndex);
        assertEquals(0, this.canvas.state.stateValues[45]);
        // A down past the last page sets stateValues[45] to show the closing image; up clears it
        // and keeps page 18.
        this.press(DOWN);
        assertEquals(1, this.canvas.state.stateValues[45]);
        this.press(UP);
        assertEquals(0, this.canvas.state.stateValues[45]);
        assertEquals(18, this.canvas.firstIndex);
        // Confirm on the credits calls exitGame, which ends the MIDlet, so the emulator no longer
        // holds it as current.
        this.press(FIRE);
        assertNotSame(this.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void hardModeIsRefusedUntilNormalModeIsPassed() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        this.choose(0);
        assertEquals(5, this.canvas.state.screenState);
        // While hardModeOpen is false, the hard option opens the warning, and back returns from it
        // one screen at a time.
        this.press(DOWN);
        this.press(SOFT_RIGHT);
        assertEquals(8, this.canvas.state.screenState);
        this.press(SOFT_LEFT);
        assertEquals(5, this.canvas.state.screenState);
        this.press(SOFT_LEFT);
        assertEquals(4, this.canvas.state.screenState);
    }
}
