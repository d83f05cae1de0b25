/*
 * Adapter whose data can be reloaded on demand; InterleavingListAdapter requires every child to
 * implement it.
 */
package net.peldanix.support;

import android.widget.Adapter;

public interface RefreshableAdapter extends Adapter {
    void refresh();
}
