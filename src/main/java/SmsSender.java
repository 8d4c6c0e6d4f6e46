public final class SmsSender {
    public SmsSender(String to, String text) {
    }
}
