/*
 * Shows a two-second splash, then opens either HomeActivity or, on a first launch, a five-page
 * swipe guide. onCreate records the first launch in a shared-preference flag. The splash
 * animation's end listener reads the in-memory copy of that flag to choose the path, and for the
 * guide it builds the pages and animations. Horizontal flings then move through the pages, keep
 * the dot indicator in step and show the start button on the last page.
 */
package com.evsaria.u;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.util.sp.SharePrefHelper;

public class StartActivity extends Activity implements GestureDetector.OnGestureListener {

	private static final String TAG = "MainActivity";
	private GestureDetector detector;
	private ViewFlipper viewFlipper;
	private SharePrefHelper spHelper;
	private final String IS_FIRST_START = "firstStart";
	/**
	 * One-based index of the guide page on screen; the indicator drawable is vfViewR[pageIndex-1].
	 */
	private int pageIndex = 1;
	private int firstStart = 0;
	private View vfView;
	private Button startBtn;
	private View splaceView;

	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation rightInAnimation;
	Animation rightOutAnimation;
	private int vfViewR[]={R.drawable.item_point_1,R.drawable.item_point_2,
				   R.drawable.item_point_3,R.drawable.item_point_4,
				   R.drawable.item_point_5};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 取消标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_splash);
		detector = new GestureDetector(this);
		
		spHelper = new SharePrefHelper(this, "appStart");
		// The value read here stays in the field, so writing 1 back below affects only later
		// launches. This launch still treats any value other than 1 as a first start and shows the
		// guide.
		firstStart = spHelper.getSharePreInt(IS_FIRST_START);
		if (firstStart != 1) {
			spHelper.setSharePre(IS_FIRST_START, 1);
		}
		splaceView = findViewById(R.id.splace_view);
		specialLaunch(splaceView);
	}

	private ImageView getImageView(int id){
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(id);
		return iv;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The guide's pages exist only once the splash has ended.
		if (viewFlipper == null)
			return false;
		// A leftward swipe of more than 120 px advances. For example, at pageIndex 4 of 5 pages it
		// becomes 5 and the indicator takes vfViewR[4]. Since 5 equals the child count, the start
		// button appears.
		if (e1.getX() - e2.getX() > 120) {
			viewFlipper.setInAnimation(leftInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
			if (pageIndex < viewFlipper.getChildCount()){
				pageIndex++;
				vfView.setBackgroundResource(vfViewR[pageIndex-1]);
				viewFlipper.showNext();
				if(pageIndex==viewFlipper.getChildCount()){
					startBtn.setAnimation(leftInAnimation);
					startBtn.setVisibility(View.VISIBLE);
				}
			}
		} else if (e1.getX() - e2.getX() < -120) {
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(rightOutAnimation);
			// Going back is blocked on the first page, and leaving the last page hides the start
			// button again.
			if (pageIndex > 1){
				pageIndex--;
				vfView.setBackgroundResource(vfViewR[pageIndex-1]);
				viewFlipper.showPrevious();
				if(startBtn.getVisibility()==View.VISIBLE){
					startBtn.setAnimation(rightOutAnimation);
					startBtn.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * 首次启动动画
	 */
	private void specialLaunch(View view) {
		// Alpha from 1.0 to 1.0 changes nothing visible, so the animation only acts as a 2000 ms
		// timer whose end fires the listener.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (firstStart == 1) {
					Intent intent = new Intent(StartActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					splaceView.setVisibility(View.GONE);
					vfView = findViewById(R.id.vf_bottom);
					startBtn = (Button) findViewById(R.id.app_start_btn);
					viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
					// Five pages are added to match the five indicator drawables in vfViewR, so
					// pageIndex never runs past the array.
					viewFlipper.addView(getImageView(R.drawable.default_2));
					viewFlipper.addView(getImageView(R.drawable.default_3));
					viewFlipper.addView(getImageView(R.drawable.default_4));
					viewFlipper.addView(getImageView(R.drawable.default_5));
					viewFlipper.addView(getImageView(R.drawable.default_6));
					
					leftInAnimation = AnimationUtils.loadAnimation(StartActivity.this,R.anim.push_left_in);
					leftOutAnimation = AnimationUtils.loadAnimation(StartActivity.this,R.anim.push_left_out);
					rightInAnimation = AnimationUtils.loadAnimation(StartActivity.this,R.anim.push_right_in);
					rightOutAnimation = AnimationUtils.loadAnimation(StartActivity.this,R.anim.push_right_out);
					
					startBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StartActivity.this,
									HomeActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
}
