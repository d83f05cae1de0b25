/*
 * Shows the prediction competition table in a pull-to-refresh list and labels it with a week
 * number. onCreateView inflates the layout, runs the inherited list setup with no adapter, styles
 * the list and calls refreshAdapter. The response listener replaces the adapter and the week label
 * only when the first returned item has at least one result. refresh, called on pull, cancels
 * requests tied to this fragment before fetching again.
 */
package net.peldanix.app.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.PlayBTBTableAdapter;
import net.peldanix.model.PlayTableItem;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BTBPredictTableFrag extends ProfileFragment implements OnRefreshListener {

    private Context context;
    private ViewGroup container;
    private String submitButtonText;
    private String isEditingPredictionString = null;
    private Menu menu;
    private boolean isEditMode = false;
    @Nullable
    private PlayBTBTableAdapter BTBAdapter;
    private TextView weekNumberView;
    private Button btSubmitPrediction;
    private OnFragmentInteractionListener mListener;
    private AbsListView mListView;

    @Inject
    WebServiceClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;

        View view = inflater.inflate(R.layout.play_btb_table_fragment_item_list, container, false);
        weekNumberView = (TextView) view.findViewById(R.id.tvWeekNumber);

        setHasOptionsMenu(true);
        // Passes a null adapter, so the list stays empty until the first usable response.
        onCreateView(false, null, view, inflater, container, savedInstanceState);
        customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.play_color_pull_to_refresh_bar), getResources().getColor(R.color.play_color_loading_bar));

        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.play_color_divider));
        pullToRefreshView.setDivider(sage);
        pullToRefreshView.setDividerHeight(2);

        // Hidden at first; refreshAdapter makes it visible straight away for the first fetch.
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.INVISIBLE);

        refreshAdapter();

        return view;
    }

    @Override
    protected void refresh() {
        client.cancel(this);
        refreshAdapter();
    }

    private void refreshAdapter() {
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);
        // The fragment is passed along with the request, the same object that refresh gives to
        // client.cancel.
        client.getBTBCompTable(10, "", BTBPredictTableFrag.this, new WebServiceListener<List<PlayTableItem>>() {
            @Override
            public void onCompleted(List<PlayTableItem> playTableItems, boolean intermediate) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                // A response is used only if it is non-null and non-empty and its first item has
                // results. Otherwise the previous adapter and label stay, and only the indicators
                // stop; for example, a list whose first item has no results is ignored even if
                // later items have some.
                if (playTableItems != null && !playTableItems.isEmpty() && playTableItems.get(0).getResults().size() > 0) {
                    BTBAdapter = new PlayBTBTableAdapter(BTBPredictTableFrag.this.getActivity(), client, playTableItems);
                    pullToRefreshView.setAdapter(BTBAdapter);
                    // The adapter also handles row taps.
                    pullToRefreshView.setOnItemClickListener(BTBAdapter);
                    // The label takes the first item's week number, formatted into the
                    // play_tablelastweek string.
                    String weekNumberText = String.format(getActivity().getResources().getString(R.string.play_tablelastweek), BTBAdapter.getItem(0).getWeekNumber());
                    weekNumberView.setText(weekNumberText);
                }
                pullToRefreshLayout.setRefreshComplete();
            }

            @Override
            public void onError(Exception e) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshComplete();
                Toast.makeText(BTBPredictTableFrag.this.getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().onAttachFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    @Override
    protected void fragmentShown() {
        // Starts a timed analytics event under the key below; fragmentHidden ends it, because
        // isFlurryTimedEvent returns true.
        if (getFlurryEventKey() != null)
            FlurryAgent.logEvent(getFlurryEventKey(), isFlurryTimedEvent());
    }

    @Override
    protected void fragmentHidden() {
        if (getFlurryEventKey() != null && isFlurryTimedEvent())
            FlurryAgent.endTimedEvent(getFlurryEventKey());
    }

    @Override
    protected boolean isFlurryTimedEvent() {
        return true;
    }

    @Override
    protected String getFlurryEventKey() {
        return "Predictor Table Appeared";
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

}
