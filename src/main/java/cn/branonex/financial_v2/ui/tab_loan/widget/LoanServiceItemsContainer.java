/*
 * A two-column table shows service entries, each cell with an icon, a coloured name, an optional
 * subtitle and either a numeric badge or badge text, and reports clicks to a listener. setData
 * rebuilds all rows and keeps one holder per model in the same order, so updateItem can rebind a
 * single cell by position. Icons ending in .gif are fetched through the shared DownloadManager and
 * shown as animated drawables; other icons go through the image loader. While the view is attached
 * to a window, a registered download callback maps each finished URL back to a model position. It
 * then sets the GIF into the icon view tagged with that position.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.branonex.financial_v2.util.ImageSizeParser;
import com.dratetia.support.clad.util.StringUtils;
import cn.branonex.financial_v2.util.AssetUrlHelper;
import cn.branonex.financial_v2.util.BadgeViewHelper;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.model.CarServiceModel;

import com.dratetia.support.common.utils.DeviceUtils;
import com.dratetia.support.common.util.image.ImageSize;
import com.dratetia.support.image.DensityUtil;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.listener.DownloadCallback;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoanServiceItemsContainer extends TableLayout {

    private OnItemClickListener onItemClickListener;
    /**
     * The list from the last setData; updateItem, click handlers and the download callback all
     * read it, so it must match the built cells.
     */
    List<CarServiceModel> models;
    /**
     * Index i holds the cell built for models.get(i); the list is cleared and refilled on each
     * setData.
     */
    List<ItemHolder> holders;
    boolean firstPage;


    /**
     * A single instance, so the same object registered in onAttachedToWindow is unregistered in
     * onDetachedFromWindow.
     */
    private DownloadCallback downloadCallback = new IconDownloadListener();

    public LoanServiceItemsContainer(Context context) {
        super(context);

        init(context);
    }

    public LoanServiceItemsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Dividers are drawn only between rows, not above the first or below the last.
        setDividerDrawable(getContext().getResources().getDrawable(R.drawable.shape_horizontal_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        holders = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //注册下载监听器
        DownloadManager.getInstance().register(downloadCallback);
    }

    public void setmOnItemClickLitener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setData(List<CarServiceModel> menu) {
        this.models = menu;

        // Views and holders are cleared before the empty check, so a null or empty list leaves the
        // table blank.
        removeAllViews();
        holders.clear();
        if (menu == null || menu.size() == 0) return;

        TableRow row = null;
        // Each cell is half the screen width, e.g. a 1080 px wide screen gives 540 px cells.
        int cellWidth = (int) (DeviceUtils.getScreenWidth(getContext()) / 2f);
        for (int i = 0; i < menu.size(); i++) {
            // A new row starts at every even index, so indices 0 and 1 share row one, 2 and 3
            // share row two, and 5 items make 3 rows.
            if (i % 2 == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            if (row == null) {
                continue;
            }
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.row_loan_service_item, null);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(cellWidth, TableRow.LayoutParams.WRAP_CONTENT);
            row.addView(itemView, layoutParams);
            ItemHolder holder = new ItemHolder(itemView);
            bindItem(holder, menu, i);
            holders.add(holder);
        }

        // With an odd count the last row holds one item, so an empty filler cell of the same width
        // keeps that item at half width, e.g. 5 items put item 4 and the filler in row three.
        if (menu.size() % 2 == 1) {
            // add empty cell
            LinearLayout cell = new LinearLayout(getContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(cellWidth, TableRow.LayoutParams.WRAP_CONTENT);
            row.addView(cell, layoutParams);
        }
    }

    /**
     * Redraws cell pos from the list stored by setData; a position outside the built cells, or a
     * call before any setData, does nothing.
     */
    public void updateItem(int pos, CarServiceModel model) {
        if (pos < 0 || pos >= holders.size() || models == null) {
            return;
        }
        bindItem(holders.get(pos), models, pos);
    }

    void bindItem(final ItemHolder holder, final List<CarServiceModel> models, final int position) {
        ViewGroup.LayoutParams rowLayoutParams = holder.row.getLayoutParams();
        holder.row.setLayoutParams(rowLayoutParams);

        CarServiceModel model = models.get(position);
        holder.icon.setVisibility(VISIBLE);
        holder.nameView.setVisibility(VISIBLE);

        // Dark grey is the default; a malformed colour string throws inside parseColor and is
        // swallowed, so the default stays.
        int nameColor = Color.DKGRAY;
        if(!TextUtils.isEmpty(model.getTitle_color())){
            try{
                nameColor = Color.parseColor(model.getTitle_color());
            }catch (Exception e){}
        }

        String name = StringUtils.nullToEmpty(model.getName());
        holder.nameView.setText(name);
        holder.nameView.setTextColor(nameColor);

        // INVISIBLE rather than GONE keeps the subtitle's space, so cells with and without a
        // subtitle keep the same layout.
        if (TextUtils.isEmpty(model.getTitle())) {
            holder.subtitleView.setVisibility(INVISIBLE);
        } else {
            holder.subtitleView.setText(model.getTitle());
            holder.subtitleView.setVisibility(VISIBLE);
        }

        //图片
        String icon = model.getIcon();
        // Remote icons without a .png, .jpg or .gif ending are passed through
        // ImageSizeParser.appendSize with an 80x80 size before loading.
        if (AssetUrlHelper.isHttpUrl(icon) && !icon.toLowerCase().endsWith(".png") && !icon.toLowerCase().endsWith(".jpg")
                && !icon.toLowerCase().endsWith(".gif")) {
            icon = ImageSizeParser.appendSize(new ImageSize(80, 80), icon, 0);
        }

        if(icon.startsWith("assets://")){
            icon =  icon.replace("assets://", "file:///android_asset/");
        }


        // The badge branches are checked in order: a non-empty rule icon, then priority text, then
        // the new flag with badge text or a numeric badge, then no badge. Every branch after the
        // first sets ruleIcon to the cell icon, so the GIF test below then checks the icon itself.
        String ruleIcon = model.getRuleIcon();
        if (!TextUtils.isEmpty(ruleIcon)) {
            BadgeViewHelper.updateBadge(-1, holder.badgeView);
            holder.badgeTextView.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(model.getPriority_text())) {
            holder.badgeTextView.setVisibility(VISIBLE);
            holder.badgeView.setVisibility(GONE);
            holder.badgeTextView.setText(model.getPriority_text());
            ruleIcon = icon;
        } else if (model.getIs_new() == 1) {
            if (!TextUtils.isEmpty(model.badgeText)) {
                holder.badgeTextView.setVisibility(VISIBLE);
                holder.badgeView.setVisibility(GONE);
                holder.badgeTextView.setText(model.badgeText);
                ruleIcon = icon;
            } else {
                holder.badgeTextView.setVisibility(GONE);
                if (model.getNeed_badge() == 1 && model.getBadge() > 0) {
                    BadgeViewHelper.updateBadge(model.getBadge(), holder.badgeView);
                } else if (model.getIs_new() == 1) {
                    BadgeViewHelper.updateBadge(0, holder.badgeView);
                }
                ruleIcon = icon;
            }
        } else {
            BadgeViewHelper.updateBadge(-1, holder.badgeView);
            holder.badgeTextView.setVisibility(GONE);
            ruleIcon = icon;
        }

        // A GIF is read from the download cache when present; otherwise it is downloaded and
        // decoded when the download completes.
        if (ruleIcon.toLowerCase().endsWith(".gif")) {
            File file = DownloadManager.getInstance().getCachedFile(ruleIcon);
            // A missing path, or a path that is not a regular file, counts as not cached.
            if (file == null || !file.exists() || !file.isFile()) {
                DownloadManager.getInstance().download(ruleIcon, new DownloadListener() {
                    @Override
                    public void onDownloadComplete(DownloadInfo downloadInfo, File file) {
                        super.onDownloadComplete(downloadInfo, file);

                        loadGif(file, holder);
                    }
                });
            } else {
                loadGif(file, holder);
            }
        } else {
            ImageRequest request = new ImageRequest.ImageRequestBuilder().url(icon)
                    .into(holder.icon).build();
            DensityUtil.loadImage(getContext(), request);
        }

        // The IconDownloadListener uses this tag with findViewWithTag to find the icon view of a
        // position whose download finished.
        holder.icon.setTag("tag_icon" + position);

        // Reads this.models at click time, so the callback gets the list from the latest
        // setData.
        holder.row.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.row, this.models.get(position), position);
            }
        });
    }

    private void loadGif(File file, ItemHolder holder) {
        // Decoding errors are swallowed, so the icon keeps whatever image it had before.
        try {
            GifDrawable drawable = new GifDrawable(file);
            // A loop count of 0 makes the GIF repeat indefinitely.
            drawable.setLoopCount(0);
            holder.icon.setImageDrawable(drawable);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //注销下载监听器
        DownloadManager.getInstance().unregister(downloadCallback);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CarServiceModel model, int pos);
    }

    /**
     * Registered with the shared DownloadManager, so it receives completions for any download, not
     * only those started here.
     */
    private class IconDownloadListener extends DownloadListener {
        @Override
        public void onDownloadComplete(DownloadInfo downloadInfo, File file) {
            try {
                // A URL that matches no model's rule icon or icon gives -1, and nothing is
                // updated.
                int pos = findPositionByUrl(downloadInfo.getUrl());
                if (pos != -1) {
                    // A tagged view that is not a GifImageView throws here, and the catch logs it.
                    GifImageView imageView = (GifImageView) LoanServiceItemsContainer.this.findViewWithTag("tag_icon" + pos);
                    if (imageView != null) {
                        imageView.setImageDrawable(new GifDrawable(file));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Returns the index of the first model whose rule icon or icon equals the URL, or -1 when
         * none does.
         */
        private int findPositionByUrl(String url) {
            int pos = -1;
            for (CarServiceModel model : models) {
                if (TextUtils.equals(model.getRuleIcon(), url)
                        || TextUtils.equals(model.getIcon(), url)) {
                    pos = models.indexOf(model);
                    break;
                }
            }
            return pos;
        }
    }


    /**
     * Holds the sub-views of one inflated cell so that bindItem and updateItem can refill it
     * without looking them up again.
     */
    final class ItemHolder {
        View row;
        ImageView icon;
        TextView nameView;
        TextView subtitleView;
        TextView badgeView;
        TextView badgeTextView;

        public ItemHolder(View itemView) {
            row = itemView.findViewById(R.id.tools_row);
            icon = itemView.findViewById(R.id.tools_show_item_icon);
            nameView = itemView.findViewById(R.id.tools_show_item_name);
            badgeView = itemView.findViewById(R.id.tools_show_item_badge);
            badgeTextView = itemView.findViewById(R.id.tools_show_item_badge_text);
            subtitleView = itemView.findViewById(R.id.tools_show_item_subtitle);
        }
    }
}
