/*
 * Screenless entry point that tries a one-tap quick login before falling back to the full login
 * screen. onCreate checks device support and the quick-login rule; if either fails it hands on to
 * the login screen and finishes. Otherwise it registers for login events, requests a token and
 * passes it to performQuickLogin. The response either stores tokens and routes on, shows a ban
 * dialog, or finishes with a message. The handedOn flag decides in onDestroy whether closing
 * counts as a cancelled login.
 */
package com.dratetia.libraries.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.dialog.AlertDialogFactory;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.LoadingDialog;
import com.dratetia.libraries.login.account.AccountStoreExtensions;
import com.dratetia.libraries.login.event.LoginEvent;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.libraries.login.quick.LoginCallback;
import com.dratetia.libraries.login.quick.QuickLogin;
import com.dratetia.libraries.login.quick.QuickLoginFactory;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.libraries.login.util.LoginRules;
import com.dratetia.support.courier.ClfeedbackCourierClient;
import com.dratetia.support.courier.CourierManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEmptyActivity extends NoStatusBarActivity {
   private LoadingDialog progressDialog;
   public QuickLogin quickLogin;
   /**
    * Set once a login or the full login screen takes over; closing without it cancels the login.
    */
   private boolean handedOn;

   /**
    * These static bridges let the anonymous callbacks below reach private members of the activity.
    */
   public static final void routeAfterLogin(LoginEmptyActivity activity) {
      activity.dismissAndNavigate();
   }

   public static final void startQuickLogin(LoginEmptyActivity activity, String token) {
      activity.performQuickLogin(token);
   }

   public static final LoadingDialog getProgressDialog(LoginEmptyActivity activity) {
      return activity.progressDialog;
   }

   /**
    * handedOn is set before navigating so that the later onDestroy does not also report a cancel.
    */
   private final void dismissAndNavigate() {
      this.handedOn = true;
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      LoginNavigator.onLoginSuccess(3, this);
   }

   /**
    * The server response takes one of four paths: success, ban, another server code, or a
    * transport failure. Success routes on; a ban leaves the activity open behind a dialog; the
    * other two finish it.
    */
   private final void performQuickLogin(String token) {
      if (this.progressDialog != null) {
         this.progressDialog.showLoading("正在登录..");
      }

      this.quickLogin.loginWithToken(this, token, new Callback<LoginResponse>() {
         @Override
         public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            if (!response.isSuccessful()) {
               // A non-2xx response is handled like a network failure, with null as the throwable.
               this.onFailure(call, null);
            } else {
               LoginResponse info = response.body();
               if (info != null) {
                  if (info.getCode() == 1) {
                     // Access token, refresh token and expiry from the response data are stored
                     // before routing on.
                     AccountStoreExtensions.saveTokens(AccountStore.INSTANCE, LoginEmptyActivity.this, info.data.getAc_token(), info.data.getRf_token(), info.data.getExpire());
                     LoginEmptyActivity.routeAfterLogin(LoginEmptyActivity.this);
                  } else if (info.getCode() == 4180) {
                     // Account banned: offer the feedback screen for an appeal
                     LoadingDialog loadingDialog = LoginEmptyActivity.getProgressDialog(LoginEmptyActivity.this);
                     if (loadingDialog != null) {
                        loadingDialog.dismiss();
                     }

                     // The cancel button only closes the dialog and leaves this activity open;
                     // closing it later with back still counts as a cancel in onDestroy.
                     AlertDialogFactory.createBuilder(LoginEmptyActivity.this).setTitle("提示").setMessage("你的账号被系统封禁，如果有疑问可以通过邮箱申诉(service@mail.example)").setNegativeButton("取消", null).setPositiveButton("去申诉", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                           // The feedback client is looked up at click time; if none is registered
                           // the click only closes the dialog.
                           ClfeedbackCourierClient client = CourierManager.getInstance().getClient(ClfeedbackCourierClient.class);
                           if (client != null) {
                              client.enterFillFeedbackActivity(LoginEmptyActivity.this, null, null, null);
                           }

                        }
                     }).create().show();
                  } else {
                     // Any other code closes the screen and shows the server's message.
                     LoginEmptyActivity.this.finish();
                     TipsToast.showTip(LoginEmptyActivity.this, info.getMsg());
                  }
               } else {
                  this.onFailure(call, null);
               }

            }
         }

         @Override
         public void onFailure(Call<LoginResponse> call, Throwable error) {
            // handedOn stays false here, so the finish below leads onDestroy to report a cancel.
            TipsToast.showTip(LoginEmptyActivity.this, "网络错误，请稍后重试");
            LoginEmptyActivity.this.finish();
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.quickLogin = this.createQuickLoginHelper();
      // Both device support and the rule switch are needed; otherwise the else branch goes
      // straight to the full login screen.
      if (this.quickLogin.isAvailable(this) && LoginRules.INSTANCE.isQuickLoginEnabled()) {
         EventBus.getDefault().register(this);
         this.progressDialog = new LoadingDialog(this);
         if (this.progressDialog != null) {
            // The user cannot dismiss the loading overlay while a login is in progress.
            this.progressDialog.setCancelable(false);
         }

         // Only a fresh start prepares and requests a token; after recreation from saved state the
         // request is not repeated.
         if (savedInstanceState == null) {
            this.quickLogin.prepare(this);
            this.quickLogin.requestToken(this, new LoginCallback() {
               @Override
               public void onSuccess(String token) {
                  LoginEmptyActivity.startQuickLogin(LoginEmptyActivity.this, token);
               }

               @Override
               public void onError(final String msg) {
                  // The toast is posted to the main thread, while finish is called on whatever
                  // thread delivers onError.
                  LoginEmptyActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        if (!TextUtils.isEmpty(msg)) {
                           TipsToast.showTip(LoginEmptyActivity.this, msg);
                        }

                     }
                  });
                  LoginEmptyActivity.this.finish();
               }

               @Override
               public void onNeedSwitch() {
                  // Marked before finishing so the switch to the full screen is not reported as a
                  // cancel.
                  LoginEmptyActivity.this.handedOn = true;
                  LoginEmptyActivity.this.finish();
                  LoginEmptyActivity.this.openLoginScreen();
               }
            });
         }
      } else {
         // The same hand-off as onNeedSwitch, but the login screen is opened before this one
         // finishes.
         this.handedOn = true;
         this.openLoginScreen();
         this.finish();
      }

   }

   /**
    * Overridable hook: this class passes false to the factory, PassiveEmptyActivity passes true.
    */
   public QuickLogin createQuickLoginHelper() {
      return QuickLoginFactory.Companion.getInstance().create(false);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
      if (this.quickLogin != null) {
         this.quickLogin.release();
      }

      // A screen that finishes while logging in takes its dialog with it.
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      // A cancel is reported only for a real finish without hand-off, not for a configuration
      // change. Example: pressing back during the token request or hitting a network error.
      if (!this.handedOn && this.isFinishing()) {
         LoginNavigator.onLoginCancel();
      }

   }

   @Subscribe
   public void onEvent(LoginEvent event) {
      // Event types 1 and 2 close this screen; other types are ignored.
      int type = event.type;
      if (type == 1 || type == 2) {
         this.finish();
      }

   }

   public void openLoginScreen() {
      LoginActivity.launcher.start(this);
   }
}
