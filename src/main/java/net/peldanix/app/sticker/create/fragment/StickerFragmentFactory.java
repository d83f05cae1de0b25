/*
 * Creates StickerFragment pages by reflection, handing each one the sticker model and, when set,
 * the navigation controller held by this factory. The one-argument constructor leaves the
 * controller null until setNavigationController is called, so pages made before then receive only
 * the model.
 */
package net.peldanix.app.sticker.create.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.peldanix.app.sticker.create.StickerModel;
import net.peldanix.support.ClassFactory;
import net.peldanix.support.fragment.FragmentNavigationController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StickerFragmentFactory implements ClassFactory<Fragment> {

    @NotNull private StickerModel stickerModel;

    @NotNull private FragmentNavigationController navigationController;


    public @NotNull FragmentNavigationController getNavigationController()
    {
        return navigationController;
    }

    public void setNavigationController( @NotNull FragmentNavigationController navigationController )
    {
        this.navigationController = navigationController;
    }

    public StickerFragmentFactory( @NotNull StickerModel stickerModel )
    {
        this.stickerModel = stickerModel;
    }

    public StickerFragmentFactory( @NotNull StickerModel stickerModel, @NotNull FragmentNavigationController navigationController )
    {
        this.stickerModel = stickerModel;
        this.navigationController = navigationController;

    }

    @Override
    @Nullable
    public Fragment newInstance( @NotNull Class<Fragment> clazz )
    {
        StickerFragment page = null;
        try {
            // The class must have an accessible no-argument constructor and be a StickerFragment
            // subclass; a failed cast is not caught, while the two reflective failures are printed
            // and the method returns null.
            page = (StickerFragment) clazz.newInstance();
            // Skipped while the controller is still null, as after the one-argument constructor.
            if ( navigationController != null ) {
                page.setNavigationController( navigationController );
            }
            page.setModel( stickerModel );
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return page;
    }

    @Nullable
    public Fragment newInstance( @NotNull Class<Fragment> clazz, Bundle args )
    {
        StickerFragment page = null;
        try {
            page = (StickerFragment) clazz.newInstance();
            if ( navigationController != null ) {
                page.setNavigationController( navigationController );
            }
            page.setModel( stickerModel );

            // Same steps as the overload above, plus attaching the arguments bundle to the new
            // page.
            page.setArguments( args );
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return page;
    }

    public void dispose()
    {

    }


}
