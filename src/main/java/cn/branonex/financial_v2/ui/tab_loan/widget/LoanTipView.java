/*
 * A horizontal, padded bar shows a short tip: a title with a rounded coloured background next to a
 * content line. It inflates its two text views in init, and setTip fills them, parsing colours
 * from strings with Color.parseColor. Only a code constructor exists, so the view is built in code
 * rather than from XML.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.financial_v2.R;

import com.dratetia.support.common.util.DipUtils;

public class LoanTipView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    public LoanTipView(Context context){
        super(context);

        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(DipUtils.dip2px(10f), DipUtils.dip2px(5f), DipUtils.dip2px(10f), DipUtils.dip2px(5f));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this bar, so the lookups
        // below find them.
        View view = inflater.inflate(R.layout.widget_loan_tip, this);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
    }

    public void setTip(String title, String content, String titleBgColor, String contentColor){
        // Empty content leaves the view as it was, title included.
        if(TextUtils.isEmpty(content)){
            return;
        }

        //设置内容
        int textColor = Color.WHITE;
        // A null or malformed contentColor makes parseColor throw; the error is logged and white
        // is used.
        try{
            textColor = Color.parseColor(contentColor);
        }catch (Exception e){
            e.printStackTrace();
        }
        contentView.setTextColor(textColor);
        contentView.setText(content);

        //设置标题
        if(!TextUtils.isEmpty(titleBgColor) && !TextUtils.isEmpty(title)){
            int color = Color.WHITE;
            try{
                color = Color.parseColor(titleBgColor);
            }catch (Exception e){
                e.printStackTrace();
            }

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            // The radius is 12 pixels, not density-scaled.
            drawable.setCornerRadius(12);

            titleView.setText(title);
            titleView.setBackground(drawable);
        }

    }

}
