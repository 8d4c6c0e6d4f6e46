/*
 * Static helper for centred text grids and for SMS sending. initSms creates the SMS library object
 * once and must run before prepareSms, which dereferences it. prepareSms requests the message data
 * for an index and composes sendText and sendTo. launch sets status to 0 and hands both to a new
 * SmsSender. status starts at -1, and other code reports progress through setStatus and reads it
 * with getStatus.
 */
import com.qq.sms.QQSMS;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SmsHelper {

    /**
     * The grid cell is the width of the sample character and the height of the small system font.
     */
    private static int tipCharWidth = Font.getFont(0, 0, 8).charWidth('\u56fd');
    private static int tipCharHeight = Font.getFont(0, 0, 8).getHeight();
    /**
     * 17 is Graphics.TOP | Graphics.HCENTER, so each string is anchored at its top centre.
     */
    private static int tipTopLeft = 17;
    private static short status = -1;
    private static QQSMS sms = null;
    private static String sendTo = "";
    private static String sendText = "";

    // Centers a grid of up to 10 characters per row on a 240x320 screen.
    public static void drawTextGrid(Graphics g, String[][] armages, int i, int j, int tipChar) {
        int xOff;
        // Shift binds looser than minus, so this is (240 - 9 * w) / 2. With centred anchors and w
        // = 12 it gives 66, and ten columns centred from 66 to 174 span 60 to 180 around 120.
        xOff = 240 - 10 * SmsHelper.tipCharWidth + SmsHelper.tipCharWidth >> 1;
        int yOff;
        // Centres the rows vertically: three rows of height 14 give (320 - 42) / 2 = 139.
        yOff = 320 - armages.length * SmsHelper.tipCharHeight >> 1;
        for (int k = 0; k < armages.length; k++) {
            for (int l = 0; l < armages[k].length; l++) {
                g.drawString(armages[k][l], xOff + l * SmsHelper.tipCharWidth, yOff + k * SmsHelper.tipCharHeight, SmsHelper.tipTopLeft);
            }
        }
    }

    // Splits the text into lines of 10 characters; lineLength is not used.
    public static String[] splitText(String s, int lineLength) {
        String text[];
        int start;
        start = 0;
        int end = 10;
        int lineCount;
        lineCount = 0;
        int length;
        // Text of up to 10 characters comes back as a single line. Longer text gets length / 10
        // lines rounded up, so 23 characters give lines of 10, 10 and 3.
        if ((length = s.length()) <= 10) {
            (text = new String[1])[0] = s;
            return text;
        }
        lineCount = length / 10;
        if (length % 10 != 0) {
            lineCount++;
        }
        text = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            // Clamps only the last line, whose end would otherwise pass the string's length.
            if (end > length) {
                end = length;
            }
            text[i] = s.substring(start, end);
            start += 10;
            end += 10;
        }

        return text;
    }

    public static void initSms(MIDlet midlet) {
        if (sms == null) {
            sms = new QQSMS(midlet);
        }
    }

    public static void setStatus(short s) {
        status = s;
    }

    public static short getStatus() {
        return status;
    }

    public static void launch() {
        status = 0;
        new SmsSender(sendTo, sendText);
    }

    public static void prepareSms(String msg, String s, int smsIndex, String smmsMsg, String code1, String code2) {
        String smsData[] = sms.requestSMS(smsIndex);
        String channelFirst = sms.getChannelFirst();
        String channelSecond = sms.getChannelSecond();
        String interChannel = sms.getInterChannel();
        String term = sms.getTerm();
        String qq = sms.getQQ();
        // Fields are joined with single spaces in a fixed order, with code2 appearing twice.
        // requestSMS must return at least two entries: the first leads the text and the second is
        // the destination.
        sendText = (new StringBuffer()).append(smsData[0]).append(" ").append(smmsMsg).append(" ").append(code1).append(" ").append(code2).append(" ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" ").append(msg).append(" ").append(s).append(" ").append(code2).toString();
        sendTo = smsData[1];
    }

}
