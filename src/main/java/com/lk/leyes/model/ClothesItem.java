/*
 * Holds one clothing item of a laundry order as plain string properties, any of which may be null.
 * A no-argument constructor plus getters and setters let bean-based JSON mapping fill it.
 * Numeric-looking values such as number, amount and totalPrice are kept as text exactly as
 * received, so any arithmetic or comparison must parse them first. toString lists every field for
 * logging.
 */
package com.lk.leyes.model;

/**
 * 类描述：洗衣订单详情中的一件衣物（washStatusDesc的一项）
 * <br>amount为"0"时不显示数量
 */
public class ClothesItem {
	private String clothesId;
	private String clothesName;
	private String number;
	private String unit;
	/**
	 * washStatus and washStatusCode are separate properties; nothing here keeps them consistent
	 * with each other.
	 */
	private String washStatus;
	private String washStatusCode;
	private String amount;
	private String size;
	private String totalPrice;

	public ClothesItem() {
	}

	public String getClothesId() {
		return clothesId;
	}

	public void setClothesId(String clothesId) {
		this.clothesId = clothesId;
	}

	public String getClothesName() {
		return clothesName;
	}

	public void setClothesName(String clothesName) {
		this.clothesName = clothesName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWashStatus() {
		return washStatus;
	}

	public void setWashStatus(String washStatus) {
		this.washStatus = washStatus;
	}

	public String getWashStatusCode() {
		return washStatusCode;
	}

	public void setWashStatusCode(String washStatusCode) {
		this.washStatusCode = washStatusCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Override
	public String toString() {
		// Null fields print as "null" through string concatenation.
		return "ClothesItem [clothesId=" + clothesId + ", clothesName=" + clothesName + ", number=" + number
				+ ", unit=" + unit + ", washStatus=" + washStatus + ", washStatusCode=" + washStatusCode
				+ ", amount=" + amount + ", size=" + size + ", totalPrice=" + totalPrice + "]";
	}
}
