/*
 * Places, draws and updates one map object for the game canvas: a breakable object, a sign that
 * shows a message, a scroll that sets the player's weapon, or a heal pickup, chosen by the numeric
 * type. The constructor fixes a map-pixel anchor and box size from the tile. draw renders the
 * object through a clip box relative to the camera. updateObject reacts to the player's column or
 * body overlap by changing phase, player fields or game.items, and activate starts the break of
 * types 0 and 21. draw and updateObject share the phase and frame fields, so both methods move the
 * same counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Objects sit in game.items; updateObject removes each object from that vector itself, and a
 * breaking type 21 appends a new heal object to it.
 */
class MapObject {
    public HaiDaoGameCanvas game;
    public PlayerCharacter player;
    /**
     * Sheet laid out in columns width pixels wide and, for types 11 to 15, rows height pixels
     * tall; draw picks a cell by shifting the whole sheet under a clip.
     */
    public Image sprite;
    public int tileRow;
    public int tileCol;
    /**
     * Map-space anchor: pixelX is the horizontal centre of the box and pixelY its bottom edge,
     * since draw places the box from pixelY - height up to pixelY.
     */
    public int pixelX;
    public int pixelY;
    /**
     * Selects size, drawing and behaviour in every switch below; a type none of them lists, such
     * as 5, keeps pixelX, pixelY, width and height at 0 and neither draws nor updates.
     */
    public int type;
    /**
     * Animation counter: the draw cases for types 1 to 4, 10 to 15 and 20 step it and wrap from 21
     * back to 0, while types 0 and 21 use it as the break step 0 to 3 set by updateObject, and
     * draw never steps it for them.
     */
    public int frame;
    /**
     * Per-type stage: 0 waiting, 1 triggered or breaking; type 10 also has 2, in which the scroll
     * can be picked up.
     */
    public int phase;

    /**
     * Box size in pixels used by the visibility test, the clip, the sheet cell and the touch test;
     * each listed type sets it in the constructor.
     */
    int width;
    int height;

    /**
     * pixelY comes from tileRow and pixelX from tileCol, each at the tile's centre.
     */
    public MapObject(HaiDaoGameCanvas g, PlayerCharacter p, int tileRow, int tileCol, Image sheet, int type) {
        this.game = g;
        this.player = p;
        this.sprite = sheet;
        this.tileRow = tileRow;
        this.tileCol = tileCol;
        this.type = type;

        // Every listed type anchors at the tile centre and only the box differs: 40 by 40 for
        // types 0, 21 and 22, 16 by 16 for types 1 to 4, 21 by 21 for types 10 to 15 and 12 by 16
        // for type 20.
        switch (this.type) {
            case 0:
            case 21:
            case 22: {
                // With tileSize 16 and tileRow 3, pixelY is 3 * 16 + 8 = 56.
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 40;
                this.height = 40;
                break;
            }
            case 1: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 16;
                this.height = 16;
                break;
            }
            case 2: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 16;
                this.height = 16;
                break;
            }
            case 3: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 16;
                this.height = 16;
                break;
            }
            case 4: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 16;
                this.height = 16;
                break;
            }
            case 10: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 21;
                this.height = 21;
                break;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 21;
                this.height = 21;
                break;
            }
            case 20: { // heal
                this.pixelY = this.tileRow * this.game.tileSize + this.game.tileSize / 2;
                this.pixelX = this.tileCol * this.game.tileSize + this.game.tileSize / 2;
                this.width = 12;
                this.height = 16;
            }

        }
    }

    /**
     * Draws the object when its box is near the screen, with cameraX and cameraY as the map pixels
     * at the screen's top-left. Each case clips to the box and draws the whole sheet shifted left
     * by column times width, so only one cell shows. The clip stays set after the method returns.
     * With cameraX 0 and width 16, pixelX from -7 up to screenWidth + 7 passes the horizontal
     * test.
     */
    public void draw(Graphics g, int cameraX, int cameraY) {
        int destX;
        int destY;
        switch (this.type) {
            // Types 0 and 21 have empty cases and fall through to type 22's code, so all three
            // share one drawing.
            case 0: {
            }
            case 21: {
            }
            case 22: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    // The vertical test uses the full height because pixelY is the bottom edge:
                    // with cameraY 0, height 40 and screenHeight 320, pixelY from -39 to 359
                    // passes.
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        destX = (this.pixelX - this.width / 2) - cameraX;
                        destY = (this.pixelY - this.height) - cameraY;
                        g.setClip(destX, destY, this.width, this.height);
                        // The column is frame, 0 to 3 during a break; at frame 2 and width 40 the
                        // sheet is drawn 80 pixels left, so its third cell shows.
                        g.drawImage(this.sprite, destX - this.frame * this.width, destY, 0);
                    }
                }
                break;
            }
            case 1: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        switch (this.phase)
                        {
                            // Phase 0 draws nothing, so the sign stays hidden until updateObject
                            // triggers it.
                            case 0: {
                                break;
                            }
                            case 1: {
                                // The counter is stepped here, so the flicker follows the rate of
                                // draw calls, not of updateObject.
                                this.frame += 1;
                                if (this.frame > 20) {
                                    this.frame = 0;
                                }
                                destX = (this.pixelX - this.width / 2) - cameraX;
                                destY = (this.pixelY - this.height) - cameraY;

                                g.setClip(destX, destY, this.width, this.height);
                                // frame % 2 alternates columns 0 and 1 on successive draws.
                                g.drawImage(this.sprite, destX - (this.frame % 2) * this.width, destY, 0);

                                // A second layer from column 5 is drawn over the same box.
                                g.drawImage(this.sprite, destX - 5 * this.width, destY, 0);
                                // A second clip just under the box, lowered by frame % 5 (0 to 4
                                // pixels), bobs a cell from column 2 or 3 below the sign; at frame
                                // 7 it sits 2 pixels down and uses column 3.
                                g.setClip(destX, this.pixelY - cameraY + (this.frame % 5), this.width, this.height);
                                g.drawImage(this.sprite, destX - (2 + this.frame % 2) * this.width, this.pixelY - cameraY + (this.frame % 5), 0);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        switch (this.phase)
                        {
                            case 0: {
                                break;
                            }
                            case 1: {
                                this.frame += 1;
                                if (this.frame > 20) {
                                    this.frame = 0;
                                }
                                destX = (this.pixelX - this.width / 2) - cameraX;
                                destY = (this.pixelY - this.height) - cameraY;

                                g.setClip(destX, destY, this.width, this.height);
                                g.drawImage(this.sprite, destX - (this.frame % 2) * this.width, destY, 0);

                                // The overlay here comes from column 8, over the alternating base
                                // cell.
                                g.drawImage(this.sprite, destX - 8 * this.width, destY, 0);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        switch (this.phase)
                        {
                            case 0: {
                                break;
                            }
                            case 1: {
                                this.frame += 1;
                                if (this.frame > 20) {
                                    this.frame = 0;
                                }
                                destX = (this.pixelX - this.width / 2) - cameraX;
                                destY = (this.pixelY - this.height) - cameraY;

                                g.setClip(destX, destY, this.width, this.height);
                                g.drawImage(this.sprite, destX - (this.frame % 2) * this.width, destY, 0);

                                g.drawImage(this.sprite, destX - 8 * this.width, destY, 0);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        switch (this.phase)
                        {
                            // Unlike types 1 to 3, type 4 draws in phase 0, the only phase its
                            // updateObject handles, with column 6 as overlay.
                            case 0: {
                                this.frame += 1;
                                if (this.frame > 20) {
                                    this.frame = 0;
                                }
                                destX = (this.pixelX - this.width / 2) - cameraX;
                                destY = (this.pixelY - this.height) - cameraY;

                                g.setClip(destX, destY, this.width, this.height);
                                g.drawImage(this.sprite, destX - (this.frame % 2) * this.width, destY, 0);

                                g.drawImage(this.sprite, destX - 6 * this.width, destY, 0);
                                break;
                            }
                            case 1: {

                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        this.frame += 1;
                        if (this.frame > 20) {
                            this.frame = 0;
                        }
                        destX = (this.pixelX - this.width / 2) - cameraX;
                        destY = (this.pixelY - this.height) - cameraY;

                        g.setClip(destX, destY, this.width, this.height);
                        // frame % 4 gives columns 0 to 3; because frame wraps after 20, column 0
                        // shows for two draws in a row (frames 20 and 0).
                        g.drawImage(this.sprite, destX - (this.frame % 4) * this.width, destY, 0);
                    }
                }
                break;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                // draw if visible; the sheet row is chosen by type
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        this.frame += 1;
                        if (this.frame > 20) {
                            this.frame = 0;
                        }
                        destX = (this.pixelX - this.width / 2) - cameraX;
                        destY = (this.pixelY - this.height) - cameraY;

                        g.setClip(destX, destY, this.width, this.height);
                        // Type 13 with height 21 shifts the sheet up 42 pixels, showing the third
                        // row.
                        g.drawImage(this.sprite, destX - (this.frame % 4) * this.width, destY - (this.type - 11) * this.height, 0);
                    }
                }
                break;
            }
            case 20: { // heal
                // draw if visible
                if (this.pixelX > cameraX - this.width / 2 && this.pixelX < cameraX + this.game.screenWidth + this.width / 2)
                {
                    if (this.pixelY > cameraY - this.height && this.pixelY < cameraY + this.game.screenHeight + this.height)
                    {
                        // draw
                        this.frame += 1;
                        if (this.frame > 20) {
                            this.frame = 0;
                        }
                        destX = (this.pixelX - this.width / 2) - cameraX;
                        destY = (this.pixelY - this.height) - cameraY;

                        g.setClip(destX, destY, this.width, this.height);
                        // Four columns of 12 pixels each, picked by frame % 4.
                        g.drawImage(this.sprite, destX - (this.frame % 4) * this.width, destY, 0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs the per-type logic once per call: column triggers for signs, pickups by box overlap,
     * and the end of a break. An object removed from game.items still finishes the current call.
     */
    public void updateObject() {
        switch (this.type) {
            case 0: {
                switch (this.phase) {

                    // Phase 1 is entered only through activate; the break step rises 1, 2, 3, and
                    // the fourth call after activate removes the object with frame held at 3, the
                    // last cell.
                    case 1: {
                        this.frame += 1;
                        if (this.frame > 3) {
                            this.frame = 3;
                            this.game.items.removeElement(this);
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.phase) {
                    case 0: {
                        // The trigger window is the four columns left of the object: for tileCol
                        // 20, player columns 16 to 19. A player at or right of tileCol never
                        // triggers it.
                        if (this.player.tileCol >= this.tileCol - 4 && this.player.tileCol < this.tileCol) {
                            this.phase = 1;
                            String s = "Direction Key: Move Confirmation Key/Key 5: Attack\n";
                            // flashStage is set here and reset to 0 on both ways out of phase 1.
                            this.game.setText(s);
                            this.game.flashStage = 1;
                        }

                        break;
                    }
                    case 1: {
                        // The sign is removed once the player reaches two columns before it
                        // (column 18 and up for tileCol 20). Falling back past the window (column
                        // 15 or less) resets phase 0, so the message can show again. Triggering at
                        // column 18 or 19 removes it on the next call.
                        if (this.player.tileCol >= this.tileCol - 2) {
                            this.game.flashStage = 0;
                            this.game.items.removeElement(this);
                        } else if (this.player.tileCol < this.tileCol - 4) {
                            this.game.flashStage = 0;
                            this.phase = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.phase) {
                    case 0: {
                        if (this.player.tileCol >= this.tileCol - 4 && this.player.tileCol < this.tileCol) {
                            this.phase = 1;
                            String s = "If cut the wooden bucket away, you may lose blood bottle.";
                            this.game.setText(s);
                            this.game.flashStage = 1;
                            System.out.println("createMes:");
                        }

                        break;
                    }
                    case 1: {
                        if (this.player.tileCol >= this.tileCol - 2) {
                            this.game.flashStage = 0;
                            this.game.items.removeElement(this);
                        } else if (this.player.tileCol < this.tileCol - 4) {
                            this.game.flashStage = 0;
                            this.phase = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.phase) {
                    case 0: {
                        // Same window and exits as type 1, but with no text, and flashStage is
                        // only cleared, never set, here.
                        if (this.player.tileCol >= this.tileCol - 4 && this.player.tileCol < this.tileCol) {
                            this.phase = 1;
                        }

                        break;
                    }
                    case 1: {
                        if (this.player.tileCol >= this.tileCol - 2) {
                            this.game.flashStage = 0;
                            this.game.items.removeElement(this);
                        } else if (this.player.tileCol < this.tileCol - 4) {
                            this.game.flashStage = 0;
                            this.phase = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.phase) {
                    case 0: {
                        // Removed once the player is in state 0 and not both within four columns
                        // either side and at comboCount 5 or more. For tileCol 20 it stays while
                        // the player is on columns 16 to 24 with combo 5 or more, or while the
                        // player's state is not 0.
                        if (!(this.player.tileCol < this.tileCol + 5 && this.player.comboCount >= 5 && this.player.tileCol > this.tileCol - 5) && this.player.state == 0) {
                            System.out.println("remove");
                            this.game.items.removeElement(this);
                        }

                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (this.phase) {
                    case 0: {
                        if (this.player.tileCol >= this.tileCol - 4 && this.player.tileCol < this.tileCol) {
                            this.phase = 1;
                            String s = "In the game, scrolls with different colors have its unique attribute and so does enemy. When you get one kind of attribute, you can use its corresponding skill. Please notice attribute may restraint \neach other.\n";
                            this.game.setText(s);
                            // flashStage 2 here, not 1 as for the shorter messages.
                            this.game.flashStage = 2;
                        }

                        break;
                    }
                    case 1: {
                        // Instead of being removed, the scroll moves to phase 2 and stays on the
                        // map as a pickup once the player is within two columns.
                        if (this.player.tileCol >= this.tileCol - 2) {
                            this.game.flashStage = 0;
                            this.phase = 2;
                        } else if (this.player.tileCol < this.tileCol - 4) {
                            this.game.flashStage = 0;
                            this.phase = 0;
                        }

                        break;
                    }
                    case 2: {
                        // check touch
                        int dx = Math.abs((this.player.posX + this.game.cameraX) - this.pixelX);
                        // The player's centre is posY minus half of bodyHeight, after the camera
                        // offset takes it to map space.
                        int dy = Math.abs((this.player.posY + this.game.cameraY - this.player.bodyHeight / 2) - this.pixelY);
                        // Touch needs dx within half of width plus bodyWidth and dy within half
                        // of height plus bodyHeight; for width 21 and bodyWidth 40, dx must be at
                        // most 30.
                        if ((dx <= (this.width + this.player.bodyWidth) / 2 && dy <= (this.height + this.player.bodyHeight) / 2)) {
                            // The same weapon extends the combo; a different one replaces it and
                            // restarts the combo at 1.
                            if (this.player.weaponType == 1) {
                                this.player.incrementCombo();
                            } else {
                                this.player.weaponType = 1;
                                this.player.comboCount = 1;
                            }
                            this.game.items.removeElement(this);
                        }

                        break;
                    }
                }
                break;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                switch (this.phase) {

                    case 0: {
                        // The touch test runs only while the player is within four columns on
                        // either side, 16 to 24 for tileCol 20.
                        if (this.player.tileCol >= this.tileCol - 4 && this.player.tileCol <= this.tileCol + 4) {
                            // check touch
                            int dx = Math.abs((this.player.posX + this.game.cameraX) - this.pixelX);
                            int dy = Math.abs((this.player.posY + this.game.cameraY - this.player.bodyHeight / 2) - this.pixelY);
                            if ((dx <= (this.width + this.player.bodyWidth) / 2 && dy <= (this.height + this.player.bodyHeight) / 2)) {
                                // Types 11 to 15 map to weapons 1 to 5, so type 11 gives the same
                                // weaponType as type 10.
                                int weapon = this.type - 10;
                                if (this.player.weaponType == weapon) {
                                    this.player.incrementCombo();
                                } else {
                                    this.player.weaponType = weapon;
                                    this.player.comboCount = 1;
                                }
                                this.game.items.removeElement(this);
                            }

                            break;
                        }
                    }
                }
                break;
            }
            // No phase: the heal is taken on the first call in which the boxes overlap; with
            // bodyWidth 40, dx may be up to (12 + 40) / 2 = 26.
            case 20: { // heal
                // check touch
                int dx = Math.abs((this.player.posX + this.game.cameraX) - this.pixelX);
                int dy = Math.abs((this.player.posY + this.game.cameraY - this.player.bodyHeight / 2) - this.pixelY);
                if ((dx <= (this.width + this.player.bodyWidth) / 2 && dy <= (this.height + this.player.bodyHeight) / 2)) {
                    // The player is put in state 16 at frame index 0 before health is refilled by
                    // the full maxHealth.
                    this.player.state = 16;
                    this.player.frameIndex = 0;
                    this.player.heal(this.player.maxHealth);
                    this.game.items.removeElement(this);
                }
                break;
            }
            case 21: {
                switch (this.phase) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // when the animation ends, drop a heal item on the side the player faces
                        this.frame += 1;
                        // When the break animation ends the object removes itself and drops a heal
                        // item one column ahead of the player's facing: tileCol + 1 for facing 0,
                        // tileCol - 1 otherwise.
                        if (this.frame > 3) {
                            this.frame = 3;
                            // Removed before the heal item is added, so the new item is appended
                            // at the end of game.items.
                            this.game.items.removeElement(this);
                            if (this.player.facing == 0) {
                                // The heal item keeps this object's row and gets its own
                                // tile-centre anchor from the constructor; its sheet is loaded
                                // anew on every break.
                                this.game.items.addElement(new MapObject(this.game, this.player, this.tileRow, this.tileCol + 1, this.game.loadImage("/b.png"), 20));
                            } else {
                                this.game.items.addElement(new MapObject(this.game, this.player, this.tileRow, this.tileCol - 1, this.game.loadImage("/b.png"), 20));
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts the break of types 0 and 21 by moving phase 0 to 1. Any other type or phase ignores
     * the call, so repeated calls do not restart the break, and type 22 never breaks here.
     */
    public void activate() {
        switch (this.type) {
            case 0:
            case 21: {
                switch (this.phase) {
                    case 0: {
                        this.phase = 1;
                        break;
                    }
                }
                break;
            }
        }
    }

}
