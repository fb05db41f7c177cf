/*
 * Shows one restaurant's details and newest comments, and starts its online services: reservation,
 * dine-in ordering, takeout and queueing. Intent extras give the store id and, optionally, an
 * auto-skip type and a preset desk. onCreate and onResume fire async requests whose answers come
 * back through onRefresh, switched on task id. A loaded restaurant fills the views, disables the
 * services it lacks and starts a desk-occupancy check. That response, a desk QR scan or the
 * order-choice screen's result then leads to autoSkip, which opens dish ordering or the queue. The
 * fields restaurant, isOnline, presetDeskId, orderOperationType and orderCode carry the state
 * along that path.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.ItemComment;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.ShopComments;
import com.evsaria.u.model.successfulOrder;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.util.sp.SPUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends TitleActivity implements OperationType {
	@ViewInject(id = R.id.shop_star)
	private RatingBar averageBar;
	@ViewInject(id = R.id.newest_comment)
	private LinearLayout shopComment;
	@ViewInject(id = R.id.total_comment)
	private TextView totalComments;
	@ViewInject(id = R.id.average_star)
	private TextView averageStar;
	@ViewInject(click = "onFClick", id = R.id.more_comment)
	private Button moreComment;
	@ViewInject(id = R.id.store_device_online_state)
	private TextView tvDeviceOnlineState;
    @ViewInject(click = "onFClick",id = R.id.storedetail_ll_reserve)
    private LinearLayout llReserve;
    @ViewInject(click = "onFClick",id = R.id.storedetail_ll_orderdish)
    private LinearLayout llOrderDish;
    @ViewInject(click = "onFClick",id = R.id.storedetail_ll_takeout)
    private LinearLayout llTakeOut;
    @ViewInject(click = "onFClick",id = R.id.storedetail_ll_queue)
    private LinearLayout llQueue;
    @ViewInject(click = "onFClick",id = R.id.storedetail_btn_online)
    private Button btnOnline;
    @ViewInject(click = "onFClick",id = R.id.storedetail_btn_phone)
    private Button btnPhone;
	
	@ViewInject(id = R.id.storedetail_img_show)
	private ImageView imgStore;
    @ViewInject(click = "onFClick",id = R.id.storedetail_btn_dish)
    private Button btnDish;
    /**
     * Not injected like the other views: initView takes it from the title bar's right-side images
     * at index 1.
     */
    private ImageView imgCollect;
    @ViewInject(id = R.id.storedetail_txt_name)
    private TextView txtName;
    @ViewInject(id = R.id.storedetail_txt_procount)
    private TextView txtProCount;
    @ViewInject(id = R.id.storedetail_txt_describle)
    private TextView txtDescrible;
    @ViewInject(click = "onFClick",id = R.id.storedetail_txt_address_tag)
    private TextView txtMap;
    @ViewInject(id = R.id.storedetail_txt_address)
    private TextView txtAddress;
    @ViewInject(id = R.id.storedetail_txt_phone)
    private TextView txtPhone;
    @ViewInject(click = "onFClick",id = R.id.storedetail_txt_phone_tag)
    private TextView txtCall;
    @ViewInject(id = R.id.storedetail_img_orderdish)
    private ImageView imgOrderDish;
    @ViewInject(id = R.id.storedetail_img_reserve)
    private ImageView imgReserve;
    @ViewInject(id = R.id.storedetail_img_queue)
    private ImageView imgQueue;
    @ViewInject(id = R.id.storedetail_img_takeout)
    private ImageView imgTakeOut;
    @ViewInject(id = R.id.storedetail_ll_operation)
    private LinearLayout llOperation;  
    
    
    //操作类型 ：预定/排队/点餐/外卖
    private int operationCate = -1;
	/**
	 * Request code for the desk QR scanner; its result is matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_SCANNER_DESK = 0x42;
	/**
	 * Request code for the screen where the user picks how to join a desk that already has orders;
	 * its result is matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_ADD_OR_MERGE = 0x58;

    
    
    private Restaurant restaurant;
    private SPUserInfo spUserInfo;
    /**
     * Set to true only by a device-state reply with code 1 and never set back to false here;
     * onLineOperation and autoSkip refuse to proceed while it is false.
     */
    private boolean isOnline;

    /**
     * Read from the intent in initData; 0 when the extra is absent.
     */
    private int storeId;
    public static final String INTENTKEY_INT_STOREID = "intentkey_int_storeId";
    
    private FinalBitmapM finalBitmapM;
    
    /**
     * 0 when the desk has no order and 1 when the current user already has an order there, with
     * orderCode then holding it. The order-choice screen may also return another value. It is
     * forwarded to the dish list in autoSkip.
     */
    private int orderOperationType=0;
    
    /**
     * -1 means no automatic jump; autoSkip acts only on 2 (dish ordering) and 4 (queue). Tapping
     * order-dish sets it to 2.
     */
    private int autoType = -1;
    /**
     * -1 means no desk is known yet, so order-dish asks for a QR scan first.
     */
    private int presetDeskId = -1;
    private int orderedChoiceId;
    
    private String orderCode;
    /**
     * initData overwrites this with getStringExtra, which yields null rather than "" when the
     * extra is missing.
     */
    private String presetDeskName = "";
    
    public static final String KEY_ORDERED_LIST = "ordered_list";
	public static final String KEY_ORDER_OPERATION_TYPE = "order_operation_type";
	public static final String INTENTKEY_INT_AUTOSKIP_TYPE = "intentkey_int_autoskip_type";
	public static final String INTENTKEY_INT_PRESETDESKID = "intentkey_int_presetdeskid";
	public static final String INTENTKEY_INT_PRESETDESKNAME = "intentkey_int_presetdeskname";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_storedetail);
		super.onCreate(savedInstanceState);
        // spUserInfo and storeId are read after super.onCreate, so initData must have set them by
        // then. Otherwise the first call has no user reader and both calls target store 0.
        Requests.requestStoreDetail(context, refresh,spUserInfo.getUserId(), storeId);
        Requests.getComments(storeId,3,1, refresh, context);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-asked on every resume; the reply is handled under task 164 in onRefresh.
		Requests.requestStoreDeviceOnlineState(context, refresh,storeId);
	}
	@Override
	protected void initData() {
		super.initData();
        spUserInfo=new SPUserInfo(context);
		finalBitmapM=FinalBitmapM.createDefault(context);
	    // Missing extras leave storeId at 0 and autoType and presetDeskId at their -1 defaults.
	    storeId=getIntent().getIntExtra(INTENTKEY_INT_STOREID, 0);
	    autoType=getIntent().getIntExtra(INTENTKEY_INT_AUTOSKIP_TYPE, autoType);
	    presetDeskId=getIntent().getIntExtra(INTENTKEY_INT_PRESETDESKID, presetDeskId);
	    presetDeskName=getIntent().getStringExtra(INTENTKEY_INT_PRESETDESKNAME);
	}
	@Override
	protected void initView() {
		super.initView();
		// Index 1 is the second image set below, the collect icon; index 0, the share icon, is
		// handled in onClickRightIBtn.
		imgCollect=(ImageView) findTitleRightViewByIndex(1);
		setTitleCenterTxt(getResources().getString(R.string.title_storedetail));
		showTitleIBtnLeft();
		showTitleImgRights(new int[] { R.drawable.title_icon_share, R.drawable.title_icon_collect});
	}
	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}
	@Override
	public void onClickRightIBtn(int ibtnIndex, View v) {
		super.onClickRightIBtn(ibtnIndex, v);
		switch (ibtnIndex) {
		case 0:
			//分享
			if(restaurant==null) break;
			   // Any app that accepts ACTION_SEND with text/plain can receive the share. The text
			   // fills the share template with name, address and restaurant id, in that order.
			   Intent intent=new Intent(Intent.ACTION_SEND);
			   intent.setType("text/plain");
			   intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.storedetail_txt_sharetitle));
			   intent.putExtra(Intent.EXTRA_TEXT,String.format(getString(R.string.storedetail_format_sharecontent), restaurant.getRestaurantName(),restaurant.getAddress(),restaurant.getRestaurantId()));
			   startActivity(intent);
			break;
		case 1:
			//收藏
			if(spUserInfo.getUserId()>0){
				 if(restaurant==null) break;
				 if(restaurant.getIscollect()>0){
					     //取消收藏
				    	Requests.requestCancelCollectStore(context, refresh, spUserInfo.getUserId(), restaurant.getRestaurantId());
				 }else{
					   //收藏请求  
					    Requests.requestCollectStore(context, refresh, spUserInfo.getUserId(), restaurant.getRestaurantId());
				}		
			}else{
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.storedetail_ll_reserve:
			//线上预定
			operationCate=1;
			onLineOperation();
			break;
		case R.id.storedetail_ll_takeout:
			//线上外卖
			operationCate=3;
			onLineOperation();
			break;
		case R.id.storedetail_ll_orderdish:
			//线上点餐
			operationCate=2;
			onLineOperation();
			break;
		case R.id.storedetail_ll_queue:
			//线上排号
			operationCate=4;
			onLineOperation();
			break;
		case R.id.storedetail_btn_phone:
			//拨号
			showDialogConfirmCall();
			break;
		case R.id.storedetail_txt_address_tag:
			//地图
			if(restaurant==null) break;
            Intent intentMap=new Intent(context,MapShowPointAcivity.class);
            intentMap.putExtra(MapShowPointAcivity.INTENTKEY_STRING_LAT,restaurant.getLatitude());
            intentMap.putExtra(MapShowPointAcivity.INTENTKEY_STRING_LNG, restaurant.getLongitude());
            startActivity(intentMap);
			break;
		case R.id.storedetail_txt_phone_tag:
			//电话
			showDialogConfirmCall();
			break;
		case R.id.storedetail_btn_dish:
			if(restaurant==null) break;
	        Intent intentDish=new Intent(context,DishListActivity.class);
	        // Opens the dish list only for browsing: the order flag is false here, while the
	        // takeout and dine-in paths pass true.
	        intentDish.putExtra("intentkey_restaurant",restaurant);
	        intentDish.putExtra("intentKey_boolean_isOrderDish",false);
	        startActivity(intentDish);
			break;
			
			case R.id.more_comment:
				// 查看更多评论
				if(restaurant==null) break;
				Intent in = new Intent(this, CommentListActivity.class);
				// The comment list receives only the restaurant id, under the key "rid".
				in.putExtra("rid", restaurant.getRestaurantId());
				startActivity(in);
			
				break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// Every task id expects a ResponseJson as the first parameter; its code is read once and
		// then used per case.
		ResponseJson responseJson = (ResponseJson) params[0];
		int code = responseJson.getCode();
		switch (taskId) {
			
			case 1020:
				// Only code 1 carries comments to parse; other codes leave the comment area
				// unchanged.
				if (code == 1) {
					// 不为空
					ShopComments comment = JsonUtil.getShopComments(responseJson.getResult());
					fillNewComments(comment);
				}
				
				break;
			
			
		case 161:
			try {
				// Only the first parsed restaurant is used. A parse failure or an empty list
				// leaves restaurant as it was, is shown as a toast and skips the rest of this case.
				restaurant = JsonUtil.getListByJsonString(responseJson.getResult(), Restaurant.class).get(0);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
				break;
			}
			// Reached only after a successful parse. The occupancy check uses presetDeskId as it
			// stands, which may still be -1 when no desk was given.
			if (restaurant != null) {
				showViewContent(restaurant);
				
				Requests.JudgeDeskIsOccupy(context, refresh, storeId, presetDeskId);
			   
			}
			break;
		case 162:
			Toast.makeText(context, "收藏餐厅成功！", Toast.LENGTH_SHORT).show();
			// Setting the flag to 1 makes the next tap on the collect icon send a cancel request.
			restaurant.setIscollect(1);
			imgCollect.setImageResource(R.drawable.title_icon_collect_press);
			break;
		case 163:			
			// The cancel reply shows no toast. It resets the flag to 0, so the next tap collects
			// again.
			imgCollect.setImageResource(R.drawable.title_icon_collect);
			restaurant.setIscollect(0);
			break;
		case 164:
			// Code 1 means online, 7 offline and 0 unknown; any other code leaves the label as it
			// was. Because only code 1 touches isOnline, an earlier true stays true after a later
			// 7.
			if(code==1){
				tvDeviceOnlineState.setText("设备在线");
				isOnline=true;
			}else if(code==7){
	 		    tvDeviceOnlineState.setText("设备不在线");
			}else if(code==0){
	 		    tvDeviceOnlineState.setText("设备状态未知");
			}
			break;
		case 11215:
			// Code 1: the desk already has orders. If one belongs to this user, its code is reused
			// and orderOperationType becomes 1. Otherwise the user picks add or merge in
			// OrderedDishesForTableActivity. Code 2: the desk is free and a new order starts with
			// type 0. Example: orders for members 7 and 9 with user 9 give orderOperationType 1
			// and member 9's order code.
			if(code==1){
			    List<successfulOrder> orderList=getSuccessfulOrderListByJsonStr(responseJson.getResult());
			    // null here means the JSON could not be parsed, not that the desk is empty.
			    if(orderList==null){
			    	Toast.makeText(context, "请求失败，请重新提交！", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    successfulOrder order=findOrderOfUser(orderList, spUserInfo.getUserId());
			    if(order!=null){
			    	//已点餐的用户
			    	orderOperationType=1;
			    	orderCode=order.getOrderCode();
			    	
			    	autoSkip(autoType);
			    }else{
			    	Intent in=new Intent(this, OrderedDishesForTableActivity.class);		
					in.putExtra(KEY_ORDERED_LIST, (Serializable)orderList);
					in.putExtra("type", 0);			
					startActivityForResult(in, REQUEST_CODE_ADD_OR_MERGE);
			    }
			}else if(code==2){
				//该桌未点餐
				orderOperationType=0;
				autoSkip(autoType);
			}else if(code==0){
				Toast.makeText(context, "请求失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * getPic() holds comma-separated URLs and only the first is shown; for example, "a.jpg,b.jpg"
	 * shows a.jpg. The mobile-data setting is passed along to the image loader.
	 */
	private void showViewContent(Restaurant restaurant) {
		//显示图片
		List<String>listPicUrls=StringUtil.getStringListByString(restaurant.getPic(), ",");
	    if(!ListUtil.isNullOrEmpty(listPicUrls)){
	    	finalBitmapM.display(imgStore, listPicUrls.get(0),new SPSetting(context).isLoadImageInMobile());
	    }
	    
		//餐厅名字
		txtName.setText(restaurant.getRestaurantName());
		
		//菜品总数
		txtProCount.setText(String.format(getResources().getString(R.string.storedetail_fomart_procount), restaurant.getCommodityCount()));
		
		//餐厅地址
	    txtAddress.setText(restaurant.getAddress());
	    
	    //餐厅固定电话
	    txtPhone.setText(restaurant.getDinnerTel());
	    
	    //餐厅描述
	    txtDescrible.setText(restaurant.getRemark());
	    
	    //餐厅收藏
	    imgCollect.setImageResource(restaurant.getIscollect()>0?R.drawable.title_icon_collect_press:R.drawable.title_icon_collect);
	    
	    //check支持的业务
	    checkSupport(restaurant);

	}
	
    /**
     * Each service stays enabled only when its flag equals 1; a state other than 1 disables dish
     * ordering. Views are only ever disabled here, never re-enabled, so a later reload with a flag
     * turned on leaves that entry disabled.
     */
    private void checkSupport(Restaurant restaurant){
		   if(restaurant.getState()!=1){
			   llOrderDish.setEnabled(false);
			   imgOrderDish.setImageResource(R.drawable.main_icon_orderdish_invalid);
		   }
		   if(restaurant.getIsBook()!=1){
			   llReserve.setEnabled(false);
			   imgReserve.setImageResource(R.drawable.main_icon_reserve_invalid);
		   }
		   if(restaurant.getIsOutSale()!=1){
			   llTakeOut.setEnabled(false);
			   imgTakeOut.setImageResource(R.drawable.main_icon_takeout_invalid);
		   }
		   if(restaurant.getIsArranging()!=1){
			   llQueue.setEnabled(false);
			   imgQueue.setImageResource(R.drawable.main_icon_queue_invalid);
		   }
	}
	/**
	 * Checks run in order: logged in, then device online, then restaurant loaded. Failing the
	 * first opens login and failing the second shows a toast. A missing restaurant does nothing.
	 */
	private void onLineOperation(){
		//判断是否登录
		if(!spUserInfo.isLogined()){
			Intent intentLogin=new Intent(context, LoginActivity.class);
			startActivity(intentLogin);
		}else if(!isOnline){
			Toast.makeText(context, "商家设备不在线",Toast.LENGTH_SHORT).show();
		}else{
			if(restaurant!=null){
			   switch(operationCate){
			   case 1:
			        Intent intentOnLineReserve=new Intent(context,CommitInfoActivity.class);
			    	intentOnLineReserve.putExtra("intentKey_restaurant",restaurant);
			        intentOnLineReserve.putExtra("intentkey_int_operationtype",1);
			        startActivity(intentOnLineReserve);
			        break;
			   case 2:
				   // Setting autoType to 2 makes the later occupancy reply, scan result or
				   // order-choice result continue into dish ordering through autoSkip.
				   autoType=2;
				   if(presetDeskId<0){
					   //提示扫描
					   Intent intentScan=new Intent(context,ScannerActivity.class);
					   intentScan.putExtra("intentkey_boolean_isbackresult", true);
					   intentScan.putExtra("hint", "扫描桌号后继续，请扫描桌号");
					   startActivityForResult(intentScan, REQUEST_CODE_SCANNER_DESK);
					   // Returns before the occupancy check; onActivityResult makes that check
					   // once a matching desk has been scanned.
					   return;
				   }
				   Requests.JudgeDeskIsOccupy(context, refresh, storeId, presetDeskId);
				   break;
			   case 4:
				   checkToQueue();
				   break;
			   case 3:
			        Intent intentOnLineOut=new Intent(context,DishListActivity.class);
			    	intentOnLineOut.putExtra("order_type",1);
			    	intentOnLineOut.putExtra("intentKey_boolean_isOrderDish",true);
			    	intentOnLineOut.putExtra("intentkey_restaurant",restaurant);
			        startActivity(intentOnLineOut);
					break;
			   }
			}
		}
	}
	
	 @Override
		protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A type of -1 means the choice screen returned no choice and nothing happens. A
			// returned code replaces orderCode only when non-empty, otherwise the earlier code is
			// kept.
			if (requestCode == REQUEST_CODE_ADD_OR_MERGE) {
				// 返回的添加也合桌结果
				if (data != null) {
					int type = data.getIntExtra(KEY_ORDER_OPERATION_TYPE, -1);
					if (type != -1) {
						this.orderOperationType=type;
						String code=data.getStringExtra("intentkey_int_ordercode");
						if(code!=null && !code.equals("")){
							this.orderCode=code;
						}
						autoSkip(autoType);
					}
				}
			} else if (data != null && requestCode == REQUEST_CODE_SCANNER_DESK
					&& resultCode == Activity.RESULT_OK) {
				//取桌号
				int storeId=data.getIntExtra("intentkey_int_storeId", 0);
				if(storeId!=restaurant.getRestaurantId()){
					Intent intentScan=new Intent(context,ScannerActivity.class);
					intentScan.putExtra("intentkey_boolean_isbackresult", true);
					intentScan.putExtra("hint", "该商家没有该桌号，请重新扫描桌号");
					startActivityForResult(intentScan, REQUEST_CODE_SCANNER_DESK);
				}else{
					// The QR content must be a decimal integer, or Integer.parseInt throws
					// NumberFormatException.
					presetDeskId=Integer.parseInt(data.getStringExtra("intentbackkey_string_qrcontent"));
					presetDeskName=data.getStringExtra("intentbackkey_string_qrcontent_deskname");
					Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), presetDeskId);
				}
			}
		}
    /**
     * Returns silently before the restaurant loads. Confirming sends ACTION_CALL, which places the
     * call directly instead of opening the dialer.
     */
    private void showDialogConfirmCall(){
    	if(restaurant==null) return;
    	new AlertDialog.Builder(context).setTitle("拨打电话 ").setMessage(String.format(getString(R.string.dialog_format_confirmcall), restaurant.getDinnerTel())).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                Intent intentCall=new Intent();
                intentCall.setAction(Intent.ACTION_CALL);
                intentCall.setData(Uri.parse("tel:"+restaurant.getDinnerTel()));
				startActivity(intentCall);
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).show();
    }
	
	/**
	 * Each comment adds a new row to shopComment and nothing is removed first, so a second call
	 * would append more rows. getCommentNumber() serves as the average star value. Each comment's
	 * star string is parsed as a float, so "4.5" shows four and a half stars.
	 */
	private void fillNewComments(ShopComments comment) {
		totalComments.setText(String.format(
				getResources().getString(R.string.total_comment), comment.getTotal()));
		            
		averageStar.setText(String.format(getResources().getString(R.string.star_level),comment.getCommentNumber()));
		averageBar.setRating(comment.getCommentNumber());
		
		for(ItemComment cmt:comment.getComment()){
			View view = LayoutInflater.from(context).inflate(R.layout.item_list_comment,null);
			TextView uname =(TextView) view.findViewById(R.id.comment_uname);
			uname.setText(cmt.getUserName());
			TextView time =(TextView) view.findViewById(R.id.comment_ctime);
			time.setText(cmt.getAddTime());
			RatingBar bar =(RatingBar) view.findViewById(R.id.comment_bar);
			bar.setRating(Float.parseFloat(cmt.getCommentStar()));
			TextView content = (TextView) view.findViewById(R.id.comment_content);
			content.setText(cmt.getCommentContent());
			shopComment.addView(view);
		}
		moreComment.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The parameter shadows the field; only 2 and 4 act, so -1 does nothing. isOnline is checked
	 * again because this runs later, from async and activity results.
	 */
	private void autoSkip(int autoType){
		if(!isOnline){
			Toast.makeText(context, "商家设备不在线",Toast.LENGTH_SHORT).show();
		}else{
			switch(autoType){
			case 2:
				operationCate=2;
				Intent intentOnLineOrder=new Intent(context,DishListActivity.class);
				intentOnLineOrder.putExtra("intentKey_boolean_isOrderDish",true);
				intentOnLineOrder.putExtra("intentkey_restaurant", restaurant);
				intentOnLineOrder.putExtra("intentkey_int_operationtype",2);
				intentOnLineOrder.putExtra(KEY_ORDER_OPERATION_TYPE, orderOperationType);
				intentOnLineOrder.putExtra(INTENTKEY_INT_PRESETDESKID, presetDeskId);
				intentOnLineOrder.putExtra("intentkey_int_ordercode", orderCode);
				intentOnLineOrder.putExtra(INTENTKEY_INT_PRESETDESKNAME, presetDeskName);
				startActivity(intentOnLineOrder);
				break;
			case 4:
				operationCate=4;
				checkToQueue();
				break;
			}
		}
	}
	/**
	 * Does no login or device check itself; each caller has already checked isOnline.
	 */
	private void checkToQueue() {
		Intent intentOnLineQueue=new Intent(context,QueueActivity.class);
        intentOnLineQueue.putExtra("intentKey_restaurant",restaurant);
        startActivity(intentOnLineQueue);
		
	}
	/**
	 * Builds one order per array element with its dishes. It returns null on any JSONException,
	 * for example when the text is not an array or an element lacks "dishlist". An empty memberId
	 * leaves the order's member id unset. A missing price becomes the string "NaN", since
	 * optDouble returns NaN.
	 */
	private List<successfulOrder> getSuccessfulOrderListByJsonStr(String jsonStr){
		List<successfulOrder> list;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonStr);
			int len=jsonArray.length();
			list=new ArrayList<successfulOrder>(len);
			for(int i=0;i<len;i++){
				successfulOrder order=new successfulOrder();
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				order.setOrderCode(jsonObject.optString("orderCode"));
				order.setAddTime(transformDate(jsonObject.optString("addTime")));
			    order.setUserName(jsonObject.optString("userName"));
			    String memberId=jsonObject.optString("memberId");
			    if(memberId!=null && !memberId.equals("")){
					order.setMemberId(Integer.parseInt(memberId));
	            }
				JSONArray dishList=jsonObject.getJSONArray("dishlist");
				int dishListLen=dishList.length();
	            for(int j=0;j<dishListLen;j++){
	            	   Dish dish=new Dish();
				       JSONObject dishJson=dishList.getJSONObject(j);
				       dish.setDishId(dishJson.optInt("dishId"));
				       dish.setPic(dishJson.optString("pic"));
				       dish.setDishName(dishJson.optString("dishName"));
				       dish.setPrice(String.valueOf(dishJson.optDouble("price")));
				       dish.setUnitCode(dishJson.optString("num"));
				       dish.setUnitCodename(dishJson.optString("uncodeName"));
				       dish.setState(dishJson.optString("dishStateName"));
				       order.getDishlist().add(dish);
				}
	            list.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
	    return list;	
	}
   /**
    * Returns the first order whose member id equals userId, or null when none does.
    */
   private successfulOrder findOrderOfUser(List<successfulOrder> list,int userId){
	   for(successfulOrder order:list){
		   if(order.getMemberId()==userId){
			   return order;
		   }
	   }
	   return null;
   }
   /**
    * null or empty gives "". For a 19-character value, substring(5, 16) keeps the 11 characters
    * between the first five and the last three. A non-empty value needs at least eight characters.
    */
   private String transformDate(String date){
        return date!=null && !date.equals("")?date.substring(5, date.length()-3):"";
    }
}
