/*
 * Runs a side-scrolling action game on a full-screen MIDP canvas. The constructor starts a thread
 * whose run method plays three logo fades and reads the saved stage from a record store. It then
 * loops at about fps ticks per second, updating whatever mode gameState selects and repainting.
 * The same gameState value picks the drawing branch in paint: 0 is the title menu, 1 the opening
 * scene, 2 and 4 level loading, 3 play and 5 the stage map. Key callbacks mostly just set boolean
 * flags, which the loop reads and clears, so camera fields, entity vectors and curtain values are
 * shared between the loop thread, the key callbacks and paint. loadStage fills items, enemies and
 * hazards for the current stage and pass, and it reads map sizes, so the map must exist before it
 * is called.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One object is both the drawing surface and the game loop; implementing Runnable lets the
 * constructor pass this object to its own Thread.
 */
public class HaiDaoGameCanvas extends Canvas implements Runnable {
    // game state flags
    boolean hasSave; // set if player can continue
    boolean running = true; // game loop running
    /**
     * Set only when the last pass of stage 5 is cleared. While it is set, play stops updating and
     * draws the result bar, and the soft keys send the game either to the title (gameState 0) or
     * to a fresh load through gameState 4.
     */
    boolean paused;
    /**
     * True after the final pass of a stage is cleared; the gameState 4 screen then prints the
     * completion lines, and each level load resets it to false.
     */
    boolean won;
    /**
     * In-game menu flag, set by pauseGame or by the right soft key during play; while it is set,
     * the play branch of the loop stops updating enemies, items and the player.
     */
    boolean inMenu;
    /**
     * While true the menu curtain grows by 15 pixels per tick until it reaches 30, and paint
     * leaves out the menu box and labels.
     */
    boolean menuOpening;
    /**
     * In gameState 4 the curtain closes while this is true; once the curtain reaches half the
     * screen height it clears, and on the next tick the loop saves and loads the level.
     */
    boolean transitioning;

    // state machine indicators
    int screenState;
    /**
     * Value 1 blacks out the top 50 pixels and value 2 the top 100 before drawTextLines prints
     * every text line there.
     */
    int flashStage; // values 1,2
    /**
     * Step of the opening scene in gameState 1: 0 loads images and places the player, 1 scrolls, 2
     * only animates the player, 3 closes the curtain and 4 hands over to the stage map.
     */
    int subState;

    // UI transition values
    int fadeStep;
    /**
     * Height of the two bands drawn from the top and bottom screen edges; half of screenHeight
     * (160) makes them meet, so the whole screen is covered.
     */
    int curtainY;

    // game progress
    int stage = 1;
    /**
     * Pass within the stage: the loop advances stage 1 through 4 passes, stage 2 through 3 and
     * stages 3 to 5 through 2, and loadStage has a layout for each of these pairs.
     */
    int pass = 1;
    int phase; // intro logo index, later reused as the menu arrow colour

    // world configuration
    int tileSize = 25;
    /**
     * The screen size is fixed here rather than read from the canvas, and every layout, clip and
     * camera bound uses these two values.
     */
    int screenWidth = 240;
    int screenHeight = 320;

    // viewport
    int maxCameraX;
    int maxCameraY;
    int minCameraX;
    int minCameraY;
    int cameraX;
    int cameraY;

    // menu animation
    int screenTimer;
    /**
     * Distance of the "<<" and ">>" markers from the screen centre; drawTitle raises it by one per
     * paint from 40 to 50 and then wraps it back to 40.
     */
    int scrollOffset = 40;
    /**
     * The loop waits until 1000 / fps milliseconds have passed since the tick began, so 10 gives
     * 100 ms per tick.
     */
    int fps = 10;
    /**
     * Zero means no flash. Any positive value is advanced by paint itself, once per paint, and
     * reset after it passes 15.
     */
    int flashTimer;

    // level resources and actors
    Vector items;
    Vector enemies;
    Vector hazards;
    /**
     * Created on first use, either in the opening scene or in placePlayer, and then kept and reset
     * for every later level.
     */
    PlayerCharacter player;
    /**
     * Created on first use by the loading branches and reused for every later stage and pass.
     */
    TileMap map;

    /**
     * Mode selector shared by run and paint; each branch of the loop moves it to the next mode.
     */
    int gameState;

    /**
     * In the opening scene this is the x coordinate of frame4; it starts at 240 and drops by 8 per
     * tick once the camera passes 250, stopping at 200.
     */
    int groundY = 240;
    /**
     * Tick counter that wraps from 301 back to 0; the weapon icon animation and the blinking width
     * of the map arrow are derived from it.
     */
    int animTick;

    // user input flags
    boolean keyUp;
    boolean keyDown;
    boolean keyLeft;
    boolean keyRight;
    boolean keyFire;
    boolean keyLeftSoft;
    boolean keyRightSoft;
    boolean keyStar;
    boolean keyHash;
    /**
     * One entry per digit key, indexed by key code minus KEY_NUM0, kept apart from the direction
     * flags so that a key such as KEY_NUM2 sets both keyUp and digitsHeld[2].
     */
    boolean[] digitsHeld = new boolean[10];

    /**
     * Only read through randomInt.
     */
    Random random = new Random();
    /**
     * Filled with a single "appId" entry when the loop ends and passed to VservManager together
     * with the midlet.
     */
    static Hashtable configHashTable;

    /**
     * Field initializers run before this body, so loading is already true when the new thread
     * starts; until the intro ends, key presses are ignored and paint draws the intro.
     */
    public HaiDaoGameCanvas(PMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        new Thread(this).start();
    }

    /**
     * Called on key release and on pause so the player drops whatever it was doing; it does
     * nothing before the player exists.
     */
    public void releaseActions() {
        if (player != null) {
            player.resetPhase();
        }
    }

    /**
     * Acts only during play after the intro. The curtain restarts from 0 with menuOpening set, so
     * the next ticks slide the menu in, and held keys are cleared so no direction stays active
     * when the menu closes.
     */
    public void pauseGame() {
        if (!loading && gameState == 3) {
            inMenu = true;
            curtainY = 0;
            menuOpening = true;
            clearKeys();
            releaseActions();
        }
    }

    /**
     * Left empty, so coming back to the foreground keeps the menu that hideNotify opened until the
     * player dismisses it.
     */
    public void showNotify() {
    }

    public void hideNotify() {
        pauseGame();
    }

    /**
     * Player actions are taken straight from key events only in this state: play mode, player
     * present, and neither the result bar nor the menu showing.
     */
    public boolean canControl() {
        return (player != null && gameState == 3 && !paused && !inMenu);
    }

    /**
     * Apart from setting flags, some keys act on the player immediately when canControl allows it,
     * so jumps, actions and turns start on the event thread rather than on the next loop tick.
     */
    public void keyPressed(int code) {
        if (loading) {
            return;
        }
        // Each negative key code shares a case with a digit key and sets the same flag, so either
        // key of a pair has the same effect.
        switch (code) {
        case -7: keyRightSoft = true; break;
        case -6: keyLeftSoft = true; break;
        case -1:
        case KEY_NUM2: keyUp = true; if (canControl()) player.startJump(); break;
        case -5:
        case KEY_NUM5: keyFire = true; if (canControl()) player.startAction(); break;
        case KEY_STAR: keyStar = true; break;
        case KEY_POUND: keyHash = true; break;
        case -4:
        case KEY_NUM6: keyRight = true; if (canControl()) player.faceRight(); break;
        case -2:
        case KEY_NUM8: keyDown = true; if (canControl()) player.startFall(); break;
        case -3:
        case KEY_NUM4: keyLeft = true; if (canControl()) player.faceLeft(); break;
        default: break;
        }
        // Digit keys are recorded a second time in digitsHeld; for example KEY_NUM5 sets keyFire,
        // calls startAction and marks digitsHeld[5].
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            digitsHeld[code - KEY_NUM0] = true;
        }
        // Tested after every key press, not only when key 3 is pressed: while 3 is held, pressing
        // 5 calls both startAction and triggerCombo.
        if (digitsHeld[3] && canControl()) {
            player.triggerCombo();
        }
    }

    /**
     * Releasing up or a direction key also calls releaseActions so the player stops its move;
     * releasing fire, star, pound or a soft key only clears the flag.
     */
    public void keyReleased(int code) {
        if (loading) {
            return;
        }
        switch (code) {
        case -7: keyRightSoft = false; break;
        case -6: keyLeftSoft = false; break;
        case -1:
        case KEY_NUM2: keyUp = false; releaseActions(); break;
        case -5:
        case KEY_NUM5: keyFire = false; break;
        case KEY_STAR: keyStar = false; break;
        case KEY_POUND: keyHash = false; break;
        case -4:
        case KEY_NUM6: keyRight = false; releaseActions(); break;
        case -2:
        case KEY_NUM8: keyDown = false; releaseActions(); break;
        case -3:
        case KEY_NUM4: keyLeft = false; releaseActions(); break;
        default: break;
        }
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            digitsHeld[code - KEY_NUM0] = false;
        }
    }

    /**
     * Used whenever the mode changes, so a key still down from the previous screen does not act on
     * the new one.
     */
    public void clearKeys() {
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        keyLeftSoft = false;
        keyRightSoft = false;
        keyStar = false;
        keyHash = false;
        for (int i = 0; i < digitsHeld.length; i++) {
            digitsHeld[i] = false;
        }
    }

    /**
     * Paint branches on loading first and then on gameState; the branches set their own clip,
     * because earlier HUD and icon draws leave narrow clips behind.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        if (loading) {
            drawIntro(g);
            return;
        }
        switch (gameState) {
        case 0: {
            drawTitle(g);
            return;
        }
        case 1: {
            // Opening scene states 1 to 3 draw the moving scene; 0 and 4 are the load steps and
            // show only the loading text.
            switch (subState) {
            case 1:
            case 2:
            case 3: {
                map.paintBackground(g, cameraX, cameraY);
                g.setClip(0, 0, screenWidth, screenHeight);
                // frame4 is placed at x = groundY, so it slides left by 8 pixels per tick while
                // the loop lowers groundY.
                g.drawImage(frame4, groundY, 240, 0);
                player.draw(g, cameraX, cameraY);
                g.setClip(0, 0, screenWidth, screenHeight);
                // bobOffsets is chosen by cameraX % 4, which gives the ship image a small bob as
                // the intro scrolls. The animToggle flip changes on every paint, not on every
                // update.
                g.drawImage(frame1, bobOffsets[cameraX % 4][0], 190 + bobOffsets[cameraX % 4][1], 0);
                if (animToggle == 0) {
                    g.drawImage(frame2, 0, 258, 0);
                    animToggle = 1;
                } else {
                    g.drawImage(frame3, 0, 258, 0);
                    animToggle = 0;
                }
                // The curtain bands are drawn over the scene so it opens as the loop reduces
                // curtainY from 160 to 32.
                if (curtainDown) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(9113344);
                    g.fillRect(0, 0, screenWidth, curtainY);
                    g.fillRect(0, screenHeight - curtainY, screenWidth, curtainY);
                }
                return;
            }
            case 0:
            case 4: {
                g.setColor(9113344);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16776960);
                g.drawString("Loading...", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            default: {
                return;
            }
            }
        }
        case 2: {
            // Stage loading screen, shown for the single tick in which the loop calls map.loadMap.
            g.setColor(9113344);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16776960);
            g.drawString("The" + stage + "Stage", screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Loading...", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        case 3: {
            // The camera is copied once so that every layer in this paint uses the same offsets,
            // even if the loop thread moves the camera during drawing.
            viewX = cameraX;
            viewY = cameraY;
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Parallax: the sky moves at a quarter and the animated layer at half the camera
            // speed; with cameraX 400 the sky gets 100, the animated layer 200 and the decor 400.
            map.paintSky(g, viewX >> 2, viewY);
            map.paintAnimatedLayer(g, viewX >> 1, viewY);
            map.paintDecor(g, viewX, viewY);
            for (int i = 0; i < items.size(); i++) {
                MapObject obj = (MapObject)items.elementAt(i);
                obj.draw(g, viewX, viewY);
            }
            for (int i = 0; i < hazards.size(); i++) {
                DogChain h = (DogChain)hazards.elementAt(i);
                h.draw(g, viewX, viewY);
            }
            // while flashing, every other frame is blacked out and skips the foreground layer
            int flashParity = flashTimer % 2;
            if (flashTimer > 0) {
                // The flash advances per paint, not per tick; starting from 1 it runs through 15
                // increments before the reset, with every odd value blacking the scene.
                flashTimer++;
                switch (flashParity) {
                case 1:
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    break;
                default:
                    break;
                }
                if (flashTimer > 15) {
                    flashTimer = 0;
                }
            }
            // Enemies and the player are drawn after the blackout, so they stay visible on dark
            // flash frames while the foreground overlay is left out.
            for (int j = 0; j < enemies.size(); j++) {
                Enemy e = (Enemy)enemies.elementAt(j);
                e.paint(g, viewX, viewY);
            }
            player.draw(g, viewX, viewY);
            if (flashTimer > 0) {
                switch (flashParity) {
                case 0:
                    map.paintOverlay(g, viewX, viewY);
                    break;
                default:
                    break;
                }
            } else {
                map.paintOverlay(g, viewX, viewY);
            }
            // The HUD images are loaded here only when missing; the map screen puts other images
            // in these fields and unloadImages nulls them, so the first paint of play loads the
            // HUD images again.
            if (mapImage == null) {
                mapImage = loadImage("/view.png");
            }
            if (tileImage == null) {
                tileImage = loadImage("/view1.png");
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(mapImage, 0, 0, 0);
            // Each health point draws a 2-pixel slice of tileImage: slice 0 shows the image's left
            // edge at x 47, slice k shows image columns 2 and 3 at x 48 + k, so the bar grows one
            // pixel per point; slice 51 shows columns 3 and 4 at x 99.
            int health = player.health;
            for (int k = 0; k < health; k++) {
                switch (k) {
                case 0:
                    g.setClip(47, 13, 2, 8);
                    g.drawImage(tileImage, 47, 13, 0);
                    break;
                case 51:
                    g.setClip(99, 13, 2, 8);
                    g.drawImage(tileImage, 96, 13, 0);
                    break;
                default:
                    g.setClip(48 + k, 13, 2, 8);
                    g.drawImage(tileImage, 48 + k - 2, 13, 0);
                    break;
                }
            }
            // tileImage is read as a strip of 9-pixel cells. Weapon 0 cycles five cells with
            // animTick: at animTick 7, 7 % 5 = 2 and the image is drawn at 151 - 18 = 133.
            int weapon = player.weaponType;
            switch (weapon) {
            case 0:
                g.setClip(156, 13, 9, 8);
                g.drawImage(tileImage, 151 - animTick % 5 * 9, 13, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            // For weapons 1 to 5 each combo slot n sits at x 107 + 9n but shifts the image by the
            // same 9n, so every slot shows the same cell as the weapon icon at x 156; weapon 3
            // places the image at 133 for the icon.
            case 5: {
                int combo = player.comboCount;
                for (int n = 0; n < combo; n++) {
                    g.setClip(107 + n * 9, 13, 9, 8);
                    g.drawImage(tileImage, 102 - (weapon - 1) * 9 + n * 9, 13, 0);
                }
                g.setClip(156, 13, 9, 8);
                g.drawImage(tileImage, 151 - (weapon - 1) * 9, 13, 0);
                break;
            }
            }
            // A text panel over the top of the play view; it shows all lineCount lines, ignoring
            // scrollIndex.
            switch (flashStage) {
            case 1:
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, 50);
                drawTextLines(g, 0, 5);
                break;
            case 2:
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, 100);
                drawTextLines(g, 0, 5);
                break;
            }
            // Result bar at the end of the game; its labels match the loop, where the left soft
            // key reloads and the right soft key returns to the title.
            if (paused) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(16776960);
                g.drawLine(0, screenHeight - 28, screenWidth, screenHeight - 28);
                g.setColor(0);
                g.fillRect(0, screenHeight - 28 + 1, screenWidth, 30);
                g.setColor(16777215);
                g.drawString("Continue Game", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("Exit Game", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                g.setColor(16776960);
                if (won) {
                    g.drawString("win", screenWidth >> 1, screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString("lost", screenWidth >> 1, screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // In-game menu: the bands grow while menuOpening is set, and the box and labels appear
            // only once it is cleared; in the loop the left soft key exits to the title and the
            // right soft key resumes.
            if (inMenu) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(9113344);
                g.fillRect(0, 0, screenWidth, curtainY);
                g.fillRect(0, screenHeight - curtainY, screenWidth, curtainY);
                if (!menuOpening) {
                    int boxWidth = 176;
                    int boxHeight = 25;
                    g.setColor(9113344);
                    g.fillRect((screenWidth - boxWidth) / 2, (screenHeight - boxHeight) / 2, boxWidth, boxHeight);
                    g.setColor(16776960);
                    g.drawString("stop", screenWidth >> 1, (screenHeight >> 1) - 7, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(16777215);
                    g.drawString("Exit Game", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("back", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                }
            }
            // The opening curtain is painted last so it covers the HUD and menu too while the loop
            // shrinks curtainY to 0.
            if (curtainDown) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(9113344);
                g.fillRect(0, 0, screenWidth, curtainY);
                g.fillRect(0, screenHeight - curtainY, screenWidth, curtainY);
            }
            return;
        }
        case 4: {
            g.setClip(0, 0, screenWidth, screenHeight);
            // While transitioning, only the closing bands are drawn; once they meet, the
            // completion and loading text appears for the tick in which the loop saves and loads.
            if (transitioning) {
                g.setColor(9113344);
                g.fillRect(0, 0, screenWidth, curtainY);
                g.fillRect(0, screenHeight - curtainY, screenWidth, curtainY);
                return;
            }
            g.setColor(9113344);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16776960);
            if (won) {
                g.drawString("Mission is Over", screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
                g.drawString("The" + stage + "Stage", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString("Loading...", screenWidth >> 1, (screenHeight >> 1) + 30, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // Stage map: arrowBoxes[stage - 1] holds {y, x} for the marker, and the clip width
        // switches between 75 and 63 as animTick changes parity; stage 2 draws at x 15, y 180.
        // stage must be 1 to 5 here.
        case 5: {
            g.drawImage(mapImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            int idx = stage - 1;
            g.setClip(arrowBoxes[idx][1], arrowBoxes[idx][0], 75 - animTick % 2 * 12, 50);
            g.drawImage(tileImage, arrowBoxes[idx][1], arrowBoxes[idx][0], 0);
            return;
        }
        default: {
            return;
        }
        }
    }

    /**
     * Logo fades for phases 0 to 2: logoImage is nulled by run before each phase, so each phase
     * loads its own image on the first paint. Vertical stripes cover phases 0 and 1 and horizontal
     * stripes phase 2, and they shrink as fadeStep counts down.
     */
    public void drawIntro(Graphics g) {
        int i;
        switch (phase) {
            case 0: {
                if (logoImage == null) {
                    logoImage = loadImage("/mw.png");
                }
                g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                for (i = 0; i < 11; ++i) {
                    g.setColor(16777215);
                    g.fillRect(i * 15, 0, fadeStep, screenHeight);
                }
                return;
            }
            case 1: {
                if (logoImage == null) {
                    logoImage = loadImage("/company.png");
                }
                g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                for (i = 0; i < 15; ++i) {
                    g.setColor(16777215);
                    g.fillRect(i * 16, 0, fadeStep, screenHeight);
                }
                return;
            }
            case 2: {
                if (logoImage == null) {
                    logoImage = loadImage("/logo.png");
                }
                g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                for (i = 0; i < 20; ++i) {
                    g.setColor(0);
                    g.fillRect(0, i * 16, screenWidth, fadeStep);
                }
                return;
            }
        }
    }

    /**
     * Screen states 0 to 4 draw the logo, the two markers and the highlighted menu label; states
     * 10 and 11 draw the help and about text that updateMenu copied into textLines.
     */
    private void drawTitle(Graphics g) {
        switch (screenState) {
        case 10: {
            drawHelpText(g, 0, 5);
            break;
        }
        case 0:
        case 1:
        case 2:
        case 3:
        case 4: {
            // The marker colour rises by a fixed step on every paint and drops back to 6316128
            // once it passes 16711680, so the markers keep cycling; run leaves it at 3 plus the
            // step when the title first appears.
            if (phase > 16711680) {
                phase = 6316128;
            } else {
                phase += 1052688;
            }
            if (++scrollOffset > 50) {
                scrollOffset = 40;
            }
            if (logoImage == null) {
                logoImage = loadImage("/logo.png");
            }
            g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(phase);
            g.drawString("<<", (screenWidth >> 1) - scrollOffset, screenHeight - 8, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(">>", (screenWidth >> 1) + scrollOffset, screenHeight - 8, Graphics.HCENTER | Graphics.BOTTOM);
            // Decrementing before the draw makes the label appear 4, 3, 2, 1, then 0 pixels above
            // its baseline after updateMenu sets screenTimer to 5.
            if (--screenTimer <= 0) {
                screenTimer = 0;
            }
            g.setColor(16776960);
            g.drawString(menuItems[screenState], screenWidth >> 1, screenHeight - 8 - screenTimer, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }
        case 11: {
            drawAboutText(g, 0, 5);
            break;
        }
        }
    }

    public void drawAboutText(Graphics g, int x, int y) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int endLine = scrollIndex + visibleLines >= lineCount ? lineCount : scrollIndex + visibleLines;
        for (int i = scrollIndex; i < endLine; ++i) {
            if (i == 0) {
                g.setColor(16777215);
            } else {
                g.setColor(16776960);
            }
            g.drawString(textLines[i], x, y + lineSpacing * (i - scrollIndex), Graphics.LEFT | Graphics.TOP);
        }
        drawScrollArrows(g, 10);
    }

    public void drawHelpText(Graphics g, int x, int y) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int endLine = scrollIndex + visibleLines >= lineCount ? lineCount : scrollIndex + visibleLines;
        for (int i = scrollIndex; i < endLine; ++i) {
            if (i == 0 || i == 11) {
                g.setColor(16777215);
            } else {
                g.setColor(16776960);
            }
            g.drawString(textLines[i], x, y + lineSpacing * (i - scrollIndex), Graphics.LEFT | Graphics.TOP);
        }
        drawScrollArrows(g, 10);
    }

    /**
     * Arrows appear only when lineCount exceeds maxLines. At the top only the left clip is drawn,
     * at the last scroll position (lineCount - maxLines) only the right one, and between them
     * both; the 19 help lines with 10 give positions 0 to 9.
     */
    public void drawScrollArrows(Graphics g, int maxLines) {
        if (lineCount > maxLines) {
            if (scrollIndex == 0) {
                g.setClip((screenWidth >> 1) - 5, screenHeight - 6, 9, 6);
                g.drawImage(loadImage("/updn.png"), (screenWidth >> 1) - 5, screenHeight - 6, 0);
            } else if (scrollIndex == lineCount - maxLines) {
                g.setClip((screenWidth >> 1) + 5, screenHeight - 6, 9, 6);
                g.drawImage(loadImage("/updn.png"), (screenWidth >> 1) + 5, screenHeight - 6 - 6, 0);
            } else {
                g.setClip((screenWidth >> 1) - 5, screenHeight - 6, 9, 6);
                g.drawImage(loadImage("/updn.png"), (screenWidth >> 1) - 5, screenHeight - 6, 0);
                g.setClip((screenWidth >> 1) + 5, screenHeight - 6, 9, 6);
                g.drawImage(loadImage("/updn.png"), (screenWidth >> 1) + 5, screenHeight - 6 - 6, 0);
            }
        }
    }

    /**
     * Draws the scrolled window of textLines like the text screens, but without clearing the
     * screen, without a heading colour and without arrows.
     */
    public void drawYellowText(Graphics g, int x, int y) {
        g.setColor(16776960);
        int endLine = scrollIndex + visibleLines >= lineCount ? lineCount : scrollIndex + visibleLines;
        for (int i = scrollIndex; i < endLine; ++i) {
            g.drawString(textLines[i], x, y + lineSpacing * (i - scrollIndex), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws every line from 0 to lineCount - 1, ignoring scrollIndex and visibleLines.
     */
    public void drawTextLines(Graphics g, int x, int y) {
        g.setColor(16776960);
        for (int i = 0; i < lineCount; ++i) {
            g.drawString(textLines[i], x, y + lineSpacing * i, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Splits s into chunks of lineLength characters: 30 characters with length 13 give lines of
     * 13, 13 and 4, and lineCount 3. s must fit in the 50 entries of textLines, that is 650
     * characters.
     */
    public void setText(String s) {
        for (int i = 0; i < textLines.length; ++i) {
            textLines[i] = "";
        }
        int line = 0;
        for (int start = 0; start < s.length(); start += lineLength) {
            textLines[line++] = s.substring(start, start + lineLength > s.length() ? s.length() : start + lineLength);
        }
        scrollIndex = 0;
        lineCount = line;
    }

    /**
     * Returns null when the resource cannot be read, after printing a message; the lazy loaders
     * test for null, so a failed load is tried again on the next paint.
     */
    public Image loadImage(String img) {
        Image img2 = null;
        try {
            img2 = Image.createImage(img);
        } catch (IOException ex) {
            System.out.println("load " + img + " error!");
        }
        return img2;
    }

    /**
     * Moves the camera down by step and passes the same step to player.liftY; the shake in the
     * loop pairs it with moveUp so the net camera change over one cycle is zero.
     */
    public void moveDown(int step) {
        cameraY += step;
        player.liftY(step);
    }

    /**
     * Counterpart of moveDown: moves the camera up by step and calls player.addY with the same
     * amount.
     */
    public void moveUp(int step) {
        cameraY -= step;
        player.addY(step);
    }

    /**
     * Scrolls at most up to maxCameraX and passes the actual distance to player.moveLeft; with
     * cameraX 590, maximum 600 and step 16, step becomes 10. At the limit nothing moves.
     */
    public void scrollRight(int step) {
        if (cameraX < maxCameraX) {
            if (cameraX + step > maxCameraX) {
                step = maxCameraX - cameraX;
                cameraX = maxCameraX;
            } else {
                cameraX += step;
            }
            player.moveLeft(step);
        }
    }

    /**
     * Like scrollRight on the vertical axis: clamps at maxCameraY and passes the shortened step to
     * player.moveUp.
     */
    public void scrollDown(int step) {
        if (cameraY < maxCameraY) {
            if (cameraY + step > maxCameraY) {
                step = maxCameraY - cameraY;
                cameraY = maxCameraY;
            } else {
                cameraY += step;
            }
            player.moveUp(step);
        }
    }

    /**
     * Clamps at minCameraX; with cameraX 30, minimum 25 and step 16 the camera stops at 25 and the
     * player gets moveRight(5).
     */
    public void scrollLeft(int step) {
        if (cameraX > minCameraX) {
            if (cameraX - step < minCameraX) {
                step = cameraX - minCameraX;
                cameraX = minCameraX;
            } else {
                cameraX -= step;
            }
            player.moveRight(step);
        }
    }

    /**
     * Vertical counterpart of scrollLeft: clamps at minCameraY and gives the actual distance to
     * player.moveDown.
     */
    public void scrollUp(int step) {
        if (cameraY > minCameraY) {
            if (cameraY - step < minCameraY) {
                step = cameraY - minCameraY;
                cameraY = minCameraY;
            } else {
                cameraY -= step;
            }
            player.moveDown(step);
        }
    }

    // each attribute doubles the damage against the one it overcomes
    public int applyTypeBonus(int damage, int attackType, int targetType) {
        // The five types form a cycle, 1 beats 2, 2 beats 4, 4 beats 5, 5 beats 3 and 3 beats 1,
        // and each beats only one other; attack 3 on target 1 turns 10 into 20. Any other pair,
        // including types outside 1 to 5, returns damage unchanged.
        switch (attackType) {
        case 1:
            if (targetType == 2) {
                damage *= 2;
            }
            break;
        case 2:
            if (targetType == 4) {
                damage *= 2;
            }
            break;
        case 3:
            if (targetType == 1) {
                damage *= 2;
            }
            break;
        case 4:
            if (targetType == 5) {
                damage *= 2;
            }
            break;
        case 5:
            if (targetType == 3) {
                damage *= 2;
            }
            break;
        }
        return damage;
    }

    /**
     * Calls onHit on every enemy whose posX lies within the screen widened by its own
     * visibleMarginX; with cameraX 100 and margin 20 that covers posX 80 to 360.
     */
    public void activateVisibleEnemies() {
        for (int i = 0; i < enemies.size(); ++i) {
            Enemy e = (Enemy)enemies.elementAt(i);
            if (e.posX < cameraX - e.visibleMarginX || e.posX > cameraX + screenWidth + e.visibleMarginX) {
                continue;
            }
            e.onHit();
        }
    }

    /**
     * Enemy types 2 and 3 are hit by a box around the player centre. Its half-size is (offset +
     * step) / 2 in each axis, and the player height is raised by half of bodyHeight. All other
     * enemies must share the player's tileRow and lie in front of the player, within step
     * pixels; behind the player, the reach is only half of offsetX.
     */
    public void checkEnemyHits(int step, int damage) {
        int i;
        for (i = 0; i < enemies.size(); ++i) {
            Enemy e = (Enemy)enemies.elementAt(i);
            int playerX = player.posX + cameraX;
            int facing = player.facing;
            if (e.type == 2 || e.type == 3) {
                // Both distances are in world pixels, with the player's screen position plus the
                // camera; for offsetX 30 and step 20 an enemy up to 25 pixels away horizontally is
                // hit.
                int dx = Math.abs(player.posX + cameraX - e.posX);
                int dy = Math.abs(player.posY + cameraY - player.bodyHeight / 2 - e.posY);
                if (dx <= (e.offsetX + step) / 2 && dy <= (e.offsetY + step) / 2) {
                    e.takeDamage(damage, 0);
                }
                continue;
            }
            // For the other enemies with facing 0, a player at world x 500 with offsetX 20 and
            // step 30 hits posX 490 to 530; the other facing mirrors this to 470 to 510.
            if (facing == 0) {
                if (e.tileRow != player.tileRow || e.posX < playerX - player.offsetX / 2 || e.posX > playerX + step) {
                    continue;
                }
                e.takeDamage(damage, 0);
                continue;
            }
            if (e.tileRow != player.tileRow || e.posX > playerX + player.offsetX / 2 || e.posX < playerX - step) {
                continue;
            }
            e.takeDamage(damage, 0);
        }
        // Items use the same row and reach test as the ground enemies, but against pixelX, and a
        // hit item is activated instead of damaged.
        for (i = 0; i < items.size(); ++i) {
            MapObject item = (MapObject)items.elementAt(i);
            int playerX = player.posX + cameraX;
            if (player.facing == 0) {
                if (item.tileRow != player.tileRow || item.pixelX < playerX - player.offsetX / 2 || item.pixelX > playerX + step)
                    continue;
                item.activate();
                continue;
            }
            if (item.tileRow != player.tileRow || item.pixelX > playerX + player.offsetX / 2 || item.pixelX < playerX - step)
                continue;
            item.activate();
        }
    }

    /**
     * Moves the camera first and passes only the overshoot past maxCameraX to the player; with
     * cameraX 590, maximum 600 and step 16 the camera ends at 600 and the player gets
     * moveRight(6). At the limit the whole step goes to the player.
     */
    public void moveCameraRight(int step) {
        if (cameraX < maxCameraX) {
            cameraX += step;
            // Holds the camera at least one tile from the left edge.
            if (cameraX <= tileSize) {
                cameraX = tileSize;
            }
            if (cameraX >= maxCameraX) {
                int diff = cameraX - maxCameraX;
                cameraX = maxCameraX;
                player.moveRight(diff);
            }
        } else {
            player.moveRight(step);
        }
    }

    /**
     * Vertical form of moveCameraRight: overshoot past maxCameraY goes to player.moveDown, and the
     * camera is held at least one tile from the top.
     */
    public void moveCameraDown(int step) {
        if (cameraY < maxCameraY) {
            cameraY += step;
            if (cameraY <= tileSize) {
                cameraY = tileSize;
            }
            if (cameraY >= maxCameraY) {
                int diff = cameraY - maxCameraY;
                cameraY = maxCameraY;
                player.moveDown(diff);
            }
        } else {
            player.moveDown(step);
        }
    }

    /**
     * Moves the camera up and hands any overshoot below minCameraY to player.moveUp; at the limit
     * the player takes the full step.
     */
    public void moveCameraUp(int step) {
        if (cameraY > minCameraY) {
            cameraY -= step;
            if (cameraY <= minCameraY) {
                int diff = minCameraY - cameraY;
                cameraY = minCameraY;
                player.moveUp(diff);
            }
        } else {
            player.moveUp(step);
        }
    }

    /**
     * Mirror of moveCameraUp on the x axis: overshoot below minCameraX goes to player.moveLeft.
     */
    public void moveCameraLeft(int step) {
        if (cameraX > minCameraX) {
            cameraX -= step;
            if (cameraX <= minCameraX) {
                int diff = minCameraX - cameraX;
                cameraX = minCameraX;
                player.moveLeft(diff);
            }
        } else {
            player.moveLeft(step);
        }
    }

    /**
     * Checks the tile one moveStep ahead in the facing direction on the player's row; with cameraX
     * 100, posX 120 and moveStep 5 facing 0 the column is 225 / 25 = 9. The result is true when
     * that cell equals player.targetTile, which loadStage sets per stage.
     */
    public boolean onGroundTile() {
        boolean result = false;
        if (player.facing == 0) {
            int col = (cameraX + player.posX + player.moveStep) / tileSize;
            if (map.getCollision(player.tileRow, col) == player.targetTile) {
                result = true;
            }
        } else {
            int col = (cameraX + player.posX - player.moveStep) / tileSize;
            if (map.getCollision(player.tileRow, col) == player.targetTile) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Any non-zero collision value in the neighbouring tileCol cell blocks the step.
     */
    public boolean canStepForward() {
        boolean result = true;
        if (player.facing == 0) {
            if (map.getCollision(player.tileRow, player.tileCol + 1) != 0) {
                result = false;
            }
        } else if (map.getCollision(player.tileRow, player.tileCol - 1) != 0) {
            result = false;
        }
        return result;
    }

    /**
     * Left and right move through items 0 to 4 in a ring, skipping item 1 when hasSave is false;
     * fire or the left soft key chooses the item. Each flag is cleared when used, so one press
     * gives one step.
     */
    public void updateMenu() {
        switch (screenState) {
        case 0:
            if (keyLeft) {
                keyLeft = false;
                screenState = 4;
                screenTimer = 5;
            }
            if (keyRight) {
                keyRight = false;
                if (hasSave) {
                    screenState = 1;
                } else {
                    screenState = 2;
                }
                screenTimer = 5;
            }
            if (!keyFire && !keyLeftSoft) {
                break;
            }
            // New Game restarts at stage 1, pass 1 and goes through the opening scene, which later
            // marks hasSave.
            stage = 1;
            pass = 1;
            gameState = 1;
            subState = 0;
            clearKeys();
            break;

        case 1:
            if (keyLeft) {
                keyLeft = false;
                screenState = 0;
                screenTimer = 5;
            }
            if (keyRight) {
                keyRight = false;
                screenState = 2;
                screenTimer = 5;
            }
            if (!keyFire && !keyLeftSoft) {
                break;
            }
            // Continue goes straight to the stage map with the stage read at startup; the map
            // images loaded here are released when the map screen is left.
            tileImage = loadImage("/m1.png");
            mapImage = loadImage("/map.png");
            clearKeys();
            gameState = 5;
            break;

        case 2:
            if (keyLeft) {
                keyLeft = false;
                if (hasSave) {
                    screenState = 1;
                } else {
                    screenState = 0;
                }
                screenTimer = 5;
            }
            if (keyRight) {
                keyRight = false;
                screenState = 3;
                screenTimer = 5;
            }
            if (!keyFire && !keyLeftSoft) {
                break;
            }
            // Help copies helpLines into textLines and resets the scroll; the about entry below
            // does the same with aboutLines.
            keyLeftSoft = false;
            keyFire = false;
            screenState = 10;
            for (int i = 0; i < textLines.length; ++i) {
                textLines[i] = "";
            }
            System.gc();
            int hLine = 0;
            for (int i = 0; i < helpLines.length; ++i) {
                textLines[hLine++] = helpLines[i];
            }
            scrollIndex = 0;
            lineCount = hLine;
            break;

        case 3:
            if (keyLeft) {
                keyLeft = false;
                screenState = 2;
                screenTimer = 5;
            }
            if (keyRight) {
                keyRight = false;
                screenState = 4;
                screenTimer = 5;
            }
            if (!keyFire && !keyLeftSoft) {
                break;
            }
            keyLeftSoft = false;
            keyFire = false;
            screenState = 11;
            for (int i = 0; i < textLines.length; ++i) {
                textLines[i] = "";
            }
            System.gc();
            int aLine = 0;
            for (int i = 0; i < aboutLines.length; ++i) {
                textLines[aLine++] = aboutLines[i];
            }
            scrollIndex = 0;
            lineCount = aLine;
            break;

        case 4:
            if (keyLeft) {
                keyLeft = false;
                screenState = 3;
                screenTimer = 5;
            }
            if (keyRight) {
                keyRight = false;
                screenState = 0;
                screenTimer = 5;
            }
            if (!keyFire && !keyLeftSoft) {
                break;
            }
            keyLeftSoft = false;
            keyFire = false;
            stopRunning();
            break;

        // Down scrolls only while more than 10 lines remain below scrollIndex, matching
        // drawScrollArrows; fire or the right soft key returns to the Help item.
        case 10:
            if (keyDown) {
                keyDown = false;
                if (scrollIndex + 10 < lineCount) {
                    scrollIndex++;
                }
            }
            if (keyUp) {
                keyUp = false;
                if (scrollIndex > 0) {
                    scrollIndex--;
                }
            }
            if (!keyFire && !keyRightSoft) {
                break;
            }
            keyRightSoft = false;
            keyFire = false;
            screenState = 2;
            screenTimer = 5;
            break;

        case 11:
            if (keyDown) {
                keyDown = false;
                if (scrollIndex + 10 < lineCount) {
                    scrollIndex++;
                }
            }
            if (keyUp) {
                keyUp = false;
                if (scrollIndex > 0) {
                    scrollIndex--;
                }
            }
            if (!keyFire && !keyRightSoft) {
                break;
            }
            keyRightSoft = false;
            keyFire = false;
            screenState = 3;
            screenTimer = 5;
            break;
        }
    }

    private void stopRunning() {
        running = false;
    }

    /**
     * The unsigned shift clears the sign bit, so the result is from 0 to range - 1; range must be
     * positive, and zero throws ArithmeticException.
     */
    public int randomInt(int range) {
        return (random.nextInt() >>> 1) % range;
    }

    public void run() {
        // Each of phases 0 to 2 paints 16 frames 62 ms apart, about one second, then holds for one
        // second; logoImage is cleared first so drawIntro loads that phase's image.
        while (phase <= 2) {
            fadeStep = 16;
            logoImage = null;
            while (fadeStep > 0) {
                --fadeStep;
                repaint();
                serviceRepaints();
                sleep(62L);
            }
            sleep(1000L);
            ++phase;
        }
        // phase leaves the loop at 3 and becomes the first marker colour; clearing loading enables
        // key input and the gameState branches of paint.
        phase += 1052688;
        loading = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("HaiDao", true);
            // Record 1 holds the saved stage. On first run it is created with value 1 and hasSave
            // stays false; otherwise the menu starts on "Continue Game" with the stored stage,
            // raised to 1 if not positive.
            if (rs.getNumRecords() <= 0) {
                byte[] data = { 1 };
                rs.addRecord(data, 0, data.length);
                hasSave = false;
            } else {
                screenState = 1;
                stage = rs.getRecord(1)[0];
                if (stage <= 0) {
                    stage = 1;
                }
                hasSave = true;
            }
            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Each tick updates the current mode, repaints, and then waits out the rest of the frame
        // time.
        while (running) {
            long startTime = System.currentTimeMillis();
            ++animTick;
            if (animTick > 300) {
                animTick = 0;
            }
            switch (gameState) {
            case 0: {
                updateMenu();
                break;
            }
            case 1: {
                switch (subState) {
                // Setup tick: loads the scene images, reuses or creates the map and player, places
                // the player at x -50 and starts the curtain fully closed.
                case 0: {
                    frame1 = loadImage("/c1.png");
                    frame2 = loadImage("/c2.png");
                    frame3 = loadImage("/c3.png");
                    frame4 = loadImage("/c4.png");
                    if (map == null) {
                        map = new TileMap(this, screenWidth, screenHeight, tileSize);
                    }
                    map.loadBackground();
                    if (player == null) {
                        player = new PlayerCharacter(this, screenWidth, screenHeight, 1, 1, tileSize, loadImage("/player.png"));
                    }
                    player.reset(1, 1);
                    player.posX = -50;
                    player.posY = 250;
                    player.state = 1;
                    cameraX = 0;
                    cameraY = 8;
                    groundY = 240;
                    subState = 1;
                    hasSave = true;
                    curtainDown = true;
                    curtainY = screenHeight >> 1;
                    break;
                }
                case 1: {
                    player.advanceFrame();
                    if (curtainDown) {
                        curtainY -= 15;
                        if (curtainY <= 32) {
                            curtainY = 32;
                        }
                    }
                    // The camera advances 8 per tick; past 250 groundY also drops 8. The five
                    // drops happen when cameraX is 256 to 288, so groundY reaches 200 as cameraX
                    // becomes 296 and the scene enters state 2 with the bands 16 pixels taller.
                    if (cameraX < 350) {
                        if (cameraX > 250) {
                            groundY -= 8;
                        }
                        cameraX += 8;
                        if (groundY <= 200) {
                            groundY = 200;
                            subState = 2;
                            curtainY += 16;
                            player.state = 10;
                            player.frameIndex = 0;
                            player.pendingExit = false;
                        }
                    }
                    break;
                }
                case 2: {
                    player.advanceFrame();
                    break;
                }
                case 3: {
                    player.advanceFrame();
                    // The curtain closes by 15 per tick; once it reaches 160 the scene goes to
                    // state 4.
                    if (curtainDown) {
                        curtainY += 15;
                        if (curtainY >= screenHeight >> 1) {
                            curtainY = screenHeight >> 1;
                            subState = 4;
                        }
                    }
                    break;
                }
                case 4: {
                    // The scene ends on the stage map with stage 1, pass 1.
                    tileImage = loadImage("/m1.png");
                    mapImage = loadImage("/map.png");
                    gameState = 5;
                    subState = 0;
                    stage = 1;
                    pass = 1;
                    break;
                }
                }
                break;
            }
            case 2: {
                // Loads the current stage and pass, then starts play with the curtain closed so it
                // opens over the first frames.
                if (map == null) {
                    map = new TileMap(this, screenWidth, screenHeight, tileSize);
                }
                map.loadMap(stage, pass);
                gameState = 3;
                won = false;
                curtainDown = true;
                curtainY = screenHeight >> 1;
                break;
            }
            case 3: {
                // End-of-game choice: right soft key to the title, left soft key to a gameState 4
                // reload, which now loads stage 1 pass 1 because those were reset when the game
                // was won.
                if (paused) {
                    if (keyRightSoft) {
                        won = false;
                        keyRightSoft = false;
                        paused = false;
                        gameState = 0;
                        clearEntities();
                    }
                    if (keyLeftSoft) {
                        won = false;
                        keyLeftSoft = false;
                        paused = false;
                        gameState = 4;
                        clearEntities();
                        curtainY = 0;
                        transitioning = true;
                    }
                } else if (!inMenu) {
                    // Counts enemies other than type 2. A type 1 or 3 enemy in state 4 sets the
                    // count to zero and stops the loop, so enemies after it are not updated that
                    // tick and the pass counts as cleared.
                    int activeEnemies = 0;
                    for (int i = 0; i < enemies.size(); ++i) {
                        Enemy e = (Enemy)enemies.elementAt(i);
                        if (e == null) {
                            continue;
                        }
                        if (e.type != 2) {
                            ++activeEnemies;
                        }
                        e.update();
                        if ((e.type == 1 || e.type == 3) && e.state == 4) {
                            activeEnemies = 0;
                            break;
                        }
                    }
                    switch (stage) {
                    case 1: {
                        switch (pass) {
                        case 1: {
                            // bonusSpawned limits the bonus to one spawn: when the combo count
                            // reaches 5, an item appears three rows above the player.
                            if (player.comboCount == 5 && bonusSpawned == 0) {
                                ++bonusSpawned;
                                items.addElement(new MapObject(this, player, player.tileRow - 3, player.tileCol, loadImage("/show.png"), 4));
                            }
                            // Exit test: the player's tileCol in pixels must reach two tiles short
                            // of the right edge of the scrolled map. Pass 1 of stage 1 needs only
                            // this position; later passes also need activeEnemies to be zero.
                            if (player.tileCol * tileSize >= maxCameraX + screenWidth - 2 * tileSize) {
                                gameState = 4;
                                ++pass;
                                transitioning = true;
                                curtainY = 0;
                            }
                            break;
                        }
                        case 3:
                        case 2: {
                            if (player.comboCount == 5 && bonusSpawned == 0) {
                                ++bonusSpawned;
                                items.addElement(new MapObject(this, player, player.tileRow - 3, player.tileCol, loadImage("/show.png"), 4));
                            }
                            // With maxCameraX 2000, width 240 and tile 25 the limit is 2190, so
                            // tileCol must reach 88 (2200) and no counted enemies may remain.
                            if (player.tileCol * tileSize < maxCameraX + screenWidth - 2 * tileSize || activeEnemies != 0) break;
                            gameState = 4;
                            ++pass;
                            transitioning = true;
                            curtainY = 0;
                            break;
                        }
                        case 4: {
                            // The last pass of each stage needs no position, only zero counted
                            // enemies; it sets won and moves to pass 1 of the next stage through
                            // the gameState 4 curtain.
                            if (activeEnemies == 0) {
                                won = true;
                                gameState = 4;
                                stage = 2;
                                pass = 1;
                                transitioning = true;
                                curtainY = 0;
                            }
                            break;
                        }
                        }
                        break;
                    }
                    case 2: {
                        switch (pass) {
                        case 2:
                        case 1: {
                            if (player.tileCol * tileSize < maxCameraX + screenWidth - 2 * tileSize || activeEnemies != 0) break;
                            gameState = 4;
                            ++pass;
                            transitioning = true;
                            curtainY = 0;
                            break;
                        }
                        case 3: {
                            if (activeEnemies == 0) {
                                won = true;
                                gameState = 4;
                                stage = 3;
                                pass = 1;
                                transitioning = true;
                                curtainY = 0;
                            }
                            break;
                        }
                        }
                        break;
                    }
                    case 3: {
                        switch (pass) {
                        case 1: {
                            if (player.tileCol * tileSize < maxCameraX + screenWidth - 2 * tileSize || activeEnemies != 0) break;
                            gameState = 4;
                            ++pass;
                            transitioning = true;
                            curtainY = 0;
                            break;
                        }
                        case 2: {
                            if (activeEnemies == 0) {
                                won = true;
                                gameState = 4;
                                stage = 4;
                                pass = 1;
                                transitioning = true;
                                curtainY = 0;
                            }
                            break;
                        }
                        }
                        break;
                    }
                    case 4: {
                        switch (pass) {
                        case 1: {
                            if (player.tileCol * tileSize < maxCameraX + screenWidth - 2 * tileSize || activeEnemies != 0) break;
                            gameState = 4;
                            ++pass;
                            transitioning = true;
                            curtainY = 0;
                            break;
                        }
                        case 2: {
                            if (activeEnemies == 0) {
                                won = true;
                                gameState = 4;
                                stage = 5;
                                pass = 1;
                                transitioning = true;
                                curtainY = 0;
                            }
                            break;
                        }
                        }
                        break;
                    }
                    case 5: {
                        switch (pass) {
                        case 1: {
                            if (player.tileCol * tileSize < maxCameraX + screenWidth - 2 * tileSize || activeEnemies != 0) break;
                            gameState = 4;
                            ++pass;
                            transitioning = true;
                            curtainY = 0;
                            break;
                        }
                        case 2: {
                            if (activeEnemies == 0) {
                                // Clearing stage 5 shows the result bar instead of loading, and
                                // resets stage and pass to 1 for whichever choice follows.
                                paused = true;
                                won = true;
                                stage = 1;
                                pass = 1;
                            }
                            break;
                        }
                        }
                        break;
                    }
                    }
                    // Items, hazards and then the player update after the enemy pass and the exit
                    // checks, so an exit test sees the player position from the previous tick.
                    for (int i = 0; i < items.size(); ++i) {
                        MapObject obj = (MapObject)items.elementAt(i);
                        obj.updateObject();
                    }
                    for (int i = 0; i < hazards.size(); ++i) {
                        DogChain h = (DogChain)hazards.elementAt(i);
                        h.update();
                    }
                    player.update();
                    // The right soft key opens the menu the same way pauseGame does, with the
                    // bands starting from 0.
                    if (keyRightSoft) {
                        keyRightSoft = false;
                        inMenu = true;
                        curtainY = 0;
                        menuOpening = true;
                    }
                    // shake the view up and down while pendingMove is positive
                    if (pendingMove > 0) {
                        // Each three-tick cycle moves up, then down, by pendingMove, then lowers
                        // it by 2: starting from 5 the shakes are 5, 3 and 1, and it stops at -1.
                        switch (pendingStep++) {
                        case 0: {
                            moveUp(pendingMove);
                            break;
                        }
                        case 1: {
                            moveDown(pendingMove);
                            break;
                        }
                        case 2: {
                            pendingMove -= 2;
                            pendingStep = 0;
                            break;
                        }
                        default:
                            break;
                        }
                    }
                } else if (menuOpening) {
                    // The bands grow to 30 pixels in two ticks (15 then 30), after which the menu
                    // box is shown.
                    curtainY += 15;
                    if (curtainY >= 30) {
                        curtainY = 30;
                        menuOpening = false;
                    }
                } else {
                    // Right soft key resumes through the opening curtain; left soft key leaves for
                    // the title and drops the level's entities.
                    if (keyRightSoft) {
                        keyRightSoft = false;
                        inMenu = false;
                        curtainDown = true;
                    }
                    if (keyLeftSoft) {
                        keyLeftSoft = false;
                        inMenu = false;
                        gameState = 0;
                        clearEntities();
                    }
                }
                // Shared by every play sub-branch: the opening curtain shrinks 15 per tick from
                // 160 and stops at 0.
                if (curtainDown) {
                    curtainY -= 15;
                    if (curtainY <= 0) {
                        curtainY = 0;
                        curtainDown = false;
                    }
                }
                break;
            }
            case 4: {
                // First the curtain closes; each tick after that saves, which records the stage
                // already advanced by a cleared stage, then loads the level and opens the curtain.
                if (transitioning) {
                    curtainY += 15;
                    if (curtainY > screenHeight >> 1) {
                        curtainY = screenHeight >> 1;
                        transitioning = false;
                    }
                    break;
                }
                saveProgress();
                if (map == null) {
                    map = new TileMap(this, screenWidth, screenHeight, tileSize);
                }
                map.loadMap(stage, pass);
                gameState = 3;
                won = false;
                curtainDown = true;
                curtainY = screenHeight >> 1;
                break;
            }
            case 5: {
                // Fire or the left soft key starts the shown stage through the loading screen; the
                // right soft key returns to the title. Both release the map images and entities.
                if (keyFire || keyLeftSoft) {
                    gameState = 2;
                    hasSave = true;
                    unloadImages();
                    clearKeys();
                }
                if (keyRightSoft) {
                    gameState = 0;
                    unloadImages();
                    clearKeys();
                }
                break;
            }
            }
            // serviceRepaints waits for the paint to finish, then the thread yields until 1000 /
            // fps ms have passed since the tick began; a longer tick is not made up.
            repaint();
            serviceRepaints();
            while (System.currentTimeMillis() - startTime < 1000 / fps) {
                Thread.yield();
            }
        }
        // Once running is false, the stage is saved and VservManager is given the midlet and the
        // config table with showAtEnd.
        saveProgress();
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        new VservManager(midlet, configHashTable).showAtEnd();
    }

    /**
     * Drops every cached image and also the level entities, so a level must be loaded again before
     * play.
     */
    public void unloadImages() {
        frame1 = null;
        frame2 = null;
        frame3 = null;
        frame4 = null;
        logoImage = null;
        mapImage = null;
        tileImage = null;
        System.gc();
        clearEntities();
    }

    /**
     * Empties and nulls the three vectors; paint and the loop reach them again only in gameState
     * 3, after a load has refilled them.
     */
    public void clearEntities() {
        if (items != null) {
            items.removeAllElements();
            items = null;
        }
        if (enemies != null) {
            enemies.removeAllElements();
            enemies = null;
        }
        if (hazards != null) {
            hazards.removeAllElements();
            hazards = null;
        }
        System.gc();
    }

    /**
     * Overwrites record 1, which run creates on first start, with the stage cast to one byte; any
     * store error is only printed, including a missing record.
     */
    public void saveProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore("HaiDao", true);
            byte[] data = new byte[] { (byte)stage };
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread; an interrupt is printed and the wait ends early.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera is chosen so the player lands on the centre of the tile at row and col, then
     * clamped one tile inside each map edge; when clamping occurs, the player's screen position
     * takes the difference instead.
     */
    private void placePlayer(int stage, int row, int col) {
        if (player == null) {
            player = new PlayerCharacter(this, screenWidth, screenHeight, row, col, tileSize, loadImage("/player.png"));
        } else {
            player.reset(row, col);
        }
        // Centres the player on the tile: col 10, tile 25 and posX 120 give cameraX 250 + 12 - 120
        // = 142.
        cameraX = col * tileSize + tileSize / 2 - player.posX;
        cameraY = row * tileSize + tileSize / 2 - player.posY;
        // With mapCols 100 the maximum is 99 * 25 - 240 = 2235, which keeps the view one tile
        // short of the right edge.
        maxCameraX = (map.mapCols - 1) * tileSize - screenWidth;
        minCameraX = tileSize;
        maxCameraY = (map.mapRows - 1) * tileSize - screenHeight;
        minCameraY = tileSize;
        if (cameraX < minCameraX) {
            cameraX = minCameraX;
            player.posX = col * tileSize + tileSize / 2 - cameraX;
        }
        if (cameraX > maxCameraX) {
            cameraX = maxCameraX;
            player.posX = col * tileSize + tileSize / 2 - cameraX;
        }
        if (cameraY < minCameraY) {
            cameraY = minCameraY;
            player.posY = row * tileSize + tileSize / 2 - cameraY;
        }
        if (cameraY > maxCameraY) {
            cameraY = maxCameraY;
            player.posY = row * tileSize + tileSize / 2 - cameraY;
        }
    }

    /**
     * Places the player, then builds new item, enemy and hazard vectors for the current pass and
     * sets the tile value that onGroundTile tests. A stage and pass pair without a case leaves the
     * vectors as they were.
     */
    public void loadStage(int stage, int row, int col) {
        placePlayer(stage, row, col);
        switch (stage) {
        case 1:
            switch (this.pass) {
            case 1: {
                player.targetTile = 3;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 13, 34, t1Image, 0));
                items.addElement(new MapObject(this, player, 13, 50, t1Image, 21));
                items.addElement(new MapObject(this, player, 13, 65, t1Image, 21));
                items.addElement(new MapObject(this, player, 13, 81, t1Image, 21));
                Image showImage = loadImage("/show.png");
                items.addElement(new MapObject(this, player, 10, 11, showImage, 1));
                items.addElement(new MapObject(this, player, 9, 34, showImage, 2));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 8, 10, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 20, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 25, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 30, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 35, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 40, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 46, sImage, 10));
                items.addElement(new MapObject(this, player, 9, 50, sImage, 12));
                items.addElement(new MapObject(this, player, 9, 58, sImage, 15));
                items.addElement(new MapObject(this, player, 8, 62, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 65, sImage, 12));
                items.addElement(new MapObject(this, player, 9, 70, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 75, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 80, sImage, 14));
                items.addElement(new MapObject(this, player, 8, 85, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 90, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 95, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 100, sImage, 12));
                Image bImage = loadImage("/b.png");
                items.addElement(new MapObject(this, player, 13, 10, bImage, 20));
                enemies = new Vector();
                // Passes without chains still get an empty vector, so the hazard loops in paint
                // and run just run zero times.
                hazards = new Vector();
                break;
            }
            case 2: {
                player.targetTile = 3;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 13, 15, t1Image, 21));
                items.addElement(new MapObject(this, player, 13, 48, t1Image, 0));
                items.addElement(new MapObject(this, player, 13, 53, t1Image, 21));
                Image showImage = loadImage("/show.png");
                items.addElement(new MapObject(this, player, 10, 19, showImage, 3));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 9, 4, sImage, 12));
                items.addElement(new MapObject(this, player, 9, 20, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 37, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 17, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 33, sImage, 12));
                items.addElement(new MapObject(this, player, 9, 48, sImage, 12));
                enemies = new Vector();
                Image snakeImage = loadImage("/snake.png");
                enemies.addElement(new Snake(this, player, 13, 19, snakeImage, 0));
                enemies.addElement(new Snake(this, player, 13, 35, snakeImage, 0));
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 13, 13, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 13, 63, scorpionImage, 0));
                hazards = new Vector();
                break;
            }
            case 3: {
                player.targetTile = 3;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 13, 9, t1Image, 0));
                items.addElement(new MapObject(this, player, 13, 16, t1Image, 21));
                items.addElement(new MapObject(this, player, 13, 33, t1Image, 0));
                items.addElement(new MapObject(this, player, 13, 53, t1Image, 0));
                items.addElement(new MapObject(this, player, 13, 62, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 9, 3, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 9, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 15, sImage, 13));
                items.addElement(new MapObject(this, player, 7, 39, sImage, 13));
                items.addElement(new MapObject(this, player, 12, 51, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 23, sImage, 14));
                items.addElement(new MapObject(this, player, 9, 30, sImage, 14));
                items.addElement(new MapObject(this, player, 7, 35, sImage, 14));
                items.addElement(new MapObject(this, player, 8, 51, sImage, 15));
                items.addElement(new MapObject(this, player, 8, 40, sImage, 14));
                items.addElement(new MapObject(this, player, 7, 58, sImage, 14));
                enemies = new Vector();
                Image snakeImage = loadImage("/snake.png");
                enemies.addElement(new Snake(this, player, 13, 12, snakeImage, 0));
                enemies.addElement(new Snake(this, player, 13, 23, snakeImage, 0));
                enemies.addElement(new Snake(this, player, 13, 28, snakeImage, 0));
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 13, 37, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 13, 61, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 13, 43, scorpionImage, 0));
                hazards = new Vector();
                break;
            }
            case 4: {
                player.targetTile = 3;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 13, 15, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 9, sImage, 15));
                items.addElement(new MapObject(this, player, 11, 9, sImage, 15));
                items.addElement(new MapObject(this, player, 10, 15, sImage, 15));
                items.addElement(new MapObject(this, player, 8, 41, sImage, 15));
                items.addElement(new MapObject(this, player, 10, 27, sImage, 15));
                items.addElement(new MapObject(this, player, 7, 34, sImage, 12));
                enemies = new Vector();
                Image snakeImage = loadImage("/snake.png");
                enemies.addElement(new Snake(this, player, 13, 12, snakeImage, 0));
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 13, 23, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 13, 34, scorpionImage, 0));
                Image bearImage = loadImage("/bear.png");
                enemies.addElement(new Bear(this, player, 13, 38, bearImage, 1));
                hazards = new Vector();
                break;
            }
            default:
                break;
            }
            break;
        case 2:
            switch (this.pass) {
            case 1: {
                // Stage 2 tests tile value 48 in onGroundTile; stages 1, 3, 4 and 5 use 3, 13, 22
                // and 38.
                player.targetTile = 48;
                items = new Vector();
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 12, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 21, sImage, 11));
                items.addElement(new MapObject(this, player, 7, 38, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 45, sImage, 11));
                items.addElement(new MapObject(this, player, 7, 77, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 15, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 50, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 55, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 61, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 83, sImage, 12));
                enemies = new Vector();
                Image snakeImage = loadImage("/snake.png");
                enemies.addElement(new Snake(this, player, 12, 25, snakeImage, 0));
                enemies.addElement(new Snake(this, player, 12, 45, snakeImage, 0));
                enemies.addElement(new Snake(this, player, 12, 51, snakeImage, 0));
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 12, 34, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 78, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 86, scorpionImage, 0));
                hazards = new Vector(4);
                hazards.addElement(new DogChain(this, player, 3, 60, 8));
                hazards.addElement(new DogChain(this, player, 3, 65, 8));
                hazards.addElement(new DogChain(this, player, 3, 27, 8));
                hazards.addElement(new DogChain(this, player, 3, 32, 8));
                break;
            }
            case 2: {
                player.targetTile = 48;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 12, 11, t1Image, 21));
                items.addElement(new MapObject(this, player, 12, 24, t1Image, 0));
                items.addElement(new MapObject(this, player, 12, 42, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 12, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 45, sImage, 12));
                enemies = new Vector();
                Image snakeImage = loadImage("/snake.png");
                enemies.addElement(new Snake(this, player, 12, 12, snakeImage, 0));
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 12, 25, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 38, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 42, scorpionImage, 0));
                hazards = new Vector(4);
                hazards.addElement(new DogChain(this, player, 1, 16, 10));
                hazards.addElement(new DogChain(this, player, 1, 32, 10));
                break;
            }
            case 3: {
                player.targetTile = 48;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 12, 22, t1Image, 21));
                items.addElement(new MapObject(this, player, 12, 39, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 8, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 13, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 25, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 30, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 43, sImage, 12));
                enemies = new Vector();
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 12, 34, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 25, scorpionImage, 0));
                Image hawkImage = loadImage("/hawk.png");
                enemies.addElement(new Hawk(this, player, 6, 45, hawkImage, 3));
                hazards = new Vector(3);
                hazards.addElement(new DogChain(this, player, 1, 7, 11));
                hazards.addElement(new DogChain(this, player, 1, 13, 11));
                hazards.addElement(new DogChain(this, player, 1, 30, 11));
                break;
            }
            default:
                break;
            }
            break;
        case 3:
            switch (this.pass) {
            case 1: {
                player.targetTile = 13;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 12, 22, t1Image, 21));
                items.addElement(new MapObject(this, player, 12, 44, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 8, 8, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 20, sImage, 12));
                items.addElement(new MapObject(this, player, 8, 40, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 60, sImage, 15));
                items.addElement(new MapObject(this, player, 8, 56, sImage, 11));
                items.addElement(new MapObject(this, player, 9, 10, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 30, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 50, sImage, 14));
                items.addElement(new MapObject(this, player, 9, 60, sImage, 11));
                enemies = new Vector();
                Image scorpionImage = loadImage("/scorpion.png");
                enemies.addElement(new Scorpion(this, player, 12, 11, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 21, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 41, scorpionImage, 0));
                enemies.addElement(new Scorpion(this, player, 12, 57, scorpionImage, 0));
                Image spiderImage = loadImage("/spider.png");
                enemies.addElement(new Spider(this, player, 2, 10, spiderImage, 2));
                enemies.addElement(new Spider(this, player, 2, 27, spiderImage, 2));
                enemies.addElement(new Spider(this, player, 2, 40, spiderImage, 2));
                enemies.addElement(new Spider(this, player, 2, 52, spiderImage, 2));
                hazards = new Vector(1);
                break;
            }
            case 2: {
                player.targetTile = 13;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 12, 13, t1Image, 21));
                items.addElement(new MapObject(this, player, 12, 29, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 9, 9, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 25, sImage, 11));
                items.addElement(new MapObject(this, player, 8, 15, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 35, sImage, 14));
                items.addElement(new MapObject(this, player, 9, 30, sImage, 13));
                items.addElement(new MapObject(this, player, 8, 20, sImage, 13));
                items.addElement(new MapObject(this, player, 9, 40, sImage, 13));
                enemies = new Vector();
                Image tigerImage = loadImage("/tiger.png");
                enemies.addElement(new Tiger(this, player, 12, 40, tigerImage, 1));
                Image spiderImage = loadImage("/spider.png");
                enemies.addElement(new Spider(this, player, 2, 2, spiderImage, 2));
                enemies.addElement(new Spider(this, player, 2, 15, spiderImage, 2));
                enemies.addElement(new Spider(this, player, 2, 31, spiderImage, 2));
                hazards = new Vector(1);
                break;
            }
            default:
                break;
            }
            break;
        case 4:
            switch (this.pass) {
            case 1: {
                player.targetTile = 22;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 8, 22, t1Image, 21));
                items.addElement(new MapObject(this, player, 8, 44, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 6, 8, sImage, 11));
                items.addElement(new MapObject(this, player, 4, 20, sImage, 11));
                items.addElement(new MapObject(this, player, 6, 40, sImage, 11));
                items.addElement(new MapObject(this, player, 4, 60, sImage, 11));
                items.addElement(new MapObject(this, player, 6, 80, sImage, 11));
                items.addElement(new MapObject(this, player, 4, 10, sImage, 12));
                items.addElement(new MapObject(this, player, 4, 30, sImage, 12));
                items.addElement(new MapObject(this, player, 6, 50, sImage, 12));
                items.addElement(new MapObject(this, player, 4, 70, sImage, 12));
                items.addElement(new MapObject(this, player, 6, 76, sImage, 12));
                enemies = new Vector();
                Image deathImage = loadImage("/death.png");
                enemies.addElement(new Death(this, player, 8, 12, deathImage, 0));
                enemies.addElement(new Death(this, player, 8, 21, deathImage, 0));
                enemies.addElement(new Death(this, player, 8, 42, deathImage, 0));
                enemies.addElement(new Death(this, player, 8, 56, deathImage, 0));
                enemies.addElement(new Death(this, player, 8, 83, deathImage, 0));
                hazards = new Vector(1);
                break;
            }
            case 2: {
                player.targetTile = 22;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 8, 20, t1Image, 21));
                items.addElement(new MapObject(this, player, 8, 44, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 6, 5, sImage, 13));
                items.addElement(new MapObject(this, player, 4, 15, sImage, 13));
                items.addElement(new MapObject(this, player, 6, 25, sImage, 13));
                items.addElement(new MapObject(this, player, 4, 35, sImage, 13));
                items.addElement(new MapObject(this, player, 6, 45, sImage, 13));
                enemies = new Vector();
                Image deathImage = loadImage("/death.png");
                enemies.addElement(new Death(this, player, 8, 17, deathImage, 0));
                enemies.addElement(new Death(this, player, 8, 27, deathImage, 0));
                Image hawkImage = loadImage("/hawk.png");
                enemies.addElement(new Hawk(this, player, 3, 30, hawkImage, 3));
                hazards = new Vector(1);
                break;
            }
            default:
                break;
            }
            break;
        case 5:
            switch (this.pass) {
            case 1: {
                player.targetTile = 38;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 10, 10, t1Image, 0));
                items.addElement(new MapObject(this, player, 10, 22, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 32, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 48, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 58, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 81, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 6, sImage, 13));
                items.addElement(new MapObject(this, player, 7, 8, sImage, 13));
                items.addElement(new MapObject(this, player, 5, 10, sImage, 13));
                items.addElement(new MapObject(this, player, 7, 12, sImage, 14));
                items.addElement(new MapObject(this, player, 6, 19, sImage, 11));
                items.addElement(new MapObject(this, player, 6, 24, sImage, 12));
                items.addElement(new MapObject(this, player, 5, 35, sImage, 15));
                items.addElement(new MapObject(this, player, 7, 46, sImage, 15));
                items.addElement(new MapObject(this, player, 5, 52, sImage, 15));
                items.addElement(new MapObject(this, player, 5, 60, sImage, 13));
                items.addElement(new MapObject(this, player, 6, 65, sImage, 14));
                items.addElement(new MapObject(this, player, 7, 71, sImage, 15));
                items.addElement(new MapObject(this, player, 6, 80, sImage, 13));
                enemies = new Vector();
                Image manImage = loadImage("/man.png");
                enemies.addElement(new Man(this, player, 10, 14, manImage, 0));
                enemies.addElement(new Man(this, player, 10, 32, manImage, 0));
                enemies.addElement(new Man(this, player, 10, 42, manImage, 0));
                enemies.addElement(new Man(this, player, 10, 59, manImage, 0));
                enemies.addElement(new Man(this, player, 10, 83, manImage, 0));
                hazards = new Vector(1);
                break;
            }
            case 2: {
                player.targetTile = 38;
                items = new Vector();
                Image t1Image = loadImage("/t1.png");
                items.addElement(new MapObject(this, player, 10, 3, t1Image, 0));
                items.addElement(new MapObject(this, player, 10, 24, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 32, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 48, t1Image, 21));
                items.addElement(new MapObject(this, player, 10, 58, t1Image, 21));
                Image sImage = loadImage("/s.png");
                items.addElement(new MapObject(this, player, 7, 6, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 9, sImage, 12));
                items.addElement(new MapObject(this, player, 6, 12, sImage, 11));
                items.addElement(new MapObject(this, player, 5, 20, sImage, 12));
                items.addElement(new MapObject(this, player, 6, 25, sImage, 11));
                items.addElement(new MapObject(this, player, 6, 30, sImage, 12));
                items.addElement(new MapObject(this, player, 7, 48, sImage, 11));
                items.addElement(new MapObject(this, player, 6, 50, sImage, 12));
                items.addElement(new MapObject(this, player, 6, 63, sImage, 11));
                items.addElement(new MapObject(this, player, 5, 62, sImage, 11));
                enemies = new Vector();
                Image manImage = loadImage("/man.png");
                enemies.addElement(new Man(this, player, 10, 14, manImage, 0));
                enemies.addElement(new Man(this, player, 10, 50, manImage, 0));
                Image generalImage = loadImage("/general.png");
                enemies.addElement(new General(this, player, 10, 59, generalImage, 1));
                hazards = new Vector(1);
                break;
            }
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Set on the Graphics at the start of every paint.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * True until the intro ends; key handlers return at once and paint draws only the intro.
     */
    boolean loading = true;
    PMidlet midlet;

    // animation/images
    int[][] bobOffsets = {{0, 0}, {-1, 1}, {0, 2}, {-1, 1}};
    /**
     * One {y, x} pair per stage, top-left of the marker on the stage map.
     */
    int[][] arrowBoxes = {{222, 27}, {180, 15}, {144, 38}, {104, 69}, {58, 60}};
    /**
     * Opening scene images, loaded in scene state 0 and released by unloadImages.
     */
    Image frame1, frame2, frame3, frame4;
    /**
     * logoImage serves the intro and title; mapImage and tileImage hold the stage map images on
     * the map screen and the HUD images during play.
     */
    Image logoImage, mapImage, tileImage;

    /**
     * Camera copy taken at the start of a play paint.
     */
    int viewX, viewY;
    /**
     * Flips on every scene paint to switch between frame2 and frame3.
     */
    int animToggle;

    // credits/help text
    String[] menuItems = {"New Game", "Continue Game", "Help", "About", "Exit"};
    /**
     * Copied into textLines for screenState 11; drawAboutText highlights only entry 0.
     */
    String[] aboutLines = {"About", "Foxbyte is a professional", "Company which deals in", "mobile games and other",
            "mobile products you can find", "the best and cheapest games", "here which can make your game",
            "experience wonderful login", "website www.foxbyte.example", "email support@foxbyte.example",
            "we will always waiting for you", ""};
    /**
     * Copied into textLines for screenState 10; drawHelpText highlights entries 0 and 11, and the
     * 19 entries allow scroll positions 0 to 9.
     */
    String[] helpLines = {"Help", "The game altogether has 5 passes.", "Each pass can not appear",
            "With the enemy, plays the family in ", "In the game also can not bump into",
            "The same color gold coin, picks", "Has corresponding being to after", "Nature, different enemy ",
            "Has the different attribute. ", "Between the attribute has the mutual promotion of the five elements ",
            "Gram relations. ", "Operation:", "Up Key/Key 2: Jump upwards", "Down Key/ Key 8: Squat",
            "Left Key/Key 4: Turn left", "Right Key/ Key 6: Turn right", "Confirm Key/ Key 5: Normal attack",
            "Key 3: Attack", ""};

    /**
     * scrollIndex is the first line shown and lineCount the number of valid entries in textLines.
     */
    int scrollIndex, lineCount;
    /**
     * 14 lines at a spacing of 20 fill 280 pixels.
     */
    int visibleLines = 14;
    int lineLength = 13;
    /**
     * Shared text buffer for help, about and setText; it holds at most 50 lines.
     */
    String[] textLines = new String[50];
    int lineSpacing = 20;

    /**
     * Shake amplitude; the loop lowers it by 2 after each up and down pair until it is no longer
     * positive.
     */
    int pendingMove;
    /**
     * Position in the three-step shake cycle, reset to 0 after the third step.
     */
    int pendingStep;
    /**
     * Bonus spawns so far; the loop spawns only while it is 0.
     */
    int bonusSpawned;

    /**
     * Opening curtain flag: the loop shrinks curtainY to 0 while it is set, and paint draws the
     * bands over the scene.
     */
    boolean curtainDown;
}
