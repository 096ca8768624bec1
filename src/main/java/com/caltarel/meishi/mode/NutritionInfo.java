/*
 * Nutrition summary with a numeric CNum, level and color strings, an element list and gongxiao
 * labels. Its getters and setters pass straight through to the public fields.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class NutritionInfo {
	public float CNum;
	public String CLevel;
	public String CColor;
	public List<NutritionElementInfo> CContent;
	public List<String> gongxiao;

	public float getCNum() {
		return CNum;
	}

	public void setCNum(float cNum) {
		CNum = cNum;
	}

	public String getCLevel() {
		return CLevel;
	}

	public void setCLevel(String cLevel) {
		CLevel = cLevel;
	}

	public String getCColor() {
		return CColor;
	}

	public void setCColor(String cColor) {
		CColor = cColor;
	}

	public List<NutritionElementInfo> getCContent() {
		return CContent;
	}

	public void setCContent(List<NutritionElementInfo> cContent) {
		CContent = cContent;
	}
	
	public List<String> getGongxiao() {
		return gongxiao;
	}
	
	public void setGongxiao(List<String> gongxiao) {
		this.gongxiao = gongxiao;
	}
	
	/**
	 * Each list prints through its own toString, so a null list appears as "null" and each element
	 * shows however NutritionElementInfo renders it.
	 */
	@Override
	public String toString() {
		return "NutritionInfo [CNum=" + CNum + ", CLevel=" + CLevel + ", CColor=" + CColor + ", CContent=" + CContent
				+ ", gongxiao=" + gongxiao + "]";
	}
}
