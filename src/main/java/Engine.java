/*
 * A full-screen canvas that runs its own frame thread over a root Group and passes keys to the
 * game hooks that subclasses implement. start launches run, which calls startGame once and then,
 * each frame, hands queued presses to handleKey, calls update, handleTimer(0) and root.tick,
 * repaints and sleeps out the rest of frameTime. The game hooks run while holding this object's
 * lock, and so does paint, so the two never overlap. Static fields hold state shared by the whole
 * program: the current instance, the screen size, an image cache, the sound player and the key
 * codes.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The scene-graph engine: a full-screen canvas that runs the frame loop over a
 * root Group of layers and hands keys to the game.
 */
public abstract class Engine
    extends Canvas
    implements Runnable
{
    /**
     * Taken from the constructor argument, or from the canvas when that argument is 0 or less.
     */
    public static int width;
    public static int height;
    public static Engine instance;
    /**
     * The x, y, w, h rectangle that paint clips to before drawing the root.
     */
    public static int[] clip;
    public static SoundPlayer audio = new SoundPlayer();
    public static boolean soundOn = true;
    /**
     * The RGB color that fills the whole canvas whenever clipValid is false.
     */
    public static int[] frameColor = {0, 0, 0};
    public static long lastPauseTime;
    public static String resourcePrefix = "/";
    public static boolean debug;
    public static int nominalWidth;
    public static int nominalHeight;
    public static int keySoftLeft = -6;
    public static int keySoftRight = -7;
    public static int keyFire = -5;
    public static int renderMode;
    public static Graphics screenGraphics;
    public static boolean clipSupported = true;
    public static int itemGapX;
    public static int itemGapY;

    private static MIDlet midlet;
    private static Hashtable images = new Hashtable();
    private static Random random = new Random();

    /**
     * While false, the next paint clears the full canvas in frameColor before drawing.
     */
    public boolean clipValid;
    public int[] viewport;
    public boolean halted;
    public boolean suspended;

    private final Group root;
    /**
     * Each press is queued here for the loop, while heldKeys tracks keys that are still down, for
     * isKeyDown.
     */
    private final Vector pressedKeys = new Vector();
    private final Vector heldKeys = new Vector();
    private boolean running;
    /**
     * Milliseconds per frame: 40 gives 25 frames a second.
     */
    private int frameTime = 40;

    public Engine(MIDlet midlet, int width, int height) {
        setFullScreenMode(true);
        instance = this;
        bindMidlet(midlet);
        // h passes -1, so it gets the canvas size.
        Engine.width = width > 0 ? width : getWidth();
        Engine.height = height > 0 ? height : getHeight();
        clip = new int[] {0, 0, Engine.width, Engine.height};
        viewport = new int[] {0, 0, Engine.width, Engine.height};
        root = new Group(0, 0, Engine.width, Engine.height);
    }

    public static int scale(int value) {
        // Multiplies before dividing to keep precision: with nominalHeight 320 and height 240,
        // scale(100) = 24000 / 320 = 75.
        return value * height / nominalHeight;
    }

    /** Loads an image resource once and keeps it until releaseImage. */
    public static Image createImage(String name) throws IOException {
        // The cache is keyed by the bare name, and the prefix is added only for loading; if
        // loading throws, nothing is cached.
        Image image = (Image) images.get(name);
        if (image == null) {
            image = Image.createImage(resourcePrefix + name);
            images.put(name, image);
        }
        return image;
    }

    public static void releaseImage(String name) {
        images.remove(name);
    }

    /** A mutable image filled with one 0xRRGGBB color. */
    public static Image createImage(int w, int h, int color) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return image;
    }

    public static Vector split(String text, char separator) {
        // Keeps empty pieces: "a,,b" gives "a", "", "b", and an empty text gives one empty string.
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }

    public static void bindMidlet(MIDlet m) {
        midlet = m;
    }

    public static MIDlet getMIDlet() {
        return midlet;
    }

    /** The value with leading zeros to the given number of digits. */
    public static String formatScore(int value, int digits) {
        // Pads only: formatScore(42, 5) is "00042", and a value that already has the digits is
        // returned as it is.
        StringBuffer text = new StringBuffer(String.valueOf(value));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    public static int pow(int base, int exponent) {
        // An exponent of 0 or less gives 1.
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /** A random number from 0 to n - 1. */
    public static int next(int n) {
        return random.nextInt(n);
    }

    /** The mean of two values. */
    public static int mix(int a, int b) {
        // Integer division truncates toward zero: mix(3, 4) is 3.
        return (a + b) / 2;
    }

    public void start() {
        // Set before the thread starts, so the loop's first check passes.
        running = true;
        new Thread(this).start();
    }

    public void shutdown() {
        // The loop stops only when it next checks running, after the current frame.
        running = false;
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void startGame();

    public abstract void update();

    public abstract void handleTimer(int code);

    public abstract void handleKey(int key);

    public void setBackground(int[] color) {
        root.setBackground(color);
    }

    public Group getRoot() {
        return root;
    }

    public void addLayer(Item layer) {
        root.add(layer);
    }

    public void removeLayer(Item layer) {
        root.remove(layer);
    }

    /** Whether a key is held whose code or game action is the given one. */
    public boolean isKeyDown(int keyOrAction) {
        // heldKeys holds codes as keyOf maps them, so the soft keys show up as 15 and 17.
        synchronized (heldKeys) {
            for (int i = 0; i < heldKeys.size(); i++) {
                int key = ((Integer) heldKeys.elementAt(i)).intValue();
                if (key == keyOrAction || getGameAction(key) == keyOrAction) {
                    return true;
                }
            }
        }
        return false;
    }

    public void haltLoop() {
        halted = true;
    }

    public void setFrameRate(int fps) {
        // Integer division: 30 fps gives 33 ms.
        frameTime = 1000 / fps;
    }

    public void repaintAll() {
        clipValid = false;
        repaint();
    }

    public void exitApp() {
        shutdown();
        midlet.notifyDestroyed();
    }

    public void flushInput() {
        heldKeys.removeAllElements();
        pressedKeys.removeAllElements();
    }

    /** The game action of a key; 15 and 17 for the soft keys, the key itself where it has none. */
    public int getGameAction(int key) {
        if (key == keySoftLeft || key == 15) {
            return 15;
        }
        if (key == keySoftRight || key == 17) {
            return 17;
        }
        if (key == keyFire) {
            return FIRE;
        }
        int action = super.getGameAction(key);
        return action != 0 ? action : key;
    }

    /** The key as handleKey gets it: 15 and 17 for the soft keys. */
    private static Integer keyOf(int key) {
        // Press and release map the same way, so removeElement finds the equal Integer that
        // keyPressed stored.
        return new Integer(key == keySoftLeft ? 15 : key == keySoftRight ? 17 : key);
    }

    protected void keyPressed(int key) {
        heldKeys.addElement(keyOf(key));
        pressedKeys.addElement(keyOf(key));
    }

    protected void keyReleased(int key) {
        // Removes one occurrence, so a key recorded twice stays held until it is released twice.
        heldKeys.removeElement(keyOf(key));
    }

    /** The frame loop: keys, update, timer, item ticks, repaint. */
    public void run() {
        // startGame runs on the loop thread under the lock, before the first frame.
        synchronized (this) {
            startGame();
        }
        while (running) {
            long frameStart = System.currentTimeMillis();
            synchronized (this) {
                if (halted && !pressedKeys.isEmpty()) {
                    // a halted loop goes on at the next key, which it takes
                    halted = false;
                    pressedKeys.removeAllElements();
                }
                // If handleKey halts the loop, the keys still queued stay here, and next frame
                // they lift the halt and are cleared.
                while (!halted && !pressedKeys.isEmpty()) {
                    int key = ((Integer) pressedKeys.elementAt(0)).intValue();
                    pressedKeys.removeElementAt(0);
                    handleKey(key);
                }
                // While halted, the game state stays frozen, but the screen keeps repainting.
                if (!halted) {
                    update();
                    handleTimer(0);
                    root.tick();
                }
            }
            // Outside the lock, because serviceRepaints waits for paint, which needs the lock.
            repaint();
            serviceRepaints();
            // With frameTime 40, a 30 ms frame sleeps 10 ms, and a 45 ms frame gets -5, so it
            // sleeps 1 ms.
            long rest = frameTime - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        screenGraphics = g;
        if (!clipValid) {
            // Uses the canvas size rather than Engine.width, so any area outside the logical
            // screen is cleared too.
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(frameColor[0], frameColor[1], frameColor[2]);
            g.fillRect(0, 0, getWidth(), getHeight());
            clipValid = true;
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        root.draw(0, 0, g);
    }
}
