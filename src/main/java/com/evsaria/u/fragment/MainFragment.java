/*
 * Drives the home screen: a city label kept in sync through CityChangeReceiver, four entry tiles
 * that open the store list with an operation code, a QR scanner whose result may open a pay
 * dialog, and a banner pager filled from a server request. Replies for token refresh, banners,
 * unified payment and order payment all arrive in onRefresh, switched by task id. The
 * application's location client is started in initData and stopped after a usable fix or when the
 * view is destroyed. Banner auto-scroll is a chain of what-0 messages on mHandler, started on
 * resume and stopped on pause, by a manual swipe, or when there are fewer than two banners.
 */
package com.evsaria.u.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.evsaria.u.MyApplication;
import com.evsaria.u.R;
import com.evsaria.u.activity.PickCityActivity;
import com.evsaria.u.activity.ScannerActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.activity.StoreListActivity;
import com.evsaria.u.adapter.BannerAdapter;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.BannerInfo;
import com.evsaria.u.model.OrderDish;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.User;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.receiver.CityChangeReceiver;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;
import com.evsaria.u.view.viewflow.CirclePageIndicator;
import com.evsaria.update.Check_Self;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements OperationType,
		CityChangeReceiver.OnCityChangeListener, BDLocationListener {
	@ViewInject(id = R.id.framain_txt_pickedcity)
	private TextView txtPickedCity;

	/**
	 * The click attribute makes the injector route taps on each of these views to onFClick.
	 */
	@ViewInject(click = "onFClick", id = R.id.framain_img_scanner)
	private ImageView imgScanner;

	@ViewInject(click = "onFClick", id = R.id.framain_ll_reserve)
	private LinearLayout llReserve;
	@ViewInject(click = "onFClick", id = R.id.framain_ll_takeout)
	private LinearLayout llTakeOut;
	@ViewInject(click = "onFClick", id = R.id.framain_ll_orderdish)
	private LinearLayout llOrderDish;
	@ViewInject(click = "onFClick", id = R.id.framain_ll_queue)
	private LinearLayout llQueue;

	@ViewInject(click = "onFClick", id = R.id.framain_ll_location)
	private LinearLayout llLocation;

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, with this fragment as the
	 * listener.
	 */
	private CityChangeReceiver cityChangeReceiver;
	private SPUserInfo spUserInfo;
	private SPSetting spSetting;
	private SPJson spJson;

	/**
	 * Obtained from the application, so its lifetime is not this fragment's. This fragment only
	 * registers, starts and stops it.
	 */
	private LocationClient locationClient;

	// 用于广告显示, 采用异步加载后，需要在获取到图片后进行设置
	private FinalBitmapM mFinalBitmap;

	// 广告的标题相关
	@ViewInject(id = R.id.bannerTitleTV)
	private TextView mBannerTitleTV;

	// ViewPager相关
	@ViewInject(id = R.id.viewflow)
	private ViewPager mViewPager;
	@ViewInject(id = R.id.viewflowindic)
	private CirclePageIndicator mCircleFlowIndicator;
	private BannerAdapter mBannerAdaptor;

	/* 广告的播放相关 */
	private boolean mIsAutoScroll = false;
	/**
	 * Backing list of the banner adapter. refreshBanners empties and refills this same object, so
	 * the adapter never needs a new list.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			setBannerTitle(position);
		}
	};
	/**
	 * Each message moves the pager one page forward, wrapping after the last, and queues the next
	 * step 5 seconds later. With 3 banners on item 2, the next index is (2 + 1) % 3 = 0. Fewer
	 * than two pages ends the chain and returns false.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mBannerAdaptor != null) {
				int size = mBannerAdaptor.getCount();
				if (size < 2) {
					stopAutoScroll();
					return false;
				}

				int currentIndex = mViewPager.getCurrentItem();
				int nextPostion = (currentIndex + 1) % size;
				// The step goes through the indicator, which setViewPager bound to the pager in
				// initView.
				mCircleFlowIndicator.setCurrentItem(nextPostion);

				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			return true;
		}
	});

	// 首页下方导航的广告默认显示的图片，服务端未返回广告时显示此图片；此图片的创建不用异步加载，所以使用decodeResurce 创建。
	private Bitmap mBannerDefaultBitmap;
	private Bitmap mDefaultBitmap;
	
	// 判断是否是手动滑动
	protected float lastX;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_main);
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Registering here and unregistering in onDestroyView ties city updates to this view's
		// lifetime.
		cityChangeReceiver = new CityChangeReceiver();
		cityChangeReceiver.register(getActivity(), this);

		// 版本更新
		new Check_Self(getActivity()).update(false, false, getActivity()
				.getClass());

		// Sends a request only for a logged-in user; the reply comes back as task 106.
		updateToken();

		// 初始化异步图片加载
		mFinalBitmap = FinalBitmapM.createDefault(getActivity());
		// Decoded synchronously so it can be shown at once when the server returns no banners.
		mBannerDefaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_empty);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		cityChangeReceiver.unregister(getActivity());

		// The listener is removed before stopping, so no later fix reaches this destroyed view.
		// The null check covers a client that was never obtained.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
	}

	@Override
	protected void initData() {
		super.initData();

		spUserInfo = new SPUserInfo(getActivity());
		spSetting = new SPSetting(getActivity());
		spJson = new SPJson(getActivity());

		locationClient = ((MyApplication) getActivity().getApplication())
				.getLocationClient();

		// The location client is shared through the application. It is stopped after the first
		// usable fix, and stopped with this listener removed when the view is destroyed.
		locationClient.registerLocationListener(this);
		locationClient.start();

		/* 请求首页的广告 */
		Requests.requestBanner(getActivity(), this);
	}

	/**
	 * 邦定资源
	 */
	@Override
	protected void initView() {
		super.initView();

		// 进来时没有选择城市、直接跳转到选择城市界面
		if (TextUtils.isEmpty(spSetting.getCity())) {
			spSetting.setCity("成都市");
			Intent intent = new Intent(getActivity(), PickCityActivity.class);
			startActivity(intent);
		}

		txtPickedCity.setText(spSetting.getCity());

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					// lastX is reused for the signed drag distance. A drag of more than 20 pixels
					// either way counts as a manual swipe and stops auto-scroll. Auto-scroll
					// starts again only on the next onResume or a banner refresh with two or more
					// items.
					lastX = event.getRawX() - lastX;
					if (Math.abs(lastX) > 20) {
						stopAutoScroll();
					}
					break;
				}
				// Returning false leaves the event to the pager, so swiping still works.
				return false;
			}
		});
		/* 广告的控制 */
		mBannerAdaptor = new BannerAdapter(mViews);
        mViewPager.setAdapter(mBannerAdaptor);
        mCircleFlowIndicator.setViewPager(mViewPager);
        // The page listener is set on the indicator rather than on the pager, because the
        // indicator is the one bound to the pager.
        mCircleFlowIndicator.setOnPageChangeListener(mOnPageChangeListener);
		
	}

	/**
	 * 控件的事件
	 * 
	 * @param v 被点击的控件
	 */
	@Override
	public void onFClick(View v) {
		super.onFClick(v);

		Intent intent;
		switch (v.getId()) {
		case R.id.framain_ll_location:// 定位城市
			intent = new Intent(getActivity(), PickCityActivity.class);
			startActivity(intent);
			break;
		case R.id.framain_img_scanner:// 扫描二维码点餐
			Intent intentScan = new Intent(fActivity, ScannerActivity.class);
			// Request code 0. In onActivityResult only the result code is checked.
			startActivityForResult(intentScan, 0);
			break;
		case R.id.framain_ll_reserve:// 预订
			Intent intentReserve = new Intent(getActivity(), StoreListActivity.class);
			// Operation codes passed to StoreListActivity: 1 reserve, 3 takeout, 2 order dish, 4
			// queue.
			intentReserve.putExtra("intentkey_int_operation", 1);
			getActivity().startActivity(intentReserve);
			break;
		case R.id.framain_ll_takeout:// 外卖
			Intent intentTakeout = new Intent(getActivity(), StoreListActivity.class);
			intentTakeout.putExtra("intentkey_int_operation", 3);
			getActivity().startActivity(intentTakeout);
			break;
		case R.id.framain_ll_orderdish:// 点餐
			Intent intentOrderDish = new Intent(getActivity(), StoreListActivity.class);
			intentOrderDish.putExtra("intentkey_int_operation", 2);
			getActivity().startActivity(intentOrderDish);
			break;
		case R.id.framain_ll_queue:// 排队
			Intent intentQueue = new Intent(getActivity(), StoreListActivity.class);
			intentQueue.putExtra("intentkey_int_operation", 4);
			getActivity().startActivity(intentQueue);
			break;
		default:
			break;
		}
	}

	/**
	 * 回调结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 1 carries a text to show. Result 2 carries an OrderDish under "msg" plus its
		// order type, and opens the pay dialog. Other results, or a null Intent, do nothing.
		if (resultCode == 1 && data != null) {
			String msg = data.getStringExtra("msg");
			showMsgByDialog(msg);
		} else if (resultCode == 2 && data != null) {
			OrderDish orderdish = (OrderDish) data.getSerializableExtra("msg");
			// -1 when the returned Intent has no type extra.
			int orderType = data.getIntExtra("type", -1);
			showPayDialog(orderdish, orderType);
		}
	}

	/**
	 * 显示支付对话框
	 */
	private void showPayDialog(OrderDish orderODish, int orderType) {
		System.out.print("reeal " + orderODish.getClearingMoney());

		// The order's amounts and ids are copied into the PayOrder. The literal arguments 2, 1 and
		// 0 are passed as they stand.
		PayOrder payOrder = new PayOrder(orderODish.getFoodId(), orderType,
				orderODish.getOrderCode(), orderODish.getTotalprice(),
				orderODish.getGiftMoney(), orderODish.getClearingMoney(),
				orderODish.getMemberId(), orderODish.getMoneyss(),
				orderODish.getResmoney(), 2, 1, orderODish.getIsSupportPay(),
				0);

		DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(getActivity(),
				payOrder, this, 4);

		// Showing the dialog calls onPause, which stops auto-scroll; dismissing it calls onResume,
		// which restarts it. So the banners stay still while the dialog is open.
		dialogConfirmPay.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onResume();
			}
		});
		dialogConfirmPay.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				onPause();
			}
		});
		dialogConfirmPay.show();
	}

	/**
	 * 以对话框显示提示信息
	 */
	private void showMsgByDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage(msg).show();
		// Lets a tap outside the dialog close it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	@Override
	public void onCityChange(String newCity) {
		txtPickedCity.setText(newCity);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			String lngStr = String.valueOf(location.getLongitude());
			// String.valueOf writes a double whose magnitude is below 10^-3, or at least 10^7,
			// with an exponent, for example 1.0E-4. Such a fix is ignored and the client keeps
			// running. Only a plain value is stored and stops the client.
			if (!lngStr.contains("E")) {
				spSetting.setLat(String.valueOf(location.getLatitude()));
				spSetting.setLng(String.valueOf(location.getLongitude()));

				if (locationClient != null) {
					locationClient.stop();
				}
			}
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// params[0] is expected to be the ResponseJson for every task. Its code is read once and
		// shared by all cases.
		ResponseJson responseJson = (ResponseJson) params[0];
		int code = responseJson.getCode();

		switch (taskId) {
		case 106:// 更新token
			// Code -11 is reported to the user as expired login. The stored user id, the token and
			// the cached JSON under json_userinfo are then cleared.
			if (code == -11) {
				Toast.makeText(getActivity(), "用户信息已过期，请重新登录！",
						Toast.LENGTH_SHORT).show();

				spUserInfo.setUserId(0);
				spUserInfo.setToken(null);

				spJson.setJsonString("json_userinfo", null);
			} else {
				try {
					// Any other code tries to parse a User and keeps only its token. A null or
					// unparsable result leaves the stored token as it was.
					User tokenUser = (User) JsonUtil.getEntityByJsonString(
							responseJson.getResult(), User.class);
					if (tokenUser != null) {
						spUserInfo.setToken(tokenUser.getToken());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 500:// 首页广告
			// Only code 1 replaces the banners; any other code keeps the current pages.
			if (code == 1) {
				try {
					List<BannerInfo> infos = JsonUtil
							.getListByJsonString(
									responseJson.getResult(),
									BannerInfo.class);
					refreshBanners(infos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 263:
			// 统一下单支付
			String outTradeNo = responseJson.getResult();
			// params[1] must be a HashMap holding subject, body and money, with money a Double. If
			// money is missing, unboxing null throws NullPointerException.
			HashMap<String, Object> payMsg = (HashMap<String, Object>) params[1];

			String subject = (String) payMsg.get("subject");
			String body = (String) payMsg.get("body");
			double money = (Double) payMsg.get("money");

			MyPayTask payTask = new MyPayTask(getActivity());

			// The result string of the unified order reply is used as the trade number. Of the
			// listener callbacks, only success shows anything.
			payTask.pay(subject, body, String.valueOf(money),
					outTradeNo);
			payTask.setPayMode(MyPayTask.PayMode.ORDER);
			payTask.setPayLisenter(new MyPayTask.PayLisenter() {
				
				@Override
				public void success() {
					showMsgByDialog("支付成功");
				}
				
				@Override
				public void processing() {
					
				}
				
				@Override
				public void netIsWrong() {
					
				}
				
				@Override
				public void fail() {
					
				}
				
				@Override
				public void cancel() {
					
				}
			});
			
			break;
		case 288:
			// 订单支付
			if (code == 1) {
				Toast.makeText(getActivity(), "订单支付成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				showMsgByDialog(responseJson.getMsg());
			}
			break;
		}
	}

	/**
	 * 更换token
	 */
	private void updateToken() {
		if (spUserInfo.isLogined()) {
			Requests.requestUpdateToken(getActivity(), this, spUserInfo.getUserId());
		}
	}

	/**
	 * 更新首页下方的广告
	 */
	private void refreshBanners(final List<BannerInfo> infos) {
        // infos must not be null. An empty list becomes one default image with a blank title, so
        // the pager never has zero pages after a refresh.
        int size = infos.size();

		mViews.clear();
		if (size == 0) {
			ImageView imageView = createBannerImage();
			imageView.setImageBitmap(mBannerDefaultBitmap);
			mViews.add(imageView);
			mBannerTitleTV.setText("");
			
			mBannerAdaptor.notifyDataSetChanged();
		} else {
			for (int i = 0; i < size; i++) {
				ImageView imageView = createBannerImage();
				final BannerInfo info = infos.get(i);
				// A tap opens StoreDetailActivity, passing the banner's operateContent as the
				// store id.
				imageView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					//传入餐厅id，跳到对应的餐厅
    					Intent intentAd = new Intent(getActivity(), StoreDetailActivity.class);
    					intentAd.putExtra("intentkey_int_storeId", info.getOperateContent());
    					getActivity().startActivity(intentAd);
    				}
                });
				// Loads the image asynchronously; the page appears first with its white
				// background.
				mFinalBitmap.display(imageView, info.getUrl());
				mViews.add(imageView);
				// These three calls repeat on every pass of the loop. The state after the last
				// pass is what shows: the full list, page 0 selected, blank title.
				mBannerAdaptor.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
				setBannerTitle(0);
			}
		}

		// Auto-scroll needs at least two pages. With one page, or only the default image, any
		// pending step is removed.
		if (size >= 2) {
			startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	/**
	 * 创建一个ImageView 实现用于填充ViewPager
	 */
	private ImageView createBannerImage() {
		ImageView imageView = new ImageView(getActivity());
      	imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      	imageView.setBackgroundColor(getResources().getColor(R.color.white));
      	// FIT_XY stretches the image to fill the page regardless of its aspect ratio.
      	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      	return imageView;
	}
	
	private void setBannerTitle(int position) {
		 // The title is cleared whatever the position, so banner titles always show blank.
		 mBannerTitleTV.setText("");
	}

	private void startAutoScroll() {
		// The flag stops a second message chain from starting while one is already queued. The
		// first step waits 3 seconds, later steps 5.
		if (!mIsAutoScroll) {
			mIsAutoScroll = true;
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	private void stopAutoScroll() {
        // Clearing the flag and removing the what-0 messages ends the chain, so the next
        // startAutoScroll can begin a new one.
        mIsAutoScroll = false;
        if(mHandler != null){
        	mHandler.removeMessages(0);	
        }
        
	}

	@Override
    public void onPause() {
		super.onPause();
		stopAutoScroll();
    }

    @Override
    public void onResume() {
		super.onResume();
		startAutoScroll();
    }
    

}
