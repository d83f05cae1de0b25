package net.peldanix.app.stats;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

/**
 * A binding is a single unit of functionality expressed as a JSR 330
 * dependency injection primitive: {@code @Provides} method.
 *
 * <p>When the need arises the injector will invoke methods to obtain
 * dependencies for an object graph. This implementation invokes
 * constructors to satisfy the {@code @Inject} annotation, calls
 * methods that provide dependencies to the {@code Module} class which
 * subclasses this class, retrieves provided instances from the
 * {@code ObjectGraph}, and injects members into an object.
 *
 * @generated
 */
public final class StatsFragment$$InjectAdapter extends Binding<StatsFragment>
    implements Provider<StatsFragment>, MembersInjector<StatsFragment> {
  private Binding<WebServiceClient> client;
  private Binding<ProfileFragment> supertype;

  public StatsFragment$$InjectAdapter() {
    super("net.peldanix.app.stats.StatsFragment", "members/net.peldanix.app.stats.StatsFragment",
        false, StatsFragment.class);
  }

  /**
   * Used internally by {@link ObjectGraph} to link bindings/providers.
   */
  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", StatsFragment.class, getClass().getClassLoader());
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", StatsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve the list of other bindings that the binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code net.peldanix.app.stats.StatsFragment}.
   */
  @Override
  public StatsFragment get() {
    StatsFragment result = new StatsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields and methods in the given
   * instance of {@code StatsFragment}.
   */
  @Override
  public void injectMembers(StatsFragment object) {
    object.client = client.get();
    supertype.injectMembers(object);
  }

}
