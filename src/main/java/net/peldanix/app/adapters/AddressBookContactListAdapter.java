/*
 * Lists address book contacts for invitation, filtered by a case-insensitive match on the contact
 * name as the user types in a SearchView. While the search query is empty the adapter reads the
 * full contact list; otherwise it reads the list last published by its Filter, which filters on a
 * worker thread and swaps the list in publishResults. Each row's invite button opens a dialog to
 * choose email or SMS. The chosen route registers the invite with the web service, then launches a
 * sending app, and reports outcomes as Croutons on the AddMoreFriendsActivity that the context
 * must be.
 */
package net.peldanix.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.model.AddressBookContact;
import net.peldanix.model.Friend;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

public class AddressBookContactListAdapter extends ArrayAdapter<AddressBookContact> implements Filterable {

  private final Context context;
  private final WebServiceClient client;
  private final ArrayList<AddressBookContact> contactsList;
  private final SearchView searchView;
  /**
   * Starts as the full list itself and is replaced by each published filter result; it is only
   * read while the search query is non-empty.
   */
  private ArrayList<AddressBookContact> contactsForFiltering;
  private ContactFilter contactFilter;

  public AddressBookContactListAdapter(Context context, ArrayList<AddressBookContact> contactsList, SearchView searchView, WebServiceClient client) {
    super(context, R.layout.invitation_contact_list_item);
    this.context = context;
    this.client = client;
    this.contactsList = contactsList;
    contactsForFiltering = contactsList;
    this.searchView = searchView;
  }


  @Override
  public int getCount() {
    // The query text, not the filter state, picks the list. For example, with 50 contacts and the
    // query "an" matching 3 names the count is 3, and clearing the query gives 50 at once, before
    // any filter pass.
    return searchView.getQuery().length() == 0 ? contactsList.size() : contactsForFiltering.size();
  }

  @Override
  public AddressBookContact getItem(int position) {
    return searchView.getQuery().length() == 0 ? contactsList.get(position) : contactsForFiltering.get(position);
  }

  @Override
  public Filter getFilter() {
    // Created lazily and then reused, so repeated filter calls share one Filter.
    if (contactFilter == null) {
      contactFilter = new ContactFilter();
    }
    return contactFilter;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // View-holder pattern: the three child views are looked up once per inflated row and cached in
    // its tag.
    ViewHolder viewHolder;
    View row = convertView;
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.invitation_contact_list_item, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.contactName = (TextView) row.findViewById(R.id.list_contact_name);
      viewHolder.contactPhoto = (ImageView) row.findViewById(R.id.list_contact_image);
      viewHolder.inviteButton = (Button) row.findViewById(R.id.list_contact_invite);
      row.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) row.getTag();
    }

    viewHolder.contactPhoto.setImageBitmap(getItem(position).getContactBitmap());
    viewHolder.contactName.setText(getItem(position).getContactName());
    // A fresh listener is set on every bind, so a recycled row invites the contact it now shows
    // rather than the one it showed before.
    viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showInviteDialog(getItem(position).getMobileNumber(), getItem(position).getEmailAddress());
      }
    });

    return row;
  }

  static class ViewHolder {
    TextView contactName;
    ImageView contactPhoto;
    Button inviteButton;
  }

  private class ContactFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults results = new FilterResults();
      // Filtering always starts from the full list, so narrowing or widening the query never
      // compounds earlier results. It reads contactsList only: this runs on a worker thread, and
      // the filtered list the UI thread reads changes only in publishResults.
      if (constraint != null && constraint.length() != 0) {
        ArrayList<AddressBookContact> newValues = new ArrayList<>();
        for (int i = 0; i < contactsList.size(); i++) {
          AddressBookContact item = contactsList.get(i);
          // Case-insensitive substring test: the query "an" keeps "Anna" and "Dan" but not "Bob".
          if (item.getContactName().toLowerCase().contains(constraint.toString().toLowerCase())) {
            newValues.add(item);
          }
        }

        // Finally set the filtered values and size/count
        results.values = newValues;
        results.count = newValues.size();
      } else {
        // An empty or null query yields a copy of the full list rather than the list itself.
        ArrayList<AddressBookContact> allContacts = new ArrayList<>(contactsList);
        results.values = allContacts;
        results.count = allContacts.size();
      }
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      contactsForFiltering = new ArrayList<>();
      contactsForFiltering = (ArrayList<AddressBookContact>) results.values;
      // Notifying makes the list call getCount and getItem again, which now read the new result
      // while the query is non-empty.
      AddressBookContactListAdapter.this.notifyDataSetChanged();
    }
  }

  private void inviteBySMS(String mobileNumber) {
    Intent sendIntent;
    // From KitKat on, the text goes to the default SMS app through ACTION_SEND. On older versions,
    // an sms: URI opened with ACTION_VIEW carries the number and body as extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
      sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra("address", mobileNumber);
      sendIntent.putExtra(Intent.EXTRA_TEXT, getInviteContent());
      if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose
      // any app that support this intent.
      {
        sendIntent.setPackage(defaultSmsPackageName);
      }
      context.startActivity(sendIntent);

    } else
    {
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      smsIntent.setData(Uri.parse("sms:"));
      smsIntent.putExtra("sms_body", getInviteContent());
      smsIntent.putExtra("address", mobileNumber);
      context.startActivity(smsIntent);

    }
  }

  private void inviteByEmail(String emailAddress) {
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    // EXTRA_EMAIL takes an array of recipients; the body is the invite text rendered from HTML,
    // and the chooser lets the user pick the mail app.
    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
    i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.invite_facebook_message));
    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getInviteContent()));
    context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.send_email)));
  }

  private void showInviteDialog(final String mobilenumber, final String emailAddress) {
    // Clears any Crouton still showing before the dialog opens.
    Crouton.cancelAllCroutons();
    final CharSequence[] items = {"Use email address", "Use mobile number"};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Invite");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        // Index 0 is the email option and index 1 the mobile option, matching the order of items.
        if (item == 0) {
          if (emailAddress == null) {
            Crouton.showText((AddMoreFriendsActivity) context, "Could not find email address", Style.ALERT);
          } else {
            // Registration runs asynchronously and the email app is launched right after without
            // waiting, so the confirmation or error Crouton can arrive after the user has switched
            // to that app.
            client.registerInvitedEmails(emailAddress, "", "", "",
                new WebServiceListener<List<Friend>>() {
                  @Override
                  public void onCompleted(List<Friend> items, boolean intermediate) {
                    Crouton.showText((AddMoreFriendsActivity) context, "Invitation sent", Style.CONFIRM);
                  }

                  @Override
                  public void onError(Exception cause) {
                    Crouton.showText((AddMoreFriendsActivity) context, context.getString(R.string.net_error_generic), Style.ALERT);
                  }
                });


            inviteByEmail(emailAddress);
          }
        } else if (item == 1) {
          // Without a number, nothing is registered or sent; only the alert is shown.
          if (mobilenumber == null) {
            Crouton.showText((AddMoreFriendsActivity) context, "Could not find mobile number", Style.ALERT);
          } else {
            client.registerInvitedPhoneNumbers(mobilenumber,
                new WebServiceListener<List<Friend>>() {
                  @Override
                  public void onCompleted(List<Friend> items, boolean intermediate) {
                    Crouton.showText((AddMoreFriendsActivity) context, "Invitation sent", Style.CONFIRM);
                  }

                  @Override
                  public void onError(Exception cause) {
                    Crouton.showText((AddMoreFriendsActivity) context, context.getString(R.string.net_error_generic), Style.ALERT);
                  }
                });

            inviteBySMS(mobilenumber);
          }
        }
      }
    });
    builder.create();
    builder.show();
  }

  private String getInviteContent() {
    // The invite text and the store link, joined by one space.
    StringBuilder content = new StringBuilder(context.getResources().getString(R.string.invite_email_content) + " ");
    content.append(context.getResources().getString(R.string.invitation_app_store_link));
    return content.toString();
  }
}
