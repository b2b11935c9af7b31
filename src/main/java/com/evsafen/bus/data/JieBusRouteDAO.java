/*
 * Supplies route lists, route search, name lookup and timetable links for the city in
 * JieBusCityDAO.currentCity. getRouteList fetches a city's list from that city's DAO once, and
 * getRouteListResult caches it in routeHashMap. queryLocalRouteList, getRouteById and the default
 * branch of getRouteByName read that cache, so getRouteList must have loaded the city first.
 * Success data varies by path: a route list, one JieBusRoute, or the original name String when no
 * single route is found. route.info holds JSON whose keys label timetable entries and whose values
 * go to JieWeb, and getRouteInfoTitle and openInfo use it.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.data.InterCity.JieBusInterCityRouteDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungRouteDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungRouteDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenRouteDAO;
import com.evsafen.bus.data.Lienchiang.JieBusLienchiangRouteDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungRouteDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanRouteDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiRouteDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUIWebActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieWeb;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusRouteDAO {
    /**
     * Route lists cached by city name. Only getRouteListResult fills it and nothing here clears
     * it, so after a city's first successful load getRouteList answers from memory.
     */
    private static HashMap<String, ArrayList<JieBusRoute>> routeHashMap = new HashMap<>();

    /**
     * On a cache hit response is called at once with the cached list. On a miss the city DAO is
     * asked, and its success data is cached before being passed on. A failure is passed on as the
     * info string with nothing cached, so the next call asks again. A city name that matches no
     * case gets no callback.
     */
    public static void getRouteList(final JieResponse response) {
        ArrayList<JieBusRoute> routeList = routeHashMap.get(JieBusCityDAO.currentCity);

        if (routeList == null) {
            switch (JieBusCityDAO.currentCity) {
                case "Taipei":
                    // The Taipei source answers through a JieCallback that has only onComplete, so
                    // no failure reaches response on this path.
                    JieBusTaipeiRouteDAO.getRouteList(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }
                    });
                    break;
                case "InterCity":
                case "NantouCounty":
                case "PenghuCounty":
                case "Hsinchu":
                case "YunlinCounty":
                case "HualienCounty":
                case "YilanCounty":
                case "TaitungCounty":
                case "MiaoliCounty":
                case "ChanghuaCounty":
                case "PingtungCounty":
                case "Chiayi":
                    // All twelve inter-city names share one DAO, but the result is cached under
                    // the specific city name, so each name loads and caches its own copy.
                    JieBusInterCityRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "Taoyuan":
                    JieBusTaoyuanRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "KinmenCounty":
                    JieBusKinmenRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "LienchiangCounty":
                    JieBusLienchiangRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "Tainan":
                    JieBusTainanRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "Kaohsiung":
                    JieBusKaohsiungRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "Taichung":
                    JieBusTaichungRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
                case "Keelung":
                    JieBusKeelungRouteDAO.getRouteList(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            response.onSuccess(getRouteListResult(data));
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            response.onFailure(info);
                        }
                    });
                    break;
            }
        } else {
            response.onSuccess(routeList);
        }
    }

    /**
     * The default label shares the first group, so any city not named below searches only the
     * cached list. That includes the county names that other methods send to the inter-city DAO.
     * Only the exact name "InterCity" can take the remote path.
     */
    public static void queryRouteList(final String query, final JieResponse response) {
        switch (JieBusCityDAO.currentCity) {
            case "Taoyuan":
            case "Tainan":
            case "Kaohsiung":
            case "Taichung":
            case "Keelung":
            default:
                queryLocalRouteList(query, response);
                break;
            case "Taipei":
                JieBusTaipeiRouteDAO.queryRouteList(query, response);
                break;
            case "InterCity":
                // Numeric queries search the cached list, and others go to the inter-city DAO. If
                // that call fails, the query is retried through queryRouteListByCityFromLocalData
                // with the query as both arguments, so response ends in onSuccess either way.
                if (JieObjectTools.isNumeric(query)) {
                    queryLocalRouteList(query, response);
                } else {
                    JieBusInterCityRouteDAO.queryRouteList(query, new JieResponse() {
                        @Override
                        public void onSuccess(final Object data, JiePassObject passObject) {
                            response.onSuccess(data);
                        }

                        @Override
                        public void onFailure(String info, JiePassObject passObject) {
                            JiePrint.print(info);
                            JieBusInterCityRouteDAO.queryRouteListByCityFromLocalData(query, query, new JieCallback() {
                                @Override
                                public void onComplete(Object data, JiePassObject passObject) {
                                    response.onSuccess(data);
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    /**
     * Name matches come first, then description matches. If route A matches by both name and desc
     * and route B only by desc, the result is A, B. When the current city has no cached list,
     * response receives an empty list.
     */
    private static void queryLocalRouteList(String query, JieResponse response) {
        ArrayList<JieBusRoute> queryRouteList = new ArrayList<>();
        ArrayList<JieBusRoute> routeList = routeHashMap.get(JieBusCityDAO.currentCity);
        if (routeList != null) {
            ArrayList<JieBusRoute> searchRouteList = new ArrayList<>();
            searchRouteList.addAll(JieArrayListTools.searchObjectArrayListByKey("name", query, routeList));
            searchRouteList.addAll(JieArrayListTools.searchObjectArrayListByKey("desc", query, routeList));
            for (JieBusRoute route : searchRouteList) {
                // Duplicates are found by name, not id, so of two different routes sharing a name
                // only the first found is kept.
                if (JieArrayListTools.getObjectByKey("name", route.name, queryRouteList) == null) {
                    queryRouteList.add(route);
                }
            }
        }

        response.onSuccess(queryRouteList);
    }

    /**
     * Success data is a JieBusRoute when one route is settled on, otherwise the original name
     * String, so callers must check its type. On the Taipei and inter-city paths a query with no
     * results calls onFailure("null") instead.
     */
    public static void getRouteByName(final String name, final JieResponse response) {
        // Characters given to JieStringTools.removeStrings so that names compare without them, for
        // example "307號" against "307".
        final String[] removeTagArray = new String[]{"線", "號"};
        switch (JieBusCityDAO.currentCity) {
            case "Taipei":
                JieBusTaipeiRouteDAO.queryRouteList(JieStringTools.removeStrings(name, removeTagArray), new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        // The query result is logged route by route, then reduced to one outcome:
                        // the route if there is exactly one, the name String if there are several,
                        // or failure if there are none.
                        ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) data;
                        for (JieBusRoute route : routeList) {
                            JiePrint.print(route.name + "," + route.desc);
                        }

                        if (routeList.size() > 0) {
                            if (routeList.size() == 1) {
                                response.onSuccess(routeList.get(0));
                            } else {
                                response.onSuccess(name);
                            }
                        } else {
                            response.onFailure("null");
                        }
                    }

                    @Override
                    public void onFailure(String info, JiePassObject passObject) {
                        JiePrint.print(info);
                        response.onFailure(info);
                    }
                });
                break;
            case "InterCity":
            case "NantouCounty":
            case "PenghuCounty":
            case "Hsinchu":
            case "YunlinCounty":
            case "HualienCounty":
            case "YilanCounty":
            case "TaitungCounty":
            case "MiaoliCounty":
            case "ChanghuaCounty":
            case "PingtungCounty":
            case "Chiayi":
                // getRouteList runs first only so the city's list gets cached, and its data is
                // ignored here. If loading the list fails, the lookup ends there and the name is
                // never queried.
                getRouteList(new JieResponse() {
                    @Override
                    public void onSuccess(final Object data, JiePassObject passObject) {
                        JieBusInterCityRouteDAO.queryRouteList(JieStringTools.removeStrings(name, removeTagArray), new JieResponse() {
                            @Override
                            public void onSuccess(Object data, JiePassObject passObject) {
                                ArrayList<JieBusRoute> queryRouteList = (ArrayList<JieBusRoute>) data;
                                for (JieBusRoute route : queryRouteList) {
                                    JiePrint.print(route.name + "," + route.desc);
                                }

                                if (queryRouteList.size() > 0) {
                                    if (queryRouteList.size() == 1) {
                                        response.onSuccess(queryRouteList.get(0));
                                    } else {
                                        response.onSuccess(name);
                                    }
                                } else {
                                    response.onFailure("null");
                                }
                            }

                            @Override
                            public void onFailure(String info, JiePassObject passObject) {
                                JiePrint.print(info);
                                response.onFailure(info);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String info, JiePassObject passObject) {
                        JiePrint.print(info);
                        response.onFailure(info);
                    }
                });
                break;
            default:
                // Default cities resolve against the cached full list in three passes: exact name,
                // then names equal once the characters are stripped, then the first description
                // containing the stripped name. Example: "5號" with no route of that name matches a
                // route named "5線" in the second pass. If nothing matches, onSuccess still fires
                // with the name String, and an empty list gives the same result.
                getRouteList(new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) data;

                        JieBusRoute searchRoute = (JieBusRoute) JieArrayListTools.getObjectByKey("name", name, routeList);
                        if (searchRoute == null) {
                            JieBusRoute queryRoute = null;
                            for (JieBusRoute route : routeList) {
                                if (JieStringTools.removeStrings(name, removeTagArray).equals(JieStringTools.removeStrings(route.name, removeTagArray))) {
                                    queryRoute = route;
                                    break;
                                }
                            }

                            if (queryRoute == null) {
                                for (JieBusRoute route : routeList) {
                                    // A name that is empty after stripping is contained in every
                                    // description, so this pass returns the first route in the
                                    // list.
                                    if (JieStringTools.removeStrings(route.desc, removeTagArray).contains(JieStringTools.removeStrings(name, removeTagArray))) {
                                        queryRoute = route;
                                        break;
                                    }
                                }

                                if (queryRoute == null) {
                                    response.onSuccess(name);
                                } else {
                                    response.onSuccess(queryRoute);
                                }
                            } else {
                                response.onSuccess(queryRoute);
                            }
                        } else {
                            response.onSuccess(searchRoute);
                        }
                    }

                    @Override
                    public void onFailure(String info, JiePassObject passObject) {
                        JiePrint.print(info);
                        response.onFailure(info);
                    }
                });
                break;
        }
    }

    /**
     * The cache key is the currentCity value at the moment the callback runs.
     */
    private static ArrayList<JieBusRoute> getRouteListResult(Object data) {
        ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) data;
        routeHashMap.put(JieBusCityDAO.currentCity, routeList);
        return routeList;
    }

    /**
     * Checks the route name against keyboard labels 0, 1, 5, 6, 10 and 11, in that order. The
     * first label found sets the color, and a name containing none of them stays grayDark.
     */
    public static int getRouteIconColor(JieBusRoute route) {
        int color = JieColor.grayDark;
        if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[0])) {
            color = JieColor.red;
        } else if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[1])) {
            color = JieColor.blueDark;
        } else if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[5])) {
            color = JieColor.greenDark;
        } else if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[6])) {
            color = JieColor.brown;
        } else if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[10])) {
            color = JieColor.orange;
        } else if (route.name.contains(JieBusKeyboardDAO.getKeyBaradLabelArray()[11])) {
            color = JieColor.yellowDark;
        }
        return color;
    }

    /**
     * Linear search by id through the current city's cached list, returning null when no id
     * matches. getRouteList must already have cached this city's list, because the loop does not
     * check for a missing list.
     */
    public static JieBusRoute getRouteById(String id) {
        ArrayList<JieBusRoute> routeList = routeHashMap.get(JieBusCityDAO.currentCity);

        for (JieBusRoute route : routeList) {
            if (route.id.equals(id)) {
                return route;
            }
        }
        return null;
    }

    /**
     * Rebuilds a route from the fields saved in a favorite without using the cache. The route's
     * city is taken from the favorite's stopCity.
     */
    public static JieBusRoute getRouteByFavorite(JieBusFavorite favorite) {
        JieBusRoute route = new JieBusRoute();
        route.city = favorite.stopCity;
        route.id = favorite.routeId;
        route.name = favorite.routeName;
        route.desc = favorite.routeDesc;
        route.departureStopName = favorite.routeDepartureStopName;
        route.destinationStopName = favorite.routeDestinationStopName;
        route.info = favorite.routeInfo;
        return route;
    }

    /**
     * Appends the JSON keys of info to the default title, joined by "/". Example: keys "AB" and
     * "CD" give the seven-character default plus "AB/CD", twelve characters, which is kept. A
     * third two-character key makes fifteen, and the title falls back to the default. Empty info
     * returns the default at once, and info must not be null.
     */
    public static String getRouteInfoTitle(String info) {
        String title = "路線時刻表資訊";

        if (!info.equals("")) {
            try {
                JieJSONObject jsonObject = new JieJSONObject(info);
                for (String key : jsonObject.getKeyList()) {
                    title += key + "/";
                }

                // Drops the trailing separator. With no keys there is no "/" and the title stays
                // as it was.
                if (title.contains("/")) {
                    title = title.substring(0, title.lastIndexOf("/"));
                }
            } catch (Exception e) {
                JiePrint.print(e.getLocalizedMessage());
            }

            if (title.equals("") || title.length() > 12) {
                title = "路線時刻表資訊";
            }
        }

        return title;
    }

    /**
     * One JSON entry opens JieUIWebActivity directly with its key as the title, several entries
     * show a chooser first, and an empty JSON object does nothing. Empty info shows a red tip
     * instead, and a parse failure is only logged.
     */
    public static void openInfo(final JieUIActivity activity, final JieBusRoute route) {
        if (!route.info.equals("")) {
            try {
                final JieJSONObject jsonObject = new JieJSONObject(route.info);
                // Both lists are filled in the same loop, so index i of itemsList matches index i
                // of urlsList. The chooser below depends on that.
                final ArrayList<String> itemsList = new ArrayList<>();
                final ArrayList<String> urlsList = new ArrayList<>();
                for (String key : jsonObject.getKeyList()) {
                    itemsList.add(key);
                    urlsList.add(jsonObject.getString(key));
                }

                if (itemsList.size() > 0) {
                    if (itemsList.size() == 1) {
                        JieWeb jieWeb = new JieWeb(itemsList.get(0), route.name, urlsList.get(0), "");
                        jieWeb.loadingBlockNetworkImage = false;
                        activity.openActivity(JieUIWebActivity.class, jieWeb);
                    } else {
                        String[] items = JieArrayListTools.listToStringArray(itemsList);
                        JieAlert.showItems("請選擇", items, new JieCallback() {
                            @Override
                            public void onComplete(Object data, JiePassObject passObject) {
                                // The chooser passes back the chosen index as text. A negative
                                // value opens no page and shows an interstitial ad instead.
                                int i = Integer.parseInt(data.toString());
                                if (i >= 0) {
                                    JieWeb jieWeb = new JieWeb(itemsList.get(i), route.name, urlsList.get(i), "");
                                    jieWeb.loadingBlockNetworkImage = false;
                                    activity.openActivity(JieUIWebActivity.class, jieWeb);
                                } else {
                                    activity.showInterstitialAd();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                JiePrint.print(e.getLocalizedMessage());
            }
        } else {
            JieTips.show("查無路線時刻表資訊", JieColor.red);
        }
    }
}
