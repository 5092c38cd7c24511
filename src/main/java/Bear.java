/*
 * Drives a ground enemy through five states that update dispatches: 0 think, 1 walk, 2 idle after
 * an attack, 3 pause after a hit and 4 die. Each state handler advances frame and wraps it at the
 * length of the current stateFrames row, so those rows set how long each state lasts. think and
 * walk compare posX with the player's x plus cameraX. From that they chase, return to homeCol, or
 * call player.hurt and enter state 2. takeDamage and onHit enter state 3, takeDamage enters state
 * 4 at zero health, and die then removes the enemy from game.enemies. facing 0 moves right and 1
 * moves left.
 */
import javax.microedition.lcdui.Image;

public class Bear extends Enemy {

    /**
     * Only type 1 is configured; any other type keeps what super(...) set.
     */
    public Bear(HaiDaoGameCanvas game, PlayerCharacter player, int row, int col, Image image, int type) {
        super(game, player, row, col, image, type);

        switch (type) {
            case 1:
                this.facing = 0;
                this.attackType = 3;
                this.health = 80;
                this.effect = 20;
                this.attackRange = 110;
                this.detectRange = 130;
                this.moveSpeed = 7;
                this.offsetX = 55;
                this.offsetY = 95;
                this.visibleMarginX = 100;
                this.visibleMarginY = 60;
                this.type = type;
                this.state = 0;
                this.sheetRects = new int[][]{{0, 0, 95, 59}, {95, 0, 95, 59}, {190, 0, 88, 59}, {0, 59, 95, 59}, {95, 60, 92, 58}, {187, 59, 114, 46}, {0, 118, 125, 59}, {190, 105, 111, 80}};
                this.frameParts = new int[][][]{
                        {{1, 0, 41}},
                        {{2, 0, 41}},
                        {{4, 0, 41}},
                        {{5, 8, 42}},
                        {{3, 8, 41}},
                        {{6, 0, 54}},
                        {{7, -35, 41}},
                        {{8, -17, 20}}
                };
                // Row i belongs to state i, and its length is how many update calls the state
                // lasts: walk cycles 4, idle 3, pause 2, and die 2 before removal.
                this.stateFrames = new int[][]{{3}, {1, 3, 2, 3}, {4, 8, 7}, {5, 5}, {6, 6}};

                break;
        }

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
     * Halves health by integer division (80 to 40, 41 to 20) and starts the hit pause; unlike
     * takeDamage it never moves to state 4.
     */
    public void onHit() {
        this.health /= 2;
        this.state = 3;
        this.frame = 0;
    }

    public boolean canAdvance() {
        boolean result = false;
        if (this.facing == 0) {
            // Moving is allowed only when the next tile's collision value equals
            // player.targetTile and the position is within the limit.
            if (this.game.map.getCollision(this.tileRow, this.tileCol + 1) == this.player.targetTile && this.posX <= this.game.map.mapCols * this.game.tileSize - this.edgeMargin) {
                result = true;
            }
        } else if (this.game.map.getCollision(this.tileRow, this.tileCol - 1) == this.player.targetTile && this.posX > this.edgeMargin) {
            result = true;
        }

        return result;
    }

    /**
     * At or past the right limit posX snaps to mapCols * tileSize - edgeMargin, and the enemy
     * turns left and goes back to think; e.g. 20 columns of 16 pixels and an edgeMargin of 10 give
     * 310.
     */
    public void moveRight(int step) {
        if (this.posX >= this.game.map.mapCols * this.game.tileSize - this.edgeMargin) {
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
            // Toggled rather than set; walk calls moveLeft only while facing is 1, so this turns
            // the enemy right.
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
            if (this.frame >= this.stateFrames[this.state].length) {
                this.frame = 0;
                // A finished walk cycle returns to think only when randomInt(2) gives 1; either
                // way the attack checks below still run this tick and can replace the state with
                // 2.
                if (this.game.randomInt(2) == 1) {
                    this.state = 0;
                    this.frame = 0;
                }
            }

            // A strike needs the player within attackRange on the same row and idle, plus
            // randomInt(3) returning 0; the enemy then faces the player and enters state 2.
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
            // canAdvance failed, because either the tile ahead does not match or posX is at the
            // left bound, so think chooses again next tick.
            this.state = 0;
            this.frame = 0;
        }

    }

    public void pause() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
        }

    }

    public void die() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
            // Removal happens once state 4's row runs out, which is 2 update calls for this type.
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
     * The distance is absolute, so the player may be on either side; think and walk both gate
     * their chase and attack logic on this result.
     */
    public boolean isNearPlayer() {
        boolean result = false;
        if (Math.abs(this.posX - (this.player.posX + this.game.cameraX)) < this.detectRange
                && this.player.tileRow == this.tileRow
                && this.player.isIdle()) {
            result = true;
        }

        return result;
    }

    public void think() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.frame = 0;
        }

        // Inside detectRange but at least attackRange away, the enemy chases. With 130 and 110, a
        // gap of 120 starts a walk toward the player, while a gap of 90 can only lead to an
        // attack, and a failed roll leaves it in state 0.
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
     * A tie (offset 0) faces left; there is no random roll and no hurt call, only the in-range
     * test.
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

    public void takeDamage(int damage, int source) {
        // The hit pause is set first so a survivor plays state 3. Adjusted damage that takes
        // health to 0 or below clamps it to 0 and switches to state 4; e.g. 80 health minus 100
        // leaves 0.
        this.state = 3;
        this.frame = 0;
        damage = this.game.applyTypeBonus(damage, this.attackType, this.player.weaponType);
        this.health -= damage;
        if (this.health <= 0) {
            this.health = 0;
            this.state = 4;
        }

    }
}
