/*
 * Flying enemy that hovers near its home height, dives diagonally at the player and climbs back.
 * update dispatches on state: 0 runs behave, whose attackPhase sub-machine (0 watch, 1 dive left,
 * 2 dive right, 3 climb) moves the hawk; 1 plays the strike animation and then sets the climb
 * phase; 2 plays the recoil after damage. State 3 falls toward the player's height, and 4 plays
 * the death frames and removes the hawk from game.enemies. The player's position is always
 * compared after adding game.cameraX and game.cameraY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hawk extends Enemy {
	//Offset coefficient
	int[][] wobbleOffsets = { {0, 0}, {-1, 1}, {0, 2}, {-1, 1} };
	/**
	 * Index into wobbleOffsets, advanced once per paint while state is 0 so the bird bobs through
	 * the four x,y offsets; any other state holds it at 0.
	 */
	int bobIndex;

	//Attack phase
	int attackPhase;

	public Hawk(HaiDaoGameCanvas game, PlayerCharacter player,
						int row, int col, Image image, int type) {
		super(game, player, row, col, image, type);

		// Only type 3 is configured; any other type leaves the stats and animation tables unset.
		switch (type) {
		case 3:
			facing = 0x01;
			attackType = 0x03;
			health = 60;
			effect = 10;
			attackRange = 32;
			detectRange = 130;
			moveSpeed = 7;
			offsetX = 10;
			offsetY = 10;

			visibleMarginX = 32;
			visibleMarginY = 32;

			this.type = type;
			state = 0;
			
			sheetRects = new int[][]{
					{0,0,67,40},
					{0,40,69,29},		
					{69,0,69,53},
					{79,53,67,34},			
					{0,100,85,22},
					{85,87,35,32},
					{146,0,66,80},
					{0,69,79,31},
					{120,87,50,32},
					{170,87,35,33},
				};
			frameParts=new int[][][]{		
				 {{2,-50,0+0},{1,-51,0-40}},	
				 {{8,-52,0-2}},
				 {{3,-50,0-4}},
				 {{4,-49,0+0},{1,-51,0-40}},
				 {{7,-50,0-44}},	
				 {{9,-53,0-8},{10,0-3,0-8}},
				 {{9,-50,0-2},{6,0,0-1}},	
				 {{5,-50,0-11}},
				};
			// Rows are indexed by state (0 hover, 1 strike, 2 recoil, 3 fall, 4 death) and hold
			// 1-based indices into frameParts.
			stateFrames=new int[][]{
		        {1,2,3,6},
		        {4,7},
		        {5},
		        {5,5},
		        {8,8},
				};
			break;
		}
	}

	public void paint(Graphics g, int stageX, int stageY) {
		// 当场景在界面中出现的时候再绘制，优化程序，消除不必要的绘制
		if (posX > stageX - visibleMarginX
				&& posX < stageX + game.screenWidth + visibleMarginX
				&& posY > stageY - visibleMarginY
				&& posY < stageY + game.screenHeight + visibleMarginY) {
			// Update the coefficients
			if (state == 0) {
				bobIndex++;

				if (bobIndex > 3)
					bobIndex = 0;
			} else {
				bobIndex = 0;
			}

			// Here facing 0x00 draws unmirrored and 0x01 mirrored.
			if (facing == 0x00) {
				drawFrame(g, posX - stageX + wobbleOffsets[bobIndex][0], posY - stageY + wobbleOffsets[bobIndex][1]);
			} else {
				drawFrameMirrored(g, posX - stageX + wobbleOffsets[bobIndex][0], posY - stageY + wobbleOffsets[bobIndex][1]);
			}

		}
		// Record the x coordinate that the character is in
		tileCol = posX / game.tileSize;
	}

	public void update() {
		switch (state) {
		case 0:
			behave();
			break;

		case 1:
			strike();
			break;

		case 2:
			recover();
			break;

		case 3:
			moveDown(moveSpeed);

			// The fall ends once posY reaches the player's y, then the death animation starts from
			// frame 0.
			int downTargetY = player.posY + game.cameraY;

			if (posY >= downTargetY) {
				state = 4;
				frame = 0;
			}
			break;

		case 4:
			die();
			break;
		}
	}

	public void onHit() {
		// A hit halves health and starts the fall of state 3, which leads to the death state.
		health /= 2;
		state = 3;
		frame = 0;
	}

	/**
	 * True when the collision value of the tile beside tileRow,tileCol in the facing direction
	 * equals player.targetTile and posX is still inside the edge margin on that side.
	 */
	public boolean hasGroundAhead() {
		boolean hasGround = false;

		if (facing == 0x00) {
			if (game.map.getCollision(tileRow, (tileCol + 1)) == player.targetTile
					&& posX <= game.map.mapCols * game.tileSize - edgeMargin) {
				hasGround = true;
			}

		} else {
			if (game.map.getCollision(tileRow, tileCol - 1) == player.targetTile
					&& posX > edgeMargin) {
				hasGround = true;
			}
		}
		return hasGround;
	}

	public void moveRight(int delta) {
		// At the right edge the position is clamped and the hawk turns to face left (0x01).
		if (posX >= (game.map.mapCols * game.tileSize - edgeMargin)) {
			posX = game.map.mapCols * game.tileSize - edgeMargin;
			facing = 0x01;
		} else {
			posX += delta;
		}
	}

	public void moveDown(int delta) {
		if (posY >= (game.map.mapRows * game.tileSize - edgeMargin)) {
			posY = game.map.mapRows * game.tileSize - edgeMargin;
		} else {
			posY += delta;
		}
	}

	public void moveUp(int delta) {
		if (posY <= edgeMargin) {
			posY = edgeMargin;
		} else {
			posY -= delta;
		}
	}

	public void moveLeft(int delta) {
		if (posX <= edgeMargin) {
			posX = edgeMargin;
			// At the left edge facing is toggled rather than set.
			facing = (facing == 0x00) ? 0x01 : 0x00;
		} else {
			posX -= delta;
		}
	}

	public void patrol() {
		if (hasGroundAhead()) {
			if (facing == 0x00) {
				moveRight(moveSpeed);
			} else {
				moveLeft(moveSpeed);
			}

			frame++;

			if (frame >= stateFrames[state].length) {
				frame = 0;

				if (game.randomInt(2) == 1) {
					state = 0;
					frame = 0;
				}
			}

			if (isPlayerNear()) {
				int targetX = player.posX + game.cameraX;

				if (posX > targetX) {
					if (posX - targetX < attackRange
							&& player.tileRow == tileRow
							&& player.isIdle() && game.randomInt(3) == 0) {
						player.hurt(effect, attackType);
						facing = 0x01;
						state = 2;
						frame = 0;
					}
				} else if (posX < targetX) {
					if (targetX - posX < attackRange
							&& player.tileRow == tileRow
							&& player.isIdle() && game.randomInt(3) == 0) {
						player.hurt(effect, attackType);
						facing = 0x00;
						state = 2;
						frame = 0;
					}
				} else if (player.tileRow == tileRow 
						&& player.isIdle() && game.randomInt(3) == 0) {
					player.hurt(effect, attackType);
					state = 2;
					frame = 0;
				}
			}
		} else {
			state = 0;
			frame = 0;
		}
	}

	public void recover() {
		frame++;

		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
		}
	}

	public void die() {
		frame++;

		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
			// The hawk removes itself only after the last death frame has been counted.
			game.enemies.removeElement(this);
		}
	}

	public void strike() {
		frame++;

		if (frame >= stateFrames[state].length) {
			state = 0;
			frame = 0;
			// After the strike animation the hawk climbs back (phase 3) rather than watching
			// again.
			attackPhase = 3;
			System.out.println("attack");
		}
	}

	public boolean isPlayerNear() {
		boolean detected = false;

		if (Math.abs(posX - (player.posX + game.cameraX)) < detectRange
				&& player.isIdle()) {
			detected = true;
		}

		return detected;
	}

	public void behave() {
		frame++;

		if (frame >= stateFrames[state].length) {
			frame = 0;
		}

		switch (attackPhase) {
		case 0:
			if (isPlayerNear()) {
				int targetX = player.posX + game.cameraX;

				// When the hawk faces away it first turns toward the player and restarts its
				// frame; only when already facing the player can a randomInt(8) draw of 0 start a
				// dive or a climb.
				if (posX > targetX) {
					if (facing == 0x01) {
						if (game.randomInt(8) == 0) {
							// Dives only if the player is lower than the enemy by more than
							// bodyHeight, else starts climbing.
							if ((player.posY + game.cameraY - player.bodyHeight) > posY) {
								attackPhase = 1;
							} else {
								attackPhase = 3;
							}
						}
					} else {
						facing = 0x01;
						frame = 0;
					}
				} else if (posX < targetX) {
					if (facing == 0x00) {
						if (game.randomInt(8) == 0) {

							if ((player.posY + game.cameraY - player.bodyHeight) > posY) {
								attackPhase = 2;
							} else {
								attackPhase = 3;
							}
						}
					} else {
						facing = 0x00;
						frame = 0;
					}
				}
			}
			break;
			
		// Dive phases move down and sideways by moveSpeed on each axis every tick, 7 and 7 for
		// type 3, then test for contact.
		case 1:
			moveDown(moveSpeed);
			moveLeft(moveSpeed);
			tryStrike();
			break;
			
		case 2:
			moveDown(moveSpeed);
			moveRight(moveSpeed);
			tryStrike();
			break;
			
		case 3:
			// The two randomInt(3) calls are separate draws: a first draw of 0 climbs right,
			// otherwise a second draw of 2 climbs left, and any other result leaves the hawk still
			// this tick. Either climb returns to watching once posY reaches the home tile's
			// centre.
			if (game.randomInt(3) == 0) {
				facing = 0x00;
				moveRight(moveSpeed);
				moveUp(moveSpeed);

				if (posY <= (homeRow * game.tileSize + game.tileSize / 2)) {
					attackPhase = 0;
					frame = 0;
				}
			}
			else if(game.randomInt(3) == 2){
				facing = 0x01;
				moveLeft(moveSpeed);
				moveUp(moveSpeed);

				if (posY <= (homeRow * game.tileSize + game.tileSize / 2)) {
					attackPhase = 0;
					frame = 0;
				}
			}
			break;
		}
	}

	public void tryStrike() {
		int deltaX = Math.abs((player.posX + game.cameraX) - posX);
		// Aims at the player's body middle, half a bodyHeight above posY.
		int deltaY = Math.abs((player.posY + game.cameraY - player.bodyHeight / 2) - posY);

		// The contact box is half the summed sizes; with offsetX 10 and a bodyWidth of 20, deltaX
		// may be at most 15 after integer division.
		if (deltaX <= (offsetX + player.bodyWidth) / 2
				&& deltaY <= (offsetY + player.bodyHeight) / 2) {
			player.hurt(effect, attackType);
			state = 1;
			frame = 0;
		} else {
			// A miss that has sunk to bodyHeight above the player's y gives up the dive and climbs
			// back.
			int targetY = player.posY + game.cameraY - player.bodyHeight;

			if (posY >= targetY) {
				attackPhase = 3;
			}
		}
	}

	/**
	 * A dx of 0 counts as facing left; in range needs abs(dx) under attackRange, the same tileRow
	 * and an idle player.
	 */
	public boolean faceTarget() {
		boolean inStrikeRange = false;
		int dx = posX - (player.posX + game.cameraX);

		if (dx >= 0) {
			facing = 0x01;
		} else {
			facing = 0x00;
		}

		if (Math.abs(dx) < attackRange
				&& player.tileRow == tileRow && player.isIdle()) {
			inStrikeRange = true;
		}

		return inStrikeRange;
	}

	public void takeDamage(int damage, int damageType) {
		state = 2;
		frame = 0;

		// Damage is scaled by game.applyTypeBonus using the hawk's attackType and the player's
		// weaponType.
		int damageDealt = game.applyTypeBonus(damage, attackType, player.weaponType);
		health -= damageDealt;

		// Lethal damage clamps health to 0 and replaces the recoil state with the fall.
		if (health <= 0) {
			health = 0;
			state = 3;
		}

		if (player.state == 3)
			player.state = 4;
	}
}
