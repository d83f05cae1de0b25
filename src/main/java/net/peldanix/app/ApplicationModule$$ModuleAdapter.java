package net.peldanix.app;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.FontsManager;
import net.peldanix.views.TextView;

/**
 * A manifest of {@link ApplicationModule}. Used internally by Dagger to inject modules.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Each key is "members/" plus the fully qualified name; it must stay in step with the injects
   * list in ApplicationModule or members injection fails at runtime.
   */
  private static final String[] INJECTS = {"members/net.peldanix.app.LaunchActivity", "members/net.peldanix.app.MainActivityDagger", "members/net.peldanix.app.boarding.LoginActivityDagger", "members/net.peldanix.app.sticker.upload.UploadStickerActivity", "members/net.peldanix.app.chat.CommentsActivity", "members/net.peldanix.notifications.IntentReceiver", "members/net.peldanix.app.stats.LatestStatsFragment", "members/net.peldanix.app.news.NewsFragment", "members/net.peldanix.app.stats.StatsFragment", "members/net.peldanix.app.stats.TableStatsFragment", "members/net.peldanix.app.stats.FixturesStatsFragment", "members/net.peldanix.app.play.BTBFragment", "members/net.peldanix.app.play.BTBPredictFrag", "members/net.peldanix.app.play.BTBPredictTableFrag", "members/net.peldanix.app.play.BTBPredFriendListAct", "members/net.peldanix.app.chat.CommentsActivity", "members/net.peldanix.app.news.NewsDialogActivity", "members/net.peldanix.app.sticker.ShowStickerActivity", "members/net.peldanix.app.ProfileFragment", "members/net.peldanix.app.stats.MatchStatsActivity", "members/net.peldanix.app.stats.MatchFactsFragment", "members/net.peldanix.app.stats.MatchTimelineFragment", "members/net.peldanix.app.stats.MatchStatsFragment", "members/net.peldanix.app.invitation.AddMoreFriendsActivity", "members/net.peldanix.app.chat.ChatImagePopUp", };
  private static final Class<?>[] STATIC_INJECTIONS = {
      TextView.class,
  };
  private static final Class<?>[] INCLUDES = {
  };

  public ApplicationModule$$ModuleAdapter() {
    // The two arguments after STATIC_INJECTIONS and INCLUDES mirror the module's overrides and
    // complete flags, and the last one its library flag; keep them matching the annotation.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Binding keys are the fully qualified type names; a renamed or moved class must have its key
   * string updated here too.
   */
  @Override public void getBindings(BindingsGroup map, ApplicationModule module) {
    map.contributeProvidesBinding("net.peldanix.net.WebServiceClient", new ProvideWebServiceClientProvidesAdapter(module));
    map.contributeProvidesBinding("net.peldanix.app.chat.MessageReadStatusStore", new ProvideMessageReadStatusStoreProvidesAdapter(module));
    map.contributeProvidesBinding("net.peldanix.support.FontsManager", new ProvideFontManagerProvidesAdapter(module));
  }

  public static final class ProvideFontManagerProvidesAdapter extends ProvidesBinding<FontsManager>
      implements Provider<FontsManager> {
    private final ApplicationModule module;

    public ProvideFontManagerProvidesAdapter(ApplicationModule module) {
      // The true flag marks the binding as a singleton, matching @Singleton on the provider
      // method.
      super("net.peldanix.support.FontsManager", true, "net.peldanix.app.ApplicationModule", "provideFontManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public FontsManager get() {
      return module.provideFontManager();
    }
  }

  public static final class ProvideMessageReadStatusStoreProvidesAdapter extends ProvidesBinding<MessageReadStatusStore>
      implements Provider<MessageReadStatusStore> {
    private final ApplicationModule module;

    public ProvideMessageReadStatusStoreProvidesAdapter(ApplicationModule module) {
      super("net.peldanix.app.chat.MessageReadStatusStore", true, "net.peldanix.app.ApplicationModule", "provideMessageReadStatusStore");
      this.module = module;
      setLibrary(false);
    }

    @Override public MessageReadStatusStore get() {
      return module.provideMessageReadStatusStore();
    }
  }

  public static final class ProvideWebServiceClientProvidesAdapter extends ProvidesBinding<WebServiceClient>
      implements Provider<WebServiceClient> {
    private final ApplicationModule module;

    public ProvideWebServiceClientProvidesAdapter(ApplicationModule module) {
      super("net.peldanix.net.WebServiceClient", true, "net.peldanix.app.ApplicationModule", "provideWebServiceClient");
      this.module = module;
      setLibrary(false);
    }

    @Override public WebServiceClient get() {
      return module.provideWebServiceClient();
    }
  }
}
