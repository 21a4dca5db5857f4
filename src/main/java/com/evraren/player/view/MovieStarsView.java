/*
 * Shows a five-star rating row with a numeric score next to it. The constructor inflates the star
 * layout into this LinearLayout and keeps references to the five star views and the score text.
 * Calling rating() then colours the stars and writes the score, so rating() must be called after
 * construction and can be called again to redraw.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;

/**
 * Compound view whose children come from R.layout.star_view; the star and score views are looked
 * up once and reused by every rating() call.
 */
public class MovieStarsView extends LinearLayout {

	View mStar1;
	View mStar2;
	View mStar3;
	View mStar4;
	View mStar5;
	TextView mRating;

	public MovieStarsView(Context context) {
		this(context, null);
	}

	public MovieStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the inflated children part of this view, which
		// is why findViewById below can find them directly.
		inflater.inflate(R.layout.star_view, this, true);

		mStar1 = findViewById(R.id.star_1);
		mStar2 = findViewById(R.id.star_2);
		mStar3 = findViewById(R.id.star_3);
		mStar4 = findViewById(R.id.star_4);
		mStar5 = findViewById(R.id.star_5);

		mRating = (TextView) findViewById(R.id.rating);

	}

	/**
	 * Values 0 to 4 colour that many stars orange from the left and the rest gray; any other value
	 * falls into default and lights all five, including 5, values above 5 and negative values.
	 */
	public void rating(int rating) {
		switch (rating) {
		case 0:
			mStar1.setBackgroundResource(R.drawable.com_star_gray);
			mStar2.setBackgroundResource(R.drawable.com_star_gray);
			mStar3.setBackgroundResource(R.drawable.com_star_gray);
			mStar4.setBackgroundResource(R.drawable.com_star_gray);
			mStar5.setBackgroundResource(R.drawable.com_star_gray);
			break;
		case 1:
			mStar1.setBackgroundResource(R.drawable.com_star_orange);
			mStar2.setBackgroundResource(R.drawable.com_star_gray);
			mStar3.setBackgroundResource(R.drawable.com_star_gray);
			mStar4.setBackgroundResource(R.drawable.com_star_gray);
			mStar5.setBackgroundResource(R.drawable.com_star_gray);
			break;
		case 2:
			mStar1.setBackgroundResource(R.drawable.com_star_orange);
			mStar2.setBackgroundResource(R.drawable.com_star_orange);
			mStar3.setBackgroundResource(R.drawable.com_star_gray);
			mStar4.setBackgroundResource(R.drawable.com_star_gray);
			mStar5.setBackgroundResource(R.drawable.com_star_gray);
			break;
		case 3:
			mStar1.setBackgroundResource(R.drawable.com_star_orange);
			mStar2.setBackgroundResource(R.drawable.com_star_orange);
			mStar3.setBackgroundResource(R.drawable.com_star_orange);
			mStar4.setBackgroundResource(R.drawable.com_star_gray);
			mStar5.setBackgroundResource(R.drawable.com_star_gray);
			break;
		case 4:
			mStar1.setBackgroundResource(R.drawable.com_star_orange);
			mStar2.setBackgroundResource(R.drawable.com_star_orange);
			mStar3.setBackgroundResource(R.drawable.com_star_orange);
			mStar4.setBackgroundResource(R.drawable.com_star_orange);
			mStar5.setBackgroundResource(R.drawable.com_star_gray);
			break;
		default:
			mStar1.setBackgroundResource(R.drawable.com_star_orange);
			mStar2.setBackgroundResource(R.drawable.com_star_orange);
			mStar3.setBackgroundResource(R.drawable.com_star_orange);
			mStar4.setBackgroundResource(R.drawable.com_star_orange);
			mStar5.setBackgroundResource(R.drawable.com_star_orange);
			break;
		}
		// The score shown is twice the star count, e.g. rating(3) shows "6分" and rating(5) shows
		// "10分"; the input is not clamped here, so rating(-1) shows "-2分".
		mRating.setText(rating*2+"分");

	}
}
