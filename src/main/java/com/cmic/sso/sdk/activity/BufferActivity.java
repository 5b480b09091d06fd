/*
 * Shows a loading screen while a login runs. It then turns the outcome into a follow-up login
 * screen or a result passed to AuthnHelper.callBackResult, and finishes. initData either starts
 * the login at once or first checks READ_PHONE_STATE. startLogin runs LoginHelper.login on a new
 * thread and arms an 8-second timeout, and loginCallback dispatches on the result code. Code
 * 200006 switches to an SMS auto-login after a SEND_SMS permission check. The timedOut and
 * cancelled flags stop a login result from being acted on once a timeout or a cancel has been
 * handled, and reportResult is the shared exit that clears the timeout.
 */
package com.cmic.sso.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.AuthTypeConfig;
import com.cmic.sso.sdk.TraceStore;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginHelper;
import com.cmic.sso.sdk.auth.LoginListener;
import com.cmic.sso.sdk.utils.LogUtils;
import com.cmic.sso.sdk.utils.PermissionUtils;
import com.cmic.sso.sdk.utils.ResourceHelper;
import com.cmic.sso.sdk.utils.LoginJumpUtils;
import com.cmic.sso.sdk.widget.LoginBufferImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BufferActivity extends BaseActivity {
	protected static final String TAG = BufferActivity.class.getSimpleName();
	private String traceId;
	private String errorMessage = "";
	private Context context;
	/**
	 * Result that reportResult sends on. Each path leading to reportResult fills it first.
	 */
	private JSONObject resultJson = null;
	private LoginHelper loginHelper;
	private BufferHandler handler;
	private TextView titleNameText;
	private TextView titleSwitchButton;
	private Button titleReturnButton;
	private TextView exceptionText;
	private LinearLayout exceptionLayout;
	private Bundle loginBundle;
	private LoginBufferImageView loadAnimation;
	/**
	 * Set when the timeout fires and also when loginCallback accepts a result, so it doubles as an
	 * already-handled marker. startLogin and startSmsLogin reset it to false.
	 */
	private boolean timedOut;
	/**
	 * Auth type from the intent extras. reportResult and the SEND_SMS denial path check it for "2"
	 * before falling back to SMS code login.
	 */
	private String authType="";
	/**
	 * Once set, later login results are dropped and open nothing, because cancelLogin has
	 * already reported a result.
	 */
	private boolean cancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginHelper = LoginHelper.getInstance(this);
		context = this;
		initViews();
		initData();
	}

	private void initViews() {
		setContentView(ResourceHelper.getLayout(BufferActivity.this,
				"umcsdk_login_buffer"));

		// bindClickListeners looks views up by id, so it must run after the layout above is set.
		bindClickListeners(context);
		initTitleBar();
		exceptionText = (TextView) findViewById(ResourceHelper.getId(this,
				"umcsdk_exception_text"));
		exceptionLayout = (LinearLayout) findViewById(ResourceHelper.getId(this,
				"umcsdk_exception_layout"));
		loadAnimation = (LoginBufferImageView) findViewById(ResourceHelper.getId(
				this, "umcsdk_load_animation"));

		loadAnimation.startAnimation();
	}

	private void initTitleBar() {
		titleNameText = (TextView) findViewById(ResourceHelper.getId(this,
				"umcsdk_title_name_text"));
		titleSwitchButton = (TextView) findViewById(ResourceHelper.getId(this,
				"umcsdk_title_switch_button"));
		titleSwitchButton.setVisibility(View.INVISIBLE);

		titleReturnButton = (Button) findViewById(ResourceHelper.getId(this,
				"umcsdk_title_return_button"));
		titleReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});
	}

	private void initData() {
		handler = new BufferHandler(this);
		loginBundle = getIntent().getExtras();
		traceId = loginBundle.getString("traceId");
		if (loginBundle != null) {
			authType = loginBundle.getString("authtype");
		}
		// When PermissionUtils reports that no runtime check is needed, the login starts at once;
		// otherwise it waits on READ_PHONE_STATE.
		if (PermissionUtils.isRuntimePermissionNeeded()) {
			checkReadPhoneStatePermission();
		} else {
			startLogin();

		}
	}

	public void showError(String error) {
		if (!TextUtils.isEmpty(error)) {
			errorMessage = error;
			exceptionText.setText(error);
			exceptionLayout.setVisibility(View.VISIBLE);

			// Message 3 hides the banner 5000 ms later through BufferHandler.
			handler.sendEmptyMessageDelayed(3, 5000);
		}
	}

	private void hideError() {
		errorMessage = "";
		exceptionText.setText(errorMessage);
		exceptionLayout.setVisibility(View.GONE);
	}

	private void checkReadPhoneStatePermission() {
		try {
			boolean readPhoneState = PermissionUtils.hasPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			boolean readExternalStorage = PermissionUtils.hasPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);

			LogUtils.debug(TAG, "readPhoneState is " + readPhoneState
					+ "\n" + "readExternalStorage is "
					+ readExternalStorage);

			// Only READ_PHONE_STATE gates the login. Request code 1000 routes the user's answer to
			// onRequestPermissionsResult.
			if (!readPhoneState) {
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },  1000);
			} else {
				startLogin();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkSendSmsPermission() {
		try {
			boolean sendSmsPermission = PermissionUtils.hasPermission(this,
					Manifest.permission.SEND_SMS);
			LogUtils.debug(TAG, "SEND_SMS is " + sendSmsPermission);
			if (!sendSmsPermission) {
				// Message 2 shows the prompt asking the user to allow SMS sending while the
				// request 1001 dialog is up.
				this.handler.sendEmptyMessageDelayed(2, 0L);
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.SEND_SMS }, 1001);
			} else {
				startSmsLogin();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startLogin() {
		this.timedOut = false;

		// Arms the 8000 ms timeout before the login starts, so a result that never arrives still
		// ends the screen with 102507.
		this.handler.postDelayed(this.timeoutRunnable, 8000L);
		Thread thread = new Thread() {
			@Override
			public void run() {
				loginHelper
						.login(authType, loginBundle, loginCallback);
			}
		};
		// An exception escaping login on this worker thread is reported as result 200025 through
		// AuthnHelper instead of reaching the thread's default handler.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				AuthnHelper.getInstance(BufferActivity.this).callBackResult(
						"200025",
						"发生未知错误", loginBundle,
						null);
			}
		});
		thread.start();
	}

	private void startSmsLogin() {
		// Resets the flag that loginCallback set to true before calling checkSendSmsPermission, so
		// the SMS login's own result is accepted rather than dropped.
		this.timedOut = false;

		this.handler.postDelayed(this.timeoutRunnable, 8000L);

		loginBundle.putString("authtype", "4");
		// Unlike startLogin, this runs on the calling thread, and the bundle's authtype is forced
		// to "4".
		this.loginHelper.autoSmsLogin(this.loginBundle, "4",
				this.loginCallback);
	}

	LoginListener loginCallback = new LoginListener() {
		@Override
		public void onResult(String result, String message,
				Bundle resultData, JSONObject data) {
			LogUtils.verbose(TAG, "登录返回" + result + "是否已经超时"
					+ timedOut);

			// A result arriving after the timeout or a cancel has already been reported is ignored.
			if (timedOut || cancelled) {
				return;
			}
			if (timeoutRunnable != null) {
				handler.removeCallbacks(timeoutRunnable);
			}
			// Marks this result as handled, so a second callback returns early.
			timedOut = true;
			// Codes 200007 and 200012 fall back to SMS code login, with authtype "2" and logintype
			// 2 written into the returned bundle.
			if ((result.equals("200007"))
					|| (result.equals("200012"))) {
				if (!cancelled) {
					LogUtils.info(TAG, "跳到短信验证码登录");
					resultData.putString("authtype", "2");
					resultData.putString("reasondynamicsms", "登录失败，请尝试短信验证码登录");
					resultData.putInt("logintype", 2);
					LoginJumpUtils.startSmsCodeLogin(BufferActivity.this, resultData);
					closeActivity();
				}
			} else if ("200004".equals(result)) {
				if (!cancelled) {
					resultData.putString("resultCode", result);
					LoginJumpUtils.startWithResultCode(BufferActivity.this, resultData);
					closeActivity();
				}
			}
			else if ("200003".equals(result)) {
				if (!cancelled) {
					resultData.putString("resultCode", result);
					LoginJumpUtils.startWithResultCode(BufferActivity.this, resultData);
					closeActivity();
				}
			}
			else if ("103000".equals(result)) {
				if (!cancelled) {
					resultData.putString("resultCode", result);
					LoginJumpUtils.startWithResultCode(BufferActivity.this, resultData);
					closeActivity();
				}
			}
			else if ("200002".equals(result)) {
				// Code 200002 goes straight to the caller with the bundle returned by the login.
				AuthnHelper.getInstance(BufferActivity.this).callBackResult(
						result, message, resultData, resultJson);
				closeActivity();
			}
			else if ("200006".equals(result)) {
				// Code 200006 keeps the returned bundle as loginBundle, so the SMS auto-login and
				// any later fallback use it.
				loginBundle = resultData;
				checkSendSmsPermission();
			} else {
				// Any other code is reported as it is, with data as the result JSON.
				resultJson = data;
				reportResult();
			}
		}
	};

	// Fires when no login result has arrived in time and reports a timeout result.
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Setting the flag first makes a login result that arrives later return early in
			// loginCallback.
			timedOut = true;
			// Publishes this login's trace id to TraceStore before the timeout is reported.
			TraceStore.traceId = traceId;

			resultJson = new JSONObject();
			try {
				resultJson.put("resultCode", "102507");
				resultJson.put("resultString", "请求超时");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// Message 4 makes BufferHandler call reportResult.
			handler.sendEmptyMessage(4);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelLogin();
		}
		// Every key is consumed, so back cancels the login instead of the default finish.
		return true;
	}

	private void cancelLogin() {
		// The login keeps running; this flag drops its later results, since the cancel is reported.
		cancelled = true;
		resultJson = new JSONObject();
		try {
			resultJson.put("resultCode", "102121");
			resultJson.put("resultString", "用户取消登录");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		reportResult();
	}

	private void reportResult() {
		if (timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
		}

		// When a timeout result (102507) arrives and both AuthTypeConfig and this login's authType
		// contain "2", the user is sent to SMS code login instead of getting a failure.
		String resultCode = resultJson.optString("resultCode");
		if ((resultCode.equals("102507"))
				&& (AuthTypeConfig.getAuthTypes().contains("2"))
				&& (authType.contains("2"))) {
			LogUtils.debug(TAG, "Permission Denied SMS，跳到短信验证码登录");
			loginBundle.putString("authtype", "2");
			loginBundle.putInt("logintype", 2);
			loginBundle.putString("reasondynamicsms", "登录失败，请尝试短信验证码登录");
			LoginJumpUtils.startSmsCodeLogin(BufferActivity.this, loginBundle);
			closeActivity();
		} else {
			String resultDesc = resultJson.optString("desc");
			String resultString = resultJson.optString("resultString");
			// The message joins desc and resultString. The JSON objects built in this class carry
			// no desc, so optString yields "" and only resultString shows.
			String displayMessage = resultDesc + resultString;
			AuthnHelper.getInstance(BufferActivity.this).callBackResult(
					resultCode, displayMessage, loginBundle, resultJson);

			closeActivity();
		}
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removing the timeout keeps it from reporting after the screen is gone.
		if (timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
		}

		if (loadAnimation != null) {
			loadAnimation.stopAnimation();
		}

		super.onDestroy();
	}

	static final class BufferHandler extends Handler {
		/**
		 * A weak reference, so pending delayed messages such as message 3 do not keep a finished
		 * activity reachable. Once the activity is collected, messages are dropped.
		 */
		WeakReference<BufferActivity> activityRef;

		BufferHandler(BufferActivity bufferActivity) {
			this.activityRef = new WeakReference<BufferActivity>(
					bufferActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BufferActivity activity = this.activityRef.get();
			if (activity != null)
				switch (msg.what) {
				case 2:
					activity.showError("自动发送短信登录，请允许通过");
					break;
				case 3:
					activity.hideError();
					break;
				case 4:
					activity.reportResult();
					break;
				default:
					break;
				}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1000 comes from checkReadPhoneStatePermission (READ_PHONE_STATE) and 1001
		// from checkSendSmsPermission (SEND_SMS).
		switch (requestCode) {
			case 1000:
				try {
					LogUtils.debug(TAG, "two PermissionsResult is "
							+ grantResults[0] + ", ");
					// An empty grantResults array throws here and is handled by the catch below.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startLogin();
					} else {
						// Denying READ_PHONE_STATE ends the login with 200005.
						resultJson = new JSONObject();
						try {
							resultJson.put("resultCode", "200005");
							resultJson.put("resultString", "用户未授权");
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						reportResult();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 1001:
				try {
					LogUtils.debug(TAG, "SEND_SMS PermissionsResult is "
							+ grantResults[0]);
					// If SEND_SMS is granted, the SMS auto-login starts. If it is denied, the flow
					// falls back to SMS code login when both the config and authType contain "2",
					// and otherwise ends with 200005.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startSmsLogin();
					} else if ((AuthTypeConfig.getAuthTypes().contains("2"))
							&& (BufferActivity.this.authType.contains("2"))) {
						LogUtils.debug(TAG, "Permission Denied SMS，跳到短信验证码登录");
						BufferActivity.this.loginBundle.putString("authtype", "2");
						BufferActivity.this.loginBundle.putInt("logintype", 2);
						BufferActivity.this.loginBundle.putString("reasondynamicsms", "登录失败，请尝试短信验证码登录");
						LoginJumpUtils.startSmsCodeLogin(BufferActivity.this, BufferActivity.this.loginBundle);
						closeActivity();
					} else {
						resultJson = new JSONObject();
						try {
							resultJson.put("resultCode", "200005");
							resultJson.put("resultString", "用户未授权发送短信");
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						reportResult();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
		}
	}
}
