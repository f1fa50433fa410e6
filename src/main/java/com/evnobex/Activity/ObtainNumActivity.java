/*
 * Lets the user enter a company code and look it up before moving on to AppStartActivity. Each
 * text change copies the field into mStr, and tapping the pay button sends mStr to the corpinfo
 * endpoint through getNum. A success reply fills name and price and opens a confirmation dialog.
 * Choosing yes forwards the code, name and price to AppStartActivity and finishes this screen,
 * while choosing no clears the field for another try. The login link leaves for LoginActivity
 * instead.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomDialog;
import com.evnobex.View.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ObtainNumActivity extends BaseActivity {
    private TextView payText, loginText;
    private EditText editText;
    private CustomDialog dialog;
    private Dialog mDialog;
    private String name;
    private MyApp myApp;
    /**
     * Holds the latest text of the code field, as set by textWatcher; it is null until the user
     * first types.
     */
    private String mStr;
    /**
     * The gpsPrice value from the lookup reply, kept as a string and passed on unchanged as the
     * price extra.
     */
    private String price;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_obtain_z;
    }

    @Override
    protected void setupViews() {
        myApp= (MyApp) getApplicationContext();
        editText = (EditText) findViewById(R.id.obtain_edit_note);
        payText = (TextView) findViewById(R.id.obtain_view_pay);
        loginText = (TextView) findViewById(R.id.obtain_view_login);

        // The watcher is attached during setup, so mStr reflects the field whenever the pay button
        // is tapped.
        editText.addTextChangedListener(textWatcher);
        setListeners();
    }

    @Override
    protected void initialized() {

    }


    private void setListeners() {
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ObtainNumActivity.this, "company_code");
                getNum(mStr);
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ObtainNumActivity.this, LoginActivity.class));
                // Finishing here keeps this screen off the back stack once the user chooses to log
                // in.
                ObtainNumActivity.this.finish();
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the field and the pay button use the active drawables; on focus
                // loss both revert.
                if (hasFocus) {
                    editText.setBackgroundResource(R.drawable.bg_appstart_edit_tw);
                    payText.setBackgroundResource(R.drawable.bg_appstart_button);
                } else {
                    editText.setBackgroundResource(R.drawable.bg_appstart_edit);
                    payText.setBackgroundResource(R.drawable.bg_appstart_gou);
                }
            }
        });
    }

    private void getNum(String str) {
        mDialog= CustomProgressDialog.createDialog(this);
        mDialog.show();
        // Uri.encode escapes the code so that spaces or non-ASCII characters reach the server as a
        // single query value.
        String url="http://api.vehicle-service.example/v1/tianyi/corpinfo?corpCode="+Uri.encode(str);
        Log.e("info","---------url-------"+url);
        RequestParams params=new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info","---------result-------"+result);
                try {
                    // Code "1" means the company was found; any other code shows the server's own
                    // message as a toast, and no dialog opens.
                    if(result.getString("code").equals("1")){
                        JSONObject jo=result.getJSONObject("data");
                        name=jo.getString("corpName");
                        price=jo.getString("gpsPrice");
                       showDialog();
                    }else{
                        String message=result.getString("message");
                        ContentUtil.makeToast(ObtainNumActivity.this,message);
                    }
                } catch (JSONException e) {
                    // If corpName or gpsPrice is missing, the exception skips showDialog, so no
                    // dialog appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContentUtil.makeToast(ObtainNumActivity.this,"系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the progress dialog
                // closes on every path.
                mDialog.dismiss();
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This reads the EditText rather than s; both hold the same text once the change is
            // applied.
            mStr = editText.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected void showDialog() {
        dialog = new CustomDialog.Builder(ObtainNumActivity.this).
                setBoolean(false).
                setMessage(name).
                setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(ObtainNumActivity.this, "company_yes");
                        Intent intent = new Intent(ObtainNumActivity.this, AppStartActivity.class);
                        intent.putExtra("price",price);
                        // mStr is passed as the typed code, alongside the name and price from the
                        // lookup.
                        intent.putExtra("mStr",mStr);
                        intent.putExtra("name", name);
                        startActivity(intent);
                        dialog.dismiss();
                        ObtainNumActivity.this.finish();
                    }
                }).
                setNegativeButton("不是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(ObtainNumActivity.this, "company_no");
                        // Clearing the field fires textWatcher, which sets mStr to an empty
                        // string; for example, "AB12" becomes "".
                        editText.setText("");
                        dialog.dismiss();
                    }
                }).createImage();
        dialog.show();
        // This is applied after show so that tapping outside cannot dismiss the dialog, and the
        // user must pick yes or no.
        dialog.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("优惠码页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("优惠码页");
    }
}
