package com.evsafen.ui.content;

import com.evsafen.ui.data.JieConfigDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieMenu;

/**
 * The main screen's menu. Subclasses add their own menus in initView and end with addMoreMenu,
 * which appends the menus of the remote config.
 */
public class JieUIMainListContent extends JieUIMenuListContent {

    protected void addMenu(String type, String title, String desc, Object data, String iconURL, int iconSource, int iconColor) {
        addMenu(new JieMenu(type, title, desc, data, iconURL, iconSource, iconColor));
    }

    private void addMenu(JieMenu menu) {
        menuList.add(menu);
        addItem(menu);
    }

    /**
     * Starts the remote config (update notice, message and menus). Its menus are added below the
     * local ones when it arrives; on failure the list keeps only the local menus.
     */
    protected void addMoreMenu() {
        JieConfigDAO.getConfig(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                for (JieMenu menu : JieConfigDAO.menuList) {
                    addMenu(menu);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                JiePrint.print(message);
            }
        });
    }
}
