/*
 * Screen where the user enters a phone number to bind; the number is checked locally, then by the
 * server, before a bind step opens. The launcher puts a phone and a login type in the intent;
 * initViews reads them, prefills the field and adds a "下一步" toolbar item that runs
 * submitPhoneNumber. On server code 1 it opens BindPhoneActivity for types 1 and 2, or
 * ThirdBindPhoneActivity with the parcelled model otherwise, both with request code 1. Code 14
 * offers to clear the field. A RESULT_OK for request 1 is passed to this screen's caller, then the
 * screen finishes.
 */
package com.dratetia.libraries.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dratetia.libraries.clui.dialog.AlertDialogFactory;
import com.dratetia.libraries.clui.tips.TipsToast;
import cn.branonex.financial_v2.widget.toolbar.ClToolbar;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.FillUserInfoOpenOauthModel;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.libraries.login.util.PhoneValidator;
import com.dratetia.support.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PhoneNumberActivity extends LoginBaseActivity {
   /**
    * Null if the layout has no editView; each use checks for that.
    */
   private EditText phoneInput;
   /**
    * Login type from the intent; it picks which bind screen follows a successful check.
    */
   private int loginType;
   public static final PhoneNumberActivity.Launcher launcher = new PhoneNumberActivity.Launcher();

   @Override
   public int getLayoutId() {
      return R.layout.cllg_activity_sign_phone;
   }

   @Override
   public void initViews() {
      String phone = this.getIntent().getStringExtra("phone");
      // Defaults to 1 when the intent carries no type extra.
      this.loginType = this.getIntent().getIntExtra("type", 1);
      this.setupToolbar();
      this.phoneInput = (EditText)this.findViewById(R.id.editView);
      // Only a non-empty phone is prefilled; otherwise the field keeps its layout default.
      if (!TextUtils.isEmpty(phone)) {
         if (this.phoneInput != null) {
            this.phoneInput.setText(phone);
         }
      }

   }

   private final void setupToolbar() {
      ClToolbar toolbar = this.getToolbar();
      if (toolbar != null) {
         toolbar.setTitle("绑定手机号码");
      }

      MenuItem nextItem;
      // nextItem ends up null when the toolbar, its menu or the added item is missing; the break
      // skips the null assignment.
      pickItem: {
         if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            if (menu != null) {
               MenuItem added = menu.add(0, 0, 0, "下一步");
               if (added != null) {
                  nextItem = added;
                  break pickItem;
               }
            }
         }

         nextItem = null;
      }

      if (nextItem != null) {
         // Keeps "下一步" visible in the toolbar.
         MenuItemCompat.setShowAsAction(nextItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
         nextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
               PhoneNumberActivity.onNextClicked(PhoneNumberActivity.this);
               // Returning true marks the click as consumed.
               return true;
            }
         });
      }

   }

   /**
    * Checks run in order: empty, validator, then exact length 11. A number the validator accepts
    * but which is not 11 characters long still gets the format error.
    */
   private final void submitPhoneNumber() {
      EditText input = this.phoneInput;
      Editable text = input != null ? input.getText() : null;
      String phone = text != null ? text.toString() : null;
      // A missing field or text becomes "", so it is reported as missing input.
      if (phone == null) {
         phone = "";
      }

      if (TextUtils.isEmpty(phone)) {
         TipsToast.showToast(this, "请输入手机号码");
      } else if (!PhoneValidator.Companion.isPhoneNumber(phone)) {
         TipsToast.showToast(this, "手机号码格式错误");
      } else if (phone.length() != 11) {
         TipsToast.showToast(this, "手机号码格式错误");
      } else {
         // Final copy of the checked number for use inside the callback.
         final String checkedPhone = phone;
         ApiClient.create(LoginApi.class).checkPhone(phone).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
               // Responses that arrive after the screen is destroyed are dropped. The failure path
               // has no such check and toasts through the application context.
               if (!PhoneNumberActivity.this.isActivityDestroyed()) {
                  Integer code = null;
                  if (response.isSuccessful()) {
                     LoginResponse body = response.body();
                     if (body != null) {
                        code = body.getCode();
                     }

                     // code stays null when the body is null, so a 2xx reply with no body reaches
                     // the generic branch and shows "网络异常".
                     if (code != null && code == 1) {
                        // Built for BindPhoneActivity first and replaced by ThirdBindPhoneActivity
                        // for any type other than 1 or 2.
                        Intent intent = new Intent(PhoneNumberActivity.this.getApplicationContext(), BindPhoneActivity.class);
                        if (PhoneNumberActivity.getLoginType(PhoneNumberActivity.this) == 1 || PhoneNumberActivity.getLoginType(PhoneNumberActivity.this) == 2) {
                           intent.putExtra("phone", checkedPhone);
                           intent.putExtra("type", PhoneNumberActivity.getLoginType(PhoneNumberActivity.this));
                        } else {
                           intent = new Intent(PhoneNumberActivity.this.getApplicationContext(), ThirdBindPhoneActivity.class);
                           // Expects the "model" extra that startWithModel supplies; the checked
                           // phone is written into it before it is passed on.
                           FillUserInfoOpenOauthModel model = (FillUserInfoOpenOauthModel)PhoneNumberActivity.this.getIntent().getParcelableExtra("model");
                           model.setPhone(checkedPhone);
                           intent.putExtra("model", model);
                           intent.putExtra("type", PhoneNumberActivity.getLoginType(PhoneNumberActivity.this));
                        }

                        // Request code 1 is matched in onActivityResult to pass a successful bind
                        // upward.
                        PhoneNumberActivity.this.startActivityForResult(intent, 1);
                     } else if (code != null && code == 14) {
                        // The number is already bound to another account
                        PhoneNumberActivity.onPhoneAlreadyBound(PhoneNumberActivity.this);
                     } else {
                        // Shown with the application context; the message falls back to "网络异常"
                        // when the body or its message is missing.
                        Context appContext = PhoneNumberActivity.this.getApplicationContext();
                        String msg;
                        if (body != null) {
                           msg = body.getMsg();
                        } else {
                           msg = null;
                        }

                        if (msg == null) {
                           msg = "网络异常";
                        }

                        TipsToast.showToast(appContext, msg);
                     }
                  } else {
                     // A non-2xx response takes the same path as a transport failure.
                     this.onFailure(call, null);
                  }

               }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable error) {
               TipsToast.showToast(PhoneNumberActivity.this.getApplicationContext(), "网络异常");
            }
         });
      }

   }

   private final void showAlreadyBoundDialog() {
      AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
      builder.setMessage(R.string.cllg_phone_number_had_bind_prompt);
      // Changing the number clears the field so the user can type another one.
      builder.setPositiveButton(R.string.cllg_change_phone_number, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            EditText input = PhoneNumberActivity.getPhoneInput(PhoneNumberActivity.this);
            if (input != null) {
               input.setText("");
            }

         }
      });
      // The cancel button uses the shared listener, which only dismisses the dialog.
      builder.setNegativeButton(R.string.cllg_cancel, DismissClickListener.INSTANCE);
      builder.create().show();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A successful bind is passed on to this screen's caller.
      if (resultCode == Activity.RESULT_OK && requestCode == 1) {
         this.setResult(Activity.RESULT_OK);
         this.finish();
      }

   }

   /**
    * These static accessors let the anonymous callbacks reach private members.
    */
   public static final void onNextClicked(PhoneNumberActivity activity) {
      activity.submitPhoneNumber();
   }

   public static final int getLoginType(PhoneNumberActivity activity) {
      return activity.loginType;
   }

   public static final EditText getPhoneInput(PhoneNumberActivity activity) {
      return activity.phoneInput;
   }

   public static final void onPhoneAlreadyBound(PhoneNumberActivity activity) {
      activity.showAlreadyBoundDialog();
   }

   /**
    * start passes a phone to prefill; startWithModel passes the parcelable model that the non-1/2
    * branch reads. Both start the screen with startActivity and a login type.
    */
   public static final class Launcher {
      public final void start(Context context, String phone, int type) {
         Intent intent = new Intent(context, PhoneNumberActivity.class);
         intent.putExtra("phone", phone);
         intent.putExtra("type", type);
         context.startActivity(intent);
      }

      public final void startWithModel(Context context, FillUserInfoOpenOauthModel model, int type) {
         Intent intent = new Intent(context, PhoneNumberActivity.class);
         intent.putExtra("model", model);
         intent.putExtra("type", type);
         context.startActivity(intent);
      }

      private Launcher() {
      }
   }
}
