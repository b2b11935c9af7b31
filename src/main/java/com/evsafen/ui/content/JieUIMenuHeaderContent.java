package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieImageLoader;
import com.evsafen.ui.vo.JieMenu;

/**
 * Header of a submenu: the menu's icon, title and description. menu must be set before initView.
 */
public class JieUIMenuHeaderContent extends JieUIHeaderContent {

    public JieMenu menu = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        if (!menu.iconURL.equals("")) {
            JieImageLoader.load(headerIconImageView, menu.iconURL);
        } else {
            headerIconImageView.setImageResource(menu.iconSource);
            headerIconImageView.setColorFilter(JieColor.white);
        }
        headerTitleTextView.setText(menu.title);
        headerDescTextView.setText(menu.desc);
    }
}
