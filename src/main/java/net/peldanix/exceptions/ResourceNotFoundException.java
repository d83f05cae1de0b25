/*
 * A checked exception that carries only a message string and no cause.
 */
package net.peldanix.exceptions;

public class ResourceNotFoundException extends Exception {

    private static final long serialVersionUID = -5654633347834272015L;

    public ResourceNotFoundException(String message) {
        super(message);
    }

}
