/*
 * Downloads a forecast XML document, turns each location in it into a JieWeather, and hands the
 * list to the caller's JieResponse. getWeatherList starts an asynchronous JieHttpClient.get. On
 * success it runs the body through JieStringTools.removeAllNextLineAndSpaces and then
 * parseWeatherList on the shared instance, and forwards the result. parseWeatherList works down
 * the XML one level at a time by reparsing each child's string with JieXMLParser.parse. A failed
 * request is printed and passed on, while a failed parse only shortens the list.
 */
package com.evsafen.weather.data;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieXMLParser;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;
import java.util.HashMap;

public class JieWeatherGlobalDAO {

    /**
     * Held so the static getWeatherList can call the instance method parseWeatherList; it keeps no
     * state of its own.
     */
    private static JieWeatherGlobalDAO sharedInstance = new JieWeatherGlobalDAO();

    public static void getWeatherList(final JieResponse response) {

        String url = "http://opendata.cwb.gov.tw/opendata/MFC/F-C0032-007.xml";

        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {

                String result = object.toString();
                result = JieStringTools.removeAllNextLineAndSpaces(result);
                // Parsing happens inside the callback, so the caller gets a ready list rather than
                // raw XML; an empty list here means either no locations or an exception already
                // printed.
                ArrayList<JieWeather> list = sharedInstance.parseWeatherList(result);
                response.onSuccess(list);

            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {

                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);

            }
        });

    }

    /**
     * Walks dataset, location, weatherElement and time, taking locationName as the city and
     * reading only the first time entry of each element it recognises. Other element names are
     * skipped, so a city may keep fields unset.
     */
    private ArrayList<JieWeather> parseWeatherList(String result) {

        ArrayList<JieWeather> weatherList = new ArrayList<JieWeather>();

        try {

            HashMap<String, Object> resultMap = JieXMLParser.parse(result);
            HashMap<String, Object> datasetMap = JieXMLParser.parse(resultMap.get("dataset").toString());

            ArrayList<String> locationList = (ArrayList<String>) datasetMap.get("location");
            for (String location : locationList) {

                HashMap<String, Object> locationMap = JieXMLParser.parse(location);

                JieWeather weather = new JieWeather();
                weather.city = locationMap.get("locationName").toString();

                ArrayList<String> weatherElements = (ArrayList<String>) locationMap.get("weatherElement");
                for (String weatherElement : weatherElements) {

                    HashMap<String, Object> elementMap = JieXMLParser.parse(weatherElement);
                    String elementName = elementMap.get("elementName").toString();

                    if (elementName.equals("Wx")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        // Wx holds several elementValue entries, so the list is indexed and the
                        // first entry's value becomes weatherDesc.
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0));
                        ArrayList<String> elementValues = (ArrayList<String>) timeMap.get("elementValue");
                        HashMap<String, Object> elementValueMap = JieXMLParser.parse(elementValues.get(0));
                        weather.weatherDesc = elementValueMap.get("value").toString();
                    } else if (elementName.equals("Tmax")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        // For Tmax and Tmin, elementValue is reparsed from its whole string form
                        // rather than indexed as a list.
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0));
                        HashMap<String, Object> elementValueMap = JieXMLParser.parse(timeMap.get("elementValue").toString());
                        weather.maxTemperature = elementValueMap.get("value").toString();
                    } else if (elementName.equals("Tmin")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0));
                        HashMap<String, Object> elementValueMap = JieXMLParser.parse(timeMap.get("elementValue").toString());
                        weather.minTemperature = elementValueMap.get("value").toString();
                    }

                }

                // A city is added only after all its elements parse; an exception inside it drops
                // this city and every later one.
                weatherList.add(weather);

            }

        } catch (Exception exception) {

            // The exception is printed rather than rethrown, so the method returns the cities
            // collected so far.
            JiePrint.print(exception);

        }

        return weatherList;

    }

}
