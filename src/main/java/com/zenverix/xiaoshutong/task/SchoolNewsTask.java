/*
 * Fetches the news categories for the school id held in shared preferences. When resultCode is
 * "0", the rows go into the static newsArray. The first category's id is kept, and the static
 * fragmentLabels gets each categoryName in response order. Progress 0 is published before the
 * request and 1 after the labels are built; values 2 and 3 are handled but not published here.
 * Every path returns null, and a null response, a non-zero code or a JSON error ends the run
 * before progress 1.
 */
package com.zenverix.xiaoshutong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsTask extends AsyncTask<String, Integer, String> {
    /**
     * Static and readable from elsewhere after a run; it is replaced only when the response has
     * resultCode "0".
     */
    public static JSONArray newsArray;
    /**
     * One label per category, in response order: rows with categoryName "A" then "B" give {"A",
     * "B"}. It stays null until the first successful run.
     */
    public static String[] fragmentLabels = null;
    private JSONArray summaryArray;

    private JSONObject jsonObject;
    private JSONObject rowObject;
    private String resultString = "";
    private Context context;
    private int totalPages;
    private int count;
    private int page;
    private String urlString = "";
    private String categoryId = "";
    private String memberType = "";
    private String TAG = "SchoolNewsTask";
    private ShowSchoolNewsCallback callback;
    private SaveDataToSharePrefernce saveDataToSharePrefernce;

    public SchoolNewsTask(Context context, ShowSchoolNewsCallback callback) {
        this.callback = callback;
        this.callback = callback;
        saveDataToSharePrefernce = new SaveDataToSharePrefernce(context);
    }

    protected void onPostExecute(String result) {
        // Adds nothing to the default, so completion reaches the callback only through progress 1.
        super.onPostExecute(result);
    }

    public interface ShowSchoolNewsCallback {
        public void beforeGetNewsType();

        public void afterGetNewsType();

        public void beforeGetNewsSummry();

        public void afterGetNewsSummry();
    }

    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, mapping each stage number to one callback method.
        switch (values[0]) {
        // 获取新闻类型前
        case 0:
            callback.beforeGetNewsType();
            break;
        // 获取新闻类型后
        case 1:
            callback.afterGetNewsType();
            break;
        // 获取新闻列表前
        case 2:
            callback.beforeGetNewsSummry();
            break;
        // 获取新闻列表后
        case 3:
            callback.afterGetNewsSummry();
            break;

        default:
            break;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // 取新闻类型之前
            publishProgress(0);
            // 取新闻类型
            urlString = "http://www.campus-service.example/rest/news/v1/category/"
                    + saveDataToSharePrefernce.getDictSchoolId();
            resultString = new HttpUitls().getHttp(urlString, null);
            // With no response the task ends before any parsing, and afterGetNewsType is never
            // called.
            if (resultString == null) {
                return null;
            }

            jsonObject = new JSONObject(resultString);
            // resultCode is compared as text, so both 0 and "0" are accepted.
            if (jsonObject.get("resultCode").toString().equalsIgnoreCase("0")) {
                newsArray = jsonObject.getJSONArray("rows");
                Log.e(TAG + "newsArraynewsArraynewsArray", newsArray.toString());
            } else {
                return null;
            }
            // count holds the number of categories returned.
            count = newsArray.length();
            // 通过第一个新闻类型获取id
            categoryId = ((JSONObject) newsArray.get(0)).getString("id");
            // An empty rows array makes the get(0) just above throw JSONException. The catch then
            // leaves fragmentLabels from any earlier run untouched and skips progress 1.
            fragmentLabels = new String[newsArray.length()];
            for (int i = 0; i < newsArray.length(); i++) {
                rowObject = newsArray.getJSONObject(i);
                String titleString = rowObject.getString("categoryName");
                fragmentLabels[i] = titleString;
            }
            // 取新闻类型之后
            publishProgress(1);
        } catch (JSONException e) {
            // Parse errors are swallowed, so the caller only notices that afterGetNewsType never
            // arrives.
            e.printStackTrace();
        }
        return null;
    }
}
