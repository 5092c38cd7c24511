import static org.junit.Assert.*;

import org.junit.Test;

/** Later starts of the MIDlet, after a stage has been saved. */
public class ContinueTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts a fresh phone session.
     */
    HaiDaoGameCanvas before = Phone.start();

    /**
     * Saves the stage as the game does, then starts the main app again the way the ad stand-in's
     * showAtStart does, and waits for the new canvas's title.
     */
    HaiDaoGameCanvas restartWithSavedStage(int stage) {
        // The old canvas is kept so the wait below can tell when a new one replaces it.
        HaiDaoGameCanvas last = Phone.canvas;
        last.stage = stage;
        last.saveProgress();
        Phone.midlet.constructorMainApp();
        Phone.midlet.startApp();
        Phone.waitFor("a new game canvas", () -> Phone.current() != last);
        HaiDaoGameCanvas game = Phone.canvas = Phone.current();
        Phone.waitFor("the title menu", () -> !game.loading);
        return game;
    }

    @Test
    public void aSavedStageOpensTheTitleOnContinueWhichLoadsIt() {
        HaiDaoGameCanvas game = restartWithSavedStage(3);
        // screenState 1 is the Continue entry, so a saved stage opens the title on it.
        assertEquals(1, game.screenState);
        assertTrue(game.hasSave);
        Phone.press(Phone.FIRE);
        assertEquals(5, game.gameState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, game.gameState);
        // Right from New Game now stops on Continue.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, game.screenState);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the saved stage", () -> game.gameState == 3);
        assertEquals(3, game.stage);
        assertEquals(1, game.pass);
        assertEquals(13, game.player.targetTile);
    }

    @Test
    public void aStoredStageOfZeroStartsAtStageOne() {
        // A stored stage of 0 still opens on Continue and gives stage 1.
        HaiDaoGameCanvas game = restartWithSavedStage(0);
        assertEquals(1, game.screenState);
        assertEquals(1, game.stage);
    }
}
