public final class Profile {
    static boolean isUnlocked(int i) { return false; }
}
