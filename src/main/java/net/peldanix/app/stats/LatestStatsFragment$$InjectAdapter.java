/*
 * Dagger binding for LatestStatsFragment. attach requests the WebServiceClient binding and
 * ProfileFragment's members binding, and getDependencies reports both for member injection. get
 * creates the fragment with its no-argument constructor and injects it. Both bindings stay null
 * until attach runs, so it must come before get or injectMembers.
 */
package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

public final class LatestStatsFragment$$InjectAdapter extends Binding<LatestStatsFragment>
    implements Provider<LatestStatsFragment>, MembersInjector<LatestStatsFragment> {
  private Binding<WebServiceClient> client;
  private Binding<ProfileFragment> supertype;

  public LatestStatsFragment$$InjectAdapter() {
    // The first key provides the fragment; the members/ key names its field injection.
    super("net.peldanix.app.stats.LatestStatsFragment",
        "members/net.peldanix.app.stats.LatestStatsFragment", false,
        net.peldanix.app.stats.LatestStatsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient",
        net.peldanix.app.stats.LatestStatsFragment.class, getClass().getClassLoader());
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment",
        net.peldanix.app.stats.LatestStatsFragment.class, getClass().getClassLoader(), false,
        true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LatestStatsFragment get() {
    LatestStatsFragment result = new LatestStatsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LatestStatsFragment object) {
    // The package-private client field is set here before ProfileFragment's members are injected.
    object.client = client.get();
    supertype.injectMembers(object);
  }
}
