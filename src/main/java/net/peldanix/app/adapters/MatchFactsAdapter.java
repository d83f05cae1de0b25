/*
 * Adapts Fixture items into list rows on top of AbstractAdapter, with each row inflated from the
 * stats fixtures list item layout. Its loadItems override has an empty body, so the response
 * listener it receives is never called from here.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.peldanix.R;
import net.peldanix.model.Fixture;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//differs fromAbstractAdapter version, that it does not load data from the api
public class MatchFactsAdapter extends AbstractAdapter<Fixture> {

    protected MatchFactsAdapter(int pageSize, WebServiceClient webServiceClient,
                                @NotNull Context context,
                                @Nullable LoadListener loadListener) {
        super(10, webServiceClient, context, loadListener);
    }

    @Override
    protected void loadItems(int startIndex, int pageSize, Fixture lastVisibleItem, Object requestTag, WebServiceListener<List<Fixture>> responseListener) {


    }


    @Nullable
    @Override
    public View getView(@NotNull Fixture fixture, @Nullable View v, ViewGroup parent) {
        if (v == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation runs only when the list hands over no recycled row; passing the parent
            // with false lets the root's layout params resolve against it, while the list itself
            // attaches the view.
            v = inflater.inflate(R.layout.stats_fixtures_list_item, parent, false);
        }


        return v;
    }
}
