/*
 * Hooks that an application calls just before and just after its superclass onCreate.
 */
package com.dradero.tlpgame_extended_application;

import android.app.Application;

public interface IApplicationExtension {
    void onCreatePreSuper(Application application);
    void onCreatePostSuper(Application application);
}
