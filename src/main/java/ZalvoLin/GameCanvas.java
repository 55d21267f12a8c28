/*
 * Runs a side-scrolling shooter on a 176 by 208 FullCanvas, together with its menus, save slot and
 * boss duel. A thread started by the constructor shows the splash, loads resources, then repaints
 * every 100 ms while a game is active. Each paint is one frame: it advances frameCounter and, by
 * state, updates the world before drawing it (play runs updatePlay then the paint methods; the
 * boss scene runs updateBossScene then paintIntro and paintDuel). Level objects move from
 * spawnTable into obstacleList as scrollX reaches them and shots live in bulletList, while
 * updateWorld, checkHits and the paint methods read and write the same ActorState fields, several
 * reused as counters. Key presses and the LCDUI lists in commandAction switch state, change
 * settings and start, continue, save or restart games, with progress kept in a record store as
 * three little-endian ints.
 */
package ZalvoLin;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends FullCanvas implements CommandListener, Runnable {

    /**
     * When set, paintCompanion calls spawnBullet every play frame and fire presses do nothing;
     * when clear, each fire press calls spawnBullet once. The pound key and the settings lists
     * change it.
     */
    boolean autoFire;
    /**
     * Set by resetLevel and by paintHero at step 8 of a hit sequence, cleared only when paintHero
     * draws the hero standing (health 0). While set, updateWorld skips the push-off hit, and jump
     * or fire presses during a hit are not rejected.
     */
    boolean pauseFlag;
    /**
     * Created by loadBoss. In the boss scene health holds the round's random target, state counts
     * steps from frame 251, flags counts rounds the player has won and frame picks the boss's
     * sheet cell.
     */
    ActorState bossSprite;
    NodeList bulletList;
    public static Command backCommand;
    public static Command okCommand;
    public static Display display;
    public static Form aboutForm;
    public static Form helpForm;
    /**
     * Follows the hero and carries shared counters: health is the aim direction set by handleKey
     * (0 to 3, the row index of spawnBullet's tables), flags counts hits, state paces spawnBullet.
     * In the boss scene health holds the round outcome and frame the rounds lost.
     */
    ActorState companionSprite;
    /**
     * health selects the hero's mode in paintHero: 0 standing, 1 jumping with frame counting 0 to
     * 4, 2 a hit sequence with state counting steps, 3 falling. flags counts hits alongside
     * companionSprite.flags.
     */
    ActorState heroSprite;
    /**
     * Index of the first spawnTable row not yet added to obstacleList; updateWorld advances it,
     * resetLevel and the end of a boss round rewind it to 0.
     */
    int spawnIndex;
    /**
     * 0 only before play starts. Odd levels scroll by themselves at twice scrollSpeed, even levels
     * scroll only when the hero passes mid-screen. Level 4 is the last; winning its boss shows
     * endingText.
     */
    public static int level;
    /**
     * Screen state read by paint and keyPressed: 0 loading, 100 cover, 1 main menu, 5 play, 6 boss
     * scene, 7 game menu open, 9 ending, 11 and 10 level title, 67 closing notice; 4 leads to 67.
     */
    int state;
    /**
     * Copy of companionSprite.flags for saveGame; hitHero updates it on every counted hit and
     * resetLevel clears it.
     */
    public static int savedProgress;
    /**
     * Incremented once at the start of every paint; the boss scene timeline keys on its value and
     * rewinds it to 220 between rounds.
     */
    int frameCounter;
    /**
     * Rows built by loadLevel: [0] world x, [1] y, [2] type, [3] layer 0 to 3. Spawning walks rows
     * in order and stops at the first row out of view, so rows have to be sorted by x.
     */
    int[][] spawnTable;
    /**
     * Once scrollX passes this value, updatePlay switches to the boss scene.
     */
    int levelEndX;
    /**
     * Number of rows in spawnTable, read from the level header.
     */
    int spawnCount;
    /**
     * Index picked in settingsList, kept so the detailList choice knows which setting it changes.
     */
    int selectedOption;
    int lastKeyCode;
    Image coverImage;
    Image[] spriteImages;
    Image groundTile;
    Image hatIcon;
    Image digitImage;
    Image pauseImage;
    Image skyTile;
    boolean running;
    boolean inMenu;
    boolean gameActive;
    /**
     * Set on press and cleared on release; run repeats handleKey with lastKeyCode on every 100 ms
     * tick while it is set during play.
     */
    public static boolean keyHeld;
    boolean canFire;
    public static TextTable localizedText;
    int previousState;
    static SplashCanvas loadingScreen;
    public static List replayList;
    public static List mainMenu;
    public static List settingsList;
    public static List detailList;
    public static List gameMenu;
    NodeList obstacleList;
    public static Random random;
    public static RecordStore recordStore;
    public static int score;
    static String credits;
    static String endingText;
    static String[] speedNames;
    static String[] replayItems;
    static String storyText;
    static String[] mainItems;
    static String[] toggleNames;
    static String[] settingsItems;
    static String[] gameMenuItems;
    public static DataInputStream levelStream;
    /**
     * Pixels per frame, 1 to 3 from the settings, default 2; odd levels scroll at twice this.
     */
    int scrollSpeed;
    /**
     * World x of the play area's left edge. Obstacles and shots keep world x and are drawn at posX
     * - scrollX, while hero and companion keep screen x.
     */
    int scrollX;
    public static int screenWidth = 176;
    public static int screenHeight;
    public static int playWidth;
    public static int playHeight;
    public static int yOffset;
    public static int offsetX;

    static {
        // The play area is as wide as the screen, 176 px, and 128 px tall.
        screenHeight = 208;
        playWidth = 176;
        playHeight = 128;
        // (208 - 128) / 2 = 40; every draw helper adds it so the play area sits centred vertically
        // on the screen.
        yOffset = (screenHeight - playHeight) / 2;
        // Equals (playWidth - 128) / 2 = 24, the inset paintIntro computes for its 128 px scene;
        // boss scene drawings add it to their x.
        offsetX = 24;
        mainItems = new String[6];
        gameMenuItems = new String[4];
        replayItems = new String[2];
        settingsItems = new String[1];
        speedNames = new String[3];
        toggleNames = new String[2];
        random = new Random();
        score = 0;
        level = 0;
        savedProgress = 0;
        // The '|' separators become line breaks when commandAction puts this text into the about
        // form.
        credits = "\u53d1\u884c\uff1a|Example Publisher|www.publisher.example|\u5236\u4f5c\uff1a|Example Studio|www.studio.example";
    }

    /**
     * Sets defaults, loads the text table and the cover, then starts the thread; state 0 is what
     * makes run show the splash and load resources first. The thread start is the last step, so
     * any exception before it is printed and no thread runs.
     */
    public GameCanvas(Display display) {
        // 0x39 = 57 sprite slots, filled from /res/00.png to /res/56.png by loadResources and slot
        // 25 by loadBoss.
        this.spriteImages = new Image[0x39];
        this.state = 0;
        this.spawnIndex = 0;
        this.spawnCount = 0;
        this.levelEndX = 0;
        this.scrollX = 0;
        this.scrollSpeed = 2;
        this.frameCounter = 0;
        this.inMenu = false;
        this.gameActive = false;
        this.running = true;
        this.autoFire = true;
        this.canFire = true;
        this.pauseFlag = false;
        try {
            GameCanvas.display = display;
            localizedText = new TextTable("/res/language/ZalvoLin.txt", 0);
            coverImage = Image.createImage("/res/cover.png");
            Image.createImage("/res/logo/logo1.png");
            new Thread(this).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns 1 if the boxes overlap, else 0, and always 0 when actor2 is dead (layer -1). actor1
     * is in screen coordinates and actor2 in world coordinates, hence actor2.posX - scrollX
     * throughout. Each actor2 type has its own box: 15 uses full boxes, while 14, 12/13 and 44
     * inset actor1 by 10 to 15 px at the sides.
     */
    final int checkCollision(ActorState actor1, ActorState actor2) {
        if (actor2.type == 15) {
            return (((actor2.layer != -1)
                    && ((((actor2.posX - this.scrollX)
                    + this.spriteWidth(actor2.type)) > actor1.posX)
                    && ((actor2.posX - this.scrollX) < (actor1.posX + this.spriteWidth(actor1.type)))
                    && (((actor2.posY + this.spriteHeight(actor2.type)) > actor1.posY)
                    && (actor2.posY < (actor1.posY + this.
                    spriteHeight(actor1.type)))))) ? 1 : 0);
        } else if ((actor2.type != 11) && (actor2.type != 10)
                && (actor2.type != 43) && (actor2.type != 45)) {
            if (actor2.type == 14) {
                return (((actor2.layer != -1)
                        && (((actor1.posX + this.spriteWidth(actor1.type) - 15)
                        > ((actor2.posX - this.scrollX) + 5))
                        && ((actor1.posX + 10) < ((actor2.posX - this.scrollX) + 15))
                        && ((actor1.posY + this.spriteHeight(actor1.type)) > actor2.posY)
                        && (actor1.posY < (actor2.posY + this.spriteHeight(actor2.type))))) ? 1 : 0);
            } else if ((actor2.type == 12) || (actor2.type == 13)) {
                return (((actor2.layer != -1)
                        && (((actor1.posX + this.spriteWidth(actor1.type) - 15)
                        > ((actor2.posX - this.scrollX) + 5))
                        && ((actor1.posX + 15) < ((actor2.posX - this.scrollX) + 15))
                        && ((actor1.posY + this.spriteHeight(actor1.type)) > actor2.posY)
                        && (actor1.posY < (actor2.posY + this.spriteHeight(actor2.type))))) ? 1 : 0);
            } else if (actor2.type == 44) {
                return (((actor2.layer != -1)
                        && (((actor1.posX + this.spriteWidth(actor1.type) - 15)
                        > (actor2.posX - this.scrollX))
                        && ((actor1.posX + 15) < (actor2.posX - this.scrollX))
                        && (((actor1.posY + this.spriteHeight(actor1.type)) - 5)
                        > actor2.posY)
                        && (actor1.posY < (actor2.posY + this.spriteHeight(actor2.type))))) ? 1 : 0);
            } else {
                return (((actor2.layer != -1)
                        && ((actor1.posX + this.spriteWidth(actor1.type))
                        > (actor2.posX - this.scrollX))
                        && (actor1.posX < ((actor2.posX - this.scrollX)
                        + this.spriteWidth(actor2.type)))
                        && ((actor1.posY + this.spriteHeight(actor1.type))
                        > actor2.posY)
                        && (actor1.posY < (actor2.posY + this.spriteHeight(actor2.type)))) ? 1 : 0);
            }
        } else {
            // Blocks 10, 11, 43 and 45 compare a fixed band of actor1, from posY + 19 to posY +
            // 34, with the block's top 15 px, and inset actor1 by 10 px on the left and 15 px on
            // the right.
            return (((actor2.layer != -1)
                    && (((actor1.posX + this.spriteWidth(actor1.type) - 15)
                    > (actor2.posX - this.scrollX))
                    && ((actor1.posX + 10) < ((actor2.posX - this.scrollX) + this.
                    spriteWidth(actor2.type)))
                    && ((actor1.posY + 34) > actor2.posY)
                    && ((actor1.posY + 19) < (actor2.posY + 15)))) ? 1 : 0);
        }
    }

    /**
     * Adds shots to bulletList. Mode 0 fires from the hero. Modes 1 and 2 add one enemy shot at
     * world position (x, y) with velocity (velX, velY). companionSprite.state advances on every call
     * and sets the pace of mode 0.
     */
    final void spawnBullet(int mode, int x, int y, int velX, int velY) {
        ActorState bi = new ActorState();
        // Rows are indexed by companionSprite.health, the aim direction. Each row holds two
        // alternative placements: x offset from the hero, y offset, velX and velY, then the same
        // four again. Hero offsets are screen values, so scrollX is added to store world x.
        int[][] directionList1 = {{19, -10, 0, -20, 30, -10, 0, -20},
        {38, 11, 16, 12, 35, 18, 16, 12},
        {12, 6, -14, 0, 8, 0, -14, -14},
        {38, 5, 14, 2, 40, 4, 14, -14}};
        // Same layout for the second shot of each volley, which is created as type 33 with zero
        // velocity.
        int[][] directionList2 = {{19, -11, 0, 0, 30, -11, 0, 0},
        {38, 11, 0, 0, 35, 18, 0, 0},
        {11, 6, 0, 0, 7, 0, 0, 0},
        {39, 5, 0, 0, 41, 3, 0, 0}};
        // This runs for every mode, so enemy shots fired from updateWorld also advance the counter
        // that paces the hero's fire.
        this.companionSprite.state++;
        if (mode == 0) {
            ActorState bi1 = new ActorState();
            // With autoFire clear, every call fires, and the counter's parity alternates
            // between the two positions. With it set, paintCompanion calls this every frame and
            // only counts 4 and 0 modulo 8 fire: two shots per eight calls, and none while canFire
            // is false.
            if ((!this.autoFire && (this.companionSprite.state % 2) > 0)
                    || (this.autoFire && this.canFire && (this.companionSprite.state % 8) == 4)) {
                // Example with aim 3 and the hero at screen (40, 81), scrollX 100: the first
                // placement of row 3 gives world (40 + 38 + 100, 81 + 5) = (178, 86) moving (14,
                // 2).
                bi.setState(((this.heroSprite.posX + directionList1[this.companionSprite.health][0])
                        + this.scrollX), (this.heroSprite.posY + directionList1[this.companionSprite.health][1]),
                        directionList1[this.companionSprite.health][2], directionList1[this.companionSprite.health][3],
                        0xf, 0, this.companionSprite.health, 0, 0, 0);
            } else if (!this.autoFire || (this.autoFire && this.canFire
                    && (this.companionSprite.state % 8) == 0)) {
                bi.setState(((this.heroSprite.posX + directionList1[this.companionSprite.health][4])
                        + this.scrollX), (this.heroSprite.posY + directionList1[this.companionSprite.health][5]),
                        directionList1[this.companionSprite.health][6],
                        directionList1[this.companionSprite.health][7], 0xf, 0, 0, 0, 0, 0);
            }
            if ((!this.autoFire && (this.companionSprite.state % 2) > 0)
                    || (this.autoFire && this.canFire && (this.companionSprite.state % 8) == 4)) {
                bi1.setState(((this.heroSprite.posX + directionList2[this.companionSprite.health][0])
                        + this.scrollX), (this.heroSprite.posY + directionList2[this.companionSprite.health][1]),
                        directionList2[this.companionSprite.health][2],
                        directionList2[this.companionSprite.health][3], 0x21, 0, 0, 0, 0, 0);
            } else if (!this.autoFire || (this.autoFire && this.canFire
                    && (this.companionSprite.state % 8) == 0)) {
                bi1.setState(((this.heroSprite.posX + directionList2[this.companionSprite.health][4])
                        + this.scrollX), (this.heroSprite.posY + directionList2[this.companionSprite.health][5]),
                        directionList2[this.companionSprite.health][6],
                        directionList2[this.companionSprite.health][7], 0x21, 0, 0, 0, 0, 0);
            }
            // Shots are added only on firing counts; on other counts bi and bi1 were never set and
            // are simply dropped.
            if ((!this.autoFire) || ((this.autoFire)
                    && (this.canFire) && (((this.companionSprite.state % 8) == 4)
                    || ((this.companionSprite.state % 8) == 0)))) {
                this.bulletList.add(bi1);
            }
        }
        if ((mode == 0) && ((!this.autoFire) || ((this.autoFire)
                && (this.canFire) && (((this.companionSprite.state % 8) == 4)
                || ((this.companionSprite.state % 8) == 0))))) {
            this.bulletList.add(bi);
        }
        // Mode 2 differs from mode 1 only in one setState argument, the one that marks the arcing
        // shot updateWorld turns downward and checkHits grounds.
        if (mode == 1) {
            bi.setState(x, y, velX, velY, 0xf, 0, 0, 1, 0, 0);
            this.bulletList.add(bi);
        }
        if (mode == 2) {
            bi.setState(x, y, velX, velY, 0xf, 0, 0, 2, 0, 0);
            this.bulletList.add(bi);
        }
        return;
    }

    /**
     * Drops bullets that are dead (layer -1), 50 or more state steps old, or outside the view in
     * world coordinates. The next node is read before removal, so the walk never continues from an
     * unlinked node.
     */
    final void cullOffscreen() {
        ListNode ni2 = this.bulletList.head;
        ListNode ni3 = null;
        while (((ni2 != null) && (ni2.data != null))) {
            // Type 33 actors are the stationary ones from directionList2. paintBullets draws them
            // only while state < 2, and they expire here at 2.
            if (((ni2.data.type == 33) && (ni2.data.state >= 2))) {
                ni2.data.layer = -1;
            }
            if (((ni2.data.layer != -1) && (ni2.data.state < 50)
                    && ((ni2.data.posX >= this.scrollX)
                    && (ni2.data.posX <= this.scrollX + GameCanvas.playWidth)
                    && ((ni2.data.posY
                    + this.spriteHeight(ni2.data.type)) >= 0)
                    && (ni2.data.posY <= GameCanvas.playHeight)))) {
                ni2 = ni2.next;
            } else {
                ni3 = ni2;
                ni2 = ni2.next;
                this.bulletList.remove(ni3.data);
            }
        }
        return;
    }

    /**
     * Boss scene backdrop from frame 80 on. Frames 81 to 179 show a filled play area with text
     * entry 15 split on '|', 15 px per line and centred: 3 lines start at (128 - 45) >> 1 = 41.
     * From frame 180 the 128 px scene is drawn instead.
     */
    final void paintIntro(Graphics graphics) {
        int i;
        int i2;
        if (((this.frameCounter > 80) && (this.frameCounter < 180))) {
            this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 3437730);
            String s = this.localizedText.entries[0xf];
            String[] string = new String[this.countChar(s, "|") + 1];
            this.splitString(s, "|", string);

            // vertically centre the text block
            int y = (GameCanvas.playHeight  - 15 * string.length) >> 1;

            graphics.setColor(0xffff);
            for (int i3 = 0; i3 < string.length; i3++) {
                this.drawText(graphics, string[i3], 10 + offsetX, y, 0xffff);
                y += 15;
            }
            return;
        }
        // the scene slides in from the right
        if (frameCounter < 212) {
            // With playWidth 176 the scene starts at 176 - 24 = 152 on frame 180 and moves 4 px a
            // frame until it rests at 24 on frame 212.
            i2 = playWidth - ((playWidth - 128) / 2) - 4 * (frameCounter - 180);
        } else {
            i2 = (playWidth - 128) / 2;
        }
        // Two 64 px sky tiles and a 4 by 2 grid of 32 px ground tiles cover the 128 by 128 scene.
        drawImage(graphics, this.skyTile, i2, 0);
        drawImage(graphics, this.skyTile, 64 + i2, 0);
        for (i = 0; i < 2; i++) {
            for (int index = 0; index < 4; ++index) {
                drawImage(graphics, this.groundTile, i2 + (index * 32), 64 + (i * 32));
            }
        }
        drawClipped(graphics, this.spriteImages[23], i2 + 83, 0, 0, 0, spriteWidth(23), spriteHeight(23));
        drawClipped(graphics, this.spriteImages[24], i2, 21, 0, 0, spriteWidth(23), spriteHeight(23));
    }

    /**
     * Draws 3 - roundsLost markers from x 4 on the left and 3 - roundsWon from x 96 on the right,
     * 10 px apart and shifted by offsetX. For roundsLost = 1 they go at 4 and 14.
     */
    final void paintLives(Graphics graphics, int roundsLost, int roundsWon) {
        for (int marker = 3; marker > 0; --marker) {
            if (roundsLost < marker) {
                this.drawClipped(graphics, this.spriteImages[28], (4 + (10 * (3 - marker))) + offsetX, 4, 0, 0, this.spriteWidth(28), this.spriteHeight(28));
            }
            if (roundsWon < marker) {
                this.drawClipped(graphics, this.spriteImages[28], (96 + (10 * (3 - marker))) + offsetX, 4, 0, 0, this.spriteWidth(28), this.spriteHeight(28));
            }
        }
        return;
    }

    /**
     * Draws the duel's foreground from frameCounter: sprite 29 at six fixed points, each on its
     * own frame windows between 31 and 49; from 221 the boss sheet and sprite 26 for the
     * companion; from 331 the result chosen by companionSprite.health, 2 round won, 1 late or no
     * press, 0 early press.
     */
    final void paintDuel(Graphics graphics) {
        if (this.frameCounter > 30 && this.frameCounter < 50) {
            if (this.frameCounter <= 36 || this.frameCounter >= 40 && this.frameCounter <= 46) {
                drawClipped(graphics, this.spriteImages[29], 88 + offsetX, 79, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
            if (this.frameCounter >= 32 && this.frameCounter <= 38 || this.frameCounter >= 42 && this.frameCounter < 50) {
                drawClipped(graphics, this.spriteImages[29], 96 + offsetX, 62, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
            if (this.frameCounter >= 36 && this.frameCounter <= 42 || this.frameCounter >= 44 && this.frameCounter < 50) {
                drawClipped(graphics, this.spriteImages[29], 110 + offsetX, 67, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
            if (this.frameCounter >= 39 && this.frameCounter <= 45) {
                drawClipped(graphics, this.spriteImages[29], 106 + offsetX, 87, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
            if (this.frameCounter >= 34 && this.frameCounter <= 40 || this.frameCounter >= 44 && this.frameCounter < 50) {
                drawClipped(graphics, this.spriteImages[29], 114 + offsetX, 76, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
            if (this.frameCounter >= 38 && this.frameCounter <= 44) {
                drawClipped(graphics, this.spriteImages[29], 118 + offsetX, 96, 0, 0, this.spriteWidth(29), this.spriteHeight(29));
            }
        }
        if (this.frameCounter > 220) {
            // bossSprite.frame is 0 while waiting, set to 1 when the player wins a round and
            // alternated between 2 and 3 while the player loses one.
            drawClipped(graphics, this.spriteImages[25], (bossSprite.posX + offsetX) - 25, bossSprite.posY, bossSprite.frame * spriteWidth(25), 0, spriteWidth(25), spriteHeight(25));
            drawClipped(graphics, this.spriteImages[26], offsetX + companionSprite.posX + 4, companionSprite.posY, 0, 0, spriteWidth(26), spriteHeight(26));
            if (this.frameCounter > 230 && this.frameCounter < 250) {
                // Sprite 31 shows for frames 231 to 249, starting on the frame where
                // updateBossScene picks the round's target.
                drawClipped(graphics, this.spriteImages[31], 42 + offsetX, 34, 0, 0, spriteWidth(31), spriteHeight(31));
            }
            // Sprite 32 shows while bossSprite.state - health is 0 to 4; a press counts as in time
            // while that difference is 0 to nArray[flags] in updateBossScene.
            if (this.frameCounter >= 280 && this.frameCounter < 330 && this.bossSprite.state >= this.bossSprite.health && this.bossSprite.state < this.bossSprite.health + 5) {
                this.drawClipped(graphics, this.spriteImages[32], 37 + offsetX, 20, 0, 0, this.spriteWidth(32), this.spriteHeight(32));
            }
            if (this.frameCounter > 330) {
                switch (this.companionSprite.health) {
                    case 2: {
                        if (this.frameCounter > 330 && this.frameCounter < 340) {
                            this.fillRect(graphics, 0, 0, playWidth, playHeight, 0);
                            this.drawClipped(graphics, this.spriteImages[30], offsetX + 8, 28, 0, 0, this.spriteWidth(30), this.spriteHeight(30));
                        }
                        if (this.frameCounter >= 340 && this.frameCounter < 380) {
                            this.bossSprite.frame = 1;
                            // Frames 340 to 379 flicker the markers between the old and the new
                            // count in five-frame steps before the round is scored.
                            if (this.frameCounter >= 340 && this.frameCounter < 345 || this.frameCounter >= 350 && this.frameCounter < 355 || this.frameCounter >= 360 && this.frameCounter < 365) {
                                this.paintLives(graphics, this.companionSprite.frame, this.bossSprite.flags);
                            } else {
                                this.paintLives(graphics, this.companionSprite.frame, this.bossSprite.flags + 1);
                            }
                        }
                        // The round is scored only on frame 380; earlier frames of this outcome
                        // just draw.
                        if (this.frameCounter != 380) break;
                        // Below three won rounds, the next round restarts from frame 220 with both
                        // figures back at their off-screen start points.
                        ++this.bossSprite.flags;
                        if (this.bossSprite.flags < 3) {
                            this.bossSprite.frame = 0;
                            this.companionSprite.posY = 50;
                            this.companionSprite.posX = -this.spriteWidth(26);
                            this.bossSprite.posX = GameCanvas.playWidth;
                            this.frameCounter = 220;
                            return;
                        }
                        this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                        this.frameCounter = 0;
                        this.scrollX = 0;
                        this.spawnIndex = 0;
                        // A third won round ends the level: levels below 4 go to the level title,
                        // state 10, and level 4 to the ending text.
                        if (level < 4) {
                            this.state = 10;
                            return;
                        }
                        this.state = 9;
                        String string = endingText;
                        String[] stringArray = new String[this.countChar(string, "|") + 1];
                        this.splitString(string, "|", stringArray);
                        CreditsCanvas.lines = stringArray;
                        this.display.setCurrent(new CreditsCanvas(this.display, this, 0));
                        return;
                    }
                    case 1: {
                        if (this.frameCounter > 330 && this.frameCounter < 340) {
                            this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                            this.drawClipped(graphics, this.spriteImages[30], offsetX + 8, 28, 0, 0, this.spriteWidth(30), this.spriteHeight(30));
                        }
                        if (this.frameCounter >= 340 && this.frameCounter < 380) {
                            // Boss cells 2 and 3 alternate every frame while the companion's
                            // figure moves down 2 px a frame.
                            this.bossSprite.frame = this.frameCounter % 2 + 2;
                            this.companionSprite.posY += 2;
                            if (this.frameCounter >= 340 && this.frameCounter < 345 || this.frameCounter >= 350 && this.frameCounter < 355 || this.frameCounter >= 360 && this.frameCounter < 365) {
                                this.paintLives(graphics, this.companionSprite.frame, this.bossSprite.flags);
                            } else {
                                this.paintLives(graphics, this.companionSprite.frame + 1, this.bossSprite.flags);
                            }
                        }
                        if (this.frameCounter != 380) break;
                        // companionSprite.frame counts rounds lost and is what paintLives reads as
                        // roundsLost.
                        ++this.companionSprite.frame;
                        if (this.companionSprite.frame < 3) {
                            this.bossSprite.frame = 0;
                            this.companionSprite.posY = 50;
                            this.companionSprite.posX = -this.spriteWidth(26);
                            this.bossSprite.posX = GameCanvas.playWidth;
                            this.frameCounter = 220;
                            return;
                        }
                        this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                        this.frameCounter = 0;
                        this.scrollX = 0;
                        this.spawnIndex = 0;
                        // The third count in this branch leads to the replay menu.
                        this.showMenu(2);
                        return;
                    }
                    // An early press first shows sprite 27, so this outcome's timeline runs ten
                    // frames later and is scored at 390.
                    case 0: {
                        if (this.frameCounter > 330 && this.frameCounter < 340) {
                            this.drawClipped(graphics, this.spriteImages[27], 6 + offsetX, 70, 0, 0, this.spriteWidth(27), this.spriteHeight(27));
                        }
                        if (this.frameCounter > 340 && this.frameCounter < 350) {
                            this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                            this.drawClipped(graphics, this.spriteImages[30], 8 + offsetX, 28, 0, 0, this.spriteWidth(30), this.spriteHeight(30));
                        }
                        if (this.frameCounter >= 350 && this.frameCounter < 390) {
                            this.bossSprite.frame = this.frameCounter % 2 + 2;
                            this.companionSprite.posY += 2;
                            if (this.frameCounter >= 350 && this.frameCounter < 355 || this.frameCounter >= 360 && this.frameCounter < 365 || this.frameCounter >= 370 && this.frameCounter < 375) {
                                this.paintLives(graphics, this.companionSprite.frame, this.bossSprite.flags);
                            } else {
                                this.paintLives(graphics, this.companionSprite.frame + 1, this.bossSprite.flags);
                            }
                        }
                        if (this.frameCounter != 390) break;
                        ++this.companionSprite.frame;
                        if (this.companionSprite.frame < 3) {
                            this.bossSprite.frame = 0;
                            this.companionSprite.posY = 50;
                            this.companionSprite.posX = -this.spriteWidth(26);
                            this.bossSprite.posX = GameCanvas.playWidth;
                            this.frameCounter = 220;
                            return;
                        }
                        this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                        this.frameCounter = 0;
                        this.scrollX = 0;
                        this.spawnIndex = 0;
                        this.showMenu(2);
                        return;
                    }
                }
            }
        }
        return;
    }

    /**
     * Draws live shots at posX - scrollX and ages each one: state rises once per drawn frame,
     * which cullOffscreen, the arc turn in updateWorld and type 33's short life all read. Dead
     * shots are skipped and do not age.
     */
    final void paintBullets(Graphics graphics) {
        ListNode listNode = this.bulletList.head;
        while (listNode != null) {
            if (listNode.data.layer == -1) {
                listNode = listNode.next;
                continue;
            }
            listNode.data.state++;
            if (listNode.data.type == 15) {
                if (listNode.data.frame == 53) {
                    drawClipped(graphics, this.spriteImages[53], listNode.data.posX - this.scrollX, listNode.data.posY, 0, 0, spriteWidth(53), spriteHeight(53));
                    listNode.data.layer = -1;
                } else if (listNode.data.frame < 2) {
                    drawClipped(graphics, this.spriteImages[listNode.data.type], listNode.data.posX - this.scrollX, listNode.data.posY, listNode.data.frame * spriteWidth(listNode.data.type), 0, spriteWidth(listNode.data.type), spriteHeight(listNode.data.type));
                } else {
                    // Cells 2 and up read from x 2 * 3 = 6 of the type 15 sheet with a fixed 11 by
                    // 6 clip instead of the 3 px shot size.
                    drawClipped(graphics, this.spriteImages[listNode.data.type], listNode.data.posX - this.scrollX, listNode.data.posY, 2 * spriteWidth(listNode.data.type), 0, 11, 6);
                }
            } else if (listNode.data.type == 33 && listNode.data.state < 2) {
                drawClipped(graphics, this.spriteImages[listNode.data.type], listNode.data.posX - this.scrollX, listNode.data.posY, listNode.data.frame * spriteWidth(listNode.data.type), 0, spriteWidth(listNode.data.type), spriteHeight(listNode.data.type));
            }
            listNode = listNode.next;
        }
        return;
    }

    /**
     * Places and draws the companion relative to the hero. In play its y follows the hero's mode
     * and its x the aim direction; in the boss scene it trails the hero, bobs and walks off right
     * until updateBossScene hides it at frame 80.
     */
    final void paintCompanion(Graphics graphics) {
        int i;
        if (this.state == 5) {
            // y offsets per jump frame, added to hero y - 15 for frames 0 to 3 and to hero y - 6
            // from frame 4. Example: jump frame 1 at hero y 81 puts the companion at 81 - 15 - 16
            // = 50.
            int aIntArray[] = {-10, -16, -16, -13, -12, -2};
            if (this.companionSprite != null) {
                // Standing or falling: 6 px above the hero, one more on hero frame 1 so it moves
                // with the walk cycle.
                if (this.heroSprite.health == 0 || this.heroSprite.health == 3) {
                    this.companionSprite.posY = heroSprite.posY - 6;
                    if (this.heroSprite.frame == 1) {
                        this.companionSprite.posY = this.heroSprite.posY - 6 - 1;
                    }
                } else if (heroSprite.health == 1) {
                    if (this.heroSprite.frame < 4) {
                        this.companionSprite.posY = this.heroSprite.posY - 15 + aIntArray[this.heroSprite.frame];
                    } else {
                        this.companionSprite.posY = this.heroSprite.posY - 6 + aIntArray[this.heroSprite.frame];
                    }
                }
                // x offset from the hero by aim direction: 17 for 0, 22 for 1, 12 for 2, 22 for 3.
                switch (this.companionSprite.health) {
                    case 0:
                        companionSprite.posX = heroSprite.posX + 17;
                        break;
                    case 1:
                        companionSprite.posX = heroSprite.posX + 22;
                        break;
                    case 2:
                        companionSprite.posX = heroSprite.posX + 12;
                        break;
                    case 3:
                        companionSprite.posX = heroSprite.posX + 22;
                        break;
                }
                // During a hit it blinks with the hero, on the same step ranges and every third
                // frame.
                if (this.heroSprite.health == 2) {
                    this.companionSprite.posY = this.heroSprite.posY - 6;
                    if (this.heroSprite.state < 5 && this.frameCounter % 3 == 0) {
                        this.drawClipped(graphics, this.spriteImages[this.companionSprite.type], this.companionSprite.posX, this.companionSprite.posY, this.companionSprite.frame * spriteWidth(this.companionSprite.type), 0, this.spriteWidth(this.companionSprite.type), this.spriteHeight(this.companionSprite.type));
                    }
                    if (this.heroSprite.state >= 10 && this.heroSprite.state < 25 && this.frameCounter % 3 == 0) {
                        this.drawClipped(graphics, this.spriteImages[this.companionSprite.type], this.companionSprite.posX, this.companionSprite.posY, this.companionSprite.frame * spriteWidth(this.companionSprite.type), 0, this.spriteWidth(this.companionSprite.type), this.spriteHeight(this.companionSprite.type));
                    }
                } else {
                    this.drawClipped(graphics, this.spriteImages[this.companionSprite.type], this.companionSprite.posX, this.companionSprite.posY, this.companionSprite.frame * spriteWidth(this.companionSprite.type), 0, this.spriteWidth(this.companionSprite.type), this.spriteHeight(this.companionSprite.type));
                }
            }
            // Auto-fire ticks here once per play frame; spawnBullet decides which ticks actually
            // release shots.
            if (this.autoFire && this.heroSprite.health != 2) {
                this.spawnBullet(0, 0, 0, 0, 0);
            }
        }
        if (this.state == 6 && this.companionSprite.layer != -1) {
            // The ten offsets add up to 0, so the bob of frames 20 to 29 ends at the y it started
            // from.
            int[] iArray = new int[]{-10, -5, -5, -3, 0, 0, 3, 5, 5, 10};
            if (this.frameCounter < 20) {
                this.companionSprite.frame = 3;
                this.companionSprite.posX = this.heroSprite.posX + 22;
                this.companionSprite.posY = this.heroSprite.posY - 6;
                if (this.heroSprite.frame == 1) {
                    this.companionSprite.posY = this.heroSprite.posY - 6 - 1;
                }
            } else if (this.frameCounter < 30) {
                // Type 1 switches the companion to sprite sheet 1 for the rest of the scene.
                this.companionSprite.type = 1;
                this.companionSprite.frame = 3;
                this.companionSprite.posY += iArray[this.frameCounter - 20];
            } else if (this.frameCounter == 30) {
                this.companionSprite.frame = 0;
                this.companionSprite.posY = 82;
            } else if (this.frameCounter > 30 && this.companionSprite.posX < GameCanvas.playWidth && this.frameCounter > 50) {
                i = this.frameCounter % 4;
                if (i == 2) {
                    i = 0;
                }
                if (i == 3) {
                    i = 2;
                }
                this.companionSprite.frame = i;
                this.companionSprite.posX += this.scrollSpeed;
            }
            this.drawClipped(graphics, this.spriteImages[this.companionSprite.type], this.companionSprite.posX, this.companionSprite.posY, this.companionSprite.frame * spriteWidth(this.companionSprite.type), 0, this.spriteWidth(this.companionSprite.type), this.spriteHeight(this.companionSprite.type));
        }
    }

    /**
     * Draws the hero and advances his mode once per frame; in play the switch on health moves,
     * lands and ends jumps, hits and falls.
     */
    final void paintHero(Graphics graphics) {
        // Jump frames 0 to 3 draw lifted by -16, -20, -20 and -16 px, using sheet cells 2, 2, 2
        // and 0.
        int[] iArray = new int[]{-16, -20, -20, -16, 0};
        int[] iArray2 = new int[]{2, 2, 2, 0, 0};
        // y 81 is the ground line, so the hero's y is clamped to at most 81.
        if (this.heroSprite.posY > 81) {
            this.heroSprite.posY = 81;
        }
        // Walk animation on odd frames: odd levels toggle cells 0 and 1, even levels cycle cells 3
        // and 4.
        if (this.heroSprite != null && this.companionSprite != null && this.heroSprite.health == 0 && this.frameCounter % 2 > 0) {
            if (level % 2 == 1) {
                this.heroSprite.frame = 1 - this.heroSprite.frame;
            } else if (this.heroSprite.frame < 3) {
                this.heroSprite.frame = 3;
            } else if (this.heroSprite.frame == 3) {
                this.heroSprite.frame = 4;
            } else if (this.heroSprite.frame == 4) {
                this.heroSprite.frame = 3;
            }
        }
        if (this.heroSprite != null && this.heroSprite.layer != -1) {
            if (this.heroSprite.health != 2) {
                // Sprite 3 is drawn at the fixed ground line under the hero's x in every mode
                // except a hit.
                this.drawClipped(graphics, this.spriteImages[3], this.heroSprite.posX + 3, 81 + this.spriteHeight(this.heroSprite.type), 0, 0, this.spriteWidth(3), this.spriteHeight(3));
            }
            if (this.state == 5) {
                switch (this.heroSprite.health) {
                    case 0: {
                        this.pauseFlag = false;
                        this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                        break;
                    }
                    case 1: {
                        if (this.heroSprite.frame < 4) {
                            if (level % 2 == 1) {
                                // Odd levels move the hero 8 px per jump frame, capped so his
                                // right edge stays on screen. On even levels aim right also
                                // scrolls the world 4 px, and aim left moves him 4 px back with a
                                // floor of 0.
                                this.heroSprite.posX = this.heroSprite.posX + 8 <= GameCanvas.playWidth - this.spriteWidth(this.heroSprite.type) ? this.heroSprite.posX + 8 : GameCanvas.playWidth - this.spriteWidth(this.heroSprite.type);
                            } else if (this.companionSprite.health == 3) {
                                this.heroSprite.posX += 2;
                                this.scrollX += 4;
                            } else if (this.companionSprite.health == 2) {
                                this.heroSprite.posX -= 4;
                                this.heroSprite.posX = this.heroSprite.posX > 0 ? this.heroSprite.posX : 0;
                            }
                            this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY + iArray[this.heroSprite.frame], iArray2[this.heroSprite.frame] * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                            // One jump frame per paint: four drawn frames, then frame 4 lands him
                            // at health 0.
                            ++this.heroSprite.frame;
                            break;
                        }
                        this.heroSprite.health = 0;
                        this.heroSprite.frame = 0;
                        this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                        break;
                    }
                    case 2: {
                        // Hit sequence: from step 0 the hero blinks for steps 1 to 4, is placed at
                        // x 0 at step 8, walks in during 10 to 24 and is restored at 25. The short
                        // form from hitHero starts at 20 and runs only that last part.
                        ++this.heroSprite.state;
                        if (this.heroSprite.state < 5 && this.frameCounter % 3 == 0) {
                            this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                        }
                        // State 8 is reached only by the full sequence that hitHero starts at 0.
                        // pauseFlag keeps updateWorld from counting another hit while the hero
                        // stands at x 0. Flags above 8 means nine hits, and play ends in the
                        // replay menu.
                        if (this.heroSprite.state == 8) {
                            this.pauseFlag = true;
                            this.heroSprite.posX = 0;
                            if (this.companionSprite.flags > 8) {
                                this.showMenu(2);
                            }
                        }
                        if (this.heroSprite.state >= 10 && this.heroSprite.state < 25 && this.frameCounter % 3 == 0) {
                            // Moves 5 px and swaps cells 0 and 1 only while frame is below 2, and
                            // snaps on top of any block he walks into.
                            if (this.heroSprite.frame < 2) {
                                this.heroSprite.posX += 5;
                                this.heroSprite.frame = this.frameCounter / 3 % 2;
                            }
                            ListNode listNode = this.obstacleList.head;
                            while (listNode != null) {
                                if ((listNode.data.type == 11 || listNode.data.type == 43 || listNode.data.type == 10 || listNode.data.type == 45) && this.checkCollision(this.heroSprite, listNode.data) > 0) {
                                    this.heroSprite.posY = listNode.data.posY + 1 - this.spriteHeight(2);
                                }
                                listNode = listNode.next;
                            }
                            this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                        }
                        // Step 25 ends the sequence: standing again, and canFire re-enables the
                        // auto-fire that resetLevel or the full form of hitHero turned off.
                        if (this.heroSprite.state == 25) {
                            this.heroSprite.state = 0;
                            this.heroSprite.health = 0;
                            this.canFire = true;
                            this.heroSprite.frame = 0;
                        }
                        break;
                    }
                    case 3: {
                        // Falls 15 px a frame, drifting by velX, until y 81; checkHits may land
                        // him on a block earlier.
                        if (this.heroSprite.posY < 81) {
                            this.heroSprite.posX += this.heroSprite.velX;
                            this.heroSprite.posY += 15;
                        } else {
                            this.heroSprite.health = 0;
                        }
                        this.heroSprite.frame = 0;
                        this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * spriteWidth(this.heroSprite.type), 0, this.spriteWidth(this.heroSprite.type), this.spriteHeight(this.heroSprite.type));
                        break;
                    }
                }
            }
        }
        // Boss scene: the hero drifts left for 20 frames, then walks right at twice scrollSpeed.
        // Once past the right edge he is marked dead (layer -1), which stops his drawing.
        if (this.state == 6) {
            if (this.heroSprite.posX > GameCanvas.playWidth) {
                this.heroSprite.layer = -1;
            }
            if (this.frameCounter < 20) {
                this.heroSprite.health = 0;
                if (this.heroSprite.posX > 0) {
                    this.heroSprite.posX -= this.scrollSpeed;
                }
                this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * this.spriteWidth(2), 0, this.spriteWidth(2), this.spriteHeight(2));
            }
            if (this.frameCounter >= 20) {
                this.heroSprite.posX += 2 * this.scrollSpeed;
                this.drawClipped(graphics, this.spriteImages[2], this.heroSprite.posX, this.heroSprite.posY, this.heroSprite.frame * this.spriteWidth(2), 0, this.spriteWidth(2), this.spriteHeight(2));
            }
        }
        return;
    }

    /**
     * Draws i so its last digit starts at x i2. digitImage holds 7 by 9 cells, digit d at x 7 * d
     * and a symbol cell at x 77 placed left of the number. Example 250: 0 at i2, 5 at i2 - 7, 2 at
     * i2 - 14, symbol at i2 - 21.
     */
    final void paintNumber(Graphics graphics, int i, int i2, int i3) {
        int i4 = 0;
        // Zero gives the digit loop nothing to draw, so it is drawn as the symbol and a single 0.
        if (i == 0) {
            this.drawClipped(graphics, this.digitImage, i2 - 7, i3, 77, 0, 7, 9);
            this.drawClipped(graphics, this.digitImage, i2, i3, 0, 0, 7, 9);
        } else {
            // digits are drawn right to left, followed by the leading symbol
            while (i > 0) {
                this.drawClipped(graphics, this.digitImage, i2 - (7 * i4), i3, 7 * (i % 10), 0, 7, 9);
                i /= 10;
                i4 += 1;
            }
            this.drawClipped(graphics, this.digitImage, i2 - (7 * i4), i3, 77, 0, 7, 9);
        }
        return;
    }

    /**
     * Draws obstacles layer by layer. An actor appears only in the pass whose number equals its
     * layer, so the file layers 0 to 2 set the stacking. A layer of -2 or -1 matches no pass,
     * which hides the actor; updateWorld flips layer between 2 and -2 to make actors blink.
     */
    final void paintEnemies(Graphics graphics) {
        int i = 0;
        ListNode listNode;
        // three passes, one per draw layer
        while (i < 3) {
            listNode = this.obstacleList.head;
            while (listNode != null) {
                int spriteIdx = this.mapSpriteIndex(listNode.data.type);
                // Every pass ages every node, so obstacle state rises by 3 per paint;
                // updateWorld's timers therefore see only multiples of 3.
                listNode.data.state++;
                if ((listNode.data.type == 12 || listNode.data.type == 13) && listNode.data.layer == i) {
                    if (listNode.data.health == 1) {
                        // A falling 12 drops 30 px a frame and a 13 10 px; both stop at 81 + their
                        // height and switch to health 2, after which checkHits lets the hero jump
                        // them.
                        if (listNode.data.type == 12) {
                            listNode.data.posY += 30;
                        }
                        if (listNode.data.type == 13) {
                            listNode.data.posY += 10;
                        }
                        if (listNode.data.posY > 81 + this.spriteHeight(listNode.data.type)) {
                            listNode.data.posY = 81 + this.spriteHeight(listNode.data.type);
                            listNode.data.health = 2;
                        }
                    }
                }
                if (listNode.data.layer == i) {
                    this.drawClipped(graphics, this.spriteImages[spriteIdx], listNode.data.posX - this.scrollX, listNode.data.posY, listNode.data.frame * this.spriteWidth(listNode.data.type), 0, this.spriteWidth(listNode.data.type), this.spriteHeight(listNode.data.type));
                }
                listNode = listNode.next;
            }
            i += 1;
        }
    }

    /**
     * Draw helpers take play-area coordinates and add yOffset to y.
     */
    final void drawImage(Graphics graphics, Image image, int x, int y) {

        graphics.drawImage(image, x, y + yOffset, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Draws one cell of a sprite sheet: clips to the target box, shifts the sheet by (clipX,
     * clipY) so that cell lands in the box, then restores the full-screen clip. Example: cell 2 of
     * a 20 px wide sheet at x 50 uses clipX 40, so the sheet is drawn at x 10.
     */
    final void drawClipped(Graphics graphics, Image image, int x, int y, int clipX, int clipY, int width, int height) {
        graphics.setClip(x, y + yOffset, width, height);
        graphics.drawImage(image, x - clipX, y - clipY + yOffset, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Tiles the 64 px sky and two rows of 32 px ground, scrolled by scrollX; each row starts with
     * the clipped rest of a tile, then whole tiles. Example scrollX 100: sky offset 36 draws 28 px
     * at x 0, then tiles at 28, 92 and 156; ground offset 4 draws 28 px, then tiles at 28, 60 and
     * on to 188.
     */
    final void paintBackground(Graphics graphics) {
        int i;
        i = this.scrollX % 64;
        int skyCount = this.playWidth / 64 + 1;
        this.drawClipped(graphics, this.skyTile, 0, 0, i, 0, 64 - i, 64);
        for (int j = 0; j < skyCount; j++) {
            this.drawImage(graphics, this.skyTile, (j + 1) * 64 - i, 0);
        }
        i = this.scrollX % 32;
        int groundCount = this.playWidth / 32 + 1;
        this.drawClipped(graphics, this.groundTile, 0, 64, i, 0, 32 - i, 32);
        for (int j = 0; j < groundCount; j++) {
            this.drawImage(graphics, this.groundTile, (j + 1) * 32 - i, 64);
        }
        this.drawClipped(graphics, this.groundTile, 0, 96, i, 0, 32 - i, 32);
        for (int j = 0; j < groundCount; j++) {
            this.drawImage(graphics, this.groundTile, (j + 1) * 32 - i, 96);
        }
    }

    final void drawText(Graphics graphics, String txt, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawString(txt, x, y + yOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * State 67 makes paint draw the closing notice and keyPressed quit on the next key.
     */
    public final void showClosingNotice() {
        this.state = 67;
        display.setCurrent(this);
    }

    final void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y + yOffset, width, height);
    }

    /**
     * New game from level 1 with score and both hit counters cleared. gameActive, inMenu and
     * running are set after the level is built and shown, so run starts ticking only then.
     */
    public final void startGame() {
        GameCanvas.level = 1;
        GameCanvas.score = 0;
        this.heroSprite.flags = 0;
        this.companionSprite.flags = 0;
        this.resetLevel();
        this.display.setCurrent(this);
        this.repaint();
        this.serviceRepaints();
        this.gameActive = true;
        this.inMenu = false;
        this.running = true;
    }

    /**
     * Rebuilds the current level: reloads spawnTable, rewinds scroll and counters, empties both
     * lists, places hero and companion at start positions that depend on the level's parity, and
     * adds the rows already in view. canFire stays off until paintHero ends a hit sequence and
     * pauseFlag until the hero is drawn standing.
     */
    public final void resetLevel() {
        int i;
        this.loadLevel();
        this.scrollX = 0;
        this.frameCounter = 0;
        this.spawnIndex = 0;
        this.canFire = false;
        this.pauseFlag = true;
        this.savedProgress = 0;
        this.obstacleList.clear();
        this.bulletList.clear();
        // The last argument passes heroSprite.flags back in, as the companion's call does with its
        // own flags.
        this.heroSprite.setState(-50, 81, 3, 0, 2, 0, 2, 0, 0, this.heroSprite.flags);
        if (GameCanvas.level % 2 == 1) {
            this.companionSprite.setState(-28, 75, 3, 0, 0, 0, 3, 3, 0, this.companionSprite.flags);
        } else {
            this.companionSprite.setState(0, 86, 3, 0, 0, 0, 3, 3, 0, this.companionSprite.flags);
        }
        // Same spawn walk as updateWorld, here from row 0 with scrollX 0.
        for (i = this.spawnIndex; i < this.spawnCount; ++i) {
            if (this.spawnTable[i][0] >= this.scrollX && this.spawnTable[i][0] <= this.scrollX + GameCanvas.playWidth) {
                ActorState actorState = new ActorState();
                actorState.setState(this.spawnTable[i][0], this.spawnTable[i][1], 0, 0, this.spawnTable[i][2], this.spawnTable[i][3], 0, 0, 0, 0);
                this.obstacleList.add(actorState);
                continue;
            }
            this.spawnIndex = i;
            return;
        }
    }

    /**
     * Types 13, 5 and 37 use the sheets of 12, 4 and 6, which is why loadResources leaves those
     * three slots unloaded; every other type is its own sheet index.
     */
    public final int mapSpriteIndex(int i) {
        int i2 = i;
        switch (i) {
            case 13: {
                i2 = 12;
                break;
            }
            case 5: {
                i2 = 4;
                break;
            }
            case 37: {
                i2 = 6;
            }
        }
        return i2;
    }

    /**
     * Type 15, the shot, counts as 3 by 3 whatever its sheet is; other types take the full sheet
     * height because frames lie side by side.
     */
    public final int spriteHeight(int i) {
        return i == 15 ? 3 : this.spriteImages[this.mapSpriteIndex(i)].getHeight();
    }

    public final int spriteWidth(int i) {
        if (i == 15) {
            return 3;
        }
        int i2 = this.mapSpriteIndex(i);
        // sprite sheet index and number of frames in it
        int[][] iArray = new int[][]{{0, 4}, {1, 4}, {2, 5}, {4, 2}, {6, 5}, {10, 2}, {25, 4}, {36, 5}, {38, 3}, {39, 3}, {40, 2}};
        // Listed sheets hold that many frames side by side, so the sheet width is divided: a 100
        // px sheet 2 with 5 frames gives 20 px. Unlisted sheets count as one frame.
        int i3 = this.spriteImages[i2].getWidth();
        for (int i4 = 0; i4 < 11; ++i4) {
            if (i2 != iArray[i4][0] || iArray[i4][1] <= 0) continue;
            i3 /= iArray[i4][1];
            return i3;
        }
        return i3;
    }

    /**
     * One world step in play: moves shots and culls them, spawns newly visible rows, runs each
     * obstacle's behaviour by type, removes dead or off-view obstacles, then applies the push-off
     * hit and starts a fall when nothing is under the hero.
     */
    final void updateWorld() {
        int i = 0;
        int i2 = 0;
        ListNode listNode2 = this.bulletList.head;
        ListNode listNode3 = null;
        while (listNode2 != null) {
            // Arcing shots start upward; when their age reaches 4 the vertical speed flips, so
            // they rise until then and fall at the same speed after it until checkHits grounds
            // them.
            if (listNode2.data.frame == 2 && listNode2.data.state == 4 && listNode2.data.velY < 0) {
                listNode2.data.velY = -listNode2.data.velY;
            }
            listNode2.data.posX += listNode2.data.velX;
            listNode2.data.posY += listNode2.data.velY;
            listNode2 = listNode2.next;
        }
        this.cullOffscreen();
        // Spawns rows from spawnIndex while their x lies in [scrollX, scrollX + playWidth]; the
        // first row outside ends the walk and becomes the next start. Example: rows at x 150, 200
        // and 400 with scrollX 40 spawn the first two, since 400 > 216, and leave spawnIndex on
        // the third.
        i = this.spawnIndex;
        while (i < this.spawnCount) {
            if (this.spawnTable[i][0] >= this.scrollX && this.spawnTable[i][0] <= this.scrollX + this.playWidth) {
                ActorState actorState = new ActorState();
                switch (this.spawnTable[i][2]) {
                    case 36:
                    case 39: {
                        actorState.setState(this.spawnTable[i][0], this.spawnTable[i][1], -3, 0, this.spawnTable[i][2], this.spawnTable[i][3], 0, 0, 0, 0);
                        break;
                    }
                    // Type 38 is placed a screen width left of its row x and walks right at 3; 36
                    // and 39 walk left at 3.
                    case 38: {
                        actorState.setState(this.spawnTable[i][0] - this.playWidth, this.spawnTable[i][1], 3, 0, this.spawnTable[i][2], this.spawnTable[i][3], 0, 0, 0, 0);
                        break;
                    }
                    default: {
                        actorState.setState(this.spawnTable[i][0], this.spawnTable[i][1], 0, 0, this.spawnTable[i][2], this.spawnTable[i][3], 0, 0, 0, 0);
                    }
                }
                this.obstacleList.add(actorState);
                // After the last row spawns, spawnIndex moves past the table so no row is added
                // twice.
                if (i == this.spawnCount - 1) {
                    this.spawnIndex = this.spawnCount;
                }
            } else {
                this.spawnIndex = i;
                break;
            }
            ++i;
        }
        ListNode listNode4 = this.obstacleList.head;
        while (listNode4 != null) {
            // An idle 12 jitters 2 px right and left, following the parity of its state.
            if (listNode4.data.type == 12 && listNode4.data.health == 0) {
                listNode4.data.posX += listNode4.data.state % 2 > 0 ? 2 : -2;
            }
            // A 12 starts falling once its screen x drops below playWidth - 30 = 146, a 13 below
            // playWidth - 80 = 96; paintEnemies then moves them down.
            if (listNode4.data.type == 12 && listNode4.data.posX - this.scrollX < this.playWidth - 30) {
                listNode4.data.health = 1;
            } else if (listNode4.data.type == 13 && listNode4.data.posX - this.scrollX < this.playWidth - 80) {
                listNode4.data.health = 1;
            } else if (listNode4.data.type == 6) {
                if (listNode4.data.health == 1) {
                    listNode4.data.type = 42;
                    listNode4.data.layer = 2;
                    listNode4.data.state = 0;
                    listNode4.data.frame = 0;
                } else {
                    if (listNode4.data.posX - this.scrollX > this.heroSprite.posX + this.spriteWidth(2)) {
                        listNode4.data.frame = 1;
                    } else {
                        listNode4.data.frame = 0;
                    }
                    // With state rising by 3 a frame, state % 70 == 0 holds at 210, 420 and so on,
                    // once every 70 frames.
                    if (listNode4.data.state % 70 == 0) {
                        if (listNode4.data.frame == 1) {
                            this.spawnBullet(1, listNode4.data.posX, listNode4.data.posY + 18, -2, 4);
                        } else {
                            this.spawnBullet(1, listNode4.data.posX + 8, listNode4.data.posY + 18, 0, 4);
                        }
                    }
                }
            } else if (listNode4.data.type == 37) {
                if (listNode4.data.health == 1) {
                    listNode4.data.type = 42;
                    listNode4.data.layer = 2;
                    listNode4.data.state = 0;
                    listNode4.data.frame = 0;
                } else {
                    // Type 37 cycles over 70 steps: cell 3 at the start, then cell 4 with an
                    // arcing shot fired at (-1, -4) from 10 px left of it.
                    if (listNode4.data.state % 70 < 5) {
                        listNode4.data.frame = 3;
                    } else if (listNode4.data.state % 70 == 6) {
                        listNode4.data.frame = 4;
                        this.spawnBullet(2, listNode4.data.posX - 10, listNode4.data.posY + 4, -1, -4);
                    }
                }
            } else if (listNode4.data.type == 40 || listNode4.data.type == 38 || listNode4.data.type == 39) {
                // A shot 40, 38 or 39 becomes a type 54 dropped 15 px; 54 then blinks and turns
                // into a 41.
                if (listNode4.data.health == 1) {
                    if (listNode4.data.state < 10) {
                        listNode4.data.state = 0;
                    }
                    listNode4.data.type = 54;
                    listNode4.data.posY += 15;
                } else if (listNode4.data.type == 40 && listNode4.data.state % 40 == 0) {
                    listNode4.data.frame = 1 - listNode4.data.frame;
                    if (listNode4.data.frame == 0) {
                        this.spawnBullet(1, listNode4.data.posX - 10, listNode4.data.posY + 4, -2, 0);
                    }
                } else if (listNode4.data.type == 38) {
                    if (listNode4.data.state % 50 == 30) {
                        listNode4.data.frame = 2;
                        this.spawnBullet(1, listNode4.data.posX + 10, listNode4.data.posY + 4, 2, 0);
                    } else if (listNode4.data.state % 50 < 20) {
                        listNode4.data.frame = this.walkFrame(listNode4.data.state);
                        listNode4.data.posX += listNode4.data.velX;
                    } else if (listNode4.data.state % 50 < 30) {
                        listNode4.data.frame = 2;
                    } else {
                        listNode4.data.type = 39;
                        listNode4.data.velX = -listNode4.data.velX;
                    }
                } else if (listNode4.data.type == 39) {
                    if (listNode4.data.state % 50 == 10) {
                        listNode4.data.frame = 2;
                        this.spawnBullet(1, listNode4.data.posX - 10, listNode4.data.posY + 4, -2, 0);
                    } else {
                        listNode4.data.frame = this.walkFrame(listNode4.data.state);
                        listNode4.data.posX += listNode4.data.velX;
                    }
                }
            } else if (listNode4.data.type == 36) {
                if (listNode4.data.health == 1) {
                    if (listNode4.data.state < 10) {
                        listNode4.data.frame = 4;
                    } else {
                        listNode4.data.type = 42;
                        listNode4.data.layer = 2;
                        listNode4.data.frame = 0;
                    }
                } else {
                    // Walks, toggling cells 0 and 1, unless its left edge lies more than 0 and at
                    // most hero width - 4 px right of the hero's x; there it stops on cell 2, cell
                    // 3 when state % 10 is 0.
                    if (listNode4.data.posX - this.scrollX - this.heroSprite.posX > this.spriteWidth(2) - 4 || listNode4.data.posX - this.scrollX <= this.heroSprite.posX) {
                        if (listNode4.data.frame > 1) {
                            listNode4.data.frame = 0;
                        }
                        listNode4.data.frame = 1 - listNode4.data.frame;
                        listNode4.data.posX += listNode4.data.velX;
                    } else {
                        listNode4.data.frame = listNode4.data.state % 10 == 0 ? 3 : 2;
                    }
                }
            } else if (listNode4.data.type == 5 || listNode4.data.type == 4) {
                if (listNode4.data.health == 1) {
                    // A shot 4 or 5 above y 75 shakes 2 px right and back, drops on cell 1, blinks
                    // through step 32, then falls 24 px as a type 41. Lower down it blinks through
                    // step 16 and turns into a 41 directly.
                    if (listNode4.data.posY < 75) {
                        if (listNode4.data.state <= 2) {
                            listNode4.data.posX += 2;
                        } else if (listNode4.data.state <= 4) {
                            listNode4.data.posX -= 2;
                        } else if (listNode4.data.state <= 8) {
                            listNode4.data.frame = 1;
                            if (listNode4.data.posY <= 115) {
                                listNode4.data.posY += 1;
                            }
                        } else if (listNode4.data.state <= 32) {
                            listNode4.data.layer = listNode4.data.state % 2 > 0 ? -2 : 2;
                        } else {
                            listNode4.data.posY += 24;
                            System.out.println("1");
                            listNode4.data.type = 41;
                            listNode4.data.layer = 2;
                            listNode4.data.frame = 0;
                            listNode4.data.state = 0;
                        }
                    } else if (listNode4.data.state <= 16) {
                        listNode4.data.frame = 1;
                        listNode4.data.layer = listNode4.data.state % 2 > 0 ? -2 : 2;
                    } else {
                        listNode4.data.posY += 24;
                        System.out.println("2");
                        listNode4.data.type = 41;
                        listNode4.data.layer = 2;
                        listNode4.data.frame = 0;
                    }
                } else if (listNode4.data.type == 5 && listNode4.data.state % 40 == 0) {
                    if (listNode4.data.posX >= this.heroSprite.posX) {
                        this.spawnBullet(1, listNode4.data.posX - 10, listNode4.data.posY + 4, -2, 0);
                    } else {
                        this.spawnBullet(1, listNode4.data.posX - 10, listNode4.data.posY + 4, 2, 0);
                    }
                }
            } else if (listNode4.data.type == 54) {
                if (listNode4.data.state < 10) {
                    listNode4.data.layer = listNode4.data.state % 2 > 0 ? -2 : 2;
                } else {
                    listNode4.data.posY += 8;
                    listNode4.data.type = 41;
                    listNode4.data.layer = 2;
                    listNode4.data.frame = 0;
                    listNode4.data.state = 0;
                }
            } else if (listNode4.data.type == 42) {
                // A 42 falls 8 px a frame to y 115 minus its height, while a 41 stays put. Both
                // blink from step 201 to 300 and are dropped after that.
                if (listNode4.data.posY < 115 - this.spriteHeight(listNode4.data.type)) {
                    listNode4.data.posY += 8;
                } else if (listNode4.data.state > 200 && listNode4.data.state <= 300) {
                    listNode4.data.posY = 115 - this.spriteHeight(listNode4.data.type);
                    // (state / 2) % 2 flips every two steps, so the item is hidden every other
                    // pair.
                    listNode4.data.layer = listNode4.data.state / 2 % 2 > 0 ? -2 : 2;
                } else if (listNode4.data.state > 300) {
                    listNode4.data.layer = -1;
                }
            } else if (listNode4.data.type == 41) {
                if (listNode4.data.state > 200 && listNode4.data.state <= 300) {
                    listNode4.data.posY = 115 - this.spriteHeight(listNode4.data.type);
                    listNode4.data.layer = listNode4.data.state / 2 % 2 > 0 ? -2 : 2;
                } else if (listNode4.data.state > 300) {
                    listNode4.data.layer = -1;
                }
            } else if (listNode4.data.type == 10 && listNode4.data.health == 1) {
                listNode4.data.layer = -1;
                // objects resting on the destroyed block drop down
                ListNode listNode5 = listNode4;
                // Only nodes from the destroyed block onward are checked. A node drops when its
                // centre x lies between the block's x and x plus the node's own width and its y is
                // above the block's.
                while (listNode5 != null) {
                    if ((listNode5.data.type == 10 || listNode5.data.type == 11 || listNode5.data.type == 43 || listNode5.data.type == 45 || listNode5.data.type == 4 || listNode5.data.type == 5 || listNode5.data.type == 44) && listNode5.data.posX + this.spriteWidth(listNode5.data.type) / 2 >= listNode4.data.posX && listNode5.data.posX + this.spriteWidth(listNode5.data.type) / 2 <= listNode4.data.posX + this.spriteWidth(listNode5.data.type) && listNode5.data.posY < listNode4.data.posY) {
                        listNode5.data.posY += this.spriteHeight(listNode5.data.type) - 5;
                    }
                    listNode5 = listNode5.next;
                }
            } else if (listNode4.data.type == 44) {
                listNode4.data.frame = 1 - listNode4.data.frame;
            }
            // Obstacles leave the list when dead, fully outside the view in world x, or outside 0
            // to playHeight vertically; the next node is read before removal.
            if (listNode4.data.layer == -1 || listNode4.data.posX + this.spriteWidth(listNode4.data.type) < this.scrollX || listNode4.data.posX > this.scrollX + this.playWidth || listNode4.data.posY + this.spriteHeight(listNode4.data.type) < 0 || listNode4.data.posY > this.playHeight) {
                listNode3 = listNode4;
                listNode4 = listNode4.next;
                this.obstacleList.remove(listNode3.data);
                continue;
            }
            listNode4 = listNode4.next;
        }
        // Odd levels only: once the hero's x is -24 or less he takes a hit, unless more than eight
        // hits are already counted or pauseFlag is set.
        if (!(level % 2 != 1 || this.heroSprite.posX + 24 > 0 || this.companionSprite.flags > 8 || this.pauseFlag)) {
            this.hitHero();
        }
        // start falling when nothing is under the hero
        if ((this.heroSprite.health == 0 || this.heroSprite.health == 2 || this.heroSprite.health == 1 && this.heroSprite.frame == 4) && this.heroSprite.posY < 76) {
            ActorState actorState = new ActorState();
            // Probe 15 px below the hero. Any block of type 10, 11, 43 or 45 overlapping it keeps
            // him standing; otherwise health 3 starts a fall. Only tested above y 76, since 81 is
            // the ground.
            actorState.setState(this.heroSprite.posX, this.heroSprite.posY + 15, 0, 0, 2, 0, 0, 0, 0, 0);
            ListNode listNode6 = this.obstacleList.head;
            i2 = 1;
            while (listNode6 != null) {
                if ((listNode6.data.type == 11 || listNode6.data.type == 43 || listNode6.data.type == 10 || listNode6.data.type == 45) && this.checkCollision(actorState, listNode6.data) > 0) {
                    i2 = 0;
                }
                listNode6 = listNode6.next;
            }
            if (i2 != 0) {
                this.heroSprite.health = 3;
            }
        }
        return;
    }

    /**
     * Resolves contacts after updateWorld: enemy shots against the companion, the hero against
     * each obstacle by type, then every shot against every obstacle. It changes health, layer,
     * position and score, and leaves removing dead objects to the next updateWorld.
     */
    final void checkHits() {
        ListNode listNode;
        ListNode listNode2;
        listNode = this.bulletList.head;
        while (listNode != null) {
            // Frames 1 and 2 are enemy shots; the box tested is companionSprite's, not
            // heroSprite's.
            if (listNode.data.frame == 1 || listNode.data.frame == 2) {
                if (this.checkCollision(this.companionSprite, listNode.data) > 0) {
                    this.hitHero();
                    listNode.data.layer = -1;
                }
            }
            if (listNode.data.frame == 2) {
                // A frame 2 shot whose posY + 16 reaches 115 stops and becomes frame 53.
                // paintBullets draws that once and then marks it dead.
                if (listNode.data.posY + 16 >= 115) {
                    listNode.data.frame = 53;
                    listNode.data.velX = 0;
                    listNode.data.velY = 0;
                }
            }
            listNode = listNode.next;
        }
        listNode = this.obstacleList.head;
        while (listNode != null) {
            // Blocks: the response depends on the hero's mode.
            if (listNode.data.type == 11 || listNode.data.type == 10 || listNode.data.type == 45 || listNode.data.type == 43) {
                if (this.heroSprite.health == 1) {
                    ActorState actorState = new ActorState();
                    // Jumping: a probe 8 px ahead in the facing direction and 10 px up.
                    if (GameCanvas.level % 2 == 1 || this.companionSprite.health == 3) {
                        actorState.setState(this.heroSprite.posX + 8, this.heroSprite.posY - 10, 0, 0, 2, 0, 1, 0, 0, 0);
                    } else if (this.companionSprite.health == 2) {
                        actorState.setState(this.heroSprite.posX - 8, this.heroSprite.posY - 10, 0, 0, 2, 0, 1, 0, 0, 0);
                    }
                    actorState.flags = 0;
                    // If the next block in the list also overlaps the probe and reaches above it,
                    // the jump is blocked: the hero is put on the ground at y 81 beside this
                    // block, 10 px clear of it.
                    if (listNode.next != null && listNode.next.data.posY < actorState.posY + this.spriteHeight(listNode.next.data.type) - 1 && (listNode.next.data.type == 11 || listNode.next.data.type == 10 || listNode.next.data.type == 43 || listNode.next.data.type == 45) && this.checkCollision(actorState, listNode.next.data) > 0) {
                        if (GameCanvas.level % 2 == 1 || this.companionSprite.health == 3) {
                            this.heroSprite.posX = listNode.data.posX - this.scrollX - this.spriteWidth(2) - 10;
                        } else if (this.companionSprite.health == 2) {
                            this.heroSprite.posX = listNode.data.posX - this.scrollX + this.spriteWidth(2) + 10;
                        }
                        this.heroSprite.posY = 81;
                    } else if (this.checkCollision(actorState, listNode.data) > 0) {
                        if (GameCanvas.level % 2 == 1 || this.companionSprite.health == 3) {
                            this.heroSprite.posY = listNode.data.posY + 1 - this.spriteHeight(2);
                            this.heroSprite.posX += 8;
                        } else if (this.companionSprite.health == 2) {
                            this.heroSprite.posX = this.heroSprite.posX - 4 > 0 ? this.heroSprite.posX - 4 : this.heroSprite.posX;
                            this.heroSprite.posY = listNode.data.posY + 1 - this.spriteHeight(2);
                        }
                        this.heroSprite.health = 0;
                        this.heroSprite.frame = 0;
                    }
                } else if (this.heroSprite.health == 0 && this.checkCollision(this.heroSprite, listNode.data) > 0) {
                    if (!(GameCanvas.level % 2 != 1 && this.companionSprite.health != 3 || listNode.data.posX - this.scrollX + this.spriteWidth(listNode.data.type) / 2 <= this.heroSprite.posX)) {
                        this.heroSprite.posX = listNode.data.posX - this.scrollX - this.spriteWidth(2) + 8;
                    } else if (this.companionSprite.health == 2 && listNode.data.posX - this.scrollX - this.spriteWidth(listNode.data.type) / 2 > this.heroSprite.posX) {
                        this.heroSprite.posX = listNode.data.posX - this.scrollX + this.spriteWidth(2);
                    } else {
                        this.heroSprite.posX += this.scrollSpeed;
                    }
                } else if (this.heroSprite.health == 3) {
                    ActorState actorState = new ActorState();
                    actorState.setState(this.heroSprite.posX + 8, this.heroSprite.posY + 15, 0, 0, 2, 0, 3, 0, 0, 0);
                    actorState.flags = 0;
                    if (this.checkCollision(actorState, listNode.data) > 0) {
                        this.heroSprite.posY = listNode.data.posY + 1 - this.spriteHeight(2);
                        this.heroSprite.health = 0;
                        this.heroSprite.frame = 0;
                    }
                }
            } else if (listNode.data.type == 14 && this.checkCollision(this.heroSprite, listNode.data) > 0) {
                // A 14 is passed during jump frames 0 to 3, with 6 px extra push on frames 2 and
                // 3; touching it any other way is a hit.
                if (this.heroSprite.health == 1 && this.heroSprite.frame < 4) {
                    if (this.heroSprite.frame > 1) {
                        this.heroSprite.posX += 6;
                    }
                } else {
                    this.hitHero();
                }
            } else if ((listNode.data.type == 12 || listNode.data.type == 13) && this.checkCollision(this.heroSprite, listNode.data) > 0) {
                // A 12 or 13 resting at 81 + the height of sheet 12 counts as landed; landed ones
                // can be jumped like a 14, one still falling always hits.
                if (listNode.data.posY == 81 + this.spriteHeight(12)) {
                    listNode.data.health = 2;
                }
                if (listNode.data.health == 2) {
                    if (this.heroSprite.health == 1 && this.heroSprite.frame < 4) {
                        if (this.heroSprite.frame > 1) {
                            this.heroSprite.posX += 6;
                        }
                    } else {
                        this.hitHero();
                    }
                } else {
                    this.hitHero();
                }
            } else if (listNode.data.type == 44) {
                if (this.checkCollision(this.heroSprite, listNode.data) > 0) {
                    this.hitHero();
                }
            } else if (listNode.data.type == 36) {
                if (this.checkCollision(this.heroSprite, listNode.data) > 0) {
                    this.hitHero();
                }
            } else if (this.checkCollision(this.heroSprite, listNode.data) > 0) {
                if (listNode.data.type == 41) {
                    GameCanvas.score += 50;
                    listNode.data.layer = -1;
                } else if (listNode.data.type == 42) {
                    GameCanvas.score += 100;
                    listNode.data.layer = -1;
                }
            }
            listNode = listNode.next;
        }
        // Shots against obstacles, both in world coordinates through overlaps; frame 0 marks the
        // player's shots.
        listNode = this.obstacleList.head;
        while (listNode != null) {
            listNode2 = this.bulletList.head;
            while (listNode2 != null) {
                switch (listNode.data.type) {
                    case 4:
                    case 5:
                    case 36:
                    case 38:
                    case 39:
                    case 40: {
                        // health 1 keeps an already shot enemy from scoring twice; state 0
                        // restarts its timer for the sequence updateWorld runs on shot enemies.
                        if (!(listNode2.data.frame != 0 || listNode.data.health == 1 || this.overlaps(listNode2.data, listNode.data) <= 0)) {
                            GameCanvas.score += 100;
                            listNode.data.health = 1;
                            listNode.data.state = 0;
                            listNode2.data.layer = -1;
                        }
                        break;
                    }
                    case 6:
                    case 37: {
                        // For 6 and 37 cell 2 is the guard, and the sprite moves 10 px down when
                        // shot.
                        if (listNode2.data.frame == 0 && listNode.data.frame != 2 && this.overlaps(listNode2.data, listNode.data) > 0) {
                            GameCanvas.score += 100;
                            listNode.data.frame = 2;
                            listNode.data.posY += 10;
                            listNode2.data.layer = -1;
                            listNode.data.health = 1;
                        }
                        break;
                    }
                    case 10: {
                        if (listNode2.data.frame == 0 && this.overlaps(listNode2.data, listNode.data) > 0) {
                            listNode.data.frame = 1;
                            listNode.data.health = 1;
                            listNode2.data.layer = -1;
                            GameCanvas.score += 20;
                        }
                        break;
                    }
                    // 11 and 45 stop every shot, enemy ones included, with no other effect.
                    case 11:
                    case 45: {
                        if (this.overlaps(listNode2.data, listNode.data) > 0) {
                            listNode2.data.layer = -1;
                        }
                        break;
                    }
                    // A 43 stops shots too; an arcing enemy shot (frame 2) that hits it adds a
                    // type 44 on top of it, on the same layer.
                    case 43: {
                        if (this.overlaps(listNode2.data, listNode.data) > 0) {
                            listNode2.data.layer = -1;
                            if (listNode2.data.frame == 2) {
                                ActorState actorState1 = new ActorState();
                                actorState1.setState(listNode.data.posX, listNode.data.posY - this.spriteHeight(44), 0, 0, 44, listNode.data.layer, 0, 0, 0, 0);
                                this.obstacleList.add(actorState1);
                            }
                        }
                        break;
                    }
                }
                listNode2 = listNode2.next;
            }
            listNode = listNode.next;
        }
        return;
    }

    /**
     * Counts a hit unless one is already running (health 2). When companionSprite.flags % 3 is 2
     * before the increment, the full sequence starts at step 0 with canFire off; other hits start
     * at step 20 for a short blink. Example: hits 1 and 2 blink, hit 3 runs the full sequence and
     * the HUD's life digit drops from 3 to 2.
     */
    final void hitHero() {
        if (this.heroSprite.health != 2) {
            if (this.companionSprite.flags % 3 >= 2) {
                this.heroSprite.health = 2;
                ++this.heroSprite.flags;
                this.heroSprite.state = 0;
                ++this.companionSprite.flags;
                this.savedProgress = this.companionSprite.flags;
                this.companionSprite.state = 0;
                this.canFire = false;
            } else {
                this.heroSprite.health = 2;
                this.heroSprite.state = 20;
                ++this.heroSprite.flags;
                ++this.companionSprite.flags;
                this.savedProgress = this.companionSprite.flags;
                this.companionSprite.state = 20;
            }
        }
        return;
    }

    /**
     * Loads /res/boss<level>.png into slot 25, the one loadResources leaves empty, creates the
     * boss at the right edge at y 46 and rewinds frameCounter to 20. Exceptions are swallowed.
     */
    final void loadBoss() {
        try {
            this.spriteImages[25] = Image.createImage("/res/boss" + level + ".png");
            this.frameCounter = 20;
            this.bossSprite = new ActorState();
            if (this.bossSprite != null) {
                this.bossSprite.setState(GameCanvas.playWidth, 46, 3, 0, 25, 0, 0, 0, 0, 0);
            }
        } catch (Exception exception) {
        }
        return;
    }

    /**
     * Reads level, hit count and score from record 1, three little-endian ints at offsets 0, 4 and
     * 8. With no store it starts a new game instead. It never returns false, so the continue entry
     * always goes on to resetLevel.
     */
    protected final boolean loadGame() {
        try {
            int[] nArray;
            byte[] byArray;
            boolean bl = true;
            try {
                recordStore = RecordStore.openRecordStore("ZalvoLin", false);
            } catch (RecordStoreException recordStoreException) {
                bl = false;
            }
            if (bl) {
                byArray = recordStore.getRecord(1);
                recordStore.closeRecordStore();
                nArray = new int[3];
                for (int i2 = 0; i2 < nArray.length; ++i2) {
                    nArray[i2] = GameCanvas.readInt(byArray, i2 * 4);
                }
                level = nArray[0];
                savedProgress = nArray[1];
                this.companionSprite.flags = this.savedProgress;
                GameCanvas.score = nArray[2];
                return true;
            }
            this.startGame();
            return true;
        } catch (RecordStoreException recordStoreException) {
            return true;
        }
    }

    /**
     * Parses /res/map/lev<level>.txt into levelEndX, spawnCount and spawnTable. Any exception is
     * swallowed, leaving whatever had already been assigned.
     */
    public final void loadLevel() {
        try {
            String string = "/res/map/lev" + GameCanvas.level + ".txt";
            int n = 0;
            int n2 = 0;
            levelStream = new DataInputStream(string.getClass().getResourceAsStream(string));
            // header: little-endian level length and object count, each followed by two skipped bytes
            int n3 = levelStream.readUnsignedByte();
            n3 |= levelStream.readUnsignedByte() << 8;
            this.levelEndX = n3;
            levelStream.skipBytes(2);
            n3 = levelStream.readUnsignedByte();
            this.spawnCount = n3 |= levelStream.readUnsignedByte() << 8;
            levelStream.skipBytes(2);
            this.spawnTable = new int[this.spawnCount][4];
            // each object: type, y, then a 16-bit word holding x (upper 14 bits) and a 2-bit layer
            for (int i2 = 0; i2 < this.spawnCount; ++i2) {
                this.spawnTable[i2][2] = levelStream.readUnsignedByte();
                this.spawnTable[i2][1] = levelStream.readUnsignedByte();
                n = levelStream.readUnsignedByte();
                n2 = levelStream.readUnsignedByte();
                // Example: bytes 0x29 0x01 form 0x0129, so the layer is 0x29 & 3 = 1 and x is
                // (0x0129 & 0xFFFC) >> 2 = 74.
                this.spawnTable[i2][3] |= n & 3;
                n = n2 << 8 | n;
                this.spawnTable[i2][0] |= n & 0xFFFC;
                this.spawnTable[i2][0] >>= 2;
            }
            levelStream.close();
        } catch (Exception exception) {
        }
        return;
    }

    /**
     * Builds menu strings from localizedText, the commands and main menu, the hero, companion and
     * both lists, then all images. Everything in play depends on it; run calls it before the main
     * menu appears.
     */
    public final void loadResources() {
        int i;
        try {
            for (i = 0; i < mainItems.length; ++i) {
                // mainItems[4] is a fixed string, and mainItems[5] reuses text entry 4.
                if (i == 4) {
                    mainItems[i] = "\u5173\u4e8e";
                    continue;
                }
                if (i == 5) {
                    mainItems[i] = localizedText.entries[4];
                    continue;
                }
                mainItems[i] = localizedText.entries[i];
            }
            for (i = 0; i < gameMenuItems.length - 1; ++i) {
                gameMenuItems[i] = localizedText.entries[1 + i];
            }
            gameMenuItems[gameMenuItems.length - 1] = localizedText.entries[13];
            for (i = 0; i < replayItems.length; ++i) {
                replayItems[i] = localizedText.entries[12 + i];
            }
            for (i = 0; i < settingsItems.length; ++i) {
                settingsItems[0] = localizedText.entries[6];
            }
            i = 0;
            while (i < speedNames.length) {
                speedNames[i] = localizedText.entries[9 + i];
                ++i;
            }
            i = 0;
            while (i < toggleNames.length) {
                toggleNames[i] = localizedText.entries[22 + i];
                ++i;
            }
            storyText = localizedText.entries[24];
            endingText = localizedText.entries[25];
            okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
            mainMenu = new List(localizedText.entries[16], List.IMPLICIT, mainItems, null);
            mainMenu.addCommand(okCommand);
            backCommand = new Command(localizedText.entries[17], Command.BACK, 1);
            this.companionSprite = new ActorState();
            this.heroSprite = new ActorState();
            this.obstacleList = new NodeList();
            this.bulletList = new NodeList();
            // sprite files are named /res/NN.png with a two-digit index
            StringBuffer stringBuffer = new StringBuffer("/res/00.png");
            for (i = 0; i < 0x39; ++i) {
                // 5, 13 and 37 use the sheets mapSpriteIndex maps them to, and 25 is loaded per
                // level by loadBoss. Example: i 42 writes '4' and '2' at characters 5 and 6,
                // giving /res/42.png.
                if (i == 5 || i == 13 || i == 37 || i == 25) continue;
                stringBuffer.setCharAt(5, (char)(i / 10 + 48));
                stringBuffer.setCharAt(6, (char)(i % 10 + 48));
                this.spriteImages[i] = Image.createImage(stringBuffer.toString());
            }
            this.skyTile = Image.createImage("/res/sky.png");
            this.groundTile = Image.createImage("/res/ground.png");
            this.digitImage = Image.createImage("/res/no.png");
            this.hatIcon = Image.createImage("/res/hat.png");
            this.pauseImage = Image.createImage("/res/logo/pause.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called on a key at the level title. After level 4 it shows endingText through CreditsCanvas;
     * otherwise it starts the next level in play. inMenu is held while resetLevel runs, so run
     * skips repainting meanwhile.
     */
    public final void advanceLevel() {
        String string;
        String[] stringArray;
        if (level >= 4) {
            this.state = 9;
            string = endingText;
            stringArray = new String[this.countChar(string, "|") + 1];
            this.splitString(string, "|", stringArray);
            CreditsCanvas.lines = stringArray;
            this.display.setCurrent(new CreditsCanvas(this.display, this, 0));
        } else {
            this.state = 5;
            this.inMenu = true;
            ++level;
            this.resetLevel();
            this.inMenu = false;
        }
    }

    /**
     * Cells 0, 2, 1, 2 repeating. Obstacle states rise by 3, so state % 4 runs 0, 3, 2, 1, which
     * still yields 0, 2, 1, 2.
     */
    public final int walkFrame(int i) {
        int[] nArray2 = new int[]{0, 2, 1, 2};
        return nArray2[i % 4];
    }

    /**
     * Box test in world coordinates between a shot and an obstacle, returning 1 or 0, and 0 when
     * either is dead. A 40 on cell 1 is hit only in its lower half: height 30 at y 50 counts y 65
     * to 80.
     */
    final int overlaps(ActorState shot, ActorState target) {
        int height = this.spriteHeight(target.type);
        int top = target.posY;
        if (target.type == 40 && target.frame == 1) {
            height /= 2;
            top += height;
        }
        if (shot.layer == -1 || target.layer == -1) {
            return 0;
        }
        if (shot.posX + this.spriteWidth(shot.type) > target.posX && shot.posX < target.posX + this.spriteWidth(target.type) && shot.posY + this.spriteHeight(shot.type) > top && shot.posY < top + height) {
            return 1;
        }
        return 0;
    }

    /**
     * Writes level, savedProgress and score as 12 bytes. With an existing store record 1 is
     * overwritten and true returned. If the store does not exist it is created and the bytes added
     * as its first record, and false is returned; other errors are printed and also give false.
     */
    public static final boolean saveGame() {
        int[] nArray = new int[]{GameCanvas.level, savedProgress, GameCanvas.score};
        byte[] byArray = new byte[nArray.length * 4];
        for (int i2 = 0; i2 < nArray.length; ++i2) {
            GameCanvas.writeInt(nArray[i2], byArray, i2 * 4);
        }
        try {
            recordStore = RecordStore.openRecordStore("ZalvoLin", false);
            recordStore.setRecord(1, byArray, 0, byArray.length);
            recordStore.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
            try {
                if (recordStore != null) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (RecordStoreException recordStoreException) {
                    }
                    recordStore = null;
                }
                recordStore = RecordStore.openRecordStore("ZalvoLin", true);
                recordStore.addRecord(byArray, 0, byArray.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException recordStoreException) {
                recordStoreException.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Top bar: icon, the symbol cell at x 70 with the life digit, the score ending at x 167, and a
     * hit bar. From flags f, lives = (8 - f) / 3 + 1 and red thirds = (8 - f) % 3 + 1, each a
     * ninth of playWidth on a white bar a third wide. Example f 4: 2 lives, 2 thirds, 39 px of red
     * over 58.
     */
    public final void paintHud(Graphics graphics) {
        int n;
        graphics.drawImage(this.hatIcon, 5, yOffset, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(graphics, this.digitImage, 20, 0, 70, 0, 7, 9);
        n = (8 - this.companionSprite.flags) / 3 + 1;
        this.drawClipped(graphics, this.digitImage, 30, 0, 7 * n, 0, 7, 9);
        this.paintNumber(graphics, GameCanvas.score, GameCanvas.playWidth * 2 / 3 + 50, 0);
        this.fillRect(graphics, GameCanvas.playWidth / 3, 2, GameCanvas.playWidth / 3, 3, 0xFFFFFF);
        n = (8 - this.companionSprite.flags) % 3 + 1;
        this.fillRect(graphics, GameCanvas.playWidth / 3, 2, n * GameCanvas.playWidth / 9, 3, 0xFF0000);
    }

    /**
     * 0 main menu, 1 game menu during play, 2 replay menu after a lost game. Each call builds a
     * fresh List with the shared title, OK command and this canvas as listener. Only case 0 clears
     * gameActive, which decides where help and settings go back to.
     */
    public final void showMenu(int n) {
        switch (n) {
            case 0: {
                this.inMenu = true;
                this.gameActive = false;
                mainMenu = new List(localizedText.entries[16], List.IMPLICIT, mainItems, null);
                mainMenu.addCommand(okCommand);
                mainMenu.setCommandListener(this);
                this.display.setCurrent(mainMenu);
                return;
            }
            case 1: {
                gameMenu = new List(localizedText.entries[16], List.IMPLICIT, gameMenuItems, null);
                this.inMenu = true;
                gameMenu.addCommand(okCommand);
                gameMenu.setCommandListener(this);
                this.display.setCurrent(gameMenu);
                return;
            }
            case 2: {
                replayList = new List(localizedText.entries[16], List.IMPLICIT, replayItems, null);
                this.inMenu = true;
                replayList.addCommand(okCommand);
                replayList.setCommandListener(this);
                this.display.setCurrent(replayList);
            }
        }
        return;
    }

    /**
     * Black screen with level + 1 between two fixed characters, at a third of the width and half
     * the height; keyPressed in state 10 moves on from it.
     */
    final void paintLevelTitle(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u7b2c" + (level + 1) + "\u5173", (GameCanvas.screenWidth / 3), (GameCanvas.screenHeight / 2), Graphics.TOP | Graphics.LEFT);
    }

    public final void sleepFor(long l) {
        try {
            Thread.sleep(l);
        } catch (Exception exception) {
        }
    }

    /**
     * Duel timing, one step per paint. Frame 231 picks the round's target: with 80 % odds 40 to 59
     * steps, otherwise 60 to 79. From frame 251 bossSprite.state counts up; with no press by
     * target + nArray[rounds won], the round is lost late (health 1) and frameCounter jumps to
     * 330.
     */
    final void updateBossScene() {
        // Allowed lateness per round: 8 steps in the first, 6 in the second, 4 in the third,
        // indexed by bossSprite.flags.
        int[] nArray = new int[]{8, 6, 4};
        if (this.frameCounter < 20) {
            this.scrollX += this.scrollSpeed;
        }
        // Frame 80 hides the companion and lines both duel figures up off-screen: companion at
        // minus its width, boss at playWidth.
        if (this.frameCounter == 80) {
            this.companionSprite.layer = -1;
            this.companionSprite.posX = -this.spriteWidth(26);
            this.companionSprite.posY = 50;
            this.bossSprite.posX = GameCanvas.playWidth;
            this.companionSprite.frame = 0;
        }
        // Frames 221 to 225 bring them in, the companion 11 px and the boss 15 px per frame.
        if (this.frameCounter > 220 && this.frameCounter < 226) {
            this.companionSprite.posX += 11;
            this.bossSprite.posX -= 15;
        }
        if (this.frameCounter == 231) {
            if (this.nextRandom(100) < 80) {
                this.bossSprite.health = this.nextRandom(1000) % 20 + 40;
            } else {
                this.bossSprite.health = this.nextRandom(1000) % 20 + 60;
            }
            this.bossSprite.state = 0;
            this.companionSprite.state = 0;
            this.companionSprite.health = 4;
        }
        if (this.frameCounter > 250) {
            ++this.bossSprite.state;
        }
        if (this.bossSprite.state == this.bossSprite.health + nArray[this.bossSprite.flags] && this.companionSprite.health == 4) {
            this.companionSprite.health = 1;
            this.frameCounter = 330;
        }
        // After a press (health 5) the difference keyPressed stored decides: below 0 early (0), 0
        // up to the allowed lateness won (2), beyond it late (1). Example: target 45, press at
        // state 49 in round one gives 4, within 8, so the round is won.
        if (this.frameCounter >= 330 && this.companionSprite.health == 5) {
            if (this.companionSprite.state < 0) {
                this.companionSprite.health = 0;
            }
            if (this.companionSprite.state >= 0) {
                if (this.companionSprite.state <= nArray[this.bossSprite.flags]) {
                    this.companionSprite.health = 2;
                } else {
                    this.companionSprite.health = 1;
                }
            }
        }
        return;
    }

    /**
     * One play step: possibly switches to the boss scene, scrolls, then runs the world update and
     * the contact checks.
     */
    final void updatePlay() {
        // Passing levelEndX switches to the boss scene. loadBoss restarts frameCounter at 20,
        // already past the scroll phase of updateBossScene.
        if (this.scrollX > this.levelEndX) {
            this.state = 6;
            this.loadBoss();
        }
        // The world scrolls unless a hit sequence is in its first five steps. Odd levels scroll at
        // twice scrollSpeed; even levels scroll only while the hero's right edge is past
        // mid-screen, moving him back by the same amount so his world position holds.
        if (this.heroSprite.health != 2 || this.heroSprite.state >= 5) {
            if (level % 2 == 1) {
                this.scrollX += 2 * this.scrollSpeed;
            } else if (this.heroSprite.posX + this.spriteWidth(2) > GameCanvas.playWidth / 2) {
                this.scrollX += this.scrollSpeed;
                this.heroSprite.posX -= this.scrollSpeed;
            }
        }
        // updateWorld runs first so checkHits tests the moved positions.
        this.updateWorld();
        this.checkHits();
    }

    // reads a little-endian int
    public static final int readInt(byte[] bytes, int offset) {
        int value = 0;
        // Starts at the highest byte, offset + 3, and shifts it furthest. Bytes 01 02 00 00 read as
        // 0x0201 = 513.
        for (int i = offset + 3; i >= offset; --i) {
            value = value << 8 | bytes[i] & 0xFF;
        }
        return value;
    }

    /**
     * Handles every List and Form this canvas shows, telling them apart by which static field the
     * displayable is. Exceptions are printed and ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
        try {
            int n;
            // EXIT commands quit from any screen.
            if (command.getCommandType() == Command.EXIT) {
                GameMIDlet.quit();
            }
            if (displayable == mainMenu) {
                switch (n = mainMenu.getSelectedIndex()) {
                    // Main menu: 0 new game through the story text, 1 continue from the save, 2
                    // settings, 3 help, 4 about, 5 closing notice.
                    case 3: {
                        if (helpForm != null) {
                            helpForm = null;
                        }
                        helpForm = new Form(mainItems[3]);
                        helpForm.addCommand(backCommand);
                        helpForm.append(localizedText.entries[14].replace('|', '\n'));
                        helpForm.setCommandListener(this);
                        this.display.setCurrent(helpForm);
                        break;
                    }
                    case 4: {
                        if (aboutForm != null) {
                            aboutForm = null;
                        }
                        aboutForm = new Form(mainItems[4]);
                        aboutForm.addCommand(backCommand);
                        aboutForm.append(credits.replace('|', '\n'));
                        aboutForm.setCommandListener(this);
                        this.display.setCurrent(aboutForm);
                        break;
                    }
                    case 5: {
                        this.showClosingNotice();
                        break;
                    }
                    case 1: {
                        if (this.loadGame()) {
                            // resetLevel clears savedProgress, so the loaded hit count is kept in
                            // n and written back to both fields afterwards.
                            n = this.companionSprite.flags;
                            mainMenu = null;
                            this.state = 5;
                            this.resetLevel();
                            this.companionSprite.flags = n;
                            this.savedProgress = n;
                            this.gameActive = true;
                            this.inMenu = false;
                            this.display.setCurrent(this);
                            this.repaint();
                            this.serviceRepaints();
                            this.running = true;
                        }
                        break;
                    }
                    case 0: {
                        mainMenu = null;
                        // A lost or finished game leaves its level set; the title and its key
                        // start from level 0.
                        GameCanvas.level = 0;
                        this.state = 11;
                        String string2 = storyText;
                        String[] stringArray2 = new String[this.countChar(string2, "|") + 1];
                        this.splitString(string2, "|", stringArray2);
                        CreditsCanvas.lines = stringArray2;
                        // CreditsCanvas shows storyText; state 11 turns into the level title the
                        // next time this canvas paints.
                        this.display.setCurrent(new CreditsCanvas(this.display, this, 1));
                        break;
                    }
                    case 2: {
                        settingsList = new List(localizedText.entries[16], List.IMPLICIT, settingsItems, null);
                        settingsList.addCommand(backCommand);
                        settingsList.addCommand(okCommand);
                        this.display.setCurrent(settingsList);
                        settingsList.setCommandListener(this);
                        settingsList.setSelectedIndex(0, true);
                    }
                }
            } else if (displayable == gameMenu) {
                // Game menu: 0 resumes the state saved when it opened, 1 settings, 2 help, 3 saves
                // and returns to the main menu.
                switch (n = gameMenu.getSelectedIndex()) {
                    case 2: {
                        if (helpForm != null) {
                            helpForm = null;
                        }
                        helpForm = new Form(mainItems[3]);
                        helpForm.addCommand(backCommand);
                        helpForm.append(localizedText.entries[14].replace('|', '\n'));
                        helpForm.setCommandListener(this);
                        this.display.setCurrent(helpForm);
                        break;
                    }
                    case 0: {
                        gameMenu = null;
                        this.state = this.previousState;
                        this.inMenu = false;
                        this.display.setCurrent(this);
                        break;
                    }
                    case 1: {
                        settingsList = new List(localizedText.entries[16], List.IMPLICIT, settingsItems, null);
                        settingsList.addCommand(backCommand);
                        settingsList.addCommand(okCommand);
                        this.display.setCurrent(settingsList);
                        settingsList.setCommandListener(this);
                        settingsList.setSelectedIndex(0, true);
                        break;
                    }
                    case 3: {
                        GameCanvas.saveGame();
                        gameMenu = null;
                        // level is cleared only after saveGame has written it.
                        GameCanvas.level = 0;
                        this.showMenu(0);
                    }
                }
            } else if (displayable == replayList) {
                switch (n = replayList.getSelectedIndex()) {
                    // Replay: 0 restarts the current level with score and hit counts at zero, 1
                    // returns to the main menu.
                    case 0: {
                        replayList = null;
                        GameCanvas.score = 0;
                        this.heroSprite.flags = 0;
                        this.companionSprite.flags = 0;
                        this.resetLevel();
                        this.state = 5;
                        this.inMenu = false;
                        this.display.setCurrent(this);
                        break;
                    }
                    case 1: {
                        replayList = null;
                        this.showMenu(0);
                    }
                }
                replayList = null;
            } else if (displayable == helpForm) {
                // Back returns to the game menu while a game is active, else to the main menu.
                if (command.getCommandType() == Command.BACK) {
                    if (this.gameActive) {
                        this.display.setCurrent(gameMenu);
                    } else {
                        this.display.setCurrent(mainMenu);
                    }
                    helpForm = null;
                }
            } else if (displayable == aboutForm) {
                if (command.getCommandType() == Command.BACK) {
                    this.display.setCurrent(mainMenu);
                    aboutForm = null;
                }
            } else if (displayable == settingsList) {
                // selectedOption remembers which setting detailList changes: 0 to 2 switch
                // autoFire, 3 picks scrollSpeed 1 to 3.
                n = settingsList.getSelectedIndex();
                // settingsItems holds one entry, so this list only offers index 0, which opens
                // toggleNames.
                this.selectedOption = n;
                if (command.getCommandType() == Command.BACK) {
                    if (this.gameActive) {
                        this.display.setCurrent(gameMenu);
                    } else {
                        this.display.setCurrent(mainMenu);
                    }
                    settingsList = null;
                } else {
                    switch (n) {
                        case 0:
                        case 1:
                        case 2: {
                            detailList = new List(localizedText.entries[16], List.IMPLICIT, toggleNames, null);
                            detailList.addCommand(backCommand);
                            detailList.addCommand(okCommand);
                            this.display.setCurrent(detailList);
                            detailList.setCommandListener(this);
                            detailList.setSelectedIndex(0, true);
                            break;
                        }
                        case 3: {
                            detailList = new List(localizedText.entries[16], List.IMPLICIT, speedNames, null);
                            detailList.addCommand(backCommand);
                            detailList.addCommand(okCommand);
                            this.display.setCurrent(detailList);
                            detailList.setCommandListener(this);
                            detailList.setSelectedIndex(0, true);
                            break;
                        }
                    }
                }
            } else if (displayable == detailList) {
                n = detailList.getSelectedIndex();
                if (command.getCommandType() == Command.BACK) {
                    this.display.setCurrent(settingsList);
                    detailList = null;
                } else {
                    switch (n) {
                        case 0: {
                            switch (this.selectedOption) {
                                case 0: {
                                    this.autoFire = true;
                                    break;
                                }
                                case 1: {
                                    this.autoFire = true;
                                    break;
                                }
                                case 2: {
                                    this.autoFire = true;
                                    break;
                                }
                                case 3: {
                                    this.scrollSpeed = 1;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (this.selectedOption) {
                                case 0: {
                                    this.autoFire = false;
                                    break;
                                }
                                case 1: {
                                    this.autoFire = false;
                                    break;
                                }
                                case 2: {
                                    this.autoFire = false;
                                    break;
                                }
                                case 3: {
                                    this.scrollSpeed = 2;
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (this.selectedOption != 3) break;
                            this.scrollSpeed = 3;
                        }
                    }
                    // Any choice closes the detail list and returns to the game menu or main menu
                    // by gameActive.
                    if (this.gameActive) {
                        this.display.setCurrent(gameMenu);
                    } else {
                        this.display.setCurrent(mainMenu);
                    }
                    detailList = null;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Counts a one-character string by comparing each single-character substring, so a longer
     * delimiter never matches. "a|b|c" gives 2; a null argument gives 0.
     */
    public final int countChar(String string, String string2) {
        int n = 0;
        if (string != null && string2 != null) {
            String string3 = null;
            int n2 = n;
            int n3 = string.length();
            for (int i2 = 0; i2 < n3; ++i2) {
                string3 = string.substring(i2, i2 + 1);
                if (!string3.equals(string2)) continue;
                ++n2;
            }
            return n2;
        }
        return 0;
    }

    /**
     * Stops run's loop and marks the game inactive before quitting.
     */
    public final void exitGame() {
        this.running = false;
        this.inMenu = true;
        this.gameActive = false;
        GameMIDlet.quit();
    }

    protected final void hideNotify() {
    }

    // writes a little-endian int
    public static final void writeInt(int value, byte[] bytes, int offset) {
        // Low byte first: 513 is written as 01 02 00 00, the order readInt expects.
        for (int i = 0; i < 4; ++i) {
            bytes[offset] = (byte)(value & 0xFF);
            value >>= 8;
            ++offset;
        }
    }

    /**
     * Moves and aims for one key press or one held-key tick. Right moves 2 px on odd levels,
     * capped at playWidth - hero width + 6, and 4 px on even levels, where passing that cap
     * scrolls the world instead. Left moves 3 px with a floor of 0. Each direction also sets the
     * aim: 3 right, 2 left, 0 up, 1 down.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == KEY_NUM6 || keyCode == -4) {
            if (this.heroSprite != null && this.companionSprite != null) {
                if (level % 2 == 1) {
                    this.heroSprite.posX = this.heroSprite.posX + 2;
                } else {
                    this.heroSprite.posX = this.heroSprite.posX + 4;
                }
                if (this.heroSprite.posX > GameCanvas.playWidth - this.spriteWidth(2) + 6) {
                    if (level % 2 == 1) {
                        this.heroSprite.posX = GameCanvas.playWidth - this.spriteWidth(2) + 6;
                    } else {
                        this.scrollX += this.scrollSpeed;
                        this.heroSprite.posX -= this.scrollSpeed;
                    }
                }
                this.companionSprite.frame = 3;
                this.companionSprite.health = 3;
            }
        } else if (keyCode == KEY_NUM4 || keyCode == -3) {
            if (this.heroSprite != null && this.companionSprite != null) {
                this.heroSprite.posX -= 3;
                if (this.heroSprite.posX < 0) {
                    this.heroSprite.posX = 0;
                }
                this.companionSprite.frame = 2;
                this.companionSprite.health = 2;
            }
        } else if (keyCode == KEY_NUM2 || keyCode == -1) {
            if (this.heroSprite != null && this.companionSprite != null) {
                this.companionSprite.frame = 0;
                this.companionSprite.health = 0;
            }
        } else if ((keyCode == KEY_NUM8 || keyCode == -2) && this.heroSprite != null && this.companionSprite != null) {
            this.companionSprite.frame = 1;
            this.companionSprite.health = 1;
        }
    }

    /**
     * -1 to -4 and -6 are FullCanvas's arrow and left soft key codes.
     */
    public final void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;
        int action = this.getGameAction(keyCode);
        keyHeld = true;
        // In state 67 any key quits.
        if (this.state == 67) {
            this.exitGame();
        }
        // The left soft key in play stores the state and opens the game menu; its resume entry
        // restores that state.
        if (keyCode == -6 && this.state == 5) {
            this.previousState = this.state;
            this.state = 7;
            this.inMenu = true;
            this.showMenu(1);
        } else if (this.state == 5) {
            // 3 jumps, only from standing; during a hit it is ignored unless pauseFlag is set.
            if (keyCode == KEY_NUM3) {
                if (this.heroSprite.health == 2 && !this.pauseFlag) {
                    return;
                }
                if (this.heroSprite != null && this.companionSprite != null && this.heroSprite.health == 0) {
                    this.heroSprite.frame = 0;
                    this.heroSprite.health = 1;
                }
            } else if (action == FIRE || keyCode == KEY_NUM5) {
                if (this.heroSprite.health == 2 && !this.pauseFlag) {
                    return;
                }
                // With autoFire set, firing is automatic from paintCompanion. A press
                // therefore fires only while it is clear, and not in the first five steps of a hit
                // sequence.
                if (!(this.autoFire || this.heroSprite.health == 2 && this.heroSprite.state < 5)) {
                    this.spawnBullet(0, 0, 0, 0, 0);
                }
            } else {
                this.handleKey(this.lastKeyCode);
            }
        } else if (this.state == 6) {
            // Boss scene: a key during frames 110 to 178 skips the rest of the text to frame 180.
            // A fire press during 250 to 328 records how far the boss count is past the target and
            // jumps to the outcome at 330.
            if (this.frameCounter >= 110 && this.frameCounter < 179) {
                this.frameCounter = 180;
            } else if (this.frameCounter >= 250 && this.frameCounter < 329 && (keyCode == KEY_NUM5 || action == FIRE)) {
                this.companionSprite.state = this.bossSprite.state - this.bossSprite.health;
                this.companionSprite.health = 5;
                this.frameCounter = 330;
            }
        } else if (this.state == 10) {
            // Level title: level 0 starts a new game at level 1; otherwise the next level starts.
            if (GameCanvas.level == 0) {
                this.state = 5;
                this.startGame();
            } else {
                this.advanceLevel();
            }
        } else if (this.state == 9) {
            this.showMenu(0);
        }
        // The pound key toggles autoFire in any state.
        if (keyCode == KEY_POUND) {
            this.autoFire = !this.autoFire;
        }
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
    }

    /**
     * Returns 0 to n - 1 from the magnitude of a random int: -1234 with n 100 gives 34.
     */
    public final int nextRandom(int n) {
        int n2 = random.nextInt();
        if (n2 < 0) {
            n2 = -n2;
        }
        return n2 % n;
    }

    /**
     * Each paint is one frame: it clears the screen, advances frameCounter and, in play and boss
     * states, updates the world before drawing, so game speed follows run's repaint rate.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            ++this.frameCounter;
            if (this.state == 4) {
                this.showClosingNotice();
            } else {
                switch (this.state) {
                    case 100: {
                        this.fillRect(graphics, -30, -50, screenWidth + 30, screenHeight + 50, 0xFFFFFF);
                        // The cover is drawn bottom-aligned, then the reference is dropped.
                        graphics.drawImage(this.coverImage, 0, screenHeight - this.coverImage.getHeight(), 0);
                        this.coverImage = null;
                        break;
                    }
                    case 1: {
                        this.display.setCurrent(mainMenu);
                        mainMenu.setCommandListener(this);
                        mainMenu.setSelectedIndex(0, true);
                        break;
                    }
                    case 5: {
                        // pauseImage sits on the screen's bottom edge below the play area; the
                        // layers then go back to front: background, obstacles, shots, hero,
                        // companion, HUD.
                        graphics.drawImage(this.pauseImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        this.updatePlay();
                        this.fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                        this.paintBackground(graphics);
                        this.paintEnemies(graphics);
                        this.paintBullets(graphics);
                        this.paintHero(graphics);
                        this.paintCompanion(graphics);
                        this.paintHud(graphics);
                        break;
                    }
                    case 11: {
                        // State 11 shows the title once and settles into 10, where keyPressed
                        // waits for a key.
                        this.state = 10;
                        this.paintLevelTitle(graphics);
                        break;
                    }
                    case 10: {
                        this.paintLevelTitle(graphics);
                        break;
                    }
                    case 6: {
                        graphics.drawImage(this.pauseImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        this.updateBossScene();
                        fillRect(graphics, 0, 0, GameCanvas.playWidth, GameCanvas.playHeight, 0);
                        // Before frame 80 the scrolling background stays; from then paintIntro
                        // draws the backdrop.
                        if (frameCounter < 80) {
                            this.paintBackground(graphics);
                        } else {
                            this.paintIntro(graphics);
                        }
                        this.paintDuel(graphics);
                        this.paintHero(graphics);
                        this.paintCompanion(graphics);
                        break;
                    }
                    case 9: {
                        this.showMenu(0);
                        break;
                    }
                    // Fixed three-line notice in black on white.
                    case 67: {
                        graphics.setColor(0xFFFFFF);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0x000000);
                        String str1 = "\u611f\u8c22\u4f7f\u7528Example Publisher\u4ea7\u54c1";
                        String str2 = "\u8bf7\u8bbf\u95eewww.publisher.example";
                        String str3 = "\u83b7\u5f97\u66f4\u591a\u5a31\u4e50";
                        graphics.drawString(str1, 25, 80, 0);
                        graphics.drawString(str2, 30, 100, 0);
                        graphics.drawString(str3, 40, 120, 0);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * First pass only (state 0): waits in 100 ms steps for the splash, shows the cover while
     * loading resources, pauses a second, then state 1 makes the next paint open the main menu.
     * Then it loops, repainting every 100 ms while a game is active and no menu is open.
     */
    public final void run() {
        try {
            if (this.state == 0) {
                loadingScreen = new SplashCanvas();
                this.display.setCurrent(loadingScreen);
                do {
                    Thread.sleep(100L);
                } while (!loadingScreen.finished);
                loadingScreen = null;
                this.state = 100;
                this.display.setCurrent(this);
                this.loadResources();
                this.sleepFor(1000L);
                this.state = 1;
                this.repaint();
                this.serviceRepaints();
            }
            while (this.running) {
                // Between games or with a menu up the loop only idles.
                if (!this.gameActive || this.inMenu) { this.sleepFor(100L); continue; }
                // Held keys repeat once per tick.
                if (keyHeld && this.state == 5) {
                    this.handleKey(this.lastKeyCode);
                }
                this.repaint();
                // serviceRepaints waits for the paint to finish, so each tick runs one world step
                // before sleeping.
                this.serviceRepaints();
                this.sleepFor(100L);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void showNotify() {
    }

    /**
     * Fills result with the pieces between single-character delimiters, the last piece included;
     * callers size result as countChar + 1. Example: "a|b|" gives "a", "b" and "".
     */
    public final void splitString(final String str, final String delimiter, final String[] result) {
        if (result != null && str != null && delimiter != null) {
            int wordCount = 0;
            int startPos = 0;
            String c = null;
            final int len = str.length();
            for (int i = 0; i < len; ++i) {
                c = str.substring(i, i + 1);
                if (c.equals(delimiter)) {
                    if (wordCount < result.length) {
                        result[wordCount++] = str.substring(startPos, i);
                    }
                    startPos = i + 1;
                }
            }
            result[wordCount] = str.substring(startPos, str.length());
        }
    }

}
