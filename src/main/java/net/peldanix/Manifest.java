package net.peldanix;

public final class Manifest {
    /**
     * Permission names the app defines, such as the one guarding cloud-to-device messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="net.peldanix.permission.C2D_MESSAGE";
    }
}
