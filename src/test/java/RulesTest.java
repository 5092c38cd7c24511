/*
 * Checks single rules by calling the game's methods directly rather than through keys, on the
 * canvas shared through Phone.start. applyTypeBonus and setText are checked as they are. Tests
 * that need a pass get it from frozenIn, which loads the pass and opens the pause menu, and then
 * move the player or enemies one update at a time. Enemies are built by reflection from a class
 * name and a type, standing three columns ahead of the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the jobs rest on. Those that need a pass hold the game in its pause menu, where the
 * game loop leaves the player and the enemies alone, and step them here.
 */
public class RulesTest {
    HaiDaoGameCanvas game = Phone.start();

    PlayerCharacter frozenIn(int stage, int pass) {
        Phone.play(stage, pass);
        Phone.freeze();
        return game.player;
    }

    int worldY(PlayerCharacter p) {
        return p.posY + game.cameraY;
    }

    @Test
    public void eachElementDoublesTheDamageOnlyAgainstTheOneItOvercomes() {
        // overcomes[a] is the element that a beats: 1 beats 2, 2 beats 4, 3 beats 1, 4 beats 5 and
        // 5 beats 3. For example, applyTypeBonus(10, 2, 4) is 20 and applyTypeBonus(10, 4, 2) is
        // 10.
        int[] overcomes = {0, 2, 4, 1, 5, 3};
        for (int attack = 0; attack <= 5; attack++) {
            for (int target = 0; target <= 5; target++) {
                // attack > 0 is required because overcomes[0] is 0, and element 0 must gain no
                // bonus even against target 0.
                int expected = attack > 0 && overcomes[attack] == target ? 20 : 10;
                assertEquals(attack + " on " + target, expected, game.applyTypeBonus(10, attack, target));
            }
        }
    }

    @Test
    public void setTextCutsLinesOfLineLengthAndClearsTheOldOnes() {
        // 30 characters at 13 per line give lines of 13, 13 and 4, so lineCount is 3 and the last
        // line is "0123".
        game.setText("abcdefghijklmnopqrstuvwxyz0123");
        assertEquals(3, game.lineCount);
        assertEquals("abcdefghijklm", game.textLines[0]);
        assertEquals("0123", game.textLines[2]);
        // An empty text leaves lineCount 0 and blanks textLines[0], so no old line survives.
        game.setText("");
        assertEquals(0, game.lineCount);
        assertEquals("", game.textLines[0]);
    }

    @Test
    public void theCameraStopsAtItsLimitsAndHandsTheOvershootToThePlayer() {
        PlayerCharacter p = frozenIn(1, 1);
        // Five pixels short of the limit, a move of 8 gives the camera 5 and the player the other
        // 3; at the limit, the whole 8 goes to the player, which gives x + 11.
        game.cameraX = game.maxCameraX - 5;
        int x = p.posX;
        game.moveCameraRight(8);
        assertEquals(game.maxCameraX, game.cameraX);
        assertEquals(x + 3, p.posX);
        game.moveCameraRight(8);
        assertEquals(x + 11, p.posX);
        // Five pixels above minCameraX, a move left of 8 gives the camera 5 and moves the player
        // back 3, from x + 11 to x + 8.
        game.cameraX = game.minCameraX + 5;
        game.moveCameraLeft(8);
        assertEquals(game.minCameraX, game.cameraX);
        assertEquals(x + 8, p.posX);
        game.moveCameraRight(-10);
        assertEquals(game.tileSize, game.cameraX);
        // scrollRight moves the camera only up to its limit and the player back by as much.
        game.cameraX = game.maxCameraX - 5;
        game.scrollRight(8);
        assertEquals(game.maxCameraX, game.cameraX);
        assertEquals(x + 3, p.posX);
        int y = p.posY;
        // The same split holds on the y axis: 5 goes to the camera and 3 goes to the player, down
        // and then back up to y.
        game.cameraY = game.maxCameraY - 5;
        game.moveCameraDown(8);
        assertEquals(game.maxCameraY, game.cameraY);
        assertEquals(y + 3, p.posY);
        game.cameraY = game.minCameraY + 5;
        game.moveCameraUp(8);
        assertEquals(game.minCameraY, game.cameraY);
        assertEquals(y, p.posY);
    }

    /**
     * The loop leaves the frozen player alone, so each update here is exactly one frame.
     */
    void step(PlayerCharacter p, int times) {
        for (int i = 0; i < times; i++) {
            p.update();
        }
    }

    @Test
    public void jumpsLandOnTheWalkRowFallsOnTheRowTheyReachAndGapsTurnAJumpIntoAFall() {
        PlayerCharacter p = frozenIn(1, 1);
        int ground = worldY(p);
        p.startJump();
        // A jump from the ground takes 11 frames to return to state 0 at the same height.
        step(p, 11);
        assertEquals(0, p.state);
        assertEquals(13, p.tileRow);
        assertEquals(ground, worldY(p));
        // With no ground under the landing, frame 8 turns the jump into a fall.
        for (int col = p.tileCol - 1; col <= p.tileCol + 1; col++) {
            game.map.setCollision(13, col, 0);
        }
        // Collision 3 on row 15 gives the fall a floor two rows below the walk row.
        game.map.setCollision(15, p.tileCol, 3);
        p.startJump();
        step(p, 9);
        assertEquals(14, p.state);
        step(p, 6);
        assertEquals(15, p.tileRow);
        // 15 * 25 + 12 = 387, which is 12 pixels down into row 15 with 25-pixel rows.
        assertEquals(15 * 25 + 12, worldY(p));
        assertEquals(0, p.state);
    }

    @Test
    public void hurtHealAndDeathKeepHealthWithinItsBounds() {
        PlayerCharacter p = frozenIn(1, 1);
        p.hurt(10, 3);
        assertEquals(42, p.health);
        assertEquals(5, p.state);
        // heal is capped at maxHealth, and hurt below zero is capped at 0.
        p.heal(100);
        assertEquals(p.maxHealth, p.health);
        p.hurt(60, 3);
        assertEquals(0, p.health);
        assertEquals(6, p.state);
        // The death state stays at 6 through later updates, and the game stays paused.
        step(p, 4);
        assertEquals(6, p.state);
        assertTrue(game.paused);
        // Below the screen's lower bound a fall kills too.
        game.paused = false;
        p.state = 0;
        p.posY = p.screenHeight - p.minX;
        p.moveDown(35);
        assertEquals(6, p.state);
        assertTrue(game.paused);
    }

    @Test
    public void eachEnemyClassTakesDamageAndLeavesTheListWhenItDies() {
        PlayerCharacter p = frozenIn(1, 1);
        // Each row holds a class name, the type passed to its constructor, the state expected
        // after onHit, and the health expected after it. A state of -1 means onHit removes the
        // enemy at once.
        Object[][] kinds = {{"Snake", 0, 1, 0}, {"Scorpion", 0, 4, 0}, {"Bear", 1, 3, 40}, {"Hawk", 3, 3, 30},
                {"Spider", 2, -1, 0}, {"Tiger", 1, 3, 50}, {"Death", 0, 4, 0}, {"Man", 0, 4, 0},
                {"General", 1, 3, 100}};
        for (Object[] kind : kinds) {
            String name = (String) kind[0];
            Enemy e = enemy(name, (Integer) kind[1], p);
            game.enemies.addElement(e);
            // onHit, the combo's blow: some die at once, others lose half their health.
            e.onHit();
            assertEquals(name, (int) (Integer) kind[3], e.health);
            if ((Integer) kind[2] < 0) {
                assertFalse(name, game.enemies.contains(e));
                continue;
            }
            assertEquals(name, (int) (Integer) kind[2], e.state);

            e = enemy(name, (Integer) kind[1], p);
            game.enemies.addElement(e);
            // Weapon 2 against attackType 1, and otherwise weapon 1, makes takeDamage(10, 0) cost
            // 20.
            p.weaponType = e.attackType == 1 ? 2 : 1;
            int health = e.health;
            e.takeDamage(10, 0);
            assertEquals(name, health - 20, e.health);
            e.takeDamage(1000, 0);
            assertEquals(name, 0, e.health);
            // Up to 40 updates are allowed for the death to finish and remove the enemy.
            for (int i = 0; i < 40 && game.enemies.contains(e); i++) {
                e.update();
            }
            assertFalse(name, game.enemies.contains(e));
        }
    }

    @Test
    public void groundEnemiesWalkRightOnlyUpToTheMapsRightEdge() throws Exception {
        PlayerCharacter p = frozenIn(1, 1);
        String[][] kinds = {{"Death", "0", "canAdvance"}, {"Bear", "1", "canAdvance"}, {"Tiger", "1", "hasGroundAhead"}};
        // The map's right edge in pixels.
        int edge = game.map.mapCols * game.tileSize;
        for (String[] kind : kinds) {
            Enemy e = enemy(kind[0], Integer.parseInt(kind[1]), p);
            e.facing = 0;
            // Both spots stand in the column before the last, on the walk row.
            for (int margin = 30; margin >= 27; margin -= 3) {
                e.posX = edge - margin;
                e.tileCol = e.posX / game.tileSize;
                // The result is true at 30 pixels from the edge and false at 27, though both lie
                // in the same column, so the checks depend on the pixel x and not only on tileCol.
                assertEquals(kind[0] + " " + margin, margin == 30, e.getClass().getMethod(kind[2]).invoke(e));
            }
        }
    }

    /** A new enemy of the class, as loadStage makes it, standing three columns before the player. */
    Enemy enemy(String name, int type, PlayerCharacter p) {
        try {
            // Takes the first public constructor and expects the argument order game, player, row,
            // column, image, type; the image is named after the class in lower case.
            return (Enemy) Class.forName(name).getConstructors()[0].newInstance(game, p, p.tileRow, p.tileCol + 3,
                    game.loadImage("/" + name.toLowerCase() + ".png"), type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
