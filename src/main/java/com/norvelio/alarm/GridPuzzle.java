/*
 * Shows a three-by-three grid of buttons, each labelled with a different random number, and
 * requires the player to press them in ascending order of those numbers. The constructor inflates
 * the grid, draws nine distinct values into the static mPuzzleCnts (indexed by cell, LT_IDX to
 * RB_IDX) and keeps a sorted copy in mCompareCnts that gives the required order. onTouch handles
 * each press: it first clears the red error cell left by the previous press, then uses count as a
 * position in mCompareCnts to judge whether the touched cell holds the next value. A right press
 * marks and disables the cell, while a wrong one shows the error look without advancing. After
 * nine right presses the counters are cleared and the listener given to setStopGridListener is
 * notified.
 */
package com.norvelio.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvelio.stopwatch.R;

import java.security.SecureRandom;
import java.util.Arrays;

public class GridPuzzle extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * Exclusive upper bound for the drawn values: nine distinct values come from 0..9, so exactly
	 * one value in that range is left out of each grid.
	 */
	public static final int PUZZLE_RANGE = 10;
	private static final String TAG = "GridPuzzle";
    private static final int BTN_CNT = 9;
    // 각 버튼의 배열 인덱스
    private static final int LT_IDX = 0;
    private static final int CT_IDX = 1;
    private static final int RT_IDX = 2;
    private static final int LC_IDX = 3;
    private static final int CC_IDX = 4;
    private static final int RC_IDX = 5;
    private static final int LB_IDX = 6;
    private static final int CB_IDX = 7;
    private static final int RB_IDX = 8;
    
    /**
     * Number of right presses that solves the grid; it equals BTN_CNT, so every cell must be
     * pressed once.
     */
    private static final int SUCCESS_CNT = 9;
    
    /**
     * Holds the root returned by inflate with attachToRoot true, which is this view itself.
     */
    private GridPuzzle myself;
    // public 블럭 눌림 증명 변수
    public boolean LTBtnP = false;
    public boolean CTBtnP = false;
    public boolean RTBtnP = false;
    public boolean LCBtnP = false;
    public boolean CCBtnP = false;
    public boolean RCBtnP = false;
    public boolean LBBtnP = false;
    public boolean CBBtnP = false;
    public boolean RBBtnP = false;
    private Button mButtonLT; // 왼쪽 상단 버튼
    private Button mButtonCT; // 가운데 상단 버튼
    private Button mButtonRT; // 오른쪽 상단 버튼
    private Button mButtonLC; // 왼쪽 중단 버튼
    private Button mButtonCC; // 가운데 중단 버튼
    private Button mButtonRC; // 오른쪽 중단 버튼
    private Button mButtonLB; // 왼쪽 하단 버튼
    private Button mButtonCB; // 가운데 하단 버튼
    private Button mButtonRB; // 오른쪽 하단 버튼
    /**
     * Static, so every GridPuzzle shares these arrays and each new instance overwrites the values
     * an earlier one compares against.
     */
    public static int[] mPuzzleCnts  = new int[BTN_CNT]; // 0,1,2.... 우선순위
    /**
     * Same nine values as mPuzzleCnts, but sorted ascending after construction; entry k is the
     * value that must be pressed k-th.
     */
    public static int[] mCompareCnts = new int[BTN_CNT];
    /**
     * Maps a drawn value to the label shown on its button: value 0 shows R.string.num_1, value 9
     * shows R.string.num_10.
     */
    int[] mNumberOrders = {
            R.string.num_1, R.string.num_2, R.string.num_3,
            R.string.num_4, R.string.num_5, R.string.num_6,
            R.string.num_7, R.string.num_8, R.string.num_9,
            R.string.num_10, R.string.num_11
    };
    
    /**
     * Position in mCompareCnts of the next expected value; it runs from 0 to 8 between presses
     * because reaching SUCCESS_CNT sets it back to 0.
     */
    private int count = 0;			// 맞춘 수 카운트
    // 에러 횟수 카운트
    private int mLT = 0; // 에러 횟수
    private int mCT = 0;
    private int mRT = 0;
    private int mLC = 0;
    private int mCC = 0;
    private int mRC = 0;
    private int mLB = 0;
    private int mCB = 0;
    private int mRB = 0;
    
    /** Listener */
    private StopButton.StopListener mStopGridListener;
    
    public interface StopGridListener {
        void stopGridChanged();
    }

    /**
     * Clears only the fields: button backgrounds, enabled states and the numbers in mPuzzleCnts
     * and mCompareCnts stay as they are.
     */
    public void gridPuzzleReset() {
    	count = 0;			// 맞춘 수 카운트
        // 에러 횟수 카운트
    	mLT = 0; // 에러 횟수
        mCT = 0;
        mRT = 0;
        mLC = 0;
        mCC = 0;
        mRC = 0;
        mLB = 0;
        mCB = 0;
        mRB = 0;
        // public 블럭 눌림 증명 변수
        LTBtnP = false; // 왼쪽 상단 버튼
        CTBtnP = false; // 가운데 상단 버튼
        RTBtnP = false; // 오른쪽 상단 버튼
        LCBtnP = false; // 왼쪽 중단 버튼
        CCBtnP = false; // 가운데 중단 버튼
        RCBtnP = false; // 오른쪽 중단 버튼
        LBBtnP = false; // 왼쪽 하단 버튼
        CBBtnP = false; // 가운데 하단 버튼
        RBBtnP = false; // 오른쪽 하단 버튼
    }
    
    public GridPuzzle(Context context) {
        this(context, null);
    }
    
    public GridPuzzle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Steps run in this order: inflate and look up the buttons, draw the values, label the
     * buttons, sort the copy, then register the touch listener, so no press can be judged before
     * mCompareCnts is sorted.
     */
    public GridPuzzle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs); // defStyle 은 사용하지 않는다
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myself = (GridPuzzle)inflater.inflate(R.layout.alarm_grid_puzzle, this, true);	// Resource Layout id
        
        mButtonLT = (Button)findViewById(R.id.leftTopButton); // 왼쪽 위 버튼
        mButtonCT = (Button)findViewById(R.id.centerTopButton); // 가운데 위 버튼
        mButtonRT = (Button)findViewById(R.id.rightTopButton); // 오른쪽 위 버튼
        mButtonLC = (Button)findViewById(R.id.leftCenterButton); // 왼쪽 중단 버튼
        mButtonCC = (Button)findViewById(R.id.centerCenterButton); // 가운데 중단 버튼
        mButtonRC = (Button)findViewById(R.id.rightCenterButton); // 오른쪽 중단 버튼
        mButtonLB = (Button)findViewById(R.id.leftBottomButton); // 왼쪽 하단 버튼
        mButtonCB = (Button)findViewById(R.id.centerBottomButton); // 가운데 하단 버튼
        mButtonRB = (Button)findViewById(R.id.rightBottomButton); // 오른쪽 하단 버튼

        // SecureRandom is used only as a source of ints in 0..PUZZLE_RANGE-1 for the cell values.
        SecureRandom ran = new SecureRandom();
        int textValue;
        
        // 겹치지 않는 난수를 각 칸에 배정하고, 같은 값을 mCompareCnts[] 에 복사해 둔다.
        // 이후 mCompareCnts[] 를 정렬해서 눌러야 하는 순서로 쓴다.
        boolean overlapTest = false;
        // Rejection sampling: when the draw equals a value already in slots 0..i-1, i is
        // decremented and the slot is skipped, so the outer i++ returns to the same slot and draws
        // again. Example: with slots 0..2 holding 4, 7, 1 and a draw of 7 at i=3, i drops to 2,
        // nothing is stored, and the next pass redraws slot 3. Nine of ten values can always be
        // found, so the loop ends.
        for (int i = 0 ; i < BTN_CNT ; i++) {
        	textValue = ran.nextInt(PUZZLE_RANGE);
        	for (int j = 0 ; j < i ; j++) {
            	if (mPuzzleCnts[j] == textValue) {
            		i--;
            		overlapTest = true;
            	}
        	}
            if (!overlapTest) {
                mPuzzleCnts[i] = textValue;
                mCompareCnts[i] = mPuzzleCnts[i];
            } else {
            	overlapTest = false;
            }
        }

        // Each button gets the label for its own cell value, looked up through mNumberOrders.
        mButtonLT.setText(mNumberOrders[mPuzzleCnts[LT_IDX]]);
        mButtonCT.setText(mNumberOrders[mPuzzleCnts[CT_IDX]]);
        mButtonRT.setText(mNumberOrders[mPuzzleCnts[RT_IDX]]);
        mButtonLC.setText(mNumberOrders[mPuzzleCnts[LC_IDX]]);
        mButtonCC.setText(mNumberOrders[mPuzzleCnts[CC_IDX]]);
        mButtonRC.setText(mNumberOrders[mPuzzleCnts[RC_IDX]]);
        mButtonLB.setText(mNumberOrders[mPuzzleCnts[LB_IDX]]);
        mButtonCB.setText(mNumberOrders[mPuzzleCnts[CB_IDX]]);
        mButtonRB.setText(mNumberOrders[mPuzzleCnts[RB_IDX]]);
        
        // Sorting turns the copy into the press order. Example: values {0..9} without 3 give
        // [0,1,2,4,5,6,7,8,9], so the cell showing value 0 must be pressed first and the cell
        // showing 9 last.
        Arrays.sort(mCompareCnts);
        for (int i = 0 ; i < BTN_CNT ; i++) {
        	// Logs the sorted order, one line per position, under the tag GridPuzzle.
        	Log.i(TAG, "mCompareCnts[" + i + "] : " + mCompareCnts[i]);
        }
        
        if (LTBtnP) {
            mButtonLT.setBackgroundResource(R.drawable.box_hit);
            mButtonLT.setEnabled(false);
        }
        if (CTBtnP) {
            mButtonCT.setBackgroundResource(R.drawable.box_hit);
            mButtonCT.setEnabled(false);
        }
        if (RTBtnP) {
            mButtonRT.setBackgroundResource(R.drawable.box_hit);
            mButtonRT.setEnabled(false);
        }
        if (LCBtnP) {
            mButtonLC.setBackgroundResource(R.drawable.box_hit);
            mButtonLC.setEnabled(false);
        }
        if (CCBtnP) {
            mButtonCC.setBackgroundResource(R.drawable.box_hit);
            mButtonCC.setEnabled(false);
        }
        if (RCBtnP) {
            mButtonRC.setBackgroundResource(R.drawable.box_hit);
            mButtonRC.setEnabled(false);
        }
        if (LBBtnP) {
            mButtonLB.setBackgroundResource(R.drawable.box_hit);
            mButtonLB.setEnabled(false);
        }
        if (CBBtnP) {
            mButtonCB.setBackgroundResource(R.drawable.box_hit);
            mButtonCB.setEnabled(false);
        }
        if (RBBtnP) {
            mButtonRB.setBackgroundResource(R.drawable.box_hit);
            mButtonRB.setEnabled(false);
        }
        
        if (mLT == 1) {
        	mButtonLT.setBackgroundResource(R.drawable.error);
        } else if (mCT == 1) {
        	mButtonCT.setBackgroundResource(R.drawable.error);
        } else if (mRT == 1) {
        	mButtonRT.setBackgroundResource(R.drawable.error);
        }
        
        if (mLC == 1) {
        	mButtonLC.setBackgroundResource(R.drawable.error);
        } else if (mCC == 1) {
        	mButtonCC.setBackgroundResource(R.drawable.error);
        } else if (mRC == 1) {
        	mButtonRC.setBackgroundResource(R.drawable.error);
        } else if (mLB == 1) {
        	mButtonLB.setBackgroundResource(R.drawable.error);
        } else if (mCB == 1) {
        	mButtonCB.setBackgroundResource(R.drawable.error);
        } else if (mRB == 1) {
        	mButtonRB.setBackgroundResource(R.drawable.error);
        }
        
        // One listener serves all nine buttons; onTouch tells them apart by comparing the touched
        // view with each button field.
        mButtonLT.setOnTouchListener(this);
        mButtonCT.setOnTouchListener(this);
        mButtonRT.setOnTouchListener(this);
        mButtonLC.setOnTouchListener(this);
        mButtonCC.setOnTouchListener(this);
        mButtonRC.setOnTouchListener(this);
        mButtonLB.setOnTouchListener(this);
        mButtonCB.setOnTouchListener(this);
        mButtonRB.setOnTouchListener(this);
    }

    /**
     * Judges a press on ACTION_DOWN only; other actions pass through unchanged. Returning false
     * leaves the event unconsumed, so the button's own touch handling still runs after this.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Before the new press is judged, a cell still showing the error look is given
            	// back its own box01 to box09 background and its count reset. Each of the two
            	// chains (top row, then the remaining six cells) restores only its first nonzero
            	// cell.
            	if (mLT != 0) {
            		mButtonLT.setBackgroundResource(R.drawable.box01);
            		mLT = 0;
            	} else if (mCT != 0) {
            		mButtonCT.setBackgroundResource(R.drawable.box02);
            		mCT = 0;
            	} else if (mRT != 0) {
            		mButtonRT.setBackgroundResource(R.drawable.box03);
            		mRT = 0;
            	}
            	
            	if (mLC != 0) {
            		mButtonLC.setBackgroundResource(R.drawable.box04);
            		mLC = 0;
            	} else if (mCC != 0) {
            		mButtonCC.setBackgroundResource(R.drawable.box05);
            		mCC = 0;
            	} else if (mRC != 0) {
            		mButtonRC.setBackgroundResource(R.drawable.box06);
            		mRC = 0;
            	} else if (mLB != 0) {
            		mButtonLB.setBackgroundResource(R.drawable.box07);
            		mLB = 0;
            	} else if (mCB != 0) {
            		mButtonCB.setBackgroundResource(R.drawable.box08);
            		mCB = 0;
            	} else if (mRB != 0) {
            		mButtonRB.setBackgroundResource(R.drawable.box09);
            		mRB = 0;
            	}
            	
            	// Only the touched cell is judged; a cell whose error count is still nonzero here
            	// is ignored for this press.
            	if (v.equals(mButtonLT)) {
            		if (mLT == 0) {
                    	// count++ passes the current position to the check and advances it; on a
                    	// mismatch count-- undoes the advance so the same value is still expected.
                    	// Example: at count 0 with the sorted order [0,1,2,...], touching the cell
                    	// showing 4 fails and count stays 0.
                    	if (equalLegalNumber(count++, LT_IDX)) {
                    		LTBtnP = true;
                    		mButtonLT.setBackgroundResource(R.drawable.box_hit);
                            mButtonLT.setEnabled(false);
                            // count reaches SUCCESS_CNT only on the ninth right press, since a
                            // wrong press never changes it and each solved cell is disabled.
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	// Notifies the listener; setStopGridListener must have been called
                            	// before the grid is solved, because mStopGridListener is
                            	// otherwise null and this call throws NullPointerException.
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonLT.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mLT++;
                    	}
            		}
            	} else if (v.equals(mButtonCT)) {
            		if (mCT == 0) {
                    	if (equalLegalNumber(count++, CT_IDX)) {
                    		CTBtnP = true;
                    		mButtonCT.setBackgroundResource(R.drawable.box_hit);
                            mButtonCT.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonCT.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mCT++;
                    	}
            		}
            	} else if (v.equals(mButtonRT)) {
            		if (mRT == 0) {
                    	if (equalLegalNumber(count++, RT_IDX)) {
                    		RTBtnP = true;
                    		mButtonRT.setBackgroundResource(R.drawable.box_hit);
                            mButtonRT.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonRT.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mRT++;
                    	}
            		}
            	}
            	
            	// A separate if chain, not an else: a touched view equals at most one button, so
            	// exactly one branch across both chains runs for a given press.
            	if (v.equals(mButtonLC)) {
            		if (mLC == 0) {
                    	if (equalLegalNumber(count++, LC_IDX)) {
                    		LCBtnP = true;
                    		mButtonLC.setBackgroundResource(R.drawable.box_hit);
                            mButtonLC.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonLC.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mLC++;
                    	}
            		}
            	} else if (v.equals(mButtonCC)) {
            		if (mCC == 0) {
                    	if (equalLegalNumber(count++, CC_IDX)) {
                    		CCBtnP = true;
                    		mButtonCC.setBackgroundResource(R.drawable.box_hit);
                            mButtonCC.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonCC.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mCC++;
                    	}
            		}
            	} else if (v.equals(mButtonRC)) {
            		if (mRC == 0) {
                    	if (equalLegalNumber(count++, RC_IDX)) {
                    		RCBtnP = true;
                    		mButtonRC.setBackgroundResource(R.drawable.box_hit);
                            mButtonRC.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonRC.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mRC++;
                    	}
            		}
            	} else if (v.equals(mButtonLB)) {
            		if (mLB == 0) {
                    	if (equalLegalNumber(count++, LB_IDX)) {
                    		LBBtnP = true;
                    		mButtonLB.setBackgroundResource(R.drawable.box_hit);
                            mButtonLB.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonLB.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mLB++;
                    	}
            		}
            	} else if (v.equals(mButtonCB)) {
            		if (mCB == 0) {
                    	if (equalLegalNumber(count++, CB_IDX)) {
                    		CBBtnP = true;
                    		mButtonCB.setBackgroundResource(R.drawable.box_hit);
                            mButtonCB.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonCB.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mCB++;
                    	}
            		}
            	} else if (v.equals(mButtonRB)) {
            		if (mRB == 0) {
                    	if (equalLegalNumber(count++, RB_IDX)) {
                    		RBBtnP = true;
                    		mButtonRB.setBackgroundResource(R.drawable.box_hit);
                            mButtonRB.setEnabled(false);
                            if (count == SUCCESS_CNT) {
                            	count = 0;		// SUCCESS. count 초기화
                            	gridPuzzleReset();
                            	stopGridChanged();
                            }
                    	} else {
                    		mButtonRB.setBackgroundResource(R.drawable.error);
                    		count--;
                    		mRB++;
                    	}
            		}
            	}
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * True when the cell at grid index puzzle holds the compare-th smallest value, meaning it is
     * the next one in ascending order. compare stays within 0..8 because count is always below
     * SUCCESS_CNT when passed in.
     */
    private boolean equalLegalNumber(int compare, int puzzle) {
    	      return mCompareCnts[compare] == mPuzzleCnts[puzzle];
    }
    
    /**
     * Stores the callback run once the grid is solved; calling it again replaces the previous
     * listener.
     */
    public void setStopGridListener(StopButton.StopListener listener) {
        mStopGridListener = listener;
    }
    
    /**
     * Forwards completion to the stored listener's stopChanged method.
     */
    private void stopGridChanged() {
        mStopGridListener.stopChanged();
    }
}
