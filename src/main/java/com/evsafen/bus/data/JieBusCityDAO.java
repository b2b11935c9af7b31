/*
 * Maps internal city keys to Chinese display labels and default user locations, and holds the
 * selected and last-queried city. cityArray and cityLabelArray are parallel arrays of 20 entries
 * each, where index i of one matches index i of the other, so both lookup methods rely on equal
 * order and length. currentCity is shared static state that JieBusFavoriteDAO uses to pick
 * per-city storage and status sources. defaultCity comes from a string resource, and
 * setDefaultLocation turns it into a location. The last queried city is saved in a local data file
 * that holds a single entry.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.R;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;

public class JieBusCityDAO {

    public final static String TAOYUAN = "Taoyuan";
    public final static String TAIPEI = "Taipei";
    public final static String NEW_TAIPEI = "NewTaipei";
    public final static String TAICHUNG = "Taichung";
    public final static String TAINAN = "Tainan";
    public final static String KAOHSIUNG = "Kaohsiung";
    public final static String KEELUNG = "Keelung";
    public final static String HSINCHU = "Hsinchu";
    public final static String HSINCHU_COUNTY = "HsinchuCounty";
    public final static String MIAOLI_COUNTY = "MiaoliCounty";
    public final static String CHANGHUA_COUNTY = "ChanghuaCounty";
    public final static String NANTOU_COUNTY = "NantouCounty";
    public final static String YUNLIN_COUNTY = "YunlinCounty";
    public final static String CHIAYI = "Chiayi";
    public final static String CHIAYI_COUNTY = "ChiayiCounty";
    public final static String PINGTUNG_COUNTY = "PingtungCounty";
    public final static String YILAN_COUNTY = "YilanCounty";
    public final static String HUALIEN_COUNTY = "HualienCounty";
    public final static String TAITUNG_COUNTY = "TaitungCounty";
    public final static String PENGHU_COUNTY = "PenghuCounty";
    public final static String KINMEN_COUNTY = "KinmenCounty";
    public final static String LIENCHIANG_COUNTY = "LienchiangCounty";
    public final static String INTER_CITY = "InterCity"; // 非縣市政府系統
    public final static String TAIWAN = "Taiwan";

    /**
     * Order matters because getCityLabel takes the first key contained in its input; NEW_TAIPEI,
     * HSINCHU_COUNTY, CHIAYI_COUNTY and TAIWAN are not entries and resolve only through that
     * containment.
     */
    public static String[] cityArray = new String[]{     // 所有城市資料對應名稱
            INTER_CITY,
            TAIPEI,
            TAOYUAN,
            TAICHUNG,
            TAINAN,
            KAOHSIUNG,
            KEELUNG,
            HSINCHU,
            MIAOLI_COUNTY,
            CHANGHUA_COUNTY,
            NANTOU_COUNTY,
            YUNLIN_COUNTY,
            CHIAYI,
            PINGTUNG_COUNTY,
            YILAN_COUNTY,
            HUALIEN_COUNTY,
            TAITUNG_COUNTY,
            PENGHU_COUNTY,
            KINMEN_COUNTY,
            LIENCHIANG_COUNTY
    };
    /**
     * Persistent store that updateLastQueryCity keeps at one entry by clearing before each insert.
     */
    private static JieLocalData lastQueryCityLocalData = new JieLocalData("lastQueryCity.data");
    /**
     * The two keys whose labels in cityLabelArray cover both city and county, as "新竹縣市" and
     * "嘉義縣市".
     */
    public static String[] cityWithCountyArray = new String[]{   // 縣與市都支援城市名稱
            HSINCHU,
            CHIAYI
    };
    /**
     * Labels line up by index with cityArray; adding or moving an entry in one array without the
     * other shifts every later mapping.
     */
    public static String[] cityLabelArray = new String[] {
            "公路客運",
            "大臺北",
            "桃園市",
            "臺中市",
            "臺南市",
            "高雄市",
            "基隆市",
            "新竹縣市",
            "苗栗縣",
            "彰化縣",
            "南投縣",
            "雲林縣",
            "嘉義縣市",
            "屏東縣",
            "宜蘭縣",
            "花蓮縣",
            "臺東縣",
            "澎湖縣",
            "金門縣",
            "連江縣"
    };
    /**
     * Read from resources once, when the class is first initialized.
     */
    public static String defaultCity = JieResource.getString(R.string.defaultBusCity);
    /**
     * Public and mutable; changing it switches which favorites file and which status source
     * JieBusFavoriteDAO uses.
     */
    public static String currentCity = defaultCity;

    public static void setDefaultLocation() {
        // Keys without a case, such as TAIPEI, NEW_TAIPEI and INTER_CITY, leave userLocation
        // unchanged; HSINCHU and CHIAYI use the city location rather than the county one.
        switch (defaultCity) {
            case TAOYUAN:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("桃園市");
                break;
            case TAICHUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺中市");
                break;
            case TAINAN:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺南市");
                break;
            case KAOHSIUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("高雄市");
                break;
            case KEELUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("基隆市");
                break;
            case HSINCHU:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("新竹市");
                break;
            case MIAOLI_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("苗栗縣");
                break;
            case CHANGHUA_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("彰化縣");
                break;
            case NANTOU_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("南投縣");
                break;
            case YUNLIN_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("雲林縣");
                break;
            case CHIAYI:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("嘉義市");
                break;
            case PINGTUNG_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("屏東縣");
                break;
            case YILAN_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("宜蘭縣");
                break;
            case HUALIEN_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("花蓮縣");
                break;
            case TAITUNG_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺東縣");
                break;
            case PENGHU_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("澎湖縣");
                break;
            case KINMEN_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("金門縣");
                break;
            case LIENCHIANG_COUNTY:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("連江縣");
                break;
        }
        JiePrint.print("預設定位：" + JieLocationTools.userLocation.name);
    }

    public static String getCityLabel(String city) {
        int location = -1;
        // Uses contains, not equality, and stops at the first hit: "HsinchuCounty" contains
        // "Hsinchu" at index 7, giving "新竹縣市", and "NewTaipei" contains "Taipei" at index 1,
        // giving "大臺北".
        for (int i = 0; i < cityArray.length; i++) {
            if (city.contains(cityArray[i])) {
                location = i;
                break;
            }
        }
        // A city matching no key gets an empty label rather than an exception.
        return location != -1 ? cityLabelArray[location] : "";
    }

    public static String getCityTagByLabel(String label) {
        // Labels are normalized first so they match the combined labels: anything containing 北,
        // such as 新北市, becomes 臺北 and matches "大臺北"; 新竹縣 becomes 新竹 and matches "新竹縣市". Because 北
        // is tested first, it wins over the other two checks.
        if (label.contains("北")) {
            label = "臺北";
        } else if (label.contains("新竹")) {
            label = "新竹";
        } else if (label.contains("嘉義")) {
            label = "嘉義";
        }
        // 查無符合標籤時使用第一個城市
        int location = 0;
        for (int i = 0; i < cityLabelArray.length; i++) {
            // Here the entry must contain the label, the reverse of getCityLabel; e.g. "臺中" is
            // found in "臺中市" at index 3, returning Taichung.
            if (cityLabelArray[i].contains(label)) {
                location = i;
                break;
            }
        }
        return cityArray[location];
    }

    public static String getCurrentCityLabel(){
        return getCityLabel(currentCity);
    }

    public static void updateLastQueryCity(String currentCity){
        // Clearing before inserting keeps exactly one stored entry, which getLastQueryCity reads
        // at index 0.
        lastQueryCityLocalData.clear();
        lastQueryCityLocalData.insert(currentCity);
    }
    public static String getLastQueryCity(){
        // Without a saved entry the fallback is TAIPEI.
        if (lastQueryCityLocalData.getDataList().size() > 0) {
            return lastQueryCityLocalData.getDataList().get(0).toString();
        } else {
            return TAIPEI;
        }
    }
}
