package net.peldanix.support.fragment;

import android.support.v4.app.Fragment;

/**
 * Defines fragment navigation controller
 */
public interface FragmentNavigationController {

    /**
     * Shows initial fragment
     */
    public void first();

    /**
     * Shows previous fragment
     */
    void previous(Fragment currentFragment);

    /**
     * Shows next fragment
     */
    void next(Fragment currentFragment);

    /**
     * Attaches specific fragment by its index
     */
    void attachFragment(Fragment currentFragment, int index);
}
