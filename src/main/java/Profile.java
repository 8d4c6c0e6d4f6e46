/**
 * The purchases paid by text message, kept in the record store "purchases": record 1 holds one
 * byte per paid purchase id, each id once.
 */
public final class Profile {

    private static final String STORE = "purchases";

    /**
     * True once purchase i has been paid, in this run or an earlier one.
     */
    static boolean isUnlocked(int i) {
        byte[] ids = SpriteDraw.readWriteRecord(true, null, STORE);
        if (ids != null) {
            for (int k = 0; k < ids.length; k++) {
                if (ids[k] == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records purchase i as paid.
     */
    static void unlock(int i) {
        if (isUnlocked(i)) {
            return;
        }
        byte[] ids = SpriteDraw.readWriteRecord(true, null, STORE);
        if (ids == null) {
            ids = new byte[0];
        }
        byte[] more = new byte[ids.length + 1];
        System.arraycopy(ids, 0, more, 0, ids.length);
        more[ids.length] = (byte) i;
        SpriteDraw.readWriteRecord(false, more, STORE);
    }
}
