package com.caltarel.meishi.netresponse;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车结算核对信息接口返回数据结构
 *
 */
public class ShopCartPayPreResult extends BaseResult implements Serializable {

    public String jifen_num; //所有能使用的积分
    public double jifen_money; //抵用金额
    public String jifen_tip; //积分抵用规则提示
    public String freight_tip; //邮费提示
    /**
     * Only 0 and 1 are expected. 1 means points are used, subject to the minimum of 20 noted here.
     */
    public int is_use_jifen; // 0=>不使用，1=>满20使用
    public double total_price;//合计
    public List<ErrorCartItem> error_cart; //错误购物车列表
    public List<OrderItem> order_list; //结算列表
    public List<OrderPreResult.DiscountInfo> discount_info; //优惠卷列表

    public static class ErrorCartItem implements Serializable{
        public String cart_id; //购物车id
        public int status; //	商品状态 1=>下架，2=>商品不存在，3=>库存不足
        public String goods_status_img; //	商品状态图片
        public String max_buy_num ; //最大购买数
    }

    public static class OrderItem implements Serializable{

        /**
         * order_no holds a goods ID, not an order number.
         */
        public String order_no; //	商品ID
        public String title; //	商品名称
        public String image; //	缩略图(尺寸200X200)
        /**
         * num and max_buy_num are strings, so parse them before comparing quantities.
         */
        public String num; //	结算数量
        public String mark; //	特殊备注
        public double price; //	商品单价
        public String options; // e.g 黑色|大分量	商品属性
        public double sub_total; //商家小计
        public String freight;
    }

}
