/*
 * Builds MatchFactsFragment instances for the dependency-injection graph and fills their injected
 * fields. attach must run first, because it resolves the two bindings that get and injectMembers
 * later read. get calls the no-argument constructor and then injectMembers. injectMembers sets the
 * client field and then lets the ProfileFragment binding inject the inherited fields.
 */
package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

/**
 * A per-class injection adapter.
 * Injection:
 * <ul>
 * <li>net.peldanix.net.WebServiceClient client</li>
 * </ul>
 * Injects any objects defined in the parent class.
 */
public final class MatchFactsFragment$$InjectAdapter extends Binding<MatchFactsFragment>
        implements Provider<MatchFactsFragment>, MembersInjector<MatchFactsFragment> {
    private Binding<WebServiceClient> client;
    private Binding<ProfileFragment> supertype;

    public MatchFactsFragment$$InjectAdapter() {
        // The fragment is bound under both its provide key and its members key, and it is not a
        // singleton, so each get call creates a new fragment.
        super("net.peldanix.app.stats.MatchFactsFragment", "members/net.peldanix.app.stats.MatchFactsFragment", false, MatchFactsFragment.class);
    }

    /**
     * Used internally to link bindings/providers together.
     */
    @Override
    public void attach(Linker linker) {
        client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", MatchFactsFragment.class, getClass().getClassLoader());
        // The parent binding is requested under its members key, so it injects the inherited
        // fields of an object that already exists.
        supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", MatchFactsFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into the members set, because the constructor takes no arguments and
        // both are used only by injectMembers.
        injectMembersBindings.add(client);
        injectMembersBindings.add(supertype);
    }

    @Override
    public MatchFactsFragment get() {
        MatchFactsFragment result = new MatchFactsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MatchFactsFragment object) {
        object.client = client.get();
        // The subclass field is set first, then the inherited fields.
        supertype.injectMembers(object);
    }

}
