package game.engine.core;

import javax.microedition.lcdui.Image;

/**
 * What GameState calls on the canvas: drawing each screen, the texts the screens show, and the
 * music.
 */
public interface GameListener
{
    void setCounters(int[] ai);

    void drawShakeTransition(Image m);

    void drawEnergyBar(Image[] energyIcons, int j);

    void drawMusicMenu(Image aag0);

    void drawTitleScreen(Image[] aag);

    void drawFooterScreen(Image[] aag);

    void drawModeScreen(Image[] aag);

    void drawNormalModeWarning();

    void drawMissionScreen(Image[] aag);

    void drawStory(Image[] aag);

    void drawHeroScreen(Image[] aag, Image aag0, Image[] ah);

    void fillScreen(int color);

    void drawDialog();

    void drawSkipHint(String text);

    void drawMenuOptions();

    void drawCorners(int color, int x1, int x2, int y1);

    void drawInstructions(Image[] aag);

    void drawAbout(Image[] aag);

    void drawCredits(Image[] aag, Image aag0);

    void drawFinalScreen(Image[] aag);

    void loadMenuItems();

    void loadStoryLines();

    void loadTutorialText();

    void loadEndingText();

    void setListSize(int type);

    void scrollUp();

    void resetScroll();

    void exitGame();

    void stopMusic();
}
