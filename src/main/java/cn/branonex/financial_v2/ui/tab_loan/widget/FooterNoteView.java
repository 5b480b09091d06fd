/*
 * Builds one horizontal row in code from two 12sp text views, title then content, centred
 * vertically. setData fills both views and can be called again when the row is reused.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One note under a loan platform: a title followed by its content, each in the colour the server
 * gives (grey when the colour is missing or cannot be read).
 */
public class FooterNoteView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;

    public FooterNoteView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(12);
        contentView = new TextView(context);
        contentView.setTextSize(12);
        addView(titleView);
        addView(contentView);
    }

    public void setData(String title, String content, String titleColor, String contentColor) {
        titleView.setText(title);
        titleView.setTextColor(parseColor(titleColor));
        contentView.setText(content);
        contentView.setTextColor(parseColor(contentColor));
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some colour names. Null, empty or
     * malformed text such as "red1" makes it throw, and this method then returns grey instead of
     * letting setData fail.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }
}
