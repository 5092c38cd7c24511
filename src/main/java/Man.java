/*
 * Sets kind-0 stats and sprite tables in the constructor, then advances one state handler per
 * update call. Each tick it looks for an idle player on its own tile row and walks toward it or
 * back to homeCol. It strikes through player.hurt when the player is within attackRange and
 * game.randomInt allows. Damage through takeDamage is scaled by game.applyTypeBonus, and at 0
 * health the death frames play before the enemy removes itself from game.enemies.
 */
import javax.microedition.lcdui.Image;

/**
 * Weaker enemy (60 health) with the same state machine as General, but a hit from onHit kills
 * it outright.
 */
public class Man extends Enemy{
	public Man(HaiDaoGameCanvas game, PlayerCharacter player,int row, int col, Image image, int kind){
		super(game, player, row, col, image, kind);
		
		// Only kind 0 gets values here; any other kind is left as the superclass constructor set
		// it.
		switch(kind){
		case 0:
			//-----------------General-------------//
			facing = 0;
			attackType = 3; 
			this.health = 60; 
			this.effect = 20;
			this.attackRange = 48; 
			this.detectRange = 100;
			this.moveSpeed = 7; 
			this.offsetX = 0; 
			this.offsetY = 45;
			this.visibleMarginX = 50; 
			this.visibleMarginY = 60; 
			this.type = kind;
			
			/*-------------State--------------*/
			this.state = 0;
			this.sheetRects = new int[][]{
			/* src=1 */ {0,0,36,46},
			/* src=2 */ {36,0,27,46},
			/* src=3 */ {63,0,25,46},
			/* src=4 */ {1,46,34,34},
			/* src=5 */ {35,46,35,38},
			/* src=6 */ {70,46,28,34},
			/* src=7 */ {88,0,37,38},
			/* src=8 */ {125,0,22,38},
			/* src=9 */ {98,38,33,37},
			/* src=10 */{98,75,32,13},
			};// 0:sx 1:sy 2:w 3:h
			this.frameParts = new int[][][]{
				/* 0 */ {{1, -19, 4}},
				/* 1 */ {{2, -13, 4}},
				/* 2 */ {{3, -13, 4}},
				/* 3 */ {{9, -19, 0}, {10, -19, +37}},
				/* 4 */ {{8, -9, 12}, {7, -9-37, 12}},
				/* 5 */ {{8, -9, 12}, {5, -9-35, 12}},
				/* 6 */ {{10, -19, +37}, {4, -19+3, +0}},
				/* 7 */ {{6, -14, 16}},
			};
			// Each state's row gives the frames it cycles through; its length sets how many ticks
			// the hurt, death and attack states last before the handlers change state.
			this.stateFrames = new int[][]{
			/* 0: IDLE   */ { 1},
			/* 1: WALK   */ {1, 3, 2,3},
			/* 2: ATTACK */ { 4, 5, 6},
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
            case 1: updateWalk();    break;
            case 2: updateAttack(); break;
            case 3:   updateHurt();   break;
            case 4:  updateDeath();  break;
        }
    }
	/**
	 * Bypasses takeDamage and the hurt state. The two death frames play, and updateDeath removes
	 * the enemy on the second tick after.
	 */
	public void onHit() {
        health=0;
        state = 4;
        frame = 0;
    }
    /**
     * Walkable means the next column in the facing direction has the collision value
     * player.targetTile and posX has not reached the edgeMargin limit of the map.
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
     * At the right map limit, posX is clamped, the enemy faces left and goes idle.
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
     * At the left map limit, posX is clamped, facing flips and the enemy goes idle.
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
            // Each finished walk cycle can end the walk if game.randomInt(2) returns 1; the player
            // check below still runs on the same tick.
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
    public void updateDeath() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            state = 0;
            frame = 0;
            game.enemies.removeElement(this);
        }
    }
    /**
     * Lasts three ticks, one per entry of {4, 5, 6}, then returns to idle; player.hurt was already
     * called when the state was entered.
     */
    public void updateAttack() {
        frame++;
        int[] frames = stateFrames[state];
        if (frame >= frames.length) {
            state = 0;
            frame = 0;
        }
    }
    public boolean isPlayerNear() {
    	 boolean isNear=false;
        // detectRange is 100 here, so this enemy notices the player later than General does at
        // 130.
        if ((Math.abs(posX - (player.posX+game.cameraX)) < detectRange && player.tileRow==tileRow && player.isIdle())) {
            isNear = true;
        }
        return isNear;
    }
    
    /**
     * The idle frame counter wraps on the one-entry row. Depending on distance and row, the enemy
     * either approaches the player, attacks, picks a random direction at equal x, or heads back
     * toward homeCol.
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
     * Dist at or above 0 means the enemy is at or right of the player, so it turns left. The
     * result is true only inside attackRange on the same row with the player idle.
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
        // A health of 60 falls to 0 or below once the scaled damage reaches 60, and then state 4
        // replaces the hurt state.
        int finalDmg = game.applyTypeBonus(damage, attackType, player.weaponType);
        health -= finalDmg;
        if (health <= 0) {
            health=0;
            state = 4;
        }
    }

}
