/*
 * Maps incoming texture file names to asset file names through a fixed chain of comparisons; a
 * name with no entry is returned unchanged.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public abstract class TextureNameMapper implements TextureNameSource {

	/**
	 * file must not be null, since equals is called on it.
	 */
	public static final String mapIconFileName(String file){
		String assetFileName = file;
		if (file.equals("poi_icon.png")){
			assetFileName = "poi_icon_file.png";
		} else if (file.equals("poi_icon_navi.png")) {
			assetFileName = "poi_icon_file_nav.png";
		}else if (file.equals("")) {
			assetFileName = "poi_icon_file_sat.png";
		}else if (file.equals("poi_icon_dark.png")) {
			assetFileName = "poi_icon_file_dark.png";	
		}else if (file.equals("NationalHighway.png")) {
			assetFileName = "national_highway.png";
		}else if (file.equals("ProvinceHighway.png")) {
			assetFileName = "province_highway.png";
		}else if (file.equals("NationalHighway_Satellite.png")) {
			assetFileName = "national_highway_sat.png";
		}else if (file.equals("ProvinceHighway_Satellite.png")) {
			assetFileName = "province_highway_sat.png";
		}else if (file.equals("National.png")) {
			assetFileName = "national.png";
		}else if (file.equals("National_Satellite.png")) {
			assetFileName = "national_sat.png";
		}else if (file.equals("Province.png")) {
			assetFileName = "province.png";
		}else if (file.equals("Province_Satellite.png")) {
			assetFileName = "province_sat.png";
		}else if (file.equals("color_texture.png")) {
			// Some targets drop the .png extension, and some entries map a name to itself, which
			// matches the pass-through result.
			assetFileName = "color_texture";
		}else if (file.equals("color_arrow_texture.png")) {
			assetFileName = "color_arrow_texture";
		}else if (file.equals("color_point_texture.png")) {
			assetFileName = "color_point_texture.png";
		}else if (file.equals("color_texture_cap.png")) {
			assetFileName = "color_texture_cap.png";
		}else if (file.equals("route_arrow_texture.png")) {
			assetFileName = "route_arrow_texture";
		}else if (file.equals("subway_station.png")) {
			assetFileName = "subway_station.png";
		}
				
		return assetFileName;
	}
}
