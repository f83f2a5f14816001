/*
 * Activity shell that holds only a log tag and no behavior.
 */
package com.norvelio.weather;

import android.app.Activity;

public class WeatherMain extends Activity{
    private String TAG = "WeatherMain";

}
