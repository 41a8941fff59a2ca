/*
 * Builds the landing page browser screen entirely in code as a vertical split: a gray upper area
 * with a centered progress bar and a lower toolbar of four equal cells, each holding one labeled
 * button. The split between the two areas is set by layout weights chosen from the current
 * orientation when the view is constructed. No child is kept in a field, so the fixed integer IDs
 * given to each child are the only way to reach them after construction.
 */
package com.zenretec.ads.implementation.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * View that lays out the landing page browser: a content area with a progress
 * bar and a toolbar holding the close, back, forward and reload buttons.
 * 
 */
public class PAAdBrowserView extends LinearLayout{

    /**
     * Constructs the layout that holds the landing page.
     * 
     * @param context
     *            Context used to create the child views
     */
    public PAAdBrowserView(Context context) {
        super(context);
        // Build the layout in code
        this.setId(0);
        this.setOrientation(LinearLayout.VERTICAL);
        // Portrait weights 640 and 85 give a sum of 725, so the content area gets about 88.3% of
        // the height and the toolbar about 11.7%; landscape switches to 80 and 20, a flat 80% and
        // 20% split that gives the toolbar more room on the shorter screen.
        int topViewHeight = 640;
        int bottomViewHeight = 85;
        // The orientation is read only once here, so the split reflects the configuration at
        // construction time and is not recomputed by this class if the device rotates later.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topViewHeight = 80;
            bottomViewHeight = 20;
        }
        // Setting the weight sum to exactly the two weights combined makes the pair fill the whole
        // height with no unassigned space.
        this.setWeightSum(topViewHeight + bottomViewHeight);
        RelativeLayout topLayout = new RelativeLayout(context);
        // The IDs form a hierarchy: each child's ID extends its parent's by one digit, so 2 is the
        // toolbar, 21 its button row, 211 to 214 the cells and 2111 to 2141 the buttons inside
        // them.
        topLayout.setId(1);
        topLayout.setBackgroundColor(Color.GRAY);
        RelativeLayout bottomLayout = new RelativeLayout(context);
        bottomLayout.setId(2);
        // A height of zero lets the vertical layout hand out all height by weight instead of first
        // measuring the children's content.
        LinearLayout.LayoutParams topViewLayout = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        topViewLayout.weight = topViewHeight;

        LinearLayout.LayoutParams bottomViewLayout = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        bottomViewLayout.weight = bottomViewHeight;

        topLayout.setLayoutParams(topViewLayout);
        bottomLayout.setLayoutParams(bottomViewLayout);

        this.addView(topLayout, topViewLayout);
        this.addView(bottomLayout, bottomViewLayout);

        // The progress bar is centered in the gray content area.
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(11);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topLayout.addView(progressBar, progressBarLayoutParams);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setId(21);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 100 and four cells of weight 25 each, every cell takes exactly a
        // quarter of the toolbar width; changing one weight without the others breaks that equal
        // split.
        btnLayout.setWeightSum(100);

        RelativeLayout.LayoutParams btnLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btnLayoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(btnLayout, btnLayoutLayoutParams);

        // Each button sits in its own cell so that its margins inset it within that quarter rather
        // than against its neighbours.
        RelativeLayout closeBtnLayout = new RelativeLayout(context);
        closeBtnLayout.setId(211);
        RelativeLayout backBtnLayout = new RelativeLayout(context);
        backBtnLayout.setId(212);
        RelativeLayout forwardBtnLayout = new RelativeLayout(context);
        forwardBtnLayout.setId(213);
        RelativeLayout reloadBtnLayout = new RelativeLayout(context);
        reloadBtnLayout.setId(214);

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        closeParams.weight = 25;
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        backParams.weight = 25;
        LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        forwardParams.weight = 25;
        LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        reloadParams.weight = 25;

        btnLayout.addView(closeBtnLayout, closeParams);
        btnLayout.addView(backBtnLayout, backParams);
        btnLayout.addView(forwardBtnLayout, forwardParams);
        btnLayout.addView(reloadBtnLayout, reloadParams);

        Button closeButton = new Button(context);
        closeButton.setText("close");
        // The single-argument text size is in scaled pixels, so 12 follows the user's font size
        // setting.
        closeButton.setTextSize(12);
        closeButton.setId(2111);

        Button backButton = new Button(context);
        backButton.setText("back");
        backButton.setTextSize(12);
        backButton.setId(2121);

        Button forwardButton = new Button(context);
        forwardButton.setText("forward");
        forwardButton.setTextSize(12);
        forwardButton.setId(2131);

        Button reloadButton = new Button(context);
        reloadButton.setText("reload");
        reloadButton.setTextSize(12);
        reloadButton.setId(2141);

        // The button fills its cell less 10 pixels on every side, which keeps a visible gap
        // between adjacent buttons and the toolbar edges.
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeBtnParams.leftMargin = 10;
        closeBtnParams.rightMargin = 10;
        closeBtnParams.topMargin = 10;
        closeBtnParams.bottomMargin = 10;
        closeBtnLayout.addView(closeButton, closeBtnParams);

        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backBtnParams.leftMargin = 10;
        backBtnParams.rightMargin = 10;
        backBtnParams.topMargin = 10;
        backBtnParams.bottomMargin = 10;
        backBtnLayout.addView(backButton, backBtnParams);

        RelativeLayout.LayoutParams forwardBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        forwardBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        forwardBtnParams.leftMargin = 10;
        forwardBtnParams.rightMargin = 10;
        forwardBtnParams.topMargin = 10;
        forwardBtnParams.bottomMargin = 10;
        forwardBtnLayout.addView(forwardButton, forwardBtnParams);

        // The reload button gets the same fill and 10 pixel margins as the other three, so all
        // four cells look alike.
        RelativeLayout.LayoutParams reloadBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        reloadBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        reloadBtnParams.leftMargin = 10;
        reloadBtnParams.rightMargin = 10;
        reloadBtnParams.topMargin = 10;
        reloadBtnParams.bottomMargin = 10;
        // Reload is added last, into the fourth cell, so the buttons read close, back, forward,
        // reload from left to right in the order their cells were added.
        reloadBtnLayout.addView(reloadButton, reloadBtnParams);
    }

}
