package com.nornera.android.ads;

import android.app.Activity;

/**
 * The Activity that hosts video ads. Apps declare it in their manifest; video ads need it.
 */
public class VideoAdActivity extends Activity
{
}
