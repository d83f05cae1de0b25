/*
 * Moves through an ordered list of fragment classes inside one container, creating or reusing
 * fragment instances and leaving the forward transition to subclasses. next and previous find the
 * current fragment's class in the list, step one position, and either run a transition or notify
 * the listener at the end or start. Before building a new fragment with the factory, an existing
 * one is looked up by tag (the class simple name) in the FragmentManager, and any
 * NavigationFragment gets this controller. The list starts unset, so setFragments or a list
 * constructor must come before navigation.
 */
package net.peldanix.support.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Arrays;
import java.util.List;

import net.peldanix.support.ClassFactory;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract implementation of navigation controller providing basic functionality. This
 * class should be extended by another, which provides transition implementation.
 */
abstract public class AbsFragmentNavigationController implements FragmentNavigationController, Disposable {

    @NotNull protected final FragmentManager fragmentManager;
    protected final int fragmentContainerId;

    /**
     * Order defines navigation; indexOf finds only the first match, and classes with equal simple
     * names share one tag.
     */
    @NotNull protected List<Class<? extends Fragment>> fragments;

    @NotNull protected final ClassFactory<? extends Fragment> fragmentFactory;

    /**
     * Optional; when null, reaching either end does nothing.
     */
    protected FragmentNavigationListener fragmentNavigationListener;

    public FragmentNavigationListener getFragmentNavigationListener() {
        return fragmentNavigationListener;
    }

    public void setFragmentNavigationListener(FragmentNavigationListener fragmentNavigationListener) {
        this.fragmentNavigationListener = fragmentNavigationListener;
    }

    /**
     * Initializes factory
     */
    public AbsFragmentNavigationController(@NotNull ClassFactory<Fragment> fragmentFactory, @NotNull FragmentManager fragmentManager, int fragmentContainerId) {
        this.fragmentFactory = fragmentFactory;
        this.fragmentManager = fragmentManager;
        this.fragmentContainerId = fragmentContainerId;
    }

    /**
     * Constructor with default factory
     */
    public AbsFragmentNavigationController(@NotNull FragmentManager fragmentManager, int fragmentContainerId) {
        this(new FragmentFactory(), fragmentManager, fragmentContainerId);
    }

    public AbsFragmentNavigationController(@NotNull ClassFactory<Fragment> fragmentFactory, @NotNull FragmentManager fragmentManager, int fragmentContainerId, Class<? extends Fragment>[] fragments) {
        this(fragmentFactory, fragmentManager, fragmentContainerId);
        // Arrays.asList gives a fixed-size list backed by the given array.
        this.setFragments(Arrays.asList(fragments));
    }

    public AbsFragmentNavigationController(@NotNull ClassFactory<Fragment> fragmentFactory, @NotNull FragmentManager fragmentManager, int fragmentContainerId, @NotNull List<Class<? extends Fragment>> fragments) {
        this(fragmentFactory, fragmentManager, fragmentContainerId);
        this.setFragments(fragments);
    }

    @NotNull
    public List<Class<? extends Fragment>> getFragments() {
        return fragments;
    }

    @Override
    public void dispose() {

    }

    public void setFragments(@NotNull List<Class<? extends Fragment>> fragments) {
        this.fragments = fragments;
    }

    @Override
    public void previous(@NotNull Fragment currentFragment) {
        // Example: list [A, B, C] and current B gives 0, so A is shown; current A gives -1, and a
        // class not in the list gives -2, both reporting the start reached.
        int indexOfPrev = fragments.indexOf(currentFragment.getClass()) - 1;

        if (indexOfPrev < 0) {
            precedingFragmentReached(currentFragment);
            return;
        }

        Fragment prevFragment = createFragment(fragments.get(indexOfPrev));
        doPreviousTransition(currentFragment, prevFragment);
    }

    @Override
    public void first() {
        // Needs a non-empty list; the simple-name tag lets createFragment find this instance
        // later.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(fragmentContainerId, createFragment(fragments.get(0)), fragments.get(0).getSimpleName()).commit();
    }

    @Override
    public void attachFragment(Fragment currentFragment, int index) {
        // The index is not checked against the list, and the forward transition is used whatever
        // the direction.
        Fragment nextFragment = createFragment(fragments.get(index));
        doNextTransition(currentFragment, nextFragment);
    }

    /**
     * Default pops the back stack and ignores both fragments, so it goes back only if the forward
     * transition pushed an entry.
     */
    protected void doPreviousTransition(Fragment current, Fragment previous) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    protected void lastFragmentReached(Fragment current) {
        if (fragmentNavigationListener != null) {
            fragmentNavigationListener.onLastFragmentReached(current);
        }
    }

    protected void precedingFragmentReached(Fragment current) {
        if (fragmentNavigationListener != null) {
            fragmentNavigationListener.onPrecedingFragmentReached(current);
        }
    }

    /**
     * Get tag of fragment instance. This is used to preserve original fragment instances.
     */
    protected String getFragmentTag(@NotNull Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    /**
     * Get tag of fragment class. This is used to preserve original fragment instances.
     */
    protected String getFragmentTag(@NotNull Class fragmentClass) {
        return fragmentClass.getSimpleName();
    }

    @Override
    public void next(@NotNull Fragment currentFragment) {
        // Example: with [A, B, C] and current C, 3 equals the size, so the end is reported; a
        // class not in the list gives 0 and leads to A.
        int indexOfNext = fragments.indexOf(currentFragment.getClass()) + 1;

        if (indexOfNext == fragments.size()) {
            lastFragmentReached(currentFragment);
            return;
        }

        Fragment nextFragment = createFragment(fragments.get(indexOfNext));
        doNextTransition(currentFragment, nextFragment);
    }

    @Nullable
    protected Fragment createFragment(@NotNull Class fragmentClass) {
        // reuse the instance already known to the fragment manager, if any
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(fragmentClass));
        if (fragment == null) {
            fragment = fragmentFactory.newInstance(fragmentClass);
        }

        if (fragment instanceof NavigationFragment) {
            ((NavigationFragment) fragment).setNavigationController(this);
        }

        return fragment;
    }

    /**
     * Does next fragment transition. Transition implementation depends on child.
     */
    protected abstract void doNextTransition(Fragment current, Fragment next);

    /**
     * Notified when next runs past the last class or previous runs before the first.
     */
    public interface FragmentNavigationListener {
        void onLastFragmentReached(Fragment currentFragment);
        void onPrecedingFragmentReached(Fragment currentFragment);
    }

    /**
     * Builds fragments through their public no-argument constructor; reflection errors are wrapped
     * in RuntimeException.
     */
    public static class FragmentFactory implements ClassFactory<Fragment> {
        @Override
        public Fragment newInstance(@NotNull Class<Fragment> clazz) {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
