// Stand-in for ActionBar-PullToRefresh 0.9's ActionBarPullToRefresh: the setup wizard that gives a
// PullToRefreshLayout its options and refresh listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * Ignores activity. The real header goes over its action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private Options options = Options.create().build();
        private OnRefreshListener listener;

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** Every child of the layout may be pulled (the only mode this stand-in has). */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setUp(options, listener);
        }
    }
}
