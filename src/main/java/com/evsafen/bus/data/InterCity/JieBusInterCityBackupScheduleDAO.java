/*
 * Reads per-city bus timetable JSON from app assets, caches the raw text by city tag, and finds a
 * route's next departure from a given stop by plain string search. preloadScheduleSourceData must
 * finish before getSchedule is useful, because getSchedule reads only the cache and never loads.
 * Both walk the same chain: InterCity, then JieBusCityDAO.currentCity, then that city's County tag
 * when the city is in cityWithCountyArray.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class JieBusInterCityBackupScheduleDAO {

    /* City tag : schedule source data */
    private static HashMap<String, String> scheduleSourceDataMap = new HashMap<>();

    /**
     * Calls callback.onComplete with no argument once each needed tag has been looked up; the
     * loaded text is not passed on.
     */
    public static void preloadScheduleSourceData(JieCallback callback) {
        getScheduleSourceData("InterCity", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                if (JieBusCityDAO.currentCity.equals("InterCity")) {
                    callback.onComplete();
                } else {
                    getScheduleSourceData(JieBusCityDAO.currentCity, new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            if (!JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)) {
                                callback.onComplete();
                            } else {
                                getScheduleSourceData(JieBusCityDAO.currentCity + "County", new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject) {
                                        callback.onComplete();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On a cache hit the callback runs at once, inside this call. On a miss the text is read by a
     * JieLoader and delivered from its complete method.
     */
    private static void getScheduleSourceData(String routeCity, JieCallback callback) {
        String scheduleSourceData = scheduleSourceDataMap.get(routeCity);
        if (scheduleSourceData == null) {
            new JieLoader() {
                // This field shadows the outer local of the same name, so load can hand the text
                // to complete.
                private String scheduleSourceData = null;
                @Override
                public void load() {
                    // The asset path repeats the tag twice, for example
                    // InterCity/BusScheduleInterCity.json. If the read gives null, the map holds
                    // null and the next call reads again.
                    scheduleSourceData = JieIOTools.readAssets(routeCity + "/BusSchedule"+routeCity+".json");
                    scheduleSourceDataMap.put(routeCity, scheduleSourceData);
                }
                @Override
                public void complete() {
                    callback.onComplete(scheduleSourceData);
                }
            };
        } else {
            callback.onComplete(scheduleSourceData);
        }
    }

    /**
     * Returns the next departure time with "發車" appended, such as "08:30發車", or null when no
     * cached source has one. A later source is tried only if the earlier ones found nothing, and
     * tags not yet cached are skipped.
     */
    public static String getSchedule(String stopName, String routeId, int stopDirection) {
        String scheduleString = null;
        String scheduleSourceData = scheduleSourceDataMap.get("InterCity");
        if (scheduleSourceData == null) {
            // Without InterCity data nothing else is tried, even if the city's own data is cached.
            JiePrint.print("尚未載入ScheduleSourceData");
        } else {
            String nextScheduleString = parseSchedule(stopName, routeId, stopDirection, scheduleSourceData);
            if (nextScheduleString != null) {
                scheduleString = nextScheduleString;
            }

            if (scheduleString == null && !JieBusCityDAO.currentCity.equals("InterCity")) {
                scheduleSourceData = scheduleSourceDataMap.get(JieBusCityDAO.currentCity);
                if (scheduleSourceData != null) {
                    nextScheduleString = parseSchedule(stopName, routeId, stopDirection, scheduleSourceData);
                    if (nextScheduleString != null) {
                        scheduleString = nextScheduleString;
                    }

                    if (scheduleString == null && JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)) {
                        String currentCounty = JieBusCityDAO.currentCity + "County";
                        scheduleSourceData = scheduleSourceDataMap.get(currentCounty);
                        if (scheduleSourceData != null) {
                            nextScheduleString = parseSchedule(stopName, routeId, stopDirection, scheduleSourceData);
                            if (nextScheduleString != null) {
                                scheduleString = nextScheduleString;
                            }
                        }
                    }
                }
            }
        }
        if (scheduleString != null) {
            scheduleString = scheduleString + "發車";
        }
        return scheduleString;
    }

    /**
     * Scans the raw JSON as text instead of parsing it.
     */
    private static String parseSchedule(String stopName, String routeId, int stopDirection, String scheduleSourceData) {
        int routeDirectionInt = 0;
        if (stopDirection == 0) {
            routeDirectionInt = 1;
        } else if (stopDirection == 1) {
            routeDirectionInt = 2;
        }
        String subRouteId = routeId + routeDirectionInt;

        String scheduleString = null;
        String contain = "\"SubRouteID\":\""+subRouteId+"\"";
        int bestTimeInterval = 99999;
        if (scheduleSourceData.contains(contain)) {
            if (scheduleSourceData.contains("VersionID")) {
                // Takes the slice from the first occurrence of this SubRouteID up to a VersionID
                // marker, which should be that route's timetable block.
                String busRouteScheduleString = JieStringTools.substringAfterFromTo(scheduleSourceData, contain, "VersionID");
                if (busRouteScheduleString.contains("\"Timetables\":") && busRouteScheduleString.contains("}],")) {
                    String timetablesString = JieStringTools.substringAfterFromTo(busRouteScheduleString, "\"Timetables\":[", "]}],");
                    // Splitting on "TripID" gives one chunk per trip, plus any text before the
                    // first one.
                    String[] tripIdStringArray = timetablesString.split("TripID");
                    for (String tripIdString : tripIdStringArray) {
                        // A trip counts if its text holds stopName as a whole quoted name. Its time
                        // is the first DepartureTime in that text.
                        if (tripIdString.contains("\"" + stopName + "\"")) {
                            // Locale.US keeps day names in English, such as "Monday", so they
                            // match keys like "Monday":1 whatever the device language.
                            String dayOfWeekString = JieDateTools.getTodayString("EEEE", Locale.US);
                            if (tripIdString.contains("\""+dayOfWeekString+"\":1")) {
                                String departureTimeContain = "\"DepartureTime\":\"";
                                if (tripIdString.contains(departureTimeContain)) {
                                    String departureTimeString = JieStringTools.substringAfterFromTo(tripIdString, departureTimeContain, "\"");
                                    // The HH:mm departure time is pinned to today's date before
                                    // the interval is taken.
                                    Date departureTimeDate = JieDateTools.getDateFromString(JieDateTools.getTodayString("yyyy/MM/dd") + " " + departureTimeString, "yyyy/MM/dd HH:mm");
                                    int timeIntervalSinceNowSecond = JieDateTools.timeIntervalSinceNowSecond(departureTimeDate);
                                    // Keeps the smallest interval that is zero or more.
                                    // bestTimeInterval starts at 99999, which is above the 86400
                                    // seconds in a day. With intervals -600, 1200 and 3000, the
                                    // trip at 1200 wins. On a tie the later trip in the text wins
                                    // because of <=.
                                    if (timeIntervalSinceNowSecond >= 0) {
                                        if (timeIntervalSinceNowSecond <= bestTimeInterval) {
                                            bestTimeInterval = timeIntervalSinceNowSecond;
                                            scheduleString = departureTimeString;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return scheduleString;
    }

}
