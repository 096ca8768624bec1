package com.caltarel.meishi.mode;

import java.io.Serializable;

public class ZhuliaoInfo implements Serializable {
    public String title;// 标题
    public String icon;// 图标
    public String num;// 用量
    /**
     * A string, so test with "1".equals(is_c), not with ==.
     */
    public String is_c;// 是否是农作物 1是 0 否
    public String id;// 材料id
    public String zlsc;// 主料shichai
    public String category;// 主料category 为后续跳转提供
    public String zlyl;// 冒泡url
}
