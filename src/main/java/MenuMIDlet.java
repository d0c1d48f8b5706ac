import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MenuMIDlet
    extends MIDlet
{
    private GameCanvas canvas;

    public MenuMIDlet() {
    }

    public void startApp() {
        GameCanvas.resourcePrefix = "/";
        GameCanvas.debug = false;
        GameCanvas.nominalHeight = 220;
        GameCanvas.nominalWidth = 176;
        GameCanvas.keySoftLeft = -6;
        GameCanvas.keySoftRight = -7;
        GameCanvas.keyFire = -8;
        int[] rgb = new int[] {
            255, 225, 0};
        if (canvas == null) {
            GameCanvas.bindMidlet(this);
            try {
                canvas = (GameCanvas) Class.forName("h").newInstance();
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
            if (!((GameCanvas) canvas).suspended && (curtime -
                GameCanvas.lastPauseTime > 5000L)) {
                GameCanvas.lastPauseTime = curtime;
                canvas.pause();
            }
            else {
                canvas.clearState();
                ((GameCanvas) canvas).suspended = false;
                canvas.resume();

            }
        }
    }

    public void pauseApp() {
        if ( (canvas != null) && (! ( (GameCanvas) canvas).suspended)) {
            ( (GameCanvas) canvas).suspended = true;
            canvas.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        canvas.shutdown();
    }
}
