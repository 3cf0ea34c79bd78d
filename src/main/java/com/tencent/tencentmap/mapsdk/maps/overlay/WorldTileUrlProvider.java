/*
 * Lazily created singleton that builds tile URLs from a fixed base address; getTileUrl flips y and
 * drops one zoom level before formatting.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class WorldTileUrlProvider implements TileUrlProvider {

	private final String baseUrl = "https://tiles.example/worldtiles";
	private static volatile WorldTileUrlProvider instance; 
	
	public static WorldTileUrlProvider getInstance() {
		if(instance == null) {
			synchronized (WorldTileUrlProvider.class) {
				if(instance == null) {
					instance = new WorldTileUrlProvider();
				}
			}
		}
		return instance;
	}
	
	public WorldTileUrlProvider() { }
	
	public String buildUrl(int x, int y, int z) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl).append("/x=").append(x).append("&y=").append(y).append("&z=").append(z).append("&scale=2");
		return sb.toString();
	}
	
	@Override
	public String getTileUrl(int x, int y, int z) {
		// Example: z = 3 gives size 4, so y = 1 becomes 4 - 1 - 1 = 2 and the URL carries z = 2;
		// at z = 0, size truncates to 0 and y becomes -1 - y.
		int size = (int) Math.pow(2, z - 1);		
		return buildUrl(x, size -1 - y, z - 1);
	}

}
