/*
 * One recipe step; img_info is created eagerly, so callers can set its fields without a null
 * check.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * 每个步骤的信息
 */
public class DishStepInfo implements Serializable {
	public int index; //第几步
	public String title;
	public String desc;
	public SendImageInfo img_info = new SendImageInfo();
}
