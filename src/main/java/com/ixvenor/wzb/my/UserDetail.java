/*
 * Shows one user's profile and that user's paged article list on an Android screen. onCreate reads
 * the profile map "info" from the launching intent, and initView fills the header fields from it
 * and starts the first page request. Each request in initDatas stores the parsed rows in
 * dataListTmp, the whole response in userDetail and the picture address in user_img. It then sends
 * message 1 for a first page or 2 for a later page to mainHandler, which calls flushDataList to
 * replace or extend dataList behind the adapter. The static flag boo lets one handler message
 * through per response.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.content.Intent;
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
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.util.Utils;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class UserDetail extends ConnectionManager {
	private Context ctx;
	private XScrollView xscrollview;
	/**
	 * Static, so every instance of this screen shares it. initDatas sets it before each handler
	 * message and mainHandler clears it after one delivery, so flushDataList acts once per
	 * response.
	 */
	private static boolean boo = true;
	public UserBean userBean;
	protected ACache mcache;
	private XRefreshView xRefreshView;
	private MyListView mListView;
	private MoneyListItemAdapter mAdapter;
	/**
	 * Page size and start row sent to Article/getlist. The first load and every refresh set limit
	 * to 20 and offset to 0, and each load-more raises offset by 20, so successive pages start at
	 * rows 0, 20, 40 and so on.
	 */
	public int limit = 10,offset=0;
	/**
	 * Rows behind the adapter. setData hands the adapter this same list object, so flushDataList
	 * changes it in place and then notifies.
	 */
	public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the latest response, held until the handler moves them into dataList.
	 */
	public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();
	
	private final mainHandler mHandler = new mainHandler(this);
	private HashMap<String,Object> info = new HashMap<String,Object>();
	private String user_img = "";
	/**
	 * The whole latest list response; flushDataList reads nickname, age and nomsg from it on a
	 * first-page update.
	 */
	private JsonMap userDetail;
	private int is_zaohu = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_detail);
        ctx = this;
        
		Intent mIntent =  getIntent();
	    if (!mIntent.equals(null)) {
		    Bundle bundle = mIntent.getExtras();
		    if(bundle!=null){
		    // The intent must carry a serializable HashMap under "info"; without it info stays the
		    // empty map from the field initializer.
		    if (bundle.containsKey("info")) {
		    	info = (HashMap<String,Object>) bundle.getSerializable("info");
		    }
		    }
	    }

        // initView calls toString on the info values for age, level, user_heart, shenggao, aihao,
        // online_content and id, so each of these keys must be present.
        initView();
    }
	
	private void initView() {
		Utils.getToday();

		TextView tView = (TextView)findViewById(R.id.header_title);
		tView.setText("(∩_∩)");
		
		Button mLeft = (Button)findViewById(R.id.header_left_btn);
		mLeft.setVisibility(View.VISIBLE);
		mLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		ImageView mRight = (ImageView) findViewById(R.id.header_right_img);
		mRight.setVisibility(View.GONE);
		mRight.setImageResource(R.drawable.top_right_add);
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		findViewById(R.id.btn_add_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiahaoyou();				
			}
		});

		((TextView)findViewById(R.id.age)).setText(""+info.get("age").toString());
		((TextView)findViewById(R.id.vip_level)).setText("财富等级" + info.get("level").toString());
		((TextView)findViewById(R.id.user_heart)).setText(""+info.get("user_heart").toString());
		((TextView)findViewById(R.id.shenggao)).setText("身高："+info.get("shenggao").toString());
		((TextView)findViewById(R.id.aihao)).setText("爱好："+info.get("aihao").toString());
		((TextView)findViewById(R.id.online_content)).setText(""+info
				.get("online_content").toString());

		
		
		mListView = (MyListView) findViewById(R.id.listview);
		mAdapter = new MoneyListItemAdapter(ctx);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Starting a finger scroll closes whichever swipe row the shared
				// SwipeLayoutManagerSecond instance has open; a tap on the refresh view does the
				// same.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					Log.i("----","----click1");
					SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
			}
		});

		
		xRefreshView = (XRefreshView) findViewById(R.id.custom_view);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPinnedTime(500);
		// Load-more runs only when the user pulls at the bottom, not automatically on reaching the
		// end.
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setScrollBackDuration(300);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh(boolean isInvalidate) {
				// A refresh goes back to the first page, so its response arrives as message 1 and
				// replaces the list.
				offset = 0;
				limit=20;
				initDatas();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Advances before requesting, so the first load-more asks for offset 20 with limit
				// 20 and its response appends.
				offset = offset + 20;
				initDatas();
				
			}
		});
		xRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("----", "----click222");
				SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
			}
		});

		// The first load uses the same page settings as a refresh.
		offset = 0;
		limit = 20;
		initDatas();


		
	}
	
	
	/**
	 * Posts the shown user's id as sso_id_to to Member/addFriend and shows the response's "str"
	 * field in a long toast. A JSON build error is printed; other exceptions are caught with no
	 * action.
	 */
	private void jiahaoyou(){
		try {
			JSONStringer jStringer = new JSONStringer();
			jStringer.object();
			jStringer.key("sso_id_to").value("" + info.get("id").toString());
			jStringer.endObject();
			Log.i("mmm", "mmm:" + jStringer.toString());
			this.ClientPostV2(jStringer.toString(), "Member/addFriend", new JsonResponseListener() {
				public void onResponse(JsonMap reout, Exception error) {	
					reout.getString("success");
					T.showLong(UserDetail.this, reout.getString("str"));
				}
			});

		} catch (JSONException ex1) {
			ex1.printStackTrace();
		} catch (Exception ex1) {

		}
	}

    @Override
    public void onResume() {
    	super.onResume();
    	 Log.i("----","----planlistfragment==");
    }
    
	/**
	 * Posts limit, offset and the shown user's id. The response is parsed off the UI path into
	 * dataListTmp and handed over through mHandler. The offset the request was sent with decides
	 * replace or append, not the one at arrival.
	 */
	private void initDatas() {

		try {
			JSONStringer mJson2 = new JSONStringer();
				mJson2.object();
				mJson2.key("limit").value(limit);
				mJson2.key("offset").value(offset);
				mJson2.key("user_sso_id").value(info.get("id").toString());
				mJson2.endObject();
				
				Log.i("----mJson2.toString()", "" + mJson2.toString());
				final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
				this.ClientPostV2(mJson2.toString(), "Article/getlist", new JsonResponseListener() {
					public void onResponse(JsonMap reout, Exception error) {
						// Closes the inherited hud dialog if it is showing, whatever the response
						// holds.
						if (hud != null) {
							if (hud.isShowing()) {
								hud.dismiss();
							}
						}
						Log.i("----reout.toString()", "" + reout.toString());
						
						try {
							dataListTmp.clear();
							// If reading the list throws, dataListTmp stays as the list cleared
							// above, so a first-page update then empties dataList.
							dataListTmp = jsonToArrayList(reout.getList("list"));
							user_img = reout.getString("user_img");
							userDetail = reout;
						} catch (Exception ex1) {
							ex1.printStackTrace();
						}

						// Re-arms the flag so the handler applies the message sent next.
						boo = true;
						// The page asked for, not the current offset, picks the message. For
						// example, a load-more sent with offset 20 yields 2 even if a refresh has
						// since reset offset to 0.
						if (sentOffset == 0 ) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
						
					}
				});

				} catch (JSONException ex1) {
					ex1.printStackTrace();
				} catch (Exception ex1) {

			}

	}
	
	
	
	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity
	 * reachable. Once the activity is collected, messages are ignored. It is built during activity
	 * construction and so runs on the main thread's Looper.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<UserDetail> mActivity;

		public mainHandler(UserDetail activity) {
			mActivity = new WeakReference<UserDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserDetail activity = mActivity.get();
			if (activity != null) {
				// Passes the flag as it stands and then clears it, so a second message with no new
				// response in between is ignored.
				activity.flushDataList(msg,boo);
				boo = false;
			}
		}
	}
	
	/**
	 * Message 1 replaces the rows, stops the refresh header and refreshes picture, nickname, age
	 * and nomsg from the response. Message 2 appends a non-empty page and stops the load-more
	 * footer. Any other case, or a cleared flag, only logs.
	 */
	public void flushDataList(Message msg, boolean boo) {
		
		if (msg.what == 1 && boo) {
			dataList.clear();
			dataList.addAll(dataListTmp);
			mAdapter.setData(dataList);
			mAdapter.notifyDataSetChanged();
			dataListTmp.clear();
			xRefreshView.stopRefresh();
			
			// The picture is loaded only when the response gave a non-empty address, with a
			// placeholder shown while it loads.
			if(!user_img.equals("")){
				ImageView imgView2 = (ImageView) findViewById(R.id.user_img);
				GlideApp.with(this).load(user_img).placeholder(R.mipmap.loading)
				.into(imgView2);
			}
			
			TextView nickname = (TextView) findViewById(R.id.nickname);
			TextView age = (TextView) findViewById(R.id.age);
			TextView nomsg = (TextView) findViewById(R.id.nomsg);
			
			nickname.setText(userDetail.getString("nickname"));
			age.setText(userDetail.getString("age"));
			nomsg.setText(userDetail.getString("nomsg"));
		} else if (msg.what == 2 && boo) {
			// An empty page leaves the list and adapter untouched, but the footer is still
			// stopped, so the user can pull again.
			if(dataListTmp.size() != 0){
			dataList.addAll(dataListTmp);
			dataListTmp.clear();
			
			mAdapter.setData(dataList);
			mAdapter.notifyDataSetChanged();
			}
			xRefreshView.stopLoadMore();
		}
		
		Log.i("----", "----dataList333==" + dataList.toString());
	}
	
	/**
	 * Draws each row of dataList from act_frag_fabu_list_item. getCount returns 0 until setData
	 * has been called.
	 */
	public class MoneyListItemAdapter extends BaseAdapter {
		private Context context;
		ArrayList<HashMap<String, Object>> list;

		public MoneyListItemAdapter(Context cx) {
			context = cx;
		}

		public void setData(ArrayList<HashMap<String, Object>> mlist) {
			this.list = mlist;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled row views are reused, so every field below is set again for each position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.act_frag_fabu_list_item,	null);
			}
			
			HashMap<String, Object> mData = list.get(position);
			TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
			TextView content = (TextView) convertView.findViewById(R.id.content);
			ImageView avator = (ImageView) convertView.findViewById(R.id.avator);
			ImageView image1 = (ImageView) convertView.findViewById(R.id.image1);
			ImageView image2 = (ImageView) convertView.findViewById(R.id.image2);
			ImageView image3 = (ImageView) convertView.findViewById(R.id.image3);
			TextView tdate = (TextView) convertView.findViewById(R.id.tdate);
			
			// Concatenating with "" shows the text "null" when a key is missing.
			nickname.setText(""+mData.get("nickname"));
			content.setText(""+mData.get("content"));
			tdate.setText(""+mData.get("tdate"));
			// Calls toString on "avator", so every row must carry that key; "images" must be
			// present too.
			GlideApp.with(ctx).load(mData.get("avator").toString()).into(avator);
			// A recycled row loses the pictures of the article it showed before.
			GlideApp.with(ctx).clear(image1);
			GlideApp.with(ctx).clear(image2);
			GlideApp.with(ctx).clear(image3);
			
			if(!mData.get("images").toString().equals("")){
				// several images are separated by '|'; at most three are shown
				if(mData.get("images").toString().contains("|")){
					// split takes a regular expression, so the bar is escaped. For example,
					// "a.jpg|b.jpg" gives two entries, which fill image1 and image2 at 400x300
					// while image3 stays cleared.
					String[] images = mData.get("images").toString().split("\\|");
					GlideApp.with(ctx).load(images[0]).override(400, 300).into(image1);
					if(images.length>1){
					GlideApp.with(ctx).load(images[1]).override(400, 300).into(image2);
					}
					if(images.length>2){
					GlideApp.with(ctx).load(images[2]).override(400, 300).into(image3);
					}
				}else{
					// A single image is loaded at its own size, without the 400x300 override.
					GlideApp.with(ctx).load(mData.get("images").toString()).into(image1);
				}
				
			}
			convertView.setTag(position);
			return convertView;
		}
	}

}
