package net.peldanix.app.news;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

/**
 * A {@link dagger.internal.Binding binding} to construct an {@link net.peldanix.app.news.NewsFragment}.
 * <p/>
 * Fields: net.peldanix.net.WebServiceClient client;
 * Members: members/net.peldanix.app.ProfileFragment
 * <p/>
 * Code is auto-generated, do not manually edit!
 */
public final class NewsFragment$$InjectAdapter extends Binding<NewsFragment> implements Provider<NewsFragment>, MembersInjector<NewsFragment> {
  /**
   * Bound to the WebServiceClient key; filled in during attach.
   */
  private Binding<WebServiceClient> client;
  /**
   * Member binding of ProfileFragment, so fields injected there are also set on this fragment.
   */
  private Binding<ProfileFragment> supertype;

  public NewsFragment$$InjectAdapter() {
    super("net.peldanix.app.news.NewsFragment", "members/net.peldanix.app.news.NewsFragment", false, net.peldanix.app.news.NewsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", net.peldanix.app.news.NewsFragment.class, getClass().getClassLoader());
    // The trailing flags mark this as a members-only request that may be missing from the graph
    // without failing the link.
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", net.peldanix.app.news.NewsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies of this instance for Dagger's
   * static graph validation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are member dependencies; construction itself needs none.
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code Provider<NewsFragment>}.
   */
  @Override
  public NewsFragment get() {
    NewsFragment result = new NewsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<NewsFragment>}.
   */
  @Override
  public void injectMembers(NewsFragment object) {
    object.client = client.get();
    // The superclass is injected after this class's own field; each step sets only its own fields.
    supertype.injectMembers(object);
  }

}
