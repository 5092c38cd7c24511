import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map of four short layers of mapRows by mapCols, read from a resource. Tile values are 1-based
 * into tileImage, 0 meaning empty.
 */
public class TileMap {
	Image tileImage;
	Image backgroundImage;
	int tilesPerRow;

	int viewWidth;
	int viewHeight;
	int tileSize;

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
	public void paintBackground(Graphics g, int stageX, int stageY) {
		int x = stageX;
		int y = stageY;

		// Tiles the background horizontally; x 250, width 100, view 176 draws copies 2 to 4.
		int startBounds = x / backgroundWidth;
		int endBounds = (x + viewWidth) / backgroundWidth;

		for (int i = startBounds; i <= endBounds; i++) {
			g.setClip(i * backgroundWidth - x, y, backgroundWidth, backgroundHeight);
			g.drawImage(backgroundImage, i * backgroundWidth - x, y, 0);
		}

	}

	//根据场景的坐标绘制场景和关卡
	public void paintSky(Graphics g, int stageX, int stageY) {
		int x = stageX;
		int y = stageY;
		
		int startBounds = x / backgroundWidth;
		int endBounds = (x + viewWidth) / backgroundWidth;
		// Vertical shift of the sky image per stage; stages outside 1 to 5 keep 30.
		int paddingY=30;
		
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
	public void paintAnimatedLayer(Graphics g, int stageX, int stageY) {
		int x = stageX;
		int y = stageY;

		// Despite the names, startRow and endRow are column indices from x, and startCol and
		// endCol are row indices from y.
		int startRow = x / tileSize;
		int startCol = y / tileSize;
		int endRow = (x + viewWidth) / tileSize;
		int endCol = (y + viewHeight) / tileSize;

		int startX = startRow * tileSize - x;
		int startY = startCol * tileSize - y;

		// animTick runs 0..5; animated tiles swap on even ticks.
		animTick++;

		if (animTick > 5)
			animTick = 0;

		for (int j = startCol, egy = 0; j <= endCol; j++, egy++) {
			for (int i = startRow, egx = 0; i <= endRow; i++, egx++) {
				int mapRow = j;
				int mapCol = i;

				// No bounds check here: the view must lie inside the map, or the last row or
				// column, reached through the inclusive end, overflows the array.
				int tileIndex = groundLayer[mapRow][mapCol];

				if (tileIndex  != 0) {
					tileIndex -= 1;

					switch (level) {
					case 4:
						// Level 4 alternates tiles 12 and 11 with 0 and 1 (0-based) every other
						// tick for a flowing effect.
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

					g.setClip(startX + egx * tileSize, startY + egy
							* tileSize, tileSize, tileSize);
					// Shifts the tile sheet so the clipped cell shows the wanted tile. With 10
					// tiles per row, index 23 is column 3, row 2.
					g.drawImage(tileImage, (startX + egx * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + egy * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//根据场景的坐标绘制装饰图层
	public void paintDecor(Graphics g, int stageX, int stageY) {
		int x = stageX;
		int y = stageY;

		int startRow = x / tileSize;
		int startCol = y / tileSize;
		int endRow = (x + viewWidth) / tileSize;
		int endCol = (y + viewHeight) / tileSize;

		int startX = startRow * tileSize - x;
		int startY = startCol * tileSize - y;

		for (int j = startCol, egy = 0; j <= endCol; j++, egy++) {
			for (int i = startRow, egx = 0; i <= endRow; i++, egx++) {
				int mapRow = j;
				int mapCol = i;
				int tileIndex = decorLayer[mapRow][mapCol];

				if (tileIndex != 0) {
					tileIndex -= 1;

					g.setClip(startX + egx * tileSize, startY + egy
							* tileSize, tileSize, tileSize);
					g.drawImage(tileImage, (startX + egx * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + egy * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//根据场景的坐标绘制静态图层
	public void paintOverlay(Graphics g, int stageX, int stageY) {
		int x = stageX;
		int y = stageY;

		int startRow = x / tileSize;
		int startCol = y / tileSize;
		int endRow = (x + viewWidth) / tileSize;
		int endCol = (y + viewHeight) / tileSize;

		int startX = startRow * tileSize - x;
		int startY = startCol * tileSize - y;

		for (int j = startCol, egy = 0; j <= endCol; j++, egy++) {
			for (int i = startRow, egx = 0; i <= endRow; i++, egx++) {
				int mapRow = j;
				int mapCol = i;
				int tileIndex = overlayLayer[mapRow][mapCol];

				if (tileIndex != 0) {
					tileIndex -= 1;
					g.setClip(startX + egx * tileSize, startY + egy
							* tileSize, tileSize, tileSize);
					g.drawImage(tileImage, (startX + egx * tileSize)
							- tileIndex % tilesPerRow * tileSize,
							(startY + egy * tileSize)
							- tileIndex / tilesPerRow * tileSize, 0);
				}
			}
		}
	}

	//获取某个瓦片的碰撞
	public int getCollision(int col, int row) {
		// Out-of-map coordinates read as 0, so edges act as empty tiles. The first argument is the
		// row.
		if ((col >= mapRows) || (col < 0) || (row >= mapCols) || (row < 0))
			return 0;
		return collisionLayer[col][row];
	}

	//设置某个瓦片为碰撞
	public void setCollision(int col, int row, int value) {
		// Writes outside the map are ignored.
		if ((col >= mapRows) || (col < 0) || (row >= mapCols) || (row < 0))
			return;
		collisionLayer[col][row] = (short) value;
	}

	public void loadMap(int page, int stage) {
		// Resource name is "map" plus page and stage with no separator, so page 1 stage 12 and
		// page 11 stage 2 both give "map112".
		InputStream is = getClass().getResourceAsStream(
				"map" + page + stage);
		DataInputStream data = new DataInputStream(is);
		try {
			// File layout: start x, start y, columns, rows, then four full layers in row-major
			// order, all big-endian shorts.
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

			// Images reload only when missing or the page changes; level is updated first so the
			// next load can skip.
			if(backgroundImage==null||tileImage==null||this.level!=page){
				this.level=page;
				tileImage = game.loadImage("/map" + page + ".png");
				tilesPerRow = tileImage.getWidth() / tileSize;
				
				//背景的宽和高，一般是背景图片的宽和高
				backgroundImage = game.loadImage("/bg" + page + ".png");
				backgroundWidth = backgroundImage.getWidth();
				backgroundHeight = backgroundImage.getHeight();
			}	

			// The start position is passed as y then x.
			game.loadStage(page, playerStartTileY, playerStartTileX);

		} catch (Exception e) {
			// Any read failure is only printed; layers may then be partly filled.
			e.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
