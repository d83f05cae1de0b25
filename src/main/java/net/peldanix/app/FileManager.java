package net.peldanix.app;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileManager {

	public static @NotNull String STICKERS_DIR = "/Stickers/";
	
	 public @Nullable static File getStickersDir(@NotNull Context context) {
		 
         // Created on every call; mkdirs simply returns false if the directory already exists.
         File dir = new File(context.getFilesDir(), STICKERS_DIR);
         dir.mkdirs();
         return dir;
     }


	@Nullable
	public static final String getRealPathFromURI(Uri contentUri, Context context) {
		String[] proj = new String[]{MediaStore.Images.Media.DATA};

		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		// Throws if the provider has no DATA column; an empty cursor makes the read fail as well.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	  public static void copy(File src, File dst) throws IOException { 
	       FileInputStream inStream = new FileInputStream(src); 
	       FileOutputStream outStream = new FileOutputStream(dst); 
	       FileChannel inChannel = inStream.getChannel(); 
	       FileChannel outChannel = outStream.getChannel(); 
	       // A single transferTo may copy fewer bytes than asked; an exception leaves both streams
	       // open.
	       inChannel.transferTo(0, inChannel.size(), outChannel); 
	       inStream.close(); 
	       outStream.close(); 
	      }
	  
	  public @Nullable static byte[] getFileBytes(File file)  throws IOException {
		    
		    InputStream inputStream =  new FileInputStream(file);
		    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		    int bufferSize = 8192;
		    byte[] buffer = new byte[bufferSize];
		    int len = 0;
		    // Reads in 8 KB chunks until end of stream, so files of any size are fully buffered in
		    // memory.
		    try {
		    while ((len = inputStream.read(buffer)) != -1) {
		        byteBuffer.write(buffer, 0, len);
		    }
		    } finally {
		        inputStream.close();
		    }
		    return byteBuffer.toByteArray();
		}


	public static String getFileNameNoExtension( @NotNull File file)
	{
		String fname = file.getName();
		// A name without a dot makes lastIndexOf return -1 and substring throw.
		return fname.substring(0,fname.lastIndexOf("."));

	}

	public static String getFileExtension(  @NotNull File file){
		String fname = file.getName();
		// Without a dot the whole name is returned.
		return fname.substring(fname.lastIndexOf(".")+1);

	}

	public static boolean renameFile(  @NotNull File file, String newFilePathWithoutExtension){
		File newFile = new File(getNewFilePath(file, newFilePathWithoutExtension));
		// An existing target is deleted first, since renameTo will not always replace it.
		if (newFile.exists())
		{
			newFile.delete();
		}
		return file.renameTo(newFile);

	}
	public static final @NotNull String getNewFilePath(@NotNull File file, String newFilePathWithoutExtension) {
		String curPath = file.getPath();
		int lastSlashIndex = curPath.lastIndexOf("/");
		return curPath.substring(0, lastSlashIndex + 1) + newFilePathWithoutExtension + "." + getFileExtension(file);
	}
}
