/*
 * Three strings per nutrient; MaterialDetailResult lists them as yyxx.
 */
package com.caltarel.meishi.mode;

/**
 * One nutrient: its name, amount and daily need.
 */
public class NutritionElementInfo {

	public String title;
	public String val;
	public String day_need;
}
