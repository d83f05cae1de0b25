/*
 * Saves, loads and deletes JPEG bitmaps by name within a given directory, reporting failure as
 * false or null instead of throwing. Each method appends ".jpg" to a name that has no dot, so
 * "front" and "front.jpg" refer to the same file.
 */
package net.peldanix.app.sticker.create;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileHelper {
    public boolean saveJpg(File dir, String fileName, Bitmap bitmap)
    {
        boolean success = false;

        // Any dot suppresses the suffix, so a name such as "v1.2" is used as given.
        if(fileName.indexOf(".") == -1)
            fileName += ".jpg";

        File f= new File(dir, fileName);

        try {
            // The false result for an already existing file is ignored; the stream below truncates
            // and overwrites that file.
            f.createNewFile();
        } catch (IOException e) {
            return success;
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // True only when encoding succeeded and neither flush nor close threw.
            success = compressed;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public boolean deleteFile(File dir, String fileName)
    {
        boolean success = false;

        if(fileName.indexOf(".") == -1)
            fileName += ".jpg";

        File f= new File(dir, fileName);
        if(f.exists())
            success = f.delete();
        return success;
    }

    public Bitmap loadJPG(File dir, String fileName)
    {
        Bitmap bitmap = null;

        if(fileName.indexOf(".") == -1)
            fileName += ".jpg";

        File f= new File(dir, fileName);
        if(!f.exists())
            return null;

        try {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
