package net.peldanix.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.peldanix.model.AddressBookContact;

/** The stored address book contacts, read back by row id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteHelperTest {

	@Test
	public void itemByRowIdOrNullWhenNoRowHasIt() {
		SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
		AddressBookContact contact = new AddressBookContact();
		contact.setContactName("Ann Lee");
		db.addItem(contact);

		// Assumes the table starts empty, so the one added contact takes row id 1 and id 2 has no
		// row at all; a missing row must come back as null, not throw.
		assertEquals("Ann Lee", db.getItem(1).getContactName());
		assertNull(db.getItem(2));
	}
}
