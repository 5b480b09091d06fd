/*
 * Channel chooser for a payment: the constructor fills the channels layout through PayDialog and
 * wires the five channel buttons and the two wallet buttons to the ChannelListener. Every such
 * click is dropped while the loading view is visible or no listener is set, so the caller must
 * call hideLoading before any choice works. Cancelling reaches the listener even while loading.
 * The text setters and setWallet fill the views. setWallet also records the account id that
 * getChannelId returns, "0" until then.
 */
package com.dratetia.clpay.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratetia.clpay.R;
import com.dratetia.clpay.listener.ChannelListener;
import com.dratetia.clpay.sdk.PayChannel;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 支付渠道选择框：订单信息、钱包（余额支付、退款转余额）和各支付渠道。
 * 打开时处于加载状态，加载中不响应渠道选择。
 */
public class LoadingDialog extends PayDialog {

    private final TextView priceView;
    private final TextView subtitleView;
    private final TextView amountView;
    private final TextView descriptionView;
    private final TextView footerView;
    private final TextView balanceView;
    private final View walletView;
    private final View loadingView;

    private ChannelListener listener;
    private String channelId = "0";

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId, R.layout.clpay_dialog_channels, R.id.clpay_close);
        // Each id must exist in clpay_dialog_channels with the cast view type; a missing id leaves
        // the field null and the first use of it throws.
        priceView = (TextView) findViewById(R.id.clpay_price);
        subtitleView = (TextView) findViewById(R.id.clpay_subtitle);
        amountView = (TextView) findViewById(R.id.clpay_amount);
        descriptionView = (TextView) findViewById(R.id.clpay_description);
        footerView = (TextView) findViewById(R.id.clpay_footer);
        balanceView = (TextView) findViewById(R.id.clpay_wallet_balance);
        walletView = findViewById(R.id.clpay_wallet);
        loadingView = findViewById(R.id.clpay_loading);

        // WALLET gets no button here; paying from the balance goes through the clpay_wallet_pay
        // button and onQueryAccount.
        bindChannel(R.id.clpay_channel_alipay, PayChannel.ALIPAY);
        bindChannel(R.id.clpay_channel_wechat, PayChannel.WECHAT);
        bindChannel(R.id.clpay_channel_baidu, PayChannel.BAIDU);
        bindChannel(R.id.clpay_channel_fenqile, PayChannel.FENQILE);
        bindChannel(R.id.clpay_channel_ywt, PayChannel.YWT);

        findViewById(R.id.clpay_wallet_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !isLoading()) {
                    listener.onQueryAccount();
                }
            }
        });
        findViewById(R.id.clpay_wallet_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !isLoading()) {
                    listener.onRefund();
                }
            }
        });
    }

    @Override
    void onCanceled() {
        // No loading check here, so closing the dialog reports onCancel even while loading.
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void bindChannel(int id, final PayChannel channel) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channel is captured as final, so each button always reports the constant it was
                // bound with.
                if (listener != null && !isLoading()) {
                    listener.onChannelSelected(channel);
                }
            }
        });
    }

    private boolean isLoading() {
        // Only VISIBLE counts as loading; hideLoading uses GONE, and an INVISIBLE loading view
        // would also let clicks through.
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    public void setPrice(String price) {
        // The price is the format argument of the clpay_price string resource, so the shown text
        // follows that resource's pattern.
        priceView.setText(getContext().getString(R.string.clpay_price, price));
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setAmount(String amount) {
        amountView.setText(amount);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setFooter(String footer) {
        footerView.setText(footer);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 钱包信息
     *
     * @param walletToken  校验支付所用的钱包账户 id，"0" 或空为无需校验
     * @param walletParams 钱包参数（JSON 文本），显示其中的 balance
     */
    public void setWallet(String walletToken, String walletParams) {
        // Null or empty tokens become "0", e.g. "" gives "0" while "12" stays "12"; any other text
        // is stored unchanged.
        channelId = TextUtils.isEmpty(walletToken) ? "0" : walletToken;
        String balance = "0.00";
        // balance keeps "0.00" unless walletParams is a JSON object with balance. A number such as
        // 12.5 is shown as "12.5", with no reformatting. Null or unparsable text, or a balance
        // that is an object or JSON null, throws and is caught.
        try {
            JsonElement params = new JsonParser().parse(walletParams);
            if (params.isJsonObject() && params.getAsJsonObject().has("balance")) {
                balance = params.getAsJsonObject().get("balance").getAsString();
            }
        } catch (Exception e) {
            // 参数无法解析时显示 0.00
        }
        balanceView.setText(getContext().getString(R.string.clpay_wallet_balance, balance));
        // The wallet section becomes visible on the first setWallet, and nothing in this class
        // hides it again.
        walletView.setVisibility(View.VISIBLE);
    }

    /** 选中渠道支付时所用的账户 id，"0" 为直接提交支付 */
    public String getChannelId() {
        return channelId;
    }
}
