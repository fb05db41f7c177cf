/*
 * Scans a QR code and routes on its content: a link with the WeChat prefix sends its last path
 * segment to the server to look up a store, a code that U591CodeDeCode recognises opens ordering,
 * queueing or an order lookup, other http text opens the browser, and anything else is shown as a
 * toast. The isBackResult flag is read once in initData. When it is set, goToActivityByType hands
 * store id, desk id and desk name back to the caller instead of launching StoreDetailActivity.
 * Server replies arrive in OrderDetailRefresh, which either reenters goToActivityByType or returns
 * a message or order to the caller. spUserInfo supplies the user id and login state for those
 * requests.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.google.zxing.Result;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.OrderDish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.U591CodeDeCode;
import com.evsaria.u.util.sp.SPUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码
 */
public class ScannerActivity extends CaptureActivity {

    /**
     * Intent参数：hint提示语
     */
    public final static String KEY_HINT               = "hint";

    /**
     * Intent参数：是否是返回结果
     */
    public final static String INTENTKEY_BOOLEAN_ISBACKRESULT = "intentkey_boolean_isbackresult";

    /**
     * Result key for the desk id, stored as a string, so an order scan in result mode returns "0".
     */
    public final static String INTENTBACKKEY_STRING_QRCONTENT = "intentbackkey_string_qrcontent";

    public final static String INTENTBACKKEY_STRING_QRCONTENT_DESKNAME = "intentbackkey_string_qrcontent_deskname";

    public final static String CAMERA_HINT            = "camera_hint";

    private Context            context;
    private boolean            isBackResult           = false;                   //是否返回结果，如果是，finish的时候需要返回数据

    private SPUserInfo spUserInfo;
    private String cameraHint;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;

        initData();
    }

    private void initData() {

        // The current false value is the default, so a caller that omits the extra gets normal
        // navigation.
        isBackResult = getIntent().getBooleanExtra(INTENTKEY_BOOLEAN_ISBACKRESULT, isBackResult);
        String hint = getIntent().getStringExtra(KEY_HINT);
        // Passes the hint extra straight to CaptureActivity, even when it is null because the
        // caller sent none.
        setHint(hint);
        spUserInfo = new SPUserInfo(context);


    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {

        // The base class handles the decode first; the text is then routed by resolveCodeContent.
        super.handleDecode(rawResult, barcode);
        String codeContent = rawResult.getText();
        Log.d("qr code ",codeContent);
        resolveCodeContent(codeContent);

    }

    /**
     * 解析二维码扫描的内容
     * 
     * @param codeContent
     *            二维码内容
     */
    private void resolveCodeContent(String codeContent) {

        //微信二维码：取地址最后一段作为key，向服务端查询对应的店铺
        if(codeContent.startsWith("http://weixin.qq.com/q/")){
            // Takes the text after the last slash, so a link ending in /q/AbC1 yields the key
            // AbC1.
            String key = codeContent.substring(codeContent.lastIndexOf("/") + 1);
            // A link ending in a slash gives an empty key and falls through to the generic
            // handling below, where it is opened as a web page.
            if (key != null && !key.equals("")) {
                Requests.scannerGetStoreId(context, new OrderDetailRefresh(), key);
                return;
            }
        }
        U591CodeDeCode codeDeCode = new U591CodeDeCode(codeContent);
        if (codeDeCode.is591Code()) {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric value,
            // and nothing here catches it.
            int type = Integer.parseInt(codeDeCode.getValue("type"));
            if (type == 5) { //订单
                int orderType = Integer.parseInt(codeDeCode.getValue("orderType"));
                String orderCode = codeDeCode.getValue("orderId");
                // Order codes carry no store or desk, so zeros and an empty desk name fill those
                // arguments.
                goToActivityByType(type, 0, 0, "", orderType, orderCode);
            } else {
                int storeId = Integer.parseInt(codeDeCode.getValue("storeId"));
                int deskId = Integer.parseInt(codeDeCode.getValue("deskId"));
                String deskName = null;
                try {
                    // The desk name is URL-encoded UTF-8, so "A%201" becomes "A 1". If decoding
                    // throws, deskName stays null.
                    deskName = URLDecoder.decode(codeDeCode.getValue("deskName"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                goToActivityByType(type, storeId, deskId, deskName, 0, "");
            }
        } else {

            if (codeContent.startsWith("http://")) {
                // 打开网页地址： 前缀http://不能少!!!
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setData(Uri.parse(codeContent));
                startActivity(intentUrl);
            } else {
                Toast.makeText(context, codeContent, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Shared by the local scan path and the server reply for a WeChat code. type 3 orders at a
     * desk, 4 joins the queue and 5 fetches an order; any other type does nothing unless result
     * mode is on.
     */
    private void goToActivityByType(int type, int storeId, int deskId, String deskName,int orderType,String orderCode){
        // Result mode ignores type, orderType and orderCode and always answers RESULT_OK with the
        // store and desk fields.
        if (isBackResult) {
            Intent intentBack = new Intent();
            intentBack.putExtra(INTENTBACKKEY_STRING_QRCONTENT,String.valueOf(deskId));
            intentBack.putExtra(INTENTBACKKEY_STRING_QRCONTENT_DESKNAME,deskName);
            intentBack.putExtra("intentkey_int_storeId", storeId);
            setResult(Activity.RESULT_OK, intentBack);
            finish();
            return;
        }

        switch (type) {
            case 3: { //点餐

                // The exception is not caught here and propagates to whichever caller reached this
                // case.
                if (storeId <= 0 || deskId <= 0) {
                    throw new IllegalArgumentException("store id and desk id must be > 0 ");
                }

                Intent intentODish = new Intent(context, StoreDetailActivity.class);
                intentODish.putExtra("intentkey_int_storeId", storeId);
                intentODish.putExtra("intentkey_int_autoskip_type", 2);
                intentODish.putExtra("intentkey_int_presetdeskid", deskId);
                intentODish.putExtra("intentkey_int_presetdeskname", deskName);
                startActivity(intentODish);
                // The scanner finishes after the launch, so going back skips it.
                finish();
                break;
            }
            case 4: { //排队
                Intent intentQueue = new Intent(context, StoreDetailActivity.class);
                intentQueue.putExtra("intentkey_int_storeId", storeId);
                intentQueue.putExtra("intentkey_int_autoskip_type", 4);
                startActivity(intentQueue);
                finish();
                break;
            }
            case 5: { //订单详情,根据扫码结果的orderCode 查询远程的订单详情   i.访问订单详情 ii.支付
                // The server path passes a null orderCode only for types other than 5, so this
                // check is reached only from a scanned order code.
                if (orderCode == null || orderCode.equals("")) {
                    throw new IllegalArgumentException("ordercode must be not null");
                }

                // The scanner stays open here; OrderDetailRefresh finishes it when the reply
                // arrives.
                Requests.requestOrderDetail(context, new OrderDetailRefresh(), spUserInfo.getUserId(),
                        orderType, orderCode);
                break;
            }
        }
    }

    /**
     * Opens LoginActivity and returns false when the user is not logged in. The scanner stays
     * open, so callers decide whether to finish.
     */
    private boolean checkToLogin() {
        boolean isLogined = true;
        if (!spUserInfo.isLogined()) {
            Intent intent = new Intent(ScannerActivity.this, LoginActivity.class);
            startActivity(intent);
            isLogined = false;
        }
        return isLogined;
    }

    /**
     * Ends the scanner with result code 1 and a text message under "msg".
     */
    private void returnResultMsg(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);

        setResult(1, intent);
        finish();
    }

    /**
     * Ends the scanner with result code 2 and the order itself under "msg", plus the order type.
     */
    private void returnResultMsg(OrderDish orderDish, int type) {
        Intent intent = new Intent();
        intent.putExtra("msg", orderDish);
        intent.putExtra("type", type);

        setResult(2, intent);
        finish();
    }

    /**
     * A single callback class serves both server requests and branches on taskId.
     */
    class OrderDetailRefresh implements Refresh {

        private OrderDetailRefresh() {
        }

        @Override
        public void onDoing(int taskId, Object... params) {

        }

        @Override
        public void onRefresh(int taskId, Object... params) {
            // params[0] is always read as a ResponseJson, whatever the task.
            ResponseJson responseJson = (ResponseJson) params[0];
            int code = responseJson.getCode();
            switch (taskId) {
            case 288: {
                // A nonzero code returns the server message. A zero code only shows a toast, and
                // the finish below closes the scanner in either case.
                if (code != 0) {
                    returnResultMsg(responseJson.getMsg());
                } else {
                    Toast.makeText(context, "订单支付成功！", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            }
            case 400: {
                // A user who is not logged in is sent to login and the scanner closes.
                if (!checkToLogin()) {
                    Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                // With code 0 the scanner shows a toast and stays open for another scan.
                if (code == 0) {
                    Toast.makeText(context, "获取微信二维码失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                String jsonStr = responseJson.getResult();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // The value is discarded, but a missing restaurantId throws JSONException and
                    // skips the routing below.
                    jsonObject.getInt("restaurantId");
                    int type = jsonObject.getInt("type");

                    // A reply of type 5 is ignored and leaves the scanner open.
                    if (type != 5) {

                        // 格式：{"restaurantId": 9 ,"type":2,"dataInfo":{"shopId": 1,"deskId": 1,"deskName":""}}

                        JSONObject customData = jsonObject.getJSONObject("dataInfo");
                        int storeId = customData.getInt("shopId");
                        int deskId = customData.getInt("deskId");
                        // optString returns an empty string when the key is missing, and an empty
                        // name is left as is rather than decoded.
                        String deskName = customData.optString("deskName");
                        if (deskName != null) {
                            try {
                                if (!deskName.equals("")) {
                                    deskName = URLDecoder.decode(deskName, "UTF-8");
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (type == 2) { //单桌点餐按普通点餐处理
                            type = 3;
                        }

                        // A null orderCode is passed because only types other than 5 reach this
                        // call.
                        goToActivityByType(type, storeId, deskId, deskName, 0, null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            }
            case 303: {
                // Code 5 means already settled and code 0 carries a server message; any other code
                // is treated as order data.
                if (code == 5) { //该订单已经结账

                    returnResultMsg("该账单已结账");

                } else if (code == 0) {
                    returnResultMsg(responseJson.getMsg());
                } else {
                    // params[1] is the request map, and its "type" entry is sent back to the
                    // caller with the order.
                    HashMap<String, Object> requestMapTemp = (HashMap<String, Object>) params[1];
                    int type = Integer.parseInt(requestMapTemp.get("type").toString());
                    OrderDish orderODish = null;
                    try {
                        List<OrderDish> orderDishList = JsonUtil.getListByJsonString(responseJson
                                .getResult(), OrderDish.class);
                        // Only the first order in the list is used; an empty list ends with a
                        // retry message.
                        if (orderDishList.size() > 0) {
                            orderODish = orderDishList.get(0);
                        } else {
                            returnResultMsg("获取数据失败,请重试");
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        returnResultMsg("获取数据失败");
                        finish();
                        break;
                    }

                    // clearingMoney is a numeric string; "0.00" or a negative value means nothing
                    // is left to pay, so the caller gets a message instead of the order.
                    if (Double.parseDouble(orderODish.getClearingMoney()) <= 0) { //无待支付金额

                        returnResultMsg("预付款已经支付完成订单，无须在支付");
                        break;
                    }

                    System.out.println(" rete  "+orderODish.getClearingMoney());
                    // Only when isSupportPay is 1 does the order go back to the caller for
                    // payment; otherwise a toast explains and the scanner closes.
                    if (orderODish.getIsSupportPay() == 1) {

                        returnResultMsg(orderODish, type);
                    } else {
                        Toast.makeText(context, "本店铺暂不支持在线支付", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

            }

            break;
            }
        }

        @Override
        public void onTimeOut(int type) {

        }

    }

}
