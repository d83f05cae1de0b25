package net.peldanix.support;

/**
 * Releases references and resources when the owner is destroyed.
 */
public interface Disposable {
    /**
     * What gets released is left to each implementation.
     */
    void dispose();
}
