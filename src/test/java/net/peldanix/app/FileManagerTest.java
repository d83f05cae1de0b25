package net.peldanix.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sticker files renamed in their folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileManagerTest {

	@Test
	public void renameToANameWithASpace() throws Exception {
		File dir = FileManager.getStickersDir(RuntimeEnvironment.getApplication());
		File photo = new File(dir, "photo.jpg");
		// This fails if a file of that name already exists in the folder.
		assertTrue(photo.createNewFile());

		// The new name is given without an extension, and the file keeps its .jpg and the space.
		assertTrue(FileManager.renameFile(photo, "my sticker"));
		assertTrue(new File(dir, "my sticker.jpg").exists());
	}
}
