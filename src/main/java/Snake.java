import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that stays in place and hits when the player is close; only type 0 is set up.
 */
public class Snake extends Enemy {

	public Snake(HaiDaoGameCanvas game, PlayerCharacter player,
							int row, int col, Image image, int type) {
		super(game, player, row, col, image, type);

		// Only type 0 gets stats; other types keep the values Enemy's constructor set.
		switch (type) {
		case 0:
			facing = 0x00;
			attackType = 0x03;
			health = 30;
			effect = 10;
			attackRange = 64;
			detectRange = 130;
			moveSpeed = 8;
			offsetX = 15;
			offsetY = -2;

			visibleMarginX = 50;
			visibleMarginY = 20;

			this.type = type;
			state = 0;
			
			sheetRects = new int[][]{
					{0,0,16,19},
					{0,19,16,19},
					{16,0,16,18},
					{32,0,17,18},
					{16,19,15,18},
					{0,38,16,19},
					{16,38,15,19},
					{0,57,40,24},
					{31,19,40,24},
					{40,57,31,23},
					{0,81,48,15},
				};
			// Each dy is written as 0 minus a height; part 11 is 15 high and uses 0-15.
			frameParts=new int[][][]{
	        {{1,0,0-19},{3,15,0-19},{4,31,0-19}},
	        {{3,15,0-19},{5,31,0-19},{7,0,0-19}},
	        {{6,0,0-19},{3,15,0-19},{4,31,0-19}},
	        {{3,15,0-19},{5,31,0-19},{7,0,0-19}},
	        {{9,0,0-24}},	
	        {{8,0,0-24}},
	        {{1,0,0-19},{10,16,0-24}},	
	        {{11,0,0-15}},
				};
			// Rows are states: 0 idle, 1 dying, 2 recover, 3 strike.
			stateFrames=new int[][]{
		        {1,2,3,4},
		        {8,8,8},
		        {1,1,5,5},
		        {6,7}
				};
			break;
		}
	}

	// Paint the enemy on the screen
	public void paint(Graphics g, int stageX, int stageY) {
		// When the scene appears in the interface, it will be drawn, and unnecessary drawing will be eliminated
		if (posX > stageX - visibleMarginX
				&& posX < stageX + game.screenWidth + visibleMarginX
				&& posY > stageY - visibleMarginY
				&& posY < stageY + game.screenHeight + visibleMarginY) {

			if (facing == 0x00) {
				drawFrame(g, posX - stageX, posY - stageY);
			} else {
				drawFrameMirrored(g, posX - stageX, posY - stageY);
			}
		}
		tileCol = posX / game.tileSize;
	}

	/**
	 * This numbering differs from Man and Scorpion: here 1 is dying, not walking, and any value
	 * outside 0 to 3 does nothing.
	 */
	public void update() {
		// Switch enemy state
		switch (state) {
		case 0:
			behave();
			break;
		case 1:
			die();
			break;
		case 2:
			recover();
			break;
		case 3:
			strike();
			break;
		}
	}

	public void onHit() {
		// One hit kills outright, bypassing takeDamage.
		health = 0;
		state = 1;
		frame = 0;
	}

	public void recover() {
		frame++;

		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
		}
	}

	/**
	 * A strike lasts 2 ticks; the hurt was already dealt when it began.
	 */
	public void strike() {
		frame++;

		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
		}
	}

	/**
	 * faceTarget runs every idle tick, so the snake turns toward the player even when it does not
	 * strike.
	 */
	public void behave() {
		// The idle row has 4 frames, so frame loops 0 to 3.
		frame++;

		if (frame >= stateFrames[state].length) {
			frame = 0;
		}

		// The hurt is applied at the start of the strike animation, with a 1-in-3 chance each tick
		// while in range.
		if (faceTarget() && game.randomInt(3) == 0) {
			player.hurt(effect, attackType);
			frame = 0;
			state = 3;
		}
	}

	// Face the player and check whether it is within attack range
	public boolean faceTarget() {
		boolean result = false;
		int dx = posX - (player.posX + game.cameraX);

		// dx of 0 counts as the player being on the left.
		if (dx >= 0) {
			facing = 0x01;
		} else {
			facing = 0x00;
		}

		// In range needs horizontal distance under attackRange, the player's tileRow equal to this
		// tileRow, and the player idle.
		if (Math.abs(dx) < attackRange
				&& player.tileRow == tileRow
				&& player.isIdle()) {
			result = true;
		}
		return result;
	}

	public void die() {
		frame++;

		// When the death state is completed, the corpse is removed from play
		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
			game.enemies.removeElement(this);
		}
	}

	/**
	 * Any damage first plays recover; reaching 0 health switches to dying instead.
	 */
	public void takeDamage(int damage, int damageType) {
		// Recover replaces a strike already in progress and lasts 4 ticks before idling.
		state = 2;
		frame = 0;
		int damageDealt;
		damageDealt = game.applyTypeBonus(damage, attackType,
				player.weaponType);
		// For example, with health 30 and an adjusted damage of 10, the third hit brings health to
		// 0 and starts dying.
		health -= damageDealt;
		if (health <= 0) {
			health = 0;
			state = 1;
		}

		// Moves the player out of state 3 into state 4 after a hit lands.
		if (player.state == 3) {
			player.state = 4;
		}
	}
}
