package net.peldanix.support.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding represents a single class. It knows how to construct instances of the class, how to
 * inject members into instances of the class, and how to return instances of its dependencies.
 */
public final class NavigationFragment$$InjectAdapter extends Binding<NavigationFragment>
        implements Provider<NavigationFragment>, MembersInjector<NavigationFragment> {
    private Binding<net.peldanix.support.fragment.FragmentNavigationController> navigationControllerRef;

    public NavigationFragment$$InjectAdapter() {
        // Registers under both the provider key and the members key; false marks the binding as
        // not singleton.
        super("net.peldanix.support.fragment.NavigationFragment",
                "members/net.peldanix.support.fragment.NavigationFragment", false,
                NavigationFragment.class);
    }

    /**
     * This method will be invoked by a linker. Bindings may not be used until this method has
     * been invoked.
     */
    @Override public void attach(Linker linker) {
        // Must run before get or injectMembers, since navigationControllerRef stays null until the
        // linker resolves it.
        navigationControllerRef = (Binding<net.peldanix.support.fragment.FragmentNavigationController>) linker.requestBinding(
                "net.peldanix.support.fragment.FragmentNavigationController",
                NavigationFragment.class, getClass().getClassLoader());
    }

    /**
     * Gets the set of dependencies of this binding.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        // Listed only as a members-injection dependency because NavigationFragment has no injected
        // constructor.
        injectMembersBindings.add(navigationControllerRef);
    }

    /**
     * Returns a fully-injected instance of this binding's type.
     */
    @Override public NavigationFragment get() {
        NavigationFragment result = new NavigationFragment();
        // Fields are filled after the no-argument constructor, so the controller is absent while
        // the constructor runs.
        injectMembers(result);
        return result;
    }

    /**
     * Injects the fields and methods of {@code t}, which is an instance of
     * {@code NavigationFragment}.
     */
    @Override public void injectMembers(NavigationFragment t) {
        t.navigationControllerRef = navigationControllerRef.get();
    }
}
