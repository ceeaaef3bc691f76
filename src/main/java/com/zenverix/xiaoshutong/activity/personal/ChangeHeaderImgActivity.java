/*
 * Opens the gallery picker as soon as it is created, reads the picked image and uploads it
 * base64-encoded on a background thread. The server reply comes back through a Handler on the main
 * thread. On success it returns the new image path as the result; otherwise it shows a toast. The
 * handler finishes the activity on every path, and cancelling the picker finishes with no result.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description: 更换头像:从相册选一张图片,上传后把图片地址("picPath")返回给调用的页面.
 * 调用者传入 "type"("person" 自己的头像, "baby" 孩子的头像,此时还有 "studentId").
 */
public class ChangeHeaderImgActivity extends Activity {
	/**
	 * Request code checked in onActivityResult; results for other request codes are ignored.
	 */
	private int requestForPickImg = 1;// 从相册选图
	private Uri imgUri;// 选中的图片
	private JSONObject dataObject;
	private Handler handler;
	private Runnable uploadRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_header_img);
		// 打开相册
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, requestForPickImg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != requestForPickImg) {
			return;
		}
		// 没有选图片:直接返回
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		imgUri = data.getData();
		uploadImg();
	}

	/**
	 * 上传头像 {memberId, studentId(孩子的头像), image(图片的base64)}
	 */
	public void uploadImg() {
		// The Handler is created here, on the main thread where onActivityResult runs, so
		// handleMessage can show toasts and finish the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("value");
				// A null value means the upload thread hit an IO or JSON error before it got a
				// reply.
				if (resultString == null) {
					Toast.makeText(ChangeHeaderImgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				try {
					JSONObject resultObject = new JSONObject(resultString);
					// Result code "0" is the only success case; only then is picPath set, taken
					// from rows.iconPhoto.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						Intent intent = new Intent();
						intent.putExtra("picPath", resultObject.getJSONObject("rows").getString("iconPhoto"));
						setResult(RESULT_OK, intent);
					} else {
						Toast.makeText(ChangeHeaderImgActivity.this, resultObject.getString("resultMessage"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}
		};
		uploadRun = new Runnable() {
			@Override
			public void run() {
				String resultString = null;
				try {
					dataObject = new JSONObject();
					dataObject.put("memberId", new SaveDataToSharePrefernce(ChangeHeaderImgActivity.this).getMemberId());
					// studentId is sent only for a child's photo, that is, when type is "baby".
					if ("baby".equals(getIntent().getStringExtra("type"))) {
						dataObject.put("studentId", getIntent().getStringExtra("studentId"));
					}
					// NO_WRAP keeps the base64 text on one line, with no line breaks inside the
					// JSON string.
					dataObject.put("image", Base64.encodeToString(readImg(), Base64.NO_WRAP));
					resultString = new HttpUitls(Constant.UPLOAD_PERSONAL_HEAD_IMG_URL, "POST", dataObject).postToHttp();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bundle b = new Bundle();
				b.putString("value", resultString);
				Message message = new Message();
				message.setData(b);
				// On IO or JSON errors the message is still sent, carrying a null value, so the
				// handler reports the failure.
				handler.sendMessage(message);
			}
		};
		new Thread(uploadRun).start();
	}

	/**
	 * 读出选中图片的内容
	 */
	private byte[] readImg() throws IOException {
		// Reads the whole image into memory through the content resolver, 4 KB at a time; the
		// stream is closed even if reading fails.
		InputStream in = getContentResolver().openInputStream(imgUri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
