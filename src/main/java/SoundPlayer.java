import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The purchase dialog of gamePhase 6 and the saved coin balance. Purchases are paid by one text
 * message each: 2 restores the base, 3 revives the hero, 23 adds coins. The 5 key or the right
 * soft key pays, the left soft key declines.
 */
public final class SoundPlayer {

    /**
     * Record store of the coin balance: record 1 is the balance as 4 bytes, high byte first.
     */
    private static final String COIN_STORE = "coins";
    /**
     * Coins that purchase 23 adds; its text says so.
     */
    private static final int COINS = 10;
    /**
     * The dialog texts, padded so that every 10-character row of splitText ends at a word.
     */
    private static final String BASE_TEXT = "База      разрушена.Починить  базу за   одно SMS?";
    private static final String HERO_TEXT = "Танк      уничтожен.Продолжитьбой за    одно SMS?";
    private static final String COIN_TEXT = "Не хватаетмонет.    Купить 10 монет за  одно SMS?";

    private static short item;
    private static boolean sending;
    private static String[][] textGrid;

    /**
     * The saved coin balance, 0 before the first save.
     */
    static int init() {
        byte[] data = SpriteDraw.readWriteRecord(true, null, COIN_STORE);
        if (data == null) {
            return 0;
        }
        return (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
    }

    /**
     * True once purchase i has been paid (Profile).
     */
    static boolean isEnabled(int i) {
        return Profile.isUnlocked(i);
    }

    /**
     * Opens the dialog for purchase id (2, 3 or 23); b is not used.
     */
    static void play(short id, boolean b) {
        item = id;
        sending = false;
        String text = COIN_TEXT;
        if (id == 2) {
            text = BASE_TEXT;
        } else if (id == 3) {
            text = HERO_TEXT;
        }
        String[] lines = SmsHelper.splitText(text, 10);
        textGrid = new String[lines.length][];
        for (int k = 0; k < lines.length; k++) {
            textGrid[k] = new String[lines[k].length()];
            for (int l = 0; l < lines[k].length(); l++) {
                textGrid[k][l] = lines[k].substring(l, l + 1);
            }
        }
    }

    /**
     * Saves n as the coin balance.
     */
    static void playTone(int n) {
        SpriteDraw.readWriteRecord(false, new byte[] {(byte) (n >> 24), (byte) (n >> 16),
                (byte) (n >> 8), (byte) n}, COIN_STORE);
    }

    /**
     * Draws the purchase text, then the two choices or, while the message goes, the sending line.
     */
    static void paint(Graphics g) {
        GameUtil.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        SmsHelper.drawTextGrid(g, textGrid, 0, 0, 0);
        if (sending) {
            g.drawString("Отправка SMS...", 120, 318, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawString("Нет", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Да", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Pays on 5 or the right soft key, declines on the left soft key; while sending, waits for
     * SmsHelper's status to leave 0 (1 paid, anything else unpaid).
     */
    static void update() {
        if (sending) {
            short status = SmsHelper.getStatus();
            if (status != 0) {
                finish(status == 1);
            }
        } else if (GameUtil.isFirePressed() || GameUtil.isSelectPressed()) {
            SmsHelper.initSms((MIDlet) MidletHost.main);
            SmsHelper.prepareSms(String.valueOf(item), String.valueOf(item == 23 ? COINS : 1), item,
                    "", "", "");
            SmsHelper.launch();
            sending = true;
        } else if (GameUtil.isLeftPressed()) {
            finish(false);
        }
    }

    /**
     * Gives what was paid for and records it, then goes back to the phase the dialog came from.
     * A base or hero not paid for fails the stage; coins not paid for go back to the shop.
     */
    private static void finish(boolean paid) {
        if (paid) {
            Profile.unlock(item);
            if (item == 3) {
                BattleScreen.hero.placeAt(BattleScreen.instance.tileMap.getPlayerPosition(), 0);
                Hero.refreshUpgrades();
                // placeAt sets the speed to 3, and a speed pickup still running takes 2 at its end.
                if (BattleScreen.bannerKind == 6) {
                    BattleScreen.hero.speed += 2;
                }
            } else if (item == 2) {
                TileMap.playerState[2] = 0;
            } else {
                BattleScreen.addScore(COINS, true);
                playTone(BattleScreen.score);
            }
        }
        if (paid || item == 23) {
            BattleScreen.gamePhase = BattleScreen.previousPhase;
            BattleScreen.instance.checkBulletTimer();
        } else {
            BattleScreen.instance.onStageFail();
        }
    }
}
