package net.peldanix.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import net.peldanix.model.AddressBookContact;

/**
 * Stores address book contacts in one "items" table; every accessor opens its own database
 * reference.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ItemsDatabase";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Table Name
    private static final String TABLE_ITEMS = "items";

    // Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_CONTACT_NAME = "contactName";
    private static final String KEY_CONTACT_ID = "contactId";
    private static final String KEY_MOBILE_NUMBER = "mobileNumber";
    private static final String KEY_EMAIL_ADDRESS = "emailAddress";
    private static final String KEY_FIRST_NAME = "firstname";
    private static final String KEY_FAMILY_NAME = "familyName";


    /**
     * Order must match the column indexes 0 to 6 read back in getItem.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_CONTACT_NAME, KEY_CONTACT_ID, KEY_MOBILE_NUMBER, KEY_EMAIL_ADDRESS, KEY_FIRST_NAME, KEY_FAMILY_NAME};

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column names here repeat the KEY_ constants by hand, so renaming a constant without this
        // string breaks every query.
        String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_ITEMS + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "contactName TEXT, " +
                "contactId TEXT, " +
                "mobileNumber TEXT, " +
                "emailAddress TEXT, " +
                "firstname TEXT, " +
                "familyName TEXT )";

        // create Items table
        db.execSQL(CREATE_ITEM_TABLE);
    }

    /**
     * Any version bump drops the table and recreates it, so all stored contacts are lost on
     * upgrade.
     */
    @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older Items table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // create fresh Items table
        this.onCreate(db);
    }

    /**
     * Item operations: add, get, get all and update
     */


    public void addItem(AddressBookContact item) {
        // for logging
        Log.d("Add Item", item.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        // The row id is left out so AUTOINCREMENT assigns it.
        values.put(KEY_CONTACT_NAME, item.getContactName());
        values.put(KEY_CONTACT_ID, item.getContactId());
        values.put(KEY_MOBILE_NUMBER, item.getMobileNumber());
        values.put(KEY_EMAIL_ADDRESS, item.getEmailAddress());
        values.put(KEY_FIRST_NAME, item.getFirstname());
        values.put(KEY_FAMILY_NAME, item.getFamilyName());

        // 3. insert
        db.insert(TABLE_ITEMS, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();
    }

    // Get Item
    public AddressBookContact getItem(int id) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query(TABLE_ITEMS, // a. table
                        COLUMNS, // b. column names
                        " id = ?", // c. selections
                        new String[]{String.valueOf(id)}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one; no row with this id gives null
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // 4. build item object
        AddressBookContact item = new AddressBookContact();
        item.setRowId(Integer.valueOf(cursor.getString(0)));
        item.setContactName(cursor.getString(1));
        item.setContactId(cursor.getString(2));
        item.setMobileNumber(cursor.getString(3));
        item.setEmailAddress(cursor.getString(4));
        item.setFirstname(cursor.getString(5));
        item.setFamilyName(cursor.getString(6));
        cursor.close();


        // 5. log
        Log.d("getItem("+id+")", item.toString());

        // 6. return item
        return item;
    }

    // Get All Items
    public ArrayList<AddressBookContact> getAllItems() {
        // Returns an empty list, not null, when the table has no rows.
        ArrayList<AddressBookContact> items = new ArrayList<AddressBookContact>();

        // 1. build the query
        String query = "SELECT  * FROM " + TABLE_ITEMS;

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * relies on the table's declared column order for the indexes below.
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build item and add it to list
        AddressBookContact item = null;
        // moveToFirst is false on an empty table, which skips the loop entirely.
        if (cursor.moveToFirst()) {
            do {
                item = new AddressBookContact();
                // Column 0 is the INTEGER primary key, read as text and parsed back to int.
                item.setRowId(Integer.parseInt(cursor.getString(0)));
                item.setContactName(cursor.getString(1));
                item.setContactId(cursor.getString(2));
                item.setMobileNumber(cursor.getString(3));
                item.setEmailAddress(cursor.getString(4));
                item.setFirstname(cursor.getString(5));
                item.setFamilyName(cursor.getString(6));


                // Add item to items
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.d("getAllItems()", items.toString());

        // return items
        return items;
    }

    /**
     * Matches rows by contactId, not by the row id, so every row sharing that contactId is
     * overwritten.
     */
    public int updateItem(AddressBookContact item) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        values.put(KEY_CONTACT_NAME, item.getContactName());
        values.put(KEY_CONTACT_ID, item.getContactId());
        values.put(KEY_MOBILE_NUMBER, item.getMobileNumber());
        values.put(KEY_EMAIL_ADDRESS, item.getEmailAddress());
        values.put(KEY_FIRST_NAME, item.getFirstname());
        values.put(KEY_FAMILY_NAME, item.getFamilyName());

        // 3. updating row
        int rowsChanged = db.update(TABLE_ITEMS, //table
                values, // column/value
                KEY_CONTACT_ID + " = ?", // selections
                new String[]{String.valueOf(item.getContactId())}); //selection args

        // 4. close
        db.close();

        // Number of rows changed; 0 means no row had this contactId.
        return rowsChanged;

    }

}
