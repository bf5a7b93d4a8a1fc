package com.nornera.android.ads;

import android.app.Activity;

/**
 * The Activity the SDK shows full-screen ads in. Apps declare it in their manifest.
 */
public class AdActivity extends Activity
{
}
