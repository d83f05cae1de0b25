package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dagger.DaggerFragmentActivity;

/**
 * Dagger binding for MatchStatsActivity. It supplies client and then runs the injection for
 * DaggerFragmentActivity.
 */
public final class MatchStatsActivity$$InjectAdapter extends Binding<MatchStatsActivity> implements Provider<MatchStatsActivity>, MembersInjector<MatchStatsActivity> {
  private Binding<WebServiceClient> client;
  private Binding<DaggerFragmentActivity> supertype;

  public MatchStatsActivity$$InjectAdapter() {
    // The provide key and the members key. false marks it as not a singleton.
    super("net.peldanix.app.stats.MatchStatsActivity", "members/net.peldanix.app.stats.MatchStatsActivity", false, MatchStatsActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", MatchStatsActivity.class, getClass().getClassLoader());
    // The members-only binding for the superclass, so that its @Inject fields are filled too.
    supertype = (Binding<DaggerFragmentActivity>) linker.requestBinding("members/net.peldanix.support.dagger.DaggerFragmentActivity", MatchStatsActivity.class, getClass().getClassLoader(), false, true);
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
  @Override public MatchStatsActivity get() {
    // get() builds a new instance directly. The system normally creates activities, so
    // injectMembers is the usual entry point.
    MatchStatsActivity result = new MatchStatsActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override public void injectMembers(MatchStatsActivity object) {
    object.client = client.get();
    // The superclass is injected after this class's own field.
    supertype.injectMembers(object);
  }
}
