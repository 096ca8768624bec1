package com.caltarel.meishi.mode;

/**
 * A search result entry; item_type (from DishInfo) tells dishes, articles and ingredients apart.
 */
public class SearchResultDishInfo extends DishInfo {
}
