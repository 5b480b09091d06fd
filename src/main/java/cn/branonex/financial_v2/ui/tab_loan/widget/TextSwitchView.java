/*
 * A text switcher cycles through an array of strings and animates each change with slide-in and
 * slide-out animations. Timer ticks run on a background thread and post to a main-thread Handler,
 * which advances the index and sets the text. setResources supplies the strings, setTextStillTime
 * or startSwitching schedule the ticks, and release cancels the Timer and any pending posts.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branonex.financial_v2.R;

import java.util.Timer;
import java.util.TimerTask;

public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;
    /**
     * Starts at -1 so that the first tick shows index 0.
     */
    private int currentIndex = -1;
    private Timer timer;
    /**
     * A negative value means no still time has been set yet; setTextStillTime acts only while it
     * is negative.
     */
    private long stillTime = -1;
    private Handler handler = new Handler(Looper.getMainLooper());

    private String[] resources = null;

    public TextSwitchView(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init(){
        if (timer == null) {
            // Created during construction, so the Timer is non-null afterwards.
            timer = new Timer();
        }
        this.setFactory(this);

        Animation in_anim = AnimationUtils.loadAnimation(context, R.anim.view_translate_in_anim);
        Animation out_anim = AnimationUtils.loadAnimation(context, R.anim.view_translate_out_anim);
        setInAnimation(in_anim);
        setOutAnimation(out_anim);
    }

    public void setResources(String[] resources) {
        this.resources = resources;
    }

    public void setTextStillTime(long stillTime) {
        // Only the first call takes effect. Since the Timer already exists, it schedules a tick
        // after 1 ms and then every stillTime ms; a non-positive value makes scheduleAtFixedRate
        // throw.
        if (this.stillTime < 0) {
            this.stillTime = stillTime;
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.scheduleAtFixedRate(new SwitchTask(), 1, stillTime);
            }
        }
    }

    /**
     * Starts the cycle again from its next notice on a fresh Timer, once a still time is set.
     */
    public void startSwitching() {
        if (stillTime > 0) {
            // A cancelled Timer cannot schedule again, so a new one is made; cancelling also stops
            // the previous schedule, so only one task cycles.
            timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new SwitchTask(), 1, stillTime);
        }
    }

    /**
     * Wraps to the start, e.g. with 3 strings index 2 is followed by 0, as is any index past the
     * end of a shorter array set meanwhile. Starting from -1 makes the first tick show index 0.
     */
    private int nextIndex() {
        int next = currentIndex + 1;
        if (next > resources.length - 1) {
            next = 0;
        }
        return next;
    }

    private void showCurrent() {
        this.setText(resources[currentIndex]);
    }

    private class SwitchTask extends TimerTask {
        @Override
        public void run() {
            handler.post(() -> {
                // Checked on the main thread at each tick, so strings set after scheduling are
                // picked up on the next tick.
                if (resources == null || resources.length == 0) {
                    return;
                }
                currentIndex = nextIndex();
                showCurrent();
            });
        }
    }

    @Override
    public View makeView() {
        TextView text = new TextView(context);
        // The default unit of setTextSize is sp, so this is 12 sp.
        text.setTextSize(12);
        return text;
    }

    public void release(){
        // Cancelling stops future ticks, and removing the Handler's callbacks drops ticks already
        // posted but not yet run.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);

        context = null;
    }
}
