// Stand-in for ActionBar-PullToRefresh 0.9's Options: how far a pull must go to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /** Fraction of the layout's height a pull must cover to start a refresh. */
    final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private float scrollDistance = 0.5f;

        public Builder scrollDistance(float scrollDistance) {
            this.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}
