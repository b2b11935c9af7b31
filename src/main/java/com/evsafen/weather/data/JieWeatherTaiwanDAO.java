/*
 * Fetches nationwide forecast XML and builds one JieWeather per location, maps a weather
 * description to a drawable, and fetches a per-city text forecast. getWeatherList and
 * getWeatherTips each issue an asynchronous JieHttpClient.get and answer through the caller's
 * JieResponse. The first parses locations through parseWeatherList on the shared instance, and the
 * second cuts a single tagged string out of the body. getWeatherIconResource reads the weatherDesc
 * that parseWeatherList fills in, so a description must be set before an icon is asked for.
 */
package com.evsafen.weather.data;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieXMLParser;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;
import java.util.HashMap;

public class JieWeatherTaiwanDAO {

    /**
     * Lets the static entry points call the instance parser; it holds no state.
     */
    private static JieWeatherTaiwanDAO sharedInstance = new JieWeatherTaiwanDAO();

    /**
     * On success the caller receives an ArrayList of JieWeather; on failure it receives the error
     * text after that text is printed.
     */
    public static void getWeatherList(final JieResponse response) {

        String url = "http://opendata.cwb.gov.tw/opendata/MFC/F-C0032-001.xml";

        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {

                String result = object.toString();
                result = JieStringTools.removeAllNextLineAndSpaces(result);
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
     * Walks the same location, weatherElement and time tree as the global feed, but values sit in
     * each time's parameter/parameterName rather than elementValue/value. Only the first time
     * entry of each element is read, so every field describes the first period listed in the feed.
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
                        // Each recognised element name fills one field: Wx fills weatherDesc, MaxT
                        // maxTemperature, MinT minTemperature, CI temperatureDesc and PoP
                        // rainProbability. Values are kept as the strings parameterName holds.
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0).toString());
                        HashMap<String, Object> parameterMap = JieXMLParser.parse(timeMap.get("parameter").toString());
                        weather.weatherDesc = parameterMap.get("parameterName").toString();
                    } else if (elementName.equals("MaxT")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0).toString());
                        HashMap<String, Object> parameterMap = JieXMLParser.parse(timeMap.get("parameter").toString());
                        weather.maxTemperature = parameterMap.get("parameterName").toString();
                    } else if (elementName.equals("MinT")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0).toString());
                        HashMap<String, Object> parameterMap = JieXMLParser.parse(timeMap.get("parameter").toString());
                        weather.minTemperature = parameterMap.get("parameterName").toString();
                    } else if (elementName.equals("CI")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0).toString());
                        HashMap<String, Object> parameterMap = JieXMLParser.parse(timeMap.get("parameter").toString());
                        weather.temperatureDesc = parameterMap.get("parameterName").toString();
                    } else if (elementName.equals("PoP")) {
                        ArrayList<String> times = (ArrayList<String>) elementMap.get("time");
                        HashMap<String, Object> timeMap = JieXMLParser.parse(times.get(0).toString());
                        HashMap<String, Object> parameterMap = JieXMLParser.parse(timeMap.get("parameter").toString());
                        weather.rainProbability = parameterMap.get("parameterName").toString();
                    }

                }

                // A city is added only once all its elements have parsed; a missing key or a
                // failed cast throws, which drops this city and those after it.
                weatherList.add(weather);

            }

        } catch (Exception exception) {

            // Printed and not rethrown, so callers get a possibly partial or empty list and cannot
            // tell it apart from a short feed.
            JiePrint.print(exception);

        }

        return weatherList;

    }

    /**
     * Chooses a drawable by testing weatherDesc for fixed substrings in order, and the first match
     * wins. ic_weather_cloud_sun is returned when nothing matches. weatherDesc must not be null,
     * because contains is called on it directly.
     */
    public static int getWeatherIconResource(JieWeather weather) {

        int iconResource = R.drawable.ic_weather_cloud_sun;

        // Any description that holds both 雨 and 晴 stops here; for example 晴午後短暫雷陣雨 gives
        // ic_weather_rain_sun.
        if (weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_rain_sun;
        } else if (weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("短暫") && weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_rain_sun;
        } else if (weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("短暫")) {
            // A description with 雨 and 短暫 but no 晴, such as 短暫雨, gives ic_weather_rain. One with 雨
            // alone, such as 陰有雨, falls through to the umbrella icon next.
            iconResource = R.drawable.ic_weather_rain;
        } else if (weather.weatherDesc.contains("雨")) {
            iconResource = R.drawable.ic_weather_rain_umbrella;
        } else if (weather.weatherDesc.contains("多雲時晴")) {
            // The two compound phrases are tested before 陰, 多雲 and 晴 because each also contains 多雲
            // and 晴. 多雲時晴 gives ic_weather_cloudy_sun, and 晴時多雲 gives the same icon as the
            // default.
            iconResource = R.drawable.ic_weather_cloudy_sun;
        } else if (weather.weatherDesc.contains("晴時多雲")) {
            iconResource = R.drawable.ic_weather_cloud_sun;
        } else if (weather.weatherDesc.contains("陰")) {
            iconResource = R.drawable.ic_weather_cloudy;
        } else if (weather.weatherDesc.contains("多雲")) {
            iconResource = R.drawable.ic_weather_cloudy;
        } else if (weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_sunny;
        }

        return iconResource;

    }

    /**
     * Picks the forecast file for one of 22 city names and delivers the text between the
     * parameterValue tags as a String. The name must match exactly, including the 臺 form, so 台北市
     * matches no branch; a null city throws at the first equals.
     */
    public static void getWeatherTips(String city, final JieResponse response) {

        final String urlTemplate = "http://opendata.cwb.gov.tw/opendata/MFC/[id].xml";
        String url = urlTemplate;

        if (city.equals("臺北市")) {
            url = urlTemplate.replace("[id]", "F-C0032-009");
        } else if (city.equals("新北市")) {
            url = urlTemplate.replace("[id]", "F-C0032-010");
        } else if (city.equals("基隆市")) {
            url = urlTemplate.replace("[id]", "F-C0032-011");
        } else if (city.equals("花蓮縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-012");
        } else if (city.equals("宜蘭縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-013");
        } else if (city.equals("金門縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-014");
        } else if (city.equals("澎湖縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-015");
        } else if (city.equals("臺南市")) {
            url = urlTemplate.replace("[id]", "F-C0032-016");
        } else if (city.equals("高雄市")) {
            url = urlTemplate.replace("[id]", "F-C0032-017");
        } else if (city.equals("嘉義縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-018");
        } else if (city.equals("嘉義市")) {
            url = urlTemplate.replace("[id]", "F-C0032-019");
        } else if (city.equals("苗栗縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-020");
        } else if (city.equals("臺中市")) {
            url = urlTemplate.replace("[id]", "F-C0032-021");
        } else if (city.equals("桃園市")) {
            url = urlTemplate.replace("[id]", "F-C0032-022");
        } else if (city.equals("新竹縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-023");
        } else if (city.equals("新竹市")) {
            url = urlTemplate.replace("[id]", "F-C0032-024");
        } else if (city.equals("屏東縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-025");
        } else if (city.equals("南投縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-026");
        } else if (city.equals("臺東縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-027");
        } else if (city.equals("彰化縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-028");
        } else if (city.equals("雲林縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-029");
        } else if (city.equals("連江縣")) {
            url = urlTemplate.replace("[id]", "F-C0032-030");
        }

        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {

                String result = object.toString();
                result = JieStringTools.removeAllNextLineAndSpaces(result);
                // The cleaned body is not parsed as XML; the response carries only the substring
                // between <parameterValue> and </parameterValue>.
                String data = JieStringTools.substringAfterFromTo(result, "<parameterValue>", "</parameterValue>");
                response.onSuccess(data);

            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {

                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);

            }
        });

    }

}
