/*
 * Answer type carrying only BaseResult's fields.
 */
package com.caltarel.meishi.netresponse;

public class WorksListResult extends BaseResult {
}
