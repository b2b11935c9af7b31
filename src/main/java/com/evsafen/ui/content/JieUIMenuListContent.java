package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.activity.JieUIMenuActivity;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieImageLoader;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieMenu;

import java.util.ArrayList;

/**
 * One row per JieMenu of menuList. menuList must be set before initView runs; a tap opens the
 * menu according to its type.
 */
public class JieUIMenuListContent extends JieUIListContent {

    public ArrayList<JieMenu> menuList = new ArrayList<>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        addAllItems(menuList);
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieMenu menu = (JieMenu) getItem(position);

        // A remote icon (iconURL) is shown as it is; a local icon (iconSource) is tinted with
        // iconColor.
        if (!menu.iconURL.equals("")) {
            viewHolder.iconImageView.clearColorFilter();
            viewHolder.iconImageView.setImageDrawable(null);
            JieImageLoader.load(viewHolder.iconImageView, menu.iconURL);
        } else {
            viewHolder.iconImageView.setImageResource(menu.iconSource);
            viewHolder.iconImageView.setColorFilter(menu.iconColor);
        }

        viewHolder.titleTextView.setText(menu.title);
        viewHolder.descTextView.setText(menu.desc);
        viewHolder.descTextView.setVisibility(menu.desc.equals("") ? View.GONE : View.VISIBLE);

        // Rows without a value show the arrow instead.
        if (menu.value.equals("")) {
            viewHolder.valueTextView.setVisibility(View.GONE);
            viewHolder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.valueTextView.setText(menu.value);
            viewHolder.setValueTextViewBackgroundColor(menu.valueColor);
            viewHolder.valueTextView.setVisibility(View.VISIBLE);
            viewHolder.arrowImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        openMenu((JieMenu) getItem(position));
    }

    /**
     * TYPE_ACTIVITY data is a Class or a class name, TYPE_MENU data is the nested list that
     * JieUIMenuActivity parses, and the other types carry a URL, package name or post id.
     */
    public void openMenu(JieMenu menu) {
        if (menu.type.equals(JieMenu.TYPE_ACTIVITY)) {
            if (menu.data instanceof Class) {
                openActivity((Class<?>) menu.data);
            } else {
                try {
                    openActivity(Class.forName(menu.data.toString()));
                } catch (ClassNotFoundException e) {
                    JiePrint.print(e);
                }
            }
        } else if (menu.type.equals(JieMenu.TYPE_URL)) {
            EvsaFenTools.openURL(menu.data.toString());
        } else if (menu.type.equals(JieMenu.TYPE_MENU)) {
            openActivity(JieUIMenuActivity.class, menu);
        } else if (menu.type.equals(JieMenu.TYPE_APP)) {
            // openApp falls back to the store when the app is not installed.
            EvsaFenTools.openApp(menu.data.toString());
        } else if (menu.type.equals(JieMenu.TYPE_FACEBOOK)) {
            EvsaFenTools.openFacebook(menu.data.toString());
        } else if (menu.type.equals(JieMenu.TYPE_MORE)) {
            EvsaFenTools.openMoreApp();
        }
    }
}
