/*
 * Builds a footer row that holds a progress bar and a text label, hidden until a load starts. Once
 * a ListView or RecyclerView is attached through setListView, a scroll listener waits for
 * scrolling to settle with the last item visible. It then calls startLoading and the
 * OnMoreListener. A footer click does the same when clickLoadEnabled is set. The loading flag
 * blocks further scroll-triggered loads until stopLoading clears it and hides the footer again.
 */
package com.dratetia.libraries.clui.multitype.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * CLUI 库中用于加载更多的 View，可以配合 ListView 或 RecyclerView 使用。
 * <p>
 * 列表滚动到底部并停止时开始加载，并回调 {@link OnMoreListener#onLoadMore()}。
 */
public class LoadMoreView extends LinearLayout {
    private LinearLayout footView;
    private TextView moreText;
    private ProgressBar progressBar;
    private ListView listView;
    private RecyclerView recyclerView;
    private boolean clickLoadEnabled = false;
    /**
     * When true, the next startLoading attaches this view (ListView) or makes it visible
     * (RecyclerView), then clears the flag, so this happens once per setting.
     */
    private boolean pendingAttach = false;
    private OnMoreListener moreListener;
    private boolean loading = false;
    /**
     * Scroll-triggered loading runs only while this is true; it defaults to on.
     */
    private boolean autoLoadEnabled = true;
    private Context context;

    public LoadMoreView(Context context, int backgroundRes) {
        super(context);
        this.context = context;
        // Inflating with a null root drops the root's layout params, which is why explicit width
        // and height are set next.
        footView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.clui_widget_list_y_foot_view, null);
        // 宽为屏幕宽度，高自适应
        footView.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footView);
        // Starts hidden; startLoading shows it and stopLoading hides it again.
        footView.setVisibility(View.GONE);

        moreText = (TextView) footView.findViewById(R.id.clui_moreTextView);
        progressBar = (ProgressBar) footView.findViewById(R.id.clui_moreProgress);
        // The background passed to the constructor goes on the inner clui_bg view, not on footView
        // itself.
        footView.findViewById(R.id.clui_bg).setBackgroundResource(backgroundRes);
        footView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickLoadEnabled) {
                    startLoading();
                    if (null != moreListener) {
                        moreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (autoLoadEnabled) {
                    // 如果已经在加载并且底部有数据加载，就不用加载 View
                    if (!loading) {
                        int last = LoadMoreView.this.listView.getLastVisiblePosition(); //获取当前屏幕可见见的最后一个条的位置
                        //当可见的位置为最后, 当前没有在上拉的过程中, 并且有数据再加载条那之前的
                        if (last == LoadMoreView.this.listView.getCount() - 1
                                && LoadMoreView.this.listView.getCount() > LoadMoreView.this.listView.getFooterViewsCount() + LoadMoreView.this.listView.getHeaderViewsCount()
                                && scrollState == SCROLL_STATE_IDLE) {
                            // Example: with 1 header, 20 items and 1 footer, getCount is 22. The
                            // load fires when the last visible position is 21, 22 is greater than
                            // 2, and scrolling is idle. The count test keeps a list holding only
                            // header and footer rows from triggering.
                            startLoading();
                            if (null != moreListener) {
                                moreListener.onLoadMore();
                            }
                        }

                    }
                }
            }

            // Loads are decided only on scroll state changes; per-frame scroll events do nothing.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (autoLoadEnabled) {
                    // 如果已经在加载并且底部有数据加载，就不用加载 View
                    if (!loading) {
                        // Takes the layout position of the last attached child. For example, with
                        // 30 adapter items the load fires at position 29 once scrolling is idle.
                        // Unlike the ListView path, header and footer counts are not checked.
                        int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1)); //获取当前屏幕可见见的最后一个条的位置
                        //当可见的位置为最后, 当前没有在上拉的过程中, 并且有数据再加载条那之前的
                        if (last == recyclerView.getAdapter().getItemCount() - 1
                                && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            startLoading();
                            if (null != moreListener) {
                                moreListener.onLoadMore();
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Builds the footer and wires it to the RecyclerView in one step.
     */
    public LoadMoreView(Context context, int backgroundRes, RecyclerView recyclerView) {
        this(context, backgroundRes);
        setListView(recyclerView);
    }

    public void setOnMoreListener(OnMoreListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * 手动开始加载
     */
    public void startLoading() {
        // While loading is true, both scroll listeners skip further automatic loads, until
        // stopLoading.
        loading = true;
        // The label is reset on every start.
        moreText.setText("正在加载更多");
        progressBar.setVisibility(View.VISIBLE);
        footView.setVisibility(View.VISIBLE);
        // In the ListView case the footer is added through addFooterView.
        if (pendingAttach && null != listView) {
            listView.addFooterView(this);
            pendingAttach = false;
        }
        if (pendingAttach && null != recyclerView) {
            this.setVisibility(VISIBLE);
            pendingAttach = false;
        }
    }

    /**
     * 加载完成：隐藏加载中的 footer，滚动到底部时可再次自动加载
     */
    public void stopLoading() {
        // Clearing the flag re-enables scroll-triggered loads; the label and pendingAttach are
        // left unchanged.
        loading = false;
        progressBar.setVisibility(View.GONE);
        footView.setVisibility(View.GONE);
    }

    public interface OnMoreListener {
        void onLoadMore();
    }

}
