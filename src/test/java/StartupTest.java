/*
 * Checks the startup flow by pressing keys and reading fields of the canvas and its state: which
 * soft key sets the sound setting, which screen states follow, and how the menu cursor in
 * selection[1] moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartupTest extends GameTestCase
{
    @Test
    public void yesTurnsMusicOnAndAnyKeyOpensTheMenu() throws Exception
    {
        // the loading screen went through its eight groups
        assertEquals(31, this.canvas.counters[0]);
        // assertEquals on two arrays compares them with equals, which for arrays means identity,
        // so this checks that canvas and state share one counters array.
        assertEquals(this.canvas.state.counters, this.canvas.counters);
        this.press(SOFT_LEFT);
        assertEquals(1, this.canvas.state.soundSetting);
        assertEquals(16, this.canvas.state.screenState);
        // From screen state 16, pressing '1' reaches state 4.
        this.press('1');
        assertEquals(4, this.canvas.state.screenState);
        this.waitForMusic();
    }

    @Test
    public void noLeavesMusicOff() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        assertEquals(0, this.canvas.state.soundSetting);
        this.waitForDoors();
        assertNull(this.canvas.player);
    }

    @Test
    public void upAndDownMoveTheMenuCursorWithinItsFiveItems() throws Exception
    {
        this.openMenu(SOFT_RIGHT);
        assertEquals(0, this.canvas.state.selection[1]);
        // UP on the first item leaves the cursor at 0.
        this.press(UP);
        assertEquals(0, this.canvas.state.selection[1]);
        for (int i = 1; i <= 4; i++) {
            // Odd steps press '8' and even steps press DOWN, so both keys are checked: i=1 uses
            // '8', i=2 uses DOWN.
            this.press((i % 2 == 0) ? DOWN : '8');
            assertEquals(i, this.canvas.state.selection[1]);
        }
        // DOWN on the last item, index 4, leaves the cursor at 4.
        this.press(DOWN);
        assertEquals(4, this.canvas.state.selection[1]);
        for (int i = 3; i >= 0; i--) {
            // i=3 uses '2' and i=2 uses UP, so both up keys are checked.
            this.press((i % 2 == 0) ? UP : '2');
            assertEquals(i, this.canvas.state.selection[1]);
        }
    }
}
