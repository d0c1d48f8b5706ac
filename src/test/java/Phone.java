import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/** Test helper: starts MenuMIDlet in MicroEmulator (headless, RMS in memory) and plays its keys. */
final class Phone
{
    /**
     * Negative codes for the arrow, fire and soft keys. Digits and '#' are passed as their char
     * codes, as in Canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** Starts the MIDlet with the jad's properties plus extra "Key: value" lines; returns once the loop runs. */
    static GameController start(String... extraProperties) throws Exception {
        return startWith(new String[0], extraProperties);
    }

    /** As start, with options for MicroEmulator. */
    static GameController startWith(String[] options, String... extraProperties) throws Exception {
        File jad = File.createTempFile("menu", ".jad");
        // Deleted when the JVM exits.
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Menu\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Test\nMIDlet-1: Menu,,MenuMIDlet\n");
        for (String line : extraProperties) {
            out.write(line + "\n");
        }
        out.close();
        // The caller's options go first, then the fixed four arguments, with the MIDlet class
        // last.
        String[] args = new String[options.length + 4];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "MenuMIDlet"}, 0,
                         args, options.length, 4);
        Headless.main(args);
        // Mode 0 means the controller has not started yet.
        waitFor("the game to start", () -> Engine.instance instanceof GameController && get(Engine.instance, "mode") != 0);
        return (GameController) Engine.instance;
    }

    /** Presses and releases a key, and returns once the frame loop has handled it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            Engine.instance.keyPressed(key);
            Engine.instance.keyReleased(key);
            // An empty queue only means the loop has taken the key.
            Vector queue = (Vector) field(Engine.class, "pressedKeys").get(Engine.instance);
            waitFor("the key to be taken", queue::isEmpty);
            // The empty block waits until the loop releases the engine, so handling of that key
            // has finished.
            synchronized (Engine.instance) {
                // the loop holds the engine while it handles the key
            }
        }
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long millis) throws Exception {
        Engine.instance.keyPressed(key);
        Thread.sleep(millis);
        Engine.instance.keyReleased(key);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Checks the condition under the engine lock so it never sees a half-done frame.
            // Phone.class is locked until an engine exists.
            synchronized (Engine.instance != null ? Engine.instance : Phone.class) {
                if (condition.holds()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** GameController's mode, the screen it is in. */
    static int mode() throws Exception {
        return get(Engine.instance, "mode");
    }

    /** Waits until the main menu has slid in and takes keys. */
    static ItemCarousel mainMenu() throws Exception {
        // Carousel mode 0 means the menu is not sliding and takes keys.
        waitFor("the main menu", () -> mode() == 11 && menu() != null && get(menu(), "mode") == 0);
        return menu();
    }

    /** From the main menu, moves down to the option with the given id and fires it. */
    static void choose(int id) throws Exception {
        ItemCarousel menu = mainMenu();
        // The id must be in the menu. DOWN wraps round, so this ends only on a match.
        while (menu.getSelectedId() != id) {
            press(DOWN);
            mainMenu();
        }
        press(FIRE);
    }

    static ItemCarousel menu() throws Exception {
        // The main menu is held in GameController's pauseLayer.
        return (ItemCarousel) field(GameController.class, "pauseLayer").get(Engine.instance);
    }

    static int get(Object target, String name) throws Exception {
        // Only for int fields, whose values reflection returns boxed.
        return ((Integer) field(target.getClass(), name).get(target)).intValue();
    }

    static Object value(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    /**
     * getDeclaredField sees only a class's own fields, so this walks up the superclasses. After
     * the top class, NoSuchFieldException is thrown.
     */
    static Field field(Class type, String name) throws Exception {
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
                type = type.getSuperclass();
            }
        }
    }
}
