package net.peldanix.app;

import android.content.Context;

import net.peldanix.R;
import net.peldanix.support.dagger.Application;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PeldaNixApplication extends Application {



    @Override
    public void onCreate() {
        super.onCreate();

        // The default font must be set up before any view inflates.
        CalligraphyConfig.initDefault("fonts/FuturaNewBookReg", R.attr.defaultStyle);

        initBuildConfig();


    }

    private void initBuildConfig() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    protected @NotNull Object getModule() {
        // Gives the single ApplicationModule the application context, so singletons never hold an
        // Activity.
        return new ApplicationModule(this);
    }

}
