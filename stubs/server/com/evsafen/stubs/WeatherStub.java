// Stand-in for the Central Weather Bureau's open data, opendata.cwb.gov.tw/opendata/MFC/: F-C0032-001.xml (36-hour
// forecast of every county: Wx, MaxT, MinT, CI, PoP), F-C0032-007.xml (the global list: Wx, Tmax, Tmin) and
// F-C0032-009.xml … F-C0032-030.xml (one county's weather tips). Every document is rendered from the forecast table
// data/weather.txt and the current date and hour in Taiwan.
package com.evsafen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forecasts are made up from the table's rotating weather items and a seasonal temperature
 * curve, so they repeat by day of year and have nothing to do with actual weather, unlike the
 * bureau's published forecasts.
 */
public class WeatherStub extends Stub {

    private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final Pattern PATH = Pattern.compile("/opendata/MFC/F-C0032-(\\d{3})\\.xml");

    /** A line of data/weather.txt. */
    static class City {
        String name;
        String doc;
        String[] day;
        String[] night;
        int janMin, janMax, julMin, julMax;
    }

    /** A forecast period of 12 hours: a day (06-18) or a night (18-06). */
    static class Period {
        ZonedDateTime start;
        ZonedDateTime end;
        boolean day;
        String wx;
        int pop;
        int minT;
        int maxT;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            reply(exchange, 404, "Not Found");
            return;
        }
        String doc = matcher.group(1);
        ZonedDateTime now = ZonedDateTime.now(TAIPEI);
        List<City> cities = cities();
        if (doc.equals("001")) {
            reply(exchange, 200, taiwan(cities, now));
            return;
        }
        if (doc.equals("007")) {
            reply(exchange, 200, global(cities, now));
            return;
        }
        for (City city : cities) {
            if (city.doc.equals(doc)) {
                reply(exchange, 200, tips(city, now));
                return;
            }
        }
        reply(exchange, 404, "Not Found");
    }

    static List<City> cities() throws IOException {
        List<City> cities = new ArrayList<>();
        for (String line : data("weather.txt")) {
            String[] f = line.split("\\s+");
            City city = new City();
            city.name = f[0];
            city.doc = f[1];
            city.day = f[2].split(",");
            city.night = f[3].split(",");
            city.janMin = Integer.parseInt(f[4]);
            city.janMax = Integer.parseInt(f[5]);
            city.julMin = Integer.parseInt(f[6]);
            city.julMax = Integer.parseInt(f[7]);
            cities.add(city);
        }
        return cities;
    }

    /** The temperature of a date between the mid-January and mid-July values, along a cosine over the year. */
    static int seasonal(int jan, int jul, ZonedDateTime date) {
        double phase = 2 * Math.PI * (date.getDayOfYear() - 15) / 365.25;
        return (int) Math.round(jan + (jul - jan) * (1 - Math.cos(phase)) / 2);
    }

    /** The forecast of the 12 hours from start (06:00 or 18:00); the date picks the table's item. */
    static Period period(City city, ZonedDateTime start) {
        Period period = new Period();
        period.start = start;
        period.end = start.plusHours(12);
        period.day = start.getHour() == 6;
        String[] items = period.day ? city.day : city.night;
        String[] item = items[start.getDayOfYear() % items.length].split(":");
        period.wx = item[0];
        period.pop = Integer.parseInt(item[1]);
        int low = seasonal(city.janMin, city.julMin, start);
        int high = seasonal(city.janMax, city.julMax, start);
        if (period.day) {
            period.minT = (int) Math.round(low + (high - low) * 0.45);
            period.maxT = high;
        }
        else {
            period.minT = low;
            period.maxT = (int) Math.round(low + (high - low) * 0.4);
        }
        return period;
    }

    /** The three periods of the 36 hours from the last 06:00 or 18:00. */
    static List<Period> periods(City city, ZonedDateTime now) {
        ZonedDateTime start = now.truncatedTo(ChronoUnit.DAYS);
        if (now.getHour() < 6) {
            start = start.minusDays(1).withHour(18);
        }
        else {
            start = start.withHour(now.getHour() < 18 ? 6 : 18);
        }
        List<Period> periods = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            periods.add(period(city, start.plusHours(12 * i)));
        }
        return periods;
    }

    /** Comfort index words of a temperature. */
    static String comfort(int t) {
        if (t <= 10) {
            return "非常寒冷";
        }
        if (t <= 15) {
            return "寒冷";
        }
        if (t <= 19) {
            return "稍有寒意";
        }
        if (t <= 26) {
            return "舒適";
        }
        if (t <= 30) {
            return "悶熱";
        }
        return "易中暑";
    }

    static String comfort(Period period) {
        String low = comfort(period.minT);
        String high = comfort(period.maxT);
        return low.equals(high) ? low : low + "至" + high;
    }

    static String head(String dataId, String description, ZonedDateTime now) {
        String issued = TIME.format(now.truncatedTo(ChronoUnit.HOURS));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<cwbopendata xmlns=\"urn:cwb:gov:tw:cwbcommon:0.1\">\n"
                + "  <identifier>" + UUID.randomUUID() + "</identifier>\n"
                + "  <sender>weather@cwb.gov.tw</sender>\n"
                + "  <sent>" + TIME.format(now.truncatedTo(ChronoUnit.SECONDS)) + "</sent>\n"
                + "  <status>Actual</status>\n"
                + "  <msgType>Issue</msgType>\n"
                + "  <dataid>" + dataId + "</dataid>\n"
                + "  <scope>Public</scope>\n"
                + "  <dataset>\n"
                + "    <datasetInfo>\n"
                + "      <datasetDescription>" + description + "</datasetDescription>\n"
                + "      <issueTime>" + issued + "</issueTime>\n"
                + "      <update>" + issued + "</update>\n"
                + "    </datasetInfo>\n";
    }

    static final String TAIL = "  </dataset>\n</cwbopendata>\n";

    static String parameterElement(String name, List<Period> periods, int field) {
        StringBuilder xml = new StringBuilder();
        xml.append("      <weatherElement>\n        <elementName>").append(name).append("</elementName>\n");
        for (Period period : periods) {
            xml.append("        <time>\n");
            xml.append("          <startTime>").append(TIME.format(period.start)).append("</startTime>\n");
            xml.append("          <endTime>").append(TIME.format(period.end)).append("</endTime>\n");
            xml.append("          <parameter>\n");
            switch (field) {
                case 0:
                    xml.append("            <parameterName>").append(period.wx).append("</parameterName>\n");
                    break;
                case 1:
                    xml.append("            <parameterName>").append(period.maxT).append("</parameterName>\n");
                    xml.append("            <parameterUnit>C</parameterUnit>\n");
                    break;
                case 2:
                    xml.append("            <parameterName>").append(period.minT).append("</parameterName>\n");
                    xml.append("            <parameterUnit>C</parameterUnit>\n");
                    break;
                case 3:
                    xml.append("            <parameterName>").append(comfort(period)).append("</parameterName>\n");
                    break;
                default:
                    xml.append("            <parameterName>").append(period.pop).append("</parameterName>\n");
                    xml.append("            <parameterUnit>百分比</parameterUnit>\n");
                    break;
            }
            xml.append("          </parameter>\n        </time>\n");
        }
        xml.append("      </weatherElement>\n");
        return xml.toString();
    }

    /** F-C0032-001: every county's next 36 hours. */
    static String taiwan(List<City> cities, ZonedDateTime now) {
        StringBuilder xml = new StringBuilder(head("C0032-001", "三十六小時天氣預報", now));
        for (City city : cities) {
            if (city.doc.equals("global")) {
                continue;
            }
            List<Period> periods = periods(city, now);
            xml.append("    <location>\n      <locationName>").append(city.name).append("</locationName>\n");
            xml.append(parameterElement("Wx", periods, 0));
            xml.append(parameterElement("MaxT", periods, 1));
            xml.append(parameterElement("MinT", periods, 2));
            xml.append(parameterElement("CI", periods, 3));
            xml.append(parameterElement("PoP", periods, 4));
            xml.append("    </location>\n");
        }
        return xml.append(TAIL).toString();
    }

    /** F-C0032-007: the global cities' next three days. */
    static String global(List<City> cities, ZonedDateTime now) {
        StringBuilder xml = new StringBuilder(head("C0032-007", "全球城市天氣預報", now));
        ZonedDateTime today = now.truncatedTo(ChronoUnit.DAYS);
        for (City city : cities) {
            if (!city.doc.equals("global")) {
                continue;
            }
            StringBuilder wx = new StringBuilder("      <weatherElement>\n        <elementName>Wx</elementName>\n");
            StringBuilder max = new StringBuilder("      <weatherElement>\n        <elementName>Tmax</elementName>\n");
            StringBuilder min = new StringBuilder("      <weatherElement>\n        <elementName>Tmin</elementName>\n");
            for (int i = 0; i < 3; i++) {
                Period period = period(city, today.plusDays(i).withHour(6));
                String time = "        <time>\n          <startTime>" + TIME.format(today.plusDays(i)) + "</startTime>\n"
                        + "          <endTime>" + TIME.format(today.plusDays(i + 1)) + "</endTime>\n";
                wx.append(time)
                        .append("          <elementValue>\n            <value>").append(period.wx).append("</value>\n")
                        .append("            <measures>自定義Wx文字</measures>\n          </elementValue>\n")
                        .append("          <elementValue>\n            <value>").append(period.pop).append("</value>\n")
                        .append("            <measures>百分比</measures>\n          </elementValue>\n        </time>\n");
                max.append(time)
                        .append("          <elementValue>\n            <value>").append(period.maxT).append("</value>\n")
                        .append("            <measures>攝氏度</measures>\n          </elementValue>\n        </time>\n");
                min.append(time)
                        .append("          <elementValue>\n            <value>")
                        .append(seasonal(city.janMin, city.julMin, today.plusDays(i))).append("</value>\n")
                        .append("            <measures>攝氏度</measures>\n          </elementValue>\n        </time>\n");
            }
            xml.append("    <location>\n      <locationName>").append(city.name).append("</locationName>\n");
            xml.append(wx).append("      </weatherElement>\n");
            xml.append(max).append("      </weatherElement>\n");
            xml.append(min).append("      </weatherElement>\n");
            xml.append("    </location>\n");
        }
        return xml.append(TAIL).toString();
    }

    /** Words for when a period falls, seen from today. */
    static String when(Period period, ZonedDateTime now) {
        long days = ChronoUnit.DAYS.between(now.toLocalDate(), period.start.toLocalDate());
        if (period.day) {
            return days == 0 ? "今天白天" : "明天白天";
        }
        return days < 0 ? "今天清晨" : days == 0 ? "今晚至明晨" : "明晚至後天清晨";
    }

    /** F-C0032-009 … 030: a county's tips, the summary of its 36 hours first. */
    static String tips(City city, ZonedDateTime now) {
        List<Period> periods = periods(city, now);
        StringBuilder summary = new StringBuilder(city.name + "今天（" + now.getDayOfMonth() + "日）天氣：");
        int maxPop = 0;
        int maxT = Integer.MIN_VALUE;
        int minT = Integer.MAX_VALUE;
        for (int i = 0; i < periods.size(); i++) {
            Period period = periods.get(i);
            summary.append(when(period, now)).append(period.wx).append("，降雨機率").append(period.pop).append("%，氣溫")
                    .append(period.minT).append("至").append(period.maxT).append("度，").append(comfort(period))
                    .append(i < periods.size() - 1 ? "；" : "。");
            maxPop = Math.max(maxPop, period.pop);
            maxT = Math.max(maxT, period.maxT);
            minT = Math.min(minT, period.minT);
        }
        String advice;
        if (maxPop >= 50) {
            advice = "降雨機率較高，外出請攜帶雨具。";
        }
        else if (maxT >= 31) {
            advice = "天氣炎熱，請注意防曬並多補充水分。";
        }
        else if (minT <= 15) {
            advice = "早晚較涼，外出請注意保暖。";
        }
        else {
            advice = "天氣穩定，適合外出活動。";
        }
        return head("C0032-" + city.doc, city.name + "天氣小幫手", now)
                + "    <location>\n"
                + "      <locationName>" + city.name + "</locationName>\n"
                + "      <parameterSet>\n"
                + "        <parameter>\n          <parameterValue>" + summary + "</parameterValue>\n        </parameter>\n"
                + "        <parameter>\n          <parameterValue>" + advice + "</parameterValue>\n        </parameter>\n"
                + "      </parameterSet>\n"
                + "    </location>\n"
                + TAIL;
    }
}
