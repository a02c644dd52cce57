/*
 * Runs a mobile game's screens and play on one canvas. A thread steps frames of at least 50 ms
 * each: it samples keys, handles input for the current top-level state, updates the title or the
 * game, then repaints and waits for paint to finish. The byte mainState picks both the input
 * branch in run and the drawing in paint, and setMainState does each state's entry work, such as
 * loading images, ranking a score or starting the loader. subState picks the page of the in-game
 * menu. Key presses reach the loop through the shared keyStates array under its lock. Setting
 * mainState to -1 ends the loop and quits through MyMIDlet.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import running.MyMIDlet;

// 游戏画面与主循环都在这个画布中
public final class MainCanvas extends Canvas implements Runnable
{
    /**
     * Small system font. paginateIntro wraps text by its string widths, and the text screens use
     * its height as line spacing.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Raw code of the latest press, cleared on release. Several codes share one action, so
     * handlers compare this with -6, 53 or -5 to tell apart keys that all give action 5.
     */
    static int lastKeyCode;
    /**
     * Four action slots shared by keyPressed and the frame loop; run sets out their roles.
     */
    private static int[] keyStates = new int[4];
    /**
     * Top-level screen state. Setting it to -1 stops the frame loop.
     */
    private static byte mainState;
    /**
     * Page of the in-game menu (state 11): 0 is the item list, 1 volume, 2 the paged help text, 3
     * the return-to-menu question.
     */
    private static byte subState;
    /**
     * Loader started on entering state 10; UiHelper.loading tells drawLoading whether it is still
     * at work.
     */
    private static UiHelper loader = new UiHelper();
    static PlayerState playerState = new PlayerState();
    /**
     * Help text for states 5 and 11/2; paginateIntro passes '@' to wrapText as its break
     * character.
     */
    private static String introText = "本作品是一款生动有趣的奔跑动作类游戏，您需要操作涂鸦小人，在简笔画的世界里利用不同的技能和道具不断的跳过各种障碍，打破自己的最佳成绩。@操作说明：@游戏中按5键跳跃，跳跃后再次按5键可二段跳跃，二段跳跃后长按5键旋转飞翔（需消耗能量），0键发射铅笔子弹攻击（需消耗子弹），子弹会自动瞄准锁定命中敌人。@左软键：确定/弹出菜单；右软键：返回/关闭菜单；方向键和数字2468键：选择菜单项目；数字5键/中心键：确定选项。";
    private static byte linesPerPage = 8;
    /**
     * Last valid page index, the page count minus one, set by paginateIntro.
     */
    private static int maxPageIndex;
    private static int pageIndex;
    /**
     * Wrap width in pixels. drawIntro indents lines by (240 - 200) / 2 + 3 = 23 pixels so the
     * column sits centred.
     */
    private static short textWidth = 200;
    /**
     * Wrapped lines of introText, rebuilt on each entry to a help screen.
     */
    private static String[] pageLines;
    /**
     * Lines of the credits screen (state 6), centred on x = 120 and spaced one font height apart
     * from y = 84.
     */
    private static String[] creditLines = {
        "示例游戏",
        "软件工作室",
        "电话：5550100",
        "邮箱：contact",
        "@mail.example"
    };
    /**
     * Drawn in the bottom-right corner of the menu sub-screens by drawCorner.
     */
    private static Image buttonImage;
    /**
     * Full-screen backdrop shared by most screens, loaded on entering state 2.
     */
    static Image backImage;
    /**
     * Main-menu art from /res/mainmenu/, loaded by the constructor. [0] is a strip of
     * 18-pixel-high title rows, one per menu item; [5] to [10] make up the menu animation.
     */
    private static Image[] uiImages = new Image[13];
    /**
     * Loading screen art: [0] is the bar revealed by slideX, [1] the header.
     */
    private static Image[] loadingImages = new Image[2];
    /**
     * Play and game-over art from /res/game/. [0] and [1] are the HP bar frame and fill, [4] and
     * [6] digit strips for score and lives, [11] the digits on the game-over screen.
     */
    private static Image[] hudImages = new Image[12];
    /**
     * Pause menu art from /res/gamemenu/: [0] a strip of item labels, [1] the overlay, [2] the
     * heading, [3] the cursor.
     */
    private static Image[] menuImages = new Image[4];
    /**
     * Controls cards from /res/caozuo/: [0] to [4] are shown in turn, and [5] is the blinking
     * prompt.
     */
    private static Image[] cardImages = new Image[6];
    /**
     * Run score; during play each frame adds 1 or 2, as run shows.
     */
    private static int score;
    /**
     * Visible width of the HP bar fill in pixels, 68 when full. drawGameplay clips the fill image
     * to it.
     */
    static int hpBarWidth;
    /**
     * Shown beside the lives icon; resetGame sets it to 10.
     */
    static int lives;
    /**
     * True until the player steps through the controls cards. While set, state 8 shows the cards
     * and runs no game updates. Nothing in this class sets it back to true.
     */
    static boolean inIntro = true;
    private static boolean continueAvailable;
    /**
     * Main-menu intro animation. paint steps flashFrame once per frame from 0 to 55, and run
     * ignores keys while it plays.
     */
    private static boolean flashActive;
    private static int flashFrame;
    private static Image dialogImage;
    /**
     * Four-frame select animation on the main menu. When it ends, paint enters the state chosen by
     * menuCursor.
     */
    private static boolean transitionActive;
    private static int transitionFrame;
    /**
     * Main-menu item, 0 to 6. Credits and ranking also use it to pick their title row from
     * uiImages[0].
     */
    private static int menuCursor;
    /**
     * In state 7, false shows the quit question and true the second screen, where either soft key
     * ends the app.
     */
    private static boolean exitConfirm;
    /**
     * Right edge, in pixels, of the revealed part of the loading bar.
     */
    private static int slideX;
    /**
     * Horizontal offset of the current controls card from the centre. It changes by 30 pixels a
     * frame.
     */
    private static int scrollOffset;
    private static int cardIndex;
    /**
     * True while the current card slides out to the left.
     */
    private static boolean scrolling;
    /**
     * Best five scores, highest first; insertScore keeps that order.
     */
    static int[] topScores = new int[5];
    /**
     * Pause-menu cursor, 0 to 3.
     */
    private static int selectedItem;
    /**
     * State to go back to when the pause screen (state 9) is left.
     */
    private static byte savedState;
    private static TitleScreen titleScreen = new TitleScreen();
    /**
     * Counts frames from the start. Every blink uses frameCounter % 10 < 5, which is on for 5
     * frames out of each 10.
     */
    private static int frameCounter;
    
    /**
     * Loads the menu art only into slots that are still null, since the arrays are static and
     * outlive one canvas. Then it enters state 0 and starts the frame thread last, after the state
     * the thread reads has been set.
     */
    public MainCanvas() {
        for (int i = 0; i < uiImages.length; ++i) {
            if (uiImages[i] == null) {
                uiImages[i] = loadImage(2, "" + i);
            }
        }
        this.setFullScreenMode(true);
        setMainState((byte)0);
        new Thread(this).start();
    }
    
    /**
     * An index outside the folder table throws inside the try, so it ends in the same log-and-null
     * path as a failed load.
     */
    static Image loadImage(final int folder, String name) {
        try {
            final String[] folders = { "", "game/", "mainmenu/", "actor/", "map/", "enemy/", "prop/", "caozuo/", "enemy/", "gamemenu/", "tip/", "select/", "snow/", "prelude/" };
            // folder picks an entry of the table. For example, (2, "5") loads
            // /res/mainmenu/5.png. Any failure is logged and null is returned, and callers store
            // that null.
            name = "/res/" + folders[folder] + name + ".png";
            return Image.createImage(name);
        }
        catch (Exception ex) {
            System.out.println("createImage er name = " + name + " ex = " + ex);
            return null;
        }
    }
    
    /**
     * Maps a raw key code to an action number. Number keys use their character codes, so 53 ('5')
     * shares action 5 with -5 and -6, and keys 2, 8, 4 and 6 share actions 1 to 4 with -1 to -4.
     * The handlers use 1 and 2 for up and down, 3 and 4 for left and right, 5 to confirm and 6 to
     * go back.
     */
    public final void keyPressed(final int keyCode) {
        MainCanvas.lastKeyCode = keyCode;
        // Codes not listed give 13. No handler acts on it, but the pause screen still resumes on
        // it because it takes any nonzero action.
        int action = 13;
        switch (keyCode) {
            case -6:
            case -5:
            case 53: {
                action = 5;
                break;
            }
            case -4:
            case 54: {
                action = 4;
                break;
            }
            case -3:
            case 52: {
                action = 3;
                break;
            }
            case -2:
            case 56: {
                action = 2;
                break;
            }
            case -1:
            case 50: {
                action = 1;
                break;
            }
            case 42: {
                action = 12;
                break;
            }
            case 35: {
                action = 11;
                break;
            }
            case -7: {
                action = 6;
                break;
            }
            case 48: {
                action = 7;
                break;
            }
            case 49: {
                action = 8;
                break;
            }
            case 51: {
                action = 9;
                break;
            }
            case 57: {
                action = 10;
                break;
            }
            case 55: {
                action = 14;
                break;
            }
        }
        // The write uses the same lock as the loop's copy-and-clear, so a press is either picked
        // up in the current frame or stays in [2] for the next one.
        synchronized (MainCanvas.keyStates) {
            MainCanvas.keyStates[3] = action;
            MainCanvas.keyStates[2] = action;
        }
    }
    
    /**
     * Release clears only the held slot, so a press still waiting in [2] is still delivered once.
     * lastKeyCode is cleared too, so checks made after release see 0.
     */
    public final void keyReleased(final int keyCode) {
        MainCanvas.keyStates[3] = 0;
        MainCanvas.lastKeyCode = 0;
    }
    
    /**
     * Sets the top-level state and does its entry work. The dialog image is kept in states 7 and
     * 18, and in the pause (state 9) that may return to them, and released on entering any other
     * state. Entry errors are logged, and the new state stays set.
     */
    static void setMainState(final byte mainState) {
        MainCanvas.mainState = mainState;
        if (mainState != 18 && mainState != 7 && mainState != 9) {
            MainCanvas.dialogImage = null;
        }
        try {
            switch (mainState) {
                // The help screen re-wraps its text and starts at page 0. It then falls into the
                // return shared with states 0 and 3, which need no entry work.
                case 5: {
                    paginateIntro();
                }
                case 0:
                case 3: {
                    return;
                }
                // State 2 lasts a single frame before the menu opens. button and back reload on
                // every entry, while the loading images load only into empty slots.
                case 2: {
                    MainCanvas.buttonImage = loadImage(0, "button");
                    MainCanvas.backImage = loadImage(0, "back");
                    for (int i = 0; i < MainCanvas.loadingImages.length; ++i) {
                        if (MainCanvas.loadingImages[i] == null) {
                            MainCanvas.loadingImages[i] = loadImage(0, "loading" + i);
                        }
                    }
                    break;
                }
                // Ranking entry plays the paper sound, reloads hudImages[10] each time and fills
                // menuImages[0] only if it is missing.
                case 14: {
                    UiHelper.playSound("paper");
                    MainCanvas.hudImages[10] = loadImage(1, "10");
                    if (MainCanvas.menuImages[0] == null) {
                        MainCanvas.menuImages[0] = loadImage(9, "0");
                        break;
                    }
                    break;
                }
                // The final score is ranked before the game-over screen draws topScores[0], so a
                // new record already shows as the best.
                case 15: {
                    MainCanvas.continueAvailable = true;
                    UiHelper.playSound("paper");
                    insertScore(MainCanvas.score);
                    UiHelper.stopSound("paper");
                    break;
                }
                // Both the site question (18) and the exit screens (7) draw dialogImage, so it is
                // loaded again on each entry.
                case 18:
                case 7: {
                    MainCanvas.dialogImage = loadImage(0, "more");
                    break;
                }
                case 10: {
                    // The loading reveal restarts from the left edge. The loader starts only when
                    // none is at work.
                    MainCanvas.slideX = 0;
                    if (!UiHelper.loading) {
                        MainCanvas.loader.start();
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println("changeMainState ex = " + ex + "  mainState = " + mainState);
        }
    }
    
    /**
     * Puts newScore at the first rank it beats and moves the lower ranks down one, dropping the
     * last. Example: {50, 40, 30, 20, 10} with 35 stops at i = 2 and gives {50, 40, 35, 30, 20},
     * and 10 falls off. A score equal to an entry goes below it. A score that beats none leaves
     * next at 5, so nothing changes.
     */
    private static void insertScore(final int newScore) {
        int carried = 0;
        int next = MainCanvas.topScores.length;
        for (int i = 0; i < MainCanvas.topScores.length; ++i) {
            if (newScore > MainCanvas.topScores[i]) {
                final int displaced = MainCanvas.topScores[i];
                MainCanvas.topScores[i] = newScore;
                carried = displaced;
                next = i + 1;
                break;
            }
        }
        // carried holds the value pushed down from the rank above; each step swaps it into slot
        // next.
        while (next < MainCanvas.topScores.length) {
            final int current = MainCanvas.topScores[next];
            MainCanvas.topScores[next] = carried;
            carried = current;
            ++next;
        }
    }
    
    /**
     * Restarts the main-menu intro animation from frame 0. paint advances it, and run ignores keys
     * until it ends.
     */
    private static void startFlash() {
        MainCanvas.flashActive = true;
        MainCanvas.flashFrame = 0;
    }
    
    /**
     * Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner sits at (238, 318), 2 pixels
     * in from the edge of the 240 by 320 screen.
     */
    private static void drawCorner(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.buttonImage, 238, 318, 40);
    }
    
    /**
     * Volume screen: title row 3 of uiImages[0], the bar uiImages[3], and a knob whose x is 36 +
     * 13 * (volume / 10) with integer division. At the starting volume of 60 that is 36 + 78 =
     * 114, and each step of 20 moves the knob 26 pixels.
     */
    private static void drawVolume(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
        UiHelper.drawRegion(graphics, 0, 54, 72, 18, 82, 35, MainCanvas.uiImages[0]);
        graphics.drawImage(MainCanvas.uiImages[3], 13, 162, 20);
        graphics.drawImage(MainCanvas.uiImages[4], 36 + 13 * (MusicPlayer.volume / 10), 158, 20);
        drawCorner(graphics);
    }
    
    /**
     * The page count rounds up. For example, 20 lines give 20 / 8 = 2 with a remainder, so
     * maxPageIndex is 2 (pages 0 to 2), while exactly 16 lines give 16 / 8 - 1 = 1.
     */
    private static void paginateIntro() {
        MainCanvas.pageLines = UiHelper.wrapText(MainCanvas.introText, MainCanvas.font, MainCanvas.textWidth, '@');
        MainCanvas.pageIndex = 0;
        if (MainCanvas.pageLines.length % MainCanvas.linesPerPage == 0) {
            MainCanvas.maxPageIndex = MainCanvas.pageLines.length / MainCanvas.linesPerPage - 1;
        }
        else {
            MainCanvas.maxPageIndex = MainCanvas.pageLines.length / MainCanvas.linesPerPage;
        }
    }
    
    /**
     * Draws page pageIndex as up to 8 lines starting at line pageIndex * 8, stopping at the last
     * line, so the final page may be short.
     */
    private static void drawIntro(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
        UiHelper.drawRegion(graphics, 0, 72, 72, 18, 82, 35, MainCanvas.uiImages[0]);
        int line = 0;
        while (line < MainCanvas.linesPerPage && line + MainCanvas.pageIndex * MainCanvas.linesPerPage <= MainCanvas.pageLines.length - 1) {
            graphics.setColor(3947324);
            graphics.drawString(MainCanvas.pageLines[line + MainCanvas.pageIndex * MainCanvas.linesPerPage], (240 - MainCanvas.textWidth) / 2 + 3, 84 + line * MainCanvas.font.getHeight(), 20);
            ++line;
        }
        // The blinking arrow shows only when more pages follow.
        if (MainCanvas.pageIndex != MainCanvas.maxPageIndex) {
            final int blinkPeriod = 10;
            if (MainCanvas.frameCounter % blinkPeriod < 5) {
                final int arrowX = 120;
                final int arrowY = 300;
                final int step = 1;
                final int arrowSize = 4;
                final int arrowColor = 4335908;
                graphics.setColor(arrowColor);
                // 闪烁的翻页箭头
                for (int i = 0; i < arrowSize; i += step) {
                    // Row i spans 2i + 1 pixels at y = 300 - i, so the rows widen upward and the
                    // arrow points down.
                    graphics.drawLine(arrowX - i, arrowY - i, i + arrowX, arrowY - i);
                }
            }
        }
        drawCorner(graphics);
    }
    
    /**
     * Five rows spaced 32 pixels apart (i << 5). Each has a rank label cut from row i of
     * uiImages[11] at y = 92 + 32i, and the score centred on x = 150 four pixels higher.
     */
    private static void drawRanking(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
        UiHelper.drawRegion(graphics, 0, 18 * MainCanvas.menuCursor, 72, 18, 82, 35, MainCanvas.uiImages[0]);
        for (int i = 0; i < MainCanvas.topScores.length; ++i) {
            UiHelper.drawRegion(graphics, 0, i * 18, 59, 18, 44, 92 + (i << 5), MainCanvas.uiImages[11]);
            drawNumber(graphics, MainCanvas.topScores[i], 150, 88 + (i << 5), MainCanvas.uiImages[12]);
        }
        drawCorner(graphics);
    }
    
    /**
     * Sends a request to the platform through the MIDlet instance. Only
     * ConnectionNotFoundException is caught, and it is logged.
     */
    private static void openWebsite() {
        try {
            MyMIDlet.instance.platformRequest("  ");
        }
        catch (ConnectionNotFoundException ex) {
            System.out.println("\u8bbf\u95ee\u7f51\u7ad9\u51fa\u9519" + ex);
        }
    }
    
    private static void drawExitDialog(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.dialogImage, 0, 0, 20);
        graphics.setColor(16777215);
        if (MainCanvas.exitConfirm) {
            final String[] array = { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "   " };
            for (int i = 0; i < array.length; ++i) {
                graphics.drawString(array[i], 120, 106 + i * 22, 17);
            }
            graphics.drawString("\u786e\u5b9a", 1, 320 - MainCanvas.font.getHeight(), 20);
            graphics.drawString("\u9000\u51fa", 240 - MainCanvas.font.stringWidth("\u9000\u51fa"), 320 - MainCanvas.font.getHeight(), 20);
        }
        else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 106, 17);
            graphics.drawString("\u662f", 1, 320 - MainCanvas.font.getHeight(), 20);
            graphics.drawString("\u5426", 240 - MainCanvas.font.stringWidth("\u5426"), 320 - MainCanvas.font.getHeight(), 20);
        }
    }
    
    private static void drawLoading(final Graphics graphics) {
        graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
        if (UiHelper.loading) {
            // slideX is the reveal edge. Normally it moves 16 pixels per frame, so after 16 frames
            // (256 > 240) play starts in state 8. While loading it moves 2 pixels per frame and
            // stops at 240, with no state change here.
            MainCanvas.slideX += 2;
        }
        else {
            MainCanvas.slideX += 16;
        }
        // uiImages[9] stays 29 pixels to the left of the reveal edge, and the clip below limits
        // the bar to the revealed width from x = 0. The clip is left narrowed, and paint resets it
        // at the start of every frame.
        graphics.drawImage(MainCanvas.loadingImages[1], 120, 40, 17);
        graphics.drawImage(MainCanvas.uiImages[9], MainCanvas.slideX - 29, 96, 20);
        graphics.setClip(0, 0, MainCanvas.slideX, 320);
        graphics.drawImage(MainCanvas.loadingImages[0], 120, 297, 17);
        // Without a loader at work, slideX reaches 240 after 15 frames, which is not yet past the
        // edge. The 16th frame makes it 256, and play starts.
        if (MainCanvas.slideX > 240) {
            if (UiHelper.loading) {
                MainCanvas.slideX = 240;
            }
            else {
                setMainState((byte)8);
            }
        }
    }
    
    /**
     * Initialises the game subsystems first, then loads art. HUD and pause-menu images load only
     * into null slots, so repeat calls keep the ones already held.
     */
    static void loadResources() {
        PlayerState.init(0);
        EnemyManager.init();
        BulletManager.init();
        StageManager.reset();
        ItemManager.init();
        EffectManager.init();
        // Controls cards are loaded only while the intro is pending, and the intro frees them when
        // it ends.
        if (MainCanvas.inIntro) {
            for (int i = 0; i < MainCanvas.cardImages.length; ++i) {
                MainCanvas.cardImages[i] = loadImage(7, "" + i);
            }
        }
        for (int j = 0; j < MainCanvas.hudImages.length; ++j) {
            if (MainCanvas.hudImages[j] == null) {
                MainCanvas.hudImages[j] = loadImage(1, "" + j);
            }
        }
        for (int k = 0; k < MainCanvas.menuImages.length; ++k) {
            if (MainCanvas.menuImages[k] == null) {
                MainCanvas.menuImages[k] = loadImage(9, "" + k);
            }
        }
    }
    
    /**
     * Returns a run to its starting values: score 0, a full HP bar of width 68, 10 lives, level
     * and stage position at 0, and every pooled bullet, enemy, item and effect marked inactive so
     * that none carries over. The game-over restart calls it before entering state 8.
     */
    static void resetGame() {
        MainCanvas.score = 0;
        MainCanvas.hpBarWidth = 68;
        MainCanvas.lives = 10;
        PlayerState.level = 0;
        StageManager.offset = 0;
        StageManager.timer = 0;
        // Clearing this means back from the return-to-menu question no longer leads to a game-over
        // screen for the finished run.
        MainCanvas.continueAvailable = false;
        BulletManager.boosted = false;
        BulletManager.firing = false;
        MainCanvas.playerState.reset();
        StageManager.init(true);
        for (int i = 0; i < BulletManager.bullets.length; ++i) {
            BulletManager.bullets[i].active = false;
        }
        for (int j = 0; j < EnemyManager.enemies.length; ++j) {
            EnemyManager.enemies[j].active = false;
        }
        for (int k = 0; k < ItemManager.items.length; ++k) {
            ItemManager.items[k].active = false;
        }
        for (int l = 0; l < EffectManager.effects.length; ++l) {
            EffectManager.effects[l].active = false;
        }
    }
    
    /**
     * Layers play from back to front: stage, bullets, enemies, items, the HUD, then the player,
     * bullet trails and effects on top.
     */
    private static void drawGameplay(final Graphics graphics) {
        // The clip is reset to the full screen between steps, so each layer starts from the whole
        // screen whatever clip the previous call left.
        graphics.setClip(0, 0, 240, 320);
        StageManager.draw(graphics);
        graphics.setClip(0, 0, 240, 320);
        BulletManager.drawBullets(graphics);
        EnemyManager.draw(graphics);
        ItemManager.draw(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.hudImages[0], 6, 7, 20);
        // The fill image is clipped to hpBarWidth pixels from x = 8. At 68 it shows x = 8 to 76,
        // and it shrinks from the right as the width drops.
        graphics.setClip(8, 7, MainCanvas.hpBarWidth, 320);
        graphics.drawImage(MainCanvas.hudImages[1], 6, 7, 20);
        graphics.setClip(0, 0, 240, 320);
        // Score digits are centred on x = 190 at the top; lives are centred on x = 223, next to
        // the icon drawn at (185, 290).
        drawNumber(graphics, MainCanvas.score, 190, 2, MainCanvas.hudImages[4]);
        graphics.drawImage(MainCanvas.hudImages[2], 4, 316, 36);
        graphics.drawImage(MainCanvas.hudImages[5], 185, 290, 20);
        drawNumber(graphics, MainCanvas.lives, 223, 300, MainCanvas.hudImages[6]);
        MainCanvas.playerState.draw(graphics);
        BulletManager.drawTrails(graphics);
        EffectManager.draw(graphics);
    }
    
    /**
     * Draws the controls cards over the play scene. Each card is drawn at the offset left by the
     * previous frame, then scrollOffset drops by 30. When settled, the offset is clamped back to 0
     * every frame. After a press it falls 0, -30 and so on, and first passes -240 on the 9th frame
     * at -270. The next card then starts at 240 and reaches 0 after 8 frames.
     */
    private static void drawControlCards(final Graphics graphics) {
        drawGameplay(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(MainCanvas.cardImages[MainCanvas.cardIndex], 120 + MainCanvas.scrollOffset, 53, 17);
        MainCanvas.scrollOffset -= 30;
        if (MainCanvas.scrolling) {
            if (MainCanvas.scrollOffset < -240) {
                MainCanvas.scrolling = false;
                MainCanvas.scrollOffset = 240;
                ++MainCanvas.cardIndex;
            }
        }
        else if (MainCanvas.scrollOffset <= 0) {
            MainCanvas.scrollOffset = 0;
        }
        final int blinkPeriod = 10;
        // The prompt cardImages[5] blinks only while a card is settled.
        if (MainCanvas.frameCounter % blinkPeriod < 5 && MainCanvas.scrollOffset == 0) {
            graphics.drawImage(MainCanvas.cardImages[5], 120, 249, 17);
        }
    }
    
    /**
     * Game-over screen over the stage: the run score centred on x = 180 at y = 98, and
     * topScores[0], the best, at y = 184.
     */
    private static void drawGameOver(final Graphics graphics) {
        StageManager.draw(graphics);
        graphics.drawImage(MainCanvas.backImage, 120, 0, 17);
        graphics.drawImage(MainCanvas.hudImages[8], 120, 30, 17);
        graphics.drawImage(MainCanvas.hudImages[9], 38, 104, 20);
        drawNumber(graphics, MainCanvas.score, 180, 98, MainCanvas.hudImages[11]);
        graphics.drawImage(MainCanvas.hudImages[10], 38, 190, 20);
        drawNumber(graphics, MainCanvas.topScores[0], 180, 184, MainCanvas.hudImages[11]);
        graphics.drawImage(MainCanvas.hudImages[7], 2, 318, 36);
        drawCorner(graphics);
    }
    
    // 用数字图片（十个等宽数字）居中绘制一个非负整数
    private static void drawNumber(final Graphics graphics, final int value, final int centerX, final int y, final Image image) {
        // The strip holds the digits 0 to 9 left to right, each image width / 10 pixels wide, so
        // digit d is cut from x = d * width.
        final int digitWidth = image.getWidth() / 10;
        final int height = image.getHeight();
        // Negative values draw nothing.
        if (value >= 0) {
            final String digits = String.valueOf(value);
            for (int i = 0; i < digits.length(); ++i) {
                // Digit i goes at centerX + i * w - ((n - 1) * w >> 1). Example: w = 10 and the
                // value 123 (n = 3) give an offset of 10, so the digits land at centerX - 10,
                // centerX and centerX + 10.
                UiHelper.drawRegion(graphics, Integer.parseInt(digits.substring(i, i + 1)) * digitWidth, 0, digitWidth, height, i * digitWidth - ((digits.length() - 1) * digitWidth >> 1) + centerX, y, image);
            }
        }
    }
    
    /**
     * Page 0 draws the four-item list over the play scene, with the cursor moving 31 pixels per
     * item. Pages 1 and 2 reuse the volume and help screens. Page 3 is the return-to-menu
     * question, with its answers anchored to the bottom-left (36) and bottom-right (40) corners.
     */
    private static void drawPauseMenu(final Graphics graphics) {
        switch (MainCanvas.subState) {
            case 0: {
                drawGameplay(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(MainCanvas.menuImages[1], 0, 0, 20);
                graphics.drawImage(MainCanvas.menuImages[2], 120, 73, 17);
                for (int i = 0; i < 4; ++i) {
                    UiHelper.drawRegion(graphics, 0, i * 18, 72, 18, 90, 100 + i * 31, MainCanvas.menuImages[0]);
                }
                graphics.drawImage(MainCanvas.menuImages[3], 70, 101 + MainCanvas.selectedItem * 31, 20);
                break;
            }
            case 1: {
                drawVolume(graphics);
                break;
            }
            case 2: {
                drawIntro(graphics);
                break;
            }
            case 3: {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
                graphics.setColor(3947324);
                graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 106, 17);
                graphics.drawString("\u662f", 1, 319, 36);
                graphics.drawString("\u5426", 239, 319, 40);
                break;
            }
        }
    }
    
    /**
     * Only page 2 has entry work: it re-wraps the help text and starts at page 0.
     */
    private static void setSubState(final byte subState) {
        MainCanvas.subState = subState;
        switch (subState) {
            case 2: {
                paginateIntro();
                break;
            }
        }
    }
    
    /**
     * The platform calls this when the canvas leaves the screen. Music stops and the current state
     * is saved before the pause screen is entered. The check keeps a second call during the pause
     * from saving state 9 over the real state.
     */
    public final void hideNotify() {
        if (MainCanvas.mainState != 9) {
            MusicPlayer.stop();
            MainCanvas.savedState = MainCanvas.mainState;
            setMainState((byte)9);
        }
    }
    
    /**
     * Draws the screen for mainState. It runs during the repaint that run requests and waits for,
     * so the state changes made here, at the end of loading and at the end of a menu selection,
     * take effect before the next input step. Any exception, such as drawImage given an image that
     * failed to load, is logged, and the frame stays part-drawn.
     */
    protected final void paint(final Graphics graphics) {
        try {
            graphics.setFont(MainCanvas.font);
            graphics.setClip(0, 0, 240, 320);
            switch (MainCanvas.mainState) {
                case 0: {
                    TitleScreen.draw(graphics);
                    break;
                }
                case 1: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                case 3: {
                    final Graphics graphics3 = graphics;
                    graphics.setClip(0, 0, 240, 320);
                    graphics3.setColor(16777215);
                    graphics3.fillRect(0, 0, 240, 320);
                    graphics3.drawImage(MainCanvas.backImage, 0, 0, 20);
                    // Intro animation by flashFrame. Frames 0 to 5 show only the backdrop, and
                    // uiImages[5] to [8] appear one at a time at frames 6, 11, 16 and 21. From
                    // frame 24, uiImages[9] jumps to a new spot every 2 frames. From 34 to 49,
                    // uiImages[10] is revealed by a clip that widens from 25 to 195 pixels, and it
                    // shows whole until frame 55.
                    if (MainCanvas.flashActive) {
                        if (MainCanvas.flashFrame > 5) {
                            if (MainCanvas.flashFrame <= 10) {
                                graphics3.drawImage(MainCanvas.uiImages[5], 22, 40, 0);
                            }
                            else if (MainCanvas.flashFrame <= 15) {
                                graphics3.drawImage(MainCanvas.uiImages[5], 22, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[6], 72, 40, 0);
                            }
                            else if (MainCanvas.flashFrame <= 20) {
                                graphics3.drawImage(MainCanvas.uiImages[5], 22, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[6], 72, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[7], 122, 40, 0);
                            }
                            else {
                                graphics3.drawImage(MainCanvas.uiImages[5], 22, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[6], 72, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[7], 122, 40, 0);
                                graphics3.drawImage(MainCanvas.uiImages[8], 172, 40, 0);
                                if (MainCanvas.flashFrame > 23) {
                                    if (MainCanvas.flashFrame <= 25) {
                                        graphics3.drawImage(MainCanvas.uiImages[9], 214, -37, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 27) {
                                        graphics3.drawImage(MainCanvas.uiImages[9], 140, -40, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 29) {
                                        graphics3.drawImage(MainCanvas.uiImages[9], 60, 8, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 31) {
                                        graphics3.drawImage(MainCanvas.uiImages[9], 14, 58, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 33) {
                                        graphics3.drawImage(MainCanvas.uiImages[9], -18, 76, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 35) {
                                        graphics3.setClip(0, 0, 25, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], -2, 76, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 37) {
                                        graphics3.setClip(0, 0, 44, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 17, 31, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 39) {
                                        graphics3.setClip(0, 0, 73, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 46, 80, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 41) {
                                        graphics3.setClip(0, 0, 94, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 63, 37, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 43) {
                                        graphics3.setClip(0, 0, 113, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 83, 51, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 45) {
                                        graphics3.setClip(0, 0, 155, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 127, 23, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 47) {
                                        graphics3.setClip(0, 0, 180, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 150, 32, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 49) {
                                        graphics3.setClip(0, 0, 195, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.setClip(0, 0, 240, 320);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 168, -5, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 51) {
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 93, 57, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 53) {
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 76, 101, 20);
                                    }
                                    else if (MainCanvas.flashFrame <= 55) {
                                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                                        graphics3.drawImage(MainCanvas.uiImages[9], 88, 71, 20);
                                    }
                                }
                            }
                        }
                        // flashFrame counts up after drawing, so the animation runs 56 painted
                        // frames, 0 to 55, before the static menu takes over.
                        if (++MainCanvas.flashFrame > 55) {
                            MainCanvas.flashActive = false;
                        }
                    }
                    else {
                        graphics3.drawImage(MainCanvas.uiImages[5], 22, 40, 0);
                        graphics3.drawImage(MainCanvas.uiImages[6], 72, 40, 0);
                        graphics3.drawImage(MainCanvas.uiImages[7], 122, 40, 0);
                        graphics3.drawImage(MainCanvas.uiImages[8], 172, 40, 0);
                        graphics3.drawImage(MainCanvas.uiImages[10], 0, 176, 20);
                        // Select animation: uiImages[9] drops to y = 88 for frames 0 and 1 and is
                        // back at 71 for frames 2 and 3. After frame 3, the state for the chosen
                        // item is entered from here.
                        if (MainCanvas.transitionActive) {
                            if (MainCanvas.transitionFrame <= 1) {
                                graphics3.drawImage(MainCanvas.uiImages[9], 88, 88, 20);
                            }
                            else if (MainCanvas.transitionFrame <= 3) {
                                graphics3.drawImage(MainCanvas.uiImages[9], 88, 71, 20);
                            }
                            if (++MainCanvas.transitionFrame > 3) {
                                MainCanvas.transitionActive = false;
                                // Items 0 to 6 lead to loading and play (10), the site question
                                // (18), ranking (14), volume (4), help (5), credits (6) and exit
                                // (7).
                                switch (MainCanvas.menuCursor) {
                                    case 0: {
                                        MainCanvas.menuCursor = 0;
                                        setMainState((byte)10);
                                        break;
                                    }
                                    case 1: {
                                        setMainState((byte)18);
                                        break;
                                    }
                                    case 2: {
                                        setMainState((byte)14);
                                        break;
                                    }
                                    case 3: {
                                        setMainState((byte)4);
                                        break;
                                    }
                                    case 4: {
                                        setMainState((byte)5);
                                        break;
                                    }
                                    case 5: {
                                        setMainState((byte)6);
                                        break;
                                    }
                                    case 6: {
                                        setMainState((byte)7);
                                        break;
                                    }
                                }
                            }
                        }
                        else {
                            graphics3.drawImage(MainCanvas.uiImages[9], 88, 71, 20);
                        }
                        // The current item's title, row menuCursor of uiImages[0], sits between
                        // the two arrows.
                        UiHelper.drawRegion(graphics3, 0, 18 * MainCanvas.menuCursor, 72, 18, 85, 291, MainCanvas.uiImages[0]);
                        final int blinkPeriod = 10;
                        // The arrows step 2 pixels outward for 5 frames of every 10.
                        if (MainCanvas.frameCounter % blinkPeriod < 5) {
                            graphics3.drawImage(MainCanvas.uiImages[2], 165, 293, 20);
                            graphics3.drawImage(MainCanvas.uiImages[1], 62, 293, 20);
                        }
                        else {
                            graphics3.drawImage(MainCanvas.uiImages[2], 167, 293, 20);
                            graphics3.drawImage(MainCanvas.uiImages[1], 60, 293, 20);
                        }
                    }
                    break;
                }
                // These states draw nothing here.
                case 2:
                case 12:
                case 13:
                case 16:
                case 17: {
                    return;
                }
                case 4: {
                    drawVolume(graphics);
                    break;
                }
                case 5: {
                    drawIntro(graphics);
                    break;
                }
                // Credits screen, titled with row 5 of uiImages[0], since menuCursor is 5 when it
                // opens.
                case 6: {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(MainCanvas.backImage, 0, 0, 20);
                    UiHelper.drawRegion(graphics, 0, 18 * MainCanvas.menuCursor, 72, 18, 82, 35, MainCanvas.uiImages[0]);
                    graphics.setColor(3947324);
                    for (int i = 0; i < MainCanvas.creditLines.length; ++i) {
                        graphics.drawString(MainCanvas.creditLines[i], 120, 84 + i * MainCanvas.font.getHeight(), 17);
                    }
                    drawCorner(graphics);
                    break;
                }
                case 14: {
                    drawRanking(graphics);
                    break;
                }
                case 8: {
                    if (MainCanvas.inIntro) {
                        drawControlCards(graphics);
                    }
                    else {
                        drawGameplay(graphics);
                    }
                    break;
                }
                case 11: {
                    drawPauseMenu(graphics);
                    break;
                }
                case 15: {
                    drawGameOver(graphics);
                    break;
                }
                case 18: {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(MainCanvas.dialogImage, 120, 0, 17);
                    graphics.setColor(16777215);
                    final String[] array = { "\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891", "\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f" };
                    for (int j = 0; j < array.length; ++j) {
                        graphics.drawString(array[j], 120, 106 + j * 22, 17);
                    }
                    graphics.drawString("\u786e\u5b9a", 1, 320 - MainCanvas.font.getHeight(), 20);
                    graphics.drawString("\u8fd4\u56de", 240 - MainCanvas.font.stringWidth("\u9000\u51fa"), 320 - MainCanvas.font.getHeight(), 20);
                    break;
                }
                case 7: {
                    drawExitDialog(graphics);
                    break;
                }
                case 10: {
                    drawLoading(graphics);
                    break;
                }
                // Pause screen: black, with a centred message. run resumes on any key.
                case 9: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    graphics.drawString("\u6682\u505c\u4e2d\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 106, 17);
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println("paint ex = " + ex + " mainState = " + MainCanvas.mainState);
        }
    }
    
    /**
     * Each pass is one frame that ends no sooner than 50 ms after it began, about 20 frames a
     * second. A frame that runs longer starts the next one at once, with no catching up.
     */
    public final void run() {
        while (MainCanvas.mainState != -1) {
            try {
                final long frameEnd = System.currentTimeMillis() + 50L;
                // Key slots work as follows. keyPressed writes the pending press into [2] and the
                // held action into [3]. Here [2] is copied to [1] and [3] to [0], then [2] is
                // cleared. So a press shows in [1] for exactly one frame, while [0] keeps
                // reporting the held action until release. The lock keeps a press that comes
                // meanwhile from being cleared unseen.
                synchronized (MainCanvas.keyStates) {
                    MainCanvas.keyStates[1] = MainCanvas.keyStates[2];
                    MainCanvas.keyStates[0] = MainCanvas.keyStates[3];
                    MainCanvas.keyStates[2] = 0;
                }
                // 闪屏或菜单过渡动画播放时不处理按键
                if (!MainCanvas.flashActive && !MainCanvas.transitionActive) {
                    // Input errors are logged here, so the frame's updates and paint still happen.
                    try {
                        switch (MainCanvas.mainState) {
                            case 6:
                            case 13:
                            case 14: {
                                // Credits, ranking and state 13 listen only for back (action 6),
                                // which returns to the main menu.
                                if (MainCanvas.keyStates[1] != 6) {
                                    break;
                                }
                                setMainState((byte)3);
                                break;
                            }
                            case 0: {
                                TitleScreen.handleKey(MainCanvas.keyStates[1]);
                                break;
                            }
                            // Confirm from code -6 turns music on at volume 60 and starts track 3.
                            // Back (6) moves on without starting music, and other action-5 keys do
                            // nothing. Both routes lead to state 2.
                            case 1: {
                                final int key = MainCanvas.keyStates[1];
                                if (key == 5 && MainCanvas.lastKeyCode == -6) {
                                    MusicPlayer.playing = true;
                                    MusicPlayer.volume = 60;
                                    MusicPlayer.playTrack(3);
                                    setMainState((byte)2);
                                }
                                if (key != 6) {
                                    break;
                                }
                                setMainState((byte)2);
                                break;
                            }
                            // Entering state 2 loaded the shared images, and now the main menu
                            // opens with its intro animation.
                            case 2: {
                                setMainState((byte)3);
                                startFlash();
                                break;
                            }
                            // Confirm starts the select animation, and the state change itself
                            // happens in paint when the animation ends. Actions 3 and 4 move the
                            // cursor within 0 to 6.
                            case 3: {
                                switch (MainCanvas.keyStates[1]) {
                                    case 5: {
                                        MainCanvas.transitionActive = true;
                                        MainCanvas.transitionFrame = 0;
                                        break;
                                    }
                                    case 3: {
                                        MainCanvas.menuCursor = UiHelper.wrapBack(0, 6, MainCanvas.menuCursor);
                                        break;
                                    }
                                    case 4: {
                                        MainCanvas.menuCursor = UiHelper.wrapForward(0, 6, MainCanvas.menuCursor);
                                        break;
                                    }
                                }
                                break;
                            }
                            // On the second screen, MusicPlayer.stop is called every frame,
                            // whatever the key. mainState is set to -1 directly, so the loop ends
                            // after this frame and MyMIDlet.quit runs.
                            case 7: {
                                final int key = MainCanvas.keyStates[1];
                                if (MainCanvas.exitConfirm) {
                                    MusicPlayer.stop();
                                    switch (key) {
                                        case 5: {
                                            MainCanvas.mainState = -1;
                                            openWebsite();
                                            break;
                                        }
                                        case 6: {
                                            MainCanvas.mainState = -1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // On the first screen, confirm moves on to the second screen; back
                                // clears nothing else and returns to the menu.
                                if (key == 5) {
                                    MainCanvas.exitConfirm = true;
                                    break;
                                }
                                if (key != 6) {
                                    break;
                                }
                                MainCanvas.exitConfirm = false;
                                setMainState((byte)3);
                                break;
                            }
                            // Left lowers the volume by 20 and stops the music at 0; from 60,
                            // three presses reach 0. Right at 0 restarts track 3 with its level
                            // set to 0 first, so the rise of 20 starts from silence.
                            case 4: {
                                switch (MainCanvas.keyStates[1]) {
                                    case 6: {
                                        setMainState((byte)3);
                                        break;
                                    }
                                    case 3: {
                                        MusicPlayer.fadeVolume(-20);
                                        if (MusicPlayer.volume == 0) {
                                            MusicPlayer.playing = false;
                                            MusicPlayer.stop();
                                            break;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (MusicPlayer.volume == 0) {
                                            MusicPlayer.playing = true;
                                            MusicPlayer.playTrack(3);
                                            MusicPlayer.volumeControl.setLevel(0);
                                            MusicPlayer.volume = 0;
                                        }
                                        MusicPlayer.fadeVolume(20);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Actions 2 and 4 page forward and 1 and 3 back, clamped to 0 through
                            // maxPageIndex.
                            case 5: {
                                switch (MainCanvas.keyStates[1]) {
                                    case 6: {
                                        setMainState((byte)3);
                                        break;
                                    }
                                    case 2:
                                    case 4: {
                                        if (++MainCanvas.pageIndex > MainCanvas.maxPageIndex) {
                                            MainCanvas.pageIndex = MainCanvas.maxPageIndex;
                                            break;
                                        }
                                        break;
                                    }
                                    case 1:
                                    case 3: {
                                        if (--MainCanvas.pageIndex < 0) {
                                            MainCanvas.pageIndex = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 8: {
                                // key is this frame's new press; held is the action still held
                                // down, which the player needs for the long press.
                                final int key = MainCanvas.keyStates[1];
                                final int held = MainCanvas.keyStates[0];
                                if (MainCanvas.inIntro) {
                                    // Controls cards advance only on the 5 key or code -5. The left
                                    // soft key, which also gives action 5, is ignored here.
                                    if (key == 5 && (MainCanvas.lastKeyCode == 53 || MainCanvas.lastKeyCode == -5)) {
                                        if (MainCanvas.scrollOffset == 0) {
                                            MainCanvas.scrolling = true;
                                        }
                                        // A press at cardIndex 4 ends the intro. The held slot
                                        // and lastKeyCode are cleared so the press is not carried
                                        // into play as a held key. The card images are released,
                                        // since loadResources loads them only while inIntro is
                                        // set.
                                        if (MainCanvas.cardIndex == 4) {
                                            MainCanvas.inIntro = false;
                                            MainCanvas.keyStates[3] = 0;
                                            MainCanvas.lastKeyCode = 0;
                                            for (int i = 0; i < MainCanvas.cardImages.length; ++i) {
                                                MainCanvas.cardImages[i] = null;
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Confirm from code -6 opens the pause menu at page 0, while the 5
                                // key, also action 5, is left to the player. In both cases the key
                                // still reaches playerState.handleInput in this frame.
                                switch (key) {
                                    case 5: {
                                        if (MainCanvas.lastKeyCode == -6) {
                                            setMainState((byte)11);
                                            setSubState((byte)0);
                                            break;
                                        }
                                        break;
                                    }
                                }
                                MainCanvas.playerState.handleInput(key, held);
                                break;
                            }
                            // Any key resumes. mainState is restored by plain assignment, so the
                            // saved state's entry work does not run again, and the saved state
                            // number is also passed as the track number.
                            case 9: {
                                if (MainCanvas.keyStates[1] != 0) {
                                    MainCanvas.mainState = MainCanvas.savedState;
                                    MusicPlayer.playTrack(MainCanvas.savedState);
                                    break;
                                }
                                break;
                            }
                            // Confirm from -6 resets the run and starts play again. Back opens the
                            // return-to-menu question on page 3 of the pause menu.
                            case 15: {
                                final int key = MainCanvas.keyStates[1];
                                if (key == 5 && MainCanvas.lastKeyCode == -6) {
                                    resetGame();
                                    setMainState((byte)8);
                                }
                                if (key != 6) {
                                    break;
                                }
                                setMainState((byte)11);
                                setSubState((byte)3);
                                break;
                            }
                            // Confirm sends the site request and ends the loop; back returns to
                            // the menu.
                            case 18: {
                                final int key = MainCanvas.keyStates[1];
                                if (key == 5) {
                                    openWebsite();
                                    MainCanvas.mainState = -1;
                                }
                                if (key != 6) {
                                    break;
                                }
                                setMainState((byte)3);
                                break;
                            }
                            case 11: {
                                final int key = MainCanvas.keyStates[1];
                                switch (MainCanvas.subState) {
                                    case 0: {
                                        switch (key) {
                                            case 5: {
                                                // Items: 0 resume, 1 volume, 2 help, 3 the
                                                // return-to-menu question.
                                                switch (MainCanvas.selectedItem) {
                                                    case 0: {
                                                        setMainState((byte)8);
                                                        break;
                                                    }
                                                    case 1: {
                                                        setSubState((byte)1);
                                                        break;
                                                    }
                                                    case 2: {
                                                        setSubState((byte)2);
                                                        break;
                                                    }
                                                    case 3: {
                                                        setSubState((byte)3);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            // Back resumes play and resets the cursor to the first
                                            // item.
                                            case 6: {
                                                MainCanvas.selectedItem = 0;
                                                setMainState((byte)8);
                                                break;
                                            }
                                            // Actions 1 and 2 move up and down the four items,
                                            // wrapping within 0 to 3.
                                            case 1: {
                                                MainCanvas.selectedItem = UiHelper.wrapBack(0, 3, MainCanvas.selectedItem);
                                                break;
                                            }
                                            case 2: {
                                                MainCanvas.selectedItem = UiHelper.wrapForward(0, 3, MainCanvas.selectedItem);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        switch (key) {
                                            case 5:
                                            case 6: {
                                                setSubState((byte)0);
                                                break;
                                            }
                                            case 2:
                                            case 4: {
                                                if (++MainCanvas.pageIndex > MainCanvas.maxPageIndex) {
                                                    MainCanvas.pageIndex = MainCanvas.maxPageIndex;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 1:
                                            case 3: {
                                                if (--MainCanvas.pageIndex < 0) {
                                                    MainCanvas.pageIndex = 0;
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    // In-game volume: works like the menu's volume screen, except
                                    // that a restart from 0 plays track 8.
                                    case 1: {
                                        switch (key) {
                                            case 5:
                                            case 6: {
                                                setSubState((byte)0);
                                                break;
                                            }
                                            case 3: {
                                                MusicPlayer.fadeVolume(-20);
                                                if (MusicPlayer.volume == 0) {
                                                    MusicPlayer.playing = false;
                                                    MusicPlayer.stop();
                                                    break;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                if (MusicPlayer.volume == 0) {
                                                    MusicPlayer.playing = true;
                                                    MusicPlayer.playTrack(8);
                                                    MusicPlayer.volumeControl.setLevel(0);
                                                    MusicPlayer.volume = 0;
                                                }
                                                MusicPlayer.fadeVolume(20);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    case 3: {
                                        // Confirm leaves the run. The menu reopens with its intro
                                        // animation replayed and track 3 playing.
                                        if (key == 5) {
                                            MainCanvas.selectedItem = 0;
                                            setSubState((byte)0);
                                            setMainState((byte)3);
                                            MusicPlayer.playTrack(3);
                                            startFlash();
                                        }
                                        if (key == 6) {
                                            // continueAvailable is set on entering game over and
                                            // cleared by resetGame. So back returns to the
                                            // game-over screen only when this question was reached
                                            // from there, by plain assignment so that the run
                                            // is not ranked again.
                                            if (MainCanvas.continueAvailable) {
                                                MainCanvas.mainState = 15;
                                                break;
                                            }
                                            setSubState((byte)0);
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("input ex = " + ex + " mainState = " + MainCanvas.mainState);
                    }
                }
                // Advances once per frame, even when input was skipped, so the blinks keep running
                // during animations.
                ++MainCanvas.frameCounter;
                switch (MainCanvas.mainState) {
                    case 0: {
                        TitleScreen.tick();
                        break;
                    }
                    case 8: {
                        if (!MainCanvas.inIntro) {
                            // While runTimer is non-zero, the score rises by 1 per frame, or by
                            // 2 when BulletManager.boosted is set.
                            if (MainCanvas.playerState.runTimer != 0) {
                                ++MainCanvas.score;
                                if (BulletManager.boosted) {
                                    ++MainCanvas.score;
                                }
                            }
                            // Game systems update in a fixed order: player, stage, enemies,
                            // bullets (update then move), items, effects. None of them run while
                            // the controls cards are showing.
                            MainCanvas.playerState.update();
                            StageManager.update();
                            EnemyManager.update();
                            BulletManager.update();
                            BulletManager.move();
                            ItemManager.update();
                            EffectManager.update();
                            break;
                        }
                        break;
                    }
                }
                // serviceRepaints returns only after paint has run, so the drawing and the state
                // changes it makes finish within this frame.
                this.repaint();
                this.serviceRepaints();
                // Busy-waits for the rest of the 50 ms frame.
                while (frameEnd > System.currentTimeMillis()) {}
            }
            catch (Exception ex) {
                // An error elsewhere in the frame is logged and the loop goes on, skipping the
                // wait for that frame.
                System.out.println(" run er : " + ex);
            }
        }
        // Reached once mainState is -1.
        MyMIDlet.quit();
    }
}
