/*
 * Plays levels through key presses on the running MIDlet and checks the limits of mission select,
 * the dialog line counter, passing a level, the drawing of the level intro, pause, hiding the
 * canvas, and how the last level's ending opens hard mode. Each test starts at the music question
 * that GameTestCase waits for, and checks GameState's fields right after each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest extends GameTestCase
{
    /**
     * From the music question to mission select in normal mode.
     */
    void openMissions(int answer)
    {
        this.openMenu(answer);
        // setScreen put the main menu cursor on 0, so confirm opens MENU_SCREENS[0], the mode
        // screen, and the next confirm takes normal mode on page 1.
        this.press(FIRE);
        assertEquals(5, this.canvas.state.screenState);
        this.press(FIRE);
        assertEquals(6, this.canvas.state.screenState);
        assertEquals(1, this.canvas.state.menuPage);
    }

    /**
     * Confirms the chosen level, its briefing, and waits through the level intro into play.
     */
    void playChosenLevel() throws Exception
    {
        // Confirm copies the chosen level into level and opens the briefing; the next confirm
        // opens the intro with its step counter at 0, and update starts play once the third column
        // has risen off the top.
        this.press(FIRE);
        assertEquals(9, this.canvas.state.screenState);
        this.press(FIRE);
        assertEquals(14, this.canvas.state.screenState);
        this.waitForScreen(7);
    }

    @Test
    public void choosingPastTheHighestOpenLevelIsRefused() throws Exception
    {
        // On a fresh start firstPageChoice is -2, so level -2 is the only open level. Right is
        // capped by pageChoice and left by the -2 floor.
        this.openMissions(SOFT_RIGHT);
        assertEquals(-2, this.canvas.state.selection[1]);
        this.press(RIGHT);
        assertEquals(-2, this.canvas.state.selection[1]);
        this.press(LEFT);
        assertEquals(-2, this.canvas.state.selection[1]);
        this.press(FIRE);
        assertEquals(-2, this.canvas.state.level);
        // Back from the briefing returns to mission select with the level chosen again; back once
        // more leads to the mode screen.
        this.press(SOFT_LEFT);
        assertEquals(6, this.canvas.state.screenState);
        this.press(SOFT_LEFT);
        assertEquals(5, this.canvas.state.screenState);
    }

    @Test
    public void dialogsAdvanceLineByLineAndEightSkipsOne() throws Exception
    {
        this.openMissions(SOFT_LEFT);
        this.playChosenLevel();
        // the level track plays
        this.waitForMusic();
        // update grows stateValues[9] by one a frame until it reaches 12.
        this.waitUntil("dialog box open", new Condition() {
            public boolean holds() { return canvas.state.stateValues[9] == 12; }
        });
        // level -2 has no story, so its first tutorial block opens; that block has 16 lines
        assertFalse(this.canvas.state.showStory);
        for (int i = 1; i < 16; i++) {
            // '5' equals Canvas.KEY_NUM5, so fire and the 5 key each count one line.
            this.press((i % 2 == 0) ? FIRE : '5');
            assertEquals(i, this.canvas.state.stateValues[11]);
        }
        // The 16th press reaches the block's line count, so nextDialog opens block 1 and resets
        // the line count and the box opening.
        this.press('5');
        assertEquals(1, this.canvas.state.stateValues[10]);
        assertEquals(0, this.canvas.state.stateValues[11]);
        assertEquals(0, this.canvas.state.stateValues[9]);
        // The 8 key closes a whole block without counting lines; play stays open because more
        // blocks follow.
        this.press('8');
        assertEquals(2, this.canvas.state.stateValues[10]);
        assertEquals(7, this.canvas.state.screenState);
    }

    @Test
    public void passingALevelOpensTheNext() throws Exception
    {
        this.openMissions(SOFT_RIGHT);
        this.playChosenLevel();
        // Each 8 closes one tutorial block. After the 13th no block is left, so passLevel raises
        // firstPageChoice from -2 to -1 and returns to mission select with -1 chosen.
        for (int i = 0; i < 13; i++) {
            assertEquals(7, this.canvas.state.screenState);
            this.press('8');
        }
        assertEquals(6, this.canvas.state.screenState);
        assertEquals(-1, this.canvas.state.firstPageChoice);
        assertEquals(-1, this.canvas.state.selection[1]);
        // Right is refused at the new highest open level, and two lefts reach the -2 floor.
        this.press(RIGHT);
        assertEquals(-1, this.canvas.state.selection[1]);
        this.press(LEFT);
        this.press(LEFT);
        assertEquals(-2, this.canvas.state.selection[1]);
    }

    @Test
    public void theSecondColumnOfTheLevelIntroRises() throws Exception
    {
        this.openMissions(SOFT_RIGHT);
        this.press(FIRE);
        this.press(FIRE);
        assertEquals(14, this.canvas.state.screenState);
        // the loop is stopped so that the intro is drawn here alone
        this.canvas.stopGame();
        Thread.sleep(300);
        Image screen = Image.createImage(this.canvas.screenWidth, this.canvas.screenHeight);
        // render draws into the off-screen image from here on.
        this.canvas.graphics = screen.getGraphics();
        // 15 is past the 10 that waitForDoors treats as open.
        this.canvas.state.stateValues[30] = 15;
        // step 12: the second column, started at step 6, has risen 48 px beside the first
        this.canvas.state.stateValues[1] = 12;
        this.canvas.state.render();
        int[] pixel = new int[1];
        // The mask drops the alpha byte, so any colour other than black passes.
        screen.getRGB(pixel, 0, 1, 135, 164, 1, 1);
        assertTrue("second column", (pixel[0] & 0xFFFFFF) != 0);
    }

    @Test
    public void pauseAndContinueKeepTheDialogWhereItWas() throws Exception
    {
        this.openMissions(SOFT_LEFT);
        this.playChosenLevel();
        this.waitForMusic();
        this.press('8');
        this.press('5');
        this.press(SOFT_RIGHT);
        assertEquals(15, this.canvas.state.screenState);
        assertEquals("Continue", this.canvas.state.menuItems[0]);
        this.waitUntil("music stopped", new Condition() {
            public boolean holds() { return canvas.player == null; }
        });
        // setScreen put the cursor on Continue. Continue sets screenState straight to 7 without
        // setScreen, so the dialog counters stay as they were.
        this.press(FIRE);
        assertEquals(7, this.canvas.state.screenState);
        assertEquals(1, this.canvas.state.stateValues[10]);
        assertEquals(1, this.canvas.state.stateValues[11]);
        this.waitForMusic();
    }

    @Test
    public void hidingTheCanvasPausesAndReturnToMenuLeavesPlay() throws Exception
    {
        this.openMissions(SOFT_RIGHT);
        this.playChosenLevel();
        this.canvas.hideNotify();
        assertEquals(15, this.canvas.state.screenState);
        // On the pause screen up selects option 1, and confirm on it opens the main menu.
        this.press(UP);
        this.press(SOFT_RIGHT);
        assertEquals(4, this.canvas.state.screenState);
    }

    @Test
    public void theLastLevelsEndingFinishesTheGameAndOpensHardMode() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        this.press(FIRE);
        // as if every level before the last had been passed
        this.canvas.state.firstPageChoice = 13;
        // Normal mode chooses the page's highest open level, which the line above set to 13.
        this.press(FIRE);
        assertEquals(13, this.canvas.state.selection[1]);
        this.playChosenLevel();
        assertTrue(this.canvas.state.showStory);
        // Level 13 has no tutorial text, so closing the story falls straight through to the
        // ending.
        this.press('8');
        assertTrue(this.canvas.state.showEnding);
        assertNull(this.canvas.state.tutorialText);
        // Closing the ending on the last level calls passLevel: on page 1 it opens hard mode and
        // the finished screen.
        this.press('8');
        assertEquals(3, this.canvas.state.screenState);
        this.press(FIRE);
        assertEquals(5, this.canvas.state.screenState);
        // With hard mode open, the second mode option sets page 2 and chooses secondPageChoice,
        // which is still -2.
        this.press(DOWN);
        this.press(FIRE);
        assertEquals(6, this.canvas.state.screenState);
        assertEquals(2, this.canvas.state.menuPage);
        assertEquals(-2, this.canvas.state.selection[1]);
        this.press(RIGHT);
        assertEquals(-2, this.canvas.state.selection[1]);
        // hard mode keeps its own progress
        this.playChosenLevel();
        // Passing -2 on page 2 raises only secondPageChoice and leaves page 1's progress at 13.
        for (int i = 0; i < 13; i++) {
            this.press('8');
        }
        assertEquals(6, this.canvas.state.screenState);
        assertEquals(-1, this.canvas.state.secondPageChoice);
        assertEquals(13, this.canvas.state.firstPageChoice);
    }
}
