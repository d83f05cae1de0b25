// Stand-in for ActionBar-PullToRefresh 0.9's DefaultHeaderTransformer: the header shown at the top of
// a PullToRefreshLayout while pulling and refreshing, a text (id ptr_text) over a progress bar.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeaderTransformer {

    private final LinearLayout headerView;
    private final TextView textView;
    private final ProgressBar progressBar;

    DefaultHeaderTransformer(Context context) {
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setVisibility(View.GONE);

        textView = new TextView(context);
        textView.setId(context.getResources().getIdentifier("ptr_text", "id", context.getPackageName()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.DKGRAY);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        headerView.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        headerView.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setProgressBarColor(int color) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    void showPulling() {
        // Fixed text here. The real one uses string resources.
        textView.setText("Pull to refresh");
        // Hidden while pulling. The real header fills this bar as the pull grows.
        progressBar.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.VISIBLE);
    }

    void showRefreshing() {
        textView.setText("Loading\u2026");
        progressBar.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
    }

    void hide() {
        headerView.setVisibility(View.GONE);
    }
}
