/*
 * Lists the member's received messages, fetched from a REST endpoint, and lets the user open,
 * expand, mark read or delete them. Each network call follows one pattern: a method builds a
 * Runnable that runs the HTTP request on a new thread, plus a Handler created on the calling
 * thread. The worker passes the raw response text to that Handler in a Bundle under "result", and
 * the Handler updates the UI. All rows live in the static jsonArray, which the click, delete and
 * adapter code index by list position. readCount gathers messages that went from unread to read or
 * were deleted unread, and back returns it to the caller.
 */
package com.zenverix.xiaoshutong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.AnnouncementDetailActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.NewsContentActivity;
import com.zenverix.xiaoshutong.adapter.InformListAdapter;
import com.zenverix.xiaoshutong.utils.DisplayUtils;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformActivity extends Activity {
	/**
	 * Position of the row last opened or expanded by a tap, or -1 when there is none; a second tap
	 * on the same row is compared against it.
	 */
	private int oldPostion = -1;
	/**
	 * Row index chosen from the context menu, taken from the adapter's item id.
	 */
	private int longPosition = -1;
	public static InformListAdapter listAdapter;

	public ListView informList;
	private Runnable getInformRunnable;
	private Handler getInformHandler;

	private TextView noDataTxt;
	/**
	 * Page number sent with the list request; as an int field it starts at 0.
	 */
	private int page;
	/**
	 * Filled from the "totalPages" field of each successful list response.
	 */
	private int totalPages;

	String resultString;
	private Runnable getMessageIsReadRunnable;
	private Handler getMessageIsReadHandler;

	private Runnable getDeleteMessageRunnable;
	private Handler getDeleteMessageHandler;

	/**
	 * Count of messages newly marked read, or deleted while unread, on this screen; back() hands
	 * it to the caller.
	 */
	private int readCount = 0;
	/**
	 * The clicked row's "adjust" flag: "true" rows open a detail screen, and "false" rows expand
	 * in place.
	 */
	private String adjust = "";

	String jsonString;

	private static JSONObject jsonObject;
	public static JSONArray jsonArray;
	private static JSONObject rowObject;

	private String transferIdString = "";
	private SaveDataToSharePrefernce sPreferences;

	private String messageCategory = "";

	private LinearLayout sendMessageLayout;
	private RelativeLayout headerLayout;
	private String memberType = "";
	private String isExpand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		initView();
	}

	/**
	 * Teacher accounts get a different header colour, and parent ("patriarch") accounts have the
	 * send button hidden; INVISIBLE keeps its space in the layout.
	 */
	public void initView() {
		sPreferences = new SaveDataToSharePrefernce(InformActivity.this);
		headerLayout = (RelativeLayout) findViewById(R.id.inform_navigation);
		noDataTxt = (TextView) findViewById(R.id.no_data);
		memberType = sPreferences.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		sendMessageLayout = (LinearLayout) findViewById(R.id.send_message_layout);
		sendMessageLayout.setOnClickListener(sendMessageClick);
		if (memberType.equalsIgnoreCase("patriarch")) {
			sendMessageLayout.setVisibility(View.INVISIBLE);
		}
		// Computed before the first request, because every adapter built from a response receives
		// accountLine.
		accountLine = getAccountLine();
		informList = (ListView) findViewById(R.id.inform_list);
		informList.setOnItemClickListener(informListItemCLick);
		informList.setOnItemLongClickListener(infromListItemLongClick);
		getInformList(page);
	}

	/**
	 * Requests one page of up to 20 received messages for the stored member and school; the page
	 * number and size go out as strings inside a nested "page" object.
	 */
	public void getInformList(final int page) {
		getInformRunnable = new Runnable() {
			@Override
			public void run() {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "receive");
					jsonObject.put("memberId", sPreferences.getMemberId());
					jsonObject.put("dictSchoolId",
							sPreferences.getDictSchoolId());
					JSONObject pageObject = new JSONObject();
					pageObject.put("pageNumber", page + "");
					pageObject.put("pageSize", 20 + "");
					jsonObject.put("page", pageObject);

					HttpUitls httpUitls = new HttpUitls("https://www.school-notice.example/rest/message/v1/list/",
							"POST", jsonObject);
					resultString = httpUitls.postToHttp();
					Log.e("resultString", resultString + "");
					Bundle b = new Bundle();
					Message msg = new Message();
					b.putString("result", resultString);
					msg.setData(b);
					getInformHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Created here on the calling thread, so handleMessage runs there and may touch views. A
		// null result shows the no-data text. A resultCode of "0" replaces jsonArray with the new
		// rows and rebuilds the adapter, and any other code shows the server's resultMessage as a
		// toast.
		getInformHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("result");
				if (resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
				} else {
					noDataTxt.setVisibility(View.GONE);
					informList.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equalsIgnoreCase("0")) {
							jsonArray = jsonObject.getJSONArray("rows");
							JSONObject pageObject = jsonObject
									.getJSONObject("page");
							totalPages = pageObject.getInt("totalPages");
							// Every row starts collapsed; the item click handler flips this
							// "expand" flag.
							for (int i = 0; i < jsonArray.length(); i++) {
								rowObject = (JSONObject) jsonArray.get(i);
								rowObject.put("expand", "false");
							}
							listAdapter = new InformListAdapter(
									InformActivity.this, jsonArray,accountLine);
							informList.setAdapter(listAdapter);
						} else {
							noDataTxt.setVisibility(View.VISIBLE);
							Toast.makeText(InformActivity.this,
									jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(getInformRunnable).start();
	}

	/**
	 * Tells the server that the message at position was read, with a GET carrying the row's id;
	 * the reply is only logged on success or toasted on failure and does not change the list.
	 */
	public void getMessageIsRead(final int position) {
		getMessageIsReadRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// jsonArray is read on the worker thread, so position must still point at the
					// same row when the thread runs.
					String idString = ((JSONObject) jsonArray.get(position))
							.getString("id");
					String urlString = "http://www.school-notice.example/rest/message/v1/receiverRead/" + idString;
					HttpUitls httpUitls = new HttpUitls();
					resultString = httpUitls.getHttp(urlString, null);
					Bundle b = new Bundle();
					Message msg = new Message();
					b.putString("result", resultString);
					msg.setData(b);
					getMessageIsReadHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		getMessageIsReadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("result");
				if (resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equalsIgnoreCase("0")) {
							Log.e("getMessageIsRead", jsonObject + "");
						} else {
							Toast.makeText(InformActivity.this,
									jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(getMessageIsReadRunnable).start();
	}

	/**
	 * JSONArray.remove needs API level 19, which is why the NewApi lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	public void getDeleteMessage(final int position) {
		// Asks the server to delete the message at position. Only after resultCode "0" is the row
		// removed locally, counted in readCount if it was still unread, and the list redrawn with
		// a new adapter; a null result does nothing.
		getDeleteMessageRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					String idString = ((JSONObject) jsonArray.get(position))
							.getString("id");
					String urlString = "http://www.school-notice.example/rest/message/v1/receiverDelete/" + idString;
					HttpUitls httpUitls = new HttpUitls();
					resultString = httpUitls.getHttp(urlString, null);
					Bundle b = new Bundle();
					Message msg = new Message();
					b.putString("result", resultString);
					msg.setData(b);
					getDeleteMessageHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		getDeleteMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("result");
				if (resultString != null) {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equalsIgnoreCase("0")) {
							JSONObject tempObject = jsonArray
									.getJSONObject(position);
							String receiverRead = tempObject
									.getString("receiverRead");
							if (receiverRead.equalsIgnoreCase("false")) {
								readCount++;
							}
							jsonArray.remove(position);
							listAdapter = new InformListAdapter(
									InformActivity.this, jsonArray,accountLine);
							informList.setAdapter(listAdapter);
						} else {
							Toast.makeText(InformActivity.this,
									jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		new Thread(getDeleteMessageRunnable).start();
	}

	/**
	 * Installs the two-item context menu on each long press: item 0 only closes the menu, and item
	 * 1 deletes. Returning false leaves the press unconsumed, so the list goes on to open the
	 * menu.
	 */
	public OnItemLongClickListener infromListItemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			informList
					.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenuInfo menuInfo) {
							menu.add(0, 0, 0, "取消");
							menu.add(0, 1, 0, "删除");
						}
					});
			return false;
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The adapter's item id, not the raw menu position, is used as the jsonArray index for
		// deletion.
		longPosition = (int) listAdapter.getItemId(info.position);
		switch (item.getItemId()) {
		case 0:
			break;
		case 1:
			getDeleteMessage(longPosition);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Marks the row read on the server, then reads its flags. On an "adjust" true row, a tap on a
	 * new row marks it read locally, and category NEWS or ANNOUNCEMENT opens the matching detail
	 * screen with transferId as "id"; other categories open nothing. On an "adjust" false row, a
	 * tap on a new row marks it read and expanded, and a repeat tap collapses it. readCount grows
	 * only when receiverRead was "false", so tapping an already read row adds nothing.
	 */
	public OnItemClickListener informListItemCLick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			getMessageIsRead(position);
			try {
				rowObject = (JSONObject) jsonArray.get(position);
				adjust = rowObject.isNull("adjust") ? "" : rowObject
						.getString("adjust");
				transferIdString = rowObject.isNull("transferId") ? ""
						: rowObject.getString("transferId");
				isExpand=rowObject.isNull("expand")?"":rowObject.getString("expand");
				messageCategory = rowObject.isNull("messageCategory") ? ""
						: rowObject.getString("messageCategory");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Intent tempIntent = new Intent();
			tempIntent.putExtra("id", transferIdString);
			if (adjust.equalsIgnoreCase("true")) {
				if (oldPostion == position) {
					oldPostion = -1;
				} else {
					oldPostion = position;
					if (rowObject.optString("receiverRead").equalsIgnoreCase("false")) {
						readCount++;
					}
					try {
						rowObject.put("receiverRead", "true");
						jsonArray.put(position, rowObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (messageCategory.equalsIgnoreCase("NEWS")) {
					tempIntent.setClass(InformActivity.this,
							NewsContentActivity.class);
					startActivity(tempIntent);
				} else if (messageCategory.equalsIgnoreCase("ANNOUNCEMENT")) {
					tempIntent.setClass(InformActivity.this,
							AnnouncementDetailActivity.class);
					startActivity(tempIntent);
				}
			} else if (adjust.equalsIgnoreCase("false")) {
				if (oldPostion == position) {
					// oldPostion is cleared only when the row was expanded, so the next tap on it
					// counts as a new row and expands it again.
					if(isExpand.equalsIgnoreCase("true")){
						oldPostion = -1;
					}
					try {
						rowObject.put("expand", "false");
						jsonArray.put(position, rowObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					oldPostion = position;
					if (rowObject.optString("receiverRead").equalsIgnoreCase("false")) {
						readCount++;
					}
					try {
						rowObject.put("receiverRead", "true");
						rowObject.put("expand", "true");
						jsonArray.put(position, rowObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sums the heights of all rows so the list gets a fixed height that shows every
				// row at once; for example, three 100px rows with a 2px divider give 300 + 2 × 2 =
				// 304px.
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// A null convertView asks the adapter for a fresh row rather than a recycled
					// one.
					View listItem = listAdapter.getView(i, null, informList);
					// Measured at the list's width, so that wrapped lines count.
					listItem.measure(View.MeasureSpec.makeMeasureSpec(informList.getWidth(), View.MeasureSpec.EXACTLY), 0);
					// The height spec of 0 passed above is UNSPECIFIED, so this is the row's full
					// natural height.
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = informList.getLayoutParams();
				params.height = totalHeight
						+ (informList.getDividerHeight() * (informList
								.getCount() - 1));
				informList.setLayoutParams(params);
			}
			// Runs on every tap, so the adapter redraws read and expanded state from the updated
			// rows.
			listAdapter.notifyDataSetChanged();
		}
	};

	public int accountLine = 0;

	// Estimates how many 14sp characters fit on one line of a list item.
	public int getAccountLine() {
		// Takes the screen width in dp, subtracts 85dp of fixed row space, converts back to px,
		// keeps three quarters and divides by the pixel size of 14sp text. If the conversions
		// scale by display density, a 1080px screen at density 3 gives 360 − 85 = 275dp, then
		// 825px, then 618px after ×3/4, and 618 / 42 = 14 characters; integer division drops the
		// remainder.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int wordSize = DisplayUtils.sp2px(InformActivity.this, 14);
		screenWidth = DisplayUtils.px2dip(InformActivity.this, screenWidth)
				- 85;
		accountLine = DisplayUtils.dip2px(InformActivity.this, screenWidth) * 3
				/ 4 / wordSize;

		return accountLine;
	}

	/**
	 * Opens the compose screen for a result with request code 0.
	 */
	public OnClickListener sendMessageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(InformActivity.this,
					SendMessageActivity.class), 0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the activity to the push SDK; a non-null result means the screen was opened from
		// a notification tap, which is shown as a toast. onPause makes the matching stop call.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click != null) {
			Toast.makeText(this, "通知被点击:" + click.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	/**
	 * Returns readCount to the calling screen under "readCount" with RESULT_OK.
	 */
	public void back(View view) {
		Intent intent = new Intent();
		intent.putExtra("readCount", readCount);
		setResult(RESULT_OK, intent);
		finish();
	}
}
