/*
 * Builds and sends the app's HTTP API calls, one static method per server endpoint, with no fields
 * and so no state shared between calls. Each method copies its arguments into a fresh HashMap
 * under the exact keys the endpoint expects. It then creates an FHttpRequest from the caller's
 * Context, the Refresh callback, an integer task id, a URL built on a base string inherited from
 * Constants, and the map. Some methods then set loading or failure flags or an attach map, and
 * every method calls request() as its last step. A few methods also rework Dish objects or convert
 * time strings before anything is sent.
 */
package com.evsaria.u.logic;

import android.content.Context;

import com.evsaria.u.i.Constants;
import com.evsaria.u.model.CommitInfo;
import com.evsaria.u.model.Contact;
import com.evsaria.u.model.ContactDetail;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.DishOrdered;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 网络请求
 */
public class Requests extends Constants {

	// ---------------------------------登陆和注册-------------------
	/**
	 * 更新Token
	 * @param userMId
	 */
	public static void requestUpdateToken(Context cxt, Refresh refresh, int userMId) {
		// The member id goes out under the lower-case key memberid. Other endpoints spell it mid
		// or memberId, and HashMap keys are case-sensitive, so each endpoint's exact spelling must
		// be kept.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 106, API_URL + "GetToken.ashx", mapParams);
		// Unlike requestLogin, this call passes false to setShowDiaLoading and true to
		// setFialReturn. As everywhere in this class, the setters run before request(), the final
		// call.
		fHttpRequest.setShowDiaLoading(false);
		fHttpRequest.setFialReturn(true);
		fHttpRequest.request();
	}

	/**
	 * 登陆操作
	 * 
	 * @param userAccount
	 * @param userPassWordMD5
	 */
	public static void requestLogin(Context cxt, Refresh refresh, String userAccount, String userPassWordMD5) {
		// The password is sent exactly as the caller passes it under loginPass; no hashing or
		// other transformation happens in this method.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("loginName", userAccount);
		mapParams.put("loginPass", userPassWordMD5);
		// None of the FHttpRequest setters are called here, so whatever defaults FHttpRequest has
		// apply to the login call.
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 101, API_URL + "login.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取注册验证码
	 * 
	 * @param userPhoneNum
	 * @param userAuthMId
	 */
	public static void requestRegisterAuthCode(Context cxt, Refresh refresh, String userPhoneNum, int userAuthMId) {
		// userAuthMId is sent under memberId. requestRegister sends the same key, so one
		// registration flow passes the same value to both calls.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phone", userPhoneNum);
		mapParams.put("memberId", userAuthMId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 111, API_URL + "registerphoneverify.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 上传注册数据
	 * 
	 * @param userPhoneNum
	 * @param userAuthCode
	 * @param userAccount
	 * @param userPswdMD5
	 * @param userPayPswdMD5
	 * @param userAuthMId
	 */
	public static void requestRegister(Context cxt, Refresh refresh, String userPhoneNum, String userAuthCode, String userAccount, String userPswdMD5,
			String userPayPswdMD5, int userAuthMId) {
		// register.ashx receives six fields: the code from requestRegisterAuthCode under
		// verification, the account under name, and both passwords as passed in, without hashing
		// here.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phone", userPhoneNum);
		mapParams.put("verification", userAuthCode);
		mapParams.put("name", userAccount);
		mapParams.put("passWord", userPswdMD5);
		mapParams.put("payPass", userPayPswdMD5);
		mapParams.put("memberId", userAuthMId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 112, API_URL + "register.ashx", mapParams);
		fHttpRequest.request();
	}

	//-----------------------找回密码-------------------------------------------
	/**
	 * 获取找回密码验证码
	 * 
	 * @param userPhone
	 */
	public static void requestFindPswdAuthCode(Context cxt, Refresh refresh, String userPhone) {
		// retrievePassword.ashx serves both recovery steps. Here state 1 asks for a code for tel;
		// requestFindPswd sends state 2 with the code and the new password.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("tel", userPhone);
		mapParams.put("state", 1);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 113, API_URL + "retrievePassword.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 上传找回数据
	 * 
	 * @param userPhone
	 * @param userAuthCode
	 * @param userNewPswdMD5
	 * @param userMId
	 */
	public static void requestFindPswd(Context cxt, Refresh refresh, String userPhone, String userAuthCode, String userNewPswdMD5, int userMId) {
		// This uses the same endpoint and tel key as requestFindPswdAuthCode but adds state 2,
		// code, newpassword and memberid. Task id 114 rather than 113 keeps the two replies apart.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("tel", userPhone);
		mapParams.put("code", userAuthCode);
		mapParams.put("newpassword", userNewPswdMD5);
		mapParams.put("memberid", userMId);
		mapParams.put("state", 2);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 114, API_URL + "retrievePassword.ashx", mapParams);
		fHttpRequest.request();
	}

	// ---------------------------------美食页列表-------------------
	/**
	 * 获取分类信息数据 0：地区 1：菜系 2：分类
	 * 
	 * @param infoType
	 * @param cityName
	 */
	public static void requestConditionInfo(Context cxt, Refresh refresh, int infoType, String cityName) {
		// infoType is 0 for area, 1 for cuisine and 2 for category per the doc comment. It is sent
		// in the request map and again, on its own, in a separate attach map.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", infoType);
		mapParams.put("city", cityName);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("type", infoType);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 131, API_URL + "getConditionInfo.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		// The loading flag is turned off here, as it is for the store list call that usually
		// follows.
		fHttpRequest.setShowDiaLoading(false);
		fHttpRequest.request();
	}

	/**
	 * 获取外卖页和美食列表数据
	 * 
	 * @param type
	 *            0：为美食列表 1:为外卖列表
	 * @param mRealLatitude
	 * @param mRealLongitude
	 * @param area
	 * @param cookingName
	 * @param restaurantName
	 * @param key
	 * @param curPageIndex
	 */
	public static void requestListStore(Context cxt, Refresh refresh, int type, String mRealLatitude, String mRealLongitude, String area,
			String cookingName, String restaurantName, String key, int curPageIndex) {
		// Type 0 requests the food list and 1 the takeout list. pageSize is fixed at 20, so
		// curPageIndex is the only paging input the caller controls.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", type);
		mapParams.put("area", area);
		mapParams.put("latitude", mRealLatitude);
		mapParams.put("longitude", mRealLongitude);
		mapParams.put("cookingName", cookingName);
		// restaurantName travels under the key desc, not a name key, while key is sent under key.
		mapParams.put("desc", restaurantName);
		mapParams.put("pageIndex", curPageIndex);
		mapParams.put("key", key);
		mapParams.put("pageSize", 20);

		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		// The attach map holds only type and is a separate HashMap from mapParams, so changing one
		// does not touch the other.
		mapAttach.put("type", type);

		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 132, API_URL + "getmenuList.ashx", mapParams);
		fHttpRequest.setShowDiaLoading(false);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}

	// -----------------------------------------餐馆详情-------------------------------------
	/**
	 * 拉取商家详情
	 * 
	 * @param cxt
	 * @param restaurantMId
	 * @param restaurantId
	 */
	public static void requestStoreDetail(Context cxt, Refresh refresh, int restaurantMId, int restaurantId) {
		// mid and merId carry two different caller-supplied ids, restaurantMId and restaurantId,
		// and their order in the signature matters.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", restaurantMId);
		mapParams.put("merId", restaurantId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 161, API_URL + "getrestaurantinfo.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取商家设备在线状态
	 * 
	 * @param cxt
	 * @param refresh
	 * @param storeId
	 */
	public static void requestStoreDeviceOnlineState(Context cxt, Refresh refresh, int storeId) {
		// This endpoint uses API_URL2 rather than API_URL. Both bases come from Constants, which
		// this class extends, so they are used unqualified.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantId", storeId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 164, API_URL2 + "GetEvsaRiaOnline.ashx", mapParams);
		fHttpRequest.request();
	}

	// -----------------------------------------我的页--------------------------
	/**
	 * 收藏餐厅上传数据
	 * 
	 * @param userMId
	 * @param storeId
	 */
	public static void requestCollectStore(Context cxt, Refresh refresh, int userMId, int storeId) {
		// requestCancelCollectStore sends the identical mid and restaurantId pair to
		// deleteshops.ashx; only the URL and the task id, 162 versus 163, differ.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("restaurantId", storeId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 162, API_URL + "collectionofshops.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 取消收藏餐厅上传数据
	 * 
	 * @param userMId
	 * @param storeId
	 */
	public static void requestCancelCollectStore(Context cxt, Refresh refresh, int userMId, int storeId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("restaurantId", storeId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 163, API_URL + "deleteshops.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 商家招牌菜列表
	 * 
	 * @param cxt
	 * @param refresh
	 * @param storeId
	 */
	public static void requestDishList(Context cxt, Refresh refresh, int storeId, int dishCid, int pageIndex,
			int orderType) {
		// orderType is sent under isOutOnly and dishCid is passed through unchanged. pageSize is
		// fixed at 20, so pageIndex alone moves through results.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("merId", storeId);
		mapParams.put("dishCid", dishCid);
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("isOutOnly", orderType);
		mapParams.put("pageSize", 20);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 181, API_URL + "getfoodisintroducedlist.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 保存预点菜单
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param restaurantId
	 * @param listOrderedDish
	 * @param allPrice
	 */
	public static void requestSaveODish(Context cxt, Refresh refresh, int userMId, int restaurantId, List<Dish> listOrderedDish, double allPrice) {
		// The dish list is turned into a string by DishOrdered.getRequestOrderDishJson before the
		// map is built, and that string is sent as menu.
		String menuDish = DishOrdered.getRequestOrderDishJson(listOrderedDish);
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// deskId is fixed at 0. The URL is the same foodorder.ashx used by requestCommitOrderDish;
		// this call differs by task id 182, the fixed desk and having no remark or payCashType
		// keys.
		mapParams.put("deskId", 0);
		mapParams.put("mid", userMId);
		mapParams.put("merId", restaurantId);
		mapParams.put("menu", menuDish);
		mapParams.put("price", allPrice);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 182, API_URL + "foodorder.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取默认地址，即最近收货地点，下单时需要
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 */
	public static void requestDefaultContact(Context cxt, Refresh refresh, int userMId) {
		// getcontactlist.ashx is shared with requestListContact. Type 1 here fetches the default
		// contact under task 191; type 2 there fetches the whole list under task 201.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("type", 1);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 191, API_URL + "getcontactlist.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取联系人列表
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 */
	public static void requestListContact(Context cxt, Refresh refresh, int userMId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("type", 2);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 201, API_URL + "getcontactlist.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 删除联系人
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param contactId
	 */
	public static void requestDeleteContact(Context cxt, Refresh refresh, int userMId, int contactId) {
		// deletecontact.ashx handles three actions chosen by state. State 1 deletes here, 2 sets
		// the default in requestSetContactDefault and 3 cancels it in requestCancelContactDefault,
		// under task ids 202, 203 and 204.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("contactId", contactId);
		mapParams.put("state", 1);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 202, API_URL + "deletecontact.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 设置联系人默认
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param contactId
	 */
	public static void requestSetContactDefault(Context cxt, Refresh refresh, int userMId, int contactId) {
		// The map matches requestDeleteContact except state 2, so the key set is identical and
		// only the state value changes the action.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("contactId", contactId);
		mapParams.put("state", 2);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 203, API_URL + "deletecontact.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 取消联系人默认
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param contactId
	 */
	public static void requestCancelContactDefault(Context cxt, Refresh refresh, int userMId, int contactId) {
		// State 3 with the same mid and contactId keys cancels the default, the counterpart of
		// state 2 above.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("contactId", contactId);
		mapParams.put("state", 3);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 204, API_URL + "deletecontact.ashx", mapParams);
		fHttpRequest.request();
	}
	
	
	/**
	 * 上传预定店家数据
	 * 
	 * @param userMId
	 * @param reserveInfo
	 */
	public static void requestCommitReserve(Context cxt, Refresh refresh, int userMId, CommitInfo reserveInfo) {
		// reserveInfo must return non-null objects from getRestaurant() and getContact(), because
		// their getters are chained directly. A null there throws NullPointerException before any
		// request is built.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("merId", reserveInfo.getRestaurant().getRestaurantId());
		// The arrival time string is converted to milliseconds by the one-argument
		// TimeUtil.getMillByString, so it must match the pattern that overload parses.
		mapParams.put("bookTime", TimeUtil.getMillByString(reserveInfo.getArriveTime()));
		mapParams.put("repastNum", reserveInfo.getPersonCount());
		mapParams.put("contactMan", reserveInfo.getContact().getName());
		mapParams.put("contactTel", reserveInfo.getContact().getPhone());
		mapParams.put("remark", reserveInfo.getRemark());
		// The desk type id is sent under deskTypeId, the same key requestCommitQueue uses for its
		// queue type.
		mapParams.put("deskTypeId", reserveInfo.getDeskTypeId());
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 192, API_URL + "bookadd.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 提前查询该时段有位的桌子数
	 * 
	 * @param cxt
	 * @param refresh
	 * @param storeId
	 * @param selectString
	 */
	public static void requestFreeCountInTime(Context cxt, Refresh refresh, int storeId, String selectString) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantid", storeId);
		// selectString is converted with the one-argument TimeUtil.getMillByString, as in
		// requestCommitReserve. The result is sent under dataTime with restaurantid spelled in
		// lower case.
		mapParams.put("dataTime", TimeUtil.getMillByString(selectString));
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 196, API_URL + "GetDesksCount.ashx", mapParams);
		// setFialReturn(true) is set for this availability check, as for the token refresh and the
		// order list.
		fHttpRequest.setFialReturn(true);
		fHttpRequest.request();
	}

	/**
	 * 下单外卖
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param restaurantId
	 * @param listOrderedDish
	 * @param deliveryTime
	 * @param outTimes
	 * @param contact
	 * @param allPrice
	 * @param desc
	 */
	public static void requestCommitOut(Context cxt, Refresh refresh, int userMId, int restaurantId, List<Dish> listOrderedDish, String deliveryTime,
			String outTimes, Contact contact, double allPrice, String desc) {
		// Serialization happens first, through the same DishOrdered helper as requestSaveODish, so
		// the list is read before any time parsing below.
		String menuDish = DishOrdered.getRequestOrderDishJson(listOrderedDish);
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("merId", restaurantId);
		mapParams.put("menu", menuDish);
		// Both times use the two-argument TimeUtil.getMillByString with pattern yyyy/MM/dd HH:mm.
		// Each string therefore needs slash-separated year, month and day and a 24-hour hour and
		// minute.
		mapParams.put("useStartTime", TimeUtil.getMillByString(deliveryTime, "yyyy/MM/dd HH:mm"));
		mapParams.put("outTimes", TimeUtil.getMillByString(outTimes, "yyyy/MM/dd HH:mm"));
		// contact must be non-null, since its name, phone and address are read directly and sent
		// as contactMan, contactTel and address.
		mapParams.put("contactMan", contact.getName());
		mapParams.put("contactTel", contact.getPhone());
		mapParams.put("address", contact.getAddress());
		mapParams.put("price", allPrice);
		mapParams.put("remark", desc);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 193, API_URL + "outsale.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 返回工作人员录入桌位是否有效
	 * 
	 * @param cxt
	 * @param refresh
	 * @param storeId
	 * @param tableId
	 */
	public static void JudgeDeskIsOccupy(Context cxt, Refresh refresh, int storeId, int tableId) {
		// restaurantId and tableId are posted to getDishList.ashx on API_URL2 under task id 11215,
		// with default FHttpRequest settings.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantId", storeId);
		mapParams.put("tableId", tableId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 11215, API_URL2 + "getDishList.ashx",
				mapParams);
		fHttpRequest.request();
	}

	/**
	 * 提交点菜订单
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param deskId
	 * @param restaurantId
	 * @param listDishes
	 * @param allPrice
	 * @param remark
	 * @param state
	 *            订单状态。0：默认值。 1：单点菜。 2：直接买单
	 * @param payType
	 *            支付方式
	 */
	public static void requestCommitOrderDish(Context cxt, Refresh refresh, int userMId, int deskId, int restaurantId, List<Dish> listDishes,
			double allPrice, String remark, int state, int payType) {
		// 将所选口味拼接为逗号分隔的字符串
		if (listDishes != null) {
			// Each dish's selected tastes are joined with commas and written back through
			// setTastes. This changes the caller's Dish objects before the list is serialized
			// below. For example, tastes a and b build "a,b," and the final cut leaves "a,b"; an
			// empty taste list stores an empty string.
			String tastes;
			for (Dish dish : listDishes) {
				StringBuilder sb = new StringBuilder();
				List<String> listSelectedTastes = dish.getListSelectedTastes();
				for (String key : listSelectedTastes) {
					sb.append(key).append(",");
				}
				tastes = sb.toString();
				// Only a non-empty result ends in a comma, so the one-character cut is applied
				// only then. Cutting an empty string would throw StringIndexOutOfBoundsException.
				if (tastes != null && !tastes.equals("")) {
					tastes = tastes.substring(0, tastes.length() - 1);
				}
				dish.setTastes(tastes);
			}
		}

		// The range check runs after the taste loop. A state outside 0 to 2 throws
		// IllegalArgumentException only after every dish's tastes have already been rewritten.
		if (state < 0 || state > 2) {
			throw new IllegalArgumentException(" the state value must be in rang 0 to 2");
		}

		// With a null list both the taste loop and serialization are skipped, and menu is put into
		// the map as null.
		String menuDish = null;
		if (listDishes != null) {
			menuDish = DishOrdered.getRequestOrderDishJson(listDishes);
		}
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("deskId", deskId);
		mapParams.put("merId", restaurantId);
		mapParams.put("menu", menuDish);
		mapParams.put("price", allPrice);
		mapParams.put("remark", remark);
		// payType is sent under payCashType whatever the state.
		mapParams.put("payCashType", payType);
		// State is added only when it is 2. For 0 and 1 the map has no state key at all; for
		// example, state 1 and state 0 produce identical parameters.
		if (state == 2) {
			mapParams.put("state", state);
		}

		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 194, API_URL + "foodorder.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 上传排队订单
	 * 
	 * @param cxt
	 * @param refresh
	 * @param memberid
	 *            注册用户帐号
	 * @param merId
	 *            店家id
	 * @param number
	 *            排队人数
	 * @param personName
	 *            点餐人姓名
	 * @param personPhone
	 *            点餐人手机号
	 * @param queueType
	 */
	public static void requestCommitQueue(Context cxt, Refresh refresh, int memberid, int merId, int number, String personName, String personPhone,
			int queueType) {
		// The URL is built on API_URL2 before the map.
		String url = API_URL2 + "shopnumeraladd.ashx";

		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", memberid);
		mapParams.put("merId", merId);
		mapParams.put("name", personName);
		mapParams.put("phone", personPhone);
		// number is the party size, and queueType goes out as deskTypeId.
		mapParams.put("number", number);
		mapParams.put("deskTypeId", queueType);

		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 195, url, mapParams);
		fHttpRequest.request();
	}

	/**
	 * 更新排队状态
	 * 
	 * @param cxt
	 * @param refresh
	 * @param restaurantId
	 * @param rowId
	 */
	public static void requestRefreshQueue(Context cxt, Refresh refresh, int restaurantId, int rowId) {
		// This polls getrowdetails.ashx with the restaurant and the queue row; requestOutQueue
		// sends the same two keys to a different endpoint.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("merId", restaurantId);
		mapParams.put("rowId", rowId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 211, API_URL + "getrowdetails.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 退出排队
	 * 
	 * @param cxt
	 * @param refresh
	 * @param restaurantId
	 * @param rowId
	 */
	public static void requestOutQueue(Context cxt, Refresh refresh, int restaurantId, int rowId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("merId", restaurantId);
		mapParams.put("rowId", rowId);
		// Only rowId is copied into the attach map, so the restaurant id appears in the request
		// parameters alone.
		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		mapAttach.put("rowId", rowId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 212, API_URL + "shopnumeralupdate.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}

	/**
	 * 添加联系人信息
	 * 
	 * @param cxt
	 * @param refresh
	 * @param mid
	 * @param detail
	 */
	public static void requestAddContact(Context cxt, Refresh refresh, int mid, ContactDetail detail) {
		// Type 1 adds a contact. requestEditContact sends type 2 plus contactId to the same
		// endpoint, and both send the detail's address under streetaddress.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", 1);
		mapParams.put("ischecked", detail.getIschecked());
		mapParams.put("mid", mid);
		mapParams.put("name", detail.getName());
		mapParams.put("sex", detail.getSex());
		mapParams.put("phone", detail.getPhone());
		mapParams.put("province", detail.getProvince());
		mapParams.put("city", detail.getCity());
		mapParams.put("area", detail.getArea());
		mapParams.put("streetaddress", detail.getAddress());
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 221, API_URL + "addorupdatecontact.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 更新联系人信息
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param detail
	 */
	public static void requestEditContact(Context cxt, Refresh refresh, int userMId, ContactDetail detail) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", 2);
		// contactId is what separates an edit from an add here; the rest of the keys match
		// requestAddContact.
		mapParams.put("contactId", detail.getContactId());
		mapParams.put("ischecked", detail.getIschecked());
		mapParams.put("mid", userMId);
		mapParams.put("name", detail.getName());
		mapParams.put("sex", detail.getSex());
		mapParams.put("phone", detail.getPhone());
		mapParams.put("province", detail.getProvince());
		mapParams.put("city", detail.getCity());
		mapParams.put("area", detail.getArea());
		mapParams.put("streetaddress", detail.getAddress());
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 222, API_URL + "addorupdatecontact.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取联系人信息
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param contactId
	 */
	public static void requestContactDetail(Context cxt, Refresh refresh, int userMId, int contactId) {
		// The contact detail is fetched by member and contact id together.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("contactId", contactId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 223, API_URL + "getcontactid.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 获取最新会员信息
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 */
	public static void requestUserInfo(Context cxt, Refresh refresh, int userMId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 231, API_URL + "getmyinfo.ashx", mapParams);
		// The loading flag is turned off for this member info refresh.
		fHttpRequest.setShowDiaLoading(false);
		fHttpRequest.request();
	}

	/**
	 * 修改密码
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param oldPswd
	 * @param newPswd
	 */
	public static void requestChangePswd(Context cxt, Refresh refresh, int userMId, String oldPswd, String newPswd) {
		// Both passwords are sent exactly as passed in, under oldpassword and newpassword.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("oldpassword", oldPswd);
		mapParams.put("newpassword", newPswd);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 251, API_URL + "UpdatePassword.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 修改姓名
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param name
	 */
	public static void requestChangeName(Context cxt, Refresh refresh, int userMId, String name) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("name", name);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 261, API_URL + "updatename.ashx", mapParams);
		// setFialReturn(true) is set for the name change, unlike the password change above.
		fHttpRequest.setFialReturn(true);
		fHttpRequest.request();
	}

	/**
	 * 获取一卡通id
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param money
	 */
	public static void requestGetTopUpId(Context cxt, Refresh refresh, int userMId, double money) {
		// money is a double and is placed both in the request map and in the attach map, which
		// holds only money.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		mapParams.put("money", money);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("money", money);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 262, API_URL + "getPayId.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}
	
	/**
	 * 获取订单支付id
	 * 
	 * @param cxt
	 * @param refresh
	 * @param orderCode
	 * @param source
	 * @param userMId
	 * @param money
	 * @param mapAttach
	 */
	public static void requestGetAlipayId(Context cxt, Refresh refresh, String orderCode, int source, int userMId, double money, HashMap<String, Object> mapAttach) {
		// The order code and source are forwarded unchanged to getRRPayId.ashx on API_URL2.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		mapParams.put("money", money);
		mapParams.put("orderCode", orderCode);
		mapParams.put("source", source);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 263, API_URL2 + "getRRPayId.ashx", mapParams);
		// Unlike other methods here, the attach map is not built locally. The caller's mapAttach
		// is handed to setAttachParams as given.
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}

	/**
	 * 支付密码获取验证码
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 */
	public static void requestPayPswdGetAuthCode(Context cxt, Refresh refresh, int userMId) {
		// udpateMemberPassword.ashx is shared: type 1 here requests a code, and requestSetPayPswd
		// sends type 2 with verifyCode and paypass.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		mapParams.put("type", 1);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 266, API_URL + "udpateMemberPassword.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 设置支付密码
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param authCode
	 * @param newPswd
	 */
	public static void requestSetPayPswd(Context cxt, Refresh refresh, int userMId, String authCode, String newPswd) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		mapParams.put("verifyCode", authCode);
		mapParams.put("paypass", newPswd);
		// Type 2 selects setting the password; the code obtained through requestPayPswdGetAuthCode
		// is sent as verifyCode.
		mapParams.put("type", 2);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 267, API_URL + "udpateMemberPassword.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 关注餐馆列表数据
	 * 
	 * @param cxt
	 * @param refresh
	 * @param mid
	 * @param mRealLatitude
	 * @param mRealLongitude
	 * @param pageNum
	 */
	public static void requestListCollects(Context cxt, Refresh refresh, int mid, String mRealLatitude, String mRealLongitude,
			int pageNum) {
		// Coordinates are strings passed through as given. Their put order has no effect because
		// HashMap keeps no insertion order.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", mid);
		mapParams.put("longitude", mRealLongitude);
		mapParams.put("latitude", mRealLatitude);
		mapParams.put("pageSize", 20);
		mapParams.put("pageIndex", pageNum);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 271, API_URL + "myrestaurant.ashx", mapParams);
		fHttpRequest.setShowDiaLoading(false);
		// Loading is turned off for this paged list; pageSize is fixed at 20.
		fHttpRequest.request();
	}

	// -------------------------------------------------我的订单页--------------------------------------------------------------

	/**
	 * 获取订单列表，type决定回调的任务id
	 * 
	 * @param cxt
	 * @param refresh
	 * @param pageIndex
	 * @param userMId
	 * @param type
	 */
	public static void requestListOrder(Context cxt, Refresh refresh, int pageIndex, int userMId, int type) {

		// Type picks the task id: 1 gives 281, 2 gives 283, 3 gives 282 and 4 gives 284, so types
		// 2 and 3 do not follow their ids' numeric order. Any other type leaves curTaskId at 0
		// while the raw type is still sent.
		int curTaskId = 0;
		switch (type) {
		case 1:
			curTaskId = 281;
			break;
		case 2:
			curTaskId = 283;
			break;
		case 3:
			curTaskId = 282;
			break;
		case 4:
			curTaskId = 284;
			break;
		}

		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", userMId);
		mapParams.put("type", type);
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("pageSize", 20);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, curTaskId, API_URL + "getorderinfo.ashx", mapParams);
		// The order list passes false to setShowDiaLoading and true to setFialReturn, like the
		// token refresh.
		fHttpRequest.setShowDiaLoading(false);
		fHttpRequest.setFialReturn(true);
		fHttpRequest.request();
	}

	/**
	 * 取消预定
	 * 
	 * @param cxt
	 * @param refresh
	 * @param orderId
	 */
	public static void requestCancelReserve(Context cxt, Refresh refresh, int orderId) {
		// orderId is placed in both maps. requestCancelOut below does the same for takeout orders
		// under task 286.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderId", orderId);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderId", orderId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 285, API_URL + "bookcancel.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	/**
	 * 取消外卖
	 * 
	 * @param cxt
	 * @param refresh
	 * @param orderId
	 */
	public static void requestCancelOut(Context cxt, Refresh refresh, int orderId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderId", orderId);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderId", orderId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 286, API_URL + "outsalecancel.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	/**
	 * 取消点餐
	 * 
	 * @param cxt
	 * @param refresh
	 * @param orderCode
	 */
	public static void requestCancelODish(Context cxt, Refresh refresh, String orderCode) {
		// Food order cancellation is keyed by the string orderCode and goes to API_URL2, whereas
		// the reserve and takeout cancellations send an int orderId to API_URL.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderCode", orderCode);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderCode", orderCode);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 287, API_URL2 + "foodcancel.ashx",
				mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	/**
	 * 买单
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param payType
	 * @param payPswd
	 * @param orderCode
	 * @param payPrice
	 * @param source
	 */
	public static void requestPayOrder(Context cxt, Refresh refresh, int userMId, int payType, String payPswd, String orderCode, String payPrice,
			int source) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// The order code is sent under the key orderId, payType under state and payPrice under
		// checksum. Only the attach map uses the key orderCode.
		mapParams.put("orderId", orderCode);
		mapParams.put("mid", userMId);
		mapParams.put("state", payType);
		mapParams.put("payPass", payPswd);
		mapParams.put("checksum", payPrice);
		// source is forwarded unchanged; the same parameter is passed to requestGetAlipayId.
		mapParams.put("source", source);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderCode", orderCode);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 288, API_URL2 + "checkout.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	/**
	 * 确认付款
	 * 
	 * @param cxt
	 * @param refresh
	 * @param orderCode
	 */
	public static void requestPayOrderOk(Context cxt, Refresh refresh, String orderCode) {
		// Confirmation sends the order code with a fixed type of 1 and copies orderCode into the
		// attach map.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderCode", orderCode);
		mapParams.put("type", 1);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderCode", orderCode);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 289, API_URL + "AffirmPay.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	/**
	 * 我的菜谱
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 */
	public static void requestListMenu(Context cxt, Refresh refresh, int userMId) {
		// The recipe list is fetched by member id alone, with no paging parameters.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		FHttpRequest fHttpRequest = new FHttpRequest(cxt, refresh, 291, API_URL + "mymenulist.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 删除菜谱
	 * 
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param menuId
	 */
	public static void requestDeleteMenu(Context cxt, Refresh refresh, int userMId, String menuId) {
		// menuId is a String and is sent under orderId in both the request and the attach map.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		mapParams.put("orderId", menuId);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("orderId", menuId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 292, API_URL + "mymenudelete.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}

	// -------------------------------------------------扫一扫
	/**
	 * 根据key获取商家id
	 * 
	 * @param cxt
	 * @param refresh
	 * @param key
	 */
	public static void scannerGetStoreId(Context cxt, Refresh refresh, String key) {
		// The scanned key is sent under weixincode and copied into the attach map under the same
		// key.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("weixincode", key);
		HashMap<String, Object> mapAttachParams = new HashMap<String, Object>();
		mapAttachParams.put("weixincode", key);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 400, API_URL2 + "GetWeixinCodeMerId.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttachParams);
		fHttpRequest.request();
	}
	
	/**
	 * 获取banner
	 * 
	 * @param cxt
	 * @param refresh
	 */
	public static void requestBanner(Context cxt, Refresh refresh) {
		// No parameter map is passed, only null. The URL is BASE_URL plus a fixed path instead of
		// API_URL or API_URL2.
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 500, BASE_URL + "api/591/IndexPic.ashx", null);
		fHttpRequest.request();
	}

	/**
	 * 会员中心记录
	 * @param cxt
	 * @param refresh
	 * @param pageIndex
	 * @param memberId
	 */
	public static void requestVipList(Context cxt, Refresh refresh, int pageIndex, int memberId) {
		// memberVipCardRecordManger.ashx is shared: type 1 here lists records under task 600, and
		// requestVipDetailList sends type 2 with supplierId under task 601.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", 1);
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("pageSize", 20);
		mapParams.put("memberId", memberId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 600, BASE_URL + "api/2.0/member/memberVipCardRecordManger.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 会员中心详情记录
	 * @param cxt
	 * @param refresh
	 * @param pageIndex
	 * @param memberId
	 * @param brandId
	 */
	public static void requestVipDetailList(Context cxt, Refresh refresh, int pageIndex, int memberId, int brandId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type", 2);
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("pageSize", 20);
		mapParams.put("memberId", memberId);
		// brandId is sent as supplierId, which is the only key type 1 lacks.
		mapParams.put("supplierId", brandId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 601, BASE_URL + "api/2.0/member/memberVipCardRecordManger.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 查询单个订单详情
	 * @param cxt
	 * @param refresh
	 * @param memberId 会员id
	 * @param orderType 订单类型 
	 * @param orderCode 订单号
	 */
	public static void requestOrderDetail(Context cxt, Refresh refresh, int memberId, int orderType, String orderCode) {
		// Type and orderCode go into both maps, while mid is sent only in the request map.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", memberId);
		mapParams.put("type", orderType);
		mapParams.put("orderCode", orderCode);
		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		mapAttach.put("type", orderType);
		mapAttach.put("orderCode", orderCode);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 303, API_URL2 + "getorderdetailnew.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}
	
	/**
	 * 就餐人清除后再次查看订单详情使用
	 * @param cxt
	 * @param refresh
	 * @param mid
	 * @param orderCode
	 */
	public static void requestFinalOrderDetail(Context cxt, Refresh refresh, int mid, String orderCode) {
		// getOrderDetail.ashx here is on API_URL2, while requestHaveOrderDetail posts to
		// getorderdetail.ashx on API_URL; the two paths differ in letter case and base.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", mid);
		mapParams.put("orderCode", orderCode);
		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		mapAttach.put("orderCode", orderCode);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 304, API_URL2 + "getOrderDetail.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}
	
	/**
	 * 就餐人仍然在就餐中，查看订单详情使用
	 * @param cxt
	 * @param refresh
	 * @param mid
	 * @param type
	 * @param orderId
	 */
	public static void requestHaveOrderDetail(Context cxt, Refresh refresh, int mid, int type, String orderId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mid", mid);
		mapParams.put("type", type);
		// The order id is sent under the short key id and copied to the attach map under the same
		// key.
		mapParams.put("id", orderId);
		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		mapAttach.put("id", orderId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 305, API_URL + "getorderdetail.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}
	
	/**
	 * 已预定状态下，生成账单后，加单提交新菜品
	 * @param cxt
	 * @param refresh
	 * @param userMId
	 * @param orderId
	 * @param listOrderedDish
	 */
	public static void requestReserveDish(Context cxt, Refresh refresh, int userMId, String orderId, List<Dish> listOrderedDish) {
		// This uses the same comma join as requestCommitOrderDish but with no null check first, so
		// listOrderedDish must not be null. Each Dish's tastes are overwritten in place.
		String tastes;
		for (Dish dish : listOrderedDish) {
			StringBuilder sb = new StringBuilder();
			List<String> listSelectedTastes = dish.getListSelectedTastes();
			for (String key : listSelectedTastes) {
				sb.append(key).append(",");
			}
			tastes = sb.toString();
			if (tastes != null && !tastes.equals("")) {
				tastes = tastes.substring(0, tastes.length() - 1);
			}
			dish.setTastes(tastes);
		}
		
		// The list is serialized with JsonUtil.getJsonStringByList rather than
		// DishOrdered.getRequestOrderDishJson. The dish string therefore follows whatever form
		// JsonUtil produces for Dish.
		String menuDish = JsonUtil.getJsonStringByList(listOrderedDish);
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		// orderId is sent under the key orderCode, and the serialized dishes under dish.
		mapParams.put("orderCode", orderId);
		mapParams.put("dish", menuDish);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 801, API_URL2 + "reserveDish.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 预定生成订单后汇总金额，支付定金或者账单
	 * @param cxt
	 * @param refresh
	 * @param payPass 支付密码
	 * @param type
	 *            支付方式
	 * @param userMId
	 *            会员ID
	 * @param orderCode
	 * @param reserverMoney
	 *            支付定金则上传定金的值，支付账单则上传账单的值
	 */
	public static void requestReservePay(Context cxt, Refresh refresh, String payPass, int type, int userMId, String orderCode, String reserverMoney) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("memberid", userMId);
		// The amount is a String sent as given. Per the doc it is the deposit or the bill total,
		// depending on which is being paid.
		mapParams.put("money", reserverMoney);
		mapParams.put("orderCode", orderCode);
		mapParams.put("payPass", payPass);
		mapParams.put("type", type);
		HashMap<String, Object> mapAttach = new HashMap<String, Object>();
		// Type and money are copied into the attach map; orderCode and payPass are not.
		mapAttach.put("type", type);
		mapAttach.put("money", reserverMoney);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 802, API_URL2 + "reservePay.ashx", mapParams);
		fHttpRequest.setAttachParams(mapAttach);
		fHttpRequest.request();
	}
	
	/**
	 * 平台使用记录列表
	 * @param cxt
	 * @param refresh
	 * @param pageIndex
	 * @param memberId
	 */
	public static void requestPlatformUseRecordList(Context cxt, Refresh refresh, int pageIndex, int memberId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// Type 2 is fixed for the consumption record list, with pageSize 20 and the endpoint under
		// BASE_URL.
		mapParams.put("type", 2);
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("pageSize", 20);
		mapParams.put("memberId", memberId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 901, BASE_URL + "api/2.0/member/memberConsumeRecordManger.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 信誉额度记录列表
	 * @param cxt
	 * @param refresh
	 * @param pageIndex
	 * @param memberId
	 * @param restaurantId
	 */
	public static void requestCreditRecordList(Context cxt, Refresh refresh, int pageIndex, int memberId, int restaurantId) {
		// There is no type key here; the credit records are scoped by memberId and restaurantId
		// with pageSize 20.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("pageIndex", pageIndex);
		mapParams.put("pageSize", 20);
		mapParams.put("memberId", memberId);
		mapParams.put("restaurantId", restaurantId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 902, BASE_URL + "api/2.0/member/MyExtendMoneyManger.ashx", mapParams);
		fHttpRequest.request();
	}

	/**
	 * 呼叫服务员
	 * @param cxt
	 * @param refresh
	 * @param restaurantId
	 * @param memberId
	 * @param tableName
	 * @param orderCode
	 */
	public static void callTheWaiter(Context cxt, Refresh refresh, int restaurantId, int memberId, String tableName, String orderCode) {
		// The waiter call sends the table name as text rather than a table id, together with the
		// order code.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantId", restaurantId);
		mapParams.put("orderCode", orderCode);
		mapParams.put("memberId", memberId);
		mapParams.put("tableName", tableName);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 1001, API_URL2 + "call.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 现金买单
	 * @param cxt
	 * @param refresh
	 * @param orderCode
	 */
	public static void payOrderByCash(Context cxt, Refresh refresh, String orderCode) {
		// Only the order code is sent to paysInCash.ashx, with no member id or amount.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderCode", orderCode);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 1024, API_URL2 + "paysInCash.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 超时测试请求
	 * @param cxt
	 * @param refresh
	 */
	public static void testTimeOut(Context cxt, Refresh refresh) {
		// The URL is a fixed literal instead of one built on a Constants base. It uses task id 1
		// and a null parameter map.
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 1, "http://192.168.2.105/api/2.0/cate/cshi.ashx", null);
		fHttpRequest.request();
	}
	
	/**
	 * 获取外卖时间
	 * @param cxt
	 * @param refresh
	 * @param restaurantId 店家id
	 */
	public static void getTakeOutTime(Context cxt, Refresh refresh, long restaurantId) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// restaurantId is a long here while other methods take an int. It is boxed to a Long when
		// put into the map.
		mapParams.put("restaurantId", restaurantId);
		FHttpRequest fHttpRequest =
				new FHttpRequest(cxt, refresh, 1010, API_URL2 + "GetOutTimeInfo.ashx", mapParams);
		fHttpRequest.request();
	}
	/***
	 * 提交餐厅评论
	 * 
	 * @param restaurantId
	 *            餐厅id
	 * @param orderCode
	 *            订单编号
	 * @param memberId
	 *            会员
	 * @param orderType
	 * @param commentStar
	 *            评价星级
	 * @param niming
	 *            是否匿名，0不匿名，1匿名
	 * @param commentContent
	 *            文字评价
	 * @param refresh
	 * @param context
	 */
	public static void commitComment(int restaurantId, String orderCode, int memberId,int orderType, int commentStar, int niming, String commentContent, Refresh refresh,
			Context context) {
		// The parameter order differs from the rest of the class, with Refresh and the Context
		// last. niming is 0 for named and 1 for anonymous per the doc, and type 1 marks a
		// submission.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantId", restaurantId);
		mapParams.put("orderCode", orderCode);
		mapParams.put("orderType", orderType);
		mapParams.put("commentStar", commentStar);
		mapParams.put("niming", niming);
		mapParams.put("memberId", memberId);
		mapParams.put("commentContent", commentContent);
		mapParams.put("type", 1);
		FHttpRequest fHttpRequest = new FHttpRequest(context, refresh, 1020, API_URL2 + "restaurantComment.ashx", mapParams);
		fHttpRequest.request();
	}
	
	/**
	 * 获取餐厅评论
	 * @param restaurantId
	 * @param pageSize
	 * @param pageIndex
	 * @param refresh
	 * @param context
	 */
	public static void getComments(int restaurantId, int pageSize, int pageIndex, Refresh refresh, Context context){
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("restaurantId", restaurantId);
		mapParams.put("type", 2);
		mapParams.put("pageSize", pageSize);
		mapParams.put("pageIndex", pageIndex);
		// This uses the same endpoint and task id 1020 as commitComment, so only type 2 instead of
		// 1 and the paging keys distinguish the call. pageSize comes from the caller instead of
		// the fixed 20 used elsewhere.
		FHttpRequest fHttpRequest = new FHttpRequest(context, refresh, 1020, API_URL2 + "restaurantComment.ashx", mapParams);
		fHttpRequest.request();
	}
}
