/*
 * Drives the purchase dialog of gamePhase 6 through the running game. Each test starts stage 0
 * with zeroed levels and flags, opens a dialog by losing the hero, wrecking the base or buying
 * with no coins, and confirms with 5. It then checks the phase and the saved records. Paid answers
 * come only while PaidSms is registered for the sms scheme.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/** The purchase dialog of gamePhase 6 and what a paid or unpaid purchase gives. */
class PurchaseTest {

    /** An sms connection whose every message goes through: the only way a purchase comes back paid. */
    static final class PaidSms extends ConnectorAdapter {
        /**
         * Once registered, this serves Connector.open for sms; its message accepts any text and
         * sends without error, so SmsSender reports status 1.
         */
        public Connection open(String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                public Message newMessage(String type) {
                    return new TextMessage() {
                        public void setPayloadText(String data) {
                        }
                    };
                }

                public void send(Message msg) {
                }

                public void close() {
                }
            };
        }
    }

    @BeforeAll
    static void start() throws InterruptedException {
        Game.start();
    }

    private static void forget(String store) {
        try {
            // Deleting a store that does not exist throws, and that case is ignored.
            RecordStore.deleteRecordStore(store);
        } catch (Exception none) {
        }
    }

    private static void play() {
        // Levels and flags are static and outlive each test in this JVM, so each test resets them
        // before starting the stage.
        Arrays.fill(Hero.levels, 0);
        Arrays.fill(Hero.flags, false);
        Game.play(0);
    }

    /** Kills the hero at once and runs play until the dialog opens. */
    private static void loseHero() {
        // Dealing the hero its whole health ends it at once; the loop stops when the phase leaves
        // 1, or after 200 frames.
        BattleScreen.hero.setState(BattleScreen.hero.health);
        for (int i = 0; i < 200 && BattleScreen.gamePhase == 1; i++) {
            Game.frames(1);
        }
    }

    private static void openCoinsDialog() {
        BattleScreen.score = 0;
        Game.tap(Game.RIGHT_SOFT);
        Game.frames(1);
        Game.tap(Game.FIVE);
        Game.frames(1);
    }

    /** Confirms the open dialog and runs frames until SmsSender's answer closes it. */
    private static void confirm() throws InterruptedException {
        Game.tap(Game.FIVE);
        assertEquals(6, BattleScreen.gamePhase, "the dialog waits for the message");
        // The message goes on SmsSender's own thread, so the sleep gives it time, and each frame
        // lets SoundPlayer.update see the status leave 0.
        for (int i = 0; i < 100 && BattleScreen.gamePhase == 6; i++) {
            Thread.sleep(20);
            Game.frames(1);
        }
    }

    private static void newGame() {
        GameUtil.screen = GameUtil.MENU;
        Game.tap(Game.FIVE);
    }

    @Test
    void losingTheHeroOpensTheDialogAndUnpaidFailsTheStage() throws InterruptedException {
        play();
        loseHero();
        assertEquals(6, BattleScreen.gamePhase);
        confirm();
        // No sms connection is registered here, so the send fails and reports -1; for purchase 3,
        // finish then fails the stage, giving phase 2.
        assertEquals(-1, SmsHelper.getStatus());
        assertEquals(2, BattleScreen.gamePhase);
        assertFalse(Profile.isUnlocked(3));

        newGame();
        assertEquals(0, Hero.levels[5]);
    }

    @Test
    void aPaidPurchaseRevivesRestoresTheBaseOrAddsSavedCoinsAndIsRecorded()
            throws InterruptedException {
        PaidSms paid = new PaidSms();
        ImplFactory.registerGCF("sms", paid);
        try {
            play();
            // Level 1 with flag 9 set makes refreshUpgrades equip weapon 4, and the revive must
            // keep it.
            Hero.levels[9] = 1;
            Hero.flags[9] = true;
            Hero.refreshUpgrades(); // weapon 4 equipped, as the shop does
            loseHero();
            confirm();
            assertEquals(1, BattleScreen.gamePhase);
            assertEquals(BattleScreen.hero.getMaxHealth(), BattleScreen.hero.health);
            assertEquals(4, Hero.currentSkill, "the weapon stays equipped");
            Game.frames(5);
            assertEquals(1, BattleScreen.gamePhase);

            // Marking the base destroyed opens the purchase 2 dialog on the next frame.
            TileMap.playerState[2] = 1;
            Game.frames(1);
            confirm();
            assertEquals(1, BattleScreen.gamePhase);
            assertEquals(0, TileMap.playerState[2]);

            openCoinsDialog();
            confirm();
            assertEquals(4, BattleScreen.gamePhase);
            // Purchase 23 adds COINS, 10, to the zeroed score and saves it in the coins store,
            // which init reads back.
            assertEquals(10, BattleScreen.score);
            assertEquals(10, SoundPlayer.init());

            assertTrue(Profile.isUnlocked(2) && Profile.isUnlocked(3) && Profile.isUnlocked(23));
            newGame();
            assertEquals("[0, 0, 0, 0, 0, 1, 1, 1, 1, 1]", Arrays.toString(Hero.levels));
        } finally {
            // Removing the connection and the purchases store lets later tests see every purchase
            // unpaid.
            ImplFactory.unregistedGCF("sms", paid);
            forget("purchases");
        }
    }
}
