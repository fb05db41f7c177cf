/*
 * Lists a shop's reviews in a pull-to-refresh list, fetched 20 at a time with Requests.getComments
 * for the shop id from the intent's "rid" extra. onCreate asks for page 1, pull-to-refresh resets
 * currentPage to 1, and load-more asks for the next page. Every reply lands in onRefresh, which
 * either shows the error or parses a ShopComments, toggles load-more from its next-page flag, and
 * replaces or extends commentList. The inner CommentAdapter reads that shared list directly and is
 * created on the first successful reply.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemComment;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.ShopComments;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * 评价列表页面
 * 
 */

public class CommentListActivity extends TitleActivity implements Refresh, XListView.XListViewListener {

    private int shopId;
    /**
     * Page last requested; it starts at 1 to match the request sent from onCreate.
     */
    private int currentPage = 1;

    private XListView commentListView;
    /**
     * Stays null until the first successful reply, which creates it with room for 20. The adapter
     * is attached only after that, so it never reads a null list.
     */
    private ArrayList<ItemComment> commentList;

    private CommentAdapter commentAdapter;

    private boolean haveNextPage;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commentlist);
        super.onCreate(savedInstanceState);
        commentListView = (XListView) findViewById(R.id.comment_xlistview);
        commentListView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only by a reply whose next-page flag is 1.
        commentListView.setPullLoadEnable(false);
        commentListView.setXListViewListener(this);
        // Sends page 1 directly rather than through onListViewRefresh; its reply is handled like
        // any refresh.
        Requests.getComments(shopId, 20, 1, this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void initData() {
        super.initData();
        shopId = getIntent().getIntExtra("rid", -1);
    }

    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleCenterTxt("评价详情");
        showTitleIBtnLeft();

    }

    /** 网络请求回调 */
    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        ResponseJson responseJson = (ResponseJson) params[0];
        int code = responseJson.getCode();
        switch (taskId) {
            case 1020://获取评论详情
                Log.d("onListViewRefresh", " stopRefresh ");
                commentListView.stopRefresh();
                commentListView.stopLoadMore();
                // On failure the rows already shown are kept and only the indicators stop.
                if (code != 1) {
                    Toast.makeText(this, responseJson.getMsg(), Toast.LENGTH_SHORT).show();
                    // A failed load-more page is asked for again by the next load-more.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                } else {
                    ShopComments sc = JsonUtil.getShopComments(responseJson.getResult());
                    // A next-page flag of 1 enables load-more; any other value disables it, so the
                    // list cannot be pulled past the last page.
                    if (sc.getNextPage() == 1) {
                        haveNextPage = true;
                        commentListView.setPullLoadEnable(true);
                    } else {
                        haveNextPage = false;
                        commentListView.setPullLoadEnable(false);
                    }
                    if (commentList == null) {
                        commentList = new ArrayList<ItemComment>(20);
                    }

                    // params[2] is read as the page the reply answers. Page 1 clears the old rows
                    // so a refresh replaces them, e.g. 40 rows from two pages become the 20 of the
                    // new first page, while later pages append.
                    if (Integer.parseInt(params[2].toString()) == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(sc.getComment());
                    // The first successful reply attaches a new adapter; later replies only notify
                    // it, since it reads commentList directly.
                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter();
                        commentListView.setAdapter(commentAdapter);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onListViewRefresh(XListView listView) {
        Log.d("onListViewRefresh", "onListViewRefresh ");
        // The rows stay until the page 1 reply replaces them.
        currentPage = 1;
        Requests.getComments(shopId, 20, currentPage, this, this);
    }

    @Override
    public void onListViewLoadMore(XListView listView) {
        // Pre-increment means the first load-more asks for page 2. currentPage is lowered again if
        // the reply reports a failure.
        Requests.getComments(shopId, 20, ++currentPage, this, this);
    }

    /**
     * 评论列表适配器
     */
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated once and then reused; the ViewHolder stored as the tag saves
                // repeating the four findViewById lookups on every bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_comment, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ItemComment comment = commentList.get(position);
            viewHolder.uname.setText(comment.getUserName());
            viewHolder.cTime.setText(comment.getAddTime());
            // The star count arrives as a string and is parsed to a float, e.g. "4.5" gives four
            // and a half stars.
            viewHolder.levelBar.setRating(Float.parseFloat(comment.getCommentStar()));
            viewHolder.content.setText(comment.getCommentContent());

            return convertView;
        }

        class ViewHolder {
            TextView uname;
            TextView cTime;
            RatingBar levelBar;
            TextView content;

            private ViewHolder() {

            }

            public ViewHolder(View itemView) {
                uname = (TextView) itemView.findViewById(R.id.comment_uname);
                cTime = (TextView) itemView.findViewById(R.id.comment_ctime);
                levelBar = (RatingBar) itemView.findViewById(R.id.comment_bar);
                content = (TextView) itemView.findViewById(R.id.comment_content);
            }
        }
    }
}
