/*
 * Marks a sticker-creation step that adds nothing to StickerFragment's behaviour.
 */
package net.peldanix.app.sticker.create.fragment;

public class ResizePhotoFragment extends StickerFragment {
}
