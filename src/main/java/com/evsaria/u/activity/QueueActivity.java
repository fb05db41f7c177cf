/*
 * Lets a signed-in user join a restaurant's wait queue, then view, refresh or leave the resulting
 * ticket. The restaurant arrives through the intent, and the user is parsed from JSON saved under
 * "json_userinfo". initQueueInfo turns both into a placeholder QueueInfo that fills the form. The
 * screen has two modes: initViewContent shows the commit form, and showViewContent shows the
 * ticket with refresh and leave buttons. Button taps send requests through Requests with the
 * shared refresh callback, and the replies come back to onRefresh keyed by task id, which replaces
 * queueInfo with the server's copy and switches to ticket mode.
 */
package com.evsaria.u.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.DeskType;
import com.evsaria.u.model.QueueInfo;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.User;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPJson;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class QueueActivity extends TitleActivity {

	// 商铺信息
	public static final String INTENTKEY_RESTAURANT = "intentKey_restaurant";// 商铺

	// UI组件
	@ViewInject(id = R.id.queue_desk_type_l)
	private LinearLayout queueDeskTypeL;
	@ViewInject(id = R.id.queue_txt_storename)
	private TextView txtStoreName;
	@ViewInject(id = R.id.queue_edt_personcount)
	private EditText edtRepastCount;
	@ViewInject(id = R.id.queue_txt_personcount)
	private TextView txtRepastCount;
	@ViewInject(id = R.id.queue_txt_name)
	private TextView txtName;
	@ViewInject(id = R.id.queue_txt_phone)
	private TextView txtPhone;
	@ViewInject(id = R.id.queue_txt_queuenum)
	private TextView txtQueueNum;
	@ViewInject(id = R.id.queue_txt_waitdeskcount)
	private TextView txtWaitDeskCount;//等待餐桌数量
	@ViewInject(id = R.id.queue_btn_commit, click = "onFClick")
	private Button btnCommit;
	@ViewInject(id = R.id.queue_btn_refresh, click = "onFClick")
	private Button btnRefresh;
	@ViewInject(id = R.id.queue_btn_out, click = "onFClick")
	private Button btnOut;
	@ViewInject(id = R.id.queue_desk_type)
	private Spinner queueDeskTypeSpinner;

	// 本地model
	private User user;  //用户
	/**
	 * Holds either the local placeholder from initQueueInfo or, after a successful reply, the
	 * server's ticket; onResume treats an arrId of 0 as not yet queued.
	 */
	private QueueInfo queueInfo;//排队信息
	private Restaurant restaurant;//餐厅信息
	/**
	 * Stays 0 while no desk type is chosen or the restaurant has none; commit then requires a
	 * party size above 0.
	 */
	private int deskTypeId = 0;//设置餐桌类型id
	private SPJson spJson;//存储类
	/**
	 * Desk types in the same order as the spinner labels, so a spinner position indexes this list
	 * directly.
	 */
	private List<DeskType> deskTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; keep this order, since the @ViewInject fields
		// used in initView refer to views of this layout.
		setContentView(R.layout.activity_queue);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Re-reads the stored user on each resume; if parsing throws, the user loaded earlier
			// is kept.
			user = (User) JsonUtil.getEntityByJsonString(
					spJson.getJsonString("json_userinfo"),User.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Once in the queue, the ticket stays on screen.
		if (user != null && (queueInfo == null || queueInfo.getArrId() == 0)) {
			// Rebuilding the placeholder here picks up a name or phone edited in UserInfoActivity,
			// which the commit button opens when the name is empty, and puts the screen back in
			// commit mode.
			initQueueInfo();
			initViewContent();
		}
		// The spinner is rebuilt on every resume from the restaurant passed in the intent.
		deskTypes = restaurant.getDeskType();
		if (deskTypes!=null && deskTypes.size()>=1) {
			String[] queueDeskStr = new String[deskTypes.size()];
			for (int i = 0; i < queueDeskStr.length; i++) {
				// Each label is the type name followed by its num and 人 in parentheses, e.g. name
				// "A" with num 4 gives "A(4人)".
				queueDeskStr[i]=deskTypes.get(i).getDeskTypeName()+"("+deskTypes.get(i).getNum()+"人)";
			}

			ArrayAdapter<String> deskTypeAdapter = new ArrayAdapter<String>(
					context, R.layout.my_spinner,queueDeskStr);
			deskTypeAdapter.setDropDownViewResource(R.layout.order_list_type);
			queueDeskTypeSpinner.setAdapter(deskTypeAdapter);
			queueDeskTypeSpinner.setOnItemSelectedListener(itemSelected);
		}else {
			// With no desk types the whole row is hidden and deskTypeId keeps its value, so commit
			// relies on the party size.
			queueDeskTypeL.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// spJson must exist before the user is read from it, and user and restaurant must both be
		// loaded before initQueueInfo, which reads them.
		spJson = new SPJson(context);
		restaurant = (Restaurant) getIntent().getSerializableExtra(
				INTENTKEY_RESTAURANT);
		try {
			user = (User) JsonUtil.getEntityByJsonString(
					spJson.getJsonString("json_userinfo"),User.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		initQueueInfo();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getResources().getString(R.string.title_queueinfo));
		showTitleIBtnLeft();

		// Always starts in commit mode; only a successful reply in onRefresh switches to the
		// ticket view.
		initViewContent();

	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.queue_btn_commit:

			// An empty name blocks the request and sends the user to edit the profile; onResume
			// reloads the profile on return.
			if (TextUtils.isEmpty(user.getName())) {
				Toast.makeText(context, "姓名不能为空，请先编辑姓名！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context,UserInfoActivity.class);
				startActivity(intent);
				return;
			}

			// An empty or non-numeric party size leaves personCount at 0 instead of failing.
			int personCount = 0;
			try {
				personCount = Integer.parseInt(edtRepastCount.getText()
						.toString());
			} catch (Exception e) {
			}
			
			// Rejects only when neither a desk type nor a party size is given; e.g. an empty size
			// field with desk type 3 selected sends personCount 0 and deskTypeId 3.
			if (deskTypeId==0&&personCount == 0) {
				Toast.makeText(context, "请填写大于0的就餐人数,或选择餐桌类型！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Requests.requestCommitQueue(context, refresh, user.getMemberId(),
					restaurant.getRestaurantId(), personCount, user.getName(),
					user.getPhone(),deskTypeId);
			break;
		case R.id.queue_btn_refresh:
			// Asks the server for the current state of this ticket by its arrId; the reply arrives
			// in onRefresh.
			Requests.requestRefreshQueue(context, refresh,
					restaurant.getRestaurantId(), queueInfo.getArrId());
			break;
		case R.id.queue_btn_out:
			showDialogConfirmCancel();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// Every task here expects the ResponseJson as the first parameter.
		ResponseJson responseJson = (ResponseJson) params[0];

		switch (taskId) {
		// Tasks 195 and 211 are handled the same way: on code 1 the first QueueInfo in the result
		// replaces queueInfo and the ticket view is shown; otherwise the server message is toasted
		// and the screen keeps its mode.
		case 195:
			if (responseJson.getCode() == 1) {
				try {
					Log.i("1234", "responseJson.getResult()===090=="
							+ responseJson.getResult());
					queueInfo = JsonUtil.getListByJsonString(
							responseJson.getResult(), QueueInfo.class).get(0);
					// 解析结果为空时在此抛出异常
					queueInfo.getArrId();
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure the view is left as it was.
					return;
				}
				showViewContent(queueInfo);

			} else {
				Toast.makeText(context, responseJson.getMsg(),
						Toast.LENGTH_LONG).show();
			}

			break;
		case 211:
			if (responseJson.getCode() == 1) {
				try {
					Log.i("1234", "responseJson.getResult()===090=="
							+ responseJson.getResult());
					queueInfo = JsonUtil.getListByJsonString(
							responseJson.getResult(), QueueInfo.class).get(0);
					// 解析结果为空时在此抛出异常
					queueInfo.getArrId();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				showViewContent(queueInfo);

			} else {
				Toast.makeText(context, responseJson.getMsg(),
						Toast.LENGTH_LONG).show();
			}

			break;
		// On code 1 the user has left the queue, so the activity closes after the toast; otherwise
		// it stays open and shows the server message.
		case 212:
			if (responseJson.getCode() == 1) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.commitinfo_toast_outqueuesuccess),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, responseJson.getMsg(),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the local placeholder ticket from the profile and restaurant; arrId is not set here,
	 * and the waiting count is the restaurant's queue count.
	 */
	private void initQueueInfo() {
		queueInfo = new QueueInfo();
		queueInfo.setName(user.getName());
		queueInfo.setPhone(user.getPhone());
		queueInfo.setTradeName(restaurant.getRestaurantName());
		queueInfo.setCount(restaurant.getQueueCount());
	}

	/**
	 * Commit mode: only the commit button and the party-size field are visible; the queue number
	 * and party-size text are not updated here.
	 */
	private void initViewContent() {
		btnCommit.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
		btnOut.setVisibility(View.GONE);

		edtRepastCount.setVisibility(View.VISIBLE);
		txtStoreName.setText(queueInfo.getTradeName());
		txtName.setText(String.format(getResources().getString(
				R.string.queue_fomart_name), queueInfo.getName()));
		txtPhone.setText(String.format(getResources().getString(
				R.string.queue_fomart_phone), queueInfo.getPhone()));
		txtWaitDeskCount.setText(String.valueOf(queueInfo.getCount()));

	}

	/**
	 * Ticket mode: hides the commit form, shows refresh and leave, and fills in the queue number
	 * and party size. The parameter shadows the field, and callers pass the field itself.
	 */
	private void showViewContent(QueueInfo queueInfo) {
		btnCommit.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
		btnOut.setVisibility(View.VISIBLE);

		edtRepastCount.setVisibility(View.GONE);
		txtStoreName.setText(queueInfo.getTradeName());
		txtName.setText(String.format(getResources().getString(
				R.string.queue_fomart_name), queueInfo.getName()));
		txtPhone.setText(String.format(getResources().getString(
				R.string.queue_fomart_phone), queueInfo.getPhone()));
		txtRepastCount.setText(String.format(getResources().getString(
				R.string.queue_fomart_personcount),
				queueInfo.getPeoplenumber()));
		txtQueueNum.setText(queueInfo.getNumber());
		txtWaitDeskCount.setText(String.valueOf(queueInfo.getCount()));

	}

	AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position maps straight into deskTypes because the labels were built from it in
			// order.
			deskTypeId = deskTypes.get(position).getDeskTypeId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * Asks for confirmation before leaving; only the positive button sends the leave request for
	 * the current arrId, and its reply arrives in onRefresh.
	 */
	private void showDialogConfirmCancel() {
		new AlertDialog.Builder(context)
				.setTitle("退出排队 ")
				.setMessage("你确认退出本次排队吗？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Requests.requestOutQueue(context, refresh,
										restaurant.getRestaurantId(),
										queueInfo.getArrId());
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	

}
