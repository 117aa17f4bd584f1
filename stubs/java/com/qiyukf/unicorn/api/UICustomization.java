// Stand-in for Qiyu's chat UI settings.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int titleBarStyle;
    public int titleBackgroundResId;
    public float topTipBarTextSize;
    public int topTipBarTextColor;
    public int tipsTextColor;
    public int buttonTextColor;
    public int buttonBackgroundColorList;
}
