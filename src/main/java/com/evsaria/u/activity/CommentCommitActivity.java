/*
 * Collects a star rating, review text and an anonymity choice for an order, then submits them with
 * Requests.commitComment. The order code, restaurant id, order type and member id are read from
 * the starting intent. The rating starts at 5 and the bar's listener keeps it at 1 or above while
 * updating the score text. A reply for task 1020 always toasts the server message and closes the
 * screen only when the code is 1.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ResponseJson;

public class CommentCommitActivity extends TitleActivity implements View.OnClickListener, Refresh {

    private EditText edtContent;
    private RatingBar ratingBar;
    private TextView txtLevel;
    private CheckBox niMing;
    /**
     * 评分
     */
    private float currentLevel;
    //美食ID
    private int restaurantId;
    //订单类型
    private int orderType;
    //会员ID
    private int memberId;
    //订单号
    private String orderCode;

    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commentcommit);
        super.onCreate(savedInstanceState);

        txtLevel = (TextView) findViewById(R.id.txt_level);
        ratingBar = (RatingBar) findViewById(R.id.star_level);
        edtContent = (EditText) findViewById(R.id.comment_content);
        niMing = (CheckBox) findViewById(R.id.cb_niming);
        commit = (Button) findViewById(R.id.commit);

        // The score text and currentLevel both start at 5.0, so an untouched bar submits a score
        // of 5.
        setShowLevel(5.0f);
        currentLevel = 5.0f;

        commit.setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                currentLevel = rating;
                // A drag down to zero is pushed back to 1, so the lowest score that can be sent is
                // 1. setRating calls this listener again with 1, which then only updates the text.
                if (currentLevel == 0) {
                    currentLevel = 1;
                    ratingBar.setRating(currentLevel);
                }
                setShowLevel(currentLevel);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        orderCode = getIntent().getStringExtra("orderCode");
        // Missing extras fall back to 0 for the restaurant id and -1 for the order type and member
        // id, and these defaults are sent unchanged.
        restaurantId = getIntent().getIntExtra("rid", 0);
        orderType = getIntent().getIntExtra("orderType", -1);
        memberId = getIntent().getIntExtra("memberId", -1);
    }

    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleCenterTxt("评价");
        showTitleIBtnLeft();
    }

    private void setShowLevel(float level) {
        if (level >= 0) {
            txtLevel.setText(level + " 分");
        }
    }

    /**
     * 发表评论
     */
    private void addComment() {
        String content = edtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // Line breaks are removed rather than replaced, so "good\nfood" is sent as "goodfood"; an
        // empty box is sent as an empty string.
        content = content.replace("\n", "");

        int nimingTag = 0;
        if (niMing.isChecked()) {
            nimingTag = 1;
        }

        // The rating is truncated to an int, so 4.5 stars is sent as 4; this activity serves as
        // both the context and the callback for the reply.
        Requests.commitComment(restaurantId, orderCode, memberId, orderType,
                (int) currentLevel, nimingTag, content, this, this);

    }

    @Override
    public void onRefresh(int taskId, Object... params) {

        ResponseJson responseJson = (ResponseJson) params[0];

        int code = responseJson.getCode();
        String msg = responseJson.getMsg();

        switch (taskId) {
            case 1020:
                // Only code 1 closes the screen, but the server message is shown either way, so a
                // failed submit leaves the form filled for another try.
                if (code == 1) {
                    finish();
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // The base handling runs last here, after the toast and any finish.
        super.onRefresh(taskId, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                addComment();
                break;
        }
    }
}
