/*
 * Resolves a text size for a role (title, content, tips, best topic) at a chosen font level. The
 * level picks a style resource, the role picks one of four theme attributes, and the dimension is
 * read from that style.
 */
package com.dratetia.libraries.clui.text.font;

import android.content.Context;
import android.content.res.TypedArray;

import com.dratetia.libraries.clui.R;

/**
 * 字号大小适配
 */
public class FontSizeUtils {

    /**
     * The ordinal is the level number getFontDimension accepts: 0 is MIN through 4 is MAXIMUM.
     */
    public enum FontLevel {
        MIN(R.style.ClFontMin, "极小"),
        SMALL(R.style.ClFontSmall, "小"),
        MEDIUM(R.style.ClFontMedium, "中"),
        LARGE(R.style.ClFontLarge, "大"),
        MAXIMUM(R.style.ClFontXLarge, "极大");

        private int styleRes;
        private String label;

        FontLevel(int styleRes, String label) {
            this.styleRes = styleRes;
            this.label = label;
        }
        public int getStyleRes() {
            return styleRes;
        }
    }

    /**
     * Positions within FONT_ATTRS, passed to getFontDimension as attrIndex.
     */
    public static int TITLE_FONT_INDEX = 0;
    public static int CONTENT_FONT_INDEX = 1;
    public static int TIPS_FONT_INDEX = 2;
    public static int BEST_TOPIC_FONT_INDEX = 3;

    private static int[] FONT_ATTRS = {
            R.attr.title_font,
            R.attr.content_font,
            R.attr.tips_font,
            R.attr.best_topic_font
    };

    public static float getFontDimension(Context context, int fontLevel, int attrIndex) {
        int styleRes = FontLevel.MEDIUM.getStyleRes();
        // A level below 0 (none stored) or at or above the number of levels falls back to MEDIUM.
        if (fontLevel >= 0 && fontLevel < FontLevel.values().length) {
            styleRes = FontLevel.values()[fontLevel].getStyleRes();
        }
        TypedArray array = context.obtainStyledAttributes(styleRes, FONT_ATTRS);
        // getIndexCount counts only the attributes the style defines and getIndex maps a position
        // to an attribute index; if attrIndex is past that count, attribute 0 (title_font) is
        // read, and 15 is returned when the value is absent.
        float fontSize = array.getDimension(attrIndex < array.getIndexCount() ? array.getIndex(attrIndex) : 0, 15f);
        array.recycle();
        return fontSize;
    }

}
