/*
 * Shows a JieMenu passed in slot 0. Its title goes in the action bar, and a header content, with
 * the header 120 dp taller, receives the menu. A list content holds the entries that
 * JieConfigDAO.parseMenuList builds from the menu's data. openFirstMenu opens the first parsed
 * entry and relies on initView having run.
 */
package com.evsafen.ui.activity;

import com.evsafen.ui.content.JieUIMenuHeaderContent;
import com.evsafen.ui.content.JieUIMenuListContent;
import com.evsafen.ui.data.JieConfigDAO;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieMenu;

import java.util.ArrayList;

public class JieUIMenuActivity extends JieUIActivity {
    private JieMenu menu = null;
    private JieUIMenuHeaderContent menuHeaderContent = null;
    private JieUIMenuListContent menuListContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        menu = (JieMenu) jiePassObject.getObject(0);

        getSupportActionBar().setTitle(menu.title);

        menuHeaderContent = new JieUIMenuHeaderContent();
        menuHeaderContent.menu = menu;
        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));
        addHeaderContent(menuHeaderContent);

        menuListContent = new JieUIMenuListContent();
        // menu.data is cast to a raw ArrayList, so it must be a list for the parse to start.
        menuListContent.menuList = JieConfigDAO.parseMenuList((ArrayList)menu.data);
        addBodyContent(menuListContent);
    }

    public void openFirstMenu(){
        // If the parsed list is empty, get(0) throws IndexOutOfBoundsException.
        menuListContent.openMenu(menuListContent.menuList.get(0));
    }
}
