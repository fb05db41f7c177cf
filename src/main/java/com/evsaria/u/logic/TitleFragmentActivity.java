/*
 * Base activity for screens with a title bar. onCreate reads two pixel sizes, looks up the title
 * views by fixed ids and wires the left button, and only then calls the parent's onCreate. Up to
 * three preset right-hand image buttons are shown by showTitleImgRights and can be fetched by
 * position with findTitleRightViewByIndex. Every click goes to the empty hooks onClickLeftIBtn or
 * onClickRightIBtn, which subclasses override; a right-button click carries that button's
 * position, counted 0 to 2 from left to right.
 */
package com.evsaria.u.logic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.i.TitleIBtnOnClickListener;

/**
 * 有标题栏的继承自BaseFragmentActivity的Activity的基类
 */
public class TitleFragmentActivity extends BaseFragmentActivity implements TitleIBtnOnClickListener {

    /**
     * Each view field stays null when findViewById finds no such id, so every method that touches
     * one checks for null first.
     */
    private ImageView ibtnLeft;
    private TextView txtTitleLeft, txtTitleCenter;
    /**
     * 标题栏的右边的LinearLayout
     */
    protected LinearLayout llRight;
    /**
     * Pixel sizes from dimension resources, read at the start of onCreate. paddingDistance is
     * halved to give each text button's left margin, so 20 px gives 10 px.
     */
    private int ibtnWidth, paddingDistance;
    /**
     * Ids of the three right-hand buttons, from left to right. A button's position in this array
     * is the index passed to onClickRightIBtn, and the array's length caps the right side at three
     * buttons.
     */
    private static final int rightIbtnIds[] = {R.id.title_ibtn_right_0, R.id.title_ibtn_right_1, R.id.title_ibtn_right_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ibtnWidth = getResources().getDimensionPixelSize(R.dimen.title_img_width);
        paddingDistance = getResources().getDimensionPixelSize(R.dimen.title_img_padding);

        // initIBtn must run before initIBtnListener, which only attaches a listener if ibtnLeft
        // was found.
        initIBtn();
        initIBtnListener();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the inherited refresh reference after the parent's teardown has run.
        refresh = null;
    }

    /**
     * 初始化按钮
     */
    private void initIBtn() {
        txtTitleLeft = (TextView) findViewById(R.id.title_txt_left);
        txtTitleCenter = (TextView) findViewById(R.id.title_txt_center);
        ibtnLeft = (ImageView) findViewById(R.id.title_ibtn_left);
        llRight = (LinearLayout) findViewById(R.id.title_ll_right);
    }

    private void initIBtnListener() {
        if (ibtnLeft != null)
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftIBtn();
                }
            });
    }


    protected void setTitleLeftTxt(String content) {
        if (txtTitleLeft != null && content != null)
            txtTitleLeft.setText(content);
    }

    protected void setTitleCenterTxt(String content) {
        if (txtTitleCenter != null && content != null)
            txtTitleCenter.setText(content);
    }


    protected void showTitleIBtnLeft() {
        if (ibtnLeft != null)
            ibtnLeft.setVisibility(View.VISIBLE);
    }

    protected void showTitleIBtnLeft(int iconResourse) {
        if (ibtnLeft != null) {
            ibtnLeft.setVisibility(View.VISIBLE);
            ibtnLeft.setImageResource(iconResourse);
        }
    }

    /**
     * @param index 从左到右，从0计
     */
    protected View findTitleRightViewByIndex(int index) {
        // Returns the preset view even while it is hidden. An index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return findViewById(rightIbtnIds[index]);
    }

    /**
     * Builds one white, size-18 text button per string on a transparent background and appends
     * them to llRight in array order, so string i reports index i when clicked. Does nothing for
     * null or empty input or when llRight is missing.
     */
    @Deprecated
    private void addTitleTxtRights(String[] txts) {
        if (txts != null && txts.length > 0 && llRight != null) {
            for (int i = 0; i < txts.length; i++) {

                TextView btnR = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(paddingDistance / 2, 0, 0, 0);
                btnR.setLayoutParams(lp);
                btnR.setBackgroundColor(getResources().getColor(R.color.transparent));
                btnR.setOnClickListener(new OnClickIBtnRight(i));
                btnR.setText(txts[i]);
                btnR.setTextSize(18f);
                btnR.setTextColor(getResources().getColor(R.color.white));
                llRight.addView(btnR);
            }
            llRight.invalidate();
        }
    }

    /**
     * @param iconSourses 图标地址数组，可通过findTitleRightViewByIndex获取按钮实体对象
     */
    protected void showTitleImgRights(int[] iconSourses) {
        // With more than three icons, none is shown. The exception is thrown and caught right here
        // and only its stack trace is printed, so the caller sees no error.
        if (iconSourses != null && iconSourses.length > 3) {
            try {
                throw new Exception("添加的按钮过多");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (iconSourses != null && iconSourses.length > 0 && llRight != null) {
                // Icon i goes to preset button i, so two icons fill buttons 0 and 1 and leave
                // button 2 as it was.
                for (int i = 0; i < iconSourses.length; i++) {
                    ImageView imgR = (ImageView) findViewById(rightIbtnIds[i]);
                    imgR.setVisibility(View.VISIBLE);
                    imgR.setImageResource(iconSourses[i]);
                    imgR.setOnClickListener(new OnClickIBtnRight(i));
                }
            }
        }

    }

    /**
     * Keeps the position fixed at creation so one shared click hook can tell the right-hand
     * buttons apart.
     */
    private class OnClickIBtnRight implements View.OnClickListener {
        private int ibtnIndex;

        public OnClickIBtnRight(int ibtnIndex) {
            this.ibtnIndex = ibtnIndex;
        }

        @Override
        public void onClick(View v) {
            onClickRightIBtn(ibtnIndex, v);
        }
    }

    @Override
    public void onClickLeftIBtn() {

    }

    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {

    }


}
