/*
 * Adds another login account. submitClick checks the inputs and starts a LoginTask with this
 * activity as its callback, and the task reports progress through the hooks below, which drive the
 * progress dialog. When afterLogin arrives, the activity broadcasts ACCOUNT_BROADTCAST_CHANGE,
 * closes the account screens registered by name, marks every stored account as not current and
 * stores the new one as current. The header takes the teacher color when the stored member type is
 * teacher.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.personal.ActivityManagerApplication;
import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.task.LoginTask;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;

public class AddNewAccountActivity extends Activity implements LoginTask.LoginCallback {

    public ProgressDialog pd;
    private RelativeLayout headerLayout;
    private EditText usernameINPUT, pwdINPUT;
    boolean progressShow = false;
    private SaveDataToSharePrefernce saveDataToSharePrefernce;
    private String memberType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_account);
        saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
        // Registers this screen under the name "AddNewAccountActivity" so that afterLogin can
        // close it by that name through ActivityManagerApplication.
        ActivityManagerApplication.addDestoryActivity(AddNewAccountActivity.this, "AddNewAccountActivity");
        headerLayout = (RelativeLayout) findViewById(R.id.add_new_account_navigation);
        memberType = saveDataToSharePrefernce.getMemberType();
        if (memberType.equalsIgnoreCase("teacher")) {
            headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
        }

        usernameINPUT = (EditText) findViewById(R.id.usernameINPUT);
        pwdINPUT = (EditText) findViewById(R.id.pwdINPUT);
        progressShow = false;
        pd = new ProgressDialog(this);
        // Touches outside the dialog do not close it; cancelling it another way, such as with the
        // back key, runs the listener and resets progressShow.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });

    }

    public void back(View view) {
        finish();
    }


    /**
     * Both fields are trimmed first, so whitespace-only input counts as empty. An empty username
     * returns with no message and an empty password shows a toast. Otherwise the password is
     * hashed with getMD5Str, and the name and hash go to a LoginTask that reports back to this
     * activity.
     */
    public void submitClick(View view){
        if (!TextUtils.isEmpty(usernameINPUT.getText().toString().trim())) {
            if (TextUtils.isEmpty(pwdINPUT.getText().toString().trim())) {
                Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                String newName = usernameINPUT.getText().toString().trim();
                String newPwd = saveDataToSharePrefernce.getMD5Str(pwdINPUT.getText().toString().trim());
                LoginTask task = new LoginTask(this, newName, newPwd, this);
                task.execute();

            }
        }
    }


    /**
     * Walks every stored account row and writes it back with status "NO". It copies userid, name,
     * pwd, avatar and realname from the cursor so that only the status changes, and afterwards no
     * stored row is marked current.
     */
    public void resetAccoutStatus() throws JSONException {
        DBHelper helper = new DBHelper(this);
        Cursor cursor = helper.query();
        while (cursor.moveToNext()) {
            ContentValues userValue = new ContentValues();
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
     * Writes the new account with status "YES". The member id, real name and avatar come from
     * preferences, so this relies on the login having stored the new account's values there before
     * afterLogin runs.
     */
    public void saveUserToDb() {
        ContentValues values = new ContentValues();
        values.put("name", usernameINPUT.getText().toString().trim());
        values.put("pwd", saveDataToSharePrefernce.getMD5Str(pwdINPUT.getText().toString().trim()));
        values.put("status", "YES");
        values.put("userid", saveDataToSharePrefernce.getMemberId());
        values.put("realname", saveDataToSharePrefernce.getRealName());
        values.put("avatar", saveDataToSharePrefernce.getAvatar());
        DBHelper helper = new DBHelper(this);
        helper.replace(values);
    }

    /**
     * This and the other empty hooks exist because LoginTask.LoginCallback requires them; only
     * beforeLogin2Zenverix, beforeGetContactList and afterLogin act.
     */
    @Override
    public void beforeLogin() {

    }

    @Override
    public void beforeLogin2Zenverix(){
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
    }

    @Override
    public void afterLogin2Zenverix() {

    }

    @Override
    public void beforeGetContactList() {
        pd.setMessage(getString(R.string.list_is_for));
    }

    @Override
    public void afterGetContactList() {

    }

    @Override
    public void beforeLogin2EM() {

    }

    @Override
    public void afterLogin2EM() {

    }

    /**
     * Dismisses the progress dialog, broadcasts the account change, closes both account screens by
     * name, then updates the database and finishes.
     */
    @Override
    public void afterLogin() {
        pd.dismiss();
        Intent intent = new Intent(Constant.ACCOUNT_BROADTCAST_CHANGE);
        sendBroadcast(intent);
        ActivityManagerApplication.destoryActivity("ChangeAccountActivity");
        ActivityManagerApplication.destoryActivity("AddNewAccountActivity");
        try {
            // The order matters: resetting first and saving second leaves the new account as the
            // one marked "YES". In the opposite order, the reset loop would turn the new row to
            // "NO" too. For example, with stored rows A=YES and B=NO, logging in as C gives A=NO,
            // B=NO, C=YES.
            resetAccoutStatus();
            saveUserToDb();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        finish();
    }

}
