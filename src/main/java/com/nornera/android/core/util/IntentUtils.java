/*
 * Builds a view intent for an image URI.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils
{
    /**
     * An intent that opens the image in the user's viewer, from outside an activity too.
     */
    public static Intent getIntentForImage(Context context, Uri imageUri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(imageUri, "image/*");
        // NEW_TASK lets a non-activity context start it; the read grant lets the viewer app open a
        // content URI it does not own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
