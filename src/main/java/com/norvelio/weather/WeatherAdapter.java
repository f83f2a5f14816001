package com.norvelio.weather;

import android.widget.ImageView;
import android.widget.TextView;

public class WeatherAdapter {

    /**
     * Holds one row's views: two temperature labels, the day name and the weather icon.
     */
    class ViewHolder {
        public TextView high_temp;  // 오늘 온도
        public TextView row_temp;   // 오늘 온도
        public TextView day;        // 요일
        public ImageView weather_icon;  // 오늘 기후코드
    }

}
