/*
 * A horizontal rating bar of five equal-width star images, where each star's state lives in its
 * child's StarTag. Clicking a star rebuilds all children so that every star up to and including it
 * is on, and getRating counts the tags that are on. The bar starts at zero. Because a click always
 * turns on at least the clicked star, clicks alone cannot bring the rating back to zero.
 */
package com.nortadex.pacify.framework.core.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortadex.lib.pacifysdk.R;

/**
 * Custom Widget with stars for giving a rating.
 */

public final class StarsBarView extends LinearLayout {


    /**
     * The number of stars, which is also the highest possible rating.
     */
    private static final int TOTAL_STARS_AMOUNT = 5;

    public StarsBarView(Context context) {
        this(context, null);
    }

    public StarsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // The field initializer for starClickListener runs before this body, so the stars built
        // here already get a working listener.
        fillWithOnStars(0);
    }

    public int getRating() {
        int amountOfOnStars = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            // The cast relies on every child having been created by fillWithOnStars with a
            // StarTag.
            StarTag starTag = (StarTag) getChildAt(i).getTag();
            if (starTag.isOn) {
                amountOfOnStars++;
            }
        }

        return amountOfOnStars;
    }

    private final View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StarTag clickedStarTag = (StarTag) v.getTag();
            // The index is 0-based, so clicking the third star (index 2) sets a rating of 3.
            fillWithOnStars(clickedStarTag.index + 1);
        }
    };

    private void fillWithOnStars(int amountOfOnStars) {
        // All five views are discarded and recreated on each call, so references to earlier star
        // views go stale.
        removeAllViews();

        for (int i = 0; i < TOTAL_STARS_AMOUNT; ++i) {
            boolean isOn = (i < amountOfOnStars);
            ImageView starView = isOn ? createStarOn() : createStarOff();
            starView.setTag(new StarTag(i, isOn));
            addView(starView);
        }
    }

    private ImageView createStarOff() {
        ImageView starOff = createStarImageView();
        starOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_off));
        return starOff;
    }

    private ImageView createStarOn() {
        ImageView starOn = createStarImageView();
        starOn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_on));
        return starOn;
    }

    private ImageView createStarImageView() {
        ImageView starView = new ImageView(getContext());
        // A width of 0 with weight 1 splits the bar's width equally among the five stars.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        starView.setLayoutParams(lp);
        starView.setOnClickListener(starClickListener);
        return starView;
    }

    private static class StarTag {
        final int index;
        final boolean isOn;

        private StarTag(int index, boolean isOn) {
            this.index = index;
            this.isOn = isOn;
        }
    }


}
