/*
 * Holder of one service entry as the server sends it: public fields, each readable directly or
 * through a plain getter. Setters exist only for is_new, badge and priority_text. They store the
 * value as given with no range check, so badge must be set to -1 and is_new to 0 explicitly to
 * hide the badge or the new mark.
 */
package cn.branonex.financial_v2.model.tools;

/**
 * One service entry of an app box, as the server sends it: what it shows (name, subtitle, icon,
 * colours, badges) and what a tap opens (cmd, e.g. "url:https://...", with optional script).
 */
public class NewsCateModel {

    public int id;
    public String key;
    public String name;
    public String title;
    public String title_color;
    public String icon;
    public String cmd;
    public String jtexts;
    public int enabled;
    public int is_banner;
    public int version;
    public int seq;
    /**
     * 1 while the entry is new to the user.
     */
    public int is_new;
    /**
     * The count shown on the badge; -1 shows none.
     */
    public int badge;
    public int need_badge;
    public String gift_code;
    public String ruleCode;
    public String ruleType;
    public String ruleIcon;
    public String badgeText;
    public String priority_text;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getIcon() {
        return icon;
    }

    public String getCmd() {
        return cmd;
    }

    public String getJtexts() {
        return jtexts;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getNeed_badge() {
        return need_badge;
    }

    public String getRuleIcon() {
        return ruleIcon;
    }

    public String getPriority_text() {
        return priority_text;
    }

    public void setPriority_text(String priority_text) {
        this.priority_text = priority_text;
    }
}
