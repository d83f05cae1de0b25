package net.peldanix.support.views;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Pull-to-refresh delegate that never checks scroll position, so a pull may start at any point in
 * the content.
 */
public class StaticViewDelegate implements ViewDelegate {
    /**
     * @return always {@code true}, the view can be pulled from any position.
     */
    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        return true;
    }
}
