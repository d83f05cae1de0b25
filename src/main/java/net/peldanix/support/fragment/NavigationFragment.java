/*
 * Fragment base that forwards previous, next and attachFragment to a FragmentNavigationController.
 * The controller is set by field injection or by AbsFragmentNavigationController.createFragment,
 * and the helpers use it without a null check, so it must be set before they are called.
 */
package net.peldanix.support.fragment;

import android.support.v4.app.Fragment;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

/**
 * Base fragment injectable with fragment navigation controller.
 */
public class NavigationFragment extends Fragment {

    /**
     * Package-private so the inject adapter in this package can assign it.
     */
    @Inject
    @Nullable
    FragmentNavigationController navigationControllerRef;

    protected void previous(Fragment currentFragment) {
        getNavigationController().previous(currentFragment);
    }

    protected void next(Fragment currentFragment) {
        getNavigationController().next(currentFragment);
    }

    protected void attachFragment(Fragment currentFragment, int index) {
        getNavigationController().attachFragment(currentFragment, index);
    }

    @Nullable
    public FragmentNavigationController getNavigationController() {
        return navigationControllerRef;
    }

    public void setNavigationController(@Nullable FragmentNavigationController navigationController) {
        this.navigationControllerRef = navigationController;
    }
}
