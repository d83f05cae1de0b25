package net.peldanix.app;

public class ActivityRequests {
    private static int counter = 123;
    public static int obtainUniqueRequestCode()
    {
        // Post-increment hands out 123, 124 and so on in call order; nothing makes this
        // thread-safe.
        return counter++;
    }

    public static final int REQUEST_CODE_SEND_MAIL_INTENT = obtainUniqueRequestCode();
}
