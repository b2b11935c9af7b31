/*
 * Finds the routes that pass a given stop, then fills in each route's status at that stop.
 * getPassList chains source reads: InterCity first, then the current city when it differs, then
 * its county for cities in cityWithCountyArray. Each text blob is parsed into passes, duplicates
 * are dropped, and the unordered list goes to the listener at once. It then runs getPassStatus,
 * which requests timetables two passes at a time and reports the whole list after each update,
 * reordered by JieBusPassDAO. The static toIndex is shared by every load in progress, and backup
 * mode or a failed timetable request hands the work to JieBusInterCityBuckUpPassDAO.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

/**
 * Builds the routes that pass a stop and fills in each route's status. It uses the backup DAO in
 * backup mode or when a status request fails.
 */
public class JieBusInterCityPassDAO {
    /**
     * Shared end of the latest batch. Callbacks use their own batch's end, since a second
     * getPassStatus started meanwhile moves this one.
     */
    private static int toIndex;

    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        if(!JieBusInterCityTableDAO.isBackupMode) {
            getInterCityPassList(stop, new JieResponse() {
                @Override
                public void onSuccess(Object object, JiePassObject obj) {
                    // Duplicates keep their first copy in the merged order (county, city,
                    // InterCity, where each applies), so later entries for the same route and
                    // direction are dropped.
                    final ArrayList<JieBusPass> allPassList = new ArrayList<>();
                    for(JieBusPass pass : (ArrayList<JieBusPass>)object) {
                        if(!checkPassExist(pass, allPassList))
                            allPassList.add(pass);
                    }
                    // The listener gets the raw list before any status is known; with an empty
                    // list getPassStatus starts no batch, so this is the only success it ever
                    // sees.
                    response.onSuccess(allPassList);
                    getPassStatus(stop, allPassList, new JieResponse() {
                        // The counter lives in this anonymous listener, so each getPassList call
                        // counts its own answers from zero.
                        int passCount = 0;
                        @Override
                        public void onSuccess(Object object, JiePassObject obj) {
                            // One success arrives per pass: its update, or the backup list for a
                            // failed one. Only when the count reaches the list size is ordering
                            // asked for with the final flag set to true.
                            passCount++;
                            ArrayList<JieBusPass> orderedPassList;
                            // With three passes, the first two calls order with false and the
                            // third with true.
                            if(passCount == allPassList.size())
                                orderedPassList = JieBusPassDAO.orderPassList((ArrayList<JieBusPass>) object, true);
                            else
                                orderedPassList = JieBusPassDAO.orderPassList((ArrayList<JieBusPass>) object, false);
                            response.onSuccess(orderedPassList);
                        }

                        @Override
                        public void onFailure(String error, JiePassObject obj) {
                            response.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(String error, JiePassObject obj) {
                    response.onFailure(error);
                }
            });
        } else
            JieBusInterCityBuckUpPassDAO.getPassList(stop, response);
    }

    private static void getInterCityPassList(final JieBusStop stop, final JieResponse response) {
        JieBusInterCityStopDAO.getStopSourceData("InterCity", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject obj) {
                ArrayList<JieBusPass> interCityPassList = parsePassList(stop, object.toString());
                JiePrint.print("InterCity找到" + interCityPassList.size() + "個路線");
                // When the current city is InterCity itself, only the InterCity list is returned
                // and no second source is read.
                if (JieBusCityDAO.currentCity.equals("InterCity"))
                    response.onSuccess(interCityPassList);
                else
                    getCityPassList(stop, interCityPassList, response);
            }
        });
    }

    private static void getCityPassList(final JieBusStop stop, final ArrayList<JieBusPass> interCityPassList, final JieResponse response) {
        JieBusInterCityStopDAO.getStopSourceData(JieBusCityDAO.currentCity, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject obj) {
                ArrayList<JieBusPass> cityPassList = parsePassList(stop, object.toString());
                JiePrint.print(JieBusCityDAO.currentCity + "找到" + cityPassList.size() + "個路線");
                // City passes come first and InterCity passes are appended after them.
                cityPassList.addAll(interCityPassList);
                if(JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity))
                    getCountyCityPassList(stop, cityPassList, response);
                else
                    response.onSuccess(cityPassList);
            }
        });
    }

    private static void getCountyCityPassList(final JieBusStop stop, final ArrayList<JieBusPass> cityPassList, final JieResponse response) {
        // The county source is keyed by the city tag plus "County", so a city tag "X" reads
        // "XCounty".
        final String countyCityTag = JieBusCityDAO.currentCity + "County";
        JieBusInterCityStopDAO.getStopSourceData(countyCityTag, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject obj) {
                ArrayList<JieBusPass> countyCityPassList = parsePassList(stop, object.toString());
                JiePrint.print(countyCityTag + "找到" + countyCityPassList.size() + "個路線");
                // The final order is county passes, then city passes, then InterCity passes.
                countyCityPassList.addAll(cityPassList);
                response.onSuccess(countyCityPassList);
            }
        });
    }

    private static ArrayList<JieBusPass> parsePassList(JieBusStop stop, String stopSourceData) {
        ArrayList<JieBusPass> passList = new ArrayList<>();
        // Every chunk split off by "SubRouteID" is checked, and a chunk is kept only if it
        // contains the stop name wrapped in double quotes, so a name that is only part of a longer
        // quoted name does not match.
        String[] passArray = stopSourceData.split("SubRouteID");
        for (String pass : passArray) {
            if (pass.contains("\"" + stop.name + "\"")) {
                JieBusPass tmpPass = new JieBusPass();
                // passId is the text between the first quote-colon-quote and the next quote; its
                // last character is cut before the route lookup, so "R10" looks up "R1", and a
                // sub-route whose route lookup gives null is skipped.
                String passId = JieStringTools.substringAfterFromTo(pass, "\":\"", "\"");
                tmpPass.route = JieBusRouteDAO.getRouteById(passId.substring(0, passId.length() - 1));
                if (tmpPass.route != null) {
                    // Direction is the integer between Direction": and the next comma; a
                    // non-numeric value there throws NumberFormatException out of parsePassList.
                    tmpPass.stopDirection = Integer.parseInt(JieStringTools.substringAfterFromTo(pass, "Direction\":", ","));
                    passList.add(tmpPass);
                }
            }
        }
        return passList;
    }

    /**
     * The scan is linear, so deduping n passes costs up to about n*n/2 comparisons; two passes
     * count as the same only when both route id and direction agree.
     */
    private static boolean checkPassExist(JieBusPass pass, ArrayList<JieBusPass> allPassList) {
        boolean passExist = false;
        for(JieBusPass tmpPass : allPassList)
            if(pass.route.id.equals(tmpPass.route.id) && pass.stopDirection == tmpPass.stopDirection) {
                passExist = true;
                break;
            }
        return passExist;
    }

    public static void getPassStatus(JieBusStop stop, ArrayList<JieBusPass> passList, final JieResponse response) {
        toIndex = 0;
        // Only the first batch starts here; every later batch is chained from a timetable
        // callback.
        getPassStatus(stop, 0, passList, response);
    }

    // Loads pass statuses two at a time; the next batch is scheduled after a short delay.
    public static void getPassStatus(final JieBusStop stop, int index, final ArrayList<JieBusPass> passList, final JieResponse response) {
        if(index < passList.size()) {
            // The batch end is index+2 capped at the list size: for five passes the batches are
            // 0~2, 2~4 and 4~5.
            toIndex = index + 2;
            if(toIndex > passList.size())
                toIndex = passList.size();
            JiePrint.print(index + "~" + toIndex + "/" + passList.size());
            final int finalToIndex = toIndex;
            for(int i = index; i < toIndex; i++) {
                final JieBusPass pass = passList.get(i);
                final int finalI = i;
                // Both requests of a batch start together, so their answers may come back in
                // either order.
                new JieBusInterCityTableDAO().getTableStopList(pass.route, pass.stopDirection, new JieResponse() {
                    @Override
                    public void onSuccess(final Object object, JiePassObject obj) {
                        try {
                            passList.set(finalI, updatePassStopStatus(stop, pass, (ArrayList<JieBusStop>) object));
                            // The whole list is delivered after each single update. The outer
                            // listener counts these calls. The batch's last item starts the next
                            // batch.
                            response.onSuccess(passList);
                            // Only the batch's last item chains the next batch, and it does not
                            // wait for the other item; if that last item fails, no later batch is
                            // started and the backup answer comes instead.
                            if (finalI == finalToIndex - 1 && finalToIndex < passList.size())
                                JieDelayCall.delay(0.25, new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject obj) {
                                        getPassStatus(stop, finalToIndex, passList, response);
                                    }
                                });
                        } catch (Exception e) {
                            JiePrint.print(e);
                            // A failed item switches to the backup pass list, whose answer is
                            // counted in its place.
                            JieBusInterCityBuckUpPassDAO.getPassList(stop, response);
                        }
                    }

                    @Override
                    public void onFailure(String error, JiePassObject obj) {
                        JiePrint.print(error);
                        // A request failure takes the same backup path as an exception while
                        // applying a result.
                        JieBusInterCityBuckUpPassDAO.getPassList(stop, response);
                    }
                });
            }
        }
    }

    private static JieBusPass updatePassStopStatus(JieBusStop stop, JieBusPass pass, ArrayList<JieBusStop> stopList) {
        // Status is matched by stop name, not id, and the first stop with that name wins; with no
        // match the pass keeps the status it already had.
        for(JieBusStop tmpStop : stopList)
            if(stop.name.equals(tmpStop.name)) {
                pass.stopStatus = tmpStop.status;
                break;
            }

        // The replacement applies whether or not a matching stop was found, since the check runs
        // after the loop.
        if(pass.stopStatus.equals("載入中"))
            pass.stopStatus = "連線逾時";
        return pass;
    }
}
