/*
 * Builds `SdkRequestParams` in steps. The base factory, given the class in the constructor,
 * creates and fills the common parameters. Then the app's requested permissions, the subset
 * enabled at run time, and Play services details are added. The constructor is private, so outside
 * code goes through `create`.
 */
package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.profile.UserRequestParams;
import com.nornera.android.core.profile.UserRequestParamsFactory;

public class RequestParamsFactory extends UserRequestParamsFactory
{
    @Override
    public UserRequestParams getUserRequestParams(Context context)
    {
        return buildParams(context);
    }

    private RequestParamsFactory()
    {
        super(SdkRequestParams.class);
    }

    public SdkRequestParams buildParams(Context context)
    {
        SdkRequestParams params = (SdkRequestParams) super.getUserRequestParams(context);

        SdkRequestParams.loadPermissions(params, context);
        // Must follow `loadPermissions`, because it filters that list; run first, it would see no
        // permissions and leave the runtime list empty.
        SdkRequestParams.loadRuntimePermissions(context, params);
        SdkRequestParams.loadPlayServicesInfo(params, context);

        return params;
    }

    public static SdkRequestParams create(Context context)
    {
        return new RequestParamsFactory().buildParams(context);
    }
}
