/*
 * Routes BrowserRefreshEvent posts from the default EventBus to a CommonBrowserFragment: bind
 * stores the fragment and subscribes, and onBrowserEvent forwards each event.
 */
package cn.branonex.financial_v2.ui;

import cn.branonex.financial_v2.event.BrowserRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrowserEventBinder {
    private CommonBrowserFragment fragment;

    public void bind(CommonBrowserFragment fragment) {
        this.fragment = fragment;
        EventBus.getDefault().register(this);
    }

    void unbind() {
        // Checks first, so unregister is only called while subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onBrowserEvent(BrowserRefreshEvent event) {
        fragment.handleBrowserEvent(event);
    }
}
