/*
 * Decodes a bitmap resource with a requested pixel format and wraps it as a platform bitmap
 * drawable, using RGB_565 when no format is given.
 */
package net.peldanix.app.sticker.create.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDrawable extends android.graphics.drawable.BitmapDrawable {
    private final static Bitmap getBitmap(Resources res, final int bitmapResId,final Bitmap.Config config) {
        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        // BitmapFactory treats this as a preference; the decoded bitmap may use another format.
        loadOptions.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, bitmapResId, loadOptions);
    }

    public BitmapDrawable(Resources res, final int bitmapResId) {
        this(res,bitmapResId,Bitmap.Config.RGB_565);
    }

    public BitmapDrawable(Resources res, final int bitmapResId,final Bitmap.Config config) {
        super(res,getBitmap(res,bitmapResId,config));
    }
}
