/*
 * Shows the children linked to the signed-in member and lets the user pick one and open editors
 * for avatar, name, sex, birthday and relationship. getBabyInfo fetches person info on a
 * background thread and hands the raw string to a Handler, which parses it and calls initView.
 * initView binds the spinner to "rows.dictStudents" and shows the child at babyPosition through
 * setViewWhenChangedBaby. Editor results arrive in onActivityResult, which updates the visible
 * fields and raises change flags; the next spinner selection then refetches the list instead of
 * reading the cached array.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SelectBabyClassAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 儿童信息界面
 *
 */
public class BabyActivity extends Activity implements View.OnClickListener 
{
	private RelativeLayout headImgLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthLayout;
	
	private RelativeLayout selfLayout;
	
	private TextView babyNameEdit;
	public TextView nameEdit;
	private TextView babySexEdit;
	private TextView birthEdit;
	private TextView myEdit;
	private ImageView baby_img;
	
	/**
	 * Holds the child list from the latest response and is replaced on every initView call. It
	 * stays null until the first response arrives.
	 */
	private JSONArray dictStudents;

	public Intent intent;
	/**
	 * These request codes are matched as the literals 1 to 5 in onActivityResult, so changing a
	 * value here also requires changing the matching case there.
	 */
	private int requestForBabyHeaderImg=1;//儿童头像更改
	private int requestForChangeName=2;//儿童姓名更改
	private int requestForChangeSex=3;//儿童性别更改
	private int requestForChangeBirthday=4;//儿童生日更改
	private int requestForChangeMySelf=5;//身份更改
	
	private String picPath="";
	
	public DisplayImageOptions options;
	
	/**
	 * Assigned only in the spinner listener's cached-data branch. The name editor click reads the
	 * current name from it.
	 */
	private JSONObject oneBabyObject;
	
	private JSONObject dataForGetPersonInfo;
	private String personInfoUrl;
	private Runnable getBabyInfoRun;
	private Handler handlerForPersonInfo;
	
	private String resultOfPersonInfo;
	
	/**
	 * Set by setViewWhenChangedBaby, and "" when the child has no studentId. It is passed to every
	 * editor screen.
	 */
	private String studentId="";
	
	private boolean AVATAR_IS_CHANGED=false;//头像是否被修改
	private boolean NAME_IS_CHANGED=false;//姓名是否被修改
	private boolean SEX_IS_CHANGED=false;//性别是否被修改
	private boolean BIRTH_IS_CHANGED=false;//生日是否被修改
	private boolean MY_IS_CHANGED=false;//身份是否被修改
	
	/**
	 * Index into dictStudents. It survives refetches, so initView can restore the same child.
	 */
	private int babyPosition=0;//选中的儿童
	
	private SelectBabyClassAdapter selectBabyClassAdapter;
	
	private Spinner chooseBabySpinner;
	
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private SharedPreferences sPreferences;
	
	private AdapterView.OnItemSelectedListener babySelectedListener=new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// The position is recorded first so that, if a refetch follows, initView reselects
			// this child.
			babyPosition=position;
			// After any edit the cached dictStudents may be stale, so the list is refetched. The
			// flags are cleared as soon as the asynchronous fetch starts, before its response
			// arrives.
			if (AVATAR_IS_CHANGED||NAME_IS_CHANGED||SEX_IS_CHANGED||BIRTH_IS_CHANGED||MY_IS_CHANGED) 
			{
				try {
					getBabyInfo();
					
					AVATAR_IS_CHANGED=false;
					NAME_IS_CHANGED=false;
					SEX_IS_CHANGED=false;
					BIRTH_IS_CHANGED=false;
					MY_IS_CHANGED=false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else 
			{
				try {
					// Without edits, the cached array is enough to switch the displayed child.
					oneBabyObject=dictStudents.getJSONObject(position);
					setViewWhenChangedBaby(oneBabyObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) 
		{
			
		}
	};

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby);

		saveDataToSharePrefernce=new SaveDataToSharePrefernce(this);
		options=saveDataToSharePrefernce.initImgLoaderOptions();
		// Uses the same view id as babyNameEdit in initView. It is bound here so onActivityResult
		// can set the name even before a response has arrived.
		nameEdit = (TextView) findViewById(R.id.babyNameEdit);
		baby_img=(ImageView)findViewById(R.id.baby_img);
		
		try {
			// Nothing else is populated until the response arrives, because click listeners and
			// the spinner are set up only in initView.
			getBabyInfo();//获取儿童信息
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 适配布局
	 * @throws JSONException 
	 */
	public void initView(JSONObject object) throws JSONException 
	{
		headImgLayout=(RelativeLayout)findViewById(R.id.headImg_relative);
		nameLayout=(RelativeLayout)findViewById(R.id.name_relative);
		sexLayout=(RelativeLayout)findViewById(R.id.sex_relative);
		birthLayout=(RelativeLayout)findViewById(R.id.birthday_relative);
		
		selfLayout=(RelativeLayout)findViewById(R.id.self_relative);
		
		babyNameEdit=(TextView)findViewById(R.id.babyNameEdit);
		babySexEdit=(TextView)findViewById(R.id.babySexEdit);
		birthEdit=(TextView)findViewById(R.id.birthEdit);
		myEdit=(TextView)findViewById(R.id.myEdit);
		
		// These listeners are reattached on every fetch, and each call simply replaces the
		// previous listener.
		headImgLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthLayout.setOnClickListener(this);
		selfLayout.setOnClickListener(this);
		
		// Expects {"rows":{"dictStudents":[...]}}. A missing key throws JSONException, which the
		// handler catches and prints.
		dictStudents=object.getJSONObject("rows").getJSONArray("dictStudents");
		
		chooseBabySpinner=(Spinner)findViewById(R.id.chooseBabySpinner);
		selectBabyClassAdapter=new SelectBabyClassAdapter(BabyActivity.this, dictStudents);
		chooseBabySpinner.setAdapter(selectBabyClassAdapter);
		
		chooseBabySpinner.setOnItemSelectedListener(babySelectedListener);//选择儿童事件
		// This requires babyPosition to be less than dictStudents.length(). If the refetched list
		// is shorter, getJSONObject below throws and the fields are not updated.
		chooseBabySpinner.setSelection(babyPosition);//重新获取后仍显示选中的儿童
		
		JSONObject selectedBabyObject=dictStudents.getJSONObject(babyPosition);
		setViewWhenChangedBaby(selectedBabyObject);
	}
	/**
	 * 选择的儿童更改，界面更改
	 * @throws JSONException 
	 */
	private void setViewWhenChangedBaby(JSONObject object) throws JSONException 
	{
		// isNull is true for both an absent key and a JSON null, so missing optional fields
		// display as empty.
		studentId=object.isNull("studentId")?"":object.getString("studentId");
		
		String typeName=object.isNull("typeName")?"":object.getString("typeName");
		String iconPhotoString=object.isNull("iconPhoto")?"":object.getString("iconPhoto"); 
		String birthDay=object.isNull("birthday")?"":object.getString("birthday");
		
		// studentName and gender are read with getString, so a missing key throws here and the
		// remaining fields keep their previous values.
		babyNameEdit.setText(object.getString("studentName"));
		// Any gender value other than "male", compared case-insensitively, is shown as 女.
		if (object.getString("gender").equalsIgnoreCase("male")) 
		{
			babySexEdit.setText("男");
		}
		else 
		{
			babySexEdit.setText("女");
		}
		
		if (!typeName.equalsIgnoreCase("")) 
		{
			myEdit.setText(object.getString("typeName"));
		}
		else 
		{
			myEdit.setText("");
		}
		
		if (!birthDay.equalsIgnoreCase(""))
		{
			birthEdit.setText(birthDay);
		}
		else 
		{
			birthEdit.setText("");
		}
		
		if (!iconPhotoString.equalsIgnoreCase("")) 
		{
			loadImage(iconPhotoString, baby_img);//设置头像
		}
		else 
		{
			// Cancelling stops a still-running load for the previous child from overwriting the
			// default image.
			ImageLoader.getInstance().cancelDisplayTask(baby_img);//不再显示上一个儿童的头像
			baby_img.setImageResource(R.drawable.head_portrait);//默认头像
		}
	}
	/**
	 * 获取儿童信息
	 * @throws JSONException 
	 */
	public void getBabyInfo() throws JSONException 
	{
		
		// The URL is PERSON_INFO_URL followed by the member id, "/", and the member type.
		personInfoUrl=Constant.PERSON_INFO_URL
				+saveDataToSharePrefernce.getMemberId()+"/"+saveDataToSharePrefernce.getMemberType();
		
		// Each call creates a new Runnable and Handler. The Handler is assigned before the thread
		// starts, so run() always sees it.
		getBabyInfoRun=new Runnable() {
			public void run() 
			{
				HttpUitls httpUitls=new HttpUitls();
				resultOfPersonInfo=httpUitls.getHttp(personInfoUrl, null);
				
				Bundle bundle=new Bundle();
				
				Message msgMessage=new Message();
				bundle.putString("result", resultOfPersonInfo);
				msgMessage.setData(bundle);
				handlerForPersonInfo.sendMessage(msgMessage);
			}
		};
		
		// Created on the calling thread, which is the UI thread in every shown caller, so
		// handleMessage can safely touch the views.
		handlerForPersonInfo=new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String babyString=bundle.getString("result");
				
				// A null result from getHttp is treated as a failed request.
				if (babyString==null) 
				{
					Toast.makeText(BabyActivity.this, "失败", 1000).show();
				}
				else 
				{
					try {
						JSONObject babyObject=new JSONObject(babyString);
						Log.e("getBabyInfo", babyObject.toString());
						
						// Each successful response rebuilds the spinner adapter and refreshes the
						// displayed child.
						initView(babyObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		};
		new Thread(getBabyInfoRun).start();
	}
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.headImg_relative:
			// The "type" extra marks this as a child avatar change, and studentId identifies which
			// child.
			intent=new Intent(BabyActivity.this,ChangeHeaderImgActivity.class).putExtra("type", "baby");//type为类型
			intent.putExtra("studentId", studentId);
			startActivityForResult(intent, requestForBabyHeaderImg);
			break;
			
		case R.id.name_relative:
			intent=new Intent(BabyActivity.this,ChangeNameActivity.class);
			intent.putExtra("changeType", "baby");
			intent.putExtra("studentId", studentId);
			try {
				// If reading the name fails, the editor still opens, just without a "babyName"
				// extra.
				intent.putExtra("babyName", oneBabyObject.getString("studentName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent, requestForChangeName);
			break;
		case R.id.sex_relative:
			intent = new Intent(BabyActivity.this,ChangeBabySexActivity.class);
			intent.putExtra("studentId", studentId);
			startActivityForResult(intent, requestForChangeSex);
			break;
			
		case R.id.birthday_relative:
			intent = new Intent(BabyActivity.this,ChangeBirthdayActivity.class);
			intent.putExtra("studentId", studentId);
			startActivityForResult(intent, requestForChangeBirthday);
			break;
		case R.id.self_relative:
			intent = new Intent(BabyActivity.this,ChangeMyselfActivity.class);
			intent.putExtra("studentId", studentId);
			startActivityForResult(intent, requestForChangeMySelf);
			break;
		default:
			break;
		}
	}
	/**
	 * 结果处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled or failed editor results are ignored.
		if (resultCode==RESULT_OK) 
		{
			switch (requestCode) 
			{
			case 1:
				// The returned local path is shown at once, and the flag makes the next spinner
				// selection refetch the list.
				picPath=data.getStringExtra("picPath");
				loadImage(picPath, baby_img);
				AVATAR_IS_CHANGED=true;
				break;
			case 2:
				nameEdit.setText(data.getStringExtra("newName"));
				
				// A name change triggers an immediate refetch only when more than one child is
				// listed, so the spinner entries show the new name. With a single child, only the
				// text field is updated.
				if (dictStudents.length()>1) 
				{
					try {
						getBabyInfo();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				babySexEdit.setText(data.getStringExtra("newSex"));
				SEX_IS_CHANGED=true;
				break;
			case 4:
				birthEdit.setText(data.getStringExtra("newDate"));
				BIRTH_IS_CHANGED=true;
				break;
			case 5:
				myEdit.setText(data.getStringExtra("myType"));
				MY_IS_CHANGED=true;
				break;
			default:
				break;
			}
		}
		// super is called for every request code, whether or not the result was handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 退出
	 * @param view
	 */
	public void back(View view) 
	{
		finish();
	}
	/**
	 * 加载图片
	 * @param paths
	 * @param imageView
	 */
	public void loadImage(String paths, ImageView imageView) 
	{
		ImageLoader.getInstance().displayImage(paths, imageView,options,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) 
			{
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) 
					{
						// Maps the failure type to an English message and shows it as a short
						// toast.
						String message = null;
						switch (failReason.getType()) 
						{
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						Toast.makeText(BabyActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
		});
	}
}
