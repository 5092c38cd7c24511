/*
 * Runs a small ground enemy of type 0 through the same five-state cycle as Bear and Death,
 * dispatched by update, and adds its own paint. paint draws the enemy, mirrored when facing 1, and
 * recomputes tileCol from posX. Within this class tileCol changes only in paint, so canAdvance and
 * think's homeCol comparison use the column from the latest paint call. takeDamage also pushes the
 * player from state 3 to 4.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scorpion extends Enemy {

    /**
     * Only type 0 sets stats; other types keep what super(...) set.
     */
    public Scorpion(HaiDaoGameCanvas game, PlayerCharacter player, int row, int col, Image image, int type) {
        super(game, player, row, col, image, type);

        switch (type) {
            case 0:
                this.facing = 0;
                this.attackType = 1;
                this.health = 30;
                this.effect = 10;
                this.attackRange = 48;
                this.detectRange = 100;
                this.moveSpeed = 7;
                this.offsetX = 0;
                this.offsetY = 43;
                this.visibleMarginX = 50;
                this.visibleMarginY = 20;
                this.type = type;
                this.state = 0;
                this.sheetRects = new int[][]{{0, 0, 27, 32}, {27, 17, 27, 16}, {54, 0, 29, 30}, {0, 33, 29, 33}, {29, 33, 29, 33}, {58, 30, 29, 26}, {58, 56, 40, 27}, {0, 66, 58, 17}, {0, 83, 44, 17}, {44, 94, 7, 6}, {51, 83, 47, 17}};
                this.frameParts = new int[][][]{
                        {{1, -24, 17}, {2, 3, 34}},
                        {{3, -25, 20}, {2, 4, 34}},
                        {{2, 2, 33}, {4, -25, 16}},
                        {{5, -25, 16}, {2, 2, 34}},
                        {{2, 4, 34}, {6, -25, 24}},
                        {{9, -21, 33}, {8, -21, 16}, {10, 23, 44}},
                        {{7, -18, 23}},
                        {{11, -19, 33}, {10, 28, 44}}
                };
                // think loops 2 frames, walk 4, idle 3, the hit pause 4 and death 3, so a hit
                // stuns longer here than in Bear or Death.
                this.stateFrames = new int[][]{{1, 1}, {1, 3, 4, 3}, {5, 6, 2}, {6, 6, 7, 7}, {8, 8, 8}};
        }

    }

    /**
     * Draws only when posX and posY lie within the screen widened by visibleMarginX and
     * visibleMarginY. With viewX 0, a 240-pixel screen and a margin of 50, posX must lie strictly
     * between -50 and 290.
     */
    public void paint(Graphics graphics, int viewX, int viewY) {
        if (this.posX > viewX - this.visibleMarginX
                && this.posX < viewX + this.game.screenWidth + this.visibleMarginX
                && this.posY > viewY - this.visibleMarginY
                && this.posY < viewY + this.game.screenHeight + this.visibleMarginY) {
            // facing 0 draws the frame as is and facing 1 draws it mirrored, matching walk's right
            // and left movement.
            if (this.facing == 0) {
                this.drawFrame(graphics, this.posX - viewX, this.posY - viewY);
            } else {
                this.drawFrameMirrored(graphics, this.posX - viewX, this.posY - viewY);
            }
        }

        // Runs outside the visibility test, so every paint call refreshes the column; e.g. posX
        // 100 with tileSize 16 gives column 6.
        this.tileCol = this.posX / this.game.tileSize;
    }

    public void update() {
        switch (this.state) {
            case 0:
                this.think();
                break;
            case 1:
                this.walk();
                break;
            case 2:
                this.idle();
                break;
            case 3:
                this.pause();
                break;
            case 4:
                this.die();
        }

    }

    /**
     * Kills outright with zero health and state 4; removal follows after death's 3 frames.
     */
    public void onHit() {
        this.health = 0;
        this.state = 4;
        this.frame = 0;
    }

    public boolean canAdvance() {
        boolean result = false;
        if (this.facing == 0) {
            // The limit is mapCols times tileSize, the same right edge that moveRight uses.
            if (this.game.map.getCollision(this.tileRow, this.tileCol + 1) == this.player.targetTile && this.posX <= this.game.map.mapCols * this.game.tileSize - this.edgeMargin) {
                result = true;
            }
        } else if (this.game.map.getCollision(this.tileRow, this.tileCol - 1) == this.player.targetTile && this.posX > this.edgeMargin) {
            result = true;
        }

        return result;
    }

    public void moveRight(int step) {
        if (this.posX >= this.game.map.mapCols * this.game.tileSize - this.edgeMargin) {
            // Clamps, turns left and hands control back to think.
            this.posX = this.game.map.mapCols * this.game.tileSize - this.edgeMargin;
            this.facing = 1;
            this.state = 0;
            this.frame = 0;
        } else {
            this.posX += step;
        }

    }

    public void moveLeft(int step) {
        if (this.posX <= this.edgeMargin) {
            this.posX = this.edgeMargin;
            // Toggles facing; since moveLeft runs only while facing is 1, this turns the enemy
            // right.
            this.facing = this.facing == 0 ? 1 : 0;
            this.state = 0;
            this.frame = 0;
        } else {
            this.posX -= step;
        }

    }

    public void walk() {
        if (this.canAdvance()) {
            if (this.facing == 0) {
                this.moveRight(this.moveSpeed);
            } else {
                this.moveLeft(this.moveSpeed);
            }

            ++this.frame;
            // After 4 walking frames the walk may end when randomInt(2) returns 1; attacks below
            // can still switch to state 2 in the same tick.
            if (this.frame >= this.stateFrames[this.state].length) {
                this.frame = 0;
                if (this.game.randomInt(2) == 1) {
                    this.state = 0;
                    this.frame = 0;
                }
            }

            // An attack needs the player inside attackRange 48, on the same row and idle, with
            // randomInt(3) at 0; facing turns toward the player before state 2.
            if (this.isNearPlayer()) {
                int playerX = this.player.posX + this.game.cameraX;
                if (this.posX > playerX) {
                    if (this.posX - playerX < this.attackRange
                            && this.player.tileRow == this.tileRow
                            && this.player.isIdle()
                            && this.game.randomInt(3) == 0) {
                        this.player.hurt(this.effect, this.attackType);
                        this.facing = 1;
                        this.state = 2;
                        this.frame = 0;
                    }
                } else if (this.posX < playerX) {
                    if (playerX - this.posX < this.attackRange
                            && this.player.tileRow == this.tileRow
                            && this.player.isIdle()
                            && this.game.randomInt(3) == 0) {
                        this.player.hurt(this.effect, this.attackType);
                        this.facing = 0;
                        this.state = 2;
                        this.frame = 0;
                    }
                } else if (this.player.tileRow == this.tileRow
                        && this.player.isIdle()
                        && this.game.randomInt(3) == 0) {
                    this.player.hurt(this.effect, this.attackType);
                    this.state = 2;
                    this.frame = 0;
                }
            }
        } else {
            // canAdvance said no, so think decides on the next tick.
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Stunned for 4 update calls, then back to think.
     */
    public void pause() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Removed from game.enemies after 3 calls in state 4.
     */
    public void die() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
            this.game.enemies.removeElement(this);
        }

    }

    public void idle() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Needs an absolute gap under detectRange 100, the same row and an idle player.
     */
    public boolean isNearPlayer() {
        boolean result = false;
        if (Math.abs(this.posX - (this.player.posX + this.game.cameraX)) < this.detectRange
                && this.player.tileRow == this.tileRow && this.player.isIdle()) {
            result = true;
        }

        return result;
    }

    public void think() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.frame = 0;
        }

        // A gap of 60 starts a chase and a gap of 30 may lead to a strike; when posX equals the
        // player's x, randomInt(2) picks a walking direction.
        if (this.isNearPlayer()) {
            int playerX = this.player.posX + this.game.cameraX;
            if (this.posX > playerX) {
                if (this.posX - playerX >= this.attackRange) {
                    this.facing = 1;
                    this.state = 1;
                    this.frame = 0;
                } else if (this.player.tileRow == this.tileRow
                        && this.player.isIdle()
                        && this.game.randomInt(3) == 0) {
                    this.player.hurt(this.effect, this.attackType);
                    this.facing = 1;
                    this.state = 2;
                    this.frame = 0;
                }
            } else if (this.posX < playerX) {
                if (playerX - this.posX >= this.attackRange) {
                    this.facing = 0;
                    this.state = 1;
                    this.frame = 0;
                } else if (this.player.tileRow == this.tileRow
                        && this.player.isIdle()
                        && this.game.randomInt(3) == 0) {
                    this.player.hurt(this.effect, this.attackType);
                    this.facing = 0;
                    this.state = 2;
                    this.frame = 0;
                }
            } else if (this.game.randomInt(2) == 0) {
                this.facing = 0;
                this.state = 1;
                this.frame = 0;
            } else {
                this.facing = 1;
                this.state = 1;
                this.frame = 0;
            }
        } else if (this.tileCol > this.homeCol) {
            this.facing = 1;
            this.state = 1;
            this.frame = 0;
        } else if (this.tileCol < this.homeCol) {
            this.facing = 0;
            this.state = 1;
            this.frame = 0;
        } else {
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Returns the attack-range test without rolling or hurting; facing is set left for an offset
     * of zero or more.
     */
    public boolean faceTowardPlayer() {
        boolean result = false;
        int offset = this.posX - (this.player.posX + this.game.cameraX);
        if (offset >= 0) {
            this.facing = 1;
        } else {
            this.facing = 0;
        }

        if (Math.abs(offset) < this.attackRange && this.player.tileRow == this.tileRow && this.player.isIdle()) {
            result = true;
        }

        return result;
    }

    /**
     * Damage is first adjusted by applyTypeBonus using this enemy's attackType and player.weaponType.
     */
    public void takeDamage(int damage, int source) {
        // State 3 is set before damage so a survivor is stunned; e.g. 30 health hit for 40 after
        // the bonus becomes 0 and enters state 4.
        this.state = 3;
        this.frame = 0;
        damage = this.game.applyTypeBonus(damage, this.attackType, this.player.weaponType);
        this.health -= damage;
        if (this.health <= 0) {
            this.health = 0;
            this.state = 4;
        }

        // Damaging this enemy moves the player from state 3 to 4.
        if (this.player.state == 3) {
            this.player.state = 4;
        }

    }
}
