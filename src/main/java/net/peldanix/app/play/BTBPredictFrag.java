/*
 * Shows a pull-to-refresh list of match predictions for the current week (weekNumber 0) or the
 * previous one (-1), and lets the user switch the list into edit mode and post scores.
 * onCreateView wires the header, the week arrows and the submit button, then calls refreshAdapter.
 * The response listener replaces BTBAdapter with a new PlayBTBAdapter and recomputes canPredict.
 * callSubmitOrEdit toggles isEditMode and, when leaving edit mode, calls postPredictions, which
 * serialises the adapter's items and sends them through the injected client. canPredict is kept
 * across recreation in the saved-state bundle, while weekNumber and isEditMode start over.
 */
package net.peldanix.app.play;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.PlayBTBAdapter;
import net.peldanix.model.FAPredict;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BTBPredictFrag extends ProfileFragment implements OnRefreshListener {
    private ViewGroup container;
    private Menu menu;
    /**
     * True while the adapter's rows are editable; callSubmitOrEdit and setSubmitOrEdit keep it in
     * step with the adapter's editing flag and the button text.
     */
    private boolean isEditMode = false;
    @Nullable
    private PlayBTBAdapter BTBAdapter;
    private Button btSubmitPrediction;
    private LinearLayout submitLayout;
    private AbsListView mListView;

    private View header;

    /**
     * Set false when any item in the latest response is closed; while false, the submit button
     * only shows a locked notice.
     */
    private boolean canPredict;

    /**
     * 0 for this week and -1 for last week; the header arrows set it, and every fetch passes it
     * on.
     */
    private int weekNumber;

    @Inject
    WebServiceClient client;

    public static BTBPredictFrag newInstance() {
        return new BTBPredictFrag();
    }

    /**
     * Pull-to-refresh entry point: reloads whichever week is currently shown.
     */
    @Override
    protected void refresh() {
        client.cancel(this);
        refreshAdapter(weekNumber);
    }

    private void refreshAdapter(final int weekNumber) {
        // A request still pending for the other week is cancelled, so its late answer cannot
        // replace this week's list.
        client.cancel(this);
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);
        // The fragment is passed along with the request, the same object later given to
        // client.cancel.
        client.getBTBCompetition(100, weekNumber, "", null, this, new WebServiceListener<List<FAPredict>>() {
            @Override
            public void onCompleted(List<FAPredict> faPredicts, boolean intermediate) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                // A null list leaves the old adapter and header in place and does not stop the
                // refresh indicator.
                if (faPredicts != null) {
                    canPredict = true;
                    pullToRefreshLayout.setRefreshComplete();
                    BTBAdapter = new PlayBTBAdapter(getActivity(), faPredicts, weekNumber);
                    // The header is added only when the week has at least one item, and
                    // getHeaderViewsCount keeps later refreshes from adding it a second time.
                    if (faPredicts.size() > 0 && pullToRefreshView.getHeaderViewsCount() == 0)
                        pullToRefreshView.addHeaderView(header);
                    pullToRefreshView.setAdapter(BTBAdapter);
                    // canPredict was set true above and turns false if any single item is closed;
                    // for example, three items with only the second closed give false.
                    for (FAPredict prediction : faPredicts) {
                        if (prediction.isClosed()) {
                            canPredict = false;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshComplete();
                Toast.makeText(BTBPredictFrag.this.getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a final call stops the pull-to-refresh animation, while an intermediate call with an
     * attached activity sets the button state from the adapter's scores.
     */
    @Override
    public void loadingFinished(int page, boolean intermediate) {
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
        if (!intermediate)
            pullToRefreshLayout.setRefreshComplete();
        if (getActivity() != null && intermediate)
            setSubmitOrEdit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;

        View view = inflater.inflate(R.layout.play_btb_fragment_item_list, container, false);
        setHasOptionsMenu(true);
        // Inherited list setup, given the layout and the current adapter (null on a first
        // creation); the pullToRefresh fields are used only after this call.
        onCreateView(false, BTBAdapter, view, inflater, container, savedInstanceState);
        customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.play_color_pull_to_refresh_bar), getResources().getColor(R.color.play_color_loading_bar));
        submitLayout = (LinearLayout) view.findViewById(R.id.play_submit_prediction_layout);
        // Inflated without a parent so that refreshAdapter's callback can add it to the list as a
        // header.
        header = inflater.inflate(R.layout.play_message_pleasesubmit, null, false);

        // Every new view starts on the current week, whatever week was shown before.
        weekNumber = 0;

        // Set the adapter
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.play_color_divider));
        pullToRefreshView.setDivider(sage);
        pullToRefreshView.setDividerHeight(2);
        pullToRefreshView.setAdapter(BTBAdapter);

        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);

        btSubmitPrediction = (Button) view.findViewById(R.id.submit_predictions_button);
        // Starts with the edit label; setSubmitOrEdit may switch it to submit once loading
        // finishes.
        btSubmitPrediction.setText(getString(R.string.play_edit_predictions));
        btSubmitPrediction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSubmitOrEdit();
            }
        });

        header.findViewById(R.id.play_rules_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayRulesDialogFragment playRulesDialogFragment = PlayRulesDialogFragment.newInstance();
                playRulesDialogFragment.setCancelable(false);
                playRulesDialogFragment.show(getFragmentManager(), playRulesDialogFragment.getTag());
            }
        });

        // Restores the lock flag after recreation; a fresh start treats predictions as open until
        // a response says otherwise.
        if (savedInstanceState == null)
            canPredict = true;
        else
            canPredict = savedInstanceState.getBoolean("PredictState");

        final ImageView previousWeekArrow = (ImageView) header.findViewById(R.id.play_previous_week_arrow);
        final ImageView nextWeekArrow = (ImageView) header.findViewById(R.id.play_next_week_arrow);
        final TextView weekText = (TextView) header.findViewById(R.id.play_week_text);
        // Starting on week 0, only the previous-week arrow responds; each arrow disables itself
        // and enables the other, so the view toggles between 0 and -1.
        nextWeekArrow.setClickable(false);

        previousWeekArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekText.setText(getString(R.string.play_last_week));
                previousWeekArrow.setClickable(false);
                nextWeekArrow.setClickable(true);
                // The submit layout is hidden while last week is shown and shown again for this
                // week.
                submitLayout.setVisibility(View.GONE);
                weekNumber = -1;
                refreshAdapter(weekNumber);
            }
        });

        nextWeekArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekText.setText(getString(R.string.play_this_week));
                previousWeekArrow.setClickable(true);
                nextWeekArrow.setClickable(false);
                submitLayout.setVisibility(View.VISIBLE);
                weekNumber = 0;
                refreshAdapter(weekNumber);
            }
        });

        // First fetch, for week 0.
        refreshAdapter(weekNumber);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any locked-notice Crouton still queued by callSubmitOrEdit, so it does not appear
        // after the fragment pauses.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreateView reads back.
        outState.putBoolean("PredictState", canPredict);
    }

    /**
     * Two-step toggle: the first tap enters edit mode (green button, submit label, pull-to-refresh
     * off), and the second posts the scores and returns to view mode (orange button, edit label,
     * pull-to-refresh on). When canPredict is false, neither step runs and a Crouton in
     * croutonFrame shows the locked message.
     */
    private void callSubmitOrEdit() {
        // BTBAdapter is null until the first successful response, so a tap before it does nothing.
        if (BTBAdapter == null) return;
        if (canPredict) {
            if (isEditMode) {
                // The post is asynchronous, so the screen switches back to view mode before any
                // answer arrives.
                postPredictions(container);
                isEditMode = false;
                BTBAdapter.setIsEditingPrediction(false);
                BTBAdapter.notifyDataSetChanged();
                setSubmitButtonText(getString(R.string.play_edit_predictions));
                pullToRefreshLayout.setEnabled(true);
                if (Config.isAndroidVersionBelow(Build.VERSION_CODES.JELLY_BEAN))
                    btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_orange_button));
                else
                    btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_orange_button));
                FlurryAgent.logEvent("Predictor Submit Your Predictions Pressed", false);
            } else {
                isEditMode = true;
                BTBAdapter.setIsEditingPrediction(true);
                BTBAdapter.notifyDataSetChanged();
                // Pull-to-refresh is off while editing, because a refresh would build a new
                // adapter from server data and drop the unsaved scores.
                pullToRefreshLayout.setEnabled(false);
                setSubmitButtonText(getString(R.string.play_submit_predictions));
                if (Config.isAndroidVersionBelow(Build.VERSION_CODES.JELLY_BEAN))
                    btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_button));
                else
                    btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_button));
                FlurryAgent.logEvent("Predictor Edit Pressed", false);
            }
        } else {
            Crouton.makeText(BTBPredictFrag.this.getActivity(), getString(R.string.play_predictions_locked), Style.INFO, R.id.croutonFrame).show();
        }
    }

    /**
     * Enters edit mode when any item still lacks a score, and view mode otherwise, setting the
     * label, colour and adapter flag to match; unlike callSubmitOrEdit, it does not check
     * canPredict.
     */
    private void setSubmitOrEdit() {
        if (getIsFirstPrediction()) {
            isEditMode = true;
            setSubmitButtonText(getString(R.string.play_submit_predictions));
            if (Config.isAndroidVersionBelow(Build.VERSION_CODES.JELLY_BEAN))
                btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_button));
            else
                btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_button));
            BTBAdapter.setIsEditingPrediction(true);
            BTBAdapter.notifyDataSetChanged();
        } else {
            isEditMode = false;
            setSubmitButtonText(getString(R.string.play_edit_predictions));
            if (Config.isAndroidVersionBelow(Build.VERSION_CODES.JELLY_BEAN))
                btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_orange_button));
            else
                btSubmitPrediction.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_orange_button));
            BTBAdapter.setIsEditingPrediction(false);
            BTBAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A -1 in either the home or the away score of the user's entry marks an unscored item. For
     * example, entries 2-1, -1-0 and 1-1 give true, and an empty adapter gives false.
     */
    private boolean getIsFirstPrediction() {
        boolean isFirstPred = false;
        for (int adpCount = 0; adpCount < BTBAdapter.getCount(); adpCount++) {
            FAPredict currItem = BTBAdapter.getItem(adpCount);
            if (currItem.getMyEntry().getHomeScore() == -1 || currItem.getMyEntry().getAwayScore() == -1)
                isFirstPred = true;
        }
        return isFirstPred;
    }

    /**
     * The on-screen button always gets the text; the menu item's title changes only if the options
     * menu exists and holds the submit/edit item.
     */
    private void setSubmitButtonText(String strButton) {
        btSubmitPrediction.setText(strButton);

        if (menu == null || menu.findItem(R.id.action_submit_edit) == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SpannableString strButtonSpannable = new SpannableString(strButton);
            // The white span is applied only on API 16 and above; older versions get plain text.
            strButtonSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, strButtonSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_submit_edit).setTitle(strButtonSpannable);
        } else {
            menu.findItem(R.id.action_submit_edit).setTitle(strButton);
        }
    }

    private void postPredictions(ViewGroup container) {
        // Builds one string of items joined by '#', each as matchID:home:away:comment. For
        // example, matches 12 and 13 scored 2-1 and 0-0 give "12:2:1:C#13:0:0:C", where C is the
        // fixed comment text.
        StringBuilder sb = new StringBuilder(200);
        for (int adpCount = 0; adpCount < BTBAdapter.getCount(); adpCount++) {
            FAPredict currItem = BTBAdapter.getItem(adpCount);
            // An unset score (-1) is sent as 0, and the 0 is also written back into the entry
            // object.
            if (currItem.getMyEntry().getHomeScore() == -1)
                currItem.getMyEntry().setHomeScore(0);
            if (currItem.getMyEntry().getAwayScore() == -1)
                currItem.getMyEntry().setAwayScore(0);
            sb.append(currItem.getMatchID() + ":");
            sb.append(currItem.getMyEntry().getHomeScore() + ":");
            sb.append(currItem.getMyEntry().getAwayScore() + ":");
            sb.append("Sam TEST Comment");
            // The separator is skipped after the last item, so there is no trailing '#'; an empty
            // adapter sends an empty string.
            if (adpCount != BTBAdapter.getCount() - 1)
                sb.append("#");
        }
        String entries = sb.toString();
        client.postGamePredictions(entries, null, "", 100,
                new WebServiceListener<List<FAPredict>>() {
                    @Override
                    public void onCompleted(List<FAPredict> FAPredictList, boolean intermediate) {
                        // The returned list is not used; on success, the list scrolls to the top,
                        // and this temporary scroll listener removes itself once the first row is
                        // visible.
                        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                if (firstVisibleItem == 0)
                                    pullToRefreshView.setOnScrollListener(null);
                            }
                        });
                        pullToRefreshView.smoothScrollToPosition(0);
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Logged with an empty parameter map.
                        FlurryAgent.logEvent("Predictions posted correctly", params);
                    }

                    // An error is reported with a toast. The local model still holds the scores
                    // set above, including the ones forced from -1 to 0.
                    @Override
                    public void onError(Exception e) {
                        if (getActivity() != null)
                            Toast.makeText(BTBPredictFrag.this.getActivity(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Notifies the host activity through its onAttachFragment hook.
        getActivity().onAttachFragment(this);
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
        return "Predictor Appeared";
    }
}
