import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitOnTheTitleSavesTheStageAndEndsTheMidlet() throws Exception {
        HaiDaoGameCanvas game = Phone.start();
        game.stage = 4;
        // Entry 4 ends the MIDlet, and the stored record is the stage as one byte, here 4.
        Phone.select(4);
        Phone.press(Phone.FIRE);
        // The ad stand-in's notifyDestroyed hands the phone back to the launcher.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertArrayEquals(new byte[] {4}, Phone.storedRecord());
    }
}
