/*
 * Adapts CreateStickerActivityDagger.ActivityModule to the Dagger 1 runtime. It declares which
 * classes the module may inject and contributes one binding per provides method. Each nested
 * adapter keeps the module instance, resolves its own parameters in attach, reports them as
 * getBindings dependencies, and in get calls the module method with the resolved values. The
 * provides methods form a chain: the navigation controller needs the fragment factory, the factory
 * needs the sticker model, and the model needs the web service client from the parent graph. Both
 * dispatcher keys end in the same module method, which lazily creates one ChainDispatcher.
 */
package net.peldanix.app.sticker.create;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.sticker.create.fragment.EditStickerFragment;
import net.peldanix.app.sticker.create.fragment.StickerFragmentFactory;
import net.peldanix.app.sticker.create.views.FragmentViewsCache;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.ChainDispatcher;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.FragmentNavigationController;

/**
 * Module adapter for CreateStickerActivityDagger$ActivityModule.
 *
 * Registers a binding for each of the module's six {@code @Provides} methods; the nested
 * adapter classes call through to the module.
 *
 * @see dagger.internal.ModuleAdapter
 */
public final class CreateStickerActivityDagger$ActivityModule$$ModuleAdapter extends ModuleAdapter<CreateStickerActivityDagger.ActivityModule> {
    private static final String[] INJECTS = { "members/net.peldanix.app.sticker.create.CreateStickerActivityDagger", "members/net.peldanix.app.sticker.create.fragment.StickerFragment", "members/net.peldanix.app.sticker.create.fragment.EditStickerFragment", "members/net.peldanix.app.sticker.create.fragment.RegisterNameFragment", "members/net.peldanix.app.sticker.create.fragment.StickItInYourAlbumFragment", "members/net.peldanix.app.sticker.create.fragment.SelectInternationalTeamFragment", "members/net.peldanix.app.sticker.create.fragment.SelectTeamFragment", "members/net.peldanix.app.sticker.create.fragment.TakePhotoFragment", "members/net.peldanix.app.sticker.create.fragment.SelectStickerHeadFragment", "members/net.peldanix.app.sticker.create.fragment.EditStickerFragment", "members/net.peldanix.app.sticker.create.fragment.SendFriendsStickerFragment", "members/net.peldanix.app.sticker.create.fragment.EditPhotoColorsFragment", "members/net.peldanix.app.sticker.create.fragment.ShareProfileStickerFragment", "members/net.peldanix.app.sticker.create.fragment.PreviewNShareStickerFragment", };
    private static final Class<?>[] STATIC_INJECTIONS = { EditStickerFragment.class,  };
    /**
     * Empty because the module includes no other modules; its parent graph comes from addsTo
     * instead.
     */
    private static final Class<?>[] INCLUDES = { };

    public CreateStickerActivityDagger$ActivityModule$$ModuleAdapter() {
        // The three flags after the arrays are the module's overrides, complete and library
        // settings.
        super(CreateStickerActivityDagger.ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public void getBindings(BindingsGroup map, CreateStickerActivityDagger.ActivityModule module) {
        // Every adapter receives the same module instance, so state kept in the module, such as
        // the lazily created ChainDispatcher, is shared across bindings.
        map.contributeProvidesBinding("net.peldanix.app.sticker.create.fragment.StickerFragmentFactory", new ProvideStickerFragmentFactoryProvidesAdapter(module));
        map.contributeProvidesBinding("net.peldanix.app.sticker.create.views.FragmentViewsCache", new ProvideFragmentViewsCacheProvidesAdapter(module));
        // MessageDispatcher and ChainDispatcher are separate keys, but both adapters call
        // getChainDispatcher, so injecting either one yields the same object.
        map.contributeProvidesBinding("net.peldanix.support.dispatcher.MessageDispatcher", new ProvideMessageDispatcherProvidesAdapter(module));
        map.contributeProvidesBinding("net.peldanix.support.dispatcher.ChainDispatcher", new ProvideChainDispatcherProvidesAdapter(module));
        map.contributeProvidesBinding("net.peldanix.support.fragment.FragmentNavigationController", new ProvideFragmentNavigationControllerProvidesAdapter(module));
        map.contributeProvidesBinding("net.peldanix.app.sticker.create.StickerModel", new ProvideStickerModelProvidesAdapter(module));
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideStickerFragmentFactory}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideStickerFragmentFactory
     */
    public static final class ProvideStickerFragmentFactoryProvidesAdapter extends ProvidesBinding<StickerFragmentFactory>
            implements Provider<StickerFragmentFactory> {
        /**
         * Module whose provideStickerFragmentFactory get calls; passed in from getBindings.
         */
        private final CreateStickerActivityDagger.ActivityModule module;
        /**
         * Binding for the method's StickerModel parameter, filled in attach.
         */
        private Binding<StickerModel> stickerModel;

        public ProvideStickerFragmentFactoryProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            // The true argument marks the binding as singleton, from @Singleton on the method; the
            // last two strings name the module class and method for error messages.
            super("net.peldanix.app.sticker.create.fragment.StickerFragmentFactory", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideStickerFragmentFactory");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            // Requests the model binding, which this same module contributes, naming the module
            // class as requester.
            stickerModel = (Binding<StickerModel>) linker.requestBinding("net.peldanix.app.sticker.create.StickerModel", CreateStickerActivityDagger.ActivityModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // A method parameter is a construction-time dependency, so it goes into getBindings
            // rather than injectMembersBindings.
            getBindings.add(stickerModel);
        }

        @Override
        public StickerFragmentFactory get() {
            // Resolves the model first and passes it in; with singleton scoping the module method
            // runs once per graph.
            return module.provideStickerFragmentFactory(stickerModel.get());
        }
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideFragmentViewsCache}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideFragmentViewsCache
     */
    public static final class ProvideFragmentViewsCacheProvidesAdapter extends ProvidesBinding<FragmentViewsCache>
            implements Provider<FragmentViewsCache> {
        private final CreateStickerActivityDagger.ActivityModule module;

        public ProvideFragmentViewsCacheProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            super("net.peldanix.app.sticker.create.views.FragmentViewsCache", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideFragmentViewsCache");
            this.module = module;
            setLibrary(false);
        }

        /**
         * The method takes no parameters, so this adapter overrides neither attach nor
         * getDependencies.
         */
        @Override
        public FragmentViewsCache get() {
            return module.provideFragmentViewsCache();
        }
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideMessageDispatcher}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideMessageDispatcher
     */
    public static final class ProvideMessageDispatcherProvidesAdapter extends ProvidesBinding<MessageDispatcher>
            implements Provider<MessageDispatcher> {
        private final CreateStickerActivityDagger.ActivityModule module;

        public ProvideMessageDispatcherProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            super("net.peldanix.support.dispatcher.MessageDispatcher", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideMessageDispatcher");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public MessageDispatcher get() {
            // Returns the ChainDispatcher held by the module, typed as the MessageDispatcher
            // interface it implements.
            return module.provideMessageDispatcher();
        }
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideChainDispatcher}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideChainDispatcher
     */
    public static final class ProvideChainDispatcherProvidesAdapter extends ProvidesBinding<ChainDispatcher>
            implements Provider<ChainDispatcher> {
        private final CreateStickerActivityDagger.ActivityModule module;

        public ProvideChainDispatcherProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            super("net.peldanix.support.dispatcher.ChainDispatcher", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideChainDispatcher");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public ChainDispatcher get() {
            // Same call as the MessageDispatcher adapter, so both keys share one dispatcher.
            return module.provideChainDispatcher();
        }
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideFragmentNavigationController}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideFragmentNavigationController
     */
    public static final class ProvideFragmentNavigationControllerProvidesAdapter extends ProvidesBinding<FragmentNavigationController>
            implements Provider<FragmentNavigationController> {
        private final CreateStickerActivityDagger.ActivityModule module;
        /**
         * Binding for the StickerFragmentFactory parameter, filled in attach.
         */
        private Binding<StickerFragmentFactory> stickerFragmentFactory;

        public ProvideFragmentNavigationControllerProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            super("net.peldanix.support.fragment.FragmentNavigationController", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideFragmentNavigationController");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            stickerFragmentFactory = (Binding<StickerFragmentFactory>) linker.requestBinding("net.peldanix.app.sticker.create.fragment.StickerFragmentFactory", CreateStickerActivityDagger.ActivityModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(stickerFragmentFactory);
        }

        @Override
        public FragmentNavigationController get() {
            // Resolving the factory may in turn resolve the sticker model and the web service
            // client, so the first get walks the whole chain.
            return module.provideFragmentNavigationController(stickerFragmentFactory.get());
        }
    }

    /**
     * A {@code Provides}-annotated method binding adapter for {@code CreateStickerActivityDagger$ActivityModule.provideStickerModel}.
     *
     * @see net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule#provideStickerModel
     */
    public static final class ProvideStickerModelProvidesAdapter extends ProvidesBinding<StickerModel>
            implements Provider<StickerModel> {
        private final CreateStickerActivityDagger.ActivityModule module;
        private Binding<WebServiceClient> webServiceClient;

        public ProvideStickerModelProvidesAdapter(CreateStickerActivityDagger.ActivityModule module) {
            super("net.peldanix.app.sticker.create.StickerModel", true, "net.peldanix.app.sticker.create.CreateStickerActivityDagger.ActivityModule", "provideStickerModel");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            // WebServiceClient is not contributed by this module; the linker must find it in the
            // graph this module is added to.
            webServiceClient = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", CreateStickerActivityDagger.ActivityModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(webServiceClient);
        }

        @Override
        public StickerModel get() {
            // The returned model becomes the single instance shared by the fragment factory and
            // the activity's stickerModel field.
            return module.provideStickerModel(webServiceClient.get());
        }
    }
}
