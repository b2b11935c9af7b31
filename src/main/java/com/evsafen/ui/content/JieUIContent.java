package com.evsafen.ui.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;

//App頁面（所有內容頁的基底）

public abstract class JieUIContent extends Fragment {

    /**
     * The page and tab title, read by JieUIContentAdapter.getPageTitle.
     */
    public String label = "";
    /**
     * Set when the view is created, just before initView, so it is null until then.
     */
    protected JieUIActivity activity = null;

    //抽象方法
    protected abstract void initView(@NonNull View view);
    protected abstract int getContentViewSource();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (JieUIActivity) getActivity();
        View view = inflater.inflate(getContentViewSource(), container, false);
        initView(view);
        return view;
    }

    /* 轉交給activity */
    public void addClickListener(View responseView, JieCallback callback) {
        activity.addClickListener(responseView, callback);
    }

    public void removeClickListener(View responseView) {
        activity.removeClickListener(responseView);
    }

    // Goes through the activity, so its openActivity overrides apply and its returnView runs on
    // return.
    public void openActivity(Class<?> activityClass, Object... objects) {
        activity.openActivity(activityClass, objects);
    }

    public void returnActivity(Object... objects) {
        activity.returnActivity(objects);
    }
}
