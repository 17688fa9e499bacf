/*
 * Compound navigation item built on RelativeLayout: it inflates view_msg_nav, then sets the label
 * and its two color state lists from MsgNavView attributes. changeTextColor switches the label
 * between the normal and checked colors, and setMsgNum shows a numeric badge or hides it. The
 * child TextViews exist only after init has inflated the layout.
 */
package com.lk.leyes.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lk.leyes.R;

public class MsgNavView extends RelativeLayout {

    private TextView navText;
    private TextView msgText;
    private boolean isChecked = false;
    private ColorStateList normalColor;
    private ColorStateList checkedColor;
    private Context context;

    public MsgNavView(Context context) {
        this(context, null);
    }

    public MsgNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads only the MsgNavView attributes from the XML, with no default style attribute or
        // resource.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MsgNavView, 0, 0);
        if (typedArray != null) {
            init(typedArray);
        }
    }

    
    
    private void init(TypedArray typedArray) {

        // Attaches the layout under this view; the two TextViews can be found by id only after
        // this call.
        inflate(context, R.layout.view_msg_nav, this);
        navText = (TextView) findViewById(R.id.nav_text);
        msgText = (TextView) findViewById(R.id.msg_num);
        // Defaults used when an attribute is absent: the label "KEY" and R.color.black for both
        // states.
        CharSequence label = "KEY";
        normalColor = getResources().getColorStateList(R.color.black);
        checkedColor = getResources().getColorStateList(R.color.black);
        // getIndexCount covers only attributes actually set in XML, so any unset ones keep the
        // defaults above.
        int size = typedArray.getIndexCount();
        int attr;
        // 属性下标：0 文字，1 默认文字颜色，2 选中文字颜色
        for (int i = 0; i < size; i++) {
            attr = typedArray.getIndex(i);
            if (attr == R.styleable.MsgNavView_navText) {
                label = typedArray.getText(attr);
            } else if (attr == R.styleable.MsgNavView_navTextColor) {
                normalColor = typedArray.getColorStateList(attr);
            } else if (attr == R.styleable.MsgNavView_navTextColorChecked) {
                checkedColor = typedArray.getColorStateList(attr);
            }
        }
        navText.setText(label);
        navText.setTextColor(normalColor);
        // The array is released here and must not be read afterwards.
        typedArray.recycle();

    }

    /**
     * Only swaps the label color; it changes nothing else in the view's state.
     */
    public void changeTextColor(boolean checked) {
        if (checked) {
            navText.setTextColor(checkedColor);
        } else {
            navText.setTextColor(normalColor);
        }
    }

    public void setMsgNum(int num) {
        // Zero or a negative count hides the badge with GONE, so it takes no layout space; 3 shows
        // "3".
        if (num > 0) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(num + "");
        } else {
            msgText.setVisibility(View.GONE);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }
}
