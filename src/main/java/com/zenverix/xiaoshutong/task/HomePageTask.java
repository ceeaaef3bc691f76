/*
 * Loads the home page data in two stages on a background thread. First it POSTs a request for page
 * 1 of received notices (20 per page), using the member id and school id from shared preferences.
 * Then it GETs the poster list for that school's home page. Each raw response is kept in a public
 * static field and passed to DataUtil. Progress values 0, 1 and 2 mark the stage boundaries and
 * become the callback's before/after calls on the UI thread; onPostExecute is not overridden, so
 * completion shows only through progress 2.
 */
package com.zenverix.xiaoshutong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenverix.xiaoshutong.utils.DataUtil;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageTask extends AsyncTask<String, Integer, String> {
	/**
	 * Static, so it is shared by every instance and replaced by whichever run assigns it last.
	 */
	public static String resultOfInformListString;
	public static String resultOfPosterString;
	private HomePagerCallBack mCallBack;
	private Context mContext;
	private SaveDataToSharePrefernce toSharePrefernce;
	private static final String TAG = LoginTask.class.getSimpleName();
	private LoginTask.LoginCallback callback;
	private JSONObject getInformObject;

	private String getPosterURL;

	public HomePageTask(Context context, HomePagerCallBack callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		toSharePrefernce = new SaveDataToSharePrefernce(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		// onProgressUpdate runs on the UI thread, so beforeGetInformList is called before the
		// notice request starts.
		publishProgress(0);
		getInformObject = new JSONObject();
		try {
			// 获取通告
			getInformObject.put("type", "receive");
			getInformObject.put("memberId", toSharePrefernce.getMemberId());
			getInformObject.put("dictSchoolId",
					toSharePrefernce.getDictSchoolId());
			// Page values go as strings, so the server gets "1" and "20", meaning the first page
			// of 20 notices.
			JSONObject pageObject = new JSONObject();
			// 页码
			pageObject.put("pageNumber", "1");
			// 每业显示条数
			pageObject.put("pageSize", "20");
			getInformObject.put("page", pageObject);
			HttpUitls httpUitls = new HttpUitls(
					"https://www.campus-service.example/rest/message/v1/list/", "POST",
					getInformObject);
			resultOfInformListString = httpUitls.postToHttp();
			// A null response skips setInformList, so the notice data is not passed on for that
			// run.
			if (resultOfInformListString != null) {
				new DataUtil(mContext).setInformList(resultOfInformListString);
			}
		} catch (JSONException e) {
			// Only request building and parsing can throw here, and the poster stage still runs
			// afterwards.
			e.printStackTrace();
		}

		// 获取海报
		publishProgress(1);
		// The school id and a fixed HOMEPAGE segment are appended to the path; school id 12 gives
		// .../list/12/HOMEPAGE.
		getPosterURL = "http://www.campus-service.example/rest/poster/v1/list/"
				+ toSharePrefernce.getDictSchoolId() + "/HOMEPAGE";
		HttpUitls httpUitls = new HttpUitls();
		resultOfPosterString = httpUitls.getHttp(getPosterURL, null);
		if (resultOfPosterString != null) {
			try {
				Log.e("homePageTask", resultOfPosterString);
				// The poster response is parsed only to log its resultMessage. A parse failure is
				// caught and does not stop the raw string from being stored.
				JSONObject posterObject = new JSONObject(resultOfPosterString);
				Log.e("homePageTask",
						posterObject.getString("resultMessage") + "===>>>"
								+ getPosterURL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike the notice list, this call is made even when the poster response is null.
		new DataUtil(mContext).setHomePoster(resultOfPosterString);
		publishProgress(2);
		Log.e(TAG, "afterGetPoster");
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		// 获取通告前
		case 0:
			mCallBack.beforeGetInformList();
			break;
		// 获取通告后
		case 1:
			mCallBack.afterGetInformList();
			mCallBack.beforeGetPoser();
			break;
		// 获取海报后
		case 2:
			mCallBack.afterGetPoster();
			break;
		default:
			break;
		}
	}

	public interface HomePagerCallBack {
		public void beforeGetInformList();

		public void afterGetInformList();

		public void beforeGetPoser();

		public void afterGetPoster();
	}

}
