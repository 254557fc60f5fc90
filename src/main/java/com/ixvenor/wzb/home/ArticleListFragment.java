/*
 * Shows a paged feed of articles fetched from Article/getlist in a pull-to-refresh list, and a
 * bottom sheet of comments for one article. initDatas posts the paging window and mtype, stores
 * the reply page in dataListTmp, opens the boo gate and sends what 1 (offset 0, replace) or 2
 * (append) to mHandler, whose handleMessage calls flushDataList to merge the page into dataList;
 * flushDataList needs the adapter and refresh view that initView creates. Each row's comment
 * button calls show, which loads that article's comments through initData into the FirstLevelBean
 * list behind the sheet adapter and opens the sheet. New comments and likes change that list
 * locally, and sort renumbers the stored positions that the like handlers use to find items. gethb
 * separately fetches Hb/getnew and fills and reveals the pop_hb panel, and limit is shared by the
 * feed and comment requests.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.liu.photolibrary.controller.PhotoPagerConfig;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.commentdialog.bean.FirstLevelBean;
import com.ixvenor.wzb.commentdialog.bean.SecondLevelBean;
import com.ixvenor.wzb.commentdialog.dialog.InputTextMsgDialog;
import com.ixvenor.wzb.commentdialog.listener.SoftKeyBoardListener;
import com.ixvenor.wzb.commentdialog.single.CommentDialogSingleAdapter;
import com.ixvenor.wzb.commentdialog.util.RecyclerViewUtil;
import com.ixvenor.wzb.commentdialog.widget.VerticalCommentLayout;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Implements the comment sheet's callbacks: CommentItemClickListener for taps on second-level
 * comments, and RequestLoadMoreListener for paging the sheet's list.
 */
public class ArticleListFragment extends AbstractSimpleLazyLifeCycleFragment implements
        VerticalCommentLayout.CommentItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private MyListView mListView;
    /**
     * The connection manager is static, so every instance from newInstance shares one; each
     * instance has its own boo gate.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Set to true by every Article/getlist response just before it sends its handler message;
     * mainHandler reads it and clears it.
     */
    private boolean boo = true;
    private KingListItemAdapter mAdapter;
    private Context ctx;
    /**
     * Paging window sent to Article/getlist. onResume and pull-down refresh set offset 0 and limit
     * 20, and each load-more moves offset on by 20. initData also sends this limit as the page
     * size for comments.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * dataList is the list the row adapter shows; flushDataList keeps the same object and only
     * clears or appends to it. dataListTmp holds the latest response page until the handler merges
     * it in.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();
    private String stype = "do";
    /**
     * Sent as mtype with every feed request. It switches to "manage" once a response carries
     * is_manage "yes" and is never set back, so later requests send "manage" and rows show the
     * delete button.
     */
    private String mtype = "normal";
    public UserBean userBean;
    private View mBaseView;
    protected ACache mcache;
    /**
     * Receives what 1 (replace after a refresh) or 2 (append after load-more) from initDatas
     * responses and applies them through flushDataList.
     */
    private final mainHandler mHandler = new mainHandler(this);
    private XRefreshView xRefreshView;
    private XScrollView xscrollview;

    private InputTextMsgDialog inputTextMsgDialog;
    private SoftKeyBoardListener mKeyBoardListener;
    /**
     * Top of the view that was tapped when the input dialog opened; the list is scrolled down by
     * it on open and back by its negative on dismiss.
     */
    private int offsetY;

    /**
     * First-level comment beans for the open sheet. initData refills it, addComment inserts into
     * it, and sort renumbers it.
     */
    private List<FirstLevelBean> data = new ArrayList<>();
    private float slideOffset = 0;
    private CommentDialogSingleAdapter bottomSheetAdapter;
    private RecyclerViewUtil mRecyclerViewUtil;
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView rv_dialog_lists;
    private String content = "我听见你的声音，有种特别的感觉。让我不断想，不敢再忘记你。如果真的有一天，爱情理想会实现，我会加倍努力好好对你，永远不改变";
    /**
     * Server-reported comment count for the current article, replaced by each initData response;
     * onLoadMoreRequested compares the loaded count against it.
     */
    private long totalCount = 30;
    /**
     * Article id whose comments the sheet shows; sent as tid by both Article/getcomment and
     * Article/replyit.
     */
    private String comment_tid = "";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        // The home shell re-attaches the same instance when its tab is shown again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach so the bus holds no reference to a detached
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
    }

    /**
     * Puts the index in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static ArticleListFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_article_list;
    }

    @Override
    protected void initView(final View view) {
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the spacer view to the status bar height from getStatusBarHeight.
        layoutParams.height = getStatusBarHeight();
        mBaseView = view;
        View includer1 = view.findViewById(R.id.include1);
        includer1.setVisibility(View.VISIBLE);
        TextView header_title = (TextView) view.findViewById(R.id.header_title);
        header_title.setText("圈子");

        View fabu_add = view.findViewById(R.id.fabu_add_article);
        fabu_add.setVisibility(View.VISIBLE);
        fabu_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                startActivity(mIntent);
            }
        });
        mListView = (MyListView) view.findViewById(R.id.listview);
        // Starts with no data; getCount returns 0 until flushDataList calls setData.
        mAdapter = new KingListItemAdapter(ctx);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        xRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        //设置是否可以上拉加载更多
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        //设置scrollTo动画的时间
        xRefreshView.setScrollBackDuration(300);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Offset 0 makes the response take the what 1 path, so the whole list is replaced
                // instead of appended to.
                offset = 0;//offset:偏移量
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Moves the window forward: after a refresh (offset 0) the first load-more asks
                // for offset 20 and the next for 40. A non-zero offset makes the response append.
                offset = offset +20;
                initDatas();
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Tapping the pop_hb panel, which gethb reveals, opens PopHbWindow.
        view.findViewById(R.id.pop_hb).setOnClickListener(v -> startActivity(new Intent(ctx, PopHbWindow.class)));

        // The comment sheet: its comment list, and a bar that opens the input dialog for a new comment.
        View sheet = View.inflate(ctx, R.layout.dialog_bottomsheet, null);
        rv_dialog_lists = sheet.findViewById(R.id.dialog_bottomsheet_rv_lists);
        bottomSheetAdapter = new CommentDialogSingleAdapter(this);
        rv_dialog_lists.setAdapter(bottomSheetAdapter);
        // The bar opens the input dialog with no anchor view, no reply target and position -1, so
        // the sent text takes addComment's top-level branch.
        sheet.findViewById(R.id.dialog_bottomsheet_tv_comment).setOnClickListener(v -> initInputTextMsgDialog(null, false, null, -1));
        bottomSheetDialog = new BottomSheetDialog(ctx);
        bottomSheetDialog.setContentView(sheet);
        // Must follow the creation of bottomSheetAdapter above.
        initListener();
    }

    @Override
    public void onResume() {
        // Every resume reloads the first page (offset 0, limit 20), which replaces any pages added
        // by load-more, and fetches the pop_hb data again.
        super.onResume();
        offset = 0;
        limit = 20;
        initDatas();
        gethb();
    }

    /**
     * Posts {limit, offset, mtype} to Article/getlist. The reply's list becomes dataListTmp, and
     * is_manage "yes" switches mtype to manage. The handler message is sent even when parsing
     * throws, so the refresh or load-more indicator always stops. If reading the list throws, the
     * page cleared here is what gets applied, so a failed refresh empties the feed.
     */
    private void initDatas() {
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);
            mJson2.key("mtype").value(mtype);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            connectionManager.ClientPostV2(mJson2.toString(), "Article/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    try {
                        dataListTmp.clear();
                        dataListTmp = connectionManager.jsonToArrayList(reout.getList("list"));
                        String is_manage = reout.getString("is_manage");
                        if (is_manage.equals("yes")) {
                            mtype = "manage";
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }//end try
                    boo = true;
                    // Reads offset when the response arrives: offset 0 sends what 1 (replace), any
                    // other value such as 20 sends what 2 (append).
                    if (offset == 0) {
                        //刷新
                        mHandler.sendEmptyMessage(1);
                    } else {
                        //添加更多
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e1) {
            Log.e("----", "rrr:" + 77777);
            e1.printStackTrace();
        } catch (Exception e1) {
            Log.e("----", "rrr:" + 88888);
        }


    }

    /**
     * Posts {"type":"public"} to Hb/getnew and writes the reply's title, money and content into
     * the pop_hb panel, then makes it visible. If the fragment has been detached, getActivity()
     * returns null and the exception is caught here.
     */
    private void gethb() {
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("type").value("public");
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            connectionManager.ClientPostV2(mJson2.toString(), "Hb/getnew", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView hb_title = (TextView) mBaseView.findViewById(R.id.hb_title);
                                TextView hb_money = (TextView) mBaseView.findViewById(R.id.hb_money);
                                TextView hb_content = (TextView) mBaseView.findViewById(R.id.hb_content);
                                hb_title.setText(reout.getString("title"));
                                hb_money.setText(reout.getString("money"));
                                hb_content.setText(reout.getString("content"));
                                mBaseView.findViewById(R.id.pop_hb).setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }//end try

                }
            });
        } catch (JSONException e1) {
            Log.e("----", "rrr:" + 77777);
            e1.printStackTrace();
        } catch (Exception e1) {
            Log.e("----", "rrr:" + 88888);
        }


    }


    /**
     * Applies a feed page on the thread mHandler runs on. what 1 swaps the list contents and stops
     * the pull-down refresh; what 2 appends and stops load-more. When first is false, or what is
     * any other value, nothing changes and the indicator is left running.
     */
    public void flushDataList(Message msg, boolean first) {
        if (msg.what == 1 && first) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            // Safe to clear here because addAll has already copied the entries into dataList.
            dataListTmp.clear();
            xRefreshView.stopRefresh(); // 刷新完成必须调用此方法停止加载
        } else if (msg.what == 2 && first) {
            // An empty page only redraws the list, and the load-more indicator is still stopped
            // below.
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }
    }


    /**
     * Fetches the first page of comments for comment_tid (offset 0, current limit) and rebuilds
     * data from it. Only content, avator and nickname come from the server. The id, userId, like
     * count and position come from the index, so the third item gets id "2", UserId2, likeCount 2
     * and position 2, and createTime is the current time. If an item lacks one of those keys,
     * toString throws, data stays partly filled, and the adapter is not updated and the sheet is
     * not shown.
     */
    private void initData() {
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("tid").value(comment_tid);
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(0);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            connectionManager.ClientPostV2(mJson2.toString(), "Article/getcomment", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    try {
                        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                        list = connectionManager.jsonToArrayList(reout.getList("list"));
                        // Replaces the default of 30 with the server's count; onLoadMoreRequested
                        // compares against it.
                        totalCount = reout.getInt("totalCount");
                        data.clear();

                        for (int i = 0; i < list.size(); i++) {
                            HashMap<String, Object> item = list.get(i);
                            FirstLevelBean shareBean = new FirstLevelBean();
                            String content = "" + item.get("content").toString();
                            shareBean.setContent(content);

                            shareBean.setCreateTime(System.currentTimeMillis());
                            String humg = "" + item.get("avator").toString();
                            shareBean.setHeadImg(humg);
                            shareBean.setId("" + i);
                            shareBean.setUserId("UserId" + i);
                            shareBean.setIsLike(0);
                            shareBean.setPosition(i);
                            shareBean.setLikeCount(i);
                            String nickname = "" + item.get("nickname").toString();
                            shareBean.setUserName(nickname);
                            data.add(shareBean);
                        }

                        if (bottomSheetAdapter != null) {
                            bottomSheetAdapter.setNewData(data);
                            bottomSheetAdapter.notifyDataSetChanged();
                        }
                        // The sheet opens only after the comments have loaded and been handed to
                        // the adapter.
                        bottomSheetDialog.show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }//end try
                }
            });
        } catch (JSONException e1) {
            Log.e("----", "rrr:" + 77777);
            e1.printStackTrace();
        } catch (Exception e1) {
            Log.e("----", "rrr:" + 88888);
        }


    }
    /**
     * Renumbers positions after the list changes. Each first-level bean gets its index i, and each
     * of its replies gets parent index i and child index j. For example, after a new comment is
     * inserted at 0, the bean that was at 0 becomes 1. onLikeClick finds a reply through these
     * numbers, and the like toggle redraws by the stored position. Ends by redrawing the whole
     * sheet.
     */
    private void sort() {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            FirstLevelBean firstLevelBean = data.get(i);
            firstLevelBean.setPosition(i);
            List<SecondLevelBean> secondLevelBeans = firstLevelBean.getSecondLevelBeans();
            if (secondLevelBeans != null && !secondLevelBeans.isEmpty()) {
                int size = secondLevelBeans.size();
                for (int j = 0; j < size; j++) {
                    SecondLevelBean secondLevelBean = secondLevelBeans.get(j);
                    secondLevelBean.setPosition(i);
                    secondLevelBean.setChildPosition(j);
                }
            }
        }
        bottomSheetAdapter.notifyDataSetChanged();
    }

    /**
     * @param comment_tid 文章id
     */
    public void show(final String comment_tid) {
        this.comment_tid = comment_tid;
        // Each show resets the slide offset and reloads comments for this article id. initData
        // asks for the first page of comments (the article list's limit, offset 0).
        this.slideOffset = 0;
        initData();

    }

    /**
     * Wires the sheet's row clicks and a soft-keyboard listener.
     */
    private void initListener() {
        bottomSheetAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            FirstLevelBean firstLevelBean = bottomSheetAdapter.getData().get(position);
            if (firstLevelBean == null) return;
            if (view.getId() == R.id.ll_like) {
                // Toggles the like: with isLike 0 and likeCount 3 the bean becomes 4 and 1;
                // tapping again gives 3 and 0. The redraw uses the bean's stored position, which
                // matches the adapter index only while positions are current.
                firstLevelBean.setLikeCount(firstLevelBean.getLikeCount() + (firstLevelBean.getIsLike() == 0 ? 1 : -1));
                firstLevelBean.setIsLike(firstLevelBean.getIsLike() == 0 ? 1 : 0);
                data.set(position, firstLevelBean);
                bottomSheetAdapter.notifyItemChanged(firstLevelBean.getPosition());
            } else if (view.getId() == R.id.ll_comment) {
            }
        });

        if (mRecyclerViewUtil != null)
            mRecyclerViewUtil.initScrollListener(rv_dialog_lists);

        // When the soft keyboard hides, the input dialog is dismissed and dropped; keyboard show
        // does nothing.
        mKeyBoardListener = new SoftKeyBoardListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                dismissInputDialog();
            }
        });

    }

    /**
     * 初始化浮动输入框
     *
     * @param v 软件盘弹起后所点击的控件
     */
    private void initInputTextMsgDialog(View v, final boolean isReply, final String userName, final int position) {
        // Always dismisses and nulls any existing dialog first, so the null check below always
        // builds a new dialog whose send listener captures this call's isReply, userName and
        // position.
        dismissInputDialog();
        if (null != v) {
            // Scrolls the list by the tapped view's top so it moves up; dismiss scrolls back by
            // the same amount.
            offsetY = v.getTop();
            scrollLocation(offsetY);
        }
        if (null == inputTextMsgDialog) {
            inputTextMsgDialog = new InputTextMsgDialog(ctx, R.style.dialog);
            inputTextMsgDialog.setmOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String msg) {
                    addComment(isReply, userName, position, msg);
                }

                @Override
                public void dismiss() {
                    scrollLocation(-offsetY);
                }
            });
        }
        showInputTextMsgDialog();
    }

    /**
     * Adds a comment locally. A parent index of 0 or more appends a reply to that first-level
     * comment; a negative index inserts a new top-level comment. Either way the author's name and
     * avatar come from UserBean.myInfoBean.
     */
    private void addComment(boolean isReply, String replyUserName, int parent, String msg) {

        if (parent >= 0) {
            SecondLevelBean secondLevelBean = new SecondLevelBean();
            FirstLevelBean firstLevelBean = bottomSheetAdapter.getData().get(parent);
            secondLevelBean.setReplyUserName(replyUserName);
            secondLevelBean.setIsReply(isReply ? 1 : 0);
            secondLevelBean.setContent(msg);
            secondLevelBean.setHeadImg("" + UserBean.myInfoBean.getAvator());
            secondLevelBean.setCreateTime(System.currentTimeMillis());
            secondLevelBean.setIsLike(0);
            secondLevelBean.setUserName("" + UserBean.myInfoBean.getNickName());
            secondLevelBean.setId("" + firstLevelBean.getSecondLevelBeans());
            firstLevelBean.getSecondLevelBeans().add(secondLevelBean);

            data.set(firstLevelBean.getPosition(), firstLevelBean);
            bottomSheetAdapter.notifyDataSetChanged();
            // Runs after the redraw requested above. If the parent is the last item (for example
            // index 4 of 5), it scrolls to it with Integer.MIN_VALUE, which LinearLayoutManager
            // treats as no offset. Otherwise it puts the next item (index 3 for parent 2) half the
            // list height from the top.
            rv_dialog_lists.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int position = parent;
                    ((LinearLayoutManager) rv_dialog_lists.getLayoutManager()).scrollToPositionWithOffset(position == (data.size() - 1) ? position : position + 1, position == (data.size() - 1) ? Integer.MIN_VALUE : rv_dialog_lists.getHeight() / 2);
                }
            }, 100);

        } else {
            FirstLevelBean firstLevelBean = new FirstLevelBean();
            firstLevelBean.setUserName("" + UserBean.myInfoBean.getNickName());
            // Id is the current item count plus one, so with 5 comments the new one gets "6".
            firstLevelBean.setId("" + (bottomSheetAdapter.getItemCount() + 1));
            firstLevelBean.setHeadImg("" + UserBean.myInfoBean.getAvator());
            firstLevelBean.setCreateTime(System.currentTimeMillis());
            firstLevelBean.setContent(msg);
            firstLevelBean.setLikeCount(0);
            firstLevelBean.setSecondLevelBeans(new ArrayList<>());
            // The new comment goes to the top of the list, then is sent to the server, positions
            // are renumbered and the view returns to the top.
            data.add(0, firstLevelBean);

            postComment(msg);

            sort();
            rv_dialog_lists.scrollToPosition(0);

        }
    }

    /*
    提交评论
     */
    private void postComment(String msg) {
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("tid").value(comment_tid);
            mJson2.key("msg").value(msg);
            mJson2.endObject();
            connectionManager.ClientPostV2(mJson2.toString(), "Article/replyit", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
        }
    }

    /**
     * 隐藏软键盘
     */
    private void dismissInputDialog() {
        // Dismisses if showing, cancels, and drops the reference so the next
        // initInputTextMsgDialog builds a new dialog.
        if (null != inputTextMsgDialog) {
            if (inputTextMsgDialog.isShowing()) inputTextMsgDialog.dismiss();
            inputTextMsgDialog.cancel();
            inputTextMsgDialog = null;
        }
    }

    private void showInputTextMsgDialog() {
        // Expects inputTextMsgDialog to be non-null; its only caller runs right after the dialog
        // is created.
        inputTextMsgDialog.show();
    }

    private int getWindowHeight() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public void onItemClick(View view, SecondLevelBean comment, int position) {
    }

    /**
     * Renumbers positions and redraws the sheet through sort.
     */
    @Override
    public void onMoreClick(View view, int position) {
        int count = data.get(position).getSecondLevelBeans().size();

        sort();
    }

    @Override
    public void onLikeClick(View view, SecondLevelBean comment, int position) {
        // Toggles a reply's like: isLike 1 gives -1 and 0, anything else gives +1 and 1. For a
        // reply at parent 2, child 1, with 0 likes, it becomes 1 and 1, is stored back at data[2]
        // reply 1, and row 2 is redrawn. It depends on the positions that sort set.
        comment.setLikeCount(comment.getLikeCount() + (comment.getIsLike() == 1 ? -1 : 1));
        comment.setIsLike(comment.getIsLike() == 1 ? 0 : 1);
        data.get(comment.getPosition()).getSecondLevelBeans().set(comment.getChildPosition(), comment);
        bottomSheetAdapter.notifyItemChanged(comment.getPosition());
    }

    @Override
    public void onLoadMoreRequested() {
        // With totalCount 30 and 12 comments loaded, this takes the else branch. That branch
        // renumbers and marks this load complete, and no request is made here. Once the loaded
        // count reaches totalCount, paging is marked as ended.
        if (data.size() >= totalCount) {
            bottomSheetAdapter.loadMoreEnd(false);
        } else {
            sort();
            bottomSheetAdapter.loadMoreComplete();
        }
    }

    /**
     * Scrolls the comment list vertically by y pixels; a positive y moves the content up.
     * Exceptions, such as one from a list that does not exist yet, are printed and ignored.
     */
    public void scrollLocation(int y) {
        try {
            rv_dialog_lists.smoothScrollBy(0, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner (non-static) adapter, so its rows can call show and read mtype, mAdapter and
     * connectionManager of the fragment. After setData its list is the fragment's dataList itself,
     * so changes made here, such as removing a deleted row, change the feed data directly.
     */
    public class KingListItemAdapter extends BaseAdapter {

        private Context context;
        ArrayList<HashMap<String, Object>> list;

        public KingListItemAdapter(Context context) {
            this.context = context;
            // list stays null until setData; getCount treats null as empty.
            this.list = list;
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.act_frag_fabu_list_item, null);
            }

            final HashMap<String, Object> item = list.get(position);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_go_comment) {
                        // The tag is the row position set during binding, so the article id comes
                        // from the row that was tapped.
                        int index = Integer.parseInt(v.getTag().toString());

                        String id = list.get(index).get("id").toString();
                        show(id);

                    } else if (v.getId() == R.id.image_list1 || v.getId() == R.id.image_list2 || v.getId() == R.id.image_list3) {
                        int index = Integer.parseInt(v.getTag().toString());
                        // Images are stored as one "|"-separated string: "a.jpg|b.jpg" becomes
                        // ["a.jpg","b.jpg"], and the viewer opens at the first with saving
                        // enabled.
                        String images = list.get(index).get("images").toString();
                        ArrayList<String> imageUrlList = new ArrayList<>();
                        String images0[] = images.split("\\|");
                        if (images0.length > 0) {
                            for (int i = 0; i < images0.length; i++) {
                                imageUrlList.add("" + images0[i]);
                            }//end for

                            new PhotoPagerConfig.Builder(getActivity())
                                    .setBigImageUrls(imageUrlList)
                                    .setSavaImage(true)
                                    .setPosition(0)
                                    .build();
                        }
                    } else if (v.getId() == R.id.manage_ok || v.getId() == R.id.manage_del || v.getId() == R.id.manage_sy) {

                        int index = Integer.parseInt(v.getTag().toString());

                        String id = list.get(index).get("id").toString();
                        final HashMap<String, Object> item = list.get(index);
                        try {
                            JSONStringer mJson2 = new JSONStringer();
                            mJson2.object();
                            mJson2.key("id").value(id);
                            // manage_ok sends is_recommend 1 and manage_sy sends 2, and both also
                            // update the item locally. manage_del sends type "del" and marks the
                            // item -1 locally until the server confirms.
                            if (v.getId() == R.id.manage_ok) {
                                mJson2.key("is_recommend").value(1);
                                item.put("is_recommend", 1);
                                // Remove then add at the same index keeps the row in place; delete
                                // removes the row in the response callback, once the server has
                                // deleted it. The list is redrawn there, not here.
                                list.remove(index);
                                list.add(index, item);
                            } else if (v.getId() == R.id.manage_del) {
                                mJson2.key("type").value("del");
                                item.put("is_recommend", -1);
                            } else if (v.getId() == R.id.manage_sy) {
                                mJson2.key("is_recommend").value(2);
                                item.put("is_recommend", 2);
                                list.remove(index);
                                list.add(index, item);
                            }
                            mJson2.endObject();
                            Log.i("mJson2.toString()", mJson2.toString());
                            connectionManager.ClientPostV2(mJson2.toString(), "Article/manageit", new JsonResponseListener() {
                                @Override
                                public void onResponse(JsonMap reout, Exception error) {
                                    Log.i("reout.toString()", reout.toString());
                                    try {
                                        // On a "success" result a deleted row is removed by object
                                        // and the server's msg is toasted. The list is redrawn
                                        // whether or not the result was success.
                                        if (reout.getString("result").equals("success")) {
                                            if (v.getId() == R.id.manage_del) list.remove(item);
                                            Toast.makeText(context, reout.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                        }

                    } else {
                        // btn_go_love is the only other view given this listener, so this branch
                        // posts the article id as tid to Article/loveit and toasts the reply's
                        // str. The row's icon and count are not changed here.
                        int index = Integer.parseInt(v.getTag().toString());
                        String id = list.get(index).get("id").toString();
                        try {
                            JSONStringer mJson2 = new JSONStringer();
                            mJson2.object();
                            mJson2.key("tid").value(id);
                            mJson2.endObject();
                            Log.i("mJson2.toString()", mJson2.toString());
                            connectionManager.ClientPostV2(mJson2.toString(), "Article/loveit", new JsonResponseListener() {
                                @Override
                                public void onResponse(JsonMap reout, Exception error) {
                                    Log.i("reout.toString()", reout.toString());
                                    try {
                                        String success = reout.getString("success");
                                        if (success.equals("yes")) {

                                        }

                                        Toast.makeText(context, reout.getString("str"), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                        }
                    }

                }
            };

            ViewHolder holder = new ViewHolder(convertView);

            String nickname = item.get("nickname").toString();
            // Names shorter than two characters, such as "" or "A", show the placeholder 玩家.
            if (nickname.length() > 1) {
                holder.nickname.setText("" + item.get("nickname"));
            } else {
                holder.nickname.setText("玩家");
            }
            holder.content.setText("" + item.get("content"));
            holder.tdate.setText("" + item.get("tdate"));
            holder.num_love.setText("" + item.get("num_love"));
            holder.num_comment.setText("" + item.get("num_comment"));
            // All three manage buttons are reset to invisible on every bind because rows are
            // recycled; only delete is shown again, and only in manage mode.
            holder.manage_ok.setVisibility(View.INVISIBLE);
            holder.manage_del.setVisibility(View.INVISIBLE);
            holder.manage_sy.setVisibility(View.INVISIBLE);

            // is_love and is_comment "yes" select the highlighted icons; any other value shows the
            // plain ones.
            if (item.get("is_love").toString().equals("yes")) {
                holder.icon_love.setImageResource(R.drawable.icon_fabu_love_sel);
            } else {
                holder.icon_love.setImageResource(R.drawable.icon_fabu_love);

            }
            if (item.get("is_comment").toString().equals("yes")) {
                holder.icon_comment.setImageResource(R.drawable.icon_fabu_comment_sel);

            } else {
                holder.icon_comment.setImageResource(R.drawable.icon_fabu_comment);

            }
            //如果是管理状态下
            if (mtype.equals("manage")) {
                holder.manage_del.setVisibility(View.VISIBLE);
            }
            GlideApp.with(ctx).load(item.get("avator").toString()).placeholder(R.drawable.member).into(holder.avator);
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // The image area fills the row inside its padding; before its first layout its own width is 0.
            int imagesWidth = parent.getWidth() - convertView.getPaddingLeft() - convertView.getPaddingRight();
            // Hides all nine image slots first so a recycled row does not keep the previous item's
            // images.
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
            holder.image21.setVisibility(View.GONE);
            holder.image22.setVisibility(View.GONE);
            holder.image23.setVisibility(View.GONE);
            holder.image31.setVisibility(View.GONE);
            holder.image32.setVisibility(View.GONE);
            holder.image33.setVisibility(View.GONE);

            // A "|" means several images. Index 0–2 fill the first row; 3 reveals the second row
            // and 3–5 fill it; 6 reveals the third row and 6–8 fill it.
            if (item.get("images").toString().contains("|")) {
                holder.image_list.setVisibility(View.VISIBLE);
                String images[] = item.get("images").toString().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    ImageView image_item = holder.image1;
                    if (i == 1) image_item = holder.image2;
                    else if (i == 2) image_item = holder.image3;
                    else if (i == 3) {
                        holder.image_list2.setVisibility(View.VISIBLE);
                        image_item = holder.image21;
                    } else if (i == 4) image_item = holder.image22;
                    else if (i == 5) image_item = holder.image23;
                    else if (i == 6) {
                        holder.image_list3.setVisibility(View.VISIBLE);

                        image_item = holder.image31;
                    } else if (i == 7) image_item = holder.image32;
                    else if (i == 8) image_item = holder.image33;
                    image_item.setVisibility(View.VISIBLE);

                    // Glide decodes each image at 300×300. The tile is a square a third of the
                    // image area after 14 px of gaps: with imagesWidth 1014, each side is (1014 -
                    // 14) / 3 = 333 px.
                    GlideApp.with(ctx).load(images[i]).override(300, 300).into(image_item);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // 宽高设为图片区宽度的三分之一
                    linearParams.width = (imagesWidth - 14) / 3;
                    linearParams.height = (imagesWidth - 14) / 3;
                    image_item.setLayoutParams(linearParams);
                }
            } else if (!item.get("images").toString().equals("")) {
                holder.image_list.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                GlideApp.with(ctx).load(item.get("images").toString()).override(300, 300).into(holder.image1);
                holder.image1.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // 宽高设为图片区宽度的三分之一
                linearParams.width = (imagesWidth - 14) / 3;
                linearParams.height = (imagesWidth - 14) / 3;

                holder.image1.setLayoutParams(linearParams);

            } else {
                // An empty images string hides the whole grid.
                holder.image_list.setVisibility(View.GONE);
            }

            // Stores the row position on each clickable view; the click listener reads it back
            // with Integer.parseInt to find the row in list.
            holder.btn_go_love.setTag(position);
            holder.btn_go_comment.setTag(position);
            holder.manage_ok.setTag(position);
            holder.manage_del.setTag(position);
            holder.manage_sy.setTag(position);
            holder.image_list.setTag(position);
            holder.image_list2.setTag(position);
            holder.image_list3.setTag(position);

            holder.btn_go_love.setOnClickListener(onClickListener);
            holder.btn_go_comment.setOnClickListener(onClickListener);
            holder.manage_ok.setOnClickListener(onClickListener);
            holder.manage_del.setOnClickListener(onClickListener);
            holder.manage_sy.setOnClickListener(onClickListener);
            holder.image_list.setOnClickListener(onClickListener);
            holder.image_list2.setOnClickListener(onClickListener);
            holder.image_list3.setOnClickListener(onClickListener);

            return convertView;
        }

        /**
         * Holds every widget a feed row binds, looked up by id from the row view.
         */
        private class ViewHolder {
            private ImageView avator, image1, image2, image3, image21, image22, image23, image31, image32, image33, icon_love, icon_comment;
            private TextView nickname, content, tdate, num_love, num_comment, manage_ok, manage_del, manage_sy;
            private LinearLayout btn_go_love, btn_go_comment, image_list, image_list2, image_list3;


            public ViewHolder(View view) {
                avator = (ImageView) view.findViewById(R.id.avator);
                nickname = (TextView) view.findViewById(R.id.nickname);
                image1 = (ImageView) view.findViewById(R.id.image1);
                image2 = (ImageView) view.findViewById(R.id.image2);
                image3 = (ImageView) view.findViewById(R.id.image3);
                image21 = (ImageView) view.findViewById(R.id.image21);
                image22 = (ImageView) view.findViewById(R.id.image22);
                image23 = (ImageView) view.findViewById(R.id.image23);
                image31 = (ImageView) view.findViewById(R.id.image31);
                image32 = (ImageView) view.findViewById(R.id.image32);
                image33 = (ImageView) view.findViewById(R.id.image33);
                icon_love = (ImageView) view.findViewById(R.id.icon_love);
                icon_comment = (ImageView) view.findViewById(R.id.icon_comment);

                content = (TextView) view.findViewById(R.id.content);
                tdate = (TextView) view.findViewById(R.id.tdate);
                num_love = (TextView) view.findViewById(R.id.num_love);
                num_comment = (TextView) view.findViewById(R.id.num_comment);
                btn_go_love = (LinearLayout) view.findViewById(R.id.btn_go_love);
                btn_go_comment = (LinearLayout) view.findViewById(R.id.btn_go_comment);
                manage_ok = (TextView) view.findViewById(R.id.manage_ok);
                manage_del = (TextView) view.findViewById(R.id.manage_del);
                manage_sy = (TextView) view.findViewById(R.id.manage_sy);
                image_list = (LinearLayout) view.findViewById(R.id.image_list1);
                image_list2 = (LinearLayout) view.findViewById(R.id.image_list2);
                image_list3 = (LinearLayout) view.findViewById(R.id.image_list3);
            }

            /**
             * Returns the holder stored in the view's tag, creating and storing one the first
             * time.
             */
            public ViewHolder getHolder(View view) {

                ViewHolder vHolder = (ViewHolder) view.getTag();
                if (vHolder == null) {
                    vHolder = new ViewHolder(view);
                    view.setTag(vHolder);
                }
                return vHolder;
            }
        }
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so pending messages do not keep
     * a destroyed fragment in memory.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<ArticleListFragment> mActivity;

        public mainHandler(ArticleListFragment activity) {
            mActivity = new WeakReference<ArticleListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the fragment has been garbage-collected, and the message is then
            // dropped.
            ArticleListFragment activity = mActivity.get();
            if (null != activity) {
                // boo is the instance's gate that each of its list responses sets to true. Only the
                // first message handled after that is applied; every later one is passed false and
                // dropped until the next response sets the gate again.
                activity.flushDataList(msg, activity.boo);
                activity.boo = false;
            }
        }
    }

}
