/*
 * Holds the mall home page response as mode lists and single blocks, plus a product block and a
 * trial block defined here.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.BuyHomeCategoryInfo;
import com.caltarel.meishi.mode.BuyHomeContentInfo;
import com.caltarel.meishi.mode.BuyHomeZCInfo;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.MallFashGoodsInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;

import java.util.List;

public class MallResult extends BaseResult{
    
    public String buy_sname;
    public String is_set_address;
    public Trial trial_location;
    public int is_add_cart;
    public List<BuyHomeZCInfo> zc;
    public List<BuyHomeCategoryInfo> category_infos;
    public MallFashGoodsInfo ad_top;
    public Product brand_newproduct;
    public List<NewHomeTop3Info> buy_index_top;

    public List<BuyHomeContentInfo> end_list;
    
    /**
     * Product, Trial and ProductInfo are inner, not static, classes. Each instance is tied to an
     * enclosing MallResult and can't be created without one.
     */
    public class Product{
        public String title;
        /**
         * Each entry pairs an image string with a ClickInfo jump.
         */
        public List<ProductInfo> data;
        
    }

    public class Trial{
        public String title;
        public String trial_img;
    }
    
    public class ProductInfo{
        public String img;
        public ClickInfo jump;
    }
}
