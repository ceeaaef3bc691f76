/*
 * Shows school photo albums in a staggered grid with pull-to-refresh and load-more. getSchoolPhoto
 * posts the school id and a page number on a background thread. Its main-thread Handler stores the
 * raw reply in resultString and starts a ContentTask. The task parses resultString into
 * DuitangInfo items and, depending on its type, adds them to the top or the bottom of the adapter.
 * Refresh reloads page 1 at the top, load-more steps pageForHttp toward totalPage, and tapping an
 * album opens its detail screen.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.StaggeredAdapter;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.model.DuitangInfo;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.pinstame.SwipeRefreshAndLoadLayout;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.util.ImageFetcher;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.views.StaggeredGridView;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description: 校园相册
 */
public class SchoolPhotoActivity extends Activity implements SwipeRefreshAndLoadLayout.OnRefreshListener {

	/**
	 * The swipe layout calls onRefresh and onLoadMore on this activity.
	 */
	private SwipeRefreshAndLoadLayout swipeLayout;
	private StaggeredAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private String resultString = "";
	/**
	 * Created on each initDataForGetSchoolPhoto call, which runs on the worker thread.
	 */
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	// 校园相册页数
	public static int totalPage = 0;
	public static int currentPage = 0; 
	// 校园相册ImageURL
	public static String[] imageUrls = null;
	public String[] descreptions = null;
		
	//声明控件
	private RelativeLayout headerLayout;
	//判断用户类型
	private String memberType = "";
	//http request异步处理,更新下拉刷新和加载更多
	private Handler handler;
	private Runnable runnable;
	/**
	 * Last page asked for by load-more, starting at 1; only onLoadMore changes it, so a refresh
	 * does not reset it.
	 */
	private int pageForHttp = 1;
	private ContentTask task = new ContentTask(this, 2);
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_photo);
		
		// Starting the request before the adapter exists works: the reply is handled on the main
		// thread only after onCreate returns, when mAdapter is set.
		getSchoolPhoto(pageForHttp,1);
		
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		headerLayout = (RelativeLayout) findViewById(R.id.school_photo_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}

		StaggeredGridView mStaggeredGridView = (StaggeredGridView) findViewById(R.id.staggeredGridView1);

		getResources().getDimensionPixelSize(R.dimen.margin);
		mStaggeredGridView.setFastScrollEnabled(true);
		
		mAdapter = new StaggeredAdapter(this, mImageFetcher);
		mStaggeredGridView.setAdapter(mAdapter);
		// showDetailClick is set at field initialisation, before onCreate runs, so it is non-null
		// here.
		mStaggeredGridView.setOnItemClickListener(showDetailClick);
		mAdapter.notifyDataSetChanged();

		swipeLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setmMode(SwipeRefreshAndLoadLayout.Mode.BOTH);
		swipeLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		
	}

	public void getSchoolPhoto(final int page,final int type){
		// Each call makes a new Handler that captures this call's page and type, and sets it
		// before the thread starts so the worker finds it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle data = msg.getData();
				resultString = data.getString("result");
				AddItemToContainer(page, type);
			}
		};
		runnable = new Runnable() {
			@Override
			public void run(){	
					try {
						HttpUitls httpUitls = new HttpUitls("http://www.campus-service.example/rest/campusviewImg/v1/albums",
								"POST", initDataForGetSchoolPhoto(page));
						String result = httpUitls.postToHttp();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		};
		new Thread(runnable).start();	
	}
	
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = "http://www.duitang.com/album/1733789/masn/p/" + pageindex + "/24/";
			// Each call builds and runs a fresh task with the caller's type: 1 from the first load
			// and refresh, 2 from load-more.
			ContentTask task = new ContentTask(this, type);
			task.execute(url);
		}
	}
	
	/**
	 * Parses the stored reply in doInBackground and hands the items to the adapter in
	 * onPostExecute on the main thread.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		private int mType = 1;
		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}
		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				List<DuitangInfo> newsList = parseNewsJSON(params[0]);
				return newsList;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// 1: 下拉刷新, 加到顶部; 2: 加载更多, 加到底部
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
			} else if (mType == 2) {
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			try {
				// A null reply yields an empty list; a JSON error partway returns the rows parsed
				// before it.
				if (resultString != null) {
					JSONObject newsObject = new JSONObject(resultString);
					// totalPage is updated on every parsed reply, refresh included, and is what
					// onLoadMore compares against.
					totalPage = newsObject.getJSONObject("page").getInt("totalPages");
					JSONArray rowsArray = newsObject.getJSONArray("rows");
					for (int i = 0; i < rowsArray.length(); i++) {
						JSONObject newsInfoLeftObject = rowsArray.getJSONObject(i);
						DuitangInfo newsInfo1 = new DuitangInfo();
						// A null description or coverImage becomes "", but a row without "id" or
						// "campusviewImageAttachs" throws and ends parsing there.
						newsInfo1.setMsg(newsInfoLeftObject.isNull("description") ? ""
								: newsInfoLeftObject.getString("description"));
						newsInfo1.setIsrc(newsInfoLeftObject.isNull("coverImage") ? ""
								: newsInfoLeftObject.getString("coverImage"));
						newsInfo1.setCampusviewImgId(newsInfoLeftObject.getInt("id"));
						newsInfo1.setDetailImgUrlJsonArray(newsInfoLeftObject.getJSONArray("campusviewImageAttachs"));
						duitangs.add(newsInfo1);
					}
					return duitangs;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return duitangs;
		}
	}

	@Override
	public void onRefresh() {
		Toast.makeText(this, "正在刷新", 2000).show();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The spinner is cleared before the request is even sent, not when the new items
				// arrive.
				swipeLayout.setRefreshing(false);
				// Refresh always refetches page 1 and adds its items to the top of the grid.
				getSchoolPhoto(1, 1);
			}
		}, 2000L);
	}

	@Override
	public void onLoadMore() {
		Toast.makeText(this, "正在加载更多", 2000).show();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// With totalPage 3, successive loads ask for pages 2 and 3, and the next one
				// reports no more albums.
				if(pageForHttp == totalPage){
					Toast.makeText(SchoolPhotoActivity.this, "没有更多相册", 500).show();
					swipeLayout.setRefreshing(false);
				}else {
					pageForHttp++;
					getSchoolPhoto(pageForHttp, 2);
					swipeLayout.setRefreshing(false);
				}
			}
		}, 2000L);
	}

	public int getHeight(String imgUrl) {
		// Returns 0 whatever URL is passed.
		return 0;
	}
	/**
	 * 
	 * description: 返回操作
	 * @param: @param
	 *             view
	 * @return: void
	 */
	public void back(View view) {
		super.finish();
	}
	
	/**
	 * 
	 * description:初始化POST的数据.
	 * @return: JSONObject返回
	 * @throws JSONException
	 */
	
	public JSONObject initDataForGetSchoolPhoto(int page) throws JSONException{
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("dictSchoolId", saveDataToSharePrefernce.getDictSchoolId());
		JSONObject jsonObject1 = new JSONObject();
		// Gives {"dictSchoolId": id, "page": {"pageNumber": 2, "pageSize": 15}}, with the numbers
		// sent as JSON integers.
		jsonObject1.put("pageNumber", page);
		jsonObject1.put("pageSize", 15);
		jsonObject.put("page", jsonObject1);
		return jsonObject;
	}
	/**
	 * 
	 * description: 读取服务器返回的各相册封面图片和描述, 并按相册数重建imageUrls和descreptions数组
	 * @return: 始终为null
	 * @throws JSONException
	 */

	public List<DuitangInfo> getCoverImageAndDescription(String string) throws JSONException {
		List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
		// Throws JSONException if the text is not an object with "rows", or if a row lacks
		// coverImage or description.
		JSONObject resultJsonObject = new JSONObject(string);
		JSONArray rowsJsonArray = resultJsonObject.getJSONArray("rows");
		// Both arrays are replaced with one slot per album row, e.g. 15 rows give two arrays of
		// length 15.
		imageUrls = new String[rowsJsonArray.length()];
		descreptions = new String[rowsJsonArray.length()];
		for(int i=0;i<rowsJsonArray.length();i++) {
			rowsJsonArray.getJSONObject(i).getString("coverImage");
			rowsJsonArray.getJSONObject(i).getString("description");
		}
		return null;
	}
	
	//为每一项设置监听事件,重写onItemClick
	public StaggeredGridView.OnItemClickListener showDetailClick = new StaggeredGridView.OnItemClickListener() {
		@Override
		public void onItemClick(StaggeredGridView parent,
				View view, int position, long id) {
			// The grid position indexes the adapter's items, so top-added refresh items come
			// first.
			DuitangInfo info = (DuitangInfo) mAdapter.getItem(position);
			JSONArray result = info.getDetailImgUrlJsonArray();
			Intent intent = new Intent().setClass(
					SchoolPhotoActivity.this,
					SchoolPhotoDetailActivity.class);
			// The attachment array goes as a JSON string, so the detail screen must parse it back;
			// the album id is an int extra.
			intent.putExtra("result", result.toString());
			intent.putExtra("campusviewImgId",info.getCampusviewImgId());
			startActivity(intent);
		}
	};
}
