/*
 * Describes one administrative area: id, level, code, name, bounding box, color index, and its
 * outline as one or more encoded path strings. The strings in paths are the source data.
 * getCoordinates decodes them on its first call into one LatLng list per path and caches that
 * result, so AdminService's background task can pay the decoding cost once. addPath and setPaths
 * leave the cache alone, so all paths must be in place before the first getCoordinates call.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.maps.v3.util.MapUtils;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class AdminItem {

	private String id;
	private AdminLevelType level;
	private String code;
	private String name;
	private List<String> paths;
	/**
	 * Decoded cache of paths. Null means not yet decoded, and setCoordinates can replace it
	 * without touching paths.
	 */
	private List<List<LatLng>> coordinates;
	private LatLngBounds bound;
	private int colorIndex;

	public AdminItem() {
	}

	/**
	 * Add new polygon string
	 */
	public void addPath(String path) {
		// Null strings are skipped and the list is created on the first add, so paths stays null
		// until a real path arrives.
		if (null == path)
			return;
		if (null == paths) {
			paths = new ArrayList<>();
		}
		paths.add(path);
	}

	public LatLngBounds getBound() {
		return bound;
	}

	public String getCode() {
		return code;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public List<List<LatLng>> getCoordinates() {
		// Decodes in index order, so coordinates.get(i) matches getPath(i). With no paths the
		// cache becomes an empty list rather than null.
		if (null == coordinates) {
			coordinates = new ArrayList<List<LatLng>>();
			if (null != paths) {
				for (int i = 0; i < paths.size(); i++) {
					coordinates.add(MapUtils.decodePoints(paths.get(i), 1));
				}
			}
		}
		return coordinates;
	}

	public String getId() {
		return id;
	}

	public AdminLevelType getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	/**
	 * Get polygon string by index
	 * 
	 * @param index
	 *            (<b>0</b>: <i>first</i>)
	 */
	public String getPath(int index) {
		// Checking through getPathTotal means a null paths list returns null for every index. With
		// two paths, index 2 also returns null.
		if ((index < 0) || (index >= getPathTotal()))
			return null;
		return paths.get(index);
	}

	/**
	 * Get count of polygon
	 */
	public int getPathTotal() {
		return (null != paths) ? paths.size() : 0;
	}

	/**
	 * Get all paths
	 */
	public List<String> getPaths() {
		return paths;
	}

	public void setBound(LatLngBounds bound) {
		this.bound = bound;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setCoordinates(List<List<LatLng>> coordinates) {
		this.coordinates = coordinates;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(AdminLevelType level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}

	@Override
	public String toString() {
		return "AdminItem [id=" + id + ", level=" + level + ", code=" + code + ", name=" + name + ", paths=" + paths
				+ ", boundary=" + bound + ", colorIndex=" + colorIndex + "]";
	}

	public AdminItem(String id, AdminLevelType level, String code, String name, ArrayList<String> paths,
                     LatLngBounds bound, int colorIndex) {
		this.id = id;
		this.level = level;
		this.code = code;
		this.name = name;
		this.paths = paths;
		this.bound = bound;
		this.colorIndex = colorIndex;
	}

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
