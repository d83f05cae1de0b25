/*
 * Dagger binding for FixturesStatsFragment. attach looks up the WebServiceClient binding and
 * ProfileFragment's members binding, and getDependencies reports both as member-injection
 * dependencies. get builds the fragment with its no-argument constructor and then injects it.
 * attach must run before get or injectMembers, since both bindings are null until then.
 */
package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

public final class FixturesStatsFragment$$InjectAdapter extends Binding<FixturesStatsFragment>
    implements Provider<FixturesStatsFragment>, MembersInjector<FixturesStatsFragment> {
  private Binding<WebServiceClient> client;
  private Binding<ProfileFragment> supertype;

  public FixturesStatsFragment$$InjectAdapter() {
    // The first key provides the fragment; the members/ key names its field injection.
    super("net.peldanix.app.stats.FixturesStatsFragment",
        "members/net.peldanix.app.stats.FixturesStatsFragment", false,
        net.peldanix.app.stats.FixturesStatsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient",
        net.peldanix.app.stats.FixturesStatsFragment.class, getClass().getClassLoader());
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment",
        net.peldanix.app.stats.FixturesStatsFragment.class, getClass().getClassLoader(), false,
        true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FixturesStatsFragment get() {
    FixturesStatsFragment result = new FixturesStatsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FixturesStatsFragment object) {
    // client is package-private, so this same-package class can assign it directly before
    // ProfileFragment's own members are injected.
    object.client = client.get();
    supertype.injectMembers(object);
  }
}
