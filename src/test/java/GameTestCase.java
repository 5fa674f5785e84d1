import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the real MIDlet in MicroEmulator's headless host before each test, with the handset
 * profile stubs/device.xml, and waits through the logo and loading screens to the music question.
 */
public abstract class GameTestCase
{
    /**
     * Key codes of the stubs/device.xml profile; press hands them to the canvas unchanged.
     */
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static final int FIRE = -20;
    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    GameMIDlet midlet;
    GameCanvas canvas;

    @Before
    public void startMidlet() throws Exception
    {
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--device", "stubs/device.xml", "GameMIDlet" });
        this.midlet = (GameMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        this.canvas = this.midlet.canvas;
        // Every test begins at the music question, after the logo and all eight loading groups.
        this.waitForScreen(2);
    }

    @After
    public void stopMidlet()
    {
        // Stops the loop so that it does not run on into the next test.
        this.canvas.stopGame();
    }

    void press(int keyCode)
    {
        // Pressed and released together, so keyHeld ends false after each press.
        this.canvas.keyPressed(keyCode);
        this.canvas.keyReleased(keyCode);
    }

    /**
     * Polls for up to 20 seconds; the loop runs one frame every 90 ms.
     */
    void waitUntil(String what, Condition condition) throws InterruptedException
    {
        // 400 polls of 50 ms is 20 seconds.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails with the text in what.
        assertTrue(what, condition.holds());
    }

    void waitForScreen(final int screen) throws InterruptedException
    {
        this.waitUntil("screen " + screen, new Condition() {
            public boolean holds() { return canvas.state.screenState == screen; }
        });
    }

    /**
     * Waits until the doors of a new screen have opened, ten frames.
     */
    void waitForDoors() throws InterruptedException
    {
        this.waitUntil("doors open", new Condition() {
            // The door frame counts from 0 at setScreen up to 10.
            public boolean holds() { return canvas.state.stateValues[30] == 10; }
        });
    }

    /**
     * Waits until the canvas holds a player and has started it.
     */
    void waitForMusic() throws InterruptedException
    {
        this.waitUntil("music playing", new Condition() {
            public boolean holds() { return canvas.player != null && canvas.musicPlaying; }
        });
    }

    /**
     * Answers the music question with a soft key and opens the main menu from the title.
     */
    void openMenu(int answer)
    {
        this.press(answer);
        assertEquals(16, this.canvas.state.screenState);
        this.press(FIRE);
        assertEquals(4, this.canvas.state.screenState);
    }

    interface Condition
    {
        boolean holds();
    }
}
