package com.jalrolix.maps.v3.services;

import java.util.ArrayList;

public class GeoServiceResult {
	private int total = 0;
	private ServiceStatus status = ServiceStatus.OK;
	private ArrayList<GeoObjItem> items = new ArrayList<GeoObjItem> ();
	/**
	 * Thêm một GeoObjItem vào kết quả
	 * @param item GeoObjItem, đối tượng địa lý thuộc lớp GeoObjItem
	 */
	public void addItem(GeoObjItem item)
	{
		// A null item is dropped silently, leaving the count unchanged.
		if (item == null ) { return; }
		this.items.add(item);
		// The total only grows to match the list size here. A larger total set earlier through
		// setTotal is kept.
		if (this.total < this.items.size()) {
			this.total = this.items.size();
		}
	}
	/**
	 * Lấy item theo số thứ tự trong danh sách kết quả 
	 * @param i int, Số thứ tự của đối tượng cần lấy
	 * @return GeoObjItem, đối tượng địa lý, hoặc null nếu số thứ tự không hợp lệ
	 */
	public final GeoObjItem getItem(int i) {
		if (i >= 0 && i < this.items.size()) 
			return this.items.get(i);
		return null;
	}
	/**
	 * Lấy tổng số phần tử trong GeoServiceResult
	 * @return int, Tổng số phần tử
	 */
	public int getItemSize() {
		return this.items.size();
	}
	/**
	 * Lấy các item trong danh sách kết quả
	 * @return ArrayList<GeoObjItem>, Danh sách đối tượng địa lý
	 */
	public final ArrayList<GeoObjItem> getItems() {
		return items;
	}
	/**
	 * Lấy trạng thái của GeoService
	 * @return ServiceStatus, trạng thái lấy địa chỉ đối tượng địa lý
	 */
	public ServiceStatus getStatus() {
		return status;
	}
	/**
	 * Lấy tổng số kết quả của GeoService
	 * @return int, tổng số kết quả
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<GeoObjItem> items) {
		// The list is replaced, not copied, and total is not recomputed, so getTotal may no longer
		// match getItemSize.
		this.items = items;
	}
	/**
	 * @param status ServiceStatus, trạng thái GeoServiceResult
	 */
	public void setStatus(ServiceStatus status) {
		this.status = status;
	}
	/**
	 * @param status int, trạng thái GeoServiceResult
	 */
	public void setStatus(int status) {
		// An unknown int maps to UNKNOWN_ERROR via ServiceStatus.toStatus.
		this.status = ServiceStatus.toStatus(status);
	}
	/**
	 * @param total int, tổng số kết quả của GeoServiceResult
	 */
	public void setTotal(int total) {
		this.total = total;
	}	
}
