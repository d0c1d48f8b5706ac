/*
 * Entry point that sets Engine's static settings (resource prefix, a nominal 176 by 220 size, soft
 * and fire key codes), then on the first start builds, shows and starts the canvas. Later startApp
 * calls either pause or resume it, pauseApp marks it suspended and pauses it, and destroyApp shuts
 * it down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MenuMIDlet
    extends MIDlet
{
    private Engine canvas;

    public MenuMIDlet() {
    }

    public void startApp() {
        Engine.resourcePrefix = "/";
        Engine.debug = false;
        Engine.nominalHeight = 220;
        Engine.nominalWidth = 176;
        Engine.keySoftLeft = -6;
        Engine.keySoftRight = -7;
        Engine.keyFire = -8;
        if (canvas == null) {
            Engine.bindMidlet(this);
            try {
                // The class named h is created reflectively, so it must be an Engine subclass with
                // a public no-argument constructor.
                canvas = (Engine) Class.forName("h").newInstance();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
        else {
            long curtime = System.currentTimeMillis();
            // a resume that was not preceded by pauseApp() stays paused at most once every 5 seconds
            if (!canvas.suspended && (curtime -
                Engine.lastPauseTime > 5000L)) {
                Engine.lastPauseTime = curtime;
                canvas.pause();
            }
            else {
                // Queued input is flushed before resuming, so keys pressed while paused are not
                // replayed.
                canvas.flushInput();
                canvas.suspended = false;
                canvas.resume();

            }
        }
    }

    public void pauseApp() {
        // The suspended flag stops a second pauseApp from pausing twice.
        if ( (canvas != null) && (! canvas.suspended)) {
            canvas.suspended = true;
            canvas.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        canvas.shutdown();
    }
}
