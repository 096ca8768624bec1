package com.caltarel.meishi.mode;

/**
 * Does not implement Serializable, so it cannot travel inside a serialized object graph.
 */
public class WebAction {
    public String act;// url
    public String t;// 标题
    public String i;// icon
    public String w;// 分享图
    public String h;// 头部背景图
    public String p;// 底部按钮
    public String goods_source;// 商品来源
    public ClickInfo jump; // 点击后会跳转的信息
}
