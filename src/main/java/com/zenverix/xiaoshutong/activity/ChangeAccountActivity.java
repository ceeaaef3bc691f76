/*
 * Lists the accounts stored in the local user database and switches to the one the user taps. Each
 * database row becomes a JSON object (name, pwd, status, realname, avatar) for AccountAdapter,
 * which marks the row whose status is not "NO" as selected. A tap starts LoginTask with that row's
 * credentials, and this activity receives its callbacks. Those callbacks drive a progress dialog
 * and, after login, reset every stored status to "NO" and save the current account as "YES". The
 * activity then broadcasts the account change and finishes. Adding an account opens another screen
 * and reloads the list when it returns RESULT_OK.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.personal.ActivityManagerApplication;
import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.task.LoginTask;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountActivity extends Activity implements LoginTask.LoginCallback
{
	private ListView accountList;

	private TextView accountTxt;

	private AccountAdapter accountAdapter;

	/**
	 * Static, and reassigned on every row tap, to hold the tapped account's JSON.
	 */
	private static JSONObject rowObject;

	private static JSONObject dataObject;

	private SaveDataToSharePrefernce saveDataToSharePrefernce;

	private int oldPostion = -1;

	/**
	 * Name, password and status of the tapped row are kept in fields because saveUserToDb reads
	 * username and password only after the asynchronous login finishes.
	 */
	private String isSelect = "";

	private DisplayImageOptions options;

	private String username = "";

	private String password = "";

	private String memberType = "";

	private RelativeLayout headerLayout;

	/**
	 * One holder field shared by the whole activity; getView overwrites it on every call, so it is
	 * only valid inside the current getView.
	 */
	ViewHolder holder;

	public ProgressDialog pd;

	public String resultDataString;

	boolean progressShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_account);

		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);

		ActivityManagerApplication.addDestoryActivity(this, "ChangeAccountActivity");
		headerLayout = (RelativeLayout) findViewById(R.id.change_account_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		// Teacher members get a different header color. onResume sets the color again for both
		// cases.
		if (memberType.equalsIgnoreCase("teacher"))
		{
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}

		dataObject = saveDataToSharePrefernce.getDeviceInfos();

		accountList = (ListView) findViewById(R.id.list);
		accountList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		accountAdapter = new AccountAdapter(this);
		try
		{
			JSONArray jsonArray = getAccoutData();

			// getAccoutData never returns null; an empty table gives an empty array and so an
			// empty list.
			if (jsonArray != null)
			{
				// Data must be set before the adapter is attached, because getCount reads the
				// array length.
				accountAdapter.setData(jsonArray);
				accountList.setAdapter(accountAdapter);
			}
		} catch (JSONException e2)
		{
			e2.printStackTrace();
		}

		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// The list position indexes straight into the adapter's JSON array, since rows
					// are built one per array entry.
					rowObject = accountAdapter.getData().getJSONObject(position);
					username = rowObject.getString("name");
					password = rowObject.getString("pwd");
					isSelect = rowObject.get("status").toString();

					LoginTask task = new LoginTask(ChangeAccountActivity.this, username, password,
							ChangeAccountActivity.this);
					task.execute();
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}

				// Runs right after the task starts, not after login ends, so the selection marks
				// still show the old statuses.
				accountAdapter.notifyDataSetChanged();

			}
		});

		progressShow = false;
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// Closing the dialog only clears the flag; it does not stop the running LoginTask.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				progressShow = false;
			}
		});
	}

	/**
	 * 手动初始化账号列表数据
	 */
	public JSONArray getAccoutData() throws JSONException
	{
		DBHelper helper = new DBHelper(this);
		// Every row returned by query() becomes one JSON object, keeping the cursor order. The
		// cursor is closed once the loop ends.
		Cursor mCursor = helper.query();

		String[] names = { "name", "pwd" };

		JSONArray userArray = new JSONArray();
		int index = 0;
		while (mCursor.moveToNext())
		{
			JSONObject userObject = new JSONObject();
			userObject.put("name", mCursor.getString(mCursor.getColumnIndex("name")));
			userObject.put("pwd", mCursor.getString(mCursor.getColumnIndex("pwd")));
			userObject.put("status", mCursor.getString(mCursor.getColumnIndex("status")));
			userObject.put("realname", mCursor.getString(mCursor.getColumnIndex("realname")));
			userObject.put("avatar", mCursor.getString(mCursor.getColumnIndex("avatar")));
			userArray.put(index, userObject);

			index++;
		}
		mCursor.close();

		return userArray;
	}

	/**
	 * 添加新账号点击事件监听
	 */
	public void newAccoutClick(View view)
	{
		Intent intent = new Intent(ChangeAccountActivity.this, AddNewAccountActivity.class);
		// Request code 10001 is what onActivityResult checks before reloading the list.
		startActivityForResult(intent, 10001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 10001 && resultCode == RESULT_OK)
		{
			try
			{
				// Rebuilds the whole array from the database, so the new account appears with the
				// statuses that are stored.
				accountAdapter.setData(getAccoutData());
				accountList.setAdapter(accountAdapter);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class AccountAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private JSONArray jsonArrayAdapter;

		public ImageView headerImg;

		public TextView nameTxt;

		public TextView accountTxt;

		public ImageView changeImg;

		public AccountAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
			// Image options are set here because loadImg passes them to the loader. The adapter is
			// built in onCreate, before any row is drawn.
			options = saveDataToSharePrefernce.initImgLoaderOptions();
		}

		public JSONArray getData()
		{
			return jsonArrayAdapter;
		}

		public void setData(JSONArray jsonArray)
		{
			jsonArrayAdapter = jsonArray;
		}

		@Override
		public int getCount()
		{
			return jsonArrayAdapter.length();
		}

		@Override
		public Object getItem(int position)
		{

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new holder is built on every call; when convertView is reused, the holder stored
			// in its tag replaces it.
			holder = new ViewHolder();
			JSONObject rowObject = null;
			try
			{
				// If reading the row fails, rowObject stays null and the binding block below
				// throws on it.
				rowObject = (JSONObject) jsonArrayAdapter.get(position);
				rowObject.get("status").toString();
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			if (convertView == null)
			{

				convertView = mInflater.inflate(R.layout.account_listitem, null);

				holder.headerImg = (ImageView) convertView.findViewById(R.id.img);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.name);
				holder.accountTxt = (TextView) convertView.findViewById(R.id.account);
				holder.changeImg = (ImageView) convertView.findViewById(R.id.select_account_img);

				convertView.setTag(holder);

				// The placeholder portrait is set only when a row is first inflated; loadImg then
				// shows the avatar URL over it.
				holder.headerImg.setBackgroundResource(R.drawable.head_portrait);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 每次都绑定数据，避免复用的行显示旧内容
			try
			{

				loadImg(rowObject.getString("avatar"), holder.headerImg);
				holder.nameTxt.setText(rowObject.getString("realname").toString());
				holder.accountTxt.setText(rowObject.get("name").toString());
				// Only the stored value "NO" (any case) shows the normal icon; every other status
				// shows the selected icon.
				if (rowObject.get("status").toString().equalsIgnoreCase("NO"))
				{
					holder.changeImg.setBackgroundResource(R.drawable.change_account_normal);
				} else
				{
					holder.changeImg.setBackgroundResource(R.drawable.change_account_select);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	public class ViewHolder
	{
		public ImageView headerImg;

		public TextView nameTxt;

		public TextView accountTxt;

		public ImageView changeImg;
	}

	@Override
	public void beforeLogin()
	{

	}

	@Override
	public void beforeLogin2Zenverix()
	{
		// First point where the progress dialog is shown during the login sequence.
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
	}

	@Override
	public void afterLogin2Zenverix()
	{

	}

	@Override
	public void beforeGetContactList()
	{
		// Only changes the message text of the dialog that is already showing.
		pd.setMessage(getString(R.string.list_is_for));

	}

	@Override
	public void afterGetContactList()
	{

	}

	@Override
	public void beforeLogin2EM()
	{

	}

	@Override
	public void afterLogin2EM()
	{

	}

	@Override
	public void afterLogin()
	{
		// Order matters: all stored rows are set to "NO" first, then the current account is
		// written as "YES", so after both steps the only row this method writes as "YES" is the
		// current one.
		pd.dismiss();
		try
		{
			resetAccoutStatus();
			saveUserToDb();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The account-change broadcast is sent even if a JSONException stopped the database
		// update.
		Intent intent = new Intent(Constant.ACCOUNT_BROADTCAST_CHANGE);
		sendBroadcast(intent);
		finish();
	}

	public void back(View view)
	{
		finish();
	}

	public void loadImg(String imgUrl, ImageView img)
	{
		// Loads the avatar URL into the row's image with the shared options. The listener hooks do
		// no work on start, failure or completion.
		ImageLoader.getInstance().displayImage(imgUrl, img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// 加载失败时不做处理
				switch (failReason.getType())
				{
				case IO_ERROR:
				case DECODING_ERROR:
				case NETWORK_DENIED:
				case OUT_OF_MEMORY:
				case UNKNOWN:
					break;
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
			}
		});
	}

	/**
	 * 重置账号状态
	 */
	public void resetAccoutStatus() throws JSONException
	{
		DBHelper helper = new DBHelper(this);
		Cursor mCursor = helper.query();

		// Rewrites each row with every field copied and only status forced to "NO".
		while (mCursor.moveToNext())
		{
			ContentValues values = new ContentValues();
			values.put("userid", mCursor.getString(mCursor.getColumnIndex("userid")));
			values.put("name", mCursor.getString(mCursor.getColumnIndex("name")));
			values.put("pwd", mCursor.getString(mCursor.getColumnIndex("pwd")));
			values.put("status", "NO");
			values.put("avatar", mCursor.getString(mCursor.getColumnIndex("avatar")));
			values.put("realname", mCursor.getString(mCursor.getColumnIndex("realname")));
			helper.replace(values);
		}
		mCursor.close();
	}

	/**
	 * 保存当前账号
	 */
	public void saveUserToDb()
	{
		ContentValues values = new ContentValues();
		values.put("name", username);
		values.put("pwd", password);
		values.put("status", "YES");
		values.put("userid", saveDataToSharePrefernce.getMemberId());
		values.put("realname", saveDataToSharePrefernce.getRealName());
		values.put("avatar", saveDataToSharePrefernce.getAvatar());

		DBHelper helper = new DBHelper(this);
		// Looks up the stored row by member id: an existing row is replaced and a missing one is
		// inserted, so an account appears only once per member id.
		ContentValues mContentValues = helper.selectOne(saveDataToSharePrefernce.getMemberId());

		if (mContentValues != null)
		{
			helper.replace(values);
		} else
		{
			helper.insert(values);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reads the member type again on every resume, so the header follows a type change made
		// while this screen was hidden.
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher"))
		{
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		} else
		{
			headerLayout.setBackgroundResource(R.color.top_bar_normal_bg);
		}
	}
}
