/*
 * Drives the running game as a player would: each test takes the one canvas from Phone.start,
 * reaches a stage and pass through Phone.play or the title, presses keys with keyPressed and
 * keyReleased, and polls fields with Phone.waitFor until the game loop, which runs on its own
 * thread, has acted. The helpers build on each other. worldX turns the player's screen x into a
 * map x, and runTo holds a key until that value passes a target. inReach moves an enemy next to
 * the player, and attackUntil repeats FIRE while keeping the enemy in reach and the player at full
 * health.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Playing the passes: each test loads its pass from the title, as the player does. */
public class GameTest {
    /**
     * Phone.start launches the emulator only while its canvas is still null, so every test shares
     * one canvas and the state the previous test left; each test therefore starts with Phone.play
     * or Phone.toTitle.
     */
    HaiDaoGameCanvas game = Phone.start();

    /**
     * posX is measured on screen, so cameraX is added to get a map x that stays comparable while
     * the camera scrolls.
     */
    int worldX() {
        return game.player.posX + game.cameraX;
    }

    /** Holds a direction key until the player's world x passes x. */
    void runTo(int x) {
        // The direction is fixed once; when x equals the current worldX, LEFT is chosen and its
        // wait below is already met.
        int key = x > worldX() ? Phone.RIGHT : Phone.LEFT;
        game.keyPressed(key);
        // The comparison is >= or <= rather than ==, because a frame can move the player several
        // pixels past x.
        Phone.waitFor("the player to run to " + x, () -> key == Phone.RIGHT ? worldX() >= x : worldX() <= x);
        game.keyReleased(key);
        // The player must be back in state 0 before the next key, since several press handlers act
        // only from that state.
        Phone.waitFor("the player to stand", () -> game.player.state == 0);
    }

    @Test
    public void newGamePlaysTheIntroToTheStageMapThenLoadsTheFirstPass() {
        Phone.toTitle();
        Phone.select(0);
        Phone.press(Phone.FIRE);
        // Indexed by subState, so a subState of 5 or more would throw out of the wait.
        boolean[] scenes = new boolean[5];
        // The condition samples every 20 ms and records which intro sub-states appear while
        // gameState is 1; only 1, 2 and 3 are then required.
        Phone.waitFor("the stage map", () -> {
            if (game.gameState == 1) {
                scenes[game.subState] = true;
            }
            return game.gameState == 5;
        });
        assertTrue(scenes[1] && scenes[2] && scenes[3]);
        assertEquals(1, game.stage);
        Phone.press(Phone.FIRE);
        Phone.waitFor("stage 1 pass 1", () -> game.gameState == 3);
        assertEquals(1, game.pass);
        assertEquals(25, game.items.size());
        assertEquals(13, game.player.tileRow);
        // Row 13, with collision value 3 under the player, is the walk row that the other tests
        // build on.
        assertEquals(3, game.map.getCollision(13, game.player.tileCol));
    }

    @Test
    public void thePlayerRunsTurnsJumpsCrouchesAndAttacks() {
        Phone.play(1, 1);
        PlayerCharacter p = game.player;
        int cameraX = game.cameraX;
        runTo(worldX() + 200);
        // 200 pixels of running to the right scroll the camera rather than only moving the player
        // on screen.
        assertTrue(game.cameraX > cameraX);
        // A press against the facing only turns.
        int x = worldX();
        game.keyPressed(Phone.LEFT);
        game.keyReleased(Phone.LEFT);
        Phone.waitFor("the turn", () -> p.state == 0);
        assertEquals(1, p.facing);
        assertEquals(x, worldX());
        runTo(x - 60);
        // UP from standing sets state 10 at once, and after landing the player is again on row 13.
        assertState(Phone.UP, 10);
        Phone.waitFor("the landing", () -> p.state == 0);
        assertEquals(13, p.tileRow);
        // DOWN gives state 15 and FIRE from there gives 17; the crouch outlasts the key's release
        // until UP returns the player to state 0.
        assertState(Phone.DOWN, 15);
        assertState(Phone.FIRE, 17);
        Phone.waitFor("the stance again", () -> p.state == 15);
        assertState(Phone.UP, 0);
        assertState(Phone.FIRE, 3);
    }

    /** Presses a key and checks the state that its press handler gives the player. */
    void assertState(int key, int state) {
        // The state is read right after keyPressed, so it is the press handler's own change,
        // before the loop's next frame can alter it; the 250 ms hold lets the loop see the key
        // before release.
        game.keyPressed(key);
        assertEquals(state, game.player.state);
        Phone.sleep(250);
        game.keyReleased(key);
    }

    @Test
    public void itemsSetTheElementHealBreakAndShowHints() {
        Phone.play(1, 1);
        PlayerCharacter p = game.player;
        // The hint sign at column 11 shows its text once the player comes within four columns.
        runTo(8 * 25);
        Phone.waitFor("the hint", () -> game.flashStage == 1);
        assertTrue(game.textLines[0].length() > 0);
        // Scrolls laid where the player stands are picked up at once.
        int[] scrolls = {12, 12, 13, 13, 13, 13, 13, 13};
        // Pairs of weaponType and comboCount expected after each scroll above. Two type-12 scrolls
        // give weapon 2 with combo 1, then 2. A type 13 switches to weapon 3 and restarts the
        // combo at 1, which climbs to 5 and stays there on the eighth scroll.
        int[][] weaponAndCombo = {{2, 1}, {2, 2}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 5}};
        for (int i = 0; i < scrolls.length; i++) {
            // Built on row 13 in the player's own column, so it overlaps the player; pickup
            // removes it from items, which ends the wait.
            MapObject scroll = new MapObject(game, p, 13, p.tileCol, game.loadImage("/s.png"), scrolls[i]);
            game.items.addElement(scroll);
            Phone.waitFor("the scroll to be picked up", () -> !game.items.contains(scroll));
            assertArrayEquals(weaponAndCombo[i], new int[] {p.weaponType, p.comboCount});
        }
        p.health = 20;
        // Type 20 from b.png is the bottle; the wait needs one bottle to bring 20 health all the
        // way up to maxHealth.
        game.items.addElement(new MapObject(game, p, 13, p.tileCol, game.loadImage("/b.png"), 20));
        Phone.waitFor("the heal", () -> p.health == p.maxHealth);
        // Barrels one column ahead: an attack breaks them, and only the kind holding a bottle
        // drops one.
        Phone.waitFor("the stand", () -> p.state == 0 && p.facing == 0);
        // Kind 21 adds one type-20 bottle to items when broken, and kind 0 adds none.
        for (int kind : new int[] {0, 21}) {
            MapObject barrel = new MapObject(game, p, 13, p.tileCol + 1, game.loadImage("/t1.png"), kind);
            game.items.addElement(barrel);
            // Counted before the attack, so only the bottle this barrel drops is measured.
            int bottles = count(20);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the barrel to break", () -> !game.items.contains(barrel));
            assertEquals(kind == 21 ? bottles + 1 : bottles, count(20));
        }
    }

    int count(int type) {
        int n = 0;
        for (int i = 0; i < game.items.size(); i++) {
            // Every element is cast to MapObject, so items must hold only MapObjects.
            n += ((MapObject) game.items.elementAt(i)).type == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void keyThreeWithFivePointsStartsTheElementsComboAndWakesTheEnemiesOnScreen() {
        Phone.play(1, 3);
        PlayerCharacter p = game.player;
        // In pass 1-3, element 0 is on screen and element 1 is off screen.
        Enemy onScreen = (Enemy) game.enemies.elementAt(0);
        Enemy offScreen = (Enemy) game.enemies.elementAt(1);
        p.weaponType = 2;
        p.comboCount = 5;
        // '3' is the char code 51 that MIDP reports for key 3. With weapon 2 and a full combo of 5
        // it gives state 8 and spends the combo to 0.
        assertState('3', 8);
        assertEquals(0, p.comboCount);
        Phone.waitFor("the snake on screen to die", () -> !game.enemies.contains(onScreen));
        assertEquals(0, offScreen.state);
        // The enemy off screen is untouched: still in state 0 with its 30 health.
        assertEquals(30, offScreen.health);
    }

    /** Puts the enemy where it can reach the player, and the player it. */
    void inReach(Enemy e) {
        // Types 2 and 3 are placed at the player's map x and at mid-body height; the others stay
        // on their row, 30 pixels ahead.
        if (e.type == 2 || e.type == 3) {
            e.posX = worldX();
            e.posY = game.player.posY + game.cameraY - game.player.bodyHeight / 2;
        } else {
            e.posX = worldX() + 30;
        }
    }

    /** Attacks the enemy, kept in reach and the player kept alive, until done. */
    void attackUntil(Enemy e, java.util.function.BooleanSupplier done) {
        Phone.waitFor("the attack to tell", () -> {
            // Each poll refills the player's health so the enemy's blows never end the pass before
            // done holds.
            game.player.health = game.player.maxHealth;
            // A dying enemy is no longer moved, so its death runs where it is.
            if (e.health > 0) {
                inReach(e);
            }
            // FIRE is pressed only from state 0; a press in the middle of an attack could be lost.
            // Each press blocks the poll for 400 ms.
            if (game.player.state == 0) {
                Phone.press(Phone.FIRE);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void eachEnemyKindWalksHurtsTakesTheElementBonusAndDies() {
        // Each row holds a stage, a pass and the enemy class to look for among that pass's
        // enemies.
        Object[][] kinds = {{1, 3, Snake.class}, {1, 2, Scorpion.class}, {1, 4, Bear.class}, {2, 3, Hawk.class},
                {3, 1, Spider.class}, {3, 2, Tiger.class}, {4, 1, Death.class}, {5, 1, Man.class},
                {5, 2, General.class}};
        for (Object[] kind : kinds) {
            Phone.play((Integer) kind[0], (Integer) kind[1]);
            PlayerCharacter p = game.player;
            Enemy e = null;
            // If the class is absent, elementAt runs past the end and throws.
            for (int i = 0; e == null; i++) {
                if (game.enemies.elementAt(i).getClass() == kind[2]) {
                    e = (Enemy) game.enemies.elementAt(i);
                }
            }
            Enemy enemy = e;
            String name = kind[2] + " ";
            if (e.type == 0 || e.type == 1) {
                assertEquals(name, p.tileRow, e.tileRow);
            }
            // Walkers other than Snake are put halfway between attackRange and detectRange, so
            // they have to walk left toward the player.
            if (e.type != 2 && e.type != 3 && e.moveSpeed > 0 && !(e instanceof Snake)) {
                int from = worldX() + (e.attackRange + e.detectRange) / 2;
                e.posX = from;
                Phone.waitFor(name + "walking to the player", () -> enemy.posX < from);
            }
            if (e instanceof Hawk) {
                // It dives from its row at 45 degrees and strikes on the way down.
                e.posX = worldX() + 105;
            } else {
                inReach(e);
            }
            Phone.waitFor(name + "hurting the player", () -> p.health < p.maxHealth);
            // An attackType of 1 is answered with weapon 2, and anything else with weapon 1; with
            // this pairing, one blow takes 20 health, or what is left. For example, 30 becomes 10,
            // and 10 becomes 0 through the max.
            p.weaponType = e.attackType == 1 ? 2 : 1;
            int health = e.health;
            attackUntil(e, () -> enemy.health < health);
            assertEquals(name, Math.max(0, health - 20), e.health);
            // Types 1 and 3 end the pass with game.won; the others just leave the enemies list.
            if (e.type == 1 || e.type == 3) {
                attackUntil(e, () -> game.won);
            } else {
                attackUntil(e, () -> !game.enemies.contains(enemy));
            }
        }
    }

    @Test
    public void aJumpIntoAVineGrabsItAndSwingsWithThePlayerUpJumpsOff() {
        Phone.play(2, 2);
        // The vines alone: a hit from the snake on the way would stop the run.
        Phone.freeze();
        game.enemies.removeAllElements();
        Phone.press(Phone.RIGHT_SOFT);
        PlayerCharacter p = game.player;
        DogChain vine = (DogChain) game.hazards.elementAt(0);
        // Stopping 10 pixels short of baseX lets the jump that follows carry the player into the
        // vine.
        runTo(vine.baseX - 10);
        game.keyPressed(Phone.UP);
        game.keyReleased(Phone.UP);
        // A grab shows on both sides: the player enters state 9, the vine enters state 1, and the
        // player's chain refers to the vine.
        Phone.waitFor("the grab", () -> p.state == 9 && vine.state == 1 && p.chain == vine);
        int x = worldX();
        Phone.waitFor("the swing to carry the player", () -> worldX() != x && p.state == 9);
        // UP while hanging jumps off (state 10) and sets the vine to state 2.
        assertState(Phone.UP, 10);
        assertEquals(2, vine.state);
        // State 5 is allowed too; it is the state hurt sets.
        Phone.waitFor("the landing", () -> p.state == 0 || p.state == 5);
        assertEquals(12, p.tileRow);
    }

    @Test
    public void passesEndAtTheRightEndOrWithTheBossAndSaveTheStage() throws Exception {
        Phone.play(1, 1);
        game.keyPressed(Phone.RIGHT);
        // Running to the right end of pass 1 lowers the curtain (gameState 4) before pass 2 loads,
        // and saves the stage as one byte.
        Phone.waitFor("the curtain", () -> game.gameState == 4);
        game.keyReleased(Phone.RIGHT);
        Phone.waitFor("pass 2", () -> game.gameState == 3);
        assertEquals(2, game.pass);
        assertArrayEquals(new byte[] {1}, Phone.storedRecord());
        // With its enemies alive, pass 2 holds the player at the right end.
        game.keyPressed(Phone.RIGHT);
        // The wait also ends once health drops below 30, so a hit does not hold the test until the
        // timeout.
        Phone.waitFor("the right end", () -> game.player.tileCol >= game.map.mapCols - 2 || game.player.health < 30);
        game.keyReleased(Phone.RIGHT);
        assertEquals(3, game.gameState);
        assertEquals(2, game.pass);

        Phone.play(1, 4);
        Enemy bear = (Enemy) game.enemies.lastElement();
        // At 10 health a single 20-point blow kills the boss, which ends the pass and moves to
        // stage 2, saving 2.
        bear.health = 10;
        attackUntil(bear, () -> game.gameState == 4);
        assertTrue(game.won);
        Phone.waitFor("stage 2", () -> game.gameState == 3);
        assertEquals(2, game.stage);
        assertArrayEquals(new byte[] {2}, Phone.storedRecord());

        Phone.play(5, 2);
        Enemy general = (Enemy) game.enemies.lastElement();
        general.health = 10;
        // After the last stage's boss, the game pauses with won set and stage back at 1.
        attackUntil(general, () -> game.paused);
        assertTrue(game.won);
        assertEquals(1, game.stage);
    }

    @Test
    public void deathByHurtOrFallShowsTheLostBarThenRetriesOrQuits() {
        Phone.play(1, 2);
        PlayerCharacter p = game.player;
        // At 5 health, one blow from the enemy of pass 1-2 ends the run.
        p.health = 5;
        inReach((Enemy) game.enemies.elementAt(0));
        Phone.waitFor("the lost bar", () -> game.paused);
        assertFalse(game.won);
        assertEquals(0, p.health);
        // LEFT_SOFT on the lost bar retries the same pass with full health.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the pass again", () -> game.gameState == 3 && !game.paused);
        assertEquals(2, game.pass);
        assertEquals(p.maxHealth, p.health);
        // A gap in the walk row: the player falls through it and out of the map.
        for (int col = p.tileCol + 1; col < p.tileCol + 4; col++) {
            // Three columns cleared ahead of the player on row 13 leave no ground to walk on.
            game.map.setCollision(13, col, 0);
        }
        game.keyPressed(Phone.RIGHT);
        Phone.waitFor("the fall", () -> game.paused);
        game.keyReleased(Phone.RIGHT);
        assertEquals(6, p.state);
        assertFalse(game.won);
        // RIGHT_SOFT on the lost bar quits to the title (gameState 0).
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, game.gameState);
    }

    @Test
    public void theSoftKeysThePhonePausingOrHidingTheGameOpenThePauseMenu() {
        Phone.play(1, 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> game.inMenu);
        // A second RIGHT_SOFT closes the menu that the first one opened.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(game.inMenu);
        // pauseApp and hideNotify both open the pause menu.
        Phone.midlet.pauseApp();
        assertTrue(game.inMenu);
        Phone.press(Phone.RIGHT_SOFT);
        game.hideNotify();
        assertTrue(game.inMenu);
        // startApp on a running game keeps the same canvas; the menu must finish opening before it
        // takes LEFT_SOFT, which goes to the title.
        Phone.midlet.startApp();
        assertSame(game, Phone.current());
        Phone.waitFor("the menu to open", () -> !game.menuOpening);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, game.gameState);
    }
}
