/*
 * Loads a four-layer tile level from a resource and draws it as a scrolling map, with layered
 * overlays, objects and an animated player sprite on top. The layer arrays, camera, tile size and
 * player state are static, so the collision and movement helpers read the same data as the
 * painter. loadLevel must run before any query or paint. loadTileSet must fill tileImages before
 * paintScrolled, because base-tile values index it, and loadSprites supplies the images the other
 * paint methods draw. The base layer is drawn into an off-screen ring buffer one tile larger than
 * the view; only newly exposed tile strips are redrawn as the camera moves, and the buffer is
 * copied to the screen in four pieces.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{

	/**
	 * Every layer is indexed [row][column] and sized [mapHeight][mapWidth]; loadLevel fills them
	 * in file order.
	 */
	private static short[][] baseTiles, overlayTiles, objectMap, logicMap;
	private static Image[] tileImages;
    /**
     * Indexed by levelType 0 to 4; canMoveTo compares the base tile value with this bound.
     */
    static short[] walkableLimits = {27, 118, 64, 77, 27};
	/**
	 * setTargetMarker writes blockedTile into the overlay, and paintOverlay draws only overlay
	 * values below it, so marked cells are not drawn from the tileset.
	 */
	static short blockedTile = 57, spriteSize = 30;
	/**
	 * The tile sizes start at 15 but are replaced by the sizes in each level file's header.
	 */
	static int mapWidth, mapHeight, tileWidth = 15, tileHeight = 15, cameraX, cameraY;

	/**
	 * A last tile column and row of -1 mean the buffer holds nothing yet, which makes
	 * paintScrolled do a full redraw.
	 */
	private static int tileColumn, tileRow, lastPixelX, lastPixelY,
			lastTileColumn, lastTileRow;
	static int viewWidth, viewHeight;

	/**
	 * Ring-buffer origin in tiles: the buffer column and row that hold the top-left visible map
	 * tile.
	 */
	private int offsetX = 0, offsetY = 0;

	private Image levelImage, tilesetImage, netImage, homeImage0, homeImage1,
			treeImage, snowTreeImage;
	/**
	 * Created on the first loadLevel and reused by every later load.
	 */
	private Image bufferImage = null;

	private Graphics bufferGraphics = null;
	private int bufferWidth = 0, bufferHeight = 0, visibleTilesX, visibleTilesY;
	private int cursorX = 0, cursorY = 0;

	private int cursorFrame = 0;
	/**
	 * Holds [column, row] of the logic cell whose value is 0. The scan is row-major, so the last
	 * such cell wins. getPlayerPosition returns this same array.
	 */
	private int[] playerTile = new int[2];

	/**
	 * Holds [column, row] of every logic cell above 0, in row-major order; it is null when there
	 * are none.
	 */
	int[][] spawnPoints;
	private Vector spawnList = new Vector();
	private Vector solidList = new Vector();
	/**
	 * Holds pixel positions [x, y] of object-layer cells with value 0. portals and items below do
	 * the same for values 3 and 4, and each stays null when no cell has its value.
	 */
	private int[][] solidTiles;

	private Vector portalList = new Vector();
	private Vector itemList = new Vector();
	private int[][] portals, items;

    /**
     * Holds [x, y, state] in pixels, created from an object-layer value of 1. State 1 makes the
     * collision checks return false and paintPlayer draw homeImage1, while state 0 animates
     * homeImage0.
     */
    static int[] playerState;
	/**
	 * Each row is an inclusive [low, high] base-tile range per levelType. The rows for types 0 and
	 * 4 are empty, and canMoveTo skips them.
	 */
	private static int[][] animRanges = { {}, { 67, 117 }, { 46, 63 },
			{ 40, 76 }, {} };
	/**
	 * Scratch values shared by the static helpers; the marker and trap calls overwrite rowIndex
	 * and columnIndex.
	 */
	private static int tileValue, rowIndex, columnIndex, levelType;
	private static boolean blocked;

	public final int[] getPlayerPosition() {
		return playerTile;
	}

	/**
	 * The argument is used directly as [column, row] tile indices, with no division by the tile
	 * size as in getOverlayAt.
	 */
	public static int getTileValue(int[] a_pixelPos) {
		// stored values are offset by one
		return logicMap[a_pixelPos[1]][a_pixelPos[0]] - 1;
	}

	public static int getPlayerX() {
		return playerState[0];
	}

	public static int getPlayerY() {
		return playerState[1];
	}

	/**
	 * The 15 is half of the 30-pixel player box used by the collision checks.
	 */
	public static int getPlayerCenterX() {
		return playerState[0] + 15;
	}

	public static int getPlayerCenterY() {
		return playerState[1] + 15;
	}

	/**
	 * Returns false when no player exists or its state is 1; otherwise it tests the pickup's
	 * rectangle against the player's 30×30 box at its pixel position.
	 */
	public static boolean collidesWithPlayer(final Pickup pickup) {
		if (playerState == null) {
        	return false;
        }
        if (playerState[2] == 1) {
            return false;
        }
        final boolean hit = GameUtil.rectsOverlap(pickup.position[0], pickup.position[1], Pickup.width, Pickup.height, playerState[0], playerState[1], 30, 30);
        if (hit) {
            return true;
        }
        return false;
    }
	
	/**
	 * Follows the same rule as collidesWithPlayer, using the bullet's bounds origin and Bullet's
	 * shared width and height.
	 */
	public static boolean collidesWithMonster(final Bullet bullet) {
        if (playerState == null) {
            return false;
        }
        if (playerState[2] == 1) {
            return false;
        }
        final boolean hit = GameUtil.rectsOverlap(bullet.bounds[0], bullet.bounds[1], Bullet.width, Bullet.height, playerState[0], playerState[1], 30, 30);
        if (hit) {
            return true;
        }
        return false;
    }

	/**
	 * Follows the same rule, using the actor's own position and size.
	 */
	public static boolean collidesWithItem(final Actor weaponObject) {
        if (playerState == null) {
            return false;
        }
        if (playerState[2] == 1) {
            return false;
        }
        final boolean touchesItem = GameUtil.rectsOverlap(weaponObject.posX, weaponObject.posY, weaponObject.width, weaponObject.height, playerState[0], playerState[1], 30, 30);
        if (touchesItem) {
            return true;
        }
        return false;
    }

	/**
	 * loadLevel sizes the buffer from this fixed 240×320 view, so these values must be set before
	 * it runs.
	 */
	public TileMap() {
		viewWidth = 240;
		viewHeight = 320;
	}

	/**
	 * Clears every layer, list and the player first, so a read failure partway leaves the unread
	 * layers null and only prints the exception. The buffer sizing after the try block still runs.
	 */
	public final void loadLevel(final String s) {
		logicMap = (objectMap = (overlayTiles = (baseTiles = null)));
		solidTiles = (portals = (items = null));
	    playerState = null;
		spawnList.removeAllElements();
		solidList.removeAllElements();
		portalList.removeAllElements();
		itemList.removeAllElements();
		spawnPoints = null;
		try {
			final InputStream resourceAsStream = TileMap.class.getResourceAsStream(s);
			DataInputStream dataInputStream;
			int n3 = 0;
			(dataInputStream = new DataInputStream(resourceAsStream)).readUnsignedByte();
			mapHeight = dataInputStream.readUnsignedShort();
			mapWidth = dataInputStream.readUnsignedShort();
			tileWidth = dataInputStream.readUnsignedByte();
			tileHeight = dataInputStream.readUnsignedByte();
			baseTiles = new short[mapHeight][mapWidth];
			int n = 0;
			while (n < mapHeight) {
				int n2 = 0;
				while (n2 < mapWidth) {
					baseTiles[n][n2] = dataInputStream.readShort();
					++n2;
				}
				++n;
			}
			// Later layers repeat the header, which is read and discarded, so all four layers must
			// share the first layer's dimensions.
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedByte();
			dataInputStream.readUnsignedByte();
			overlayTiles = new short[mapHeight][mapWidth];
			int n5 = 0;
			while (n5 < mapHeight) {
				int n6 = 0;
				while (n6 < mapWidth) {
					overlayTiles[n5][n6] = dataInputStream.readShort();
					++n6;
				}
				++n5;
			}
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedByte();
			dataInputStream.readUnsignedByte();
			objectMap = new short[mapHeight][mapWidth];
			int n7 = 0;
			while (n7 < mapHeight) {
				int n8 = 0;
				while (n8 < mapWidth) {
					objectMap[n7][n8] = dataInputStream.readShort();
					if (objectMap[n7][n8] == 0) {
						// Positions are in pixels: column 3, row 2 with 15-pixel tiles gives [45,
						// 30].
						solidList.addElement(new int[] { n8 * tileWidth,
								n7 * tileHeight });
					}
					if (objectMap[n7][n8] == 1) {
						// A later cell with value 1 replaces an earlier one, and the state starts
						// at 0.
						playerState = new int[] { n8 * tileHeight,
								n7 * tileWidth, 0 };
					}
					if (objectMap[n7][n8] == 2) {
						// n3 is chosen from the selected stage: stage 1 gives 1, stages 6 and 17
						// give 3, and any other stage gives 4.
						if (BattleScreen.selectedStage == 1) {
							n3 = 1;
						}
						else if (BattleScreen.selectedStage == 6) {
							n3 = 3;
						}
						else if (BattleScreen.selectedStage == 17) {
							n3 = 3;
						}
						else {
							n3 = 4;
						}
						final int[] basePosition = new int[] { n8 * tileHeight,
								n7 * tileWidth, n3 };
					}
					if (objectMap[n7][n8] == 3) {
						portalList.addElement(new int[] { n8 * tileWidth,
								n7 * tileHeight });
					}
					if (objectMap[n7][n8] == 4) {
						itemList.addElement(new int[] { n8 * tileWidth,
								n7 * tileHeight });
					}
					++n8;
				}
				++n7;
			}
			// Each Vector becomes an array only when it is non-empty, so an empty one leaves its
			// array null; paintObjects checks for null.
			if (!solidList.isEmpty()) {
				solidTiles = new int[solidList.size()][];
				int n9 = 0;
				while (n9 < solidList.size()) {
					solidTiles[n9] = (int[])solidList.elementAt(n9);
					++n9;
				}
			}
			if (!portalList.isEmpty()) {
				portals = new int[portalList.size()][];
				int n10 = 0;
				while (n10 < portalList.size()) {
					portals[n10] = (int[])portalList.elementAt(n10);
					++n10;
				}
			}
			if (!itemList.isEmpty()) {
				items = new int[itemList.size()][];
				int n11 = 0;
				while (n11 < itemList.size()) {
					items[n11] = (int[])itemList.elementAt(n11);
					++n11;
				}
			}
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedShort();
			dataInputStream.readUnsignedByte();
			dataInputStream.readUnsignedByte();
			logicMap = new short[mapHeight][mapWidth];
			int n12 = 0;
			while (n12 < mapHeight) {
				int n13 = 0;
				while (n13 < mapWidth) {
					logicMap[n12][n13] = dataInputStream.readShort();
					// A value of 0 marks the player tile and values above 0 become spawn points;
					// negative values are neither.
					if (logicMap[n12][n13] == 0) {
						playerTile[1] = n12;
						playerTile[0] = n13;
					}
					if (logicMap[n12][n13] > 0) {
						spawnList.addElement(new int[] { n13, n12 });
					}
					++n13;
				}
				++n12;
			}
			if (!spawnList.isEmpty()) {
				spawnPoints = new int[spawnList.size()][];
				int n14 = 0;
				while (n14 < spawnList.size()) {
					spawnPoints[n14] = (int[])spawnList.elementAt(n14);
					++n14;
				}
			}
			dataInputStream.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// The buffer is one tile larger than the view in each direction, so a view that is not
		// tile-aligned stays covered. With 240 and 15, this gives (240+0)/15*15+15 = 255 pixels
		// and 17 tiles; the height is rounded up first, so 320 gives (320+14)/15*15+15 = 345
		// pixels and 23 tiles.
		bufferWidth = (viewWidth + viewWidth % tileWidth) / tileWidth * tileWidth + tileWidth;
		bufferHeight = (viewHeight + tileHeight - 1) / tileHeight * tileHeight + tileHeight;
		visibleTilesX = bufferWidth / tileWidth;
		visibleTilesY = bufferHeight / tileHeight;
		if (bufferImage == null) {
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
		}
		bufferGraphics = bufferImage.getGraphics();
		// Forces the next paintScrolled to redraw the whole buffer.
		lastTileColumn = -1;
		lastTileRow = -1;
	}

	/**
	 * Clamps the camera to [0, mapWidth*tileWidth - viewWidth]. With 40 columns of 15 pixels the
	 * bound is 600 - 240 = 360, so 500 becomes 360 and -10 becomes 0. A map narrower than the view
	 * gives a negative camera, because the upper clamp runs last.
	 */
	public static void setCameraPosition(final int cameraX2, final int cameraY2) {
		cameraX = cameraX2;
		cameraY = cameraY2;
		TileMap.cameraX = ((TileMap.cameraX < 0) ? 0 : TileMap.cameraX);
		TileMap.cameraX = ((TileMap.cameraX > mapWidth * tileWidth - viewWidth) ? (mapWidth
				* tileWidth - viewWidth)
				: TileMap.cameraX);
		TileMap.cameraY = ((TileMap.cameraY < 0) ? 0 : TileMap.cameraY);
		TileMap.cameraY = ((TileMap.cameraY > mapHeight * tileHeight - viewHeight) ? (mapHeight
				* tileHeight - viewHeight)
				: TileMap.cameraY);
	}

	/**
	 * Writes a 4×4 tile outline starting one tile up and left of the player's tile. A player at
	 * (45, 30) with 15-pixel tiles is on tile column 3, row 2, so the outline covers columns 2 to
	 * 5 and rows 1 to 4, around the 30-pixel player. A player on the top row or left column
	 * indexes -1 and throws.
	 */
	public static void setTargetMarker() {
		int n = 0, n2 = 0;
		rowIndex = playerState[1] / tileHeight - 1;
		n = (columnIndex = playerState[0] / tileWidth - 1);
		while (n < columnIndex + 4) {
			overlayTiles[rowIndex][n] = TileMap.blockedTile;
			overlayTiles[rowIndex + 3][n] = TileMap.blockedTile;
			++n;
		}
		n2 = rowIndex + 1;
		while (n2 < rowIndex + 3) {
			overlayTiles[n2][columnIndex] = TileMap.blockedTile;
			overlayTiles[n2][columnIndex + 3] = TileMap.blockedTile;
			++n2;
		}
	}

	/**
	 * Clears the same outline to 0 from the current player position, so the player must be where
	 * it was when setTargetMarker ran.
	 */
	public static void clearTargetMarker() {
		int n = 0, n2 = 0;
		rowIndex = playerState[1] / tileHeight - 1;
		n = (columnIndex = playerState[0] / tileWidth - 1);
		while (n < columnIndex + 4) {
			overlayTiles[rowIndex][n] = 0;
			overlayTiles[rowIndex + 3][n] = 0;
			++n;
		}
		n2 = rowIndex + 1;
		while (n2 < rowIndex + 3) {
			overlayTiles[n2][columnIndex] = 0;
			overlayTiles[n2][columnIndex + 3] = 0;
			++n2;
		}
	}

	public static int getLeftOfPlayer() {
		return playerState[0] - tileWidth;
	}

	public static int getAbovePlayer() {
		return playerState[1] - tileHeight;
	}

	/**
	 * The argument is a pixel [x, y], divided by the tile size to find the cell.
	 */
	public static short getOverlayAt(final int[] array) {
		return overlayTiles[array[1] / tileHeight][array[0] / tileWidth];
	}

	public static short getBaseTileAt(final int[] array) {
		return baseTiles[array[1] / tileHeight][array[0] / tileWidth];
	}

	/**
	 * Writes -1 into the overlay, which paintOverlay skips and canMoveTo tests for, and registers
	 * an Overlay at the tile's top-left pixel.
	 */
	public static void placeTrap(final int[] array) {
		TileMap.rowIndex = array[1] / TileMap.tileHeight;
		TileMap.columnIndex = array[0] / TileMap.tileWidth;
		TileMap.overlayTiles[TileMap.rowIndex][TileMap.columnIndex] = -1;
		BattleScreen.addOverlay(new Overlay(
				TileMap.columnIndex * TileMap.tileWidth, TileMap.rowIndex
						* TileMap.tileHeight));
	}

	/**
	 * Returns true only when the base tile is below walkableLimits[levelType] and the overlay cell
	 * is -1. For level types 1 to 3 a base tile inside animRanges then forces false. In level type
	 * 2 (limit 64, range 46 to 63), tile 30 with overlay -1 gives true and tile 50 gives false.
	 */
	public static boolean canMoveTo(final int[] array) {
		blocked = false;
		if (getBaseTileAt(array) < walkableLimits[levelType]
				&& getOverlayAt(array) == -1) {
			blocked = true;
		}
		// tiles inside the level's range are never passable
		if (levelType != 0 && levelType != 4) {
			final int[] array2 = array;
			final boolean b = (tileValue = baseTiles[array2[1] / tileHeight][array2[0]
					/ tileWidth]) >= animRanges[levelType][0]
					&& tileValue <= animRanges[levelType][1];
			if (b) {
				blocked = false;
			}
		}
		return blocked;
	}

	public final void loadSprites() {
		netImage = GameUtil.loadImage("/net.io");
		treeImage = GameUtil.loadImage("/tree.io");
		snowTreeImage = GameUtil.loadImage("/snowTree.io");
		homeImage0 = GameUtil.loadImage("/home0.io");
		homeImage1 = GameUtil.loadImage("/home1.io");
		GameUtil.loadImage("/armsPanel.io");
		// paintOverlay cuts overlay tiles from this sheet, which is laid out 10 tiles per row.
		tilesetImage = GameUtil.loadImage("/2.io");
		tilesetImage.getWidth();
		tilesetImage.getHeight();
		System.gc();
	}

	public static void releaseTiles() {
		tileImages = null;
	}

	/**
	 * Cuts the level sheet row by row, left to right, so tile index k lies at row k / columns and
	 * column k % columns. Cutting stops once the per-type array is full, and the sheet reference
	 * is dropped afterwards.
	 */
	public final void loadTileSet() {
		levelType = GameUtil.levelType;
		if (levelType == 0) {
			tileImages = new Image[46];
			levelImage = GameUtil.loadImage("/1.io");
		}
		else if (levelType == 1) {
			tileImages = new Image[127];
			levelImage = GameUtil.loadImage("/11.io");
		}
		else if (levelType == 2) {
			tileImages = new Image[79];
			levelImage = GameUtil.loadImage("/111.io");
		}
		else if (levelType == 3) {
			tileImages = new Image[92];
			levelImage = GameUtil.loadImage("/1111.io");
		}
		else if (levelType == 4) {
			tileImages = new Image[46];
			levelImage = GameUtil.loadImage("/1.io");
		}
		levelImage.getWidth();
		levelImage.getHeight();
		final Image[] tileImages2 = tileImages;
		final Image image = levelImage;
		final int n5 = image.getWidth() / tileWidth;
		final int n6 = image.getHeight() / tileHeight;
		int n7 = 0;
		int i = 0;
		while (i < n6) {
			int n8 = 0;
			while (n8 < n5) {
				// Arguments are the row i, then the column n8.
				tileImages2[n7] = cropTile(image, i, n8);
				if (++n7 == tileImages2.length) {
					levelImage.getWidth();
					levelImage.getHeight();
					levelImage = null;
					return;
				}
				++n8;
			}
			++i;
		}
		levelImage.getWidth();
		levelImage.getHeight();
		levelImage = null;
	}

	/**
	 * n is the row and n2 the column, so the source is (n2*tileWidth, n*tileHeight). A failure
	 * prints the exception and leaves a null slot.
	 */
	private static Image cropTile(final Image image, final int n, final int n2) {
		Image image2 = null;
		final int n3 = n2 * tileWidth;
		final int n4 = n * tileHeight;
        try {
			image2 = Image.createImage(
					image,
					n3,
					n4,
					tileWidth,
					tileHeight,
					0
					);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return image2;
	}

	private static int abs(final int n) {
		int n2 = n;
		if (n < 0) {
			n2 = -n2;
		}
		return n2;
	}

	/**
	 * True when the rectangle in screen coordinates overlaps the view; the strict comparisons mean
	 * a rectangle that only touches an edge counts as off-screen.
	 */
	public static boolean isOnScreen(final int n, final int n2, final int n3,
			final int n4) {
		if (n + n3 > 0 && n < viewWidth && n2 + n4 > 0 && n2 < viewHeight) {
			return true;
		}
		return false;
	}

	
	/**
	 * The buffer is rebuilt only when the camera crosses a tile boundary; sub-tile movement just
	 * shifts where the buffer is copied.
	 */
	public final void paintScrolled(final Graphics graphics) {
		tileColumn = cameraX / tileWidth;
		tileRow = cameraY / tileHeight;
		if (tileColumn != lastTileColumn || tileRow != lastTileRow) {
			// small scroll: redraw only the newly exposed strips of the ring buffer
			if ((lastTileColumn != -1 || lastTileRow != -1)
					&& abs(tileColumn - lastTileColumn) < visibleTilesX
					&& abs(tileRow - lastTileRow) < visibleTilesY) {
				// The first drawTiles fills the newly exposed rows across the visible columns.
				// Scrolling down from row 10 to row 12 with 23 buffer rows draws rows 33 and 34,
				// since the end bound is exclusive. The direction comes from comparing the camera
				// with the last tile-aligned pixel.
				final int n = tileColumn;
				final int n2 = n + visibleTilesX;
				drawTiles(n, (cameraY > lastPixelY) ? (lastTileRow + visibleTilesY)
						: tileRow, n2, (cameraY > lastPixelY) ? (tileRow + visibleTilesY)
						: lastTileRow);
				// The second strip covers the newly exposed columns over the rows the first strip
				// left out.
				final int n3 = (cameraX > lastPixelX) ? (lastTileColumn + visibleTilesX)
						: tileColumn;
				final int n4 = (cameraX > lastPixelX) ? (tileColumn + visibleTilesX)
						: lastTileColumn;
				drawTiles(n3, (cameraY > lastPixelY) ? tileRow : lastTileRow,
						n4, (cameraY > lastPixelY) ? (lastTileRow + visibleTilesY)
								: (tileRow + visibleTilesY));
				// Adding visibleTilesX before the modulo keeps the result non-negative, because
				// the scroll is known to be smaller than the buffer. Scrolling left by 2 from
				// offset 0 with 17 columns gives (0 - 2 + 17) % 17 = 15.
				offsetX = (offsetX + (tileColumn - lastTileColumn) + visibleTilesX)
						% visibleTilesX;
				offsetY = (offsetY + (tileRow - lastTileRow) + visibleTilesY)
						% visibleTilesY;
			}
			else {
				// A full redraw re-bases the ring, so map column tileColumn lands in buffer column
				// 0.
				offsetX = (offsetY = 0);
				baseOffsetX = tileColumn;
				baseOffsetY = tileRow;
				drawTiles(tileColumn, tileRow, tileColumn + visibleTilesX,
						tileRow + visibleTilesY);
			}
			lastTileColumn = tileColumn;
			lastTileRow = tileRow;
			// The tile-aligned pixel of the first visible tile; lastPixelX - cameraX is the
			// non-positive sub-tile shift used below.
			lastPixelX = tileColumn * tileWidth;
			lastPixelY = tileRow * tileHeight;
		}
		// The ring is reassembled from four blits: the buffer part from the offset to the end goes
		// first on screen, and the wrapped part from 0 to the offset follows it. This blit places
		// the buffer's top-left block at the bottom right.
		drawClipped(graphics, bufferImage, 0, 0, offsetX * tileWidth, offsetY
				* tileHeight, lastPixelX - cameraX + (bufferWidth - offsetX
				* tileWidth), lastPixelY - cameraY + (bufferHeight - offsetY
				* tileHeight));
		drawClipped(graphics, bufferImage, offsetX * tileWidth, 0, bufferWidth
				- offsetX * tileWidth, offsetY * tileHeight, lastPixelX
				- cameraX, lastPixelY - cameraY + (bufferHeight - offsetY
				* tileHeight));
		drawClipped(graphics, bufferImage, 0, offsetY * tileHeight, offsetX
				* tileWidth, bufferHeight - offsetY * tileHeight, lastPixelX
				- cameraX + (bufferWidth - offsetX * tileWidth), lastPixelY
				- cameraY);
		drawClipped(graphics, bufferImage, offsetX * tileWidth, offsetY
				* tileHeight, bufferWidth - offsetX * tileWidth, bufferHeight
				- offsetY * tileHeight, lastPixelX - cameraX, lastPixelY
				- cameraY);
	}

	/**
	 * baseOffsetX and baseOffsetY hold the map column and row put in buffer column and row 0 at
	 * the last full redraw; animFrame cycles from 0 to 3.
	 */
	private int screenX, screenY, animFrame, baseOffsetX, baseOffsetY;

	/**
	 * Scans every overlay cell on each call and skips -1 and values of blockedTile or more. Value
	 * v is the tileset cell at column v % 10, row v / 10: 23 gives column 3, row 2, drawn shifted
	 * by 45 and 30 pixels under a one-tile clip.
	 */
	public final void paintOverlay(final Graphics graphics) {
		int n = 0, n2 = 0;
		n = 0;
		while (n < TileMap.overlayTiles.length) {
			n2 = 0;
			while (n2 < TileMap.overlayTiles[0].length) {
				if (TileMap.overlayTiles[n][n2] != -1 && TileMap.overlayTiles[n][n2] < TileMap.blockedTile) {
					screenX = n2 * tileWidth - cameraX;
					screenY = n * tileHeight - cameraY;
					if (isOnScreen(screenX, screenY, tileWidth, tileHeight)) {
						graphics.setClip(screenX, screenY, tileWidth,
								tileHeight);
						graphics.drawImage(tilesetImage, screenX
								- TileMap.overlayTiles[n][n2] % 10 * tileWidth,
								screenY - TileMap.overlayTiles[n][n2] / 10
										* tileHeight, 0);
					}
				}
				++n2;
			}
			++n;
		}
		GameUtil.resetClip(graphics);
	}

	/**
	 * Each object is tested against the view as a 30×30 box; the anchor passed is 0, which MIDP
	 * treats as top-left.
	 */
	public final void paintObjects(final Graphics graphics) {
		int n = 0;
		GameUtil.resetClip(graphics);
		if (solidTiles != null) {
			int n2 = 0;
			while (n2 < solidTiles.length) {
				screenX = solidTiles[n2][0] - cameraX;
				screenY = solidTiles[n2][1] - cameraY;
				if (isOnScreen(screenX, screenY, 30, 30)) {
					graphics.drawImage(netImage, screenX, screenY, n);
				}
				++n2;
			}
		}
		if (portals != null) {
			int n3 = 0;
			while (n3 < portals.length) {
				screenX = portals[n3][n] - cameraX;
				screenY = portals[n3][1] - cameraY;
				if (isOnScreen(screenX, screenY, 30, 30)) {
					graphics.drawImage(treeImage, screenX, screenY, n);
				}
				++n3;
			}
		}
		if (items != null) {
			int n4 = 0;
			while (n4 < items.length) {
				screenX = items[n4][n] - cameraX;
				screenY = items[n4][1] - cameraY;
				if (isOnScreen(screenX, screenY, 30, 30)) {
					graphics.drawImage(snowTreeImage, screenX, screenY, n);
				}
				++n4;
			}
		}
	}

	

	public final void paintPlayer(final Graphics graphics) {
		if (playerState == null) {
			return;
		}
		GameUtil.resetClip(graphics);
		screenX = playerState[0] - cameraX;
		screenY = playerState[1] - cameraY;
		if (isOnScreen(screenX, screenY, 30, 30)) {
			// homeImage0 is a strip of 30-pixel frames; the clip shows frame animFrame, which
			// advances once per call only while the player is on screen.
			if (playerState[2] == 0) {
				graphics.setClip(screenX, screenY, 30, 30);
				graphics.drawImage(homeImage0, screenX - animFrame
						* 30, screenY, 0);
				GameUtil.resetClip(graphics);
				animFrame++;
				if (animFrame > 3) {
					animFrame = 0;
				}
			}
			else {
				graphics.drawImage(homeImage1, screenX, screenY, 0);
			}
		}
	}

	/**
	 * Draws map columns [n, n3) and rows [n2, n4), with the end bounds clipped to the map size.
	 * Each tile goes to buffer cell (i - baseOffsetX) mod visibleTilesX, corrected for Java's
	 * negative remainder: base 10, column 8 and 17 columns give -2, then 15.
	 */
	private void drawTiles(final int n, final int n2, final int n3,
			final int n4) {
		int n5 = 0;
		int n6 = 0;
		final int n7 = (n3 > mapWidth) ? mapWidth : n3;
		final int n8 = (n4 > mapHeight) ? mapHeight : n4;
		int i = n;
		while (i < n7) {
			if ((n5 = (i - baseOffsetX) % visibleTilesX) < 0) {
				n5 += visibleTilesX;
			}
			int j;
			for (j = n2; j < n8; ++j) {
				if ((n6 = (j - baseOffsetY) % visibleTilesY) < 0) {
					n6 += visibleTilesY;
				}
				// The base tile value indexes tileImages, so it must be below that array's length.
				drawClipped(bufferGraphics, tileImages[baseTiles[j][i]], 0, 0,
						tileWidth, tileHeight, n5 * tileWidth, n6
								* tileHeight);
			}
			++i;
		}
	}

	/**
	 * Copies the n3×n4 region at (n, n2) of the image to (n5, n6) through a clip. A negative
	 * source position fills the region with black instead, and the clip is reset to the buffer
	 * size afterwards.
	 */
	private void drawClipped(final Graphics graphics, final Image image,
			final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6) {
		graphics.setClip(n5, n6, n3, n4);
		if (n >= 0 && n2 >= 0) {
			graphics.drawImage(image, n5 - n, n6 - n2, 20);
		}
		else {
			graphics.setColor(0);
			graphics.fillRect(n5, n6, n3, n4);
		}
		graphics.setClip(0, 0, bufferWidth, bufferHeight);
	}

}
