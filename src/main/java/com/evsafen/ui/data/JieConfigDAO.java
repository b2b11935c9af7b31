/*
 * Fetches the remote configuration over HTTP, checks it against the installed app version, and
 * builds the shared menu list and message alerts from it. getConfig cuts the <config> section out
 * of the response body and, while enableGlobalConfig is set, the <global-config-v3> section too.
 * parseConfig runs first and replaces menuList, and parseGlobalConfig then appends to it, so this
 * order is what keeps the global entries. Update prompts and notices are shown through JieAlert,
 * and which notices were dismissed for good is kept in a JieLocalData store held by the single
 * shared instance.
 */
package com.evsafen.ui.data;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieMenu;
import com.evsafen.ui.vo.JieMessage;

import java.util.ArrayList;

public class JieConfigDAO {

    /**
     * The single instance whose fields the static callbacks fill; static methods reach the
     * per-instance state through it.
     */
    private static JieConfigDAO sharedInstance = new JieConfigDAO();
    /**
     * Replaced wholesale by parseConfig and then extended by parseGlobalConfig, so after a fetch
     * it holds config entries followed by global entries.
     */
    public static ArrayList<JieMenu> menuList = new ArrayList<>();
    /**
     * Read only inside getConfig's success path; clearing it skips the global section and leaves
     * menuList with config entries only.
     */
    public static boolean enableGlobalConfig = true;

    /**
     * Installed version codes below this value get the forced-update dialog, but only when a newer
     * version is also advertised.
     */
    private int forceUpdateVersion = 0; // 舊版更新就停止使用
    private String packageName = "";
    private int newVersionCode = 0;
    /**
     * Holds the time strings of messages the user chose not to see again; the time string is both
     * the read marker and the key pruned later.
     */
    private JieLocalData messageTimeData = new JieLocalData("messageTimeData");

    // 取得 config
    public static void getConfig(final JieResponse response) {
        // The response body must wrap the JSON in <config>…</config>. If either tag is missing or
        // parsing throws, the caller's response gets onFailure.
        JieHttpClient.get(JieResource.getString(R.string.configURL), new JieResponse() {
            @Override
            public void onSuccess(Object value, JiePassObject passObject) {
                try {
                    String httpResult = value.toString();
                    if (httpResult.contains("<config>") && httpResult.contains("</config>")) {
                        JieJSONObject jsonObject = new JieJSONObject(JieStringTools.substringAfterFromTo(httpResult, "<config>", "</config>"));
                        sharedInstance.parseConfig(jsonObject);

                        // 取得 global-config-v3：選單
                        if (enableGlobalConfig) {
                            // A broken global section is logged and skipped, so the caller still
                            // gets onSuccess with the main config.
                            try {
                                if (httpResult.contains("<global-config-v3>") && httpResult.contains("</global-config-v3>")) {
                                    JieJSONObject jsonObjectGlobalConfig = new JieJSONObject(JieStringTools.substringAfterFromTo(httpResult, "<global-config-v3>", "</global-config-v3>"));
                                    sharedInstance.parseGlobalConfig(jsonObjectGlobalConfig);
                                }
                            } catch (Exception e) {
                                JiePrint.print(e);
                            }
                        }
                        // parseConfig logs and swallows its own exceptions, so fields missing
                        // inside the config still end in onSuccess.
                        response.onSuccess(jsonObject);
                    } else {
                        response.onFailure("設定檔格式錯誤");
                    }
                } catch (Exception e) {
                    JiePrint.print(e);
                    response.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                JiePrint.print(reason);
                response.onFailure(reason);
            }
        });
    }

    // 檢查是否有新版本
    private void parseConfig(JieJSONObject jsonObject) {
        try {

            // 重要版本
            forceUpdateVersion = jsonObject.getInt("forceUpdateVersion");

            // 共用套件資訊
            packageName = jsonObject.getString("packageName");

            // 更新
            if (EvsaFenTools.isHWDevice()) {
                this.newVersionCode = jsonObject.getInt("versionHW");
            } else {
                this.newVersionCode = jsonObject.getInt("version");
            }
            // Example: installed 10, advertised 12 and forceUpdateVersion 11 gives the forced
            // dialog; forceUpdateVersion 10 gives the optional one; advertised 10 shows no dialog
            // and parses messages instead.
            if (this.newVersionCode > EvsaFenTools.getAppVersionCode()) {

                if (forceUpdateVersion > EvsaFenTools.getAppVersionCode()) {
                    // 重要更新
                    JieAlert.show("發現重大更新版本", "舊版本已無法使用，請先前往更新", null, "立即更新", new JieCallback(packageName) {
                        @Override
                        public void onComplete(Object value, JiePassObject passObject) {
                            EvsaFenTools.openGooglePlay(passObject.getObject(0).toString());
                            JieActivity.currentActivity.finish();
                        }
                    });
                } else {
                    // 普通更新
                    JieAlert.show("發現更新版本", "是否前往更新？\n(強烈建議您更新)", "下次提醒", "立即更新", new JieCallback(packageName) {
                        @Override
                        public void onComplete(Object value, JiePassObject passObject) {
                            int alertResult = JieActivity.currentActivity.getInt(value);
                            // JieAlert reports the positive button as 1, so only 立即更新 opens the
                            // store; 下次提醒 gives 0 and does nothing, and the dialog comes back on
                            // the next fetch while the version is still behind.
                            if (alertResult == 1) {
                                EvsaFenTools.openGooglePlay(passObject.getObject(0).toString());
                            }
                        }
                    });
                }
            } else {
                JiePrint.print("目前已是最新版本：" + this.newVersionCode);
                // 訊息通知
                parseMessageList(jsonObject.getJSONArrayList("message"));
            }

            // 選單
            menuList = parseMenuList(jsonObject.getJSONArrayList("menu"));

        } catch (Exception e) {
            JiePrint.print(e);
        }
    }

    // 解析 global-config-v3
    private void parseGlobalConfig(JieJSONObject globalConfig) {
        // Global entries pass through the same per-entry parsing and filtering as config entries
        // and are added after them.
        ArrayList<JieMenu> globalConfigMenuList = parseMenuList(globalConfig.getJSONArrayList("menu"));
        for (JieMenu menu : globalConfigMenuList) {
            menuList.add(menu);
        }
    }

    // 解析它人通知訊息
    public static void parseMessageList(ArrayList<JieJSONObject> jsonArrayList) {
        try {
            // Every message is parsed before any is shown, so the pruning step below can check
            // stored times against the full current list.
            ArrayList<JieMessage> messageList = new ArrayList<>();
            for (JieJSONObject jsonObject : jsonArrayList) {
                JieMessage message = new JieMessage();
                message.title = JieStringTools.fromHtml(jsonObject.getString("title"));
                message.data = JieStringTools.fromHtml(jsonObject.getString("data"));
                message.time = jsonObject.getString("time");
                messageList.add(message);
            }
            for (JieMessage message : messageList) {

                // 訊息是否已讀
                if (sharedInstance.messageTimeData.contains(message.time)) {
                    JiePrint.print(message.time + " 已讀");
                    continue;
                }

                // 顯示訊息
                String messageText = message.data;
                // Commas become line breaks: "A,B" turns into "A\nB\n", with a trailing newline;
                // text without a comma stays as it is.
                if (messageText.contains(",")) {
                    String[] messageArray = messageText.split(",");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String str : messageArray) {
                        stringBuilder.append(str);
                        stringBuilder.append("\n");
                    }
                    messageText = stringBuilder.toString();
                }
                JieAlert.show(message.title, messageText, "不再顯示", "關閉訊息", new JieCallback(message.time) {
                    @Override
                    public void onComplete(Object value, JiePassObject passObject) {
                        // “不再顯示”的時候會數字：0
                        int whichClick = JieActivity.currentActivity.getInt(value);
                        if (whichClick == 0) {
                            // The message time given to the JieCallback constructor comes back
                            // here and is stored so the message is skipped next time; 關閉訊息 returns
                            // 1, stores nothing, and the message shows again later.
                            String messageTime = passObject.getObject(0).toString();
                            sharedInstance.messageTimeData.add(messageTime);
                        }
                    }
                });
                break; // 一次只顯示一則
            }

            // 刪除已過期訊息
            for (String messageTime : sharedInstance.messageTimeData.getDataList()) {
                if (JieArrayListTools.getObjectByKey("time", messageTime, messageList) == null) {
                    sharedInstance.messageTimeData.remove(messageTime);
                    JiePrint.print("已刪除過期訊息" + messageTime);
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
    }

    // 解析它人選單
    public static ArrayList<JieMenu> parseMenuList(ArrayList<JieJSONObject> jsonArrayList) {
        // Always returns this new list, empty when no entry parses; an exception around the loop
        // still returns what was collected so far.
        ArrayList<JieMenu> configMenuList = new ArrayList<>();
        try {

            for (JieJSONObject jsonObject : jsonArrayList) {
                // Each entry has its own try, so an entry missing a field is left out but the
                // entries after it are still kept.
                try {
                    JieMenu menu = new JieMenu();
                    menu.type = jsonObject.getString("type");
                    menu.title = JieStringTools.fromHtml(jsonObject.getString("title"));
                    menu.desc = JieStringTools.fromHtml(jsonObject.getString("desc"));
                    // TYPE_MENU entries keep a nested array of JSON objects in data; every other
                    // type keeps data as a string.
                    if (menu.type.equals(JieMenu.TYPE_MENU)) {
                        menu.data = jsonObject.getJSONArrayList("data");
                    } else {
                        menu.data = jsonObject.getString("data");
                    }
                    menu.iconURL = jsonObject.getString("iconURL");
                    // A bad iconSource is logged on its own, so the entry is still kept without an
                    // icon source.
                    try {
                        menu.iconSource = JieResource.getDrawableByName(jsonObject.getString("iconSource"));
                    } catch (Exception e) {
                        JiePrint.print(e);
                    }
                    menu.iconColor = JieColor.getColor(jsonObject.getString("iconColor"));
                    menu.value = jsonObject.getString("value");
                    menu.valueColor = JieColor.getColor(jsonObject.getString("valueColor"));
                    // isAd is optional; when the key is absent the JieMenu default is left
                    // unchanged.
                    if (jsonObject.contains("isAd")) {
                        menu.isAd = jsonObject.getBoolean("isAd");
                    }
                    // Entries whose data, as a string, equals this app's own package name are left
                    // out; for menu-type entries the list's string form is what gets compared.
                    if (!menu.data.toString().equals(EvsaFenTools.getPackageName())) {
                        configMenuList.add(menu);
                    }
                } catch (Exception e) {
                    JiePrint.print(e);
                }
            }


        } catch (Exception e) {
            JiePrint.print(e);
        }
        return configMenuList;
    }
}
