/*
 * Plays the game end to end through a Phone that runs the MIDlet in MicroEmulator and reaches its
 * private fields by reflection. Most tests start level 1 with startLevelOne, which then holds the
 * game's own loop, so the game only moves on when phone.frame() paints one frame. Other tests stay
 * at the main menu and walk the screens by picking list entries. Helpers such as reachBoss and
 * endRound set counters and fields directly to jump to the frame where a state changes, so they
 * depend on the game's exact frame thresholds. Every test makes its own Phone, and closePhone
 * stops that game's loop afterwards.
 */
package ZalvoLin;

import static ZalvoLin.Phone.*;
import static org.junit.Assert.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Plays the game through MicroEmulator: start, menus, levels, boss duels, saving and settings. */
public class GamePlayTest {

    /**
     * Each test sets this; it stays null if a test fails before creating one, which closePhone
     * allows for.
     */
    private Phone phone;

    /**
     * Runs after every test, passed or failed, so a loop left running cannot draw or take keys
     * while the next test's MIDlet starts.
     */
    @After
    public void closePhone() {
        if (phone != null) {
            phone.close();
        }
    }

    /** Starts level 1 from the main menu and holds the game's own frames. */
    private void startLevelOne() {
        phone = new Phone(true);
        phone.newGame();
        // Hold only after newGame has seen the running loop reach play, so the test drives every
        // frame from here on.
        phone.hold();
    }

    /** The first line of a '|'-separated text of the table. */
    private String firstLine(int entry) {
        String text = phone.text(entry);
        // The entry must hold a '|'; without one, indexOf gives -1 and substring throws. For "a|b"
        // this gives "a".
        return text.substring(0, text.indexOf('|'));
    }

    private Object hero() {
        return get(phone.game, "heroSprite");
    }

    /**
     * In these tests the companion's flags count the hero's hits, and its health carries a duel
     * round's outcome.
     */
    private Object companion() {
        return get(phone.game, "companionSprite");
    }

    private int score() {
        return num(phone.game, "score");
    }

    /** The hero's shots in flight; enemies' shots have frame 1 or 2. */
    private int heroShots() {
        int count = 0;
        for (Object shot : phone.actors("bulletList")) {
            // Shots are told apart only by frame, so an actor made by phone.actor with frame 0
            // counts as the hero's.
            count += num(shot, "frame") == 0 ? 1 : 0;
        }
        return count;
    }

    /** Scrolls past the level's end: the next frame starts the boss duel. */
    private void reachBoss() {
        set(phone.game, "scrollX", num(phone.game, "levelEndX") + 1);
        // With scrollX one past levelEndX, this frame takes the boss branch, which the assert
        // below checks as state 6.
        phone.frame();
        assertEquals(6, num(phone.game, "state"));
        set(phone.game, "frameCounter", 79);
        // frameCounter is set to 79 just before, so this frame skips the duel's opening frames.
        phone.frame();
    }

    /** Ends a duel round with the given outcome (2 won, 1 or 0 lost), as its last frame does. */
    private void endRound(int outcome) {
        set(companion(), "health", outcome);
        set(phone.game, "frameCounter", outcome == 0 ? 389 : 379);
        // The counter is put one frame before the round's last one: 389 for outcome 0, 379
        // otherwise. For example, endRound(1) sets health 1 and counter 379, and this frame ends
        // the round.
        phone.frame();
    }

    @Test
    public void startShowsSplashThenCoverThenMainMenu() {
        // Without atMainMenu the constructor returns at once, so the splash is still there to be
        // seen.
        phone = new Phone(false);
        waitFor(() -> phone.current() != null
                && phone.current().getClass().getSimpleName().equals("SplashCanvas"));
        waitFor(() -> phone.current() == phone.game && num(phone.game, "state") == 100);
        waitFor(() -> phone.current() instanceof List);
        List menu = (List) phone.current();
        assertEquals(6, menu.size());
        // Menu position i shows text entry entries[i]; -1 marks the fifth item, which is only
        // checked to be non-empty, so Exit at position 5 is entry 4.
        int[] entries = {0, 1, 2, 3, -1, 4};
        for (int i = 0; i < 6; i++) {
            assertFalse(menu.getString(i).isEmpty());
            if (entries[i] >= 0) {
                assertEquals(phone.text(entries[i]), menu.getString(i));
            }
        }
    }

    @Test
    public void newGameScrollsTheStoryThenStartsLevelOne() {
        phone = new Phone(true);
        phone.pick(0);
        waitFor(() -> isCredits(phone.current()));
        Object story = phone.current();
        // The story's first line is the first '|'-separated part of entry 24.
        assertEquals(firstLine(24), ((String[]) get(story, "lines"))[0]);
        int top = num(story, "scrollY");
        // A fall below the first reading shows that the story scrolls up on its own.
        waitFor(() -> num(story, "scrollY") < top);
        long pressed = System.currentTimeMillis();
        phone.key(KEY_5);
        waitFor(() -> phone.current() == phone.game && num(phone.game, "state") == 10);
        // The key must cut the story short: state 10 within 3 s of the press, well inside
        // waitFor's 20 s limit.
        assertTrue(System.currentTimeMillis() - pressed < 3000);
        phone.key(KEY_5);
        waitFor(() -> num(phone.game, "state") == 5);
        // Held here so that no further frame spawns or moves objects before the checks.
        phone.hold();
        assertEquals(1, num(phone.game, "level"));
        // lev1.txt has one object on the first screen: type 4 at (150, 91) on layer 1.
        java.util.List<Object> spawned = phone.actors("obstacleList");
        assertEquals(1, spawned.size());
        Object enemy = spawned.get(0);
        assertArrayEquals(new int[] {4, 150, 91, 1}, new int[] {num(enemy, "type"),
            num(enemy, "posX"), num(enemy, "posY"), num(enemy, "layer")});
        // spawnIndex 1: only the table's first entry has been spawned.
        assertEquals(1, num(phone.game, "spawnIndex"));
    }

    @Test
    public void playFiresScoresAndCountsHits() {
        startLevelOne();
        phone.ready();
        // HASH toggles automatic fire and turns it off here, so the shots counted next come from
        // the KEY_5 press alone.
        phone.key(HASH);
        phone.clear("bulletList");
        phone.key(KEY_5);
        assertTrue(heroShots() > 0);

        phone.clear("bulletList");
        Object enemy = phone.actors("obstacleList").get(0);
        // A hero shot (frame 0) at (150, 95) lies on the enemy spawned at (150, 91).
        Object shot = phone.actor(150, 95, 15, 0, 0, 0);
        phone.add("bulletList", shot);
        int before = score();
        call(phone.game, "checkHits");
        // One hit gives 100 points and takes the enemy's health to 1. Layer -1 marks the shot as
        // used.
        assertEquals(before + 100, score());
        assertEquals(1, num(enemy, "health"));
        assertEquals(-1, num(shot, "layer"));

        // Pickups go where the hero is in the world, his posX plus scrollX, and 10 px below his
        // posY so they overlap him: type 41 is worth 50 points, type 42 100.
        int x = num(hero(), "posX") + num(phone.game, "scrollX");
        int y = num(hero(), "posY") + 10;
        int[][] pickups = {{41, 50}, {42, 100}};
        for (int[] pickup : pickups) {
            Object item = phone.actor(x, y, pickup[0], 2, 0, 0);
            phone.add("obstacleList", item);
            before = score();
            call(phone.game, "checkHits");
            assertEquals(before + pickup[1], score());
            assertEquals(-1, num(item, "layer"));
        }

        phone.clear("bulletList");
        int hits = num(companion(), "flags");
        Object enemyShot = phone.actor(num(companion(), "posX") + num(phone.game, "scrollX"),
                num(companion(), "posY"), 15, 0, 0, 1);
        phone.add("bulletList", enemyShot);
        call(phone.game, "checkHits");
        assertEquals(hits + 1, num(companion(), "flags"));
        assertEquals(2, num(hero(), "health"));

        // With automatic fire off, an enemy's shot is listed once, so it moves at its own speed.
        phone.clear("bulletList");
        // A type 6 enemy on layer 1 at screen x 100; updateWorld makes it fire.
        phone.add("obstacleList", phone.actor(num(phone.game, "scrollX") + 100, 40, 6, 1, 0, 0));
        call(phone.game, "updateWorld");
        java.util.List<Object> shots = phone.actors("bulletList");
        assertFalse(shots.isEmpty());
        assertEquals(1, java.util.Collections.frequency(shots, shots.get(0)));
    }

    @Test
    public void bossDuelUsesTheLevelsBossAndJudgesTheFireKey() throws Exception {
        startLevelOne();
        set(phone.game, "level", 2);
        reachBoss();
        Image boss = ((Image[]) get(phone.game, "spriteImages"))[25];
        int[] shown = new int[1];
        boss.getRGB(shown, 0, 1, 0, 0, 1, 1);
        int boss2 = ImageIO.read(getClass().getResource("/res/boss2.png")).getRGB(0, 0);
        // Only the top-left pixel is compared, with alpha masked off, against boss2.png as ImageIO
        // reads it.
        assertEquals(boss2 & 0xFFFFFF, shown[0] & 0xFFFFFF);

        // The signal comes after a delay of 50 steps; the first round's window is 8 steps.
        int[][] presses = {{45, 0}, {55, 2}, {70, 1}};
        Object bossSprite = get(phone.game, "bossSprite");
        // Each pair is the boss state before the press and the companion health after it. The
        // signal is at 50 and the window ends at 58, so a press at 45 is early (0), at 55 in time
        // (2) and at 70 late (1).
        for (int[] press : presses) {
            set(phone.game, "frameCounter", 260);
            set(bossSprite, "health", 50);
            set(bossSprite, "state", press[0]);
            set(companion(), "health", 4);
            // Every case is reset first; health 4 is none of the outcomes, so the assert sees only
            // this press's result.
            phone.key(KEY_5);
            phone.frame();
            assertEquals(press[1], num(companion(), "health"));
        }
    }

    @Test
    public void threeWonDuelsLeadToTheNextLevelAndTheEnding() {
        startLevelOne();
        reachBoss();
        for (int round = 0; round < 3; round++) {
            endRound(2);
        }
        // Three won rounds end the duel in state 10, the same state that waits for KEY_5 before a
        // level.
        assertEquals(10, num(phone.game, "state"));
        phone.key(KEY_5);
        assertEquals(2, num(phone.game, "level"));
        assertEquals(5, num(phone.game, "state"));
        // Level 2's map ends at 1000, which shows the map was reloaded.
        assertEquals(1000, num(phone.game, "levelEndX"));

        phone.hold();
        set(phone.game, "level", 4);
        reachBoss();
        for (int round = 0; round < 3; round++) {
            endRound(2);
        }
        assertEquals(9, num(phone.game, "state"));
        waitFor(() -> isCredits(phone.current()));
        assertEquals(firstLine(25), ((String[]) get(phone.current(), "lines"))[0]);
        phone.key(KEY_5);
        waitFor(() -> phone.current() == get(phone.game, "mainMenu"));
        phone.newGame();
        assertEquals(1, num(phone.game, "level"));
    }

    @Test
    public void ninthHitOrThreeLostDuelsOfferToPlayAgain() {
        startLevelOne();
        phone.ready();
        set(companion(), "flags", 8);
        set(phone.game, "score", 500);
        // Eight hits already counted make this the ninth; score 500 is set so that the replay can
        // be seen to reset it.
        call(phone.game, "hitHero");
        // The replay list shows after some frames of the hit sequence; at most 10 frames are
        // played.
        for (int i = 0; i < 10 && !(phone.current() instanceof List); i++) {
            phone.frame();
        }
        List list = (List) phone.current();
        assertEquals(phone.text(12), list.getString(0));
        assertEquals(phone.text(13), list.getString(1));
        phone.pick(0);
        assertSame(phone.game, phone.current());
        assertEquals(0, score());
        assertEquals(0, num(companion(), "flags"));
        assertEquals(5, num(phone.game, "state"));

        phone.hold();
        reachBoss();
        // Outcomes 1 and 0 both lose. After two losses the duel goes on, and the third brings the
        // replay list.
        endRound(1);
        endRound(0);
        assertSame(phone.game, phone.current());
        endRound(1);
        assertSame(get(phone.game, "replayList"), phone.current());
    }

    @Test
    public void gameMenuOpensOnTheLeftSoftKeyAndContinues() {
        phone = new Phone(true);
        phone.newGame();
        // LEFT_SOFT opens the game menu; its fourth item uses the same text 13 as the replay
        // list's second.
        phone.key(LEFT_SOFT);
        List menu = (List) phone.current();
        assertSame(get(phone.game, "gameMenu"), menu);
        assertEquals(phone.text(13), menu.getString(3));
        int scroll = num(phone.game, "scrollX");
        phone.pick(0);
        assertSame(phone.game, phone.current());
        assertEquals(5, num(phone.game, "state"));
        // Not held, so the loop runs on its own after Continue and scrollX grows.
        waitFor(() -> num(phone.game, "scrollX") > scroll);
    }

    @Test
    public void savedGameContinuesFromTheMainMenu() {
        phone = new Phone(true);
        phone.pick(1);
        // Continue reaches play state 5 on level 1 before this test saves anything.
        waitFor(() -> phone.current() == phone.game && num(phone.game, "state") == 5);
        assertEquals(1, num(phone.game, "level"));

        phone.hold();
        phone.ready();
        set(companion(), "flags", 3);
        // Hit count 3 plus this hit gives the 4 that the save must bring back.
        call(phone.game, "hitHero");
        set(phone.game, "level", 3);
        set(phone.game, "score", 1234);
        phone.key(LEFT_SOFT);
        // Game menu entry 3 returns to the main menu, and the state must be saved on the way.
        phone.pick(3);
        assertSame(get(phone.game, "mainMenu"), phone.current());

        phone.pick(1);
        assertEquals(3, num(phone.game, "level"));
        assertEquals(4, num(companion(), "flags"));
        assertEquals(1234, score());
        // 1300 is level 3's end, so Continue reloads that level's map too, not just its number.
        assertEquals(1300, num(phone.game, "levelEndX"));
        assertSame(phone.game, phone.current());
    }

    @Test
    public void automaticFireSwitchesInSettingsAndWithHash() {
        phone = new Phone(true);
        phone.pick(2);
        assertEquals(phone.text(6), ((List) phone.current()).getString(0));
        phone.pick(0);
        assertEquals(phone.text(23), ((List) phone.current()).getString(1));
        // Settings, then its first entry, then the second item (text 23) turns automatic fire off
        // and returns to the main menu.
        phone.pick(1);
        assertSame(get(phone.game, "mainMenu"), phone.current());

        phone.newGame();
        phone.hold();
        phone.ready();
        phone.clear("bulletList");
        for (int i = 0; i < 8; i++) {
            phone.frame();
        }
        // Eight frames without a key fire nothing while automatic fire is off.
        assertEquals(0, heroShots());
        phone.key(KEY_5);
        assertTrue(heroShots() > 0);

        phone.key(HASH);
        phone.clear("bulletList");
        phone.key(KEY_5);
        // After HASH turns automatic fire back on, the press itself fires nothing, but the frames
        // do.
        assertEquals(0, heroShots());
        for (int i = 0; i < 8; i++) {
            phone.frame();
        }
        assertTrue(heroShots() > 0);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndGoBack() {
        phone = new Phone(true);
        Object mainMenu = phone.current();
        phone.pick(3);
        Form help = (Form) phone.current();
        assertEquals(phone.text(3), help.getTitle());
        // The table stores line breaks as '|', and the screen shows them as newlines.
        assertEquals(phone.text(14).replace('|', '\n'), ((StringItem) help.get(0)).getText());
        phone.back();
        assertSame(mainMenu, phone.current());

        phone.pick(4);
        Form about = (Form) phone.current();
        assertEquals(((String) get(phone.game, "credits")).replace('|', '\n'),
                ((StringItem) about.get(0)).getText());
        phone.back();
        assertSame(mainMenu, phone.current());

        phone.newGame();
        phone.key(LEFT_SOFT);
        phone.pick(2);
        assertTrue(phone.current() instanceof Form);
        phone.back();
        // Help opened from the game menu returns to the game menu on Back, not to the main menu.
        assertSame(get(phone.game, "gameMenu"), phone.current());
    }

    @Test
    public void exitShowsTheClosingNoticeAndAKeyEndsTheMidlet() {
        phone = new Phone(true);
        phone.pick(5);
        // Exit does not leave at once: it sets state 67 and keeps the game canvas on screen.
        assertEquals(67, num(phone.game, "state"));
        assertSame(phone.game, phone.current());
        phone.frame();
        // One frame paints the closing notice, white at (2, 2).
        assertEquals(0xFFFFFF, phone.pixel(2, 2));
        // Only a press is sent, without key()'s release and sync; the test then waits for the
        // MIDlet to end.
        phone.access().keyPressed(KEY_5);
        waitFor(() -> get(phone.midlet, "app") == null);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        // Ended: app is cleared, the emulator no longer has this MIDlet as current, and the loop
        // flag is false.
        assertFalse(flag(phone.game, "running"));
    }

    @Test
    public void keyHeldWhilePausedNoLongerMovesTheHero() {
        startLevelOne();
        phone.ready();
        set(hero(), "posX", 10);
        set(phone.game, "inMenu", false);
        // inMenu false lets the loop that startLevelOne held run again, so a held RIGHT keeps
        // moving the hero frame by frame.
        phone.access().keyPressed(RIGHT);
        phone.sync();
        // The press moves him once; the held key moves him again each frame.
        waitFor(() -> num(hero(), "posX") > 12);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // Pause and resume as the platform does around an interruption; RIGHT is never released.
        access.pauseApp();
        try {
            access.startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        sleep(200);
        int x = num(hero(), "posX");
        sleep(500);
        // After 200 ms to settle, the hero must not move for 500 ms: the held key no longer
        // counts.
        assertEquals(x, num(hero(), "posX"));
    }
}
