// Stand-in for ActionBar-PullToRefresh 0.9's listeners.OnRefreshListener.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** Called once when the user's pull starts a refresh; view is the child that was pulled. */
    void onRefreshStarted(View view);
}
