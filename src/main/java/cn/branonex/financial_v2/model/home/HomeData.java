/*
 * Models the home page response. The top-level fields hold the search title, loan links, a
 * quick-entry service, loan sections, a message ticker, banners, ads, footer text and a product
 * section. Nested static classes give the shape of each element. A LoanSection holds
 * LoanPlatforms, and each platform carries a FooterInfo and a list of FooterAppNote. A
 * ProductSection holds ProductItems. Two sections carry an isFold flag that is not one of the
 * payload's listed fields.
 */
package cn.branonex.financial_v2.model.home;

import cn.branonex.financial_v2.model.ApiDataResponse;

import java.util.List;

/**
 * Home page payload on top of ApiDataResponse. Amounts, rates, ids and flags all arrive as Strings,
 * and any list or array may be null.
 */
public class HomeData extends ApiDataResponse {
    //搜索框
    public String title;
    //贷款申请
    public String loanAmounts;
    public String loanask_link;
    //快捷入口
    public ServiceEntry service;

    //银行贷款、消费贷款、P2P贷款、信用卡
    public List<LoanSection> list;

    //借款快报
    public String[] msglist;
    //banner
    public List<BannerImage> banners;
    //我的贷款
    public String repayurl;

    //业务Banner
    public List<AdItem> adlist;
    //还款计算器的确认按下后的提示
    public String footer;
    //商城信息
    public ProductSection malllist;

    /**
     * Reuses the service-model list type for the loan borrow box.
     */
    public CarServiceList mLoanBorrowBoxModel;

    public static class FooterAppNote {

        public String title;
        public String title_color;
        public String content;
        public String content_color;
    }

    public static class LoanPlatform {
        public String id;
        public String name;
        public String logo;
        public String[] tags;
        public String deny;
        public String loanrate;
        public String loanamount;
        public String status;
        public String mark;
        public String tip;
        public String app;
        public String link;
        public String credit_amount;
        public String residue_amount;
        /**
         * A structured footer for one platform, separate from the plain String footer on HomeData
         * itself.
         */
        public FooterInfo footer;
        public List<FooterAppNote> footer_app;
        public String refund_url;

        public String type;
        public String is_api;
        public String ishot;
        public String isoffline;
        public String isrecommend;
        public String islogin;
        public String style;
    }

    public static class LoanSection {
        public String seq;
        public String title;
        public String desc;

        //UI层增加
        public boolean isFold = true;
        public List<LoanPlatform> platforms;

    }

    public static class BannerImage {
        public String image;
        public String link;
    }

    public static class FooterInfo {

        public String title;
        public String content;
        public String color;
    }

    public static class AdItem {
        public String id;
        public String title;
        public String desc;
        public String img;
        public String link;
        public String status;
    }

    public static class ServiceEntry {
        public String image;
        public String link;
    }

    public static class ProductItem {
        public String id;
        public String status;
        public String title;
        public String market_price;
        public String period_price;
        public String img;
        public String link;
    }

    public static class ProductSection {
        public String title;
        public String desc;

        //UI层增加
        public boolean isFold = true;
        public List<ProductItem> list;
    }
}
