/*
 * Moves forward between fragments with slide animations, replacing the container's content and
 * adding each step to the back stack so that back navigation reverses it. Both constructors pass
 * straight through to AbsFragmentNavigationController.
 */
package net.peldanix.app.sticker.create.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import net.peldanix.R;
import net.peldanix.support.ClassFactory;
import net.peldanix.support.fragment.AbsFragmentNavigationController;

import org.jetbrains.annotations.NotNull;

public class SlidingNavigationController extends AbsFragmentNavigationController {

    public SlidingNavigationController(final ClassFactory<Fragment> fragmentFactory, final FragmentManager fragmentManager, final int fragmentContainerId, final List<Class<? extends Fragment>> fragments) {
        super(fragmentFactory, fragmentManager, fragmentContainerId, fragments);
    }

    public SlidingNavigationController(final ClassFactory<Fragment> fragmentFactory, final FragmentManager fragmentManager, final int fragmentContainerId) {
        super(fragmentFactory, fragmentManager, fragmentContainerId);
    }

    @Override
    protected void doNextTransition(Fragment current, @NotNull Fragment next) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The first pair animates forward moves, and the second pair plays when the back stack
        // entry is popped.
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right);

        // current is not used, because replace swaps out whatever is in the container. The same
        // tag names both the fragment and its back stack entry.
        fragmentTransaction.replace(fragmentContainerId, next, getFragmentTag(next)).addToBackStack(getFragmentTag(next)).commit();
    }
}
