/*
 * Checks with JUnit how JieXMLParser splits a stripped CWB-style document and which drawable
 * JieWeatherTaiwanDAO.getWeatherIconResource picks for a description. Each parse returns one level
 * of children keyed by tag name. A tag met once maps to its inner text as a String, and a repeated
 * tag maps to an ArrayList of inner texts. Deeper nodes are reached only by parsing each inner
 * text again.
 */
package com.evsafen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieXMLParser;
import com.evsafen.weather.data.JieWeatherTaiwanDAO;
import com.evsafen.weather.vo.JieWeather;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rules the weather header rests on: JieXMLParser on the CWB documents' shapes after the DAOs strip their
 * whitespace, and the icon chosen for a description.
 */
public class WeatherRulesTest {

    /**
     * A cut-down forecast with two location entries, the first holding one Wx element with two
     * time entries, so the single and repeated cases both appear at several depths.
     */
    private static final String TAIWAN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<cwbopendata xmlns=\"urn:cwb:gov:tw:cwbcommon:0.1\">\n"
            + "  <dataid>C0032-001</dataid>\n"
            + "  <dataset>\n"
            + "    <datasetInfo><datasetDescription>三十六小時天氣預報</datasetDescription></datasetInfo>\n"
            + "    <location><locationName>臺北市</locationName>\n"
            + "      <weatherElement><elementName>Wx</elementName>\n"
            + "        <time><startTime>2024-06-01T06:00:00+08:00</startTime>\n"
            + "          <parameter><parameterName>多雲 時晴</parameterName></parameter></time>\n"
            + "        <time><startTime>2024-06-01T18:00:00+08:00</startTime>\n"
            + "          <parameter><parameterName>多雲</parameterName></parameter></time>\n"
            + "      </weatherElement>\n"
            + "    </location>\n"
            + "    <location><locationName>基隆市</locationName></location>\n"
            + "  </dataset>\n"
            + "</cwbopendata>\n";

    /** Inner text of a time entry of the global list's Wx. */
    private static final String GLOBAL_WX_TIME = "<startTime>2024-06-01T00:00:00+08:00</startTime>"
            + "<elementValue><value>晴時多雲</value><measures>自定義Wx文字</measures></elementValue>"
            + "<elementValue><value>10</value><measures>百分比</measures></elementValue>";

    @Test
    public void parserReadsOneLevelOfTheStrippedDocument() {
        // Stripping also removes the space inside 多雲 時晴, which is why the check further down
        // expects 多雲時晴.
        HashMap<String, Object> document = JieXMLParser.parse(JieStringTools.removeAllNextLineAndSpaces(TAIWAN));
        // The declaration and the root, whose attribute is glued to its name, are stepped over.
        assertFalse(document.containsKey("cwbopendata"));
        assertEquals("C0032-001", document.get("dataid"));

        // Each level needs its own parse; toString is enough here because dataset occurs once and
        // so maps to a String.
        HashMap<String, Object> dataset = JieXMLParser.parse(document.get("dataset").toString());
        // A nested element that occurs once comes back as its unparsed inner text, not as a map.
        assertTrue(dataset.get("datasetInfo") instanceof String);
        // The unchecked cast holds only because location repeats; with one location the value
        // would be a String, as at the single elementValue below.
        ArrayList<String> locations = (ArrayList<String>) dataset.get("location");
        assertEquals(2, locations.size());

        HashMap<String, Object> location = JieXMLParser.parse(locations.get(0));
        // Index 0 is the first location in the document, so the list keeps document order.
        assertEquals("臺北市", location.get("locationName"));
        HashMap<String, Object> element = JieXMLParser.parse(location.get("weatherElement").toString());
        ArrayList<String> times = (ArrayList<String>) element.get("time");
        // Two parses deep: the first time entry yields its parameter text, which is parsed again
        // to reach parameterName.
        HashMap<String, Object> parameter = JieXMLParser.parse(JieXMLParser.parse(times.get(0)).get("parameter").toString());
        assertEquals("多雲時晴", parameter.get("parameterName"));

        // Global list: Wx holds two elementValue nodes (a list), Tmax and Tmin one (a String).
        ArrayList<String> values = (ArrayList<String>) JieXMLParser.parse(GLOBAL_WX_TIME).get("elementValue");
        assertEquals("晴時多雲", JieXMLParser.parse(values.get(0)).get("value"));
        // Callers must therefore handle both a String and a list under the same tag name; this
        // lone elementValue is cast to String.
        Object value = JieXMLParser.parse("<elementValue><value>30</value><measures>攝氏度</measures></elementValue>").get("elementValue");
        assertEquals("30", JieXMLParser.parse((String) value).get("value"));
    }

    /**
     * Sets only weatherDesc on a fresh JieWeather and returns the drawable id the DAO picks for
     * it.
     */
    private static int icon(String description) {
        JieWeather weather = new JieWeather();
        weather.weatherDesc = description;
        return JieWeatherTaiwanDAO.getWeatherIconResource(weather);
    }

    @Test
    public void iconFollowsTheMostSpecificWordsOfTheDescription() {
        // The description starts with 晴 but contains 雷陣雨, and the expected icon is rain with sun,
        // not sunny.
        assertEquals(R.drawable.ic_weather_rain_sun, icon("晴午後短暫雷陣雨"));
        assertEquals(R.drawable.ic_weather_rain, icon("多雲短暫雨"));
        assertEquals(R.drawable.ic_weather_rain_umbrella, icon("陰有雨"));
        // The same two words in the other order give a different icon (cloudy_sun here, cloud_sun
        // next), so word order matters, not just which words appear.
        assertEquals(R.drawable.ic_weather_cloudy_sun, icon("多雲時晴"));
        assertEquals(R.drawable.ic_weather_cloud_sun, icon("晴時多雲"));
        assertEquals(R.drawable.ic_weather_cloudy, icon("陰時多雲"));
        assertEquals(R.drawable.ic_weather_sunny, icon("晴"));
        // A description with none of the words in the cases above still gets an icon, cloud_sun.
        assertEquals(R.drawable.ic_weather_cloud_sun, icon("有霧"));
    }
}
