import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs PMidlet in MicroEmulator, headless, once per test JVM, and plays keys on its canvas as a
 * phone's key events would.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static PMidlet midlet;
    static HaiDaoGameCanvas canvas;
    /** Intro logo phases seen while the canvas was still loading. */
    static boolean[] introPhases = new boolean[3];

    /**
     * Synchronized and guarded by canvas being null, so every test class in the JVM shares one
     * emulator and one canvas.
     */
    static synchronized HaiDaoGameCanvas start() {
        if (canvas == null) {
            // With "--rms memory" the record stores live only in this JVM, so each test run starts
            // with no saved game.
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader",
                    "--resizableDevice", "240", "320", "--rms", "memory", "PMidlet"}));
            // A daemon thread, so the still-running emulator does not keep the JVM alive after the
            // tests.
            emulator.setDaemon(true);
            emulator.start();
            waitFor("the game canvas", () -> {
                // The MIDlet is read on every poll, because current() finds nothing until the
                // bridge has it.
                midlet = (PMidlet) MIDletBridge.getCurrentMIDlet();
                canvas = current();
                return canvas != null;
            });
            waitFor("the title menu", () -> {
                // Phases are sampled every 20 ms, so a shorter phase can go unseen. The bound
                // keeps the index within the three-element array.
                if (canvas.loading && canvas.phase <= 2) {
                    introPhases[canvas.phase] = true;
                }
                return !canvas.loading;
            });
        }
        return canvas;
    }

    /**
     * The game canvas on the MIDlet's screen, or null. Display.getDisplay from here, while the
     * MIDlet starts, can make a second Display, so the MIDlet's own one is read through its access.
     */
    static HaiDaoGameCanvas current() {
        MIDletAccess access = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet);
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display != null && display.getCurrent() instanceof HaiDaoGameCanvas
                ? (HaiDaoGameCanvas) display.getCurrent() : null;
    }

    /** On the title menu, moves right round the ring until the entry is selected. */
    static void select(int entry) {
        // At most five presses, one full lap of the ring. An entry that can't be reached fails the
        // assert instead of looping.
        for (int i = 0; i < 5 && canvas.screenState != entry; i++) {
            press(RIGHT);
        }
        assertEquals(entry, canvas.screenState);
    }

    /** Brings the game back to the title menu the way a player would, from wherever it is. */
    static void toTitle() {
        // 0 is the title, 3 a pass in play and 5 the stage map.
        waitFor("a screen that takes keys", () -> canvas.gameState == 0 || canvas.gameState == 3 || canvas.gameState == 5);
        // A paused pass takes the right soft key at once. A running one goes through the pause
        // menu first.
        if (canvas.gameState == 3 && canvas.paused) {
            press(RIGHT_SOFT);
        } else if (canvas.gameState == 3) {
            freeze();
            press(LEFT_SOFT);
        } else if (canvas.gameState == 5) {
            press(RIGHT_SOFT);
        }
        waitFor("the title menu", () -> canvas.gameState == 0);
    }

    /**
     * Starts the game from the title (New Game the first time, Continue after) and, on the stage
     * map, loads the given stage and pass, as Continue does for a saved stage.
     */
    static HaiDaoGameCanvas play(int stage, int pass) {
        toTitle();
        // Continue is entry 1 and can only be reached with a save.
        select(canvas.hasSave ? 1 : 0);
        press(FIRE);
        waitFor("the stage map", () -> canvas.gameState == 5);
        // Set straight on the canvas, so the next FIRE loads this stage and pass instead of the
        // one the map shows.
        canvas.stage = stage;
        canvas.pass = pass;
        press(FIRE);
        // Waits for the curtain to lift, so the pass is fully loaded before a test reads the map
        // or the player.
        waitFor("the pass to load", () -> canvas.gameState == 3 && !canvas.curtainDown);
        return canvas;
    }

    /** Opens the pause menu; until it closes the game loop leaves the player and enemies alone. */
    static void freeze() {
        // Only pressed when the menu is shut, since a second right soft key could close it again.
        if (!canvas.inMenu) {
            press(RIGHT_SOFT);
        }
        waitFor("the pause menu", () -> canvas.inMenu && !canvas.menuOpening);
    }

    /** Holds a key for a few frames, so the game loop sees it, then lets it go. */
    static void press(int code) {
        canvas.keyPressed(code);
        // 250 ms down spans several frames of the loop. The 150 ms up lets the next press read as
        // a new one.
        sleep(250);
        canvas.keyReleased(code);
        sleep(150);
    }

    /** The record that saveProgress writes in the record store "HaiDao". */
    static byte[] storedRecord() throws Exception {
        // With false, a store that does not exist throws instead of being made. Record ids start
        // at 1.
        RecordStore store = RecordStore.openRecordStore("HaiDao", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // A 30 s limit, so a stuck game fails with the awaited thing named instead of hanging the
        // run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the lambdas and helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
