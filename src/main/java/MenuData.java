/*
 * Holds the state, wrapped text and images for a menu screen, and opens an application-property
 * URL through the platform. initLayout resets the state and wraps the two intro strings into
 * textLines, and loadMenuImages fills the image fields from resources. openAppUrl works on its own
 * through the running MIDlet.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuData {
	int selectedItem;
	int buttonY;
	int screenHeight;
	Image recommendTitle0;
	Image recommendTitle1;
	Image[] recommendImages = new Image[2];
	/**
	 * Read in step with textLines by index; initLayout wraps one entry per textLines slot, so this
	 * array needs at least that many strings.
	 */
	private String[] introTexts = {
			"\u0413\u043b\u0430\u0432\u0430 \u0421\u0443\u0434\u044c\u0431\u0430 \"\u0421\u0443\u0434\u044c\u0431\u0430 \u043b\u0435\u0433\u0435\u043d\u0434\u0430 - \u0423\u043f\u043b\u043e\u0442\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0435 \u043a\u043e\u043b\u044c\u0446\u043e\" \u0432\u043e\u043a\u0440\u0443\u0433 \u043c\u043e\u043b\u043e\u0434\u043e\u0433\u043e Dhumeau \u043d\u0430\u0447\u0430\u043b\u0430 \u0438\u0437\u0443\u0447\u0430\u0442\u044c \u0442\u0430\u0439\u043d\u0430 \u043f\u0440\u043e\u043f\u0430\u0432\u0448\u0435\u0433\u043e \u043e\u0442\u0446\u0430, \u0442\u043e \u0440\u0443\u043a\u043e\u0432\u043e\u0434\u044f\u0449\u0438\u0435 \u043f\u0440\u0438\u043d\u0446\u0438\u043f\u044b \u0432 \u0441\u0443\u0434\u044c\u0431\u0435 BrightShadow Bot \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u0441\u0442\u0443\u043f\u0438\u0442\u044c \u043d\u0430 \u043f\u0443\u0442\u044c \u043e\u043f\u0430\u0441\u0435\u043d. ",
			"BrightShadow Bot \u043d\u0435\u0442 \u0432\u043e\u0437\u0432\u0440\u0430\u0442\u0430 \u043b\u0438\u043d\u0438\u0438 \u043c\u0435\u0436\u0434\u0443 \u0440\u0430\u0434\u043e\u0441\u0442\u044c\u044e \u0438 \u043f\u0435\u0447\u0430\u043b\u044c\u044e. " };
	String[][] textLines = new String[2][];
	boolean textReady = false;
	boolean linkPending = false;
	int menuState, textX, textY;
	Image downloadImage;
	Image returnImage;

	public final void initLayout() {
		menuState = 0;
		screenHeight = 240;
		// With the fixed height this puts the button at 240 + 68 = 308.
		buttonY = screenHeight + 68;
		int n = 0;
		while (n < textLines.length) {
			textLines[n] = GameUtil.wrapText(introTexts[n], 176);
			++n;
		}
	}

	public final void loadMenuImages() {
		int n = 0;
		while (n < recommendImages.length) {
			// For n = 0 and 1 this loads "/recommend1.io" and "/recommend2.io".
			recommendImages[n] = GameUtil.loadImage("/recommend" + (n + 1) + ".io");
			++n;
		}
		recommendTitle0 = GameUtil.loadImage("/recommendTitle0.io");
		recommendTitle1 = GameUtil.loadImage("/recommendTitle1.io");
		downloadImage = GameUtil.loadImage("/download.io");
		returnImage = GameUtil.loadImage("/return.io");
	}

	/**
	 * Returns true only when s is non-empty, the descriptor has a non-empty property of that name,
	 * and platformRequest returns without throwing; null or empty s returns false, and any
	 * exception is printed and gives false.
	 */
	public static boolean openAppUrl(final String s) {
		boolean b = false;
		if (s != null && !"".equals(s)) {
			try {
				final MIDlet midlet = (MIDlet) MidletHost.main;
				final String appProperty;
				if ((appProperty = midlet.getAppProperty(s)) != null && !""
						.equals(appProperty)) {
					((MIDlet) MidletHost.main).platformRequest(appProperty);
					b = true;
				}
				else {
					b = false;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}
}
