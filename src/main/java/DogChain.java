/*
 * Models a hanging chain of image segments, rooted at a tile centre, that the player can catch and
 * swing on. update runs a three-state machine. In state 0 it tests each segment for overlap with
 * the player. On a hit it takes over the player through player.chain and player.state 9, then
 * moves to state 1. States 1 and 2 step through damped swing sequences and rebuild every segment's
 * frame and position from baseX and baseY. State 1 also moves the game camera by the gap between
 * the held segment and the player, and draw culls the segments and mirrors frames 4 to 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DogChain {
	PlayerCharacter player;
	HaiDaoGameCanvas game;
	Image[] frames;
	/**
	 * Column 0 holds a swing frame from 0 to 6, not an image index, and imageIndex converts it.
	 * Columns 1 and 2 hold the top-left world position that draw uses.
	 */
	int[][] segments;// per segment: frame, x, y
	int baseX,baseY;
	/**
	 * Width and height of each of the four images, read at load time; if an image fails to load,
	 * its row stays at 0, 0.
	 */
	int[][] frameSizes;
	int stepIndex, phaseIndex;
	/**
	 * Each row is one phase of a damped swing, 12, 8, 4 and 1 steps long. Frame 0 hangs straight.
	 * Frames 1 to 3 lean further right, because x grows with the segment index. Frames 4 to 6 lean
	 * left as mirrors, so each later phase reaches a smaller angle.
	 */
	int[][] swingSequences = {
			{0,1,2,3, 2,1,0, 4,5,6, 5,4},// I
			{0,1,2,1,0, 4,5,4},// II
			{0,1,0,4},// III
			{0}// IDLE
		};
	/**
	 * Same amplitudes as swingSequences, but each phase swings to the mirrored side first; update
	 * uses this table when the player's facing was not 0 at the grab.
	 */
	int[][] altSwingSequences = {
			{0, 4,5,6, 5,4, 0,1,2,3, 2,1},//I
			{0, 4,5,4, 0,1,2,1},//II
			{0, 4,0,1},//III
			{0}
		};
	int frame=0;
	/**
	 * 0 waits to be grabbed, 1 swings with the player attached, and 2 swings freely until every
	 * phase has played, then returns to 0.
	 */
	int state;
	int leadIndex;
	
	int pathMode;
	/**
	 * Gap from the player to the held segment at the moment of the grab; state 1 subtracts offsetY
	 * each tick so that this vertical gap is kept.
	 */
	int offsetX,offsetY;
	public DogChain(HaiDaoGameCanvas game, PlayerCharacter player, int row, int col,int count) {
		this.game = game;
		this.player = player;
		// Both coordinates are tile centres.
		baseY= row*this.game.tileSize+this.game.tileSize/2;
		baseX= col*this.game.tileSize+this.game.tileSize/2;
		
		segmentCount=count;
		segments = new int[segmentCount][3];
		frames = new Image[4];
		frameSizes = new int[4][2];
		for(int i=0; i<frames.length; i++){
			try{
				frames[i] = Image.createImage("/cane"+i+".png");
				frameSizes[i][0] = frames[i].getWidth();
				frameSizes[i][1] = frames[i].getHeight();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
		// Segments start as a straight column under the tile centre, each one image-0 height
		// lower; with height 16, segment 2 sits at baseY+32.
		for(int i=0;i<segments.length;i++){
			segments[i][0]=0;
			segments[i][1]=baseX;
			segments[i][2]=baseY+i*frameSizes[segments[i][0]][1];
		}
		
		}
	int segmentCount;
	public void draw(Graphics g, int camX, int camY) {
		// Painted from the bottom segment up, so each upper segment covers the one below it. The
		// cull keeps any segment whose top-left corner lies within one image size of the screen.
		for(int i=segments.length-1; i>=0; i--){
			
			int k=imageIndex(i);
			// Frames 4 to 6 give flip 1 and are drawn mirrored.
			int flip=segments[i][0]/4;
			if(segments[i][1] > camX - frameSizes[k][0] &&
					segments[i][1] < camX + game.screenWidth + frameSizes[k][0] &&
					segments[i][2]  > camY - frameSizes[k][1] &&
					segments[i][2] < camY + game.screenHeight+ frameSizes[k][1]){
              int screenX = segments[i][1] -camX;
              int screenY = segments[i][2] -camY;
              g.setClip(screenX, screenY, frameSizes[k][0], frameSizes[k][1]);
      		if(flip==0)
      			g.drawImage(frames[k], screenX, screenY, 0);
      		else
              g.drawRegion(frames[k], 0, 0, frameSizes[k][0], frameSizes[k][1], Sprite.TRANS_MIRROR, screenX, screenY, 0);
			}
		}
	}
	
	/**
	 * Frames 0 to 3 map to images 0 to 3. Mirrored frames 4, 5 and 6 reuse images 1, 2 and 3, for
	 * example 4%4+1 = 1. Any other value yields image 0.
	 */
	public int imageIndex(int index) {
		int n=0;
		int s=segments[index][0];
		switch(s){
		case 0:case 1:case 2:case 3:
			n=s%4;
			break;
		case 4:case 5:case 6:
			n=s%4+1;
			break;
		}
		return n;
	}
	/**
	 * Moves the swing back to an earlier, longer phase, never below 0. stepIndex is kept, and
	 * because earlier rows are longer it still falls inside the row.
	 */
	public void decrementPhase() {
		phaseIndex--;
		if(phaseIndex<=0) {
			phaseIndex=0;
		} 
	}
	public void update() {
    	
        switch (state){
        	case 0:
        		// Only a player in state 10 that is not already on this chain can catch it. Half
        		// the summed sizes are compared with the distance to the player's world position
        		// (screen plus camera) at its vertical middle. An image width of 10 and a
        		// bodyWidth of 20 allow up to 15 horizontally. The first overlapping segment wins.
        		if(player.chain!=this  && player.state==10)
        		for(int i=0;i<segments.length;i++){
        			int absX = Math.abs((player.posX+game.cameraX) - segments[i][1]);
        		    int absY = Math.abs((player.posY+game.cameraY)-player.bodyHeight/2 - segments[i][2]);
        		    int k=imageIndex(i);
        		    if(absX <= (frameSizes[k][0] + player.bodyWidth)/2 && absY <= (frameSizes[k][1] + player.bodyHeight)/2){
        		    	player.chain = this;
        		    	player.frameIndex = 0;
        		    	player.state = 9;
        		    	state=1;
        		    	pathMode=player.facing;
        		        stepIndex = 0; 
        		        phaseIndex=0;
        		        leadIndex=i;
        		        offsetX=segments[leadIndex][1] - (player.posX+game.cameraX);
        		        offsetY=segments[leadIndex][2] - (player.posY+game.cameraY);
        		        game.moveCameraRight(offsetX);
        		        System.out.println("dfsfwsf");
        		        return;
        		    }
        		}
        		break;
            case 1:
            	System.out.println("dddddd");
                // stepIndex is incremented before it is read, so the first frame after a grab is
                // entry 1 of phase 0. Once the last phase is reached it is held there, and the
                // chain stays at frame 0 while the player remains attached.
                if (pathMode== 0) {
                    stepIndex++;
                    if (stepIndex >= swingSequences[phaseIndex].length) {
                        stepIndex = 0;
                        phaseIndex++;
                        if (phaseIndex >= swingSequences.length) {
                            // stay on the last phase
                        	phaseIndex = swingSequences.length - 1;
                        }
                    }
                   frame= swingSequences[phaseIndex][stepIndex];
                } else {
                    // II
                    stepIndex++;
                    if (stepIndex >= altSwingSequences[phaseIndex].length) {
                        stepIndex = 0;
                        phaseIndex++;
                        if (phaseIndex >= altSwingSequences.length) {
                        	phaseIndex = altSwingSequences.length - 1;
                        }
                    }
                    frame= altSwingSequences[phaseIndex][stepIndex];
                }
                switch (frame) {
                    case 0:
                    	for (int i = 0; i < segments.length; i++) {
                			segments[i][0]= 0; 
                	        segments[i][1] = baseX; 
                	        segments[i][2]=baseY +i*frameSizes[segments[i][0]][1] ;
                		}
                        break;
                    case 1:  case 2: case 3:
                    	// Segments above the held one lean by i image sizes each, and the rest
                    	// hang straight from the end of the lean. For example, with leadIndex 2,
                    	// an 8x16 frame-1 image and an image-0 height of 20, segment 3 sits at
                    	// baseX+16, baseY+32+20.
                    	for (int i = 0; i < segments.length; i++) {
                    		if(i<leadIndex){
                    		segments[i][0] = frame; 
                	        segments[i][1] = baseX + i*frameSizes[segments[i][0]%4][0]; 
                	        segments[i][2] = baseY + i*frameSizes[segments[i][0]%4][1];
                    		}
                    		else{
                    		segments[i][0] = 0; 
                    		segments[i][1] = baseX +leadIndex*frameSizes[frame%4][0];
                    		segments[i][2] = baseY + leadIndex*frameSizes[frame%4][1]+(i-leadIndex)*frameSizes[0][1];
                      		}
                    	}
                        break;
                    case 4:  case 5:  case 6:
                    	// Every segment up to and including the held one takes the leaning frame,
                    	// and those below hang straight from the end of the lean.
                    	for (int i = 0; i < segments.length; i++) {
                    		if(i<=leadIndex){
                    		segments[i][0] = frame; 
                    		// The mirrored side extends to the left, hence the subtraction; the
                    		// size uses the same image index that imageIndex gives.
                    		segments[i][1] = baseX - (i*frameSizes[frame%4+1][0]) ;
                	        segments[i][2] = baseY + i*frameSizes[frame%4+1][1];
                    		}
                    		else{
                        		segments[i][0] = 0; 
                        		segments[i][1] = baseX -leadIndex*frameSizes[frame%4+1][0];
                        		segments[i][2] = baseY + leadIndex*frameSizes[frame%4+1][1]+(i-leadIndex)*frameSizes[0][1];
                      		}
                    	}
                        break;
                }
                // The camera is moved by the current gap between the held segment and the player;
                // vertically, the gap recorded at the grab is taken off first.
                int lx, ly;
                lx = segments[leadIndex][1] - (player.posX + game.cameraX);
                ly = segments[leadIndex][2] - (player.posY + game.cameraY)-offsetY;
                game.moveCameraRight(lx);
                game.moveCameraDown(ly);
                break;
            // Past the last phase, this state resets phaseIndex and returns to 0, and the frame
            // then read is entry 0 of phase 0, so the chain is left hanging straight. The whole
            // chain leans here, with no split at leadIndex.
            case 2:
                if (pathMode == 0) {
                    stepIndex++;
                    if (stepIndex >= swingSequences[phaseIndex].length) {
                        stepIndex = 0;
                        phaseIndex++;
                        if (phaseIndex >= swingSequences.length) {
                        	phaseIndex = 0;
                            state = 0;
                        }
                    }
                    frame= swingSequences[phaseIndex][stepIndex];
                } else {
                    // II
                    stepIndex++;
                    if (stepIndex >= altSwingSequences[phaseIndex].length) {
                        stepIndex = 0;
                        phaseIndex++;
                        if (phaseIndex >= altSwingSequences.length) {
                        	phaseIndex = 0;
                            state = 0;
                        }
                    }
                    frame= altSwingSequences[phaseIndex][stepIndex];
                }
                // update segment positions for the current frame
                switch (frame) {
                    case 0:
                    	for (int i = 0; i < segments.length; i++) {
                			segments[i][0]= 0; 
                	        segments[i][1] = baseX; 
                	        segments[i][2]=baseY +i*frameSizes[segments[i][0]][1] ;
                		}
                        break;
                    case 1:  case 2: case 3:
                    	for (int i = 0; i < segments.length; i++) {
                    	segments[i][0] = frame; 
                	    segments[i][1] = baseX + i*frameSizes[segments[i][0]%4][0]; 
                	    segments[i][2] = baseY + i*frameSizes[segments[i][0]%4][1];
                    	}
                        break;
                    case 4:  case 5:  case 6:
                    	for (int i = 0; i < segments.length; i++) {
                    		segments[i][0] = frame; 
                    		segments[i][1] = baseX - (i*frameSizes[frame%4+1][0]) ;
                	        segments[i][2] = baseY + i*frameSizes[frame%4+1][1];
                    	}
                        break;
                }
                break;
        }
    }
}
