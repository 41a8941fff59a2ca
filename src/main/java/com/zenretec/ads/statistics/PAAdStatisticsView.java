/*
 * Builds in code a vertical ad statistics panel: a label block on top with three rows of label and
 * value text pairs, and a non-clickable list below it. Each view gets a numeric id whose digits
 * follow its place in the tree, so any view can be found with findViewById after construction. The
 * ids are 1 for the label block, 11 to 13 for its rows, 111 to 132 for the text views, and 2 for
 * the list. All of the work happens in the constructor, and the class keeps no fields of its own.
 */
package com.zenretec.ads.statistics;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PAAdStatisticsView extends LinearLayout {

	/**
	 * The tree is built top down, but each text view only gets its place when it is added to its
	 * row at the end. The order of the addView calls is also the order in which views are
	 * displayed.
	 */
	public PAAdStatisticsView(Context context) {
		super(context);
		
		// Vertical orientation stacks the label block above the list, because the label block is
		// added first.
		setOrientation(LinearLayout.VERTICAL);
		this.setId(0); // base layout
		
		// label layout id : 1
		LinearLayout subLinearLayout = new LinearLayout(context);
        subLinearLayout.setOrientation(LinearLayout.VERTICAL);
        subLinearLayout.setId(1); 
        // Full width with wrapped height, so the label block is only as tall as its three rows and
        // the list gets the space below.
        LinearLayout.LayoutParams subLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(subLinearLayout, subLinearLayoutParams); 
        
        // list id : 2
        ListView subListView = new ListView(context);
        // Rows are only for display; the list is not meant to take clicks.
        subListView.setClickable(false);
        subListView.setId(2); 
        LinearLayout.LayoutParams subListViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(subListView, subListViewParams);
        
        
        // rows of text views inside the label layout
        
        // Table row 1
        LinearLayout superSubLinearLayout1 = new LinearLayout(context);
        superSubLinearLayout1.setId(11);
        LinearLayout.LayoutParams superSubLinearLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Table row 2
        LinearLayout superSubLinearLayout2 = new LinearLayout(context);
        superSubLinearLayout2.setId(12);
        LinearLayout.LayoutParams superSubLinearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Table row 3
        LinearLayout superSubLinearLayout3 = new LinearLayout(context);
        superSubLinearLayout3.setId(13);
        LinearLayout.LayoutParams superSubLinearLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // 3 rows
        subLinearLayout.addView(superSubLinearLayout1, superSubLinearLayoutParams1);
        subLinearLayout.addView(superSubLinearLayout2, superSubLinearLayoutParams2);
        subLinearLayout.addView(superSubLinearLayout3, superSubLinearLayoutParams3);
        
        // text views inside table row 1
        TextView textView1 = new TextView(context);
        // Each label ends in two spaces, which keeps it apart from the value text placed right
        // after it in the same row.
        textView1.setText("Pr. Clicks succ/failed:  ");
        textView1.setTextSize(16);
        textView1.setId(111);
        
        // The second view in each row (ids 112, 122, 132) shows its fixed starting text until
        // something sets it again through its id.
        TextView textView2 = new TextView(context);
        textView2.setText("Pr. ClicksValue:  ");
        textView2.setTextSize(16);
        textView2.setId(112);
     
        // text views inside table row 2
        TextView textView3 = new TextView(context);
        textView3.setText("Impressions succ/failed:  ");
        textView3.setTextSize(16);
        textView3.setId(121);
        
        TextView textView4 = new TextView(context);
        textView4.setText("ImpValue");
        textView4.setTextSize(16);
        textView4.setId(122);
     
        // text views inside table row 3
        TextView textView5 = new TextView(context);
        textView5.setText("App id:  ");
        textView5.setTextSize(16);
        textView5.setId(131);
        
        TextView textView6 = new TextView(context);
        textView6.setText("AppIdValue");
        textView6.setTextSize(16);
        textView6.setId(132);
     
        // Each text view gets its own params object, wrapping content in both dimensions. A label
        // then takes only its text width, and its value starts right after it.
        LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // The view added first to a row is drawn leftmost, so each label is added before its
        // value.
        superSubLinearLayout1.addView(textView1, textViewParams1);
        superSubLinearLayout1.addView(textView2, textViewParams2);
        superSubLinearLayout2.addView(textView3, textViewParams3);
        superSubLinearLayout2.addView(textView4, textViewParams4);
        superSubLinearLayout3.addView(textView5, textViewParams5);
        superSubLinearLayout3.addView(textView6, textViewParams6);
	}
	
}
