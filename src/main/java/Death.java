/*
 * Runs a type 0 enemy through the same five-state cycle as Bear: update sends state 0 to think, 1
 * to walk, 2 to idle, 3 to pause and 4 to die. Each handler wraps frame at the length of the
 * current stateFrames row. Decisions compare posX with the player's x plus cameraX, against
 * detectRange and attackRange, to chase, attack via player.hurt, or walk back to homeCol. onHit is
 * fatal at once, while takeDamage stuns and kills only when health runs out; die then takes the
 * enemy out of game.enemies.
 */
import javax.microedition.lcdui.Image;

public class Death extends Enemy {

    /**
     * Only type 0 sets stats; other types are left as super(...) configured them.
     */
    public Death(HaiDaoGameCanvas game, PlayerCharacter player, int row, int col, Image image, int type) {
        super(game, player, row, col, image, type);

        switch (type) {
            case 0:
                this.facing = 0;
                this.attackType = 3;
                this.health = 60;
                this.effect = 20;
                // With attackRange 48 and detectRange 100, think chases when the player is 48 to
                // 99 pixels away and may strike when closer.
                this.attackRange = 48;
                this.detectRange = 100;
                this.moveSpeed = 7;
                this.offsetX = 20;
                this.offsetY = 45;
                this.visibleMarginX = 50;
                this.visibleMarginY = 60;
                this.type = type;
                this.state = 0;
                this.sheetRects = new int[][]{{0, 0, 43, 47}, {43, 0, 38, 49}, {81, 0, 35, 28}, {83, 28, 32, 17}, {116, 0, 37, 29}, {116, 29, 40, 28}, {0, 47, 42, 47}, {43, 49, 38, 47}, {81, 57, 45, 36}};
                this.frameParts = new int[][][]{
                        {{1, 0, 3}},
                        {{2, 0, 1}},
                        {{7, -2, 3}},
                        {{8, 0, 3}},
                        {{3, 2, 5}, {4, 4, 33}},
                        {{4, 0, 33}, {5, -6, 4}},
                        {{4, 4, 33}, {6, 3, 5}},
                        {{9, 0, 14}}
                };
                // think has a single frame and walk loops 4; idle after an attack lasts 3 calls,
                // and both the hit pause and death last 2.
                this.stateFrames = new int[][]{{1}, {1, 2, 3, 2}, {4, 7, 5}, {4, 4}, {8, 8}};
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
     * Kills outright: health is zeroed and the death state starts, so die removes the enemy 2
     * update calls later whatever health it had.
     */
    public void onHit() {
        this.health = 0;
        this.state = 4;
        this.frame = 0;
    }

    /**
     * The tile checked sits one column ahead in the facing direction: tileCol + 1 for facing 0 and
     * tileCol - 1 for facing 1.
     */
    public boolean canAdvance() {
        boolean result = false;
        if (this.facing == 0) {
            // Advancing needs the neighbouring tile's collision to equal player.targetTile and
            // the position to stay inside the bound.
            if (this.game.map.getCollision(this.tileRow, this.tileCol + 1) == this.player.targetTile && this.posX <= this.game.map.mapCols * this.game.tileSize - this.edgeMargin) {
                result = true;
            }
        } else if (this.game.map.getCollision(this.tileRow, this.tileCol - 1) == this.player.targetTile && this.posX > this.edgeMargin) {
            result = true;
        }

        return result;
    }

    /**
     * Clamped at the right limit, the enemy turns to face left and drops back to think with frame
     * 0.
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

    /**
     * At the left limit facing flips instead of being set; this turns the enemy right, because
     * walk only moves left while facing is 1.
     */
    public void moveLeft(int step) {
        if (this.posX <= this.edgeMargin) {
            this.posX = this.edgeMargin;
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

            // The walking frame wraps after 4 steps, and randomInt(2) returning 1 then ends the
            // walk, though an attack below can still override it this tick.
            ++this.frame;
            if (this.frame >= this.stateFrames[this.state].length) {
                this.frame = 0;
                if (this.game.randomInt(2) == 1) {
                    this.state = 0;
                    this.frame = 0;
                }
            }

            // Each side of the player uses the same test: inside attackRange, same tileRow, player
            // idle and randomInt(3) returning 0. An equal x skips the range test and keeps the
            // current facing.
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
            // The way ahead is blocked, so the next update runs think.
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Stays stunned for state 3's 2 frames, then thinks again.
     */
    public void pause() {
        ++this.frame;
        if (this.frame >= this.stateFrames[this.state].length) {
            this.state = 0;
            this.frame = 0;
        }

    }

    /**
     * Only after state 4's frames are exhausted is the enemy removed from game.enemies; until then
     * update keeps calling die.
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
     * Uses the absolute horizontal gap, so either side counts, and also needs the same row and an
     * idle player.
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

        // A gap of 70 is at least attackRange, so the enemy walks toward the player. A gap of 20
        // leads to an attack only when the random roll succeeds; otherwise it stays in state 0.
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
     * offset is posX minus the player's x plus cameraX. Zero or more faces left and a negative
     * value faces right; the result reports only attack range, row and idle status.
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
     * A non-fatal hit leaves state 3 set. Health at or below 0 is clamped to 0 and state 4
     * replaces it; e.g. 60 health hit for 75 after applyTypeBonus ends at 0 and dies.
     */
    public void takeDamage(int damage, int source) {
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
