package net.peldanix.app.boarding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

/**
 * A {@code Binding<LoginFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including: 
 * Injecting the Provider of a class to supply instances
 * of this class.
 * Injecting the fields of this type to supply their values.
 * Using the @Inject annotation to supply instances of this
 * class.
**/
public final class LoginFragment$$InjectAdapter extends Binding<LoginFragment>
    implements Provider<LoginFragment>, MembersInjector<LoginFragment> {
  private Binding<BoardingModel> boardingModel;
  private Binding<MessageDispatcher> messageDispatcher;
  private Binding<NavigationFragment> supertype;

  public LoginFragment$$InjectAdapter() {
    // The key strings name the provided type and its members binding. Instances are not
    // singletons, so each get returns a new fragment.
    super("net.peldanix.app.boarding.LoginFragment", "members/net.peldanix.app.boarding.LoginFragment", NOT_SINGLETON, LoginFragment.class);
  }

  /**
   * {@inheritDoc}
   *
   * Requests the bindings of the injected fields and of the supertype
   * using this adapter's class loader.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    boardingModel = (Binding<BoardingModel>)linker.requestBinding("net.peldanix.app.boarding.BoardingModel", LoginFragment.class, getClass().getClassLoader());
    messageDispatcher = (Binding<MessageDispatcher>)linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", LoginFragment.class, getClass().getClassLoader());
    // The supertype binding is requested as a members-only binding, so NavigationFragment's own
    // injected fields are filled too.
    supertype = (Binding<NavigationFragment>)linker.requestBinding("members/net.peldanix.support.fragment.NavigationFragment", LoginFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * Reports the bindings needed to inject the members of this type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(boardingModel);
    injectMembersBindings.add(messageDispatcher);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * Invoked to provide an instance of LoginFragment with its
   * dependencies fulfilled.
   */
  @Override public LoginFragment get() {
    LoginFragment result = new LoginFragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * Injects LoginFragment's dependencies.
   */
  @Override public void injectMembers(LoginFragment object) {
    // Assigns the package-visible @Inject fields directly. The adapter must therefore stay in
    // LoginFragment's package.
    object.boardingModel = boardingModel.get();
    object.messageDispatcher = messageDispatcher.get();
    // The supertype is injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
