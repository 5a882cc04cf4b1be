/*
 * Static shortcuts over the Configurator singleton's config map: init stores the application
 * context under key 3, and the getters read values back by key.
 */
package com.mivevo.VideoCropClip.Config;

import android.content.Context;

import java.util.logging.Handler;

/** Common class to access the app configuration
 * through the shared Configurator*/

public class Latte {
    public static Configurator init(Context context){
        Configurator.getInstance().getLatteConfigs().put(3,context.getApplicationContext());
        return Configurator.getInstance();
    }
    public static Configurator getConfigurator(){
        return Configurator.getInstance();
    }
    public static <T>T getConfiguration(Object key){
        return getConfigurator().getConfiguration(key);
    }
    public static Context getApplicationContext(){
        return getConfiguration(3);
    }
    public static Handler getHandler(){
        // Returns whatever was stored under key 7; because the return type is inferred, a stored
        // value of another type fails with a ClassCastException at the caller.
        return getConfiguration(7);
    }

}
