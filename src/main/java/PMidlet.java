/*
 * Puts VservManager in front of the game. Until VservManager.startMainApp is set, startApp shows
 * its start screen once, guarded by isStartInstanceRunning. After that it creates or restores the
 * HaiDaoGameCanvas, and pause and destroy follow the same split.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PMidlet extends MIDlet {
    private boolean started;
    private Displayable lastDisplayable;
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning = false;

    /**
     * The first call builds the canvas; later calls bring back the displayable saved by
     * pauseMainApp, and only if it is the game canvas.
     */
    protected void startMainApp() {
        if (started) {
            if (lastDisplayable != null && lastDisplayable instanceof HaiDaoGameCanvas) {
                Display.getDisplay(this).setCurrent(lastDisplayable);
            }
        } else {
            started = true;
            Display.getDisplay(this).setCurrent(new HaiDaoGameCanvas(this));
        }
    }

    public void pauseMainApp() {
        lastDisplayable = Display.getDisplay(this).getCurrent();
        if (lastDisplayable != null && lastDisplayable instanceof HaiDaoGameCanvas) {
            ((HaiDaoGameCanvas) lastDisplayable).pauseGame();
        }
    }

    /**
     * Exiting goes through VservManager's showAtEnd rather than ending directly here.
     */
    public void destroyMainApp(boolean unconditional) {
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        new VservManager(this, configHashTable).showAtEnd();
    }

    public void pauseApp() {
        // Pauses are ignored until the main app has been allowed to start.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    public void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }

    public void constructorMainApp() {
        started = false;
    }

    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
        } else if (!isStartInstanceRunning) {
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("appId", "YOUR_APP_ID");
            new VservManager(this, configHashTable).showAtStart();
        }
    }
}
