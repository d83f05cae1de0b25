// Stand-in for ActionBar-PullToRefresh 0.9's viewdelegates.ViewDelegate: tells whether a child may
// be pulled at a touch point (PullToRefreshLayout's own check: the child is scrolled to its top).
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
