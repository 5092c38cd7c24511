/*
 * Checks what the first Phone.start left behind: the record store and the intro phases seen while
 * loading. It then drives the title menu with Phone.select and Phone.press and compares
 * screenState, lineCount and scrollIndex after each key.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start, the title menu and its text screens, on a phone with no saved game. */
public class StartTest {
    HaiDaoGameCanvas game = Phone.start();

    @Test
    public void startsThroughTheAdStandInShowsTheLogosThenTheTitle() throws Exception {
        assertTrue(VservManager.startMainApp);
        // Phone.start sets an entry for each phase from 0 to 2 that it sees while the canvas is
        // loading.
        assertArrayEquals(new boolean[] {true, true, true}, Phone.introPhases);
        assertEquals(0, game.gameState);
        assertFalse(game.hasSave);
        // The first start leaves one record holding stage 1 for saveProgress to overwrite.
        RecordStore store = RecordStore.openRecordStore("HaiDao", false);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[] {1}, store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void leftAndRightGoRoundTheMenuSkippingContinueWithoutASave() {
        Phone.select(0);
        // Without a save, entry 1 is skipped: from 0, RIGHT goes 2, 3, 4 and wraps to 0, and LEFT
        // goes the opposite way.
        int[] rightwards = {2, 3, 4, 0};
        for (int entry : rightwards) {
            Phone.press(Phone.RIGHT);
            assertEquals(entry, game.screenState);
        }
        int[] leftwards = {4, 3, 2, 0};
        for (int entry : leftwards) {
            Phone.press(Phone.LEFT);
            assertEquals(entry, game.screenState);
        }
    }

    @Test
    public void helpAndAboutScrollWithinTheirLinesAndGoBack() {
        Phone.select(2);
        Phone.press(Phone.FIRE);
        assertEquals(10, game.screenState);
        assertEquals(game.helpLines.length, game.lineCount);
        assertEquals("Help", game.textLines[0]);
        Phone.press(Phone.UP);
        // UP at the top stays at 0.
        assertEquals(0, game.scrollIndex);
        // lineCount presses are more than enough, since scrolling stops at lineCount - 10.
        for (int i = 0; i < game.lineCount; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(game.lineCount - 10, game.scrollIndex);
        Phone.press(Phone.UP);
        assertEquals(game.lineCount - 11, game.scrollIndex);
        // FIRE leaves Help and returns to its menu entry, 2.
        Phone.press(Phone.FIRE);
        assertEquals(2, game.screenState);

        Phone.select(3);
        Phone.press(Phone.FIRE);
        assertEquals(11, game.screenState);
        assertEquals("About", game.textLines[0]);
        for (int i = 0; i < game.lineCount; i++) {
            Phone.press(Phone.DOWN);
        }
        // About stops at its own line count minus 10, and RIGHT_SOFT also leaves it, returning to
        // entry 3.
        assertEquals(game.aboutLines.length - 10, game.scrollIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, game.screenState);
    }
}
