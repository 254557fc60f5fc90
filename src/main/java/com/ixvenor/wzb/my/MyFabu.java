/*
 * Shows a paged list of articles fetched with an "ismy" flag, with pull-to-refresh and load-more.
 * initView sets up the header, list and refresh view, then asks for the first page. initDatas
 * posts limit, offset and the flag to "Article/getlist". Its callback parses the rows into
 * dataListTmp and posts message 1 for a page sent with offset 0, or 2 otherwise. mainHandler
 * passes each message to flushDataList, which replaces or extends dataList and stops the matching
 * refresh or load-more animation. The static flag boo links callback and handler, so a message is
 * applied only after a response has set it.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.Utils;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyFabu extends ConnectionManager {

	/**
	 * Set to this activity in onCreate; the adapter and every Glide call use it.
	 */
	private Context ctx;
	private MoneyListItemAdapter mAdapter;
	private	MyListView mListView;
	protected ACache mcache;
	public UserBean userBean;
	/**
	 * Starts at 10, but initView and onRefresh both set it to 20 before sending, so every request
	 * this class sends asks for 20 rows.
	 */
	public  int limit = 10;
	public  int offset = 0;
	/**
	 * Rows on screen. After setData the adapter holds this same list object, so it is changed only
	 * in flushDataList, and each change there is followed by notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, Object>>  dataList= new ArrayList<HashMap<String, Object>>();
	/**
	 * The last parsed page, waiting for the handler. Each response replaces it with a new list
	 * object.
	 */
	public ArrayList<HashMap<String, Object>>  dataListTmp= new ArrayList<HashMap<String, Object>>();
 
	private XRefreshView xRefreshView;
	// set when a response arrives, cleared once the handler has applied it
	private static boolean boo= true;
	private XScrollView xscrollview ;
 
	/**
	 * Built while the activity is constructed, so its messages run on the thread that created the
	 * activity, the same one that owns the views flushDataList touches.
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
		((TextView) findViewById(R.id.header_title)).setText("我的发布");

		Button leftBtn = (Button)findViewById(R.id.header_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish(); }
		});

		ImageView ib=(ImageView)findViewById(R.id.header_right_img);
		ib.setVisibility(View.VISIBLE);
		ib.setImageResource(R.drawable.top_right_add);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});


		mListView = (MyListView) findViewById(R.id.listview);
		mAdapter = new MoneyListItemAdapter(ctx);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);




		// Any drag the user starts on the list calls closeCurrentLayout on the shared
		// SwipeLayoutManagerSecond instance.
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

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});


		xRefreshView = (XRefreshView) findViewById(R.id.custom_view);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPinnedTime(500);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setScrollBackDuration(300);
		// Refresh restarts at offset 0. Load-more advances the offset by 20, the same as limit, so
		// pages neither overlap nor skip rows. For example: 0, then 20, then 40, each asking for
		// 20 rows.
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				offset = 0;
				limit = 20;
				  initDatas();
 
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// The step must track limit. Changing one without the other makes pages overlap or
				// leave gaps.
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


		// The first load uses the same values as a refresh, so its response arrives as message 1
		// and fills the empty list.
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
	 * Builds the body in key order, e.g. {"limit":20,"offset":40,"ismy":"yes"}, and sends it.
	 * Nothing changes on screen here; the callback and handler do that later.
	 */
	private void initDatas() {

		try {
			JSONStringer mJson2 = new JSONStringer();
			mJson2.object();
			mJson2.key("limit").value(limit);
			mJson2.key("offset").value(offset);
			mJson2.key("ismy").value("yes");
			mJson2.endObject();
			Log.i("mJson2.toString()", mJson2.toString());
			final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
			ClientPostV2(mJson2.toString(), "Article/getlist",  new JsonResponseListener() {
				@Override
				public void onResponse(JsonMap response_body, Exception error) {
					if (hud != null && hud.isShowing()) {
						hud.dismiss();
					}

					try {
						// The old list is cleared before the new one is assigned. If reading
						// "list" throws, dataListTmp stays that emptied list. A first page then
						// empties the screen, and a later page adds nothing.
						dataListTmp.clear();
						dataListTmp=jsonToArrayList(response_body.getList("list"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Marks a fresh response for the handler, which clears the mark after applying
					// it.
					boo = true;
					// The offset the request was sent with decides, so a refresh that happens
					// between the two does not turn a later page into a replace.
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
	 * Message 1 replaces the rows and message 2 appends them. With boo false, neither branch runs
	 * and only the log line executes. Example: with 20 rows shown, a what 2 page of 20 leaves 40.
	 * An empty page leaves 20 but still stops the load-more animation.
	 */
	public void flushDataList(Message msg, boolean boo){
		 if (msg.what == 1 && boo) {
				dataList.clear();
				dataList.addAll(dataListTmp);
				mAdapter.setData(dataList);
				mAdapter.notifyDataSetChanged();
				dataListTmp.clear();
				// Only the replace branch ends the pull-down animation. The append branch ends
				// load-more instead.
				xRefreshView.stopRefresh();
			}else if (msg.what == 2 && boo) {
			 if(dataListTmp.size()!=0){
				 dataList.addAll(dataListTmp);
				 dataListTmp.clear();
				 mAdapter.setData(dataList);
				 mAdapter.notifyDataSetChanged();
			 }
				 xRefreshView.stopLoadMore();

	  	}
		Log.i("----","----dataList333=="+dataList.toString());
  	}

	
 
 
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a closed activity alive. If
	 * the activity is gone, the message is dropped and boo is left as it was.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<MyFabu> mActivity;
		public mainHandler(MyFabu activity) {
			mActivity = new WeakReference<MyFabu>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MyFabu activity = mActivity.get();
			if (activity != null) {
				// The flag is read, then cleared. If two responses queue messages before the
				// handler runs, only the first is applied and the second sees false.
				activity.flushDataList(msg,MyFabu.boo);
				MyFabu.boo = false;
			}
		}
	}


	/**
	 * Reads from whatever list setData gave it. Until then getCount returns 0.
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
				item = View.inflate(context, R.layout.act_frag_fabu_list_item, null);
			}
			final HashMap<String,Object> obj = list.get(position);
			final TextView nicknamenameTv = (TextView) item.findViewById(R.id.nickname);
			final TextView contentname3Tv = (TextView) item.findViewById(R.id.content);
			final ImageView avatorIv = (ImageView) item.findViewById(R.id.avator);
			final ImageView image1Iv = (ImageView) item.findViewById(R.id.image1);
			final ImageView image2Iv = (ImageView) item.findViewById(R.id.image2);
			final ImageView image3Iv = (ImageView) item.findViewById(R.id.image3);
			final TextView  tdateTv = (TextView) item.findViewById(R.id.tdate);
 

			// Concatenating with "" turns a missing key into the text "null" instead of throwing.
			nicknamenameTv.setText(""+obj.get("nickname"));
			contentname3Tv.setText(""+obj.get("content"));
			tdateTv.setText(""+obj.get("tdate"));
                GlideApp.with(ctx).load(obj.get("avator").toString()).into(avatorIv);
                // A recycled row loses the pictures of the post it showed before.
                GlideApp.with(ctx).clear(image1Iv);
                GlideApp.with(ctx).clear(image2Iv);
                GlideApp.with(ctx).clear(image3Iv);
                // "images" holds one URL or several separated by '|'
                if (obj.get("images").toString().indexOf("|")!=-1) {
					// split takes a regular expression, so the bar is escaped. "a|b|c|d" gives
					// four parts; only the first three are loaded, each resized to 400 by 300.
					String[] images= obj.get("images").toString().split("\\|");
                    GlideApp.with(ctx).load(images[0]).override(400,300).into(image1Iv);
					if(images.length>1)
                        GlideApp.with(ctx).load(images[1]).override(400,300).into(image2Iv);
					if(images.length>2)
                        GlideApp.with(ctx).load(images[2]).override(400,300).into(image3Iv);

                }else{
                	// A single URL goes into image1 at its own size. An empty string loads
                	// nothing, so all three views stay cleared.
                	if(!obj.get("images").toString().equals("")) {
                        GlideApp.with(ctx).load(obj.get("images").toString()).into(image1Iv);
                    }
				}

 
			// The tag holds the row's position, which is reset on every bind because views are
			// recycled.
			item.setTag(position);
			return item;

		}
	}






}
