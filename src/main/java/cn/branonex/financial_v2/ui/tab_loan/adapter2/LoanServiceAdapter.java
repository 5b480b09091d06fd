/*
 * Item provider for the combined service entry block. One inflated box holding a
 * LoanServiceItemsContainer serves as the item view of every holder. The service list lives in the
 * LoanServiceManager taken from CustomApplication. A tap on an entry logs analytics and opens its
 * target through NewsRouter. It then clears the entry's new flag, badge and priority text both on
 * the model and in the manager, and redraws that one entry.
 */
package cn.branonex.financial_v2.ui.tab_loan.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.financial_v2.manager.LoanServiceManager;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.home.CarServiceList;
import cn.branonex.financial_v2.model.tools.NewsCateModel;
import cn.branonex.financial_v2.model.tools.NewsRouter;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.tab_loan.widget.LoanServiceItemsContainer;
import cn.branonex.financial_v2.util.prefs.NoticeKeyUtil;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.support.utils.helper.CheckUtils;

/**
 * All holders wrap one shared boxView. Its content comes from showServiceBox, not from bind.
 */
public class LoanServiceAdapter extends ItemViewProvider {
    /**
     * Null until the first showServiceBox call with a non-null context and list. Later calls reuse
     * and refill the same view.
     */
    View boxView;
    private String sourceId = "13";
    LoanServiceManager service;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        bindServiceItem((ServiceViewHolder) holder,(CarServiceList) model);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater,parent);
    }

    public LoanServiceAdapter(String from) {
        sourceId = from;
        // The manager is fetched once here and used by every click handler to persist cleared
        // flags.
        service = CustomApplication.getLoanServiceManager();
    }

    /**
     * showServiceBox must run before this so boxView exists. A view can have only one parent, so
     * the shared box is detached from its previous parent, such as the list, before a new holder
     * wraps it.
     */
    protected ServiceViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // if child has parent , then remove  from parent
        if (boxView != null && boxView.getParent() != null ) {
            ((ViewGroup) boxView.getParent()).removeView(boxView);
        }
        return new ServiceViewHolder(boxView);
    }

    protected void bindServiceItem(ServiceViewHolder holder, CarServiceList model) {
    }
    /**
     * First marks the item's key as read in NoticeKeyUtil, then resolves its cmd to a screen
     * through NewsRouter. A cmd with no route stops after the key is saved.
     */
    private void openNewsItem(Context context,NewsCateModel item){
        if(item == null){
            return;
        }
        //记录消息已点击
        if (!NoticeKeyUtil.isSaved(context, item.getKey())) {
            NoticeKeyUtil.saveKey(context, item.getKey());
        }
        final String cmd = item.getCmd();
        NewsRouter.RouteConfig config = NewsRouter.getConfig(cmd);
        if(config != null){

            Intent intent = new Intent(context,config.activityClass);
            // Classes are compared by simple name. Only a browser target gets a URL, which is the
            // cmd with every "url:" removed, so a cmd of url:X passes X as news_url.
            if(config.activityClass.getSimpleName().equals(CommonBrowserActivity.class.getSimpleName())){
                intent.putExtra("news_url",cmd.replace("url:", ""));
                if ("chepingou".equals(item.getKey())) {
                    intent.putExtra("extra_jump", 2);
                }

                if (!TextUtils.isEmpty(item.getJtexts())) {
                    intent.putExtra("extra_inject_js",item.getJtexts());
                }
            }
            // Every routed target, browser or not, receives the item name as extra_title and goes
            // through CommonBrowserActivity.launchIfSafe.
            intent.putExtra("extra_title",item.getName());
            CommonBrowserActivity.launchIfSafe(context, intent);
        }
    }
    /**
     *显示综合服务入口
     */
    public void showServiceBox(final Context context, CarServiceList list) {
        // A null context or list returns before boxView is created or changed.
        if(context == null){
            return ;
        }
        if(list == null ){
            return;
        }

        if(boxView == null) {
            // Inflating with a null parent ignores the root's layout_ attributes from the XML. The
            // box is attached only when a holder wraps it.
            boxView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_borrow_item_box, null);
        }
        LoanServiceItemsContainer itemsContainer = (LoanServiceItemsContainer) boxView.findViewById(R.id.loadItemContainer);


        // An empty service list keeps the previous listener and data, so the box goes on showing
        // the last non-empty list.
        if(list != null && CheckUtils.hasElements(list.mCarServiceModels)){
            // Each call installs a new lambda that captures this call's itemsContainer.
            itemsContainer.setmOnItemClickLitener((view, carServiceModel, position) -> {
                if (carServiceModel == null) {
                    return;
                }
                Analytics.onEvent(boxView.getContext(), "dratetia_loanPlatform", String.format("source:%s %s分类点击_middle", sourceId, carServiceModel.name));
                openNewsItem(view.getContext(),carServiceModel);
                //点击清除角标
                if (carServiceModel.getIs_new() == 1) {
                    // Each cleared value is written both to the in-memory model and to the manager
                    // under the entry's id.
                    carServiceModel.setIs_new(0);
                    service.setNewFlag(carServiceModel.getId(),0);
                }
                // A badge of 0 or more counts as shown, and -1 marks it as cleared. A badge of 0
                // is therefore also reset to -1.
                if (carServiceModel.getBadge() >= 0) {
                    carServiceModel.setBadge(-1);
                    service.setBadge(carServiceModel.getId(),-1);
                }
                //点击清除服务优先级
                if (!TextUtils.isEmpty(carServiceModel.getPriority_text())) {
                    carServiceModel.setPriority_text(null);
                    service.clearPriority(carServiceModel.getId());
                }
                itemsContainer.updateItem(position,carServiceModel);
            });
            // The container shows what the manager returns after storing the list, not the raw
            // list from the caller.
            service.setServices(list.mCarServiceModels);
            itemsContainer.setData(service.getServices());
        }
    }
    /**
     * Keeps no view references, because all content is reached through the adapter's shared
     * boxView.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder{

        ServiceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
