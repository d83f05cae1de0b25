/*
 * Dagger binding that builds MatchTimelineFragment instances and fills their injected fields.
 * attach resolves the WebServiceClient binding and the superclass's members binding from the
 * linker. get constructs the fragment and hands it to injectMembers, which sets client and then
 * lets the ProfileFragment binding inject inherited fields.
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
 * This class is an implement of Injector，for obtaining a object by the specified binding.
 */
public final class MatchTimelineFragment$$InjectAdapter extends Binding<MatchTimelineFragment> implements Provider<MatchTimelineFragment>, MembersInjector<MatchTimelineFragment> {
  private Binding<WebServiceClient> client;
  private Binding<ProfileFragment> supertype;

  public MatchTimelineFragment$$InjectAdapter() {
    super("net.peldanix.app.stats.MatchTimelineFragment", "members/net.peldanix.app.stats.MatchTimelineFragment", false, MatchTimelineFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", MatchTimelineFragment.class, getClass().getClassLoader());
    // The members/ key asks only for the superclass's field injection, not for a constructed
    // ProfileFragment.
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", MatchTimelineFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported as members-injection dependencies, since the no-argument
    // constructor needs none.
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MatchTimelineFragment get() {
    MatchTimelineFragment result = new MatchTimelineFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MatchTimelineFragment object) {
    object.client = client.get();
    supertype.injectMembers(object);
  }

}
