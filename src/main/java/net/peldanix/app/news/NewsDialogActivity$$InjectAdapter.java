package net.peldanix.app.news;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

/**
 * A {@link dagger.internal.Binding binding} to construct an {@link net.peldanix.app.news.NewsDialogActivity}.
 * <p/>
 * Fields: net.peldanix.net.WebServiceClient client;
 * <p/>
 * Code is auto-generated, do not manually edit!
 */
public final class NewsDialogActivity$$InjectAdapter extends Binding<NewsDialogActivity> implements Provider<NewsDialogActivity>, MembersInjector<NewsDialogActivity> {
  /**
   * Resolved in attach and read in injectMembers; it is null until the linker has attached this
   * binding.
   */
  private Binding<WebServiceClient> client;

  public NewsDialogActivity$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so get builds a new activity on
    // every call.
    super("net.peldanix.app.news.NewsDialogActivity", "members/net.peldanix.app.news.NewsDialogActivity", false, net.peldanix.app.news.NewsDialogActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Requested with the activity class as the requester so that link errors name it.
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", net.peldanix.app.news.NewsDialogActivity.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather dependencies of this instance for Dagger's
   * static graph validation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The client is needed only for member injection, so nothing is added to the construction set.
    injectMembersBindings.add(client);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code Provider<NewsDialogActivity>}.
   */
  @Override
  public NewsDialogActivity get() {
    NewsDialogActivity result = new NewsDialogActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<NewsDialogActivity>}.
   */
  @Override
  public void injectMembers(NewsDialogActivity object) {
    // Only the client field is set; the activity has no injected superclass to chain to.
    object.client = client.get();
  }

}
