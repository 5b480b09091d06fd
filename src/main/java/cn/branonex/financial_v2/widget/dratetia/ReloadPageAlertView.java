/*
 * Inflates widget_reload_page_alert into itself and starts hidden. showNetError and showLoadError
 * each set their message and show the view over the page. A tap on tv_reload calls the listener
 * given to setOnReloadListener.
 */
package cn.branonex.financial_v2.widget.dratetia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;

/**
 * Covers a page whose data could not be shown: a network error or a failed load, with a reload
 * button that hands over to the page's OnReloadListener. Hidden until one of the errors shows.
 */
public class ReloadPageAlertView extends FrameLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private final TextView messageView;
    private OnReloadListener onReloadListener;

    public ReloadPageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_reload_page_alert, this, true);
        messageView = findViewById(R.id.tv_reload_message);
        // The listener field is read at click time, so it may be set or replaced after
        // construction; with none set the tap does nothing.
        findViewById(R.id.tv_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    onReloadListener.onReload();
                }
            }
        });
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.onReloadListener = listener;
    }

    public void showNetError() {
        messageView.setText(R.string.reload_page_net_error);
        setVisibility(VISIBLE);
    }

    public void showLoadError() {
        messageView.setText(R.string.reload_page_load_error);
        setVisibility(VISIBLE);
    }

    /**
     * Only the visibility changes; the old message stays and is overwritten by the next show call.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
