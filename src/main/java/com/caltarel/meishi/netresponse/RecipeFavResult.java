/*
 * Answer type adding nothing beyond BaseResult's own fields.
 */
package com.caltarel.meishi.netresponse;

public class RecipeFavResult extends BaseResult {
}
