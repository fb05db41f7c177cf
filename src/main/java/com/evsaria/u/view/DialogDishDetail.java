/*
 * Shows one dish's image, name, price and ordered count, with plus and minus buttons that change
 * the count and report each change to OrderedDishs. The count is read from orderedDishs once while
 * the views are set up; after that it lives only in txtCount, which changeNum reads back as its
 * starting value. The four-argument constructor can hide the sum row.
 */
package com.evsaria.u.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.e.EnumChangeNumType;
import com.evsaria.u.i.OrderedDishs;
import com.evsaria.u.model.Dish;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.sp.SPSetting;

public class DialogDishDetail extends Dialog implements View.OnClickListener {

	private ImageView imgCancel, imgShow, imgAdd, imgReduce;
	private TextView txtName, txtPrice, txtIntro, txtCount;
	private LinearLayout llSum;

	/**
	 * Controls only whether llSum is visible; the add and reduce listeners are attached either
	 * way.
	 */
	private boolean isShowSum = true;
	private Dish dish;
	private OrderedDishs orderedDishs;

	private SPSetting spSetting;
	private FinalBitmapM finalBitmapM;

	public DialogDishDetail(Context context, Dish dish, OrderedDishs orderedDishs) {
		super(context, R.style.DialogProgress);
		this.dish = dish;
		this.orderedDishs = orderedDishs;
	}

	public DialogDishDetail(Context context, Dish dish, OrderedDishs orderedDishs, boolean isShowSum) {
		this(context, dish, orderedDishs);
		this.isShowSum = isShowSum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_dishdetail);
		// Data is set up before views because showViewContent, run at the end of initView, needs
		// spSetting and finalBitmapM.
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		spSetting = new SPSetting(getContext());
		finalBitmapM = FinalBitmapM.createDefault(getContext());
	}

	private void initView() {
		imgCancel = (ImageView) findViewById(R.id.dia_dishdetail_img_cancel);
		imgShow = (ImageView) findViewById(R.id.dia_dishdetail_img_show);
		imgAdd = (ImageView) findViewById(R.id.dia_dishdetail_img_add);
		imgReduce = (ImageView) findViewById(R.id.dia_dishdetail_img_reduce);
		txtName = (TextView) findViewById(R.id.dia_dishdetail_txt_name);
		txtPrice = (TextView) findViewById(R.id.dia_dishdetail_txt_price);
		txtIntro = (TextView) findViewById(R.id.dia_dishdetail_txt_intro);
		txtCount = (TextView) findViewById(R.id.dia_dishdetail_txt_count);
		llSum = (LinearLayout) findViewById(R.id.dia_dishdetail_ll_sum);

		showViewContent(dish);
	}

	private void initListener() {
		imgCancel.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		imgReduce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dia_dishdetail_img_cancel:
			this.dismiss();
			break;
		case R.id.dia_dishdetail_img_reduce:
			changeNum(EnumChangeNumType.REDUCE);
			break;
		case R.id.dia_dishdetail_img_add:
			changeNum(EnumChangeNumType.ADD);
			break;
		}
	}

	private void showViewContent(Dish dish) {
		// Loads through the shared loader, showing the placeholder instead when on mobile data and
		// the setting forbids loading there.
		finalBitmapM.display(imgShow, dish.getBigpic(), spSetting.isLoadImageInMobile());
		txtName.setText(dish.getDishName());
		// orderedDishs is dereferenced here without a check, so the dialog needs a non-null one to
		// open.
		txtCount.setText(String.valueOf(orderedDishs.getNumInAllSelectedDish(dish.getDishId())));
		txtPrice.setText(String.format(getContext().getResources().getString(R.string.dishlist_format_price), dish.getPrice(), dish.getUnitCodename()));

		if (isShowSum) {
			llSum.setVisibility(View.VISIBLE);
		} else {
			llSum.setVisibility(View.GONE);
		}
	}

	private void changeNum(EnumChangeNumType type) {
		// txtCount holds the only copy of the count, so parseInt reads back the last number shown.
		int oldCount = Integer.parseInt(txtCount.getText().toString());
		if (type == EnumChangeNumType.ADD) {
			int newCount = oldCount + 1;
			txtCount.setText(String.valueOf(newCount));
			if (orderedDishs != null)
				orderedDishs.onNumChange(dish, oldCount, newCount);
		}
		else {
			// Reduce stops at 0: with a count of 0 nothing changes and no callback fires; from 3
			// the count goes to 2 and onNumChange receives (dish, 3, 2).
			if (oldCount  > 0) {
				int newCount = oldCount - 1;
				txtCount.setText(String.valueOf(newCount));
				if (orderedDishs != null)
					orderedDishs.onNumChange(dish, oldCount, newCount);
			}
		}
	}

}
