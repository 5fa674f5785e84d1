/*
 * Callbacks that GameState makes on its canvas. render calls one draw method for each screen, key
 * handling asks for text loads and scrolling, and GameState's constructor hands over the shared
 * counters array once through setCounters.
 */
package game.engine.core;

import javax.microedition.lcdui.Image;

/**
 * What GameState calls on the canvas: drawing each screen, the texts the screens show, and the
 * music.
 */
public interface GameListener
{
    void setCounters(int[] counters);

    void drawLogoIntro(Image logoImage);

    void drawLoadingBar(Image[] energyIcons, int j);

    void drawMusicMenu(Image background);

    void drawTitleScreen(Image[] titleImages);

    void drawMainMenu(Image[] menuImages);

    void drawModeScreen(Image[] menuImages);

    void drawNormalModeWarning();

    void drawMissionScreen(Image[] menuImages);

    void drawStory(Image[] menuImages);

    void drawHeroScreen(Image[] menuImages, Image columnImage, Image[] heroImages);

    void fillScreen(int color);

    void drawDialog();

    void drawSkipHint(String text);

    void drawMenuOptions();

    void drawCorners(int color, int x1, int x2, int y1);

    void drawInstructions(Image[] menuImages);

    void drawAbout(Image[] menuImages);

    void drawCredits(Image[] menuImages, Image closingImage);

    void drawFinalScreen(Image[] menuImages);

    void loadMenuItems();

    void loadStoryLines();

    void loadTutorialText();

    void loadEndingText();

    /**
     * GameState passes 1 from the briefing, and 11 minus the screen number for instructions, about
     * and credits, which gives 0, -1 and -2.
     */
    void scrollDown(int type);

    void scrollUp();

    void resetScroll();

    void exitGame();

    void stopMusic();
}
