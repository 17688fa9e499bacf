/*
 * Holds three optional display values, a title text, a Drawable and a right-side text, each null
 * until its setter runs.
 */
package com.core.module.Entity;

import android.graphics.drawable.Drawable;

/**
 * 类描述：TitleBar右边实体类
 */
public class RightEntity {
    private String titleText;
    private Drawable rightDrawable;
    private String rightText;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }
}
