/*
 * Shows news items in a list, fetching them page by page through the client and opening a detail
 * screen when a row is tapped. The superclass drives paging by calling loadItems, and each fetch
 * is answered on the listener it passes in. getItemViewType decides for each row both which layout
 * is inflated and which fields are filled, so getView and the view-type methods must stay
 * consistent.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.List;

import net.peldanix.R;
import net.peldanix.app.news.NewsDialogActivity;
import net.peldanix.model.News;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewsAdapter extends AbstractAdapter<News> implements AdapterView.OnItemClickListener {

    private final int viewTypeCount;
    private final boolean isLive;

    public NewsAdapter(WebServiceClient client, int viewTypeCount, boolean isLive, @NotNull FragmentActivity context,
                       @Nullable LoadListener loadListener) {
        // The 20 and the load listener go straight to the superclass; viewTypeCount and isLive
        // stay fixed for the adapter's life.
        super(20, client, context, loadListener);
        this.viewTypeCount = viewTypeCount;
        this.isLive = isLive;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, News news) {
        Intent intent = new Intent(getContext(), NewsDialogActivity.class);
        // The tapped item travels as a Gson JSON string under the key from R.string.news_item, so
        // the receiving activity must read that same key and parse it back into News.
        String jsonNews = new Gson().toJson(news);
        intent.putExtra(
                getContext().getString(R.string.news_item),
                jsonNews
        );
        getContext().startActivity(intent);
    }

    /**
     * Outside live mode the last loaded item is passed with countPerPage so the client can
     * continue after it; in live mode no last item is sent.
     */
    @Override
    protected void loadItems(int page, int countPerPage, News lastItem, Object tag,
                             WebServiceListener<List<News>> loadListener) {
        // Live mode only ever fetches the latest single item
        if (isLive)
            getClient().getUserNews(0L, 1, null, this, loadListener);
        else
            getClient().getUserNews(0L, countPerPage, lastItem, this, loadListener);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header. Position 0 gives min(1, viewTypeCount - 1), which is 1
        // when viewTypeCount is 2 and 0 when it is 1. Any later position gives min(0, ...) = 0, a
        // normal item.
        return Math.min(1 - Math.min(position, 1), viewTypeCount - 1);
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // The view returned by the superclass is ignored; only the row built below is returned.
        super.getView(position, convertView, parent);

        News news = getItem(position);
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused as is, relying on the list to pass back a view of
            // the same type as this position.
            rowView = inflater.inflate(getItemViewType(position) == 0 ? R.layout.news_list_item : R.layout.news_list_header, parent, false);
        }

        TextView dateTextView = (TextView) rowView.findViewById(R.id.newsDateText);
        dateTextView.setText(getFormattedDate(news.getPubDate()));
        TextView titleTextView = (TextView) rowView.findViewById(R.id.newsTitleText);
        titleTextView.setText(news.getTitle());
        // Only item rows carry a description field; header rows show just the date, title and
        // image.
        if (getItemViewType(position) == 0) {
            TextView descriptionTextView = (TextView) rowView.findViewById(R.id.newsDescriptionText);
            descriptionTextView.setText(news.getDescription());
        }
        NetworkImageView newsImageView = (NetworkImageView) rowView.findViewById(R.id.newsImageView);
        getClient().getImage(news.getNewsImage(), newsImageView);
        return rowView;
    }
}
