/*
 * Defines a stronger enemy kind. The constructor fills in stats and sprite tables for kind 1, and
 * each update call dispatches on state to one handler for idle, walk, attack, hurt or death. The
 * idle and walk handlers read the player's world position (screen plus camera), tile row and idle
 * flag. From these they walk toward the player, walk back to homeCol or attack through
 * player.hurt, with attacks gated by game.randomInt. takeDamage and onHit lower health, and the
 * death handler removes the enemy from game.enemies once its frames end.
 */
import javax.microedition.lcdui.Image;

public class General extends Enemy{
	public General(HaiDaoGameCanvas game, PlayerCharacter player,int row, int col, Image image, int kind){
		super(game, player, row, col, image, kind);
		
		// Only kind 1 is configured here; other kinds keep the values set by the superclass
		// constructor.
		switch(kind){
		case 1:
			//-----------------General-------------//
			facing = 0;
			attackType = 3; 
			this.health = 200; 
			this.effect = 15;
			this.attackRange = 48; 
			this.detectRange = 130;
			this.moveSpeed = 7; 
			this.offsetX = 0; 
			this.offsetY = 45;
			this.visibleMarginX = 50; 
			this.visibleMarginY = 60; 
			this.type = kind;
			
			/*-------------State--------------*/
			this.state = 0;
			this.sheetRects = new int[][]{
					/*frame 0: 0       */{0,0,52,65},
					/*frame 1: 1       */{52,0,70,65},
					/*frame 2: 2       */{0,65,47,66},
					/*frame 3: 3       */{0,131,39,70},
					/*frame 4: 4       */{47,65,60,42},
					/*frame 5: 5       */{39,131,46,42},
					/*frame 6: 6       */{39,173,49,28},
					/*frame 7: 7       */{107,65,36,40},
					/*frame 8: 8       */{88,145,50,56},
			};// 0:sx 1:sy 2:w 3:h
			this.frameParts = new int[][][]{
				/* 0 */ {{1, -34, -15}},
				/* 1 */ {{3, -28, -16}},
				/* 2 */ {{4, -20, -20}},
				/* 3 */ {{2, -43, -15}},
				/* 4 */ {{5, -25, -20}, {7, -25, +22}},
				/* 5 */ {{7, -25, +22}, {6, -25, -20}},
				/* 6 */ {{9, -30, -6}},
				/* 7 */ {{8, -14, +10}},
			};
			// One row per state, listing frame numbers. The handlers step frame through a row, so
			// the row's length is how many ticks that state lasts, for example two for hurt and
			// two for death.
			this.stateFrames = new int[][]{
			/* 0: IDLE   */ { 2 },
			/* 1: WALK   */ { 1, 2, 3,2},
			/* 2: ATTACK */ { 6, 5, 4},
			/* 3: HURT   */{7,7 },
			/* 4: DEATH  */{8, 8 },
			};
			break;
		}
	}
	public void update() {
        // states: 0 idle, 1 walk, 2 attack, 3 hurt, 4 death
        switch (state) {
            case 0:   updateIdle();   break;
            case 1:    updateWalk();    break;
            case 2: updateAttack(); break;
            case 3:   updateHurt();   break;
            case 4:  updateDeath();  break;
        }
    }
	/**
	 * Halves health with integer division, for example 200 to 100 to 50, and restarts the hurt
	 * animation; it never sets the death state itself.
	 */
	public void onHit() {
        health /= 2;
        state = 3;
        frame = 0;
    }
    /**
     * True when the tile one column ahead in the facing direction has the collision value
     * player.targetTile and posX stays inside the map by edgeMargin. With 20 columns of 24 pixels,
     * facing right allows posX up to 480 minus edgeMargin.
     */
    public boolean hasGroundAhead() {
    	boolean onPlatform=false;
    	// facing: 0 = right, 1 = left
    	if (facing == 0) {
            if (game.map.getCollision(tileRow, tileCol+1)==player.targetTile && posX<=(game.map.mapCols*game.tileSize - edgeMargin))
                onPlatform=true;
		}else{
			if(game.map.getCollision(tileRow, tileCol-1)==player.targetTile && posX>edgeMargin)
                onPlatform=true;		
		}
        return onPlatform;
    }
    /**
     * At the right limit, posX is clamped and the enemy turns left and goes idle instead of
     * moving.
     */
    public void moveForward(int step) {
    	if(posX>=game.map.mapCols*game.tileSize-edgeMargin){
    		posX=game.map.mapCols*game.tileSize-edgeMargin;
    		facing=1;
    		state = 0;
            frame = 0;
    	}
        else
        	posX += step;
    }
    /**
     * At the left limit, facing is flipped rather than set, which turns a left-moving walker to
     * the right.
     */
    public void moveBackward(int step) {
    	if(posX<=edgeMargin){
    		posX=edgeMargin;
    		facing = facing == 0 ? 1 : 0;
    		 state = 0;
             frame = 0;
    	}
    	else
    		posX -= step;
    }
    public void updateWalk() {
        // hasGroundAhead
        if (hasGroundAhead()) {
        	 if (facing == 0) {
        		moveForward(moveSpeed);
             }else{
            	moveBackward(moveSpeed);
             }
            // At the end of each walk cycle, game.randomInt(2) decides whether to stop and idle;
            // the attack test below still runs on the same tick.
            frame++;
            int[] frames = stateFrames[state];
            if (frame >= frames.length) {
                frame = 0;
                if(game.randomInt(2)==1){
                	state = 0;
                	frame = 0;
                }
            }
            if (isPlayerNear()) {
		        int playerX=(player.posX+game.cameraX);
		        if(posX>playerX){
		        	if(posX - playerX < attackRange && player.tileRow==tileRow && player.isIdle()){
		        		if(game.randomInt(3)==0){
		        			player.hurt(effect, attackType);
		        			facing=1;
		        			state = 2;
		        			frame = 0;
		        			}
		        		}
		        	}
		        else if(posX<playerX){
		        		if(playerX-posX < attackRange && player.tileRow==tileRow && player.isIdle()){
		        			if(game.randomInt(3)==0){
		        				player.hurt(effect, attackType);
		        				facing=0;
		        				state = 2;
		        				frame = 0;
		        				}
		        			}
		        		}
		        	else {
		        		if(player.tileRow==tileRow && player.isIdle()){
		        			if(game.randomInt(3)==0){
		        				player.hurt(effect, attackType);
		        				state = 2;
		        				frame = 0;
		        				}
		        			}
		        		}
		        	}
				
        } else {
            state = 0;
            frame = 0;
        }
    }
    public void updateHurt() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            state = 0;
            frame = 0;
        }
    }
    /**
     * Once the death frames run out, the enemy removes itself from game.enemies, which takes two
     * ticks for the row {8, 8}.
     */
    public void updateDeath() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            state = 0;
            frame = 0;
            game.enemies.removeElement(this);
        }
    }
    public void updateAttack() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            state = 0;
            frame = 0;
        }
    }
    /**
     * Near means strictly within detectRange horizontally, on the same tile row, and with the
     * player idle. posX 300 against a player world x of 200 gives 100, which is near for 130.
     */
    public boolean isPlayerNear() {
    	 boolean isNear=false;
        if ((Math.abs(posX - (player.posX+game.cameraX)) < detectRange && player.tileRow==tileRow && player.isIdle())) {
            isNear = true;
        }
        return isNear;
    }
    /**
     * When near, it walks toward a player outside attackRange, may attack one inside it, and walks
     * a random way at equal x. When not near, it walks back toward homeCol by tile column, or
     * stays idle once there.
     */
    public void updateIdle() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            frame = 0;
        }
        if (isPlayerNear()) {
        int playerX=(player.posX+game.cameraX);
        if(posX>playerX){
        	if(posX - playerX >= attackRange ){
        		facing=1;
        		state=1;
        		frame = 0;
        	}
        	else{
        		if(player.tileRow==tileRow && player.isIdle()){
        			if(game.randomInt(3)==0){
        				player.hurt(effect, attackType);
        				facing=1;
        				state = 2;
        				frame = 0;
        			}
        		}
        	}
        }else if(posX<playerX){
        	if(playerX-posX >= attackRange){
        		facing=0;
        		state=1;
        		frame = 0;
        	}
        	else{
        		if(player.tileRow==tileRow && player.isIdle()){
        			if(game.randomInt(3)==0){
        				player.hurt(effect, attackType);
        				facing=0;
        				state = 2;
        				frame = 0;
        			}
        		}
        	}
        }else{
        	if(game.randomInt(2)==0){
        		facing=0;
        		state=1;
        		frame = 0;
        	}else{
        		facing=1;
        		state=1;
        		frame = 0;
        	}
        }
    }else{
        if (tileCol > homeCol) {
    		facing=1;
    		state=1;
    		frame = 0;
        }else if(tileCol < homeCol  ){
        	facing=0;
        	state=1;
    		frame = 0;
        }
        else {
    		state=0;
    		frame = 0;
        }	
    }
}
    /**
     * Turns to face the player, facing left when it stands at or right of the player. It reports
     * whether the player is within attackRange, on the same row and idle.
     */
    public boolean turnTowardPlayer() {
        boolean inRange = false;
        int dist = posX - (player.posX + game.cameraX);
        if (dist >= 0) facing = 1;
        else           facing = 0;
     if (Math.abs(dist) < attackRange && player.tileRow == tileRow && player.isIdle()) {
        inRange = true;
        }
        return inRange;
    }

    @Override
    public void takeDamage(int damage, int damageType) {
        state = 3;
        frame = 0;
        // The damage is scaled by applyTypeBonus with this enemy's attackType and the player's
        // weapon type before it is subtracted.
        int finalDmg = game.applyTypeBonus(damage, attackType, player.weaponType);
        // Death overrides the hurt state set above, and health is clamped at 0.
        health -= finalDmg;
        if (health <= 0) {
            health=0;
            state = 4;
        }
    }

}
