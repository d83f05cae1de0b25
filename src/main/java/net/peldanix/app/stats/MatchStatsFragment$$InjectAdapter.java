package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

public final class MatchStatsFragment$$InjectAdapter extends Binding<MatchStatsFragment> implements Provider<MatchStatsFragment>, MembersInjector<MatchStatsFragment> {
  private Binding<WebServiceClient> client;
  private Binding<ProfileFragment> supertype;

  public MatchStatsFragment$$InjectAdapter() {
    super("net.peldanix.app.stats.MatchStatsFragment", "members/net.peldanix.app.stats.MatchStatsFragment", false, MatchStatsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", MatchStatsFragment.class, getClass().getClassLoader());
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", MatchStatsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve a set of all of the dependencies of this
   * class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this class.
   */
  @Override public MatchStatsFragment get() {
    MatchStatsFragment result = new MatchStatsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override public void injectMembers(MatchStatsFragment object) {
    object.client = client.get();
    supertype.injectMembers(object);
  }
}
