/*
 * Shows a screen where the user confirms or edits a bank card number and submits it with the
 * transaction id passed in as "face_tid". initViews reads both Intent extras, adds a check-mark
 * action view to the toolbar whose click runs submitBankCard, then binds the views. submitBankCard
 * sends the trimmed number through FaceApi.verifyBankCard. On a zero result code it hands the code
 * and message back to the caller as RESULT_OK and closes the screen.
 */
package cn.branonex.financial_v2.ui.third.faceplusplus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.api.FaceApi;
import cn.branonex.financial_v2.model.ApiResponse;
import cn.branonex.financial_v2.ui.BaseActivity;
import cn.branonex.financial_v2.util.ActivityUtils;

import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.util.DipUtils;

/**
 * 确认银行卡号码
 */
public class VerifyBankCardActivity extends BaseActivity {

    /**
     * Both come from the launching Intent in initViews and are null when the extra is absent;
     * faceTid is sent unchanged with every submit.
     */
    private String faceTid;
    private String bankNumber;

    private EditText inputText;
    private TextView descText;
    private ImageView clearButton;
    private TextView limitText;
    private ProgressBar loadingBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_bank_card;
    }

    /**
     * The extras must be read before bindViews runs, since bindViews copies bankNumber into the
     * input field.
     */
    @Override
    protected void initViews() {

        bankNumber = getIntent().getStringExtra("CONTENT_BANK_NUMBER");
        faceTid = getIntent().getStringExtra("face_tid");

        //actionBar 增加保存按钮
        FrameLayout layout = new FrameLayout(this);

        // The check mark sits inside a FrameLayout so the 5dp right padding on the wrapper spaces
        // it from the toolbar edge, while the 10dp by 3dp padding on the image keeps the selector
        // background larger than the icon.
        ImageView save = new ImageView(this);
        save.setBackgroundResource(R.drawable.selector_blue_btn);
        save.setClickable(true);
        save.setPadding(DipUtils.dip2px(10), DipUtils.dip2px(3), DipUtils.dip2px(10), DipUtils.dip2px(3));
        save.setImageResource(R.drawable.widget_checked);

        layout.addView(save);
        layout.setPadding(0,0,DipUtils.dip2px(5),0);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBankCard();
            }
        });

        // The menu item exists only to host the custom view; SHOW_AS_ACTION_ALWAYS keeps it out of
        // the overflow menu, and taps reach submitBankCard through the image's own click listener.
        MenuItem item = getToolbar().getMenu().add("保存");
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(item, layout);

        getToolbar().setTitle("确认银行卡号");

        bindViews();
    }

    private void bindViews() {
        inputText = (EditText) findViewById(R.id.update_text);
        clearButton = (ImageView) findViewById(R.id.update_clear_btn);
        limitText = (TextView) findViewById(R.id.limit_text);
        descText = (TextView) findViewById(R.id.update_desc);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        inputText.setText(bankNumber);
    }


    /**
     * Trimming first means input made only of spaces counts as empty and is rejected with a toast
     * before any request; otherwise the progress bar stays visible until one of the callbacks
     * hides it.
     */
    private void submitBankCard() {
        String cardNumber = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingBar.setVisibility(View.VISIBLE);
        ApiFactory.create(FaceApi.class)
                .verifyBankCard(faceTid, cardNumber)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Once the activity is finished the response is ignored, so no result is
                        // set on a closed screen.
                        if (!ActivityUtils.isActivityFinished(VerifyBankCardActivity.this)) {
                            loadingBar.setVisibility(View.GONE);
                            // A null body, as Retrofit gives for a non-2xx HTTP status, only hides
                            // the progress bar and shows no message.
                            if (response.body() != null) {
                                // Only code 0 counts as success, and the caller reads "code" and
                                // "msg" from the result Intent; any other code keeps the screen
                                // open with the server message shown so the user can edit and
                                // retry.
                                if (response.body().getCode() == 0) {
                                    Intent data = new Intent();
                                    data.putExtra("code", response.body().getCode());
                                    data.putExtra("msg", response.body().getMsg());
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                } else {
                                    Toast.makeText(VerifyBankCardActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(VerifyBankCardActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
