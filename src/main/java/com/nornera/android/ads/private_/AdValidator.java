/*
 * Checks that the SDK can run in the host app and that ads and ad views are well formed before
 * they are used. The setup and manifest checks report problems by throwing, by logging, or by
 * marking the ads module invalid. Each per-ad validator first runs the shared field checks in
 * validateAd, then the content-type check and the checks for its own type. Any
 * IllegalArgumentException or NullPointerException raised along the way, or any RuntimeException
 * for video ads, is rethrown wrapped with the original as its cause. The view validators apply one
 * set of required-view and view-type rules, either to fixed resource IDs or to IDs supplied by a
 * NativeAdViewMapper.
 */
package com.nornera.android.ads.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.ClientIdProvider;
import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.util.DependencyHelper;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.exception.InvalidAndroidSDKVersion;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

/**
 * Util class to validate Ads.
 */
public final class AdValidator
{
    /**
     * Validates the minimum requirements to operate SDK
     *
     * @param context The application Context
     * @throws InvalidAndroidSDKVersion if the Android version is not supported
     * @throws UnauthorizedException    if the application is not registered for ads
     */
    public static void validateSetup(Context context) throws InvalidAndroidSDKVersion, UnauthorizedException
    {
        // The version check runs first; if it throws, the client id is never read.
        Validator.sdkVersion();

        if(!isClientRegistered(context))
        {
            throw new UnauthorizedException("You must register your application for ads before using this service");
        }
    }

    /**
     * Reads the client id through ClientIdProvider and lets Validator.clientId decide whether it
     * counts as registered; validateSetup fails with UnauthorizedException when this returns
     * false.
     */
    public static boolean isClientRegistered(Context context)
    {
        return Validator.clientId(ClientIdProvider.getClientId(context));
    }

    /**
     * Never rethrows a failed activity lookup. A missing AdActivity marks the ads module invalid
     * and logs an error, while a missing VideoAdActivity only logs a warning.
     */
    public static void checkActivities(Context context)
    {
        // AdActivity is required
        try
        {
            Validator.isActivityRegistered(context, AdActivity.class);
        }
        catch(RuntimeException e)
        {
            // Marking the module invalid is the only lasting effect of a missing AdActivity; the
            // method still goes on to check VideoAdActivity.
            AdsSdkState.Modules.ads.setInvalid();
            DevLogger.e("Missing required Activity: " + AdActivity.class.getName() +
                    ". Have you declared the AdActivity in your AndroidManifest file?");
        }

        // VideoAdActivity is optional, but only works if declared
        try
        {
            Validator.isActivityRegistered(context, VideoAdActivity.class);
        }
        catch(RuntimeException e)
        {
            DevLogger.w("Missing activity: " + VideoAdActivity.class.getName() + ". Have you declared the " +
                    "activity in your AndroidManifest file? Video ads will not work.");
        }
    }

    public static boolean hasVibratePermission(Context context)
    {
        // checkCallingOrSelfPermission passes when either this app or a process calling into it
        // over IPC holds VIBRATE; outside an IPC call it checks this app alone.
        return context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the location SDK is present and both the location receiver and
     * AdReceiver are declared; every other path logs why and returns false.
     */
    public static boolean areReceiversRegistered(Context context)
    {
        if(DependencyHelper.isLocationSdkAvailable())
        {
            // AdReceiver is required
            boolean hasLocationReceiver = InLocoPrivate.hasLocationReceiver(context);
            // Both receiver lookups run before any logging, so when both are missing each one gets
            // its own error message.
            boolean hasAdReceiver = Validator.isReceiverRegistered(context,
                    AdReceiver.class, null);
            // A missing boot-completed permission is only logged and does not change the result.
            if(!InLocoPrivate.hasBootCompletedPermission(context))
            {
                DevLogger.e("You must enable the RECEIVE_BOOT_COMPLETED permission in your " +
                        "AndroidManifest file");
            }
            if(!hasLocationReceiver || !hasAdReceiver)
            {
                if(!hasLocationReceiver)
                {
                    DevLogger.e("LocationReceiver receiver not found. Did you declare it in your " +
                            "AndroidManifest file?");
                }
                if(!hasAdReceiver)
                {
                    DevLogger.e("AdReceiver receiver not found. Did you declare it in your " +
                            "AndroidManifest file?");
                }
                return false;
            }
        }
        else
        {
            DevLogger.w("In order to use Notification Ads, you have to add the In Loco " +
                    "Location SDK as a dependency as well.");
            return false;
        }

        return true;
    }

    /**
     * The general manifest check runs before the activity checks; checkActivities catches its own
     * lookup failures, so a missing activity only marks or logs here rather than propagating.
     */
    public static void validateManifest(Context context)
    {
        Validator.manifest(context);
        checkActivities(context);
    }

    public static void validateNativeAd(NativeAdvertisement ad) throws
            AdvertisementException
    {
        try
        {
            validateAd(ad);

            // validateAd has already required a non-null content type; the comparison is exact, so
            // a value such as "Native" with a capital letter is rejected.
            if(!ad.getAdContentType().equals("native"))
            {
                throw new IllegalArgumentException("NativeAd AdContentType");
            }

            Validator.notNullNorEmpty(ad.getTitle(), "Native ad title");

            // At least one of image and icon must be a valid URL; for example, a null image URL
            // with a valid icon URL passes, while two invalid URLs fail.
            if(!Validator.isValidUrl(ad.getImageUrl()) && !Validator.isValidUrl(ad.getIconUrl()))
            {
                throw new IllegalArgumentException("Native ad image or icon.");
            }
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            // Only IllegalArgumentException and NullPointerException are converted here; other
            // runtime exceptions leave this method unwrapped.
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    public static void validateNotificationAd(NotificationAdvertisement ad) throws
            AdvertisementException
    {
        try
        {
            validateAd(ad);

            if(!ad.getAdContentType().equals("notification"))
            {
                throw new IllegalArgumentException("NotificationAd AdContentType");
            }

            // Beyond the common fields, notification ads need only a title; no image or icon URL
            // is checked.
            Validator.notNullNorEmpty(ad.getTitle(), "Ad title");
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    public static void validateDisplayAd(DisplayAdvertisement ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            if(!ad.getAdContentType().equals("display"))
            {
                throw new IllegalArgumentException("DisplayAd AdContentType");
            }

            // Display ads need non-empty HTML markup and a size; DisplayAdRenderer later turns
            // that size into layout dimensions.
            Validator.notNullNorEmpty(ad.getMarkup(), "DisplayAd html");
            Validator.notNull(ad.getSize(), "Ad size");
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    /**
     * Catches every RuntimeException, not just IllegalArgumentException and NullPointerException,
     * so any runtime failure from the activity check below also ends as AdvertisementException.
     */
    public static void validateVideoAd(Context context, VideoAdvertisement ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            if(!ad.getAdContentType().equals("video"))
            {
                throw new IllegalArgumentException("VideoAd AdContentType");
            }

            // The context is needed only for this check: a video ad is rejected when
            // VideoAdActivity is not declared, a case that checkActivities merely warns about.
            Validator.isActivityRegistered(context, VideoAdActivity.class);

            Validator.notNull(ad.getSize(), "Ad size");
            Validator.notNullNorEmpty(ad.getVideoUrl(), "VideoAd video url");
            Validator.isValidUrl(ad.getVideoUrl(), "VideoAd video url");
            Validator.notNull(ad.getSkipOffset(), "VideoAd time to skip");

            Validator.notNull(ad.getVideoDuration(), "VideoAd video duration");

            // A duration of 0 or below is rejected; for example, 0 fails and 1 passes.
            if(ad.getVideoDuration() <= 0)
            {
                throw new IllegalArgumentException("Video duration must be greater than zero");
            }
        }
        catch(RuntimeException e)
        {
            throw new AdvertisementException("Invalid video ad validation: " + e.toString(), e);
        }
    }

    /**
     * Common checks shared by every ad type. This method throws without wrapping, so each public
     * caller wraps the failure with its own message. Each URL field is checked for being non-empty
     * before it is checked as a URL, and the content type must be non-null because the
     * type-specific validators compare it with equals.
     */
    @VisibleForTesting
    static void validateAd(Advertisement ad)
    {
        Validator.notNull(ad, "Ad");
        Validator.notNullNorEmpty(ad.getCampaignId(), "Ad campaign id");

        Validator.notNullNorEmpty(ad.getViewabilityUrl(), "Ad viewability url");
        Validator.isValidUrl(ad.getViewabilityUrl(), "Ad viewability url");

        Validator.notNullNorEmpty(ad.getClickUrl(), "Ad register click url");
        Validator.isValidUrl(ad.getClickUrl(), "Ad register click url");

        Validator.notNullNorEmpty(ad.getBackToApplicationUrl(), "Ad back to application url");
        Validator.isValidUrl(ad.getBackToApplicationUrl(), "Ad back to application url");

        Validator.notNull(ad.getAdUnitType(), "Ad unit type");
        Validator.notNull(ad.getAdContentType(), "Ad content type");
    }

    /**
     * A native AdView must also pass the native layout rules, a display AdView needs nothing
     * further, and any other type is rejected; failures caught here become
     * AdvertisementRequestException.
     */
    public static void validateAdView(AdView adView) throws AdvertisementException
    {
        try
        {
            Validator.notNull(adView, "Advertisement View");
            Validator.notNull(adView.getType(), "AdType");

            if(adView.getType().isNative())
            {
                validateNativeAdView(adView);
            }
            else if(!adView.getType().isDisplay())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: "
                    + e.toString(), e);
        }
    }

    /**
     * Only the type is checked, and it must be display or native. A null manager makes getType
     * throw a NullPointerException, which the catch block below also wraps.
     */
    public static void validateAdManager(AdManager manager) throws AdvertisementException
    {
        try
        {
            Validator.notNull(manager.getType(), "AdType");

            if(!manager.getType().isDisplay() && !manager.getType().isNative())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: "
                    + e.toString(), e);
        }
    }

    /**
     * Lookups use the fixed ilm_ resource IDs. The title and at least one of image or icon must
     * exist, and each listed view that exists must be of the expected type, while absent optional
     * views are allowed. For example, a layout with a title TextView and only an icon ImageView
     * passes, but an ImageView under ilm_title fails the title type check.
     */
    public static void validateNativeAdView(View adView) throws AdvertisementException
    {
        try
        {
            if(adView.findViewById(R.id.ilm_title) == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }

            if(adView.findViewById(R.id.ilm_image) == null &&
                    adView.findViewById(R.id.ilm_icon) == null)
            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            // Optional views, when present, must have the expected types.
            checkTextView(adView.findViewById(R.id.ilm_call_to_action),
                    "'Call to Action' must extend from TextView");
            // The title is already known to exist here, so this line enforces its type; a Button
            // passes because it extends TextView.
            checkTextView(adView.findViewById(R.id.ilm_title), "'Title' must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_description), "'Description' " +
                            "must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_highlight), "'Highlight' " +
                            "must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_expiration), "'Expiration' " +
                    "must be a TextView");
            checkImageView(adView.findViewById(R.id.ilm_image), "'Image' " +
                    "must be a ImageView");
            checkImageView(adView.findViewById(R.id.ilm_icon), "'Icon' " +
                    "must be a ImageView");
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native AdView: " + e.toString(), e);
        }
    }

    /**
     * Applies the same rules as validateNativeAdView, but every view ID comes from the mapper, so
     * a custom layout can use its own IDs.
     */
    public static void validateNativeAdViewWithMapper(View adView, NativeAdViewMapper mapper) throws
            AdvertisementException
    {
        try
        {
            if(adView.findViewById(mapper.getTitleId()) == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }

            if(adView.findViewById(mapper.getImageId()) == null &&
                    adView.findViewById(mapper.getIconId()) == null)
            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            // Optional views, when present, must have the expected types.
            checkTextView(adView.findViewById(mapper.getCallToActionId()),
                    "'Call to Action' must extend from TextView");
            checkTextView(adView.findViewById(mapper.getTitleId()), "'Title' must be a TextView");
            checkTextView(adView.findViewById(mapper.getDescriptionId()), "'Description' " +
                    "must be a TextView");
            checkTextView(adView.findViewById(mapper.getHighlightId()), "'Highlight' " +
                    "must be a TextView");
            checkTextView(adView.findViewById(mapper.getExpirationTextId()), "'Expiration' " +
                    "must be a TextView");
            checkImageView(adView.findViewById(mapper.getImageId()), "'Image' " +
                    "must be a ImageView");
            checkImageView(adView.findViewById(mapper.getIconId()), "'Icon' " +
                    "must be a ImageView");
        }
        catch(IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native Ad View: " + e.toString(), e);
        }
    }

    /**
     * Null is accepted so that absent optional views pass; only a present view of the wrong class
     * throws IllegalArgumentException, which callers wrap.
     */
    private static void checkImageView(View view, String msg)
    {
        if(view != null && !(view instanceof ImageView))
        {
            throw new IllegalArgumentException("Invalid image view type." + msg + " must be a " +
                    "subclass of " + ImageView.class.getCanonicalName());
        }
    }

    /**
     * Same rule as checkImageView, applied to TextView and its subclasses.
     */
    private static void checkTextView(View view, String msg)
    {
        if(view != null && !(view instanceof TextView))
        {
            throw new IllegalArgumentException("Invalid text view type." + msg + " must be a " +
                    "subclass of " + TextView.class.getCanonicalName());
        }
    }

}
