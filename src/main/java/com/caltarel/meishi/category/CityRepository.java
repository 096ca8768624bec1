/*
 * Parses a bundled JSON string resource into a province, city and district tree once, when the
 * singleton is created, and answers lookups by city and district code. Cities and provinces share
 * one map, kept apart by key prefixes. Districts stay as raw JSON on each city until first
 * requested. The address methods walk from a city up to its province and down to a district to
 * build display strings.
 */
package com.caltarel.meishi.category;

import android.text.TextUtils;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市
 *
 */
public class CityRepository {
	
	private static CityRepository INSTANCE = new CityRepository();
	
	private List<Province> cities;
	/**
	 * Keys are "c_"+city code and "p_"+province code, so the two code sets cannot collide; callers
	 * cast the value according to the prefix.
	 */
	private Map<String, Object> cityMap;
	
	public static CityRepository getInstance() {
		return INSTANCE;
	}
	
	private CityRepository() {
		cityMap = new HashMap<String, Object>();
		cities = new ArrayList<Province>();
		loadCities();
	}

	public List<Province> getCities() {
		return cities;
	}
	
	/**
	 * Expects an array of provinces {n, v:[cities {i, n, v:[districts {i, n}]}]}. A province has
	 * no separate code, so its name fills both fields. Any parse error empties both collections,
	 * and getCity then returns null for every code.
	 */
	private void loadCities() {
		try {
			String allCitiesJson = UILApplication.getInstance().getString(R.string.all_city_json_str);
			JSONArray provincesJson = new JSONArray(allCitiesJson);
			int provinceLength = provincesJson.length();
			for (int i = 0; i < provinceLength; i++) {
				JSONObject provinceJson = provincesJson.getJSONObject(i);
				String code = provinceJson.getString("n");
				
				Province province = new Province();
				province.cities = new ArrayList<CityRepository.City>();
				province.code = code;
				province.name = code;
				
				JSONArray citiesJson = provinceJson.getJSONArray("v");
				int citiesLength = citiesJson.length();
				for (int ci = 0; ci < citiesLength; ci++) {
					JSONObject cityJson = citiesJson.getJSONObject(ci);
					String cityName = cityJson.getString("n");
					
					City city = new City();
					city.code = cityJson.getString("i");
					city.name = cityName;
					city.province = province;
					city.districtsJson = cityJson.getJSONArray("v");
					
					province.cities.add(city);
					
					cityMap.put("c_"+city.code, city);
				}
				cities.add(province);
				cityMap.put("p_"+province.code, province);
			}
		} catch (Exception e) {
			cities.clear();
			cityMap.clear();
		}
	}
	
	public City getCity(String cityCode) {
		String key = "c_" + cityCode;
		if (cityMap.containsKey(key)) {
			return (City) cityMap.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null for an empty district code or an unknown city. Otherwise it scans the city's
	 * districts in order, which parses them on first use.
	 */
	public District getDistrict(String cityCode, String districtCode) {
		if (!TextUtils.isEmpty(districtCode)) {
			City city = getCity(cityCode);
			if (city != null) {
				List<District> districts = city.getDistricts();
				if (districts != null) {
					for (District district : districts) {
						if (district.code != null 
								&& district.code.equals(districtCode)) {
							return district;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Concatenates the parts with no separators: province, then the city unless its name is one of
	 * the three listed names, then district, then suffix. An unknown city code yields just the
	 * suffix, or an empty string when suffix is null.
	 */
	public String getFullAddress(String cityCode, String districtCode, String suffix) {
		City city = getCity(cityCode);
		Province province = null;
		if (city != null) {
			province = city.getProvince();
		}
		StringBuilder builder = new StringBuilder();
		if (province != null) {
			builder.append(province.name);
		}
		if (city != null) {
			if (!city.name.equals("市辖区") && !city.name.equals("县") && 
					!city.name.equals("自治区直辖县级行政区划")) {
				builder.append(city.name);
			} 
		}
		District district = getDistrict(cityCode, districtCode);
		if (district != null) {
			builder.append(district.name);
		}
		if (suffix != null) {
			builder.append(suffix);
		}
		return builder.toString();
	}
	
	/**
	 * Joins the parts with two spaces, e.g. "P  C  D". For the four listed province names the city
	 * is omitted, giving "P  D". The district is added only when the city is found.
	 */
	public String getShortAddress(String cityCode, String districtCode) {
		City city = getCity(cityCode);
		Province province = null;
		if (city != null) {
			province = city.getProvince();
		}
		StringBuilder builder = new StringBuilder();
		if (province != null) {
			builder.append(province.name);
		}
		if (city != null) {
			if (province != null && (province.name.equals("北京市") || province.name.equals("天津市") ||
					province.name.equals("上海市") || province.name.equals("重庆市"))) {
				
			} else {
				builder.append("  " + city.name);
			}
			District district = getDistrict(cityCode, districtCode);
			if (district != null) {
				builder.append("  " + district.name);
			}
		} 
		return builder.toString();
	}

	public static class Province {
		private List<City> cities;
		public String code;
		public String name;
		
		public List<City> getCities() {
			return cities;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	public static class City {
		private Province province;
		private List<District> districts;
		private JSONArray districtsJson;
		
		public String code;
		public String name;
		
		/**
		 * Parses districtsJson on the first call, under a lock with a second null check, so
		 * concurrent callers build the list only once. Entries missing "i" or "n" are skipped, and
		 * a city without districts gets an empty list.
		 */
		public List<District> getDistricts() {
			if (districts == null) {
				synchronized (this) {
					if (districts == null) {
						districts = new ArrayList<CityRepository.District>();
						if (districtsJson != null) {
							int length = districtsJson.length();
							for (int i = 0; i < length; i++) {
								try {
									JSONObject json = districtsJson.getJSONObject(i);
									District district = new District();
									district.code = json.getString("i");
									district.name = json.getString("n");
									district.city = this;
									districts.add(district);
								} catch (JSONException e) {
								}
							}
						}
					}
				}
			}
			return districts;
		}
		
		public Province getProvince() {
			return province;
		}
		

		@Override
		public String toString() {
			return name;
		}
	}
	
	public static class District {
		private City city;

		public String code;
		public String name;
		
		public City getCity() {
			return city;
		}
		

		@Override
		public String toString() {
			return name;
		}
	}
	
}
