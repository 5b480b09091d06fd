/*
 * Drives one payment flow on Android: it checks the host activity and the order, shows a channel
 * selector, may run SMS verification, posts the order to the payment API and hands the returned
 * parameters to a channel handler. A session from createSession must exist before startPay. From
 * there, control runs through dispatchPay, the selector's listener, startChannel or the balance
 * path, requestUserInfo and the SMS dialog, and then into submitPay and requestPayData. Each
 * network call is enqueued with Retrofit and its callback re-enters this class, so the flow lives
 * in instance fields. reset ends a flow by closing dialogs and nulling those fields, while
 * PayContext keeps static mode, token and handover values.
 */
package com.dratetia.clpay.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dratetia.clpay.R;
import com.dratetia.clpay.api.PayApi;
import com.dratetia.clpay.data.ApiResponse;
import com.dratetia.clpay.data.BalanceResponse;
import com.dratetia.clpay.data.PayLogger;
import com.dratetia.clpay.data.PayOrder;
import com.dratetia.clpay.data.PayParamsResponse;
import com.dratetia.clpay.data.PayRequests;
import com.dratetia.clpay.data.WalletParamsResponse;
import com.dratetia.clpay.event.PaySuccessEvent;
import com.dratetia.clpay.listener.ChannelListener;
import com.dratetia.clpay.listener.PayCallback;
import com.dratetia.clpay.listener.SmsListener;
import com.dratetia.clpay.view.LoadingDialog;
import com.dratetia.clpay.view.SmsDialog;
import com.dratetia.support.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 管理支付流程
 */

public class PayManager {
    /**
     * Read only by submitPay, where 1 shows a progress dialog; the shown code only ever assigns 0.
     */
    private int state;    // 当前状态
    /**
     * Non-null from a successful dispatchPay until reset. Most network callbacks test it first and
     * drop their response when it is null, which is how replies that arrive after a flow ended are
     * ignored.
     */
    private Activity activity;              // 支付入口的宿主
    /**
     * Set by createSession and cleared by reset, so each new flow needs createSession again before
     * startPay. buildParams reads its mode and channel ids, and fetchWalletParams stores wallet
     * params in it.
     */
    private PaySession session;           // 支付请求
    /**
     * Handler object built by startChannel from the PayChannel enum. Many methods take a
     * PayChannel parameter also named channel that hides this field; only the startPaymentWith
     * methods and the PayManager.this.channel check use the field.
     */
    private PayChannelHandler channel;    // 支付渠道，可能为空
    /**
     * Set by dispatchPay and read by submitPay, buildParams and the selector setup; reset nulls
     * it.
     */
    private PayOrder order;                 // 订单数据
    /**
     * Bound to the main looper at construction; reset is its only user.
     */
    private Handler handler;

    /**
     * Stored only after dispatchPay's checks pass. The earlier failures report to the callback
     * argument directly.
     */
    private PayCallback callback;            // 回调
    /**
     * Built at most once per flow by showLoadingDialog. startChannel treats its presence as proof
     * the channel came from the selector, and buildParams reads its channel id.
     */
    private LoadingDialog loadingDialog;      // 支付渠道选择框
    /**
     * Created anew by each showSmsDialog; hideSmsDialog tests its visibility to decide whether a
     * failed payment may be retried.
     */
    private SmsDialog smsDialog;              // 短信验证码
    /**
     * Replaced by fetchBalance and by submitPay when state is 1, then closed by dismissDialogs.
     */
    private ProgressDialog progressDialog; // 加载

    /**
     * Filled from a server reply with code 1. The SMS dialog reads this field at submit time, so a
     * resend that returns a new token replaces the one the next submit uses.
     */
    private String smsToken;                  // 短信验证码令牌
    /**
     * Shown in the SMS dialog's phone tip; it is refreshed together with smsToken.
     */
    private String phoneNumber;               // 发送手机号码

    /**
     * 创建PaySession
     */
    protected PaySession createSession(Activity activity, PayOrder payOrder, PayCallback callback) {
        // Keeps the session in the field that startPay, buildParams and fetchWalletParams read.
        session = new PaySession(this, activity, payOrder, callback);
        return session;
    }

    /**
     * The Handler is tied to the main looper at construction rather than to whichever thread
     * builds the manager.
     */
    public PayManager() {
        this.state = 0;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 启动支付
     */
    public void startPay() {
        // Clears any state left from an earlier flow, because reset does not touch this field.
        state = 0;

        // Fixes the static PayContext mode and pay type before any request is built. The pay type
        // comes from the session, so session must already be set here.
        PayContext.setMode(2);
        PayContext.setPayType(session.getMode());

        // Always starts with no channel and no balance, so dispatchPay takes the branch that opens
        // the channel selector.
        payWithoutWallet(session.getActivity(), session.getOrder(), session.getCallback());
    }

    /**
     * 弃用的方法: 提交支付请求
     */
    @Deprecated
    protected void pay(Activity activity, PayOrder payOrder, PayCallback callback) {
        // Builds a session and starts it through the manager the session reports, instead of
        // calling startPay on this instance.
        PaySession session = createSession(activity, payOrder, callback);
        session.getManager().startPay();
    }

    /**
     * 启动支付，不使用余额支付
     */
    private void payWithoutWallet(Activity activity, PayOrder payOrder, PayCallback callback) {
        // A null channel sends dispatchPay to the selector. Passing false means no balance lookup
        // happens before a channel is chosen.
        dispatchPay(activity, null, false, payOrder, callback);
    }

    /**
     * 分发支付任务
     */
    private void dispatchPay(Activity activity, PayChannel channel, boolean balance, PayOrder payOrder, PayCallback callback) {
        // Each precondition failure reports an error when a callback exists, logs, resets and
        // returns, so no dialog or request is started.
        if (activity == null) {
            if (callback != null) {
                callback.onError(PayError.NEEDACTIVITY.getCode(), PayError.NEEDACTIVITY.toString());    // activity不能为空
            }

            PayLogger.log("\u4f20\u5165activity\u4e0d\u53ef\u4e3a\u7a7a");       // activity不能为空
            reset();
            return;
        }

        // An order that isValid rejects is treated the same as a missing one and reported with the
        // NOPRICE code.
        if (payOrder == null || !payOrder.isValid()) {
            if (callback != null) {
                callback.onError(PayError.NOPRICE.getCode(), PayError.NOPRICE.toString());              // 没有任何订单
            }

            PayLogger.log("\u6ca1\u6709\u4efb\u4f55\u8ba2\u5355");                                                   // 没有任何订单
            reset();
            return;
        }

        // The flow's fields are written only after both checks pass, because every later step
        // reads them instead of taking parameters.
        this.callback = callback;
        this.order = payOrder;
        this.activity = activity;

        try {
            // A price string that parses to zero, such as "0.00", finishes at onSuccess with no
            // request sent. A null or unparsable price lands in the catch, which reports NOPRICE
            // and resets.
            if (Double.valueOf(payOrder.getPrice()) == 0) {                       // 价格为0的订单
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(PayError.NOPRICE.getCode(), PayError.NOPRICE.toString());
            }
            PayLogger.log("\u8ba2\u5355\u4fe1\u606f\u6709\u8bef");
            reset();
            return;
        }

        // With no channel given, the user picks one in the selector, and its listener continues
        // the flow through startChannel.
        if (channel == null) {                                                    // 选择支付渠道
            showLoadingDialog();
        } else {
            // isChannelSupported may load a class by name; when that fails, the flow ends here
            // with a toast and no callback error.
            if (!isChannelSupported(channel)) {                               // 百度钱包支付需要依赖百度钱包sdk
                Toast.makeText(activity.getApplicationContext(), "\u6682\u4e0d\u652f\u6301\u767e\u5ea6\u94b1\u5305\u652f\u4ed8", Toast.LENGTH_SHORT).show();
                reset();
                return;
            }

            // WALLET gets no handler. fetchBalance(null) carries a null channel, which
            // requestPayData later reads as a balance payment.
            if (PayChannel.WALLET.equals(channel)) {                          // 余额支付
                fetchBalance(null);
            } else {
                startChannel(channel, balance);
            }
        }
    }

    /**
     * 开始支付渠道
     *
     * @param channel 支付渠道
     * @param balance 是否可以使用余额
     */
    private void startChannel(PayChannel channel, boolean balance) {
        // Also reached from the selector's listener after an async step, so the activity is
        // checked again.
        if (activity == null) {
            reset();
            return;
        }

        // createChannel returns null for enum values it has no case for, such as WALLET, which
        // leads to the PAYCHANNEL error below.
        this.channel = createChannel(channel);                     // 创建支付渠道

        if (this.channel == null) {
            if (callback != null) {
                callback.onError(PayError.PAYCHANNEL.getCode(), PayError.PAYCHANNEL.toString());     // 支付渠道有误
            }

            PayLogger.log("\u652f\u4ed8\u6e20\u9053\u6709\u8bef");           // 支付渠道有误
            reset();
            return;
        }

        // A selector means the user chose this channel. Channel id "0" submits straight away, and
        // any other id first goes through requestUserInfo, which may ask for an SMS code.
        if (loadingDialog != null) {
            if (TextUtils.equals(loadingDialog.getChannelId(), "0")) {          // 选择框的渠道id是否为0
                submitPay(channel, null, null);

            } else {
                requestUserInfo(channel);
            }
        } else if (balance) {                                       // 使用余额支付
            fetchBalance(channel);
        } else {
            submitPay(channel, null, null);
        }
    }

    /**
     * 校验用户，可能打开短信验证码
     */
    private void payFromBalance() {
        // Reached from the selector's query-account action; the null channel passed on marks the
        // payment as a balance payment for submitPay and requestPayData.
        if (activity == null) {
            reset();
            return;
        }

        requestUserInfo(null);
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo(final PayChannel channel) {
        // Uses loadingDialog without a null check. Both shown callers, the selector branch of
        // startChannel and the selector's listener, run only while it exists.
        loadingDialog.showLoading();

        // A null send type is used for this first lookup; sendSms passes "1" or "2" instead.
        ApiFactory.create(PayApi.class)
                .request(PayRequests.smsRequest(null))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Also drops the reply if the user has closed the selector in the
                        // meantime.
                        if (activity == null || !isLoadingShowing()) {
                            return;
                        }
                        // Retrofit gives a null body for unsuccessful HTTP responses, which lands
                        // in the else branch below.
                        String body = response.body();

                        if (!TextUtils.isEmpty(body)) {
                            // The code is compared with separate ifs. Since the strings differ, at
                            // most one branch runs; for example, 2631 + "" is "2631".
                            ApiResponse result = new ApiResponse(body);

                            // Code 2631 skips SMS verification and submits with no token or PIN.
                            if (TextUtils.equals(result.getCode(), 2631 + "")) {                                 // 直接提交支付
                                submitPay(channel, null, null);
                            }

                            if (TextUtils.equals(result.getCode(), 9 + "")) {                                    // 请求过于频繁
                                Toast.makeText(activity, "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                                loadingDialog.hideLoading();
                            }

                            // Code 2630 ends the flow as aborted rather than failed.
                            if (TextUtils.equals(result.getCode(), 2630 + "")) {                                 // 结束支付
                                if (callback != null) {
                                    callback.onAbort();
                                }
                                reset();
                            }

                            if (TextUtils.equals(result.getCode(), 10 + "")) {                                   // 发送短信消息失败
                                Toast.makeText(activity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                                loadingDialog.hideLoading();
                            }

                            if (TextUtils.equals(result.getCode(), 20 + "")) {                                   // 缓存短信失败
                                Toast.makeText(activity, "\u7f13\u5b58\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                                loadingDialog.hideLoading();
                            }

                            // Token and phone are stored before the dialog is built, because its
                            // phone tip and its submit both read the fields.
                            if (TextUtils.equals(result.getCode(), 1 + "")) {                                   // 发送短信消息成功

                                smsToken = result.getSmsToken();
                                phoneNumber = result.getPhone();                                 // 获取token和手机号码
                                showSmsDialog(channel);
                            }


                        } else {
                            // Failures here only hide the spinner and show a toast. The selector
                            // stays open for another try and no callback error is sent.
                            loadingDialog.hideLoading();
                            Toast.makeText(activity, "\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff01",
                                    Toast.LENGTH_SHORT).show();
                            PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (activity == null) {
                            return;
                        }

                        // Same as an empty body: the flow stays alive in the selector.
                        loadingDialog.hideLoading();
                        Toast.makeText(activity, "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff0c\u6216\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                        PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");
                    }
                });
    }

    /**
     * 获取用户的余额
     */
    private void fetchBalance(final PayChannel channel) {
        // Uses activity without a null check. Both callers, dispatchPay after its checks and
        // startChannel after its own check, have just confirmed it is set.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u4f59\u989d\u4fe1\u606f\u2026");
        progressDialog.show();

        // Sends the same request as requestUserInfo, but errors are reported to the callback
        // instead of being left for a retry in the selector, and the flow is not reset.
        ApiFactory.create(PayApi.class)
                .request(PayRequests.smsRequest(null))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (activity == null) {
                            return;
                        }

                        // The progress dialog is dismissed before the body is parsed, so every
                        // reply closes it.
                        progressDialog.dismiss();

                        String body = response.body();

                        if (!TextUtils.isEmpty(body)) {
                            ApiResponse result = new ApiResponse(body);

                            // A null channel here flows on into a balance payment in
                            // requestPayData.
                            if (TextUtils.equals(result.getCode(), 2631 + "")) {         // 直接提交支付
                                submitPay(channel, null, null);
                            }

                            if (TextUtils.equals(result.getCode(), 9 + "")) {            // 请求过于频繁
                                Toast.makeText(activity, "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onError(PayError.FREQUENTLYREUQEST.getCode(), PayError.FREQUENTLYREUQEST.toString());      // 频繁操作错误
                                }
                            }

                            if (TextUtils.equals(result.getCode(), 2630 + "")) {         // 结束支付
                                if (callback != null) {
                                    callback.onAbort();
                                }
                                reset();
                            }

                            if (TextUtils.equals(result.getCode(), 10 + "")) {           // 发送短信消息失败
                                Toast.makeText(activity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onError(PayError.SENDSMSFAILED.getCode(), PayError.SENDSMSFAILED.toString());         // 短信发送错误
                                }
                            }

                            if (TextUtils.equals(result.getCode(), 20 + "")) {           // 缓存短信失败
                                Toast.makeText(activity, "\u7f13\u5b58\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onError(PayError.SAVESMSFAILED.getCode(), PayError.SAVESMSFAILED.toString());         // 短信缓存错误
                                }
                            }

                            if (TextUtils.equals(result.getCode(), 1 + "")) {
                                smsToken = result.getSmsToken();
                                phoneNumber = result.getPhone();
                                showSmsDialog(channel);
                            }

                        } else {
                            Toast.makeText(activity, "\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff01", Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onError(PayError.NOUSERDATA.getCode(), PayError.NOUSERDATA.toString());                 // 无用户校验数据错误
                            }
                            PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (activity == null) {
                            return;
                        }

                        progressDialog.dismiss();
                        Toast.makeText(activity, "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff0c\u6216\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onError(PayError.NOUSERDATA.getCode(), PayError.NOUSERDATA.toString());                     // 无用户校验数据错误
                        }
                        PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");

                    }

                });
    }

    /**
     * 发送短信或语音验证码
     */
    private void sendSms(final PayChannel channel, final String send_type) {

        ApiFactory.create(PayApi.class)
                .request(PayRequests.smsRequest(send_type))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (activity == null) {
                            return;
                        }

                        String body = response.body();

                        if (!TextUtils.isEmpty(body)) {
                            ApiResponse result = new ApiResponse(body);

                            // Code 2631 submits without waiting for the code the user was about to
                            // enter.
                            if (TextUtils.equals(result.getCode(), 2631 + "")) {          // 直接提交支付
                                submitPay(channel, null, null);
                            }

                            if (TextUtils.equals(result.getCode(), 9 + "")) {             // 请求过于频繁
                                Toast.makeText(activity, "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                            }

                            if (TextUtils.equals(result.getCode(), 2630 + "")) {          // 结束支付
                                if (callback != null) {
                                    callback.onAbort();
                                }
                                reset();
                            }

                            if (TextUtils.equals(result.getCode(), 10 + "")) {            // 发送短信消息失败
                                Toast.makeText(activity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                            }

                            if (TextUtils.equals(result.getCode(), 20 + "")) {            // 缓存短信失败
                                Toast.makeText(activity, "\u7f13\u5b58\u77ed\u4fe1\u5931\u8d25,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_SHORT).show();
                            }

                            if (TextUtils.equals(result.getCode(), 1 + "")) {
                                // "1" picks the text-message toast; any other send type, including
                                // "2", picks the voice toast.
                                if (TextUtils.equals("1", send_type)) {
                                    Toast.makeText(activity, "\u77ed\u4fe1\u5df2\u53d1\u9001", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "\u8bed\u97f3\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u7559\u610f\u6765\u7535", Toast.LENGTH_SHORT).show();
                                }

                                // The new token replaces the old one, so the next onSubmit sends
                                // it.
                                smsToken = result.getSmsToken();                      // 获取token和手机号码
                                phoneNumber = result.getPhone();

                            }

                        } else {

                            Toast.makeText(activity, "\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff01", Toast.LENGTH_SHORT).show();
                            PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\uff0c\u6216\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                        PayLogger.log("\u7528\u6237\u4fe1\u606f\u6821\u9a8c\u5931\u8d25");

                    }

                });
    }

    /**
     * 提交支付
     */
    public void submitPay(final PayChannel channel, final String smsToken, final String pinCode) {
        // state is never 1 in the shown code, so this progress dialog is not shown on the shown
        // paths.
        if (state == 1) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u652f\u4ed8\u4fe1\u606f..");
            progressDialog.show();
        }

        // With a wallet available, a submit request carrying the PayContext token is posted first.
        // requestPayData then runs whether that call succeeds or fails, and its reply is never
        // read.
        if (!PayContext.isWalletAvailable()) {

            requestPayData(channel, smsToken, pinCode);

        } else {
            ApiFactory.create(PayApi.class)
                    .request(PayRequests.submitRequest(PayContext.getToken(), channel, order.getOrderId()))
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // This callback does not check activity; requestPayData does so on
                            // entry.
                            requestPayData(channel, smsToken, pinCode);          // 开始支付
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            requestPayData(channel, smsToken, pinCode);
                        }
                    });
        }
    }

    /**
     * 请求支付数据并启动支付
     */
    private void requestPayData(final PayChannel channel, final String smsToken, final String pinCode) {
        if (activity == null) {
            if (callback != null) {
                callback.onError(PayError.NEEDACTIVITY.getCode(), PayError.NEEDACTIVITY.toString());               // activity不能为空
            }
            PayLogger.log("\u4f20\u5165activity\u4e0d\u53ef\u4e3a\u7a7a");                              // activity不能为空
            reset();
            return;
        }

        // buildParams picks wallet or regular parameters and the channel id to send.
        ApiFactory.create(PayApi.class)
                .request(buildParams(smsToken, pinCode, order, channel)) // 构造post请求
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, final Response<String> response) {
                        if (activity == null) {
                            return;
                        }

                        String body = response.body();

                        // When an SMS dialog was open, it is closed and the flow is kept, so the
                        // user can retry without reset. An error is still sent to the callback.
                        if (body == null) {
                            if (callback != null) {
                                callback.onError(PayError.GETPAYDATA.getCode(), PayError.GETPAYDATA.toString());                // 获取支付订单失败
                            }

                            PayLogger.log("\u652f\u4ed8\u8ba2\u5355\u83b7\u53d6\u5931\u8d25");
                            if (hideSmsDialog()) {
                                Toast.makeText(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u63d0\u4ea4", Toast.LENGTH_SHORT).show();
                            } else {
                                reset();
                            }

                            return;
                        }

                        // Only the literal code "1" counts as success below.
                        PayParamsResponse result = new PayParamsResponse(body);

                        // 请求成功
                        if (TextUtils.equals("1", result.getCode())) {
                            // A null channel means balance payment. Its outcome is final here, so
                            // reset follows whether status is "success" or not.
                            if (channel == null) {                                        // 余额支付

                                if (TextUtils.equals(result.getStatus(), "success")) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    // Success is also posted on the EventBus default bus for
                                    // subscribers outside this callback.
                                    EventBus.getDefault().post(new PaySuccessEvent(true));
                                    PayLogger.log("\u4f59\u989d\u76f4\u63a5\u652f\u4ed8\u6210\u529f");
                                } else {
                                    // The server message is passed on when present; otherwise the
                                    // error's default text is used.
                                    if (TextUtils.isEmpty(result.getMessage())) {
                                        if (callback != null) {
                                            callback.onError(PayError.WALLETFAIL.getCode(), PayError.WALLETFAIL.toString());      // 余额直接支付失败
                                        }
                                        PayLogger.log("\u4f59\u989d\u76f4\u63a5\u652f\u4ed8\u5931\u8d25");
                                    } else {
                                        if (callback != null) {
                                            callback.onError(PayError.WALLETFAIL.getCode(), result.getMessage());
                                        }
                                        PayLogger.log(result.getMessage());
                                    }
                                }

                                reset();
                            } else {
                                // The extra value is kept as the PayContext token, which submitPay
                                // sends on the next wallet submit request.
                                if (!TextUtils.isEmpty(result.getExtra())) {                                  // 保存token
                                    PayContext.setToken(result.getExtra());
                                }

                                // A YwtChannel handler receives the whole parsed response; every
                                // other handler receives only the params string.
                                if (PayManager.this.channel != null && PayManager.this.channel instanceof YwtChannel) {
                                    startPaymentWithParams(result);
                                } else {
                                    startPaymentWithUrl(result.getParams());                 // 支付渠道
                                }
                            }
                        } else {
                            // The callback gets the server message when one is present, else the
                            // default GETPAYDATA text.
                            if (callback != null) {
                                if (TextUtils.isEmpty(result.getMessage())) {
                                    callback.onError(PayError.GETPAYDATA.getCode(), PayError.GETPAYDATA.toString());         // 获取支付订单失败
                                } else {
                                    callback.onError(PayError.GETPAYDATA.getCode(), result.getMessage());
                                }
                            }

                            if (TextUtils.isEmpty(result.getMessage())) {
                                PayLogger.log("\u652f\u4ed8\u8ba2\u5355\u83b7\u53d6\u5931\u8d25");
                            } else {
                                PayLogger.log(result.getMessage());
                            }

                            // With an SMS dialog open, the server message is shown as a toast and
                            // the flow is kept for a retry instead of being reset.
                            if (hideSmsDialog()) {
                                Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                reset();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (activity == null) {
                            return;
                        }

                        if (callback != null) {
                            callback.onError(PayError.GETPAYDATA.getCode(), PayError.GETPAYDATA.toString());
                        }

                        PayLogger.log("\u652f\u4ed8\u8ba2\u5355\u83b7\u53d6\u5931\u8d25");

                        // As with a null body: an open SMS dialog keeps the flow alive, and
                        // otherwise the flow resets.
                        if (hideSmsDialog()) {
                            Toast.makeText(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u63d0\u4ea4", Toast.LENGTH_SHORT).show();
                        } else {
                            reset();
                        }
                    }

                });
    }



    /**
     * 构建参数
     *
     * @param smsToken id
     * @param pinCode  验证码
     * @param order    订单数据
     * @return map
     */
    private Map<String, String> buildParams(String smsToken, String pinCode, PayOrder order, PayChannel channel) {
        // In mode 2 with a channel, wallet parameters are built and the channel id and SMS fields
        // are not used.
        if (session.getMode() == 2 && channel != null) {
            return PayRequests.buildWalletParams(channel, order.getOrderId(), order.getOrderData());
        } else {
            // The channel id comes from the selector, or "0" when there is none. A null channel,
            // meaning balance payment, replaces it with the session's fallback channel.
            String channelId = (loadingDialog == null) ? "0" : loadingDialog.getChannelId();
            channelId = (channel == null) ? session.getFallbackChannel() : channelId;

            // A session channel id other than "0" overrides both. For example, selector id "3"
            // with session id "0" sends "3", but with session id "5" it sends "5".
            if (!TextUtils.equals("0", session.getChannelId())) {
                channelId = session.getChannelId();
            }

            return PayRequests.buildPayParams(channelId, smsToken, pinCode, channel, order.getOrderId(), order.getOrderData());
        }
    }

    /**
     * 开启支付
     */
    private void startPaymentWithParams(PayParamsResponse payParamsResponse) {
        // Missing parameters are reported as NOPAYPARAMS, and the flow still resets below.
        if (payParamsResponse == null || payParamsResponse.getOrderInfo() == null) {       // 没有支付参数
            if (callback != null) {
                callback.onError(PayError.NOPAYPARAMS.getCode(), PayError.NOPAYPARAMS.toString());                      // 没有支付参数
            }

            PayLogger.log("\u6ca1\u6709\u652f\u4ed8\u4fe1\u606f");                                 // 没有支付参数
        } else {
            // The callback, order and activity are copied into PayContext before the handler
            // starts, because reset at the end nulls this manager's own references.
            PayContext.setCallback(callback);                               // 设置回调
            PayContext.setOrder(order);                                     // 设置通道订单
            PayContext.setActivity(activity);                               // 回调宿主

            // This is the handler field set by startChannel, not the enum.
            if (channel != null) {
                channel.startPayment(payParamsResponse.getOrderInfo());       // 启动支付
            }
        }
        // Runs on both branches, so this manager's part of the flow ends once the handler has been
        // started.
        reset();
    }

    /**
     * 开启支付
     *
     * @param orderInfo url
     */
    private void startPaymentWithUrl(String orderInfo) {
        // An empty or null params string counts as missing parameters.
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.onError(PayError.NOPAYPARAMS.getCode(), PayError.NOPAYPARAMS.toString());                       // 没有支付参数
            }

            PayLogger.log("\u6ca1\u6709\u652f\u4ed8\u4fe1\u606f");                                  // 没有支付参数
        } else {
            PayContext.setCallback(callback);                                // 设置回调
            PayContext.setOrder(order);                                      // 设置通道订单
            PayContext.setActivity(activity);                                // 回调宿主

            // Same handover as startPaymentWithParams, but the handler receives the params string
            // itself.
            if (channel != null) {
                channel.startPayment(orderInfo);                             // 启动支付
            }
        }
        // Runs on both branches, so the flow ends here whether or not the handler was started.
        reset();
    }

    /**
     * 隐藏全部dialog
     */
    private void dismissDialogs() {
        // Each dialog is closed only if it exists and is showing, so this is harmless on a partly
        // built flow.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 判断加载窗口是否存在
     */
    private boolean isLoadingShowing() {
        // requestUserInfo and fetchWalletParams use this to drop replies once the user has closed
        // the selector.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 显示短信验证码对话框
     */
    private void showSmsDialog(final PayChannel channel) {
        // Closing the selector and the progress dialog first leaves the SMS dialog as the only
        // window showing. Because isLoadingShowing then returns false, later selector-bound
        // replies are dropped.
        dismissDialogs();                                       // 隐藏所有窗口

        smsDialog = new SmsDialog(activity, R.style.clpay_normal_dialog);
        // Uses phoneNumber as stored by the reply that opened this dialog.
        smsDialog.setPhoneTip(String.format("\u5df2\u53d1\u9001\u81f3 %s", phoneNumber));
        smsDialog.setListener(new SmsListener() {
            @Override
            public void onSubmit(String password) {
                // smsToken is the field read at submit time, so it reflects any token refreshed by
                // a resend.
                submitPay(channel, smsToken, password);   // 提交支付
            }

            @Override
            public void onResend(View button) {                   // 重新发送短信
                // onSmsResent runs right after the request is enqueued, before its reply arrives.
                sendSms(channel, "1");
                if (smsDialog != null) {
                    smsDialog.onSmsResent();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the SMS step ends the whole flow, not just the dialog.
                if (callback != null) {
                    callback.onCancel();
                }
                reset();
            }

            @Override
            public void onVoiceCode() {                           // 获取语音验证码
                // "2" asks for a voice code; the reply toast follows sendSms's send type check.
                sendSms(channel, "2");
            }
        });
        smsDialog.show();
    }

    /**
     * 显示支付渠道选择框
     */
    private void showLoadingDialog() {
        // Also called again after a successful refund, by which time the flow may have ended.
        if (activity == null) {
            reset();
            return;
        }

        // The selector is built and shown only once per flow. Later calls reuse it and only fetch
        // wallet params again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, R.style.clpay_fullscreen_dialog);
            loadingDialog.setPrice(order.getPrice());
            loadingDialog.setSubtitle(order.getSubject());
            loadingDialog.setAmount(order.getNotifyUrl());
            loadingDialog.setDescription(order.getSign());
            loadingDialog.setFooter(order.getExtra());
            loadingDialog.setListener(new ChannelListener() {
                @Override
                public void onChannelSelected(PayChannel channel) {
                    // The selector can offer any channel, so support is checked again for the one
                    // picked here.
                    if (!isChannelSupported(channel)) {                               // 百度钱包支付需要依赖百度钱包sdk
                        Toast.makeText(activity.getApplicationContext(), "\u6682\u4e0d\u652f\u6301\u767e\u5ea6\u94b1\u5305\u652f\u4ed8", Toast.LENGTH_SHORT).show();
                        reset();
                        return;
                    }

                    // The callback learns of the choice before startChannel runs, which may end
                    // the flow with an error.
                    if (callback != null) {
                        callback.onChannel(channel);
                    }
                    // false means no balance lookup; the selector branch in startChannel decides
                    // the next step.
                    startChannel(channel, false);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    reset();
                }

                @Override
                public void onQueryAccount() {
                    // Leads to a balance payment confirmed through requestUserInfo with a null
                    // channel.
                    payFromBalance();
                }

                @Override
                public void onRefund() {
                    refund();
                }
            });

            loadingDialog.show();
        }

        // Runs on every call, so the wallet state shown in the selector is refreshed after a
        // refund.
        fetchWalletParams();
    }

    /**
     * 退款转为余额
     */
    private void refund() {
        // Only works while the selector exists, because its loading view shows progress and
        // failures restore it.
        if (loadingDialog != null) {
            loadingDialog.showLoading();
            ApiFactory.create(PayApi.class)
                    .request(PayRequests.refundRequest())
                    .enqueue(new Callback<String>() {

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (activity == null) {
                                return;
                            }

                            String body = response.body();

                            if (!TextUtils.isEmpty(body)) {
                                BalanceResponse result = new BalanceResponse(body);

                                // On success the selector is reused and wallet params are fetched
                                // again, and a success event is posted.
                                if (TextUtils.equals(result.getCode(), 1 + "")) {
                                    Toast.makeText(activity, "\u9000\u6b3e\u5df2\u6210\u529f\u8f6c\u5316\u6210\u4f59\u989d", Toast.LENGTH_SHORT).show();
                                    showLoadingDialog();
                                    EventBus.getDefault().post(new PaySuccessEvent(true));
                                } else {

                                    // Only a null message falls back to the fixed toast.
                                    if (result.getMessage() == null) {
                                        Toast.makeText(activity, "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    loadingDialog.hideLoading();

                                }

                            } else {
                                Toast.makeText(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                                loadingDialog.hideLoading();
                            }


                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (activity == null) {
                                return;
                            }
                            Toast.makeText(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                            loadingDialog.hideLoading();

                        }
                    });
        }
    }

    /**
     * 尝试获取钱包参数
     */
    private void fetchWalletParams() {
        // The selector's loading state is left as is until this reply arrives; any failure closes
        // the flow.
        ApiFactory.create(PayApi.class)
                .request(PayRequests.walletParamsRequest())
                .enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (activity == null) {
                            return;
                        }

                        // Drops the reply if the selector has been closed.
                        if (!isLoadingShowing()) {
                            return;
                        }

                        String body = response.body();

                        if (!TextUtils.isEmpty(body)) {
                            WalletParamsResponse result = new WalletParamsResponse(body);

                            // On code "1" the wallet params go into both the session and the
                            // selector, and the loading state is hidden.
                            if (TextUtils.equals(result.getCode(), 1 + "")) {         // 获取钱包参数信息

                                loadingDialog.hideLoading();
                                if (session != null) {
                                    session.setWalletParams(result.getWalletParams());           // 将钱包参数给予session
                                }
                                loadingDialog.setWallet(
                                        result.getWalletToken(),
                                        result.getWalletParams()
                                );
                            } else {
                                // The server message is passed on, and the flow resets and closes
                                // the selector.
                                if (callback != null) {
                                    callback.onError(PayError.NOWALLETPARAMS.getCode(), result.getMessage());                //  获取钱包参数失败
                                }
                                PayLogger.log("\u83b7\u53d6\u94b1\u5305\u6570\u636e\u5931\u8d25");                   //  获取钱包参数失败
                                reset();
                            }

                        } else {
                            if (callback != null) {
                                callback.onError(PayError.NOWALLETPARAMS.getCode(), PayError.NOWALLETPARAMS.toString());                //  获取钱包参数失败
                            }
                            PayLogger.log("\u83b7\u53d6\u94b1\u5305\u6570\u636e\u5931\u8d25");                      //  获取钱包参数失败
                            reset();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (activity == null) {
                            return;
                        }

                        if (callback != null) {
                            callback.onError(PayError.NOWALLETPARAMS.getCode(), PayError.NOWALLETPARAMS.toString());                    //  获取钱包参数失败
                        }
                        PayLogger.log("\u83b7\u53d6\u94b1\u5305\u6570\u636e\u5931\u8d25");                       //  获取钱包参数失败
                        reset();
                    }

                });
    }


    /**
     * 创建支付渠道
     */
    private PayChannelHandler createChannel(PayChannel channel) {
        // channel must be non-null, since switching on a null enum throws NullPointerException.
        // Values with no case, such as WALLET, return null.
        PayChannelHandler handler = null;
        switch (channel) {
            case ALIPAY:
                handler = new AlipayChannel();
                break;
            case WECHAT:
                handler = new WechatChannel();
                break;
            case BAIDU:
                handler = new BaiduChannel();
                break;
            case FENQILE:
                handler = new FenqileChannel();
                break;
            case YWT:
                handler = new YwtChannel();
                break;
        }
        return handler;
    }

    /**
     * 重置当前
     */
    private void reset() {
        // Dialogs are dismissed while the references are still set; after this, callbacks see a
        // null activity and return. state, smsToken and phoneNumber are not cleared.
        dismissDialogs();

        handler.removeCallbacks(null);
        activity = null;
        order = null;
        channel = null;
        callback = null;
        loadingDialog = null;
        progressDialog = null;
        session = null;
        smsDialog = null;
    }

    /**
     * 检查渠道是否支持
     *
     * @param channel 支付渠道
     * @return 是否支持
     */
    private boolean isChannelSupported(PayChannel channel) {
        // The listed channels are supported as they are. BAIDU sets a class name and falls through
        // into default, where Class.forName decides.
        boolean supported = true;
        String className = "";
        switch (channel) {
            case ALIPAY:
            case WECHAT:
            case FENQILE:
            case YWT:
            case WALLET:
                break;
            case BAIDU:
                // 百度钱包，继续检查其sdk是否存在
                className = "com.baidu.wallet.api.BaiduWallet";
            default:
                try {
                    // Class.forName throws ClassNotFoundException when the class cannot be loaded,
                    // which marks the channel unsupported.
                    Class clazz = Class.forName(className);
                    PayLogger.logDebug("className = [" + clazz.getName() + "]");
                } catch (ClassNotFoundException e) {
                    supported = false;
                }
                break;
        }
        return supported;
    }

    /**
     * Returns true only when it closed an SMS dialog that was showing. requestPayData uses that to
     * keep the flow for a retry instead of resetting.
     */
    public boolean hideSmsDialog() {
        // 短信验证码窗口显示时关闭它
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.dismissSelf();
            return true;
        }
        return false;
    }


}
