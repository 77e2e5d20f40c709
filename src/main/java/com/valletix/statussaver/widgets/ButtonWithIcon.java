/*
 * A button that inflates an icon-and-label layout into itself, filled either from constructor
 * arguments or from XML styled attributes. Both paths bind the child views first and then call
 * populate, which copies the stored icon, text and tag onto them. Any exception during setup is
 * shown as an error toast instead of being thrown, so a partly built widget can result.
 */
package com.valletix.statussaver.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletix.statussaver.R;
import com.valletix.statussaver.utils.Helper;

public class ButtonWithIcon extends LinearLayout {
    private Context context;
    private ImageView ivButtonIcon;
    private TextView tvButtonText;
    private Drawable icon;
    private String text = "";
    private String tag = "";


    public ButtonWithIcon(Context context, int icon, String text, String tag) {
        super(context);
        try {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.widget_button_with_icon, this);
            bindViews(v);
            // An invalid drawable id throws here, which lands in the catch and skips populate.
            this.icon = this.context.getDrawable(icon);
            this.text = text;
            this.tag = tag;
            populate();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }

    public ButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.widget_button_with_icon, this);
            bindViews(v);
            Resources.Theme theme = this.context.getTheme();

            TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.ButtonWithIcon, 0, 0);
            try {
                // The attributes are read by position 0 and 1 in the ButtonWithIcon styleable
                // array rather than by named constants; getString returns null when the text
                // attribute is unset.
                icon = ta.getDrawable(0);
                text = ta.getString(1);
                populate();
            } catch (Exception e) {
                Helper.getInstance().makeErrorToast(e);
            } finally {
                // Recycling in finally releases the TypedArray even when populate fails.
                ta.recycle();
            }
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }

    public void populate() {
        if (ivButtonIcon != null && icon != null) ivButtonIcon.setImageDrawable(icon);
        if (tvButtonText != null) tvButtonText.setText(text);
        // On the XML path the tag stays the empty string, since only the other constructor assigns
        // it.
        setTag(tag);
    }

    private void bindViews(View v) {
        ivButtonIcon = v.findViewById(R.id.iv_button_icon);
        tvButtonText = v.findViewById(R.id.tv_button_text);
    }
}
