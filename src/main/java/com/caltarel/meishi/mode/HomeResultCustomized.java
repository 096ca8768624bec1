package com.caltarel.meishi.mode;

import java.util.List;

public class HomeResultCustomized {
	public String title;
	public String time;
	public List<HomeResultCustomizedRecipe> recipes;
}
