/*
 * Moves a type 2 enemy vertically in its home column. update steps posY down by moveSpeed until
 * tileRow is more than attackRange rows below homeRow, then up until it reaches homeRow - 1,
 * checking contact with the idle player on each step. paint draws a line from the home tile to the
 * current row plus the current image cell. paint is also where tileRow and tileCol are recomputed,
 * so update's turn tests rely on paint having run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spider extends Enemy {

    public Spider(HaiDaoGameCanvas game, PlayerCharacter player, int row, int col, Image image, int type) {
        super(game, player, row, col, image, type);

        switch (type) {
            case 2:
                // Starts with facing 1, which in this class means moving up.
                this.facing = 1;
                this.attackType = 3;
                this.health = 15;
                this.effect = 5;
                this.attackRange = 7;
                this.detectRange = 128;
                this.moveSpeed = 7;
                this.offsetX = 15;
                this.offsetY = 15;
                this.visibleMarginX = 30;
                this.visibleMarginY = 30;
                this.type = type;
                this.state = 0;

                break;
        }

    }

    public void paint(Graphics graphics, int viewX, int viewY) {
        if (this.posX > viewX - this.visibleMarginX &&
                this.posX < viewX + this.game.screenWidth + this.visibleMarginX &&
                this.posY > viewY - this.visibleMarginY &&
                this.posY < viewY + this.game.screenHeight + this.visibleMarginY) {
            // Adds half of visibleMarginX (15 here) to the home column's left edge, in screen
            // coordinates.
            int lineX = this.homeCol * this.game.tileSize - viewX + this.visibleMarginX / 2;
            int lineY = this.homeRow * this.game.tileSize - viewY;
            // vertical line from the home tile to the current row
            graphics.setColor(16777215);
            // Resets the clip to the whole screen first, so the line is not cut by the sprite clip
            // set below on the previous paint.
            graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            graphics.drawLine(lineX, lineY, lineX, this.tileRow * this.game.tileSize - viewY);
            // Clips to a visibleMarginX by visibleMarginY box centred on posX, posY. The image is
            // then shifted left by visibleMarginX on odd frames, so the box shows the second cell;
            // frame 3 shifts it by 30 pixels.
            graphics.setClip(this.posX - this.visibleMarginX / 2 - viewX, this.posY - this.visibleMarginY / 2 - viewY, this.visibleMarginX, this.visibleMarginY);
            graphics.drawImage(this.image, this.posX - this.visibleMarginX / 2 - viewX - this.frame % 2 * this.visibleMarginX, this.posY - this.visibleMarginY / 2 - viewY, 0);
        }

        this.tileCol = this.posX / this.game.tileSize;
        this.tileRow = this.posY / this.game.tileSize;
    }

    public void update() {
        switch (this.state) {
            case 0:
                ++this.frame;
                // frame runs from 0 to 5, so the two cells alternate on every update.
                if (this.frame > 5) {
                    this.frame = 0;
                }

                if (this.facing == 0) {
                    this.moveDown(this.moveSpeed);
                    // With attackRange 7, a spider whose homeRow is 2 turns upward once tileRow
                    // reaches 10, and turns down again at row 1.
                    if (this.tileRow - this.homeRow > this.attackRange) {
                        this.facing = 1;
                    }

                    if (this.player.isIdle()) {
                        this.checkPlayerHit();
                    }
                } else {
                    this.moveUp(this.moveSpeed);
                    if (this.tileRow <= this.homeRow - 1) {
                        this.facing = 0;
                    }

                    if (this.player.isIdle()) {
                        this.checkPlayerHit();
                    }
                }
        }

    }

    public void checkPlayerHit() {
        // Overlap test against half-extents. dy is measured from the player's vertical middle,
        // posY + cameraY minus half of bodyHeight. With offsetX 15 and bodyWidth 20, the
        // horizontal limit is 17 by integer division.
        int dx = Math.abs(this.player.posX + this.game.cameraX - this.posX);
        int dy = Math.abs(this.player.posY + this.game.cameraY - this.player.bodyHeight / 2 - this.posY);
        if (dx <= (this.offsetX + this.player.bodyWidth) / 2
                && dy <= (this.offsetY + this.player.bodyHeight) / 2) {
            this.player.hurt(this.effect, this.attackType);
        }
    }

    public void moveDown(int step) {
        // Clamps at the bottom map edge less edgeMargin.
        if (this.posY >= this.game.map.mapRows * this.game.tileSize - this.edgeMargin) {
            this.posY = this.game.map.mapRows * this.game.tileSize - this.edgeMargin;
        } else {
            this.posY += step;
        }

    }

    public void moveUp(int step) {
        // Clamps at edgeMargin.
        if (this.posY <= this.edgeMargin) {
            this.posY = this.edgeMargin;
        } else {
            this.posY -= step;
        }

    }

    /**
     * Removed at once with no death animation, since update has no dying state.
     */
    public void onHit() {
        this.health = 0;
        this.game.enemies.removeElement(this);
    }

    /**
     * There is no stun state here; only health and removal change.
     */
    public void takeDamage(int damage, int source) {
        damage = this.game.applyTypeBonus(damage, this.attackType, this.player.weaponType);
        this.health -= damage;
        if (this.health <= 0) {
            this.health = 0;
            this.game.enemies.removeElement(this);
        }

        // Damaging this enemy moves the player from state 3 to 4.
        if (this.player.state == 3) {
            this.player.state = 4;
        }

    }
}
