/*
 * Lays out a from/to query screen: two circular origin and destination buttons, a swap arrow, date
 * and time rows, a tips line and a description. initView binds every view from the fixed layout
 * and draws both circles. It also routes each of the five taps to an abstract handler. Subclasses
 * supply the behaviour and fill in the texts through the protected views.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;

//App頁面為起訖查詢（出發/到達圓圈、互換箭頭、日期與時間）

public abstract class JieUIQueryFromToContent extends JieUIContent {

    /**
     * Every view is null until initView binds it, so a subclass may use these only after calling
     * super.initView, or later.
     */
    protected TextView tipsTextView = null;
    protected RelativeLayout fromCircleLayout = null;
    protected TextView fromLabelTextView = null;
    protected TextView fromTextView = null;
    protected ImageView arrowImageView = null;
    protected RelativeLayout toCircleLayout = null;
    protected TextView toLabelTextView = null;
    protected TextView toTextView = null;
    protected TextView descTextView = null;     //預設隱藏
    protected LinearLayout dateLayout = null;
    protected TextView dateTextView = null;
    protected LinearLayout timeLayout = null;
    protected TextView timeTextView = null;

    //抽象方法（點擊事件）
    protected abstract void clickFromCircle();
    /**
     * Each handler is called from the activity's click listener for its view, with no arguments.
     */
    protected abstract void clickToCircle();
    protected abstract void clickArrow();
    protected abstract void clickDate();
    protected abstract void clickTime();

    @Override
    protected void initView(@NonNull View view) {
        // Each id must exist in the layout returned by getContentViewSource; otherwise
        // findViewById gives null and the setBackground or listener setup below fails.
        tipsTextView = view.findViewById(R.id.tipsTextView);
        fromCircleLayout = view.findViewById(R.id.fromCircleLayout);
        fromLabelTextView = view.findViewById(R.id.fromLabelTextView);
        fromTextView = view.findViewById(R.id.fromTextView);
        arrowImageView = view.findViewById(R.id.arrowImageView);
        toCircleLayout = view.findViewById(R.id.toCircleLayout);
        toLabelTextView = view.findViewById(R.id.toLabelTextView);
        toTextView = view.findViewById(R.id.toTextView);
        descTextView = view.findViewById(R.id.descTextView);
        dateLayout = view.findViewById(R.id.dateLayout);
        dateTextView = view.findViewById(R.id.dateTextView);
        timeLayout = view.findViewById(R.id.timeLayout);
        timeTextView = view.findViewById(R.id.timeTextView);

        // A radius above half the side is drawn as half the side, so the square becomes a circle.
        fromCircleLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(100), JieColor.primaryDark, EvsaFenTools.dpToPx(2), JieColor.white));
        // Same drawable as the origin circle, so both buttons look alike.
        toCircleLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(100), JieColor.primaryDark, EvsaFenTools.dpToPx(2), JieColor.white));

        //設定觸控
        addClickListener(fromCircleLayout, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // addClickListener goes through the activity, which onCreateView sets before
                // calling initView, so registering here is in time.
                clickFromCircle();
            }
        });
        addClickListener(toCircleLayout, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                clickToCircle();
            }
        });
        addClickListener(arrowImageView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The arrow only reports the tap; any swap of origin and destination is left to
                // clickArrow.
                clickArrow();
            }
        });
        addClickListener(dateLayout, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The whole date and time rows take the tap, not just their texts.
                clickDate();
            }
        });
        addClickListener(timeLayout, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                clickTime();
            }
        });
    }

    //設定起訖查詢路徑ID
    @Override
    protected int getContentViewSource() {
        // onCreateView inflates this layout before calling initView, so the ids bound above come
        // from it.
        return R.layout.jie_ui_layout_query_from_to;
    }
}
