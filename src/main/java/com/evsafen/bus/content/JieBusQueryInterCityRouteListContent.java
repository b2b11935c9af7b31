/*
 * Shows the saved inter-city queries from JieBusQueryDAO, or a placeholder when there are none.
 * Tapping a row copies its cities into the activity's query form, redraws the form and runs the
 * query. The content must therefore belong to a JieBusQueryInterCityRouteActivity.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusQueryInterCityRouteActivity;
import com.evsafen.bus.data.JieBusQueryDAO;
import com.evsafen.bus.vo.JieBusQuery;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieBusQueryInterCityRouteListContent extends JieUIListContent {
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		update();
	}
	
	public void update() {
		// The list is read from the DAO again on every call to update.
		ArrayList<JieBusQuery> queryList = JieBusQueryDAO.getQueryList();
		
		if (queryList.size() == 0) {
			updateDefaultLayout(R.drawable.ic_update, "最近查詢", "目前沒有查詢記錄");
			showDefaultLayout();
		}
		else {
			hideDefaultLayout();
			updateAllItems(queryList);
		}
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusQuery query = (JieBusQuery) getItem(position);
		holder.iconImageView.setImageResource(R.drawable.ic_update);
		holder.iconImageView.setColorFilter(JieColor.gray);
		holder.titleTextView.setText(query.fromCity + " → " + query.toCity);
		holder.descTextView.setText("最近查詢記錄");
		holder.valueTextView.setVisibility(View.GONE);
		holder.arrowImageView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusQuery query = (JieBusQuery) getItem(position);
		JieBusQueryInterCityRouteActivity interCityRouteActivity = (JieBusQueryInterCityRouteActivity) activity;
		interCityRouteActivity.queryInterCityRouteContent.formCity = query.fromCity;
		interCityRouteActivity.queryInterCityRouteContent.toCity = query.toCity;
		// The form is redrawn before doQuery so that the cities on screen match the ones being
		// queried.
		interCityRouteActivity.queryInterCityRouteContent.update();
		interCityRouteActivity.doQuery();
	}
	
}
