/*
 * Checks the game's building blocks one at a time against a single shared game: its node lists,
 * text table, int encoding for saves, level maps, collisions, hits, spawning and string splitting.
 * The Phone is started once for the class, played to level 1 and held, so only the calls a test
 * makes change the game. Before each test, level 1 is reloaded, scrolling is reset and obstacles
 * are cleared. Fields a test sets on the hero, the companion or canFire are not reset and carry
 * over.
 */
package ZalvoLin;

import static ZalvoLin.Phone.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on: lists, text table, saved ints, level maps, collisions and hits. */
public class GameRulesTest {

    /**
     * Shared by every test in the class; started once and closed once.
     */
    private static Phone phone;

    @BeforeClass
    public static void startGame() {
        phone = new Phone(true);
        phone.newGame();
        phone.hold();
    }

    @AfterClass
    public static void closePhone() {
        phone.close();
    }

    @Before
    public void levelOne() {
        set(phone.game, "level", 1);
        // loadLevel reads the level map again, so a test that loaded level 2 or 3 leaves no trace
        // here.
        call(phone.game, "loadLevel");
        set(phone.game, "scrollX", 0);
        phone.clear("obstacleList");
    }

    private static Object hero() {
        return get(phone.game, "heroSprite");
    }

    private static int collide(Object a, Object b) {
        // The int that checkCollision returns comes back boxed through reflection.
        return (Integer) call(phone.game, "checkCollision", a, b);
    }

    private static int overlaps(Object a, Object b) {
        return (Integer) call(phone.game, "overlaps", a, b);
    }

    private static void assertNodes(NodeList list, ActorState... expected) {
        ListNode node = list.head;
        for (ActorState state : expected) {
            assertSame(state, node.data);
            node = node.next;
        }
        // The list must hold exactly these same objects in order; the null check rejects extra
        // nodes.
        assertNull(node);
    }

    @Test
    public void nodeListAppendsRemovesAndClears() {
        NodeList list = new NodeList();
        ActorState a = new ActorState(), b = new ActorState(), c = new ActorState();
        list.add(a);
        list.add(b);
        list.add(c);
        assertNodes(list, a, b, c);
        // Removing an actor that is not in the list changes nothing.
        list.remove(new ActorState());
        assertNodes(list, a, b, c);
        list.remove(b);
        assertNodes(list, a, c);
        list.remove(a);
        assertNodes(list, c);
        ListNode first = list.head;
        list.add(a);
        // clear unlinks every node, so a node kept from before has null data and next.
        list.clear();
        assertNull(list.head);
        assertNull(first.data);
        assertNull(first.next);
        // remove on an empty list is a no-op.
        list.remove(a);
        assertNull(list.head);
    }

    @Test
    public void textTableCountsLanguagesPicksOneAndReadsCrlfAndShortFiles() {
        // The header row names two languages, and 1 selects the second column.
        TextTable table = new TextTable("/two-languages.txt", 1);
        assertArrayEquals(new String[] {"English", "Deutsch"}, table.headers);
        assertEquals("Neues Spiel", table.entries[0]);
        assertEquals("Weiter", table.entries[1]);
        // An entry the German column lacks reads as empty, while the English column has e26.
        assertEquals("", table.entries[26]);
        table.select(0);
        assertEquals("e0", table.entries[0]);
        assertEquals("e26", table.entries[26]);
        // select(-1) keeps the current selection.
        table.select(-1);
        assertEquals("e0", table.entries[0]);
    }

    @Test
    public void intsAreStoredLittleEndian() {
        byte[] bytes = new byte[8];
        GameCanvas.writeInt(513, bytes, 4);
        // 513 is 0x201, so the low byte 1 comes first, then 2, at offsets 4 and 5; the rest stay
        // 0.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 2, 0, 0}, bytes);
        assertEquals(513, GameCanvas.readInt(bytes, 4));
        GameCanvas.writeInt(-2, bytes, 0);
        // A negative value checks that the sign survives the round trip.
        assertEquals(-2, GameCanvas.readInt(bytes, 0));
    }

    @Test
    public void loadLevelDecodesXAndLayer() {
        set(phone.game, "level", 3);
        call(phone.game, "loadLevel");
        assertEquals(1300, num(phone.game, "levelEndX"));
        assertEquals(16, num(phone.game, "spawnCount"));
        int[][] table = (int[][]) get(phone.game, "spawnTable");
        // lev3.txt's seventh object: type 4 at (504, 67) on layer 2
        assertArrayEquals(new int[] {504, 67, 4, 2}, table[6]);
        assertArrayEquals(new int[] {140, 91, 5, 1}, table[0]);
    }

    @Test
    public void blocksMeetOnlyTheirTopBandAndType40OnlyItsLowerHalf() {
        set(phone.game, "scrollX", 50);
        Object block = phone.actor(150, 91, 11, 1, 0, 0);
        assertEquals(1, collide(phone.actor(90, 81, 2, 0, 0, 0), block));
        assertEquals(0, collide(phone.actor(80, 81, 2, 0, 0, 0), block));
        // The bodies overlap, but the block's top lies above the hero's band.
        assertEquals(0, collide(phone.actor(90, 81, 2, 0, 0, 0), phone.actor(150, 60, 11, 1, 0, 0)));
        set(block, "layer", -1);
        // Layer -1 marks a removed actor, which meets nothing.
        assertEquals(0, collide(phone.actor(90, 81, 2, 0, 0, 0), block));

        Object enemy = phone.actor(100, 85, 40, 1, 0, 1);
        // With frame 1, type 40 only counts its lower half: a shot at y 90 misses and one at 105
        // hits. With frame 0 its whole body counts.
        assertEquals(0, overlaps(phone.actor(105, 90, 15, 0, 0, 0), enemy));
        assertEquals(1, overlaps(phone.actor(105, 105, 15, 0, 0, 0), enemy));
        set(enemy, "frame", 0);
        assertEquals(1, overlaps(phone.actor(105, 90, 15, 0, 0, 0), enemy));
        // Across, a shot meets the sprite's width: 24 px for this enemy, 32 px for a block.
        assertEquals(0, overlaps(phone.actor(126, 90, 15, 0, 0, 0), enemy));
        assertEquals(1, overlaps(phone.actor(128, 90, 15, 0, 0, 0), phone.actor(100, 85, 11, 1, 0, 0)));
    }

    @Test
    public void everyThirdHitRunsTheFullSequenceAndTheSixthDoesNotEndTheGame() {
        Object companion = get(phone.game, "companionSprite");
        set(hero(), "health", 0);
        set(companion, "flags", 0);
        call(phone.game, "hitHero");
        // From hit count 0, a hit starts the full sequence, state 20. A second call straight after
        // counts no hit.
        assertEquals(20, num(hero(), "state"));
        assertEquals(1, num(companion, "flags"));
        call(phone.game, "hitHero");
        assertEquals(1, num(companion, "flags"));

        set(hero(), "health", 0);
        set(hero(), "posY", 81);
        set(companion, "flags", 5);
        set(phone.game, "canFire", true);
        // This is the sixth hit: the hero stays in state 0 with firing off. After eight frames he
        // is back at x 0, and the game is still on screen.
        call(phone.game, "hitHero");
        assertEquals(0, num(hero(), "state"));
        assertEquals(6, num(companion, "flags"));
        assertFalse(flag(phone.game, "canFire"));
        for (int i = 0; i < 8; i++) {
            phone.frame();
        }
        assertEquals(0, num(hero(), "posX"));
        assertSame(phone.game, phone.current());
    }

    @Test
    public void updateWorldSpawnsEachEntryOnceAsItComesIntoView() {
        // lev1.txt: x 150, then 300 (type 5) and 420 (type 12), ... and 1500 last.
        set(phone.game, "spawnIndex", 1);
        set(phone.game, "scrollX", 124);
        // scrollX 124 puts the screen's right edge, 176 px on, at 300, the next entry's x. The
        // second call must not spawn it again.
        call(phone.game, "updateWorld");
        call(phone.game, "updateWorld");
        java.util.List<Object> spawned = phone.actors("obstacleList");
        assertEquals(1, spawned.size());
        assertEquals(5, num(spawned.get(0), "type"));
        assertEquals(2, num(phone.game, "spawnIndex"));

        int count = num(phone.game, "spawnCount");
        set(phone.game, "spawnIndex", count - 1);
        set(phone.game, "scrollX", 1400);
        call(phone.game, "updateWorld");
        call(phone.game, "updateWorld");
        // At the last entry, spawnIndex stops at spawnCount instead of running past the table.
        assertEquals(count, num(phone.game, "spawnIndex"));
        assertEquals(1, phone.actors("obstacleList").size());

        // Type 38 walks in from the left edge: lev2.txt has one at x 200.
        set(phone.game, "level", 2);
        call(phone.game, "loadLevel");
        phone.clear("obstacleList");
        set(phone.game, "spawnIndex", 1);
        set(phone.game, "scrollX", 24);
        call(phone.game, "updateWorld");
        Object walker = phone.actors("obstacleList").get(0);
        assertEquals(38, num(walker, "type"));
        assertEquals(3, num(walker, "velX"));
        // scrollX 24 again puts the right edge at the entry's x 200, yet type 38 appears at the
        // left edge, x 24, and the same call moves it by velX 3 to 27.
        assertEquals(24 + 3, num(walker, "posX"));
    }

    @Test
    public void splitStringAndCountCharWorkOnOneCharacter() {
        assertEquals(3, call(phone.game, "countChar", "a|b||c", "|"));
        assertEquals(0, call(phone.game, "countChar", null, "|"));
        String[] parts = new String[4];
        call(phone.game, "splitString", "a|b||c", "|", parts);
        // Empty fields between separators are kept. The caller sizes the array, here countChar +
        // 1; with no separator, the one slot gets the whole string.
        assertArrayEquals(new String[] {"a", "b", "", "c"}, parts);
        String[] whole = new String[1];
        call(phone.game, "splitString", "abc", "|", whole);
        assertArrayEquals(new String[] {"abc"}, whole);
    }
}
