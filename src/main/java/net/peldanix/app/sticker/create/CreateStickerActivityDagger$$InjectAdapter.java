/*
 * Lets the Dagger 1 runtime create and fill CreateStickerActivityDagger through plain field
 * assignments. The linker first calls attach to resolve one binding per injected field, plus the
 * superclass's members binding. getDependencies then reports all of them as members-injection
 * dependencies for graph checks. injectMembers copies each binding's value into the activity's
 * package-visible fields and then hands off to the superclass binding, and get does the same on a
 * newly built instance. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package net.peldanix.app.sticker.create;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.sticker.create.fragment.StickerFragmentFactory;
import net.peldanix.app.sticker.create.views.FragmentViewsCache;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.FontsManager;
import net.peldanix.support.dagger.DaggerFragmentActivity;
import net.peldanix.support.dispatcher.ChainDispatcher;
import net.peldanix.support.fragment.FragmentNavigationController;

/**
 * Binding that creates CreateStickerActivityDagger instances and injects their {@code @Inject} fields.
 * The binding extends javax.inject.Provider so that it can be used to provide instances directly.
 */
public final class CreateStickerActivityDagger$$InjectAdapter extends Binding<CreateStickerActivityDagger>
        implements Provider<CreateStickerActivityDagger>, MembersInjector<CreateStickerActivityDagger> {
    /**
     * Each field holds the linker's binding for one injected field of the activity; all are null
     * until attach runs.
     */
    private Binding<FontsManager> fontsManager;
    private Binding<FragmentViewsCache> fragmentViewsCache;
    private Binding<FragmentNavigationController> navigationController;
    private Binding<StickerFragmentFactory> stickerFragmentFactory;
    private Binding<StickerModel> stickerModel;
    private Binding<ChainDispatcher> chainDispatcher;
    private Binding<WebServiceClient> webServiceClient;
    /**
     * Members-injection binding of DaggerFragmentActivity, used so that fields declared there are
     * filled as well.
     */
    private Binding<DaggerFragmentActivity> supertype;

    public CreateStickerActivityDagger$$InjectAdapter() {
        // Registers under both the provide key and the members/ key; the false argument marks the
        // binding as not singleton, so each get builds a new activity.
        super("net.peldanix.app.sticker.create.CreateStickerActivityDagger", "members/net.peldanix.app.sticker.create.CreateStickerActivityDagger", false, CreateStickerActivityDagger.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are fully qualified type names, matching those the module adapter contributes; the
        // activity class is passed as the requester for error reports.
        fontsManager = (Binding<FontsManager>) linker.requestBinding("net.peldanix.support.FontsManager", CreateStickerActivityDagger.class, getClass().getClassLoader());
        fragmentViewsCache = (Binding<FragmentViewsCache>) linker.requestBinding("net.peldanix.app.sticker.create.views.FragmentViewsCache", CreateStickerActivityDagger.class, getClass().getClassLoader());
        navigationController = (Binding<FragmentNavigationController>) linker.requestBinding("net.peldanix.support.fragment.FragmentNavigationController", CreateStickerActivityDagger.class, getClass().getClassLoader());
        stickerFragmentFactory = (Binding<StickerFragmentFactory>) linker.requestBinding("net.peldanix.app.sticker.create.fragment.StickerFragmentFactory", CreateStickerActivityDagger.class, getClass().getClassLoader());
        stickerModel = (Binding<StickerModel>) linker.requestBinding("net.peldanix.app.sticker.create.StickerModel", CreateStickerActivityDagger.class, getClass().getClassLoader());
        chainDispatcher = (Binding<ChainDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.ChainDispatcher", CreateStickerActivityDagger.class, getClass().getClassLoader());
        webServiceClient = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", CreateStickerActivityDagger.class, getClass().getClassLoader());
        // Asks for the members/ key of the superclass rather than a provide key, since only its
        // field injection is needed; the two trailing flags are the linker's mustHaveInjections
        // and library settings for this request.
        supertype = (Binding<DaggerFragmentActivity>) linker.requestBinding("members/net.peldanix.support.dagger.DaggerFragmentActivity", CreateStickerActivityDagger.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to get dependencies of bindings managed
     * by this factory
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into injectMembersBindings and nothing into getBindings, because the
        // activity is built with its no-argument constructor and needs no values at construction
        // time.
        injectMembersBindings.add(fontsManager);
        injectMembersBindings.add(fragmentViewsCache);
        injectMembersBindings.add(navigationController);
        injectMembersBindings.add(stickerFragmentFactory);
        injectMembersBindings.add(stickerModel);
        injectMembersBindings.add(chainDispatcher);
        injectMembersBindings.add(webServiceClient);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates an instance of CreateStickerActivityDagger, injecting dependencies
     */
    @Override
    public CreateStickerActivityDagger get() {
        // Construction and injection are separate steps, so the new instance is fully populated
        // before it is returned.
        CreateStickerActivityDagger result = new CreateStickerActivityDagger();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods of {@code object}
     */
    @Override
    public void injectMembers(CreateStickerActivityDagger object) {
        // Each get asks the binding for a value; for the @Singleton bindings of the activity
        // module the linker hands back one shared instance.
        object.fontsManager = fontsManager.get();
        object.fragmentViewsCache = fragmentViewsCache.get();
        object.navigationController = navigationController.get();
        object.stickerFragmentFactory = stickerFragmentFactory.get();
        object.stickerModel = stickerModel.get();
        object.chainDispatcher = chainDispatcher.get();
        object.webServiceClient = webServiceClient.get();
        // Runs after the activity's own fields are assigned, so superclass fields are set last.
        supertype.injectMembers(object);
    }
}
