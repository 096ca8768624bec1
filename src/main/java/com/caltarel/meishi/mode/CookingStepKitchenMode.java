package com.caltarel.meishi.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * One step as shown in the step lists: its text and picture paragraphs gathered by step number.
 */
public class CookingStepKitchenMode {
	public int stepNo;
	public String title;
	public boolean isStep;
	public String is_fmap;
	public int item_type;
	public CookDetailCookingParagraph firstPic;
	public List<CookDetailCookingParagraph> text = new ArrayList<CookDetailCookingParagraph>();
	public List<CookDetailCookingParagraph> pic = new ArrayList<CookDetailCookingParagraph>();
	public String text_contet;
}
