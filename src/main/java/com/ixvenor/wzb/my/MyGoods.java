/*
 * Shows a paged list of goods fetched from "user/getgoodslist", with pull-to-refresh and
 * load-more. initView wires the header, list and refresh view and asks for the first page.
 * initDatas posts limit and offset, parses the reply as a top-level JSON array into dataListTmp,
 * and posts message 1 for a page sent with offset 0, or 2 otherwise. mainHandler gives each
 * message to flushDataList, which replaces or extends dataList. The static flag boo decides
 * whether a queued message is applied.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.Utils;
import com.ixvenor.wzb.widget.MyListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class MyGoods extends ConnectionManager {

	private Context ctx;
	private MoneyListItemAdapter mAdapter;
	private MyListView mListView;
	protected ACache mcache;
	public UserBean userBean;
	/**
	 * Starts at 10, but initView and onRefresh set it to 20 before any request, so all requests
	 * here ask for 20 rows.
	 */
	public  int limit = 10;
	public  int offset = 0;
	/**
	 * Rows on screen, shared by reference with the adapter after setData. Each change in
	 * flushDataList is followed by notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, Object>>  dataList= new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>>  dataListTmp= new ArrayList<HashMap<String, Object>>();
 
	private XRefreshView xRefreshView;
	// set when a response arrives, cleared once the handler has applied it
	private static boolean boo= true;
	private XScrollView xscrollview ;
 
	/**
	 * Created during construction, so it runs messages on the activity's thread, where the list
	 * and refresh views may be touched.
	 */
	private final mainHandler mHandler = new mainHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_goods_list);
 
		ctx = this;
 
		initView();
 
	}




 
	private void initView() {
		Utils.getToday();
		((TextView) findViewById(R.id.header_title)).setText("我的兑换");

		Button leftBtn = (Button)findViewById(R.id.header_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish(); }
		});




		mListView = (MyListView) findViewById(R.id.listview);
		mAdapter = new MoneyListItemAdapter(ctx);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);




		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				if(scrollState ==  AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					Log.i("----","----click1");
					SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {

			}

		});



		xRefreshView = (XRefreshView) findViewById(R.id.custom_view);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPinnedTime(500);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setScrollBackDuration(300);
		// Refresh goes back to offset 0. Load-more steps by 20, equal to limit. Pages run 0, 20,
		// 40 with 20 rows each; changing one value without the other makes them overlap or skip.
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				offset = 0;
				limit = 20;
				  initDatas();
 
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				offset += 20;
				initDatas();
			}
		});

		xRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("----","----click222");
				SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
			}
		});


		// The first load is set up like a refresh, so its reply is handled as message 1.
		offset = 0;
		limit = 20;
		initDatas();



	}
 

	@Override
	public void onResume() {
		super.onResume();
		Log.i("----","----planlistfragment==");


	}


	/**
	 * Sends a body such as {"limit":20,"offset":0}. The reply text is expected to be a JSON array,
	 * not an object.
	 */
	private void initDatas() {

		try {
			JSONStringer mJson2 = new JSONStringer();
			mJson2.object();
			mJson2.key("limit").value(limit);
			mJson2.key("offset").value(offset);
			mJson2.endObject();
			Log.i("mJson2.toString()", mJson2.toString());
			final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
			ClientPost(mJson2.toString(), "user/getgoodslist", new StringCallback() {

				@Override
				public void onResponse(String response) {
					if (hud != null && hud.isShowing()) {
						hud.dismiss();
					}
					Log.i("response", response);

					try {
                   		// Cleared before parsing. If the text is not a JSON array, the emptied
                   		// list remains: a first page then clears the screen, and a later page adds
                   		// nothing.
                   		dataListTmp.clear();
						JSONArray jarr = new JSONArray(response);
						dataListTmp=jsonToArray(jarr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Tells the handler a new response is waiting.
					boo = true;
					// The offset the request was sent with decides, not the one at arrival.
					if (sentOffset == 0) {
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}




	/**
	 * Message 1 replaces the rows and ends the refresh. Message 2 appends the page and ends
	 * load-more. With boo false, nothing changes. Example: 20 rows plus a page of 20 under what 2
	 * gives 40.
	 */
	public void flushDataList(Message msg, boolean boo){
		 if (msg.what == 1 && boo) {
				dataList.clear();
				dataList.addAll(dataListTmp);
				mAdapter.setData(dataList);
				mAdapter.notifyDataSetChanged();
				dataListTmp.clear();
				xRefreshView.stopRefresh();
			}else if (msg.what == 2 && boo) {
			 if(dataListTmp.size()!=0){
				 dataList.addAll(dataListTmp);
				 dataListTmp.clear();
				 mAdapter.setData(dataList);
				 mAdapter.notifyDataSetChanged();
			 }else{
				 mAdapter.setData(dataList);
				 mAdapter.notifyDataSetChanged();
			 }
				 xRefreshView.stopLoadMore();

	  	}
		Log.i("----","----dataList333=="+dataList.toString());
  	}

	
 
 
	
	/**
	 * Keeps only a weak reference to the activity. Messages that arrive after it is collected are
	 * dropped without touching boo.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<MyGoods> mActivity;
		public mainHandler(MyGoods activity) {
			mActivity = new WeakReference<MyGoods>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MyGoods activity = mActivity.get();
			if (activity != null) {
				// The flag is passed, then cleared. A second message queued before this runs sees
				// false and is skipped.
				activity.flushDataList(msg,MyGoods.boo);
				MyGoods.boo = false;
			}
		}
	}


	/**
	 * Empty until setData supplies a list. Each row shows the "name1" to "name3" values of its
	 * map.
	 */
	public class MoneyListItemAdapter extends BaseAdapter {
		private Context context;
 		ArrayList<HashMap<String, Object>> list;
		public MoneyListItemAdapter(Context context) {
			this.context = context;
			this.list = list;
 		}
		public void setData(ArrayList<HashMap<String, Object>> list) {
			this.list = list;
 		}
   		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View item = convertView;
			if (item == null) {
				item = View.inflate(context, R.layout.act_my_money_list_item, null);
			}
			final HashMap<String,Object> obj = list.get(position);
			final TextView name1Tv = (TextView) item.findViewById(R.id.name1);
			final TextView name2Tv = (TextView) item.findViewById(R.id.name2);
			final TextView name3Tv = (TextView) item.findViewById(R.id.name3);


			// A missing key prints as "null" because of the string concatenation, instead of
			// throwing.
			name1Tv.setText(""+obj.get("name1"));
			name2Tv.setText(""+obj.get("name2"));
			name3Tv.setText(""+obj.get("name3"));
 
			item.setTag(position);
			return item;

		}
	}






}
