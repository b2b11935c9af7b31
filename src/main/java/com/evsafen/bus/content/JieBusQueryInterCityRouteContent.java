/*
 * Sets up the from/to form for an inter-city search, hiding date and time and showing a delay
 * notice. The two city strings start from fixed entries of cityList, which must be set with at
 * least five entries before initView. The selector activities and the arrow change the strings,
 * and update copies them into the text views.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.activity.JieBusQueryInterCitySelectorActivity;
import com.evsafen.ui.content.JieUIQueryFromToContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieTips;

import java.util.ArrayList;

public class JieBusQueryInterCityRouteContent extends JieUIQueryFromToContent {

	public ArrayList<String> cityList = null;
	public String formCity = "";
	public String toCity = "";
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		formCity = cityList.get(1);
		toCity = cityList.get(4);
		
		tipsTextView.setText("請選擇出發與到達縣市：");
		
		fromLabelTextView.setText("出發縣市");
		toLabelTextView.setText("到達縣市");
		
		dateLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		descTextView.setVisibility(View.VISIBLE);
		descTextView.setText("提醒您：網路或交通延遲等因素可能誤差約1-2分，請提早候車。");
		
		update();
	}
	
	public void update() {
		fromTextView.setText(formCity);
		toTextView.setText(toCity);
	}
	
	@Override
	protected void clickFromCircle() {
		// 0 selects the departure city
		openActivity(JieBusQueryInterCitySelectorActivity.class, 0);
	}
	
	@Override
	protected void clickToCircle() {
		// 1 selects the arrival city
		openActivity(JieBusQueryInterCitySelectorActivity.class, 1);
	}
	
	@Override
	protected void clickArrow() {
		// Swaps the two cities through a temporary variable and redraws them. No query runs here.
		String temp = formCity;
		formCity = toCity;
		toCity = temp;
		update();
		
		JieTips.show("起訖縣市已經互換", JieColor.green);
	}
	
	@Override
	protected void clickDate() {
		
	}
	
	@Override
	protected void clickTime() {
		
	}
	
}
