/*
 * Answer holder with a result code, a message and a CaptchaTicket payload whose fields keep
 * underscore names such as api_ticket and captcha_url.
 */
package cn.branonex.financial_v2.model;

/**
 * Response envelope whose data is a captcha ticket. msg has no setter, so only field access can
 * fill it.
 */
public class CaptchaTicketResponse {

    private int code;
    private String msg;
    private CaptchaTicket data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public CaptchaTicket getData() {
        return data;
    }

    public void setData(CaptchaTicket data) {
        this.data = data;
    }

    /**
     * The ticket itself: an API ticket string, the captcha page address, an int interval for
     * fetching captchas, and show_license. Every private field has both a getter and a setter.
     */
    public static class CaptchaTicket {
        private String api_ticket;
        private String captcha_url;
        private int get_captcha_interval;
        /**
         * Public with no accessors, unlike the other ticket fields.
         */
        public String show_license;

        public void setApi_ticket(String api_ticket) {
            this.api_ticket = api_ticket;
        }

        public int getGet_captcha_interval() {
            return get_captcha_interval;
        }

        public void setGet_captcha_interval(int get_captcha_interval) {
            this.get_captcha_interval = get_captcha_interval;
        }

        public String getApi_ticket() {
            return api_ticket;
        }

        public String getCaptcha_url() {
            return captcha_url;
        }

        public void setCaptcha_url(String captcha_url) {
            this.captcha_url = captcha_url;
        }
    }
}
