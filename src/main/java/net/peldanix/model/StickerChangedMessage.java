/*
 * Has no fields or methods; an instance carries only its type.
 */
package net.peldanix.model;

public class StickerChangedMessage {
}
