/*
 * Base class for on-screen enemies. It keeps a position in map pixels, a facing, and an animation
 * cursor made of state and frame. It draws the current frame by assembling parts cut from one
 * sprite sheet. Subclasses fill sheetRects, frameParts and stateFrames, and implement update,
 * onHit and takeDamage, which move state and frame. Painting then reads stateFrames[state][frame],
 * a 1-based frame number; each part of that frame names a 1-based sheet rectangle plus an x,y
 * offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Enemy {
	protected Image image;
	protected int frameWidth;
	protected int attackType;
	protected int type;
	protected int health;
	protected int effect;
	protected int attackRange;

	protected int posX;
	protected int posY;

	protected int edgeMargin;
	protected int frame;
	protected int offsetX;
	protected int offsetY;

	protected int visibleMarginX;
	protected int visibleMarginY;
	protected int moveSpeed;

	protected int facing;	//0x00:right, 0x01:left
	//Related to state
	protected int state;

	protected HaiDaoGameCanvas game;
	protected PlayerCharacter player;

	//Detection range of nearby character
	protected int detectRange;

	//Character position
	protected int homeRow;
	protected int homeCol;
	protected int tileRow;
	protected int tileCol;

	//Used to extract frame from the source image
	int[][] sheetRects;
	//Frame composition
	int[][][] frameParts;
	//Various states
	int[][] stateFrames;

	public Enemy(HaiDaoGameCanvas game, PlayerCharacter player,
				int row, int col, Image image, int type) {
		this.game = game;
		this.player = player;
		this.image = image;

		// Places the enemy at the centre of its tile; with tileSize 16, row 3 gives posY 56.
		posY = row * this.game.tileSize + this.game.tileSize / 2;
		posX = col * this.game.tileSize + this.game.tileSize / 2;

		tileRow = row;
		tileCol = col;
		homeRow = tileRow;
		homeCol = tileCol;
			
		edgeMargin = 30;
		frameWidth = image.getWidth();
	}

	/**
	 * Drawing is skipped when posX,posY lies outside the screen widened by the visible margins,
	 * but tileCol is refreshed on every call.
	 */
	public void paint(Graphics g, int stageX, int stageY) {
		// 当场景在界面中出现的时候再绘制，优化程序，消除不必要的绘制
		if (posX > stageX - visibleMarginX
				&& posX < stageX + game.screenWidth + visibleMarginX
				&& posY > stageY - visibleMarginY
				&& posY < stageY + game.screenHeight + visibleMarginY) {

			if (facing == 1) {
			   drawFrame(g, posX - stageX, posY - stageY);
			} else {
			  drawFrameMirrored(g, posX - stageX, posY - stageY);
			}
		}
		tileCol = posX / game.tileSize;
	}

	public void drawFrameMirrored(Graphics g,int offsetX,int offsetY){
		int currentFrame = stateFrames[state][frame];
	    int[][] parts = frameParts[currentFrame-1];
	    
	    for(int i=0;i<parts.length;i++){
	    	int index = parts[i][0];
	        int[] rect = sheetRects[index-1];
	        // Mirrored parts negate their x offset and subtract the part width, so a part that
	        // extends right of the anchor in drawFrame extends left of it here.
	        g.setClip(offsetX-parts[i][1]+this.offsetX-rect[2], offsetY+parts[i][2]-this.offsetY, rect[2], rect[3]);
	        g.drawRegion(image, rect[0], rect[1], rect[2],rect[3], 
	        		Sprite.TRANS_MIRROR, offsetX-parts[i][1]+this.offsetX-rect[2], offsetY+parts[i][2]-this.offsetY, 0);
	    }
	}
	
	public void drawFrame(Graphics g,int offsetX,int offsetY){
		int currentFrame = stateFrames[state][frame];
	    int[][] parts = frameParts[currentFrame-1];
	    
	    for(int i=0;i<parts.length;i++){
	    	int index = parts[i][0];
	        int[] rect = sheetRects[index-1];
	        // Clips to the part's destination rectangle, then draws the whole sheet shifted back
	        // by the rectangle's origin so only that rectangle shows; rectangle {0,40,69,29} draws
	        // the sheet 40 pixels higher.
	        g.setClip(offsetX+parts[i][1]-this.offsetX, offsetY+parts[i][2]-this.offsetY, rect[2], rect[3]);
	        g.drawImage(image, offsetX+parts[i][1]-rect[0]-this.offsetX, offsetY+parts[i][2]-this.offsetY-rect[1], 0);
	    }
	}
	
	public abstract void update();

	public abstract void onHit();

	public abstract void takeDamage(int damage, int damageType);
}
