import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class SpriteDraw {
	public static int flipX = 8192, flipY = 16384, noTransform = 0,
			rotate180 = 180, rotate270 = 270, rotate90 = 90,
			rotateMirror = 8282, rotateMirrorTurn = 0x5a | flipY;
	private static DirectGraphics directGraphics = null;

	static {
		new Random();
	}

	/**
	 * n7 is the transform code. The 90-degree rotations swap the clip's width and height, and each
	 * case converts the source rectangle into the offset of the transformed image.
	 */
	public static void drawTransformed(final Graphics graphics,
			final Image image, final int n, final int n2, final int n3,
			final int n4, final int n5, final int n6, final int n7) {
		if (n7 == 0 || n7 == SpriteDraw.flipX
				|| n7 == SpriteDraw.flipY || n7 == SpriteDraw.rotate180) {
			graphics.setClip(n5, n6, n3, n4);
		}
		else if (n7 == SpriteDraw.rotate90 || n7 == SpriteDraw.rotate270
				|| n7 == SpriteDraw.rotateMirror
				|| n7 == SpriteDraw.rotateMirrorTurn) {
			graphics.setClip(n5, n6, n4, n3);
		}
		int n8 = 0, n9 = 0;
		if (n7 == 0) {
			graphics.drawImage(image, n5 - n, n6 - n2, 20);
		}
		else {
			directGraphics = DirectUtils.getDirectGraphics(graphics);
			if (n7 == SpriteDraw.flipX) {
				n8 = image.getWidth() - n - n3;
				n9 = n2;
			}
			else if (n7 == SpriteDraw.flipY) {
				n8 = n;
				n9 = image.getHeight() - n2 - n4;
			}
			else if (n7 == SpriteDraw.rotate90) {
				n8 = n2;
				n9 = image.getWidth() - n - n3;
			}
			else if (n7 == SpriteDraw.rotate180) {
				n8 = image.getWidth() - n - n3;
				n9 = image.getHeight() - n2 - n4;
			}
			else if (n7 == SpriteDraw.rotate270) {
				n8 = image.getHeight() - n2 - n4;
				n9 = n;
			}
			else if (n7 == SpriteDraw.rotateMirror) {
				n8 = image.getHeight() - n2 - n4;
				n9 = image.getWidth() - n - n3;
			}
			else if (n7 == SpriteDraw.rotateMirrorTurn) {
				n8 = n2;
				n9 = n;
			}
			directGraphics.drawImage(image, n5 - n8, n6 - n9, 20, n7);
		}
	}

	/**
	 * When b is true, this reads record 1 and returns it, or null if the store is empty. When b is
	 * false, it deletes the store and then writes array as record 1. Errors are swallowed, and a
	 * write always returns null.
	 */
	public static final byte[] readWriteRecord(final boolean b,
			final byte[] array, final String s) {
		byte[] array2 = null;
		if (array != null || b) {
			if (!b) {
				try {
					RecordStore.deleteRecordStore(s);
				}
				catch (Exception ex) {
				}
			}
			RecordStore open = null;
			try {
				open = RecordStore.openRecordStore(s, true);
				if (open.getNumRecords() == 0) {
					if (!b) {
						open.addRecord(array, 0, array.length);
					}
				}
				else if (b) {
					array2 = open.getRecord(1);
				}
				else {
					open.setRecord(1, array, 0, array.length);
				}
				open.closeRecordStore();
			}
			catch (Exception ex2) {
				// The store is closed also when reading or writing failed.
				try {
					open.closeRecordStore();
				}
				catch (Exception ex3) {
				}
			}
		}
		return array2;
	}

	/**
	 * Reads a .mdat or .fdat table: a row count, then for each row its length and that many
	 * shorts. Returns null if the resource cannot be read.
	 */
	public static short[][] loadTable(final String name) {
		short[][] table = null;
		try {
			final DataInputStream in = new DataInputStream(SpriteDraw.class
					.getResourceAsStream(name));
			table = new short[in.readShort()][];
			for (int i = 0; i < table.length; i++) {
				table[i] = new short[in.readShort()];
				for (int j = 0; j < table[i].length; j++) {
					table[i][j] = in.readShort();
				}
			}
			in.close();
		}
		catch (Exception ex) {
		}
		return table;
	}

	/**
	 * Reads a .pdat module table: a count, then that many shorts (x, y, width, height of each
	 * module in the sheet). Returns null if the resource cannot be read.
	 */
	public static short[] loadShorts(final String name) {
		short[] array = null;
		try {
			final DataInputStream in = new DataInputStream(SpriteDraw.class
					.getResourceAsStream(name));
			array = new short[in.readShort()];
			for (int i = 0; i < array.length; i++) {
				array[i] = in.readShort();
			}
			in.close();
		}
		catch (Exception ex) {
		}
		return array;
	}

	/**
	 * Cuts every module of the table out of the sheet, one image per module.
	 */
	public static Image[] buildFrames(final Image sheet, final short[] modules) {
		final Image[] parts = new Image[modules.length / 4];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = Image.createImage(sheet, modules[i * 4],
					modules[i * 4 + 1], modules[i * 4 + 2], modules[i * 4 + 3], 0);
		}
		return parts;
	}

	/**
	 * Draws a frame (parts of module, dx, dy, transform) from cut modules, each part at x + dx,
	 * y + dy; a transformed part goes through drawTransformed. The frame's offsets already place
	 * it around (x, y), so anchor and flip are not used. The clip is left as it was.
	 */
	public static void draw(final Image[] parts, final Graphics g,
			final short[] frame, final short[] modules, final int x,
			final int y, final int anchor, final boolean flip) {
		final int clipX = g.getClipX(), clipY = g.getClipY(),
				clipW = g.getClipWidth(), clipH = g.getClipHeight();
		for (int i = 0; i < frame.length; i += 4) {
			final int m = frame[i];
			if (frame[i + 3] == 0) {
				g.drawImage(parts[m], x + frame[i + 1], y + frame[i + 2], 20);
			}
			else {
				drawTransformed(g, parts[m], 0, 0, modules[m * 4 + 2],
						modules[m * 4 + 3], x + frame[i + 1], y + frame[i + 2],
						frame[i + 3]);
				g.setClip(clipX, clipY, clipW, clipH);
			}
		}
	}

	/**
	 * Draws a frame straight from the sheet: every part goes through drawTransformed with its
	 * module rectangle, at x + dx, y + dy. Anchor and flip are not used, as in the other draw.
	 * The clip is left as it was.
	 */
	public static void draw(final Graphics g, final Image sheet,
			final short[] frame, final short[] modules, final int x,
			final int y, final int anchor, final boolean flip) {
		final int clipX = g.getClipX(), clipY = g.getClipY(),
				clipW = g.getClipWidth(), clipH = g.getClipHeight();
		for (int i = 0; i < frame.length; i += 4) {
			final int m = frame[i] * 4;
			drawTransformed(g, sheet, modules[m], modules[m + 1],
					modules[m + 2], modules[m + 3], x + frame[i + 1],
					y + frame[i + 2], frame[i + 3]);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
