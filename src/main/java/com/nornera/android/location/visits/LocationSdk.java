/*
 * Static holder for SDK-wide helpers and the module list. It has a class initializer that can turn
 * on debug output for SaltedDelayedTask and a check of the development-environment flag from
 * InLocoOptions. It also defines named modules whose validity depends on the core SDK module.
 * LocationModules gathers three location modules and three core modules into ALL.
 */
package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationSdk
{


    /*****************************************
     * Static initializer
     *****************************************/

    static
    {
        // Debug mode is only enabled for other build types
        switch (2)
        {
            // With the constant 2 the switch lands on case 2 and breaks, so setDebugEnabled is not
            // called here.
            case 1:
            case 2:
                break;
            default:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
        }
    }


    /*****************************************
     * Constants
     *****************************************/

    public static final String SESSION_ID = Environment.SESSION_IDENTIFIER;


    /*****************************************
     * Helper methods
     *****************************************/

    public static boolean isDevelopmentEnvironment2(Context context)
    {
        // Reads the flag from the InLocoOptions instance for the given context each time it is
        // called.
        return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
    }


    /*****************************************
     * Modules
     *****************************************/

    public static class NamedModule extends Module
    {
        public NamedModule(String name)
        {
            super(name);
        }

        @Override
        public boolean isValid()
        {
            // A named module is valid only when its own Module check passes and the core SDK
            // module is valid too, so an invalid SDK module makes all three location modules
            // invalid.
            return super.isValid() && Environment.CoreModulesManager.SDK.isValid();
        }
    }

    public static final class LocationModules
    {


        /*****************************************
         * Location modules
         *****************************************/

        public static final NamedModule LOCATION = new NamedModule("Location");
        public static final NamedModule CONFIGURABLE_MODELS = new NamedModule("Configurable Models");
        public static final NamedModule GEOFENCING = new NamedModule("Geofencing");

        /*
            Core modules taken from Environment.
         */
        public static final Module SDK = Environment.CoreModulesManager.SDK;
        public static final Module ERROR_UPLOAD = Environment.CoreModulesManager.ERROR_UPLOAD;
        static final Module PERMISSIONS = Environment.CoreModulesManager.PERMISSIONS;


        /**
         * ALL is a mutable ArrayList copy holding six modules: the three location modules, then
         * the three core ones, including the package-private PERMISSIONS.
         */
        public static final List<Module> ALL = new ArrayList<>(Arrays.asList(
            LOCATION,
            CONFIGURABLE_MODELS,
            GEOFENCING,
            SDK,
            ERROR_UPLOAD,
            PERMISSIONS
        ));
    }
}
