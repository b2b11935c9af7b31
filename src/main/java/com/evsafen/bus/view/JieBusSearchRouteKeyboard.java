/*
 * Inflates a 20-key route search keyboard, labels each key from JieBusKeyboardDAO, colours it, and
 * reports the tapped key's text to the callback given to the constructor. The constructor keeps
 * the TextViews in keyTextViewList in key order, and update() later relabels them by position from
 * a fresh label array, so update() must only run after construction. Each click listener reads the
 * key's text at tap time, so relabelled keys report their new labels.
 */
package com.evsafen.bus.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.bus.R;
import com.evsafen.bus.data.JieBusKeyboardDAO;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;

import java.util.ArrayList;

/**
 * 搜尋路線鍵盤
 */
public class JieBusSearchRouteKeyboard {

    public RelativeLayout searchKeyBoardLayout = null; // 搜尋鍵盤區域
    // 鍵盤標籤陣列
    private String[] keyBaradLabelArray = new String[]{"紅","藍","1","2","3","綠","棕","4","5","6","橘","黃","7","8","9","更多","F","0","重設","刪除" };
    /**
     * Holds keys 1 to 20 at positions 0 to 19, and update() depends on this order.
     */
    private ArrayList<TextView> keyTextViewList = new ArrayList<TextView>(); // 按鍵清單

    public JieBusSearchRouteKeyboard(final JieCallback callback) { // 建構子
        // 取得鍵盤標籤陣列
        keyBaradLabelArray = JieBusKeyboardDAO.getKeyBaradLabelArray();
        // 指定 Layout
        searchKeyBoardLayout = (RelativeLayout)JieActivity.currentActivity.getLayoutInflater(R.layout.jie_bus_layout_search_route_keyboard);

        // 初始化按鍵
        for(int i=1;i<=20;i++){
            // Views are looked up by the names keyTextView1 to keyTextView20, so the layout must
            // define all twenty.
            final TextView keyTextView = (TextView)searchKeyBoardLayout.findViewById(JieResource.getIdByName("keyTextView"+i));
            // The label array needs at least 20 entries, otherwise this throws
            // ArrayIndexOutOfBoundsException.
            keyTextView.setText(keyBaradLabelArray[i-1]);  // 指定文字
            // 記錄按鍵
            keyTextViewList.add(keyTextView);
            // 文字顏色
            int textColor = JieColor.white;
            // 背景顏色
            int backColor = JieColor.white;
            // 配置路線顏色
            if(i==1){
                backColor = JieColor.red; // 紅
            }else if(i==2){
                backColor = JieColor.blueDark; // 藍
            }else if(i==6){
                backColor = JieColor.greenDark; // 綠
            }else if(i==7){
                backColor = JieColor.brown; // 棕
            }else if(i==11){
                backColor = JieColor.orange; // 橘
            }else if(i==12){
                backColor = JieColor.yellowDark; // 黃
            }else{
                textColor = JieColor.primary; // 其他按鍵文字顏色
            }
            keyTextView.setTextColor(textColor); // 文字顏色
            // 建立背景圓角
            keyTextView.setBackground(JieResource.getRadiusDrawable(10, backColor));


            // 點擊按鍵發生事件
            JieActivity.currentActivity.addClickListener(keyTextView, new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    // 回傳按鍵文字
                    callback.onComplete(keyTextView.getText());
                }
            });
        }
    }


    public void update(){
        // 更新鍵盤標籤陣列
        keyBaradLabelArray = JieBusKeyboardDAO.getKeyBaradLabelArray();
        // 更新路線搜尋鍵盤文字
        for(int i=1;i<=20;i++){
            final String keyText = keyBaradLabelArray[i-1];  // 指定文字
            final TextView keyTextView = keyTextViewList.get(i-1);  // 取得按鍵
            keyTextView.setText(keyText);
        }
    }

}
