package game.engine.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Shared state and the screen state machine. The canvas calls update from its loop and render
 * from paint, and forwards keys; all of them hold this object's lock, so a key never
 * changes the screen while it is being drawn.
 *
 * Screens (screenState): 0 logo, 1 loading, 2 music question, 16 title, 4 main menu, 5 mode,
 * 8 normal mode first, 6 mission select, 9 briefing, 14 level intro, 7 play, 15 pause, 10 sound,
 * 11 instructions, 12 about, 13 credits, 3 game finished.
 */
public class GameState
{
    // key actions
    static final int KEY_NONE = 0;
    /**
     * Actions that keyAction maps raw key codes to.
     */
    static final int KEY_CONFIRM = 1;
    static final int KEY_BACK = 2;
    static final int KEY_UP = 3;
    static final int KEY_DOWN = 4;
    static final int KEY_LEFT = 5;
    static final int KEY_RIGHT = 6;
    // the last level; passing it on page 1 opens hard mode
    static final int LAST_LEVEL = 13;
    // screens opened by the main menu's five items
    static final int[] MENU_SCREENS = { 5, 10, 11, 12, 13 };

    GameListener listener;
    public int viewWidth;
    public int viewHeight;
    public int softLeftKey;
    public int softRightKey;
    public int fireKey;
    public int upKey;
    public int downKey;
    public int leftKey;
    public int rightKey;
    public int[] directions;
    public int[] transforms;
    public int[] counters;
    /**
     * Indices used here: 1 level intro step, 9 dialog box frame (0 to 12), 10 tutorial block, 11
     * line in the open dialog, 30 door frame, 45 credits closing image.
     */
    public int[] stateValues;
    /**
     * Only index 1 is used here: the cursor on the current screen, or the chosen level on mission
     * select, from -2 up.
     */
    public int[] selection;
    public int screenState;
    /**
     * 1 plays music, 0 keeps it off; the music question and the sound screen both set it.
     */
    public int soundSetting;
    public boolean musicBlocked;
    public boolean visible;
    public boolean keyHeld;
    public boolean keyRepeat;
    public int cameraX;
    public int cameraY;
    public int level;
    /**
     * 1 is normal mode and 2 hard mode; each page keeps its own highest open level.
     */
    public int menuPage;
    /**
     * The highest open level on page 1; it starts at -2, the first level, and only passLevel
     * raises it.
     */
    public int firstPageChoice;
    public int secondPageChoice;
    /**
     * Set only when the last level is passed on page 1.
     */
    boolean hardModeOpen;
    public String[] menuItems;
    public String[][] tutorialText;
    public String[][] storyLines;
    public String[] endingText;
    public boolean showStory;
    public boolean showEnding;
    public Image loadingBarImage;
    public Image nextButtonImage;
    public Image backButtonImage;
    Image logoImage;
    Image[] titleImages;
    Image[] menuImages;
    Image heroColumnImage;
    Image[] heroImages;
    Image closingImage;

    /**
     * Runs inside the canvas's constructor, before the canvas holds this state: nothing here may
     * call back into the canvas except setCounters.
     */
    public GameState(GameListener listener)
    {
        this.listener = listener;
        this.directions = new int[3];
        this.transforms = new int[9];
        this.counters = new int[20];
        this.stateValues = new int[50];
        this.selection = new int[2];
        this.titleImages = new Image[12];
        this.menuImages = new Image[11];
        this.heroImages = new Image[16];
        // -2 is the first level, so on both pages only it is open at the start.
        this.firstPageChoice = -2;
        this.secondPageChoice = -2;
        // the loading screen counts its eight groups from 24, where the logo leaves counters[0]
        this.counters[10] = 24;
        this.logoImage = this.loadImage("/logo.png");
        this.loadingBarImage = this.loadImage("/bar.png");
        // Last, once every array the canvas may read exists.
        this.listener.setCounters(this.counters);
    }

    /**
     * Counts values[index] up by one; at the limit it goes back to 0 and answers true.
     */
    public boolean advanceCounter(int[] values, int index, int limit)
    {
        // With limit 3 and a start of 0, calls give 1, 2, then 0 with true.
        values[index]++;
        if (values[index] >= limit) {
            values[index] = 0;
            return true;
        }
        return false;
    }

    /**
     * Loads an image resource; on failure the stack trace is printed and null is answered, which
     * the canvas's draw helpers skip.
     */
    Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads prefix + i + ".png" into images[i] for i from first up to first + count - 1.
     */
    void loadImages(Image[] images, String prefix, int first, int count)
    {
        // With first 6 and count 6 this loads title6.png to title11.png into [6] to [11]; the
        // array must reach first + count - 1.
        for (int i = first; i < first + count; i++) {
            images[i] = this.loadImage(prefix + i + ".png");
        }
    }

    /**
     * One of the eight groups that the loading screen loads, one a frame.
     */
    void loadGroup(int group)
    {
        // The arrays are split across groups to match their sizes: title 6 + 6 = 12, menu 6 + 5 =
        // 11, hero 8 + 8 = 16.
        if (group == 0) {
            this.nextButtonImage = this.loadImage("/next.png");
            this.backButtonImage = this.loadImage("/back.png");
        } else if (group == 1) {
            this.loadImages(this.titleImages, "/title", 0, 6);
        } else if (group == 2) {
            this.loadImages(this.titleImages, "/title", 6, 6);
        } else if (group == 3) {
            this.loadImages(this.menuImages, "/menu", 0, 6);
        } else if (group == 4) {
            this.loadImages(this.menuImages, "/menu", 6, 5);
        } else if (group == 5) {
            this.heroColumnImage = this.loadImage("/column.png");
            this.closingImage = this.loadImage("/closing.png");
        } else if (group == 6) {
            this.loadImages(this.heroImages, "/hero", 0, 8);
        } else {
            // Group 7, and any number not named above, loads heroes 8 to 15.
            this.loadImages(this.heroImages, "/hero", 8, 8);
        }
    }

    /**
     * Opens a screen: the doors close again, lists start at their first item and text screens at
     * their first page.
     */
    void setScreen(int screen)
    {
        this.screenState = screen;
        // Callers that want another cursor set selection[1] after this call, as openMissions and
        // passLevel do.
        this.selection[1] = 0;
        // The door frame restarts at 0; the doors are open once it reaches 10.
        this.stateValues[30] = 0;
        // Leaving credits always hides the closing image again.
        this.stateValues[45] = 0;
        this.listener.resetScroll();
    }

    /**
     * Mission select for the chosen mode, with the page's highest open level chosen.
     */
    void openMissions()
    {
        this.setScreen(6);
        this.selection[1] = this.pageChoice();
    }

    int pageChoice()
    {
        // Any page other than 1 reads the second page's choice.
        return (this.menuPage == 1) ? this.firstPageChoice : this.secondPageChoice;
    }

    /**
     * Stand-in for the level's own play: the maps, hosts and enemies are not in this code. Play
     * runs the level's dialogs, which the canvas holds (story, then each tutorial block, then on
     * the last level the ending), and the level counts as passed when the last one closes.
     */
    void startLevel()
    {
        // setScreen runs first, since it clears the scroll the dialog lines are shown with.
        this.setScreen(7);
        this.listener.loadStoryLines();
        this.listener.loadTutorialText();
        // Only the last level loads an ending; elsewhere showEnding stays false, so endingText is
        // never read.
        if (this.level == LAST_LEVEL) {
            this.listener.loadEndingText();
        }
        // storyLines[0] is empty and negative levels have none; those levels begin with a tutorial
        this.showStory = this.level >= 1;
        this.showEnding = false;
        // Box closed, first tutorial block, first line.
        this.stateValues[9] = 0;
        this.stateValues[10] = 0;
        this.stateValues[11] = 0;
    }

    /**
     * The lines of the dialog that is open, in the order drawDialog chooses them.
     */
    String[] dialogLines()
    {
        // Ending before story before tutorial: the same order nextDialog moves through them.
        if (this.showEnding) {
            return this.endingText;
        } else if (this.showStory) {
            return this.storyLines[this.level];
        }
        // nextDialog never leaves stateValues[10] at or past the number of blocks while a tutorial
        // is showing.
        return this.tutorialText[this.stateValues[10]];
    }

    /**
     * Closes the open dialog and opens the next one; after the last one the level is passed.
     */
    void nextDialog()
    {
        this.stateValues[9] = 0;
        this.stateValues[11] = 0;
        if (this.showEnding) {
            this.passLevel();
            return;
        }
        if (this.showStory) {
            this.showStory = false;
            // After the story the first tutorial block opens.
            this.stateValues[10] = 0;
        } else {
            this.stateValues[10]++;
        }
        // A null tutorialText, as on the last level, or no block left moves straight on to the
        // ending or the pass.
        if ((null != this.tutorialText) && (this.stateValues[10] < this.tutorialText.length)) {
            return;
        }
        if (this.level == LAST_LEVEL) {
            this.showEnding = true;
            return;
        }
        this.passLevel();
    }

    /**
     * Opens the next level on this page and returns to mission select with it chosen; the last
     * level leads to the finished screen instead, and on page 1 opens hard mode.
     */
    void passLevel()
    {
        if (this.level == LAST_LEVEL) {
            if (this.menuPage == 1) {
                this.hardModeOpen = true;
            }
            this.setScreen(3);
            return;
        }
        int next = this.level + 1;
        // Only raises the choice: replaying a lower level keeps the higher level open. Passing -2
        // on page 1 with choice -2 opens -1.
        if ((this.menuPage == 1) && (next > this.firstPageChoice)) {
            this.firstPageChoice = next;
        } else if ((this.menuPage == 2) && (next > this.secondPageChoice)) {
            this.secondPageChoice = next;
        }
        this.setScreen(6);
        this.selection[1] = next;
    }

    public synchronized void update()
    {
        // The group is counters[0] - 24, so counts 24 to 31 load groups 0 to 7, one a frame.
        if (this.screenState == 1) {
            this.loadGroup(this.counters[0] - this.counters[10]);
            // After the eighth group the count stops and the music question opens.
            if (this.counters[0] - this.counters[10] == 7) {
                this.setScreen(2);
            } else {
                this.counters[0]++;
            }
        } else if (this.screenState == 14) {
            this.stateValues[1]++;
            // the third column starts at step 14 and rises 16 px every two steps
            if (this.viewHeight - (this.stateValues[1] - 14) / 2 * 16 + this.heroColumnImage.getHeight() <= 0) {
                this.startLevel();
            }
        } else if ((this.screenState == 7) && (this.stateValues[9] < 12)) {
            // the dialog box opens over 12 frames
            this.stateValues[9]++;
        }
    }

    public synchronized void render()
    {
        // A screen not listed draws nothing.
        switch (this.screenState) {
            case 0:
                this.listener.drawLogoIntro(this.logoImage);
                break;
            case 1:
                this.listener.drawLoadingBar(null, 0);
                break;
            case 2:
                this.listener.drawMusicMenu(this.titleImages[0]);
                break;
            case 16:
                this.listener.drawTitleScreen(this.titleImages);
                break;
            case 4:
                this.listener.drawMainMenu(this.menuImages);
                break;
            case 5:
                this.listener.drawModeScreen(this.menuImages);
                break;
            case 8:
                this.listener.drawNormalModeWarning();
                break;
            case 6:
                this.listener.drawMissionScreen(this.menuImages);
                break;
            case 9:
                this.listener.drawStory(this.menuImages);
                break;
            case 14:
                this.listener.drawHeroScreen(this.menuImages, this.heroColumnImage, this.heroImages);
                break;
            case 7:
                this.listener.fillScreen(0x303030);
                // the hint clears the top 30 px, where the dialog's first line begins
                this.listener.drawSkipHint("Press 8 to skip");
                this.listener.drawDialog();
                break;
            case 10:
            case 15:
                this.listener.drawMenuOptions();
                // the options stand 20 px apart upward from the first, bottom at y 102
                this.listener.drawCorners(15466636, 30, 146, 96 - 20 * this.selection[1]);
                break;
            case 11:
                this.listener.drawInstructions(this.menuImages);
                break;
            case 12:
                this.listener.drawAbout(this.menuImages);
                break;
            case 13:
                this.listener.drawCredits(this.menuImages, this.closingImage);
                break;
            case 3:
                this.listener.drawFinalScreen(this.menuImages);
                break;
        }
    }

    /**
     * Confirm is the right soft key, fire or 5; back the left soft key; the directions are the
     * arrow keys or 2, 8, 4 and 6.
     */
    int keyAction(int keyCode)
    {
        // The first match wins, so a code that fits two actions takes the earlier one.
        if ((keyCode == this.softRightKey) || (keyCode == this.fireKey) || (keyCode == Canvas.KEY_NUM5)) {
            return KEY_CONFIRM;
        } else if (keyCode == this.softLeftKey) {
            return KEY_BACK;
        } else if ((keyCode == this.upKey) || (keyCode == Canvas.KEY_NUM2)) {
            return KEY_UP;
        } else if ((keyCode == this.downKey) || (keyCode == Canvas.KEY_NUM8)) {
            return KEY_DOWN;
        } else if ((keyCode == this.leftKey) || (keyCode == Canvas.KEY_NUM4)) {
            return KEY_LEFT;
        } else if ((keyCode == this.rightKey) || (keyCode == Canvas.KEY_NUM6)) {
            return KEY_RIGHT;
        }
        return KEY_NONE;
    }

    /**
     * Up and down move selection[1] through a list drawn downward, from 0 to last.
     */
    void moveSelection(int action, int last)
    {
        // The cursor stops at both ends; it never wraps.
        if ((action == KEY_UP) && (this.selection[1] > 0)) {
            this.selection[1]--;
        } else if ((action == KEY_DOWN) && (this.selection[1] < last)) {
            this.selection[1]++;
        }
    }

    public synchronized void onKeyPressed(int keyCode)
    {
        // Set for every key, even one that no screen uses.
        this.keyHeld = true;
        int action = this.keyAction(keyCode);
        switch (this.screenState) {
            case 2:
                // Raw soft keys rather than actions: left answers sound on (1), right sound off
                // (0); fire and 5 do nothing here.
                if ((keyCode == this.softLeftKey) || (keyCode == this.softRightKey)) {
                    this.soundSetting = (keyCode == this.softLeftKey) ? 1 : 0;
                    this.setScreen(16);
                }
                break;
            case 16:
                // Any key leaves the title.
                this.setScreen(4);
                break;
            case 4:
                this.moveSelection(action, 4);
                if (action == KEY_CONFIRM) {
                    this.setScreen(MENU_SCREENS[this.selection[1]]);
                    // Of the menu items, only the sound screen needs its texts; the pause screen
                    // loads them in pauseGame.
                    if (this.screenState == 10) {
                        this.listener.loadMenuItems();
                    }
                }
                break;
            case 5:
                this.moveSelection(action, 1);
                if (action == KEY_CONFIRM) {
                    if (this.selection[1] == 0) {
                        this.menuPage = 1;
                        this.openMissions();
                    } else if (this.hardModeOpen) {
                        this.menuPage = 2;
                        this.openMissions();
                    } else {
                        // Hard mode before it is open shows the warning screen, which only back
                        // leaves.
                        this.setScreen(8);
                    }
                } else if (action == KEY_BACK) {
                    this.setScreen(4);
                }
                break;
            case 8:
                if (action == KEY_BACK) {
                    this.setScreen(5);
                }
                break;
            case 6:
                // -2 is the lowest level; right stops at the page's highest open level.
                if ((action == KEY_LEFT) && (this.selection[1] > -2)) {
                    this.selection[1]--;
                } else if ((action == KEY_RIGHT) && (this.selection[1] < this.pageChoice())) {
                    this.selection[1]++;
                } else if (action == KEY_CONFIRM) {
                    this.level = this.selection[1];
                    this.setScreen(9);
                } else if (action == KEY_BACK) {
                    this.setScreen(5);
                }
                break;
            case 9:
                if (action == KEY_DOWN) {
                    this.listener.scrollDown(1);
                } else if (action == KEY_UP) {
                    this.listener.scrollUp();
                } else if (action == KEY_CONFIRM) {
                    this.setScreen(14);
                    // setScreen does not clear the intro step, so it is set to 0 here.
                    this.stateValues[1] = 0;
                } else if (action == KEY_BACK) {
                    this.setScreen(6);
                    // Back from the briefing keeps the level on the cursor.
                    this.selection[1] = this.level;
                }
                break;
            case 7:
                // Raw keys here: fire or 5 shows the next line, but soft right, which confirms
                // elsewhere, pauses. 8 skips the whole dialog, though it means down on other
                // screens.
                if ((keyCode == this.fireKey) || (keyCode == Canvas.KEY_NUM5)) {
                    this.stateValues[11]++;
                    if (this.stateValues[11] >= this.dialogLines().length) {
                        this.nextDialog();
                    }
                } else if (keyCode == Canvas.KEY_NUM8) {
                    this.nextDialog();
                } else if ((keyCode == this.softLeftKey) || (keyCode == this.softRightKey)) {
                    this.pauseGame();
                }
                break;
            case 10:
            case 15:
                // the two options are drawn upward from the first
                if (action == KEY_UP) {
                    // Up chooses 1 because the second option is drawn above the first.
                    this.selection[1] = 1;
                } else if (action == KEY_DOWN) {
                    this.selection[1] = 0;
                } else if (action == KEY_CONFIRM) {
                    if (this.screenState == 10) {
                        // Option 0 turns sound on (1), option 1 off (0).
                        this.soundSetting = (this.selection[1] == 0) ? 1 : 0;
                        this.setScreen(4);
                    } else if (this.selection[1] == 0) {
                        // Assigned directly, not through setScreen, so play goes on without
                        // restarting the doors or the scroll; the pause never touched the dialog
                        // counters in stateValues 9 to 11.
                        this.screenState = 7;
                    } else {
                        this.setScreen(4);
                    }
                }
                break;
            case 11:
            case 12:
            case 13:
                // instructions, about and credits page through their own texts
                if (action == KEY_DOWN) {
                    // Gives 0 for instructions, -1 for about, -2 for credits.
                    this.listener.scrollDown(11 - this.screenState);
                } else if (action == KEY_UP) {
                    this.listener.scrollUp();
                } else if (action == KEY_BACK) {
                    this.setScreen(4);
                } else if ((action == KEY_CONFIRM) && (this.screenState == 13)) {
                    // Only credits ends the game on confirm.
                    this.listener.exitGame();
                }
                break;
            case 3:
                this.moveSelection(action, 1);
                if (action == KEY_CONFIRM) {
                    // Option 0 goes to the mode screen, option 1 to credits.
                    this.setScreen((this.selection[1] == 0) ? 5 : 13);
                }
                break;
        }
    }

    public synchronized void onKeyReleased(int keyCode)
    {
        // No screen reacts to a release; only keyHeld changes.
        this.keyHeld = false;
    }

    /**
     * Opens the pause screen over play; Continue returns to the dialog where it was.
     */
    public synchronized void pauseGame()
    {
        // setScreen sets the cursor to 0, so Continue is chosen first.
        this.setScreen(15);
        this.listener.loadMenuItems();
    }

    /**
     * Stops the music when the game ends.
     */
    public synchronized void shutdown()
    {
        this.listener.stopMusic();
    }
}
