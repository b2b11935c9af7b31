/*
 * Lists each JieWeather of weatherList as a row with its weather icon, city, description and a
 * cyan temperature badge.
 */
package com.evsafen.weather.content;

import android.view.View;

import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.weather.data.JieWeatherTaiwanDAO;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;

/**
 * One row per city of weatherList. A tap returns the city's name to the opening screen.
 */
public class JieWeatherListContent extends JieUIListContent {

    public ArrayList<JieWeather> weatherList = new ArrayList<JieWeather>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        // weatherList has to be filled before the view is initialised, since its items are added
        // only here.
        addAllItems(weatherList);
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieWeather weather = (JieWeather) getItem(position);
        viewHolder.iconImageView.setImageResource(JieWeatherTaiwanDAO.getWeatherIconResource(weather));
        viewHolder.titleTextView.setText(weather.city);
        viewHolder.descTextView.setText(weather.weatherDesc);
        // The temperatures are text, so min "18" and max "25" show as "18℃ - 25℃".
        viewHolder.valueTextView.setText(weather.minTemperature + "℃ - " + weather.maxTemperature + "℃");
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieWeather weather = (JieWeather) getItem(position);
        // The city String goes back to the opening screen, where JieWeatherMainActivity.returnView
        // reads it and changes the city.
        activity.returnActivity(weather.city);
    }
}
