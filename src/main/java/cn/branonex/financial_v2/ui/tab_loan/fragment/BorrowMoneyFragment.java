/*
 * Shows a loan tab as one pull-to-refresh list built from two network loads, the platform data and
 * a car-service list. Each good response stores its data in a field and rebuilds the whole item
 * list from both fields, so they may arrive in either order, but nothing is listed until the
 * platform data exists. The list runs: header, sections with an optional car-service row after the
 * first, a mall section, then a footer tip. A reload page covers failures, and the reload button,
 * pull-down and login or logout broadcasts all repeat both loads.
 */
package cn.branonex.financial_v2.ui.tab_loan.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.api.AppBoxApi;
import cn.branonex.financial_v2.api.LoanApi;
import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.model.ApiDataResponse;
import cn.branonex.financial_v2.model.CarServiceModel;
import cn.branonex.financial_v2.model.home.CarServiceList;
import cn.branonex.financial_v2.model.home.HomeData;
import cn.branonex.financial_v2.ui.BaseFragment;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.news.extra.ptr.DratetiaPtrRefresh;
import cn.branonex.financial_v2.ui.tab_loan.adapter.LoanBorrowAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.CreditCardItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.InstallmentItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanFoldAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanHeaderAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanItemAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanServiceAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.LoanSurplusCardAdapter;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.TipItemBinder;
import cn.branonex.financial_v2.ui.tab_loan.adapter2.TitleItemBinder;
import cn.branonex.financial_v2.util.ActivityUtils;
import cn.branonex.financial_v2.util.ImageLoader;
import cn.branonex.financial_v2.widget.dratetia.ReloadPageAlertView;

import com.dratetia.libraries.clui.multitype.ItemList;
import com.dratetia.support.network.ApiClient;
import com.dratetia.support.utils.helper.CheckUtils;

import java.util.List;

public class BorrowMoneyFragment      extends BaseFragment  {
    /**
     * Default source, replaced by the "source_id" argument in getParams; that runs before
     * setupBinders, whose binders are built with the value, and the value is also sent with the
     * platform request and the service-icon click event.
     */
    private String sourceId = "13";

    private View rootView;

    private RecyclerView recyclerView;
    private LoanBorrowAdapter adapter;
    private DratetiaPtrRefresh ptrRefresh;
    private ReloadPageAlertView alertView;
    private ImageView serviceView;

    private HomeData loanData;
    private CarServiceList carServiceData;

    /**
     * Created once and reused by bindList, which clears and refills it before handing it to the
     * adapter.
     */
    private ItemList items;

    private LoanHeaderAdapter headerBinder;
    private LoanFoldAdapter foldBinder;
    private LoanServiceAdapter carServiceBinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public static BorrowMoneyFragment newInstance(String sourceId) {
        Bundle args = new Bundle();
        args.putString("source_id", sourceId);
        BorrowMoneyFragment fragment = new BorrowMoneyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so later calls return the same view without setting up
        // binders, listeners or loads again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_loan, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.mutiRecyclerView);
            ptrRefresh = (DratetiaPtrRefresh) rootView.findViewById(R.id.clMulti_main_ptr_frame);
            alertView = (ReloadPageAlertView) rootView.findViewById(R.id.pagerAlert);
            serviceView = (ImageView) rootView.findViewById(R.id.service);

            alertView.setOnReloadListener(() -> {
                loadLoanData();
                loadCarServices();
            });
            items = new ItemList();

            // Order matters: getParams sets sourceId before the binders are built with it, and
            // setupRecyclerView creates the header and fold binders that setupListeners uses.
            getParams();
            setupRecyclerView();
            setupListeners();
            loadLoanData();
            loadCarServices();
        }
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void getParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The getString overload with a default needs API 12, hence the annotation; a missing
            // key yields "13".
            sourceId = getArguments().getString("source_id", "13");
        }
    }

    /**
     * 获取车服务数据
     */
    private void loadCarServices() {
        // A response is used only with a body, data and code 0; it then ends the refresh and
        // rebuilds the list. If the platform data is not in yet, that rebuild shows nothing, and
        // the later platform response rebuilds again and picks this data up.
        ApiClient.create(AppBoxApi.class).getAppBoxList("7").enqueue(new Callback<ApiDataResponse<List<CarServiceModel>>>() {
            @Override
            public void onResponse(Call<ApiDataResponse<List<CarServiceModel>>> call, Response<ApiDataResponse<List<CarServiceModel>>> response) {
                ApiDataResponse<List<CarServiceModel>> body = response.body();

                if (body != null && body.data != null && body.getCode() == 0) {
                    ptrRefresh.refreshComplete();
                    carServiceData = new CarServiceList();
                    carServiceData.mCarServiceModels = body.data;

                    bindList();
                }
            }

            @Override
            public void onFailure(Call<ApiDataResponse<List<CarServiceModel>>> call, Throwable t) {
                if (ActivityUtils.isFinishing(BorrowMoneyFragment.this)) {
                    return;
                }
            }
        });
    }

    /**
     * 加载贷款平台列表数据
     */
    private void loadLoanData() {

        ApiClient.create(LoanApi.class).getPlatformList(sourceId).enqueue(new Callback<ApiDataResponse<HomeData>>() {
            @Override
            public void onResponse(Call<ApiDataResponse<HomeData>> call, Response<ApiDataResponse<HomeData>> response) {
                // Responses are dropped once the host is finishing, since the views below would be
                // touched.
                if (ActivityUtils.isFinishing(BorrowMoneyFragment.this)) {
                    return;
                }

                ApiDataResponse<HomeData> body = response.body();
                // The reload page is hidden for any response; a missing body or a non-zero code
                // brings back the load-error page.
                alertView.hide();

                if (body != null && body.getCode() == 0) {
                    ptrRefresh.refreshComplete();
                    loanData = body.getData();

                    // bindService sets the icon and then calls bindList, so this one call does
                    // both.
                    bindService();
                } else {
                    alertView.showLoadError();
                }
            }

            @Override
            public void onFailure(Call<ApiDataResponse<HomeData>> call, Throwable t) {
                if (ActivityUtils.isFinishing(BorrowMoneyFragment.this)) {
                    return;
                }
                // The net-error page appears only if no platform data was ever loaded; otherwise
                // the old list stays and only a toast reports the failure.
                if (loanData == null) {
                    alertView.showNetError();
                }
                ptrRefresh.refreshComplete();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds from the stored fields; with no platform data the adapter keeps its old items.
     * Example: one titled section of three unfolded platforms, car data present and an empty mall
     * give header, title, three platforms, car row and tip, seven items.
     */
    private void bindList() {
        items.clear();
        if (loanData != null) {
            items.add(loanData);

            items.addAll(getCurrentTableItemList());

            items.addAll(getMallDataList());
            items.add(new TipItemBinder.TipData(loanData.footer));

            adapter.setItems(items);
        }
    }

    /**
     * Returns an empty list when there is no mall section or it has no entries; otherwise a title
     * row, then the products, cut by the same fold rule as the loan sections.
     */
    private ItemList getMallDataList() {
        ItemList items = new ItemList();
        HomeData.ProductSection mall = loanData.malllist;
        if (mall == null || mall.list == null || mall.list.size() == 0) {
            return items;
        }

        items.add(new TitleItemBinder.TitleData(mall.title, mall.desc));
        for (int i = 0; i < mall.list.size(); i++) {
            // With isFold set, only the first two entries are kept and one fold row stands for the
            // rest: four products give title, two products and a fold row.
            if (i == 2 && mall.isFold) {
                items.add(new LoanFoldAdapter.FoldItem(mall));
                break;
            }
            items.add(mall.list.get(i));
        }

        return items;
    }

    /**
     * Flattens the sections in order, each as a title row when the title is not empty, then its
     * platforms. A folded section of five platforms yields two platforms and one fold row; a
     * section of two or fewer is shown whole even when folded.
     */
    private ItemList getCurrentTableItemList() {
        ItemList items = new ItemList();
        List<HomeData.LoanSection> sections = loanData.list;
        if (sections == null || sections.size() == 0) {
            return items;
        }

        for (int i = 0; i < sections.size(); i++) {
            HomeData.LoanSection section = sections.get(i);
            List<HomeData.LoanPlatform> platforms = section.platforms;

            if (!TextUtils.isEmpty(section.title)) {
                items.add(new TitleItemBinder.TitleData(section.title, section.desc));
            }
            for (int j = 0; j < platforms.size(); j++) {
                if (j == 2 && section.isFold) {
                    items.add(new LoanFoldAdapter.FoldItem(section));
                    break;
                }
                items.add(platforms.get(j));
            }

            // The car-service row follows only the first section, and only while carServiceData is
            // set; pull-to-refresh clears it, so the row is absent until the new car response
            // arrives.
            if (i == 0 && CheckUtils.isNotNull(carServiceData)) {
                // Runs on every build that includes the row, the builds made by the withdraw
                // listener included, and only while the host is not finishing.
                if (carServiceBinder != null && !ActivityUtils.isFinishing(this)) {
                    carServiceBinder.showServiceBox(getActivity(), carServiceData);
                }

                items.add(carServiceData);
            }
        }

        return items;
    }

    /**
     * 绑定客服图标
     */
    private void bindService() {
        // Without platform data neither the icon nor the list changes.
        if (loanData != null) {

            if (loanData.service != null && !TextUtils.isEmpty(loanData.service.image)) {
                serviceView.setVisibility(View.VISIBLE);
                ImageLoader.display(getActivity(), loanData.service.image, serviceView, null);
                // Taken now: each load that shows the icon sets the listener again, and a later
                // load without data leaves the icon, and this link, as they are.
                final String serviceLink = loanData.service.link;
                serviceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(v.getContext(), "dratetia_loanPlatform",
                                String.format("source:%s 贷款平台客服点击", sourceId));
                        CommonBrowserActivity.startBrowser(getActivity(),
                                serviceLink);
                    }
                });
            } else {
                // Hidden when there is no service entry or its image is empty.
                serviceView.setVisibility(View.GONE);
            }

            bindList();
        }
    }


    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoanBorrowAdapter();
        recyclerView.setAdapter(adapter);
        setupBinders();
    }

    private void setupListeners() {
        // Scrolls to the first section row: finds its position in the adapter and, when it lies
        // past the header, after 200 ms scrolls by the top of the child view at that index if such
        // a child exists. With no section rows nothing happens.
        headerBinder.setWithdrawListener(() -> {
            if (!CheckUtils.isNotEmpty(getCurrentTableItemList())) {
                return;
            }
            int objPosition = adapter.getItems().indexOf(getCurrentTableItemList().get(0));

            if (objPosition > 0) {
                recyclerView.postDelayed(() -> {
                    if ((recyclerView.getChildAt(objPosition)) != null) {
                        recyclerView.scrollBy(0, recyclerView.getChildAt(objPosition).getTop());
                    }
                }, 200);
            }
        });

        // Rebuilds the whole list from the stored data, reading each section's fold flag again.
        foldBinder.setFoldListener(v -> {
            bindList();
        });

        ptrRefresh.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the content cannot scroll further up.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // Cleared so the list built from the new platform data leaves out the old car row.
                carServiceData = null;
                loadLoanData();
                loadCarServices();
            }
        });
        // Starts a refresh at once when the view is first built.
        ptrRefresh.autoRefresh(true);
    }

    /**
     * Each data class maps to one binder; LoanBorrowAdapter turns platforms into the three marker
     * classes, so the platform class itself is not registered. The header, fold and car binders
     * are kept in fields because the listeners and list building call them.
     */
    private void setupBinders() {
        headerBinder = new LoanHeaderAdapter(sourceId);
        foldBinder = new LoanFoldAdapter(sourceId);
        carServiceBinder = new LoanServiceAdapter(sourceId);

        adapter.register(HomeData.class, headerBinder);
        adapter.register(LoanItemAdapter.LoanItemTag.class, new LoanItemAdapter(sourceId));
        adapter.register(LoanSurplusCardAdapter.SurplusCardStub.class, new LoanSurplusCardAdapter(sourceId));
        adapter.register(LoanFoldAdapter.FoldItem.class, foldBinder);
        adapter.register(TipItemBinder.TipData.class, new TipItemBinder());
        adapter.register(TitleItemBinder.TitleData.class, new  TitleItemBinder());
        adapter.register(CreditCardItemBinder.Placeholder.class, new  CreditCardItemBinder(sourceId));
        adapter.register(CarServiceList.class, carServiceBinder);
        adapter.register(HomeData.ProductItem.class, new InstallmentItemBinder(sourceId));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null if no view was ever built.
        if (headerBinder != null) {
            headerBinder.stopNotice();
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("receiver_login_success");
        filter.addAction("receiver_loginout_success");
        return true;
    }

    @Override
    protected void doReceive(Intent intent) {
        // A login or a logout both reload the platform data and the car services.
        if (TextUtils.equals(intent.getAction(), "receiver_login_success") ||
                TextUtils.equals(intent.getAction(), "receiver_loginout_success")) {
            loadLoanData();
            loadCarServices();
        }
    }
}
