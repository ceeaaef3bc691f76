package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.IntroduceOfSchoolActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolAnnouncementActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolNewsActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoListActivity;
import com.zenverix.xiaoshutong.adapter.HomePagerPosterAdapter;
import com.zenverix.xiaoshutong.adapter.MyGridAdapter;
import com.zenverix.xiaoshutong.adapter.MyGridView;
import com.zenverix.xiaoshutong.task.HomePageTask;
import com.zenverix.xiaoshutong.utils.DataUtil;
import com.zenverix.xiaoshutong.utils.DisplayUtils;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  老师端首页Fragment
 */
public class TeacherHomeFragment extends Fragment implements View.OnClickListener,HomePageTask.HomePagerCallBack{

	private boolean hidden;
	private Intent intent;
	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView dotImage;
	private ImageView [] imageViews;
	private RelativeLayout introduceLayout;
	private RelativeLayout newsLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout photoLayout;
	private TextView titleTxt;

	private String [] contentStrings ;
	
	// 网格布局
	private MyGridView gridView;
	private JSONObject getInformDataObject;        // 获取消息对象

	// 获取海报
	private String resultOfPagerViewString ="";
	// 获取海报列表查询URL
	private String getHomePageDataUrlString =",";
	private Handler homeViewPagerDataHandler;
	// 获取数据
	private Runnable getHomePagerViewDataRunnable;
	//  rows 数据组
	private JSONArray rowsArray;
	// 获取消息列表，返回数据
	private String resultString ="";
	// 获取消息列表，返回数据数组
	private JSONArray resultInformArray;
	// 获取消息的Runnable
	private Runnable getInformRunnable;
	// 获取消息的Handler
	private Handler getInformHandler;
	public static ArrayList<View> list;
	
	// 文件存储
	private SharedPreferences sPreferences;
	// 未读消息数
	int count =0;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_teacher_home, container,false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 判断 saveInstanceState 是否为空,且bandle 中的 value 值判断当前是否被踢下线
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
		
		// 初始化view 组件
		initView();
		HomePageTask homePageTask = new HomePageTask(getActivity(), this);
		homePageTask.execute();
	}

	/**
	 * 处理首页头部view 控件
	 */
	private void initView() {
		sPreferences = getActivity().getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		group = (ViewGroup)getView().findViewById(R.id.viewGroup);
		viewPager = (ViewPager)getView().findViewById(R.id.viewPager);
		// 标题
		titleTxt = (TextView)getView().findViewById(R.id.home_title);
		// 学校名称
		String title = new SaveDataToSharePrefernce(getActivity()).getSchoolName();
		titleTxt.setText(title);
		// 头部图标点击
		introduceLayout = (RelativeLayout)getView().findViewById(R.id.introduce_teacher_layout);
		introduceLayout.setOnClickListener(this);
		newsLayout =(RelativeLayout)getView().findViewById(R.id.news_teacher_layout);
		newsLayout.setOnClickListener(this);
		photoLayout =(RelativeLayout)getView().findViewById(R.id.photo_teacher_layout);
		photoLayout.setOnClickListener(this);
		noticeLayout = (RelativeLayout)getView().findViewById(R.id.notice_teacher_layout);
		noticeLayout.setOnClickListener(this);
	}
	
	/**
	 * 初始化功能网格
	 */
	private void initGridView() {
		gridView = (MyGridView) getActivity().findViewById(R.id.gridview);
		// 取消gridview 焦点获取
		gridView.setFocusable(false);
		gridView.setAdapter(new MyGridAdapter(getActivity(),count));
		gridView.setOnItemClickListener(gridViewItemClick);
	}
	
	/**
	 * gridviewItem 点击事件
	 */
	private AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent intent = new Intent();
			switch (position) {
			// 通知
			case 0:
				intent.setClass(getActivity(), InformActivity.class);
				startActivityForResult(intent, 1);
				break;
			// 出勤
			case 1:
				intent.setClass(getActivity(), AttendenceForTeacher.class);
				startActivityForResult(intent, 0);
				break;
			//  课程
			case 2:

				intent.setClass(getActivity(), CourseActivity.class);
				startActivityForResult(intent, 0);
				break;
			// 餐食
			case 3:
				intent.setClass(getActivity(), MealActivity.class);
				startActivityForResult(intent, 0);
				break;
				//  二维码
			case 4:
				intent.setClass(getActivity(), QrForTeacherActivity.class);
				// 家长: 宝宝的考勤二维码
				if (new SaveDataToSharePrefernce(getActivity()).getMemberType().equalsIgnoreCase("patriarch")) {
					intent.setClass(getActivity(), QRActivity.class);
				}
				startActivityForResult(intent, 0);
				break;
				// 育儿
			case 5:
				intent.setClass(getActivity(), ParentingActivity.class);
				startActivityForResult(intent, 0);
				break;
				// 优秀课程
			case 6:
				intent.setClass(getActivity(), ExcellentCourseActivity.class);
				startActivityForResult(intent, 0);
				break;
				// 班级照片
			case 7:
				intent.setClass(getActivity(), ClassPhotoActivity.class);
				startActivityForResult(intent, 0);
				break;
				// 更多
			case 8:
				intent.setClass(getActivity(), MoreActivity.class);
				startActivityForResult(intent, 0);
				break;
			default:

				break;
			}
		}
	};
	
	/**
	 * 更新  未读消息showinform
	 * @throws JSONException 
	 */
	public  void updateUnreadInformLabel(JSONArray array) throws JSONException {
		
		if (array.toString() != null) {
			count = 0;
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).getString("receiverRead").equalsIgnoreCase("false")) {
					count++;
				}
			}
		}
	}
	
	/**
	 *   获取{消息列表}
	 */
	public void getInformList(){

		getInformRunnable = new Runnable() {
			
			@Override
			public void run() {

				getInformDataObject = new JSONObject();
				try {
					// 赋值
					getInformDataObject.put("type", "receive");
					getInformDataObject.put("memberId", sPreferences.getString("memberId", "noValue"));
					getInformDataObject.put("dictSchoolId", sPreferences.getString("dictSchoolId", "noValue"));

					JSONObject pageObject = new JSONObject();
					pageObject.put("pageNumber", "1");
					pageObject.put("pageSize", "10");

					getInformDataObject.put("page", pageObject);

					HttpUitls getInformUitls = new HttpUitls("https://www.schoolapp.example/rest/message/v1/list/","POST",getInformDataObject);
					resultString = getInformUitls.postToHttp();

					// 存储String
					Bundle bundle = new Bundle();
					Message msg = new Message();

					bundle.putString("result",resultString);
					msg.setData(bundle);
					getInformHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		getInformHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
			
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				resultString = bundle.getString("result");
				if (resultString !=null) {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							resultInformArray = jsonObject.getJSONArray("rows");
							updateUnreadInformLabel(resultInformArray);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				initGridView();
			}
		};
		
		new Thread(getInformRunnable).start();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.introduce_teacher_layout:
			//校园介绍
			intent = new Intent();
			intent.setClass(getActivity(), IntroduceOfSchoolActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.photo_teacher_layout:
			// 校园相册
			intent= new Intent();
			intent.setClass(getActivity(), SchoolPhotoListActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.news_teacher_layout:
			// 校园新闻
			intent = new Intent();
			intent.setClass(getActivity(), SchoolNewsActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.notice_teacher_layout:
			// 校园公告
			intent = new Intent();
			intent.setClass(getActivity(), SchoolAnnouncementActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 *  加载轮播图数据
	 * @throws JSONException 
	 */
	public void loadViewPager(JSONObject jsonObject) throws JSONException {
		
		rowsArray = jsonObject.getJSONArray("rows");

		Log.e("TeacherHomeFragment == >loadViewPager", jsonObject.getString("resultMessage"));

		HomePagerPosterAdapter homePagerPosterAdapter = new HomePagerPosterAdapter(getActivity(), rowsArray);
		// 添加 new ImageView[]
		imageViews = new ImageView[rowsArray.length()];
		// 添加 小圆点
		for (int i = 0; i < rowsArray.length(); i++) {
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(12, 12);
			mLayoutParams.rightMargin = DisplayUtils.dip2px(getActivity(), 4);
			mLayoutParams.leftMargin = DisplayUtils.dip2px(getActivity(), 4);
			mLayoutParams.topMargin = DisplayUtils.dip2px(getActivity(), 12);
			mLayoutParams.bottomMargin = DisplayUtils.dip2px(getActivity(), 12);
			// 原点视图
			dotImage = new ImageView(getActivity());
			// 原点大小
			dotImage.setLayoutParams(mLayoutParams);
			imageViews[i] = dotImage;
			// 小圆点背景色
			if (i == 0) {
				dotImage.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dotImage.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(dotImage);
		}
		// viewPager 配置适配
		viewPager.setAdapter(homePagerPosterAdapter);
		viewPager.setOnPageChangeListener(new viewPagerListener());
		viewPager.setCurrentItem(0);
	}

	/**
	 * 自定义轮播图滑动viewPager 监听事件
	 */
	private class viewPagerListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// 设置当前页面的背景色
			setImageBackground(position % rowsArray.length());
		}

		private void setImageBackground(int selectItems) {
			for (int i = 0; i < imageViews.length; i++) {
				if (i == selectItems) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}

	/**
	 *  获取首页的海报
	 * @throws JSONException 
	 */
	public void getViewPagerData() throws JSONException  {

		// 获取存储在本地数据
		SaveDataToSharePrefernce saveDataToSharePrefernce = new SaveDataToSharePrefernce(getActivity());
		// 得到请求的URL
		getHomePageDataUrlString = "http://www.schoolapp.example/rest/poster/v1/list/"+saveDataToSharePrefernce.getDictSchoolId()+"/HOMEPAGE";

		// 创建 Handler
		homeViewPagerDataHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 得到 Bundle
				Bundle bundle = msg.getData();
				// 获取Bundle 中的String
				resultOfPagerViewString = bundle.getString("result");
				try {
					if (resultOfPagerViewString != null) {
						JSONObject jsonObject = new JSONObject(resultOfPagerViewString);
						if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							// 得到 rows 对象数组
							rowsArray = jsonObject.getJSONArray("rows");

							loadViewPager(jsonObject);
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// 处理数据
		getHomePagerViewDataRunnable = new Runnable() {

			@Override
			public void run() {

				// 创建对象
				HttpUitls uitls = new HttpUitls();
				// 调用get 请求方法
				resultOfPagerViewString = uitls.getHttp(getHomePageDataUrlString, null);
				// 创建 bundle 数据
				Bundle bundle = new Bundle();
				bundle.putString("result", resultOfPagerViewString);
				// 创建 Message
				Message msg = new Message();
				msg.setData(bundle);
				homeViewPagerDataHandler.sendMessage(msg);
			}
		};

		new Thread(getHomePagerViewDataRunnable).start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		this.hidden = hidden;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
			case 1:
				count -= data.getIntExtra("readCount", 0);
				gridView.setAdapter(new MyGridAdapter(getActivity(),count));
			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}


	@Override
	public void beforeGetPoser() {
		Log.e("beforeGetPoser", "beforeGetPoser");
	}


	@Override
	public void afterGetPoster() {
		Log.e("afterGetPoster", "afterGetPoster");
		// 页面已关闭(Fragment 已分离): 不再更新
		if (getActivity() == null) {
			return;
		}
		// 获取存储在本地的数据
		DataUtil dataUtil = new DataUtil(getActivity());
		String posterString = dataUtil.getHomePoster();
		if (posterString !=null) {
			try {
				JSONObject jsonObject = new JSONObject(posterString);
				String resultCode = jsonObject.getString("resultCode");
				Log.e("afterGetPoster", jsonObject.getString("resultMessage"));
				if (resultCode.equalsIgnoreCase("0")) {
					loadViewPager(jsonObject);
				} else {
					Log.e("获取海报失败", "获取海报失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void beforeGetInformList() {
		Log.e("beforeGetInformList", "beforeGetInformList");
	
	}

	@Override
	public void afterGetInformList() {
		Log.e("afterGetInformList", "afterGetInformList");
		// 页面已关闭(Fragment 已分离): 不再更新
		if (getActivity() == null) {
			return;
		}
		// 获取存储在本地的消息数据
		DataUtil dataUtil = new DataUtil(getActivity());
		// 消息
		String informString = dataUtil.getInformList();
		try {
			if (informString != null) {
				JSONObject jsonObject = new JSONObject(informString);
				if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
					resultInformArray = jsonObject.getJSONArray("rows");
					updateUnreadInformLabel(resultInformArray);
				} else {
					Log.e("获取消息失败", "获取通知失败");
					Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 没有消息数据或数据不对时也显示功能网格
		initGridView();
	}
}
