package com.caltarel.meishi.mode;

import java.util.List;

/**
 * The steps array of a dish, parsed as {"steps":[...]}.
 */
public class CookingStepHolder {
	public List<CookDetailCookingParagraph> steps;
}
