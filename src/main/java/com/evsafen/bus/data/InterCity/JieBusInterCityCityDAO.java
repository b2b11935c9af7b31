/*
 * Maps Taiwan city and county names to codes through two parallel arrays.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.ui.util.JieArrayListTools;

import java.util.ArrayList;

public class JieBusInterCityCityDAO {
    
    /**
     * Kept in the same order as cityCodeArray, so the name at index i pairs with the code at index
     * i.
     */
    private static String[] cityNameArray = {"基隆市", "臺北市", "新北市", "宜蘭縣", "桃園市", "新竹市", "新竹縣", "苗栗縣", "臺中市", "彰化縣", "南投縣", "雲林縣", "嘉義市", "嘉義縣", "臺南市", "高雄市", "屏東縣", "花蓮縣", "臺東縣", "澎湖縣", "金門縣", "連江縣"};
    private static String[] cityCodeArray = {"10017", "63000", "65000", "10002", "10003", "10018", "10004", "10005", "66000", "10007", "10008", "10009", "10020", "10010", "67000", "64000", "10013", "10015", "10014", "10016", "09020", "09007"};
    
    public JieBusInterCityCityDAO() {}
    
    public static ArrayList<String> getCityList() {
        return JieArrayListTools.arrayToStringList(cityNameArray);
    }
    
    /**
     * Searches for an exact name match. An unknown name leaves index 0 and returns the first code,
     * and a null name throws a NullPointerException.
     */
    public static String getCityCodeByCityName(String city) {
        
        int index = 0;
        
        for (int i = 0; i < cityNameArray.length; i++) {
            
            if (city.equals(cityNameArray[i])) {
                index = i;
                break;
            }
            
        }
        
        return cityCodeArray[index];
        
    }
    
}
