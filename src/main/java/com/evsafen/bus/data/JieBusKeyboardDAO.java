/*
 * Supplies the text labels of a keypad, chosen by the city name held in the shared static field
 * JieBusCityDAO.currentCity. One method returns a fixed grid of twenty labels: digits fill the
 * last three columns, and the final row ends with 重設 and 刪除. The other method returns a list of
 * extra labels whose length varies by city. Both methods read currentCity on every call, so
 * whatever sets that field must run first, and changing it changes what the next call returns.
 * Each call builds a new array, and the class keeps no state of its own.
 */
package com.evsafen.bus.data;

/**
 * Has no fields and only static methods, so there is nothing to construct; the only shared input
 * is JieBusCityDAO.currentCity.
 */
public class JieBusKeyboardDAO {
    /**
     * Returns exactly twenty labels in every branch, written as four rows of five. The label at
     * row r, column c is at index r*5+c, so 0 is at 3*5+2 = 17 and 刪除 is at 3*5+4 = 19. Indices
     * 2-4, 7-9 and 12-14 hold the digits 1-9, and indices 17, 18 and 19 hold the same three labels
     * in every branch. Only indices 0, 1, 5, 6, 10, 11, 15 and 16 differ between cities, so code
     * that maps a pressed position to a digit can rely on the index alone.
     */
    public static String[] getKeyBaradLabelArray () {
        String[] arr;
        // A switch on a String compares with equals and is case-sensitive. A currentCity of
        // "taipei" does not match "Taipei" and falls to default. A null currentCity throws
        // NullPointerException before any case is tried.
        switch (JieBusCityDAO.currentCity) {
            case "Kaohsiung" :
                // Each branch assigns a newly created array literal, so a caller may change the
                // returned array without affecting what later calls return.
                arr = new String[] {
                        "紅", "JOY", "1", "2", "3",
                        "快線", "幹線", "4", "5", "6",
                        "橘", "黃", "7", "8", "9",
                        "更多", "文化", "0", "重設", "刪除"
                };
                // Each break stops fall-through. Without it, the next case would overwrite arr,
                // and Kaohsiung would end up with the Taoyuan labels.
                break;
            // Here 高鐵 appears at both index 0 and index 10, so the label text alone cannot tell
            // those two keys apart; only the index can. This branch has no 更多 at index 15, and
            // getMoreKeyBaradLabelArray has no Taoyuan case, so that method returns an empty array
            // for this city.
            case "Taoyuan" :
                arr = new String[] {
                        "高鐵", "捷運", "1", "2", "3",
                        "機場", "車站", "4", "5", "6",
                        "高鐵", "L", "7", "8", "9",
                        "桃園", "中壢", "0", "重設", "刪除"
                };
                break;
            case "Taichung" :
                arr = new String[] {
                        "區", "延", "1", "2", "3",
                        "繞", "副", "4", "5", "6",
                        "A", "B", "7", "8", "9",
                        "E", "W", "0", "重設", "刪除"
                };
                break;
            // Index 15 holds "00" rather than 更多, and getMoreKeyBaradLabelArray returns an
            // explicit empty array for Hsinchu.
            case "Hsinchu" :
                arr = new String[] {
                        "快捷", "藍", "1", "2", "3",
                        "綠", "竹", "4", "5", "6",
                        "觀光", "醫專", "7", "8", "9",
                        "00", "世博", "0", "重設", "刪除"
                };
                break;
            case "YunlinCounty" :
                arr = new String[] {
                        "北港", "斗六", "1", "2", "3",
                        "西螺", "虎尾", "4", "5", "6",
                        "高鐵", "嘉義", "7", "8", "9",
                        "更多", "麥寮", "0", "重設", "刪除"
                };
                break;
            // Like Taoyuan, this branch has no 更多 key, and the second method falls to its empty
            // default for Tainan.
            case "Tainan" :
                arr = new String[] {
                        "紅", "藍", "1", "2", "3",
                        "綠", "棕", "4", "5", "6",
                        "橘", "黃", "7", "8", "9",
                        "幹線", "H", "0", "重設", "刪除"
                };
                break;
            case "Chiayi" :
                arr = new String[] {
                        "嘉義", "朴子", "1", "2", "3",
                        "梅山", "布袋", "4", "5", "6",
                        "高鐵", "北港", "7", "8", "9",
                        "更多", "市區", "0", "重設", "刪除"
                };
                break;
            case "MiaoliCounty" :
                arr = new String[] {
                        "苗栗", "頭份", "1", "2", "3",
                        "竹南", "後龍", "4", "5", "6",
                        "高鐵", "新竹", "7", "8", "9",
                        "更多", "南庄", "0", "重設", "刪除"
                };
                break;
            case "YilanCounty" :
                arr = new String[] {
                        "宜蘭", "羅東", "1", "2", "3",
                        "頭城", "三星", "4", "5", "6",
                        "礁溪", "南方澳", "7", "8", "9",
                        "更多", "松羅", "0", "重設", "刪除"
                };
                break;
            case "Keelung" :
                arr = new String[] {
                        "總站", "七堵", "1", "2", "3",
                        "八斗子", "二信", "4", "5", "6",
                        "深美", "大武崙", "7", "8", "9",
                        "更多", "太白莊", "0", "重設", "刪除"
                };
                break;
            case "TaitungCounty" :
                arr = new String[] {
                        "台東", "車站", "1", "2", "3",
                        "成功", "大南", "4", "5", "6",
                        "安朔", "池上", "7", "8", "9",
                        "更多", "陸海空", "0", "重設", "刪除"
                };
                break;
            case "HualienCounty" :
                arr = new String[] {
                        "花蓮", "車站", "1", "2", "3",
                        "成功", "富里", "4", "5", "6",
                        "台東", "玉里", "7", "8", "9",
                        "更多", "瑞穗", "0", "重設", "刪除"
                };
                break;
            // Columns 0 and 1 hold seven city names here. The InterCity list in
            // getMoreKeyBaradLabelArray holds fifteen further names, none of which repeat these
            // seven, so together the two arrays give twenty-two distinct names.
            case "InterCity" :
                arr = new String[] {
                        "臺北市", "新北市", "1", "2", "3",
                        "桃園市", "臺中市", "4", "5", "6",
                        "臺南市", "高雄市", "7", "8", "9",
                        "更多", "基隆市", "0", "重設", "刪除"
                };
                break;
            case "KinmenCounty" :
                arr = new String[] {
                        "紅", "藍", "1", "2", "3",
                        "北", "南", "4", "5", "6",
                        "左", "右", "7", "8", "9",
                        "醫院", "好行", "0", "重設", "刪除"
                };
                break;
            case "Taipei" :
                arr = new String[] {
                        "紅", "藍", "1", "2", "3",
                        "綠", "棕", "4", "5", "6",
                        "橘", "小", "7", "8", "9",
                        "更多",  "F", "0", "重設", "刪除"
                };
                break;
            case "PingtungCounty" :
                arr = new String[] {
                        "屏東", "恆春", "1", "2", "3",
                        "東港", "潮州", "4", "5", "6",
                        "高鐵", "高雄", "7", "8", "9",
                        "更多", "墾丁", "0", "重設", "刪除"
                };
                break;
            case "NantouCounty" :
                arr = new String[] {
                        "埔里", "臺中", "1", "2", "3",
                        "南投", "草屯", "4", "5", "6",
                        "高鐵", "水里", "7", "8", "9",
                        "更多", "溪頭", "0", "重設", "刪除"
                };
                break;
            case "ChanghuaCounty" :
                arr = new String[] {
                        "彰化", "員林", "1", "2", "3",
                        "南投", "鹿港", "4", "5", "6",
                        "高鐵", "臺中", "7", "8", "9",
                        "更多", "二林", "0", "重設", "刪除"
                };
                break;
            case "PenghuCounty" :
                arr = new String[] {
                        "馬公", "風櫃", "1", "2", "3",
                        "外垵", "沙港", "4", "5", "6",
                        "通樑", "龍門", "7", "8", "9",
                        "更多", "尖山", "0", "重設", "刪除"
                };
                break;
            // Three labels appear twice in this grid: 介壽 at indices 0 and 6, 馬港 at 1 and 10, and
            // 梅石 at 5 and 11. As with Taoyuan, the index is what tells those keys apart.
            case "LienchiangCounty" :
                arr = new String[] {
                        "介壽", "馬港", "1", "2", "3",
                        "梅石", "介壽", "4", "5", "6",
                        "馬港", "梅石", "7", "8", "9",
                        "山線", "海線", "0", "重設", "刪除"
                };
                break;
            // Covers every value not listed above, including names that differ only in case or
            // spacing. It still puts 更多 at index 15. The second method's default branch returns an
            // empty list, so for such cities that key has no extra labels behind it.
            default :
                arr = new String[] {
                        "紅", "藍", "1", "2", "3",
                        "綠", "棕", "4", "5", "6",
                        "橘", "黃", "7", "8", "9",
                        "更多", "其他", "0", "重設", "刪除"
                };
                break;
        }

        // Every branch, including default, assigns arr, which is why it can be returned here
        // without an initial value.
        return arr;
    }
    /**
     * Returns a list of extra labels rather than a grid. Its length ranges from zero to several
     * dozen depending on the city, it contains no digits or control labels, and it follows no sort
     * order. Labels can repeat within one city: for example, 高鐵彰化站 appears twice for
     * ChanghuaCounty and 東華大學 twice for HualienCounty. Callers therefore should not assume the
     * entries are unique or treat the label as a key. The method never returns null: cities with
     * nothing to list get a zero-length array.
     */
    public static String[] getMoreKeyBaradLabelArray () {
        String[] arr;
        // Uses the same case-sensitive String switch as above and has the same
        // NullPointerException on a null city. Its set of cases differs from the first method:
        // Taoyuan, Taichung, Tainan, KinmenCounty and LienchiangCounty have no case here and reach
        // the empty default.
        switch (JieBusCityDAO.currentCity) {
            case "MiaoliCounty" :
                arr = new String[] {
                        "石圍牆", "永和山水庫", "大埔壩",
                        "明德", "後庄", "風爐缺",
                        "銅鑼", "鶴岡", "豐原",
                        "鯉魚口", "五湖", "上中心", "大甲", "通霄鎮公所",
                        "十班坑", "向天湖",
                        "水門", "獅頭山", "大南埔",
                        "清安", "北埔", "仙山靈洞宮",
                        "大坑尾", "新城", "通霄",
                        "珊珠湖", "南湖國小",
                        "雪霸管理處", "造橋", "八份",
                        "富興", "東河", "八卦力", "獅潭", "竹南科", "福基","山腳",
                        "景文","三櫃","三義","臺北","苑裡","卓蘭","伯公坑",
                        "大屈","海寶里","外埔","南庄遊客中心","中興","龍港","觀音廟",
                        "新雞隆","三湖","彎瓦", "獅山遊客中心", "后里國中",
                        "駛育達校區", "蕉埔", "大湖", "大坪頂", "水流東", "海口里", "南庄—竹南",
                        "北河活動中心", "福興", "竹東"
                };
                break;
            case "ChanghuaCounty" :
                arr = new String[] {
                        "陽明里", "水尾", "臺鐵田中站", "馬鳴山", "鹿港北區遊客中心",
                        "縣庄", "赤水", "二水", "溪洲公園", "二段",
                        "保警", "草屯", "海豐崙", "高鐵臺中站", "社口",
                        "王功", "員林－二林", "田尾", "樟普寮", "中正路一",
                        "頂番婆", "線西", "中寮", "溪湖", "田中",
                        "石碑村", "草港尾", "北斗", "西港", "埔里",
                        "溪頭", "竹山", "彰化火車站", "台鳳社區", "襪仔王觀光工廠",
                        "水里", "高鐵彰化站", "台中", "彰基醫院", "六股路",
                        "碧山", "西螺", "南崗", "松柏坑", "田中火車站",
                        "芳苑", "大葉大學", "草湖", "普天宮", "頂莊",
                        "省訓團", "臺西村", "花壇", "中西", "高鐵彰化站",
                        "員林轉運站", "和美", "東山", "林子頭", "大城",
                        "萬景藝苑"
                };
                break;
            case "PingtungCounty" :
                arr = new String[] {
                        "洛陽", "旗山", "高山巖", "五房", "崇蘭",
                        "萬里桐", "振興", "潮州火車站", "棒球場", "佳佐",
                        "玄天上帝廟", "磚仔地", "水門", "屏東火車站環繞線", "佳冬農校",
                        "上舊寮", "廣勝路","竹田","高樹","霧台","鵬管處","鵬園路口","石門","份子","港仔村",
                        "萬丹","國道3號","鵝鑾鼻","潮州","墾丁公園","國10","餉潭","枋寮","建興","廣安",
                        "仕絨","老埤","武潭","海生館轉乘站","小灣","屏東總站","林邊火車站","佳冬","屏北觀光線",
                        "里港","社皮","合界","東勢","水蛙窟","東港碼頭","內庄","185沿山公路","四重溪",
                        "大鵬灣","建功","後庄","永大路","大津","佛光山","龍泉","內埔","車城國中",
                        "台東","屏東火車站","屏科大","圳寮","下水堀","海生館","崙上","草潭","萬巒",
                        "三地鄉公所","三張廍","鹽埔","北勢","和平國小","九如","忠心崙","台17線",
                        "加工出口區","臺東","德和","佳樂水","台鐵新左營站","墾丁","板橋","枋寮",
                        "高樹","涼山遊憩區","內埔農工","德勝","興海路","美濃","里港永春南巷",
                        "三和村","進德大橋","貓鼻頭","高雄國際航空站","來義","滿州","萬丹",
                        "和平國小","屏客東港站","萬里桐","泰武","高朗朗"
                };
                break;
            case "Chiayi" :
                arr = new String[] {
                        "副瀨", "大雅站", "檜意森活村",
                        "轉運中心", "龍美", "月眉潭", "關子嶺",
                        "澐水", "六腳", "過溝", "水上", "蒜頭蔗埕文化園區",
                        "柳營奇美醫院", "崙子", "中正大學", "瑞峰",
                        "樹林頭", "麥寮聯營線", "雙溪", "松腳", "竹子腳",
                        "觸口", "大埔",  "斗六聯營線", "塘興村",
                        "西螺", "達邦", "朴子", "太平", "番路",
                        "嘉義農場", "竹崎", "轉運中心", "大林",
                        "網寮", "體育場", "鹿草", "南鯤鯓",
                        "嘉義市先期轉運中心", "半天岩", "嘉義公園", "斗六",
                        "奮起湖", "溪口", "故宮南院", "溝背",
                        "嘉義縣立體育館", "溪心寮", "臺鐵嘉義站後站",
                        "東和", "新營", "布袋商港", "嘉義大學蘭潭校區",
                        "內埔",  "內角", "太保", "布袋", "民雄",
                        "東石", "白河", "崙峰", "海埔地", "台北",
                        "塭港", "阿里山", "長庚紀念醫院", "瑞峰 ",
                        "蒜頭", "檳榔宅", "港墘厝", "台中", "中坑",
                        "臺鐵嘉義站", "茶山", "竹崎高中", "鹽水",
                        "新埤", "重寮", "好美里", "雙溪口",
                        "布袋高跟鞋教堂", "大湖", "松仔腳", "土庫",
                        "前東港", "埔尾", "北門遊客中心"
                };
                break;
            case "HualienCounty" :
                arr = new String[] {
                        "光復", "靜埔", "花蓮新站",
                        "天祥", "梨山", "海端", "水源", "中華大橋",
                        "豐濱", "臺東站", "洛韶", "崇德", "東華大學",
                        "花蓮總站", "大農大富平地森林園區", "美崙校區",
                        "臺中", "七星潭", "玉長公路", "紅葉",
                        "花蓮機場", "太魯閣", "月眉", "寧埔", "東華大學",
                        "武陵", "壽豐", "新城火車站", "池上",
                        "望通嶺", "台灣好行", "秀林", "銅門"
                };
                break;
            // Returns an explicitly empty array, which gives the same result as default. Callers
            // receive a length-0 array, not null, so they can loop over it directly.
            case "Hsinchu" :
                arr = new String[] {
                };
                break;

            // Holds ten entries, far fewer than most county lists. The last entry, 其他, matches the
            // default main grid's index-16 label but is unrelated to that array.
            case "Taipei" :
                arr = new String[] {
                        "內科", "南軟", "跳蛙", "夜間", "先導", "活動", "市民", "臺北觀光巴士", "幹線", "其他"
                };
                break;
            // These fifteen names complete the InterCity set together with the seven names in
            // columns 0 and 1 of the main grid. No name appears in both arrays.
            case "InterCity" :
                arr = new String[] {
                        "宜蘭縣", "新竹市", "新竹縣", "苗栗縣", "彰化縣", "南投縣",
                        "雲林縣", "嘉義市", "嘉義縣", "屏東縣", "花蓮縣", "臺東縣",
                        "澎湖縣", "金門縣", "連江縣"
                };
                break;
            case "YunlinCounty" :
                arr = new String[] {
                        "斗南", "斗六火車站", "華山咖啡大街", "故宮南院", "內寮",
                        "四湖鄉", "溝背", "下街", "月眉潭", "斗六市北環", "下湳",
                        "東和", "湖山岩", "東勢厝", "西勢潭", "高鐵嘉義站", "六腳",
                        "林內", "彰化", "內湖", "草嶺", "梅山", "三條崙",
                        "臺中車站", "雲林科技大學", "民雄", "石橋", "口湖", "二崙",
                        "麥寮聯營線", "溪底", "梅林", "清水溪橋", "元長", "梅林", "斗六高中",
                        "崙峰", "台西", "中港交流道", "台北", "西港", "六輕",
                        "朴子", "埤源", "竹山", "西螺交流道", "大湖口", "斗六聯營線",
                        "萡子寮", "臺西", "宜梧", "有才寮", "大學路", "臺中", "苦苓腳", "金湖",
                        "雲林長庚醫院", "高鐵雲林站",  "斗六", "雙溪口", "北港朝天宮",
                        "褒忠", "惠來厝", "國道1號高速公路", "斗六市西環", "崙豐",
                        "林厝寮", "土庫", "北勢子", "員林", "廣興", "客子厝",
                        "斗六火車站", "西勢潭", "華山", "四湖", "東耕"
                };
                break;
            // Written one per line, this list contains repeats, including 頂埔, 烏石港, 石城 and 忠孝新村,
            // each twice. Anything that builds a lookup from label to entry will collapse those
            // duplicates.
            case "YilanCounty" :
                arr = new String[] {
                        "慈安路",
                        "大礁溪橋",
                        "梨山",
                        "牛鬥",
                        "頂埔",
                        "純精路",
                        "深溝",
                        "東港",
                        "清水",
                        "宜蘭交流道",
                        "雙連埤",
                        "南港轉運站",
                        "龍潭",
                        "南港交流道",
                        "石城",
                        "烏石港",
                        "忠孝新村",
                        "仁山植物園",
                        "太平山",
                        "頂埔",
                        "大礁溪",
                        "單循環",
                        "羅東運動公園",
                        "大坡",
                        "內城",
                        "塭底路",
                        "藍線",
                        "圓山轉運站",
                        "臺北交流道",
                        "南方澳港區",
                        "雙溪",
                        "宜蘭火車站",
                        "蘇澳車站",
                        "永樂里",
                        "竹安",
                        "縣政西路",
                        "永鎮廟",
                        "羅東後火車站",
                        "烏石港",
                        "國立傳統藝術中心",
                        "臺北",
                        "竹安國小",
                        "淡江大學蘭陽站",
                        "宜蘭縣宜蘭市",
                        "岳明新村",
                        "孩子王大樓",
                        "耕莘專校",
                        "外澳",
                        "城仔",
                        "國道3號",
                        "蘇澳",
                        "佛光大學雲起樓",
                        "長埤湖",
                        "臺北榮總員山分院",
                        "錦草上溪埔",
                        "傳統藝術中心",
                        "普門醫院",
                        "羅東轉運站",
                        "梅花湖",
                        "國道5號",
                        "公館",
                        "大福",
                        "石城",
                        "海線",
                        "羅東高工",
                        "金六結",
                        "南山村",
                        "枕頭山",
                        "東北角風景區外澳站",
                        "紅柴林營區",
                        "鶯歌石",
                        "寒溪",
                        "廣興",
                        "忠孝新村",
                        "內員山",
                        "國道1號",
                        "智腦",
                        "大洲",
                        "蘇澳新站",
                        "天送埤",
                        "圳頭",
                        "樂水村",
                        "山線",
                        "武荖坑",
                        "匏崙"
                };
                break;
            // The labels 瑞源 and 海端 appear separately here and also together as a single entry,
            // 瑞源、海端. A search on either name will therefore match more than one entry.
            case "TaitungCounty" :
                arr = new String[] {
                        "四維路", "靜埔", "潮州", "隆昌", "後寮",
                        "中野", "台東火車站", "中華大橋", "泰源", "花蓮新站",
                        "臺東站", "關山", "金峰", "富里", "知本溫泉",
                        "康樂", "玉長公路", "岩灣", "池上", "南興",
                        "花蓮火車站", "大竹", "龍田", "崎仔頭", "臺東航空站",
                        "東河", "台東總站", "瑞源", "壢坵", "海端",
                        "初鹿", "利家", "鹿野", "延平", "三仙台",
                        "永康", "尚武", "利稻", "玉里", "安朔國小",
                        "東興新村", "寧埔", "武陵", "池上大橋", "瑞源、海端",
                        "森永", "森林遊樂區", "市區觀光循環線", "太麻里", "東河農場",  "高雄",
                        "金崙", "華源", "豐源"
                };
                break;
            case "Keelung" :
                arr = new String[] {
                        "車站", "國中", "長庚醫院", "大竿林",
                        "和平島", "暖暖", "四腳亭", "龍門谷",
                        "東新街", "友蚋", "長安里", "瑪陵",
                        "堵南里", "新豐街", "大武崙沙灘",
                        "國家新城", "望海巷", "壯觀台北",
                        "東勢坑"
                };
                break;
            case "NantouCounty" :
                arr = new String[] {
                        "水尾", "新鄉", "同富國中", "魚池", "頂城子",
                        "玉峰", "赤水", "清境農場", "翠峰", "崎頭",
                        "和社", "泰雅渡假村", "豐原", "內湖", "草嶺",
                        "樟普寮", "九族文化村", "鹿港", "玄光寺", "眉原",
                        "鳥園", "頭社", "廬山", "山坪頂", "車坪崙",
                        "玄奘寺", "竹山", "信義", "彰化火車站", "錦梓",
                        "杉林溪", "霧社", "碧山", "草坪頭", "松柏坑",
                        "中興", "日月潭", "松崗", "省訓團", "車埕",
                        "集集", "地理中心碑", "國道6號", "行國道3號", "員林轉運站",
                        "伊達邵", "林子頭", "斗六", "梨山", "內寮",
                        "法治", "五城", "三合橋", "縣庄", "大坑",
                        "萬豐", "高鐵臺中站", "彰化", "社口", "粗坑",
                        "埔里", "奧萬大森林遊樂區", "大鞍", "柑子林", "大坪",
                        "內城", "田中", "萬大", "台北", "阿里山",
                        "溪頭", "清境農場國民賓館", "合歡山", "雙龍", "凍頂巷社區",
                        "鄉親寮", "台中", "南崗", "羅娜", "瑞竹",
                        "青青草原", "東埔", "廬山溫泉", "大坪頂", "員林",
                        "花蓮", "惠蓀", "高鐵彰化站", "乾坑", "鹿谷",
                        "半路店"
                };
                break;
            case "PenghuCounty" :
                arr = new String[] {
                        "零路", "青螺", "山水", "烏崁", "前寮", "太武", "光華", "北寮"
                };
                break;
            case "Kaohsiung" :
                arr = new String[] {
                        "高鐵", "火車", "醫院", "大學", "崗山之眼接駁車", "大樹祈福線"
                };
                break;
            // Any city without a case above, including a value that only differs in case, gets a
            // zero-length array rather than null.
            default :
                arr = new String[] {
                };
                break;
        }

        // As in the first method, arr is assigned in every branch, and each call returns a new
        // array that the caller may change freely.
        return arr;
    }
}
