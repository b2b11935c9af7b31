/*
 * Backs a fragment pager with an in-memory list of JieUIContent pages. addContent appends pages,
 * getItem and getCount serve them by position, getPageTitle returns each page's label, and
 * clearAllContent empties the list and refreshes the pager.
 */
package com.evsafen.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evsafen.ui.content.JieUIContent;

import java.util.ArrayList;
import java.util.List;

//滑動頁面轉換器
public class JieUIContentAdapter extends FragmentPagerAdapter {

    private List<JieUIContent> contentList = new ArrayList<JieUIContent>();

    public JieUIContentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public JieUIContent getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    public void addContent(JieUIContent content) {
        contentList.add(content);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return contentList.get(position).label;
    }

    public void clearAllContent() {
        // The refresh after clearing makes the pager drop the pages it was showing. addContent
        // does not notify, so added pages appear only when the pager next refreshes.
        contentList.clear();
        notifyDataSetChanged();
    }
}
