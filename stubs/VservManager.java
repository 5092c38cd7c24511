// Stand-in for the ad network's SDK class VservManager, which can't be had here. It shows no ad:
// showAtStart starts the game at once and showAtEnd ends the MIDlet at once.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    static boolean startMainApp;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        PMidlet app = (PMidlet) midlet;
        app.constructorMainApp();
        app.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
