import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application: creates the one game canvas and shows it. A second canvas would start a
 * second loop, so startApp after a pause shows the canvas it already has.
 */
public class GameMIDlet extends MIDlet
{
    GameCanvas canvas;

    /**
     * Only the first start creates the canvas; a resume after pauseApp shows the same one, so only
     * one loop ever runs.
     */
    protected void startApp()
    {
        if (null == this.canvas)
        {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // destroyApp can come before startApp has ever run, so the canvas may still be null.
        if (null != this.canvas)
        {
            this.canvas.stopGame();
        }
    }

    /**
     * Called by GameCanvas.exitGame: stops the loop and the music, then ends the MIDlet.
     */
    public void exitApp()
    {
        this.destroyApp(true);
        // notifyDestroyed does not call destroyApp itself, so the loop and music are stopped
        // first.
        this.notifyDestroyed();
    }
}
