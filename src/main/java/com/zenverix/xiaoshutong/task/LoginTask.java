/*
 * Logs a user in on a background thread. It POSTs the username and lower-cased password, adding
 * device info when it is given. When resultCode is "0", it saves the response and credentials to
 * shared preferences. It then GETs the friend list for the stored member id and places the
 * contacts in the application object and the database. doInBackground returns true only when both
 * requests succeed and parse; onPostExecute then calls afterLogin, otherwise it shows a short
 * failure toast. Only progress values 0 and 1 are published here, though onProgressUpdate also
 * handles 2 and 3.
 */
package com.zenverix.xiaoshutong.task;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.db.FriendsDao;
import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = LoginTask.class.getSimpleName();

    /**
     * Stays null with the first constructor; when set, it is sent as memberDeviceInfoBean in the
     * login request.
     */
    private JSONObject deviceInfoObject;

    private Activity activity;

    private LoginCallback callback;

    private String username;

    /**
     * The request sends a lower-cased copy, but savaLoginResultToSP and saveUserToDb store this
     * value exactly as given.
     */
    private String password;

    private SaveDataToSharePrefernce toSharePrefernce;

    public LoginTask(Activity activity, String username, String password,
            LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.username = username;
        this.password = password;
        toSharePrefernce = new SaveDataToSharePrefernce(activity);
    };

    public LoginTask(Activity activity, String username, String password,
            JSONObject deviceInfoObject, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.username = username;
        this.password = password;
        this.deviceInfoObject = deviceInfoObject;
        toSharePrefernce = new SaveDataToSharePrefernce(activity);
    };

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute");
        // onPreExecute runs on the UI thread before doInBackground, so beforeLogin always precedes
        // every progress callback.
        callback.beforeLogin();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.i(TAG, "onPostExecute" + result);

        // doInBackground only ever returns true or false, so unboxing here cannot meet null.
        if (result) {
            callback.afterLogin();
        } else {
            Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        JSONObject requestData = new JSONObject();
        // A second preferences helper. Its member id is read only after the login response has
        // been saved, so the friend list is requested for the member from that save.
        SaveDataToSharePrefernce util = new SaveDataToSharePrefernce(activity);
        // 传入的密码已是md5
        String lowerCasePassword = password.toLowerCase();
        boolean isLoginToZenverixSuccess = false;
        String responseStr;
        JSONObject responseData;
        try {
            // =================================================================
            // try to login to zenverix
            // =================================================================

            publishProgress(0);
            Log.d(TAG, "try to execute login to zenverix");
            // 判断是不是有memberDeviceInfo-->>如果有--->>推送登陆，无-->>正常登陆
            if (null != deviceInfoObject) {
                requestData.put("memberDeviceInfoBean", deviceInfoObject);
            }

            requestData.put("username", username);
            requestData.put("password", lowerCasePassword);

            HttpUitls httpUitls = new HttpUitls("https://www.campus-service.example/rest/v1/login", "POST",
                    requestData);
            Log.e(TAG, "https://www.campus-service.example/rest/v1/login");
            responseStr = httpUitls.postToHttp();

            Log.e(TAG, responseStr + "");

            if (null != responseStr) {
                responseData = new JSONObject(responseStr);
                // The value is discarded, but a missing resultMessage throws JSONException and
                // makes the whole login return false.
                responseData.getString("resultMessage");
                // resultCode is compared as text, so a numeric 0 and the string "0" both count as
                // success.
                if (responseData.get("resultCode").toString()
                        .equalsIgnoreCase("0")) {
                    isLoginToZenverixSuccess = true;
                } else {
                    isLoginToZenverixSuccess = false;
                }
                if (isLoginToZenverixSuccess) {
                    savaLoginResultToSP(responseStr);
                } else {
                    // A non-zero code returns before anything is written to preferences.
                    return false;
                }

                Log.d(TAG, "login to zenverix finish");
                publishProgress(1);
                // =================================================================
                // try to get contact list
                // =================================================================
                Log.d(TAG, "try to execute get contact list");
                // The member id is appended to the path, for example member 1001 gives
                // .../list/1001.
                String urlString = "https://www.campus-service.example/rest/friends/v1/list/"
                        + util.getMemberId();
                responseStr = new HttpUitls().getHttp(urlString, null);

                if (responseStr != null) {
                    responseData = new JSONObject(responseStr);
                    // rows is an array of groups, and each group holds its own friends array,
                    // which saveAllContacts walks.
                    JSONArray contactData = responseData.getJSONArray("rows");
                    saveAllContacts(contactData);

                    Log.d(TAG, "get contact list finish");
                } else {
                    // The login result is already saved at this point, so a failed friend request
                    // leaves preferences updated even though the task reports failure.
                    return false;
                }

            } else {
                return false;
            }
        } catch (JSONException e) {
            // Any malformed or incomplete JSON in either response turns the whole task into a
            // failure.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void savaLoginResultToSP(String loginResult) throws JSONException {

        // The raw login response is stored first, then the username and the password as it was
        // passed in.
        toSharePrefernce.savaLoginResultToSP(loginResult);

        toSharePrefernce.saveLoginUserName(username);
        toSharePrefernce.saveLoginMd5Pwd(password);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i(TAG, "process update, " + values[0]);
        // Values 0 and 1 come from doInBackground. Value 1 closes the login step and opens the
        // contact step in one update.
        switch (values[0]) {
        case 0:
            // onPreLoginToZenverix
            callback.beforeLogin2Zenverix();
            break;
        case 1:
            callback.afterLogin2Zenverix();
            callback.beforeGetContactList();
            break;
        case 2:
            callback.afterGetContactList();
            callback.beforeLogin2EM();
            break;
        case 3:
            callback.afterLogin2EM();
            break;
        default:
            break;
        }
    }

    public void saveAllContacts(JSONArray contactData) throws JSONException {
        // Keyed by friend id, so a friend listed in several groups ends up as one entry holding
        // the last occurrence's data.
        Map<String, User> userlist = new HashMap<String, User>();
        for (int i = 0; i < contactData.length(); i++) {
            // 获取某一组中的用户
            JSONArray userInOneType = contactData.getJSONObject(i).getJSONArray(
                    "friends");
            for (int j = 0; j < userInOneType.length(); j++) {
                JSONObject userObject = userInOneType.getJSONObject(j);
                User user = new User();
                // isNull is true for both absent and JSON null fields, so each such field becomes
                // an empty string instead of failing.
                user.setAvatar(userObject.isNull("iconPhoto") ? "" : userObject
                        .getString("iconPhoto"));

                user.setUserName(userObject.isNull("mobile") ? "" : userObject
                        .getString("mobile"));

                user.setUserId(userObject.isNull("id") ? "" : userObject
                        .getString("id"));

                user.setNick(userObject.isNull("realName") ? "" : userObject
                        .getString("realName"));
                userlist.put(userObject.getString("id"), user);
            }
        }
        // 存入内存
        LauncherApplication.getInstance().setContactList(userlist);
        // 存入db
        FriendsDao dao = new FriendsDao(activity);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }

    public interface LoginCallback {
        public void beforeLogin();

        public void beforeLogin2Zenverix();

        public void afterLogin2Zenverix();

        public void beforeGetContactList();

        public void afterGetContactList();

        public void beforeLogin2EM();

        public void afterLogin2EM();

        public void afterLogin();
    }

    /**
     * Rewrites every stored account row with status "NO". It copies the other columns from the
     * cursor, because replace is given a complete row, and it closes the cursor after the loop.
     */
    public void resetAccoutStatus() throws JSONException {
        DBHelper helper = new DBHelper(activity);
        ContentValues userValue;
        Cursor cursor = helper.query();
        while (cursor.moveToNext()) {
            userValue = new ContentValues();
            userValue.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
            userValue.put("name", cursor.getString(cursor.getColumnIndex("name")));
            userValue.put("pwd", cursor.getString(cursor.getColumnIndex("pwd")));
            userValue.put("status", "NO");
            userValue.put("avatar", cursor.getString(cursor.getColumnIndex("avatar")));
            userValue.put("realname", cursor.getString(cursor.getColumnIndex("realname")));
            helper.replace(userValue);
        }
        cursor.close();
    }
    
    /**
     * Stores the current account with status "YES". The member id, real name and avatar are read
     * from preferences, so this belongs after savaLoginResultToSP.
     */
    public void saveUserToDb() {
        ContentValues values = new ContentValues();
        values.put("name", username);
        values.put("pwd", password);
        values.put("status", "YES");
        values.put("userid", toSharePrefernce.getMemberId());
        values.put("realname", toSharePrefernce.getRealName());
        values.put("avatar", toSharePrefernce.getAvatar());
        DBHelper helper = new DBHelper(activity);
        // 已有该账号则替换，否则插入
        ContentValues valuesData = helper.selectOne(toSharePrefernce
                .getMemberId());
        if (valuesData != null) {
            helper.replace(values);
        } else {
            helper.insert(values);
        }
    }
}
