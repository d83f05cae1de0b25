/*
 * Shows the facts page for one match inside MatchStatsActivity, using a ListView with an inflated
 * header and footer. onCreateView builds the list and starts two requests on the injected client:
 * pre-match reports for a header ViewPager and recent results for a footer grid of icons. It also
 * loads a width-sized page into a footer WebView. onActivityCreated then requests previous
 * encounters; that response sets the list's adapter and hides the loading view. Each callback
 * switches its own section between its content views and a placeholder and shows a Toast on error.
 * The match ID always comes from the hosting activity.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.EncountersAdapter;
import net.peldanix.app.sticker.create.views.ViewPagerIndicator;
import net.peldanix.model.Encounter;
import net.peldanix.model.Performance;
import net.peldanix.model.Report;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MatchFactsFragment extends ProfileFragment implements OnRefreshListener {

    /**
     * Filled by the generated inject adapter; it must be set before onCreateView runs, since every
     * request goes through it.
     */
    @Inject
    WebServiceClient client;
    /**
     * Set in onAttach and used later by the callbacks for Toasts, adapters and resource strings.
     */
    private Context context;
    private EncountersAdapter encountersAdapter;
    private ViewPager viewPager;
    /**
     * The header and footer are inflated on their own and attached to the list; callbacks look up
     * their children by ID to switch sections.
     */
    private View headerView;
    private View footerView;
    private ListView listView;
    /**
     * Made visible in onCreateView and again in onActivityCreated; only the encounters callbacks
     * hide it.
     */
    private View loadingView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.stats_facts_view, container, false);
        // Inflated with no parent, because addHeaderView and addFooterView give the views their
        // list layout params.
        headerView = inflater.inflate(R.layout.stats_facts_header, null);
        footerView = inflater.inflate(R.layout.stats_facts_footer, null);
        loadingView = v.findViewById(R.id.progressView);

        //Get the PrematchFacts
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) headerView.findViewById(R.id.stats_viewpagerindicator);
        viewPagerIndicator.setIndicatorLayout(R.layout.stats_pager_indicator);

        viewPager = ((ViewPager) headerView.findViewById(R.id.stats_viewpager));


        listView = (ListView) v.findViewById(R.id.stats_facts_list_view);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The header and footer are added here, before onActivityCreated's callback sets the
        // adapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        loadingView.setVisibility(View.VISIBLE);
        // The match ID is read from the hosting activity, so this fragment works only inside
        // MatchStatsActivity; 5 is the requested report count.
        client.getPreMatchEd(String.valueOf(((MatchStatsActivity) getActivity()).getMatchID()), 5,
                new WebServiceListener<List<Report>>() {
                    @Override
                    public void onCompleted(List<Report> reports, boolean intermediate) {
                        // A null list changes nothing, so the header keeps its inflated
                        // visibility.
                        if (reports != null) {
                            if (reports.size() > 0) {
                                // If onCompleted runs again, the first adapter and its reports are
                                // kept; only the visibility is updated.
                                if (viewPager.getAdapter() == null) {
                                    viewPager.setAdapter(new StatsPagerAdapter(getActivity(), reports));
                                    viewPagerIndicator.setViewPager(viewPager);
                                }
                                // A non-empty list shows the pager, its indicator and title, and
                                // hides the empty-state text.
                                headerView.findViewById(R.id.facts_textView).setVisibility(View.GONE);
                                headerView.findViewById(R.id.prematch_facts_title).setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.VISIBLE);
                                headerView.findViewById(R.id.stats_viewpagerindicator).setVisibility(View.VISIBLE);
                            } else {
                                // An empty list shows the empty-state text instead of the pager
                                // section.
                                headerView.findViewById(R.id.prematch_facts_title).setVisibility(View.GONE);
                                headerView.findViewById(R.id.facts_textView).setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                                headerView.findViewById(R.id.stats_viewpagerindicator).setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        // Same layout as the empty case, plus a generic network-error Toast.
                        headerView.findViewById(R.id.prematch_facts_title).setVisibility(View.GONE);
                        headerView.findViewById(R.id.facts_textView).setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        headerView.findViewById(R.id.stats_viewpagerindicator).setVisibility(View.GONE);
                        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                    }
                });

        // Asks for up to 10 recent results for the footer form grid.
        client.getRecentPerformance(String.valueOf(((MatchStatsActivity) getActivity()).getMatchID()), 10,
                new WebServiceListener<java.util.List<Performance>>() {
                    @Override
                    public void onCompleted(java.util.List<Performance> performances, boolean intermediate) {
                        // A null list leaves the footer untouched.
                        if (performances != null) {
                            if (performances.size() > 0) {
                                footerView.findViewById(R.id.recentLeagueForm).setVisibility(View.VISIBLE);
                                footerView.findViewById(R.id.recent_league_placeholder).setVisibility(View.GONE);
                                footerView.findViewById(R.id.recent_league_form_title).setVisibility(View.VISIBLE);
                                GridView grid = ((GridView) footerView.findViewById(R.id.gridView));
                                // A new adapter is set on each non-empty response, one icon per
                                // performance.
                                grid.setAdapter(new ImageViewAdapter(context, performances));
                            } else {
                                // No results shows the footer placeholder in place of the grid and
                                // its title.
                                footerView.findViewById(R.id.recent_league_form_title).setVisibility(View.GONE);
                                footerView.findViewById(R.id.recent_league_placeholder).setVisibility(View.VISIBLE);
                                footerView.findViewById(R.id.recentLeagueForm).setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Error shows the placeholder, as in the empty case, and adds a Toast.
                        footerView.findViewById(R.id.recent_league_placeholder).setVisibility(View.VISIBLE);
                        footerView.findViewById(R.id.recentLeagueForm).setVisibility(View.GONE);
                        footerView.findViewById(R.id.recent_league_form_title).setVisibility(View.GONE);
                        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        //Fetch the webview from the layout
        final WebView performanceWebView = (WebView) footerView.findViewById(R.id.recent_performance_web_view);

        StringBuilder stringURL = new StringBuilder(getString(R.string.facts_formation_opta_address));
        // The URL is the address resource, then the match ID, then "&width=" and the dimension in
        // pixels as a float; for a 200dp dimension at density 2.0 that gives "&width=400.0".
        stringURL.append(((MatchStatsActivity) context).getMatchID() + "&width=" + String.valueOf(context.getResources().getDimension(R.dimen.stats_facts_web_view_width)));

        //Call the view page with some generic parameters
        performanceWebView.getSettings().setJavaScriptEnabled(true);

        performanceWebView.loadUrl(stringURL.toString());


        // Both overrides only call super; setting any WebViewClient keeps link navigation inside
        // this WebView instead of passing it to another app.
        performanceWebView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // This request sets the list adapter, so the loading view stays visible until one of its
        // callbacks runs.
        loadingView.setVisibility(View.VISIBLE);
        // Requests up to 3 previous encounters; the third argument is passed as null.
        client.getPreviousEncountersByMatchID(String.valueOf(((MatchStatsActivity) getActivity()).getMatchID()), 3, null, new WebServiceListener<List<Encounter>>() {
            @Override
            public void onCompleted(List<Encounter> encounters, boolean intermediate) {
                // The loading view is hidden first, even when the list is null and no adapter is
                // set.
                loadingView.setVisibility(View.GONE);
                if (encounters != null) {
                    if (encounters.size() > 0) {
                        headerView.findViewById(R.id.previous_encounters_title).setVisibility(View.VISIBLE);
                        // Encounters fill the list body between the header and the footer.
                        encountersAdapter = new EncountersAdapter(context, R.layout.stats_facts_encounter_view, encounters);
                        listView.setAdapter(encountersAdapter);
                    } else {
                        headerView.findViewById(R.id.previous_encounters_title).setVisibility(View.GONE);
                        // With no encounters, a single-image placeholder adapter fills the list
                        // body.
                        listView.setAdapter(new PlaceHolderAdapter(R.drawable.previousencounters_placeholder));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                loadingView.setVisibility(View.GONE);
                headerView.findViewById(R.id.previous_encounters_title).setVisibility(View.GONE);
                listView.setAdapter(new PlaceHolderAdapter(R.drawable.previousencounters_placeholder));
                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        }
        );

        // The base class's onActivityCreated runs only after the encounters request has been
        // started.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timed analytics event; onPause ends it, and that call must pass the same event
        // name.
        FlurryAgent.logEvent("MatchStats_Facts Appeared", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("MatchStats_Facts Appeared");
    }


    /**
     * Turns each report into one page: a white text view of at most four lines, with the report's
     * HTML reduced to plain text.
     */
    private class StatsPagerAdapter extends PagerAdapter {

        private final List<Report> reports;
        private final Context context;

        public StatsPagerAdapter(Context context, List<Report> reports) {
            this.reports = reports;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Create the page view
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(13.0f);
            text.setLines(4);
            text.setEllipsize(TextUtils.TruncateAt.END);
            // Html.fromHtml parses the markup and toString drops the spans, so tags are removed
            // and entities decoded.
            text.setText(Html.fromHtml(reports.get(position).getReport()).toString());

            // Add the page view to the ViewPager and return it
            container.addView(text);

            return text;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same TextView that instantiateItem added and returned as the page key.
            container.removeView((TextView) object);
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, so identity comparison matches pages to
            // views.
            return view == o;
        }
    }


    /**
     * Supplies the footer grid with one 20dp-square result icon per performance; getItem and
     * getItemId return fixed placeholders because only getView's output is used.
     */
    private class ImageViewAdapter extends BaseAdapter {
        private final List<Performance> performances;
        private final Context context;

        public ImageViewAdapter(Context c, List<Performance> performances) {
            this.performances = performances;
            context = c;
        }

        @Override
        public int getCount() {
            return performances.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // show the result icon for each item referenced by the Adapter
        @Nullable
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);

                // applyDimension converts 20dp to pixels; at density 1.5 that gives 30.0, which
                // rounds to 30.
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
                int pixels = Math.round(px);

                // AbsListView layout params are used because the view goes directly into the
                // GridView.
                imageView.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));
            } else {
                // A recycled view drops its old drawable, so a result matching none of the three
                // strings, or position 5, shows no icon.
                imageView = (ImageView) convertView;
                imageView.setImageDrawable(null);
            }
            //position 5 gets no result icon
            if (position != 5) {
                // The result must equal the localized win, lost or draw resource string exactly,
                // since equals is case-sensitive.
                if (performances.get(position).getResult().equals(context.getString(R.string.win))) {
                    imageView.setImageDrawable(MatchFactsFragment.this.getResources().getDrawable(R.drawable.winicon));
                } else if (performances.get(position).getResult().equals(context.getString(R.string.lost))) {
                    imageView.setImageDrawable(MatchFactsFragment.this.getResources().getDrawable(R.drawable.loseicon));
                } else if (performances.get(position).getResult().equals(context.getString(R.string.draw))) {
                    imageView.setImageDrawable(MatchFactsFragment.this.getResources().getDrawable(R.drawable.drawicon));
                }
            }

            // New and recycled views are returned the same way, so the grid reuses them as it
            // scrolls.
            return imageView;
        }


    }
}
