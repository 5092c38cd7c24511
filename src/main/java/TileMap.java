/*
 * Holds a tile map of four equal-sized short layers (ground, decor, collision, overlay) plus a
 * tileset and a background image. It draws these for a view whose top-left corner is the map-pixel
 * position x,y. loadMap reads a map resource, sets the layers and the map size, loads the stage
 * images when needed, and then passes the player's start tile to game.loadStage. Painting and
 * collision lookups rely on the fields that loadMap sets. Layer cells hold 1-based tileset
 * indices, with 0 meaning empty.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	Image tileImage;
	Image backgroundImage;
	int tilesPerRow;

	int viewWidth;
	int viewHeight;
	int tileSize;

	/**
	 * The ground layer is drawn by paintAnimatedLayer, which swaps some of its indices on
	 * alternating ticks.
	 */
	short[][] groundLayer;
	short[][] decorLayer;
	short[][] collisionLayer;
	short[][] overlayLayer;

	int mapCols;
	int mapRows;

	HaiDaoGameCanvas game;

	//背景的宽和高，一般是背景图片的宽和高
	int backgroundWidth;
	int backgroundHeight;
	//适用于流动动画
	int animTick;
	/**
	 * Stage whose images are loaded; loadMap compares against it to skip reloading, and
	 * paintAnimatedLayer chooses its tile swaps by it.
	 */
	int level = 1;
	//关卡
	
	public TileMap(HaiDaoGameCanvas game, int viewWidth, int viewHeight, int tileSize) {
		this.game = game;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileSize = tileSize;
	}

	public void loadBackground() {
		backgroundImage = game.loadImage("/bg1.png");
		backgroundWidth = backgroundImage.getWidth();
		backgroundHeight = backgroundImage.getHeight();
	}

	//根据场景的坐标绘制场景
	public void paintBackground(Graphics g, int x, int y) {
		// Repeats the background horizontally; with backgroundWidth 240, x 300 and viewWidth 240,
		// copies 1 and 2 are drawn at -60 and 180.
		int startBounds = x / backgroundWidth;
		int endBounds = (x + viewWidth) / backgroundWidth;

		for (int i = startBounds; i <= endBounds; i++) {
			g.setClip(i * backgroundWidth - x, y, backgroundWidth, backgroundHeight);
			g.drawImage(backgroundImage, i * backgroundWidth - x, y, 0);
		}

	}

	//根据场景的坐标绘制场景和关卡
	public void paintSky(Graphics g, int x, int y) {
		int startBounds = x / backgroundWidth;
		int endBounds = (x + viewWidth) / backgroundWidth;
		int paddingY=30;
		
		// paddingY lifts the background further per stage; stages other than 1 to 5 keep 30.
		switch(game.stage){
		case 1:
			paddingY=30;
			break;
		case 2:
			paddingY=15;
			break;
		case 3:
			paddingY=15;
			break;
		case 4:
			paddingY=0;
			break;
		case 5:
			paddingY=0;
			break;
		}
		
		for (int i = startBounds; i <= endBounds; i++) {
			g.setClip(i * backgroundWidth - x, 0 - y-paddingY, 
					backgroundWidth, backgroundHeight);
			g.drawImage(backgroundImage, i * backgroundWidth - x, 0 - y-paddingY, 0);
		}
	}

	//根据场景的坐标绘制动画图层
	public void paintAnimatedLayer(Graphics g, int x, int y) {
		// endCol and endRow are inclusive so partly visible tiles on the right and bottom are
		// drawn; the view must stay inside the map because the layer arrays are indexed directly.
		int startCol = x / tileSize;
		int startRow = y / tileSize;
		int endCol = (x + viewWidth) / tileSize;
		int endRow = (y + viewHeight) / tileSize;

		int startX = startCol * tileSize - x;
		int startY = startRow * tileSize - y;

		// animTick steps once per call through 0 to 5, so the even-tick swaps alternate with each
		// painted frame.
		animTick++;

		if (animTick > 5)
			animTick = 0;

		for (int mapRow = startRow, viewRow = 0; mapRow <= endRow; mapRow++, viewRow++) {
			for (int mapCol = startCol, viewCol = 0; mapCol <= endCol; mapCol++, viewCol++) {

				int tileIndex = groundLayer[mapRow][mapCol];

				if (tileIndex  != 0) {
					tileIndex -= 1;

					// Only levels 4 and 5 swap tile indices; other levels draw stored indices
					// unchanged.
					switch (level) {
					case 4:
						if (animTick % 2 == 0) {
							if (tileIndex == 12)
							   tileIndex = 0;

							if (tileIndex == 11)
							   tileIndex = 1;
						}
						break;

					case 5:
						if (animTick % 2 == 0) {
							if (tileIndex == 31)
							   tileIndex = 34;

							if (tileIndex == 32) 
							   tileIndex = 33;
						} else {
							if (tileIndex == 47) { 
							   tileIndex = 55;
							}

							if (tileIndex == 48) 
							   tileIndex = 54;
						}
						break;
					}

					// Each cell is clipped to its tileSize square and the whole tileset is drawn
					// shifted so that tile column index % tilesPerRow and row index / tilesPerRow
					// lands in it; with tilesPerRow 8, a stored 11 becomes index 10, column 2, row
					// 1.
					g.setClip(startX + viewCol * tileSize, startY + viewRow
							* tileSize, tileSize, tileSize);
					g.drawImage(tileImage, (startX + viewCol * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + viewRow * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//根据场景的坐标绘制装饰图层
	public void paintDecor(Graphics g, int x, int y) {
		int startCol = x / tileSize;
		int startRow = y / tileSize;
		int endCol = (x + viewWidth) / tileSize;
		int endRow = (y + viewHeight) / tileSize;

		int startX = startCol * tileSize - x;
		int startY = startRow * tileSize - y;

		for (int mapRow = startRow, viewRow = 0; mapRow <= endRow; mapRow++, viewRow++) {
			for (int mapCol = startCol, viewCol = 0; mapCol <= endCol; mapCol++, viewCol++) {
				int tileIndex = decorLayer[mapRow][mapCol];

				if (tileIndex != 0) {
					tileIndex -= 1;

					g.setClip(startX + viewCol * tileSize, startY + viewRow
							* tileSize, tileSize, tileSize);
					g.drawImage(tileImage, (startX + viewCol * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + viewRow * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//根据场景的坐标绘制静态图层
	public void paintOverlay(Graphics g, int x, int y) {
		int startCol = x / tileSize;
		int startRow = y / tileSize;
		int endCol = (x + viewWidth) / tileSize;
		int endRow = (y + viewHeight) / tileSize;

		int startX = startCol * tileSize - x;
		int startY = startRow * tileSize - y;

		for (int mapRow = startRow, viewRow = 0; mapRow <= endRow; mapRow++, viewRow++) {
			for (int mapCol = startCol, viewCol = 0; mapCol <= endCol; mapCol++, viewCol++) {
				int tileIndex = overlayLayer[mapRow][mapCol];

				if (tileIndex != 0) {
					tileIndex -= 1;
					g.setClip(startX + viewCol * tileSize, startY + viewRow
							* tileSize, tileSize, tileSize);
					g.drawImage(tileImage, (startX + viewCol * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + viewRow * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//获取某个瓦片的碰撞
	public int getCollision(int row, int col) {
		// Out-of-map coordinates read as 0, so edges act as empty tiles.
		if ((row >= mapRows) || (row < 0) || (col >= mapCols) || (col < 0))
			return 0;
		return collisionLayer[row][col];
	}

	//设置某个瓦片为碰撞
	public void setCollision(int row, int col, int value) {
		// Writes outside the map are ignored, and value is narrowed to short.
		if ((row >= mapRows) || (row < 0) || (col >= mapCols) || (col < 0))
			return;
		collisionLayer[row][col] = (short) value;
	}

	public void loadMap(int stage, int pass) {
		// Resource name is "map" plus stage and pass with no separator, so stage 1 pass 12 and
		// stage 11 pass 2 both give "map112".
		InputStream is = getClass().getResourceAsStream(
				"map" + stage + pass);
		// The resource is read as big-endian shorts: player start tile x and y, column count and
		// row count, then each layer row by row in the order ground, decor, collision, overlay.
		DataInputStream data = new DataInputStream(is);
		try {
			short playerStartTileX = data.readShort();
			short playerStartTileY = data.readShort();
			mapCols = data.readShort();
			mapRows = data.readShort();

			groundLayer = new short[mapRows][mapCols];

			for (int i = 0; i < mapRows; i++) 
				for (int j = 0; j < mapCols; j++) 
					groundLayer[i][j] = data.readShort();

			decorLayer = new short[mapRows][mapCols];

			for (int i = 0; i < mapRows; i++) 
				for (int j = 0; j < mapCols; j++) 
					decorLayer[i][j] = data.readShort();

			collisionLayer = new short[mapRows][mapCols];

			for (int i = 0; i < mapRows; i++) 
				for (int j = 0; j < mapCols; j++) 
					collisionLayer[i][j] = data.readShort();

			overlayLayer = new short[mapRows][mapCols];

			for (int i = 0; i < mapRows; i++) 
				for (int j = 0; j < mapCols; j++) 
					overlayLayer[i][j] = data.readShort();

			// Images reload only when missing or the stage changes; level is updated first so the
			// next load can skip.
			if(backgroundImage==null||tileImage==null||this.level!=stage){
				this.level=stage;
				tileImage = game.loadImage("/map" + stage + ".png");
				// tilesPerRow is the tileset width divided by tileSize, so leftover pixel columns
				// are never addressed.
				tilesPerRow = tileImage.getWidth() / tileSize;
				
				//背景的宽和高，一般是背景图片的宽和高
				backgroundImage = game.loadImage("/bg" + stage + ".png");
				backgroundWidth = backgroundImage.getWidth();
				backgroundHeight = backgroundImage.getHeight();
			}	

			// The start tile is passed row first, as y then x.
			game.loadStage(stage, playerStartTileY, playerStartTileX);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A read failure is printed and the layers already assigned stay in place; the stream
			// is closed either way.
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
