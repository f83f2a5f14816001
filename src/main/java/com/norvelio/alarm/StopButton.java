/*
 * Turns taps on a single inflated stop button into StopListener.stopChanged() calls. A host
 * registers the listener with setStopListener, and taps do nothing while none is set.
 * setPuzzleOn(true) hides the button with GONE, so it takes no space, and setPuzzleOn(false) shows
 * it again.
 */
package com.norvelio.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvelio.stopwatch.R;

public class StopButton extends LinearLayout implements OnClickListener {

	private Button mStopButton;
	private StopButton myself;
	
	private StopListener mStopListener;

	public StopButton(Context context) {
		this(context, null);
	}

	public StopButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StopButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		LayoutInflater i = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, inflate returns the root, which is this view, so myself is this
		// same StopButton.
		myself = (StopButton) i.inflate(R.layout.alarm_stop_btn, this, true);

		mStopButton = (Button) myself.findViewById(R.id.stopbutton);
		mStopButton.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Only the inner button has this listener set, so this check passes for its taps alone.
		if (v.equals(mStopButton)) {
			stopChanged();
		}
		
		
	}
	
	public void setStopListener(StopListener listener) {
		this.mStopListener = listener;
	}
	
	private void stopChanged() {
		// Guards against taps that arrive before a listener is registered.
		if (mStopListener != null) {
			mStopListener.stopChanged();
		}
	}
	
	public interface StopListener{
		public void stopChanged();
	}
	
	public void setPuzzleOn(boolean puzzles) {
		if (puzzles) {
			if (mStopButton != null) {
				mStopButton.setVisibility(View.GONE);
			}
		}
		else {
			if (mStopButton != null) {
				mStopButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
