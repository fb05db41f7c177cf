/*
 * Shows the orders already placed for a table as a sticky-header list, with one collapsible
 * section per order and that order's dishes beneath it, and lets the user pick one order through
 * its header checkbox. The order list and a mode flag come from the launching intent, and the
 * adapter is built from the list that initData reads. The adapter writes the picked order's code
 * into the activity field orderCode, which the add-dish and merge-desk buttons pass on through
 * backData. In mode 0 the choice goes back to the caller as a result; in mode 1 it opens the dish
 * list with restaurant and desk extras.
 */
package com.evsaria.u.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.successfulOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OrderedDishesForTableActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.ordered_list_dish)
	private ExpandableStickyListHeadersListView mOrderlistView;

	@ViewInject(id = R.id.add_dish)
	private Button addDish;

	@ViewInject(id = R.id.merge_desk)
	private Button mergeDesk;

	private List<successfulOrder> orderList = null;

	private int operationType = -1;

	public static final String KEY_TYPE = "type";
	
	private int type = 0;
	private String presetDeskName;
	private int presetDeskId;
	private Restaurant restaurant;//进入点餐界面需要商户
	private String orderCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_odereddishtable);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		// The list must be present in the intent, because the adapter calls size() on it while it
		// is constructed.
		orderList = (List<successfulOrder>) getIntent().getSerializableExtra(
				"ordered_list");
		
		
		// Mode 0 (the default) returns the choice as an activity result. Mode 1 starts
		// DishListActivity with the extras read below.
		type = getIntent().getIntExtra(KEY_TYPE, 0);
		addDish = (Button) findViewById(R.id.add_dish);
		mergeDesk = (Button) findViewById(R.id.merge_desk);
		addDish.setOnClickListener(this);
		mergeDesk.setOnClickListener(this);
		
		// Mode 1 hides merge-desk and keeps the restaurant and desk extras so backData can forward
		// them unchanged. The desk id falls back to -1 when it is absent.
		if(type==1){
			mergeDesk.setVisibility(View.GONE);
			restaurant = (Restaurant) getIntent().getSerializableExtra("intentkey_restaurant");
			presetDeskId = getIntent().getIntExtra("intentkey_int_presetdeskid", -1);
			presetDeskName = getIntent().getStringExtra("intentkey_int_presetdeskname");
		}

	}
	
	@Override
	public void onClickLeftIBtn() {
		// After the base handling, HomeActivity is opened instead of only returning to the
		// previous screen.
		super.onClickLeftIBtn();				
				Intent intent  = new Intent(this,HomeActivity.class);
				startActivity(intent);								
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first, and then HomeActivity is started.
		super.onBackPressed();		
				Intent intent  = new Intent(this,HomeActivity.class);
				startActivity(intent);					
	}
	
	@Override
	public void onFClick(View v) {
		super.onFClick(v);
	}
	
	@Override
	protected void initView() {
		super.initView();
		showTitleIBtnLeft();
		setTitleCenterTxt("已点菜品");
		// The executor animates the height of section rows whenever a header collapses or expands
		// them.
		mOrderlistView.setAnimExecutor(new AnimationExecutor());
		adapter = new PinnedHeaderExpandableAdapter(orderList, context);
		mOrderlistView.setAdapter(adapter);
		mOrderlistView
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						// The header id is the order's index in orderList, so a tap toggles only
						// that order's dishes.
						if (mOrderlistView.isHeaderCollapsed(headerId)) {
							mOrderlistView.expand(headerId);
						} else {
							mOrderlistView.collapse(headerId);
						}
					}
				});
	}

	private PinnedHeaderExpandableAdapter adapter;

	/**
	 * Flattens the dishes of all orders into one row list. Each order is a section, and its header
	 * id is the order's index in orderList.
	 */
	public class PinnedHeaderExpandableAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {

		private List<successfulOrder> orderList = null;

		/**
		 * Holds the dishes of every order concatenated in order, so a list position indexes
		 * straight into it.
		 */
		private List<Dish> allDish;

		private Context context;

		private LayoutInflater inflater;

		/**
		 * sectionIndices[i] is the list position of the first dish of order i. For example, orders
		 * with 2, 0 and 3 dishes give {0, 2, 2}.
		 */
		private int[] sectionIndices;

		/**
		 * Maps each header id (order index) to whether its checkbox is checked.
		 */
		private SparseBooleanArray selected;

		public PinnedHeaderExpandableAdapter(List<successfulOrder> orderList,
				Context context) {
			this.orderList = orderList;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			initData();
		}

		/**
		 * Walks the orders once, recording the running dish count before each order as that
		 * section's start. An order with no dishes shares its start with the next order.
		 */
		private void initData() {
			allDish = new ArrayList<>();
			selected = new SparseBooleanArray(orderList.size());
			ArrayList<Integer> sections = new ArrayList<Integer>();
			int index = 0;
			for (successfulOrder order : orderList) {
				sections.add(index);
				for (Dish dish : order.getDishlist()) {
					allDish.add(dish);
					index++;
				}
			}
			sectionIndices = new int[sections.size()];
			if (sections.size() > 0) {
				for (int i = 0; i < sections.size(); i++) {
					sectionIndices[i] = sections.get(i);
				}
				for (int i = 0; i < sections.size(); i++) {
					selected.put(i, false);
				}
				// a single order is preselected
				if (sectionIndices.length == 1) {
					changeSelectedState(0);
					orderCode = orderList.get(0).getOrderCode();
				}

			}
		}

		/**
		 * Clears every entry before setting the given one, so at most one order is checked
		 * afterwards.
		 */
		private void changeSelectedState(int headid) {
			for (int i = 0; i < selected.size(); i++) {
				selected.put(i, false);
			}
			selected.put(headid, true);
		}

		@Override
		public int getCount() {
			// When no order has any dishes, the orders are counted instead, so rows still exist to
			// carry headers. getView then leaves those rows unfilled.
			return allDish.size() == 0 ? orderList.size() : allDish.size();

		}

		@Override
		public Object getItem(int position) {
			return allDish.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the view holder kept in the tag, so every binding must set
			// each field it shows.
			ChildViewHodler vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_list_taked_order_dish, null);
				vh = new ChildViewHodler();
				vh.dishName = (TextView) convertView
						.findViewById(R.id.dish_name);
				vh.number = (TextView) convertView.findViewById(R.id.number);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				vh.state = (TextView) convertView.findViewById(R.id.order_state);
				convertView.setTag(vh);
			} else {
				vh = (ChildViewHodler) convertView.getTag();
			}
			if (allDish.size() != 0) {
				Dish dish = allDish.get(position);
				vh.dishName.setText(dish.getDishName());
				// Fills the unit_number_format resource with the unit code and the unit name.
				vh.number.setText(String.format(getResources().getString(
						R.string.unit_number_format), dish.getUnitCode(), dish
						.getUnitCodename()));
				vh.price.setText(String.format(
						getResources().getString(R.string.rmb), dish.getPrice()));

				// Only the "待确认" state is shown as text. Null, empty or "已确认" hide the label with
				// INVISIBLE, which keeps the row layout stable.
				String state = dish.getState();
				if (state != null && state.equals("待确认")) {
					vh.state.setText(dish.getState());
					vh.state.setVisibility(View.VISIBLE);
				} else if (state == null || state.equals("")
						|| state.equals("已确认")) {
					vh.state.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		// false while the checkbox is set programmatically
		private boolean isHandDo;

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			// Looked up from the position through sectionIndices. The result is also the index
			// into orderList used below.
			final int headerid = (int) getHeaderId(position);
			Log.i("id    ", "....." + headerid);
			GroupViewHodler vh;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_list_taked_order, null);
				vh = new GroupViewHodler();
				vh.orderCode = (TextView) convertView
						.findViewById(R.id.order_code);
				vh.takedTime = (TextView) convertView
						.findViewById(R.id.taked_time);
				vh.userName = (TextView) convertView
						.findViewById(R.id.user_name);
				vh.choose = (CheckBox) convertView.findViewById(R.id.choose);
				vh.choose.setId(headerid);
				convertView.setTag(vh);
			} else {
				vh = (GroupViewHodler) convertView.getTag();
			}
			final successfulOrder takedOrder = orderList.get(headerid);
			if (takedOrder != null) {
				// A recycled header still carries the listener from its previous binding, so
				// isHandDo is lowered around the programmatic setChecked and that listener ignores
				// the change.
				isHandDo = false;
				if (selected.get(headerid)) {
					vh.choose.setChecked(true);
				} else {
					vh.choose.setChecked(false);
				}
				isHandDo = true;

				vh.orderCode.setText(takedOrder.getOrderCode());
				vh.takedTime.setText(takedOrder.getAddTime());
				vh.userName.setText(takedOrder.getUserName());

				// Unchecking by hand clears orderCode and the selection, so "add dish" asks for a choice
				// again. Checking by hand selects only this order and redraws the list so the other
				// checkboxes clear.
				vh.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								 if(!isChecked){
									 if (isHandDo) {
										 orderCode ="";
										 selected.put(headerid, false);
									 }
								 }else{
									 if (isHandDo) {
										orderCode = takedOrder.getOrderCode()
												;
										changeSelectedState(headerid);
										PinnedHeaderExpandableAdapter.this
												.notifyDataSetChanged();

										Log.d("code ", orderCode + "  "
												+ headerid + "  " + "bid"
												+ buttonView.getId());
									 }
								 }
							}
						});
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Finds the section whose range [start, next start) contains the position. A position
			// at or past the last start falls through to the last section. With {0, 2, 5},
			// position 3 gives 1 and position 6 gives 2. With no sections the result is -1.
			long id = -1;
			for (int i = 0; i < sectionIndices.length - 1; i++) {
				if (position >= sectionIndices[i]
						&& position < sectionIndices[i + 1]) {
					id = i;
					break;
				}
			}
			if (id == -1) {
				id = sectionIndices.length - 1;
			}
			return id;
		}

		@Override
		public Object[] getSections() {
			// Each order object serves as its own section entry.
			return orderList.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// An empty list maps every section to 0. Other sections are clamped into range before
			// the lookup.
			if (sectionIndices.length == 0) {
				return 0;
			}
			if (section >= sectionIndices.length) {
				section = sectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}

			return sectionIndices[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns one less than the first section that starts after the position. With {0, 2,
			// 5}, position 3 stops at i = 2 and returns 1.
			for (int i = 0; i < sectionIndices.length; ++i) {
				if (position < sectionIndices[i]) {
					return i - 1;
				}
			}
			return sectionIndices.length - 1;
		}

	}
	
	/**
	 * Mode 0 hands operationType and orderCode back to the caller and finishes. Mode 1 starts the
	 * dish list without finishing, so this screen stays on the back stack.
	 */
	private void backData(){
		if(type==0){
			 Intent intent= new Intent();
			 intent.putExtra("order_operation_type", operationType);
	         intent.putExtra("intentkey_int_ordercode",orderCode);
	           setResult(RESULT_OK,intent);
	           finish();
		}
		if(type==1){
			Intent intentOnLineOrder = new Intent(context, DishListActivity.class);
			intentOnLineOrder.putExtra("intentKey_boolean_isOrderDish", true);
			intentOnLineOrder.putExtra("intentkey_restaurant", restaurant);
			intentOnLineOrder.putExtra("intentkey_int_operationtype", 2);
			Log.d("orderOperationType"," 555555555555555555555555555555555555555");
			
			
			// In mode 1 this extra is fixed at 1, whatever operationType holds.
			intentOnLineOrder.putExtra("order_operation_type", 1);
			intentOnLineOrder.putExtra("intentkey_int_presetdeskid", presetDeskId);//桌号ID
			intentOnLineOrder.putExtra("intentkey_int_ordercode", orderCode);//订单号
			intentOnLineOrder.putExtra("intentkey_int_presetdeskname", presetDeskName);//桌号
			startActivity(intentOnLineOrder);

		}
	}

	
	@Override
	public void onClick(View  v) {

		// Add-dish needs a selected order code, which is either preset for a single order or set
		// by a checkbox. Merge-desk returns even when orderCode is null.
		switch (v.getId()) {
		case R.id.add_dish:
			operationType = 1;
			if(orderCode == null || orderCode.equals("")){
				Toast.makeText(context, "请选择需要加菜的订单", Toast.LENGTH_SHORT).show();
			}else{
				backData();
			}
			break;
		case R.id.merge_desk:
			operationType = 2;
			backData();
			break;
		}

	}

	public static class GroupViewHodler {
		TextView orderCode;
		TextView takedTime;
		TextView userName;
		CheckBox choose;

	}

	public static class ChildViewHodler {
		TextView dishName;
		TextView state;
		TextView number;
		TextView price;
	}

	/**
	 * Stores each view's full height the first time it is animated, so a later expand can restore
	 * it after a collapse has shrunk it. The weak keys let discarded rows be collected.
	 */
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	class AnimationExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {

		@Override
		public void executeAnim(final View target, final int animType) {

			// Does nothing when the view is already in the target state, that is, when expanding a
			// visible view or collapsing a hidden one.
			if ((animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && target
					.getVisibility() == View.VISIBLE)
					|| (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target
							.getVisibility() != View.VISIBLE)) {
				return;
			}

			if (mOriginalViewHeightPool.get(target) == null) {
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = mOriginalViewHeightPool.get(target);
			float animStartY;
			float animEndY;
			if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
				animStartY = 0f;
				animEndY = viewHeight;
			} else {
				animStartY = viewHeight;
				animEndY = 0f;
			}

			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
			animator.setDuration(200);

			// The view must be visible during the animation, so an expanding row starting at
			// height 0 can be seen as it grows.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}
					// The full height is put back after the animation. A collapsed row is hidden
					// by GONE instead, so the next expand measures it correctly.
					target.getLayoutParams().height = viewHeight;

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame writes the animated value into the height and requests layout, so
					// the row resizes smoothly over the 200 ms.
					if (lp != null) {
						lp.height = ((Float) animation.getAnimatedValue())
								.intValue();
						target.setLayoutParams(lp);
						target.requestLayout();
					}

				}
			});
			animator.start();
		}

	}

}
