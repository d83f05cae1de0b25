package net.peldanix.app.invitation;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.peldanix.R;
import net.peldanix.app.adapters.AddressBookContactListAdapter;
import net.peldanix.app.database.SQLiteHelper;
import net.peldanix.model.AddressBookContact;
import net.peldanix.net.WebServiceClient;

/**
 * The device's address book, kept in the host's contacts database, with a name search and an
 * e-mail or SMS invite per contact. Contacts new to the database are uploaded to the server.
 */
public class ContactListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private static final int REQUEST_READ_CONTACTS = 1;

    private final ArrayList<AddressBookContact> contacts = new ArrayList<>();
    private AddressBookContactListAdapter contactListAdapter;
    private ListView contactsListView;
    private View progressView;
    private View emptyView;
    private boolean permissionRequested;
    private boolean contactsLoaded;
    private LoadContactsTask loadContactsTask;

    public ContactListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again each time the fragment is opened.
        contactsLoaded = false;
        permissionRequested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.invitation_contact_list_fragment, container, false);

        contactsListView = (ListView) result.findViewById(R.id.contact_list_list_view);
        progressView = result.findViewById(R.id.contact_list_progress_bar);
        emptyView = result.findViewById(R.id.contact_list_empty_view);
        SearchView searchView = (SearchView) result.findViewById(R.id.contact_list_search_view);

        // The adapter casts its context to the host for its banners.
        contactListAdapter = new AddressBookContactListAdapter(getActivity(), contacts, searchView,
                ((AddMoreFriendsActivity) getActivity()).getWebserviceClient());
        contactsListView.setAdapter(contactListAdapter);
        searchView.setOnQueryTextListener(this);
        if (contactsLoaded) {
            contactsListView.setEmptyView(emptyView);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getString(R.string.invite_addressbook));

        // The permission answer comes back to the activity, which resumes this fragment again.
        if (!contactsLoaded && loadContactsTask == null) {
            if (canReadContacts()) {
                loadContacts();
            } else if (!permissionRequested) {
                permissionRequested = true;
                getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            } else {
                contactsListView.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadContactsTask != null) {
            loadContactsTask.cancel(false);
            loadContactsTask = null;
        }
    }

    private boolean canReadContacts() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadContacts() {
        progressView.setVisibility(View.VISIBLE);
        AddMoreFriendsActivity activity = (AddMoreFriendsActivity) getActivity();
        loadContactsTask = new LoadContactsTask(activity.getContentResolver(), activity.getDb(), activity.getWebserviceClient());
        loadContactsTask.execute();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter's count follows the query text at once, so the list is told before the
        // filter result arrives.
        contactListAdapter.notifyDataSetChanged();
        contactListAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Reads the address book into the database and returns the database's contacts; contacts that
     * were not yet in the database are uploaded.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<AddressBookContact>> {
        private final ContentResolver contentResolver;
        private final SQLiteHelper db;
        private final WebServiceClient client;
        private final JSONArray newContacts = new JSONArray();

        LoadContactsTask(ContentResolver contentResolver, SQLiteHelper db, WebServiceClient client) {
            this.contentResolver = contentResolver;
            this.db = db;
            this.client = client;
        }

        @Override
        protected ArrayList<AddressBookContact> doInBackground(Void... params) {
            for (AddressBookContact contact : readAddressBook(contentResolver)) {
                if (db.updateItem(contact) == 0) {
                    db.addItem(contact);
                    newContacts.put(toJson(contact));
                }
            }
            ArrayList<AddressBookContact> result = db.getAllItems();
            Collections.sort(result, new Comparator<AddressBookContact>() {
                @Override
                public int compare(AddressBookContact first, AddressBookContact second) {
                    return first.getContactName().compareToIgnoreCase(second.getContactName());
                }
            });
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<AddressBookContact> result) {
            loadContactsTask = null;
            contactsLoaded = true;
            if (newContacts.length() > 0) {
                client.uploadContactList(newContacts);
            }
            if (getView() == null) {
                return;
            }
            progressView.setVisibility(View.GONE);
            contacts.clear();
            contacts.addAll(result);
            contactListAdapter.notifyDataSetChanged();
            contactsListView.setEmptyView(emptyView);
        }
    }

    /**
     * One contact per address book entry that has a name and a phone number or e-mail address;
     * a mobile number is preferred over other numbers.
     */
    private static ArrayList<AddressBookContact> readAddressBook(ContentResolver contentResolver) {
        Map<String, AddressBookContact> byContactId = new LinkedHashMap<>();
        Set<String> hasMobile = new HashSet<>();
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3};
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)";
        String[] selectionArgs = {
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                ContactsContract.Data.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                String displayName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                if (contactId == null || displayName == null) {
                    continue;
                }
                AddressBookContact contact = byContactId.get(contactId);
                if (contact == null) {
                    contact = new AddressBookContact();
                    contact.setContactId(contactId);
                    contact.setContactName(displayName);
                    byContactId.put(contactId, contact);
                }
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String number = cursor.getString(3);
                    boolean mobile = String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).equals(cursor.getString(4));
                    if (number != null && (contact.getMobileNumber() == null || (mobile && !hasMobile.contains(contactId)))) {
                        contact.setMobileNumber(number);
                        if (mobile) {
                            hasMobile.add(contactId);
                        }
                    }
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (contact.getEmailAddress() == null) {
                        contact.setEmailAddress(cursor.getString(3));
                    }
                } else {
                    contact.setFirstname(cursor.getString(4));
                    contact.setFamilyName(cursor.getString(5));
                }
            }
        } finally {
            cursor.close();
        }

        ArrayList<AddressBookContact> result = new ArrayList<>();
        for (AddressBookContact contact : byContactId.values()) {
            if (contact.getMobileNumber() != null || contact.getEmailAddress() != null) {
                result.add(contact);
            }
        }
        return result;
    }

    private static JSONObject toJson(AddressBookContact contact) {
        JSONObject result = new JSONObject();
        try {
            result.put("contactName", contact.getContactName());
            result.put("contactId", contact.getContactId());
            result.put("mobileNumber", contact.getMobileNumber());
            result.put("emailAddress", contact.getEmailAddress());
            result.put("firstname", contact.getFirstname());
            result.put("familyName", contact.getFamilyName());
        } catch (JSONException e) {
            // Only thrown for non-finite numbers; all values here are strings.
        }
        return result;
    }
}
