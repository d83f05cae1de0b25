package net.peldanix.app.boarding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

/**
 * A Dagger injection binder for the
 * {@link net.peldanix.app.boarding.WalkThroughFragment} class. Typically
 * this is not used directly but instead instances are obtained from the root
 * Dagger object graph.
 * <p>
 * Instances of this injection adapter can be created using from your ObjectGraph using
 * <pre>
 *   ObjectGraph.get(net.peldanix.app.boarding.WalkThroughFragment.class);
 * </pre>
 */
public final class WalkThroughFragment$$InjectAdapter extends Binding<WalkThroughFragment> implements Provider<WalkThroughFragment>, MembersInjector<WalkThroughFragment> {
  private Binding<MessageDispatcher> messageDispatcher;
  private Binding<NavigationFragment> supertype;

  public WalkThroughFragment$$InjectAdapter() {
    // The first key serves get(), the second serves injectMembers. false means not a singleton,
    // which matches get() building a new instance on every call.
    super("net.peldanix.app.boarding.WalkThroughFragment", "members/net.peldanix.app.boarding.WalkThroughFragment", false, net.peldanix.app.boarding.WalkThroughFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   *
   * @param linker the linker that is used to resolve the dependent
   *        bindings/providers.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must match the type's fully qualified name exactly.
    messageDispatcher = (Binding<MessageDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", net.peldanix.app.boarding.WalkThroughFragment.class, getClass().getClassLoader());
    // A members-only binding of the superclass, so NavigationFragment's own injected fields are
    // filled too.
    supertype = (Binding<NavigationFragment>) linker.requestBinding("members/net.peldanix.support.fragment.NavigationFragment", net.peldanix.app.boarding.WalkThroughFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Appends the dependencies of this type to the given set. These
   * dependencies must be exhausted before this binding's {@link Provider#get}
   * or {@link Binding#injectMembers} methods can be invoked.
   *
   * @param getBindings the set which this binding's dependencies
   *        should be added to.
   * @param injectMembersBindings the set which the dependencies of
   *        this binding's {@link Binding#injectMembers} method should be added to.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are needed only for member injection. get() uses the no-argument constructor
    // and needs no bindings of its own.
    injectMembersBindings.add(messageDispatcher);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding's type. Each invocation
   * of this method returns a distinct instance.
   */
  @Override
  public WalkThroughFragment get() {
    net.peldanix.app.boarding.WalkThroughFragment result = new net.peldanix.app.boarding.WalkThroughFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of {@code object} with their dagger-managed dependencies.
   */
  @Override
  public void injectMembers(net.peldanix.app.boarding.WalkThroughFragment object) {
    // Assigns the field directly, so messageDispatcher has to stay visible within the package. The
    // superclass members are injected afterwards.
    object.messageDispatcher = messageDispatcher.get();
    supertype.injectMembers(object);
  }

}
