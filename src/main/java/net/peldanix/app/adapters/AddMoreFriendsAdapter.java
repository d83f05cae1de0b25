/*
 * Fills a list of invitation options. Each row shows the label and the thumbnail found at the same
 * position in two parallel lists; the size of the label list sets the row count, so the thumbnail
 * list must be at least as long.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.peldanix.R;

public class AddMoreFriendsAdapter extends BaseAdapter {

  private final Context context;
  private final ArrayList<String> labelList;        // List of invitation options

  private final ArrayList<Integer> thumbnailList;   // List of images corresponding to invitation options


  public AddMoreFriendsAdapter(Context context, ArrayList<String> labelList, ArrayList<Integer> thumbnailList) {
    this.context = context;
    this.labelList = labelList;
    this.thumbnailList = thumbnailList;
  }

  @Override
  public int getCount() {
    return labelList.size();
  }

  @Override
  public Object getItem(int position) {
    // Rows are addressed by position only; no item object or stable id is exposed.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    // Reuses a recycled row when one is given, and inflates the invitation item layout only
    // otherwise.
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.invitation_list_item, parent, false);
    }

    /** Set image resource within list item */
    ImageView itemPreview = (ImageView) row.findViewById(R.id.invitation_item_preview);
    itemPreview.setImageResource(thumbnailList.get(position));

    /** Set label text within list item */
    TextView label = (TextView) row.findViewById(R.id.invitation_item_label);
    label.setText(labelList.get(position));
    return row;
  }

}
