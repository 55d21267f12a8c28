/*
 * Runs the game inside MicroEmulator's headless mode in the test JVM and gives tests a handle on
 * it. The game's classes come from the emulator's class loader, so tests reach them through the
 * reflection helpers get, set, num, flag and call, by field and method name. Keys and commands go
 * in through DisplayAccess, and sync waits on the display's serial queue so that a test sees their
 * effects. A test usually steers menus with pick, back and key, then calls hold and advances the
 * game one frame at a time with frame.
 */
package ZalvoLin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator, headless, in this JVM. The emulator's MIDlet class loader
 * loads the game, so its objects are reached by reflection. Keys and commands go in through the
 * emulator's display, as a player's do.
 */
final class Phone {

    /**
     * 53 and 35 are the MIDP codes of the 5 and # keys, the characters' own codes.
     */
    static final int RIGHT = -4, LEFT_SOFT = -6, KEY_5 = 53, HASH = 35;

    final MIDlet midlet;
    final Object game;
    final Image screen;

    /**
     * Starts the MIDlet. With atMainMenu the splash is cut short and this returns once the main
     * menu shows; without it, this returns at once.
     */
    Phone(boolean atMainMenu) {
        // Headless.main starts the named MIDlet and returns; the MIDlet that started is then read
        // from the bridge.
        Headless.main(new String[] {"ZalvoLin.GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        game = get(midlet, "gameCanvas");
        // frame paints into this offscreen image, so pixel can read what one frame drew.
        screen = Image.createImage(176, 208);
        if (atMainMenu) {
            // Either may come first: the splash shows, or the game leaves state 0. The splash can
            // only be stopped while it is up.
            waitFor(() -> get(game, "loadingScreen") != null || num(game, "state") != 0);
            Object splash = get(game, "loadingScreen");
            if (splash != null) {
                set(splash, "stopped", true);
            }
            // Waits for the game's mainMenu object itself, not just any List.
            waitFor(() -> current() != null && current() == get(game, "mainMenu"));
        }
    }

    /** Ends the game's loop so that it leaves the next game alone. */
    void close() {
        set(game, "running", false);
        set(game, "inMenu", true);
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the game has handled both. */
    void key(int code) {
        access().keyPressed(code);
        access().keyReleased(code);
        // Both events are queued before sync, so one sync covers the press and the release.
        sync();
    }

    /** Waits until the events queued so far, such as showing a screen, have been handled. */
    void sync() {
        // Twice: a screen shown while handling an event is queued behind the first mark.
        for (int pass = 0; pass < 2; pass++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(done::countDown);
            try {
                // A timeout is not reported: await returns false, it is ignored, and sync simply
                // returns after 5 s.
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Selects an item of the list on screen, as the select key does. */
    void pick(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        // setSelectedIndex alone does not notify the game; the SELECT_COMMAND sent through the
        // display does.
        access().commandAction(List.SELECT_COMMAND, list);
        sync();
    }

    /** Gives the screen on show the game's Back command. */
    void back() {
        access().commandAction((Command) get(game, "backCommand"), current());
        sync();
    }

    /** Stops the game's own frames, so that a test can drive them. */
    void hold() {
        set(game, "inMenu", true);
        // inMenu stops the loop's frames; the pause gives a frame already under way time to finish
        // before the test drives frames itself.
        sleep(250);
    }

    /** One frame of the game, painted as the loop paints it; a screen it shows is then current. */
    void frame() {
        // paint is called directly with the offscreen graphics, and sync lets any screen it shows
        // become current.
        call(game, "paint", screen.getGraphics());
        sync();
    }

    /** Plays frames until the hero's entry or hit sequence is over. */
    void ready() {
        // Gives up after 30 frames even if health is still non-zero.
        for (int i = 0; i < 30 && num(get(game, "heroSprite"), "health") != 0; i++) {
            frame();
        }
    }

    /** Entry i of the game's text table. */
    String text(int i) {
        return ((String[]) get(get(game, "localizedText"), "entries"))[i];
    }

    /** The colour of the screen at (x, y) after the last frame. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Picks New game, cuts the story short and starts level 1 with a key. */
    void newGame() {
        pick(0);
        waitFor(() -> isCredits(current()));
        key(KEY_5);
        waitFor(() -> current() == game && num(game, "state") == 10);
        key(KEY_5);
        // gameActive is also awaited, so the level is really playing before the caller holds it.
        waitFor(() -> num(game, "state") == 5 && flag(game, "gameActive"));
    }

    static boolean isCredits(Object screen) {
        return screen != null && screen.getClass().getSimpleName().equals("CreditsCanvas");
    }

    Object actor(int x, int y, int type, int layer, int health, int frame) {
        try {
            // Loaded through the game's own class loader, so the object is the ActorState type
            // that the game's methods accept through reflection.
            Object a = game.getClass().getClassLoader().loadClass("ZalvoLin.ActorState")
                    .getDeclaredConstructor().newInstance();
            // setState takes ten ints; only x, y, type, layer, health and frame are set here, and
            // the rest are 0.
            call(a, "setState", x, y, 0, 0, type, layer, health, frame, 0, 0);
            return a;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The actors of a NodeList of the game, head first. */
    java.util.List<Object> actors(String listName) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        // Follows head and then next until null.
        for (Object n = get(get(game, listName), "head"); n != null; n = get(n, "next")) {
            out.add(get(n, "data"));
        }
        return out;
    }

    /** Adds an actor to a NodeList of the game. */
    void add(String listName, Object actor) {
        call(get(game, listName), "add", actor);
    }

    /** Empties a NodeList of the game. */
    void clear(String listName) {
        call(get(game, listName), "clear");
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Field field(Object o, String name) {
        // Walks up the superclasses, so inherited fields are found too.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object o, String name) {
        // Field.get boxes an int field as Integer; any other type throws ClassCastException.
        return ((Integer) get(o, name)).intValue();
    }

    static boolean flag(Object o, String name) {
        return ((Boolean) get(o, name)).booleanValue();
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getDeclaredMethods()) {
            // Matches by name and argument count only, among methods declared on o's own class.
            // With overloads of equal count, the first in getDeclaredMethods order wins. Integer
            // arguments are unboxed for int parameters.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(o, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the game's own exception as the cause, not the reflection wrapper.
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
