/*
 * Feeds a ListView with one row per PABannerRequestInfo, showing its ad network, banner request
 * duration and page load duration. getView builds PAAdStatisticsListElement rows on the Activity
 * held weakly, finds three TextViews by ids 2, 4 and 6, caches them in a Holder stored as the
 * row's tag, and refills them on each call. Reused rows take the Holder from the tag and skip the
 * lookup.
 */
package com.zenretec.ads.statistics;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PAAdStatisticsListAdapter extends BaseAdapter {

	private ArrayList<PABannerRequestInfo> listElements;
	/**
	 * Weak so the adapter does not keep a finished Activity alive; new rows can only be built
	 * while it is still reachable.
	 */
	private WeakReference<Activity> activityReference;
	
	public PAAdStatisticsListAdapter(Activity activity, ArrayList<PABannerRequestInfo>listElements)
	{
		this.listElements = listElements;
		activityReference = new WeakReference<Activity>(activity);
	}
	
	@Override
	public int getCount() 
	{
		// A null list counts as empty, so the list shows no rows.
		return listElements !=null? listElements.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return listElements != null ? listElements.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		Holder holder;
		if(activityReference != null)
		{
			holder = new Holder();
			if( convertView == null)
			{
				// Start from root activity
				Activity rootActivity = activityReference.get();
				if (rootActivity == null) {
					// Activity is already destroyed.
					return convertView;
				}
				
				PAAdStatisticsListElement listElement = new PAAdStatisticsListElement(rootActivity);
				
				holder.adNetwork = (TextView) listElement.findViewById(2);
				holder.BannerLoadedValue = (TextView) listElement.findViewById(4);
				holder.PageLoadedValue = (TextView) listElement.findViewById(6);
				listElement.setTag(holder);
				convertView = listElement;
			}
			else
				holder = (Holder) convertView.getTag();
			
			if(listElements != null)
			{
				PABannerRequestInfo pABannerReqInfo = listElements.get(position);
				if(holder.adNetwork != null)
				{
					holder.adNetwork.setText(pABannerReqInfo.getAdNetwork());
				}
				if(holder.BannerLoadedValue !=null)
				{
					String value = "NA";
					// The record reports -1.0 when no duration was measured, which shows as "NA";
					// otherwise a value such as 1.5 shows as "1.5 sec".
					if (pABannerReqInfo.getBannerRequestDuration() == -1.0) {
						value = "NA";
					}
					else {
						value = pABannerReqInfo.getBannerRequestDuration() + " sec";
					}
					holder.BannerLoadedValue.setText(value);
				}
				if(holder.PageLoadedValue !=null)
				{
					String value = "NA";
					if (pABannerReqInfo.getPageLoadDuration() == -1.0) {
						value = "NA";
					}
					else {
						value = pABannerReqInfo.getPageLoadDuration() + " sec";
					}
					holder.PageLoadedValue.setText(value);
				}

			}
				
		}
		return convertView;
	}// end of getView method
	
	 /**
	  * Holds the row's TextViews so reused rows avoid findViewById; any of them may be null, and
	  * that field is then left unset.
	  */
	 class Holder
    {
    	public TextView adNetwork;
    	public TextView BannerLoadedValue;
    	public TextView PageLoadedValue;
    }


}
