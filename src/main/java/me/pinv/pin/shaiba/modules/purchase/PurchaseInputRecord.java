/*
 * Holds one goods entry: source code, name, price as text, and the purchase either as a raw string
 * or as a Purchase object. Each constructor sets one of the two purchase fields, and the other
 * stays null. toJsonString turns all fields into JSON with Gson, which by default leaves null
 * fields out.
 */
package me.pinv.pin.shaiba.modules.purchase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import me.pinv.pin.network.bind.Purchase;

public class PurchaseInputRecord implements Serializable {

	/**
	 * Values for goodsSource; GOODS_SOURCE_OTHERS is 0.
	 */
	public static final int GOODS_SOURCE_OTHERS 	= 0;
	public static final int GOODS_SOURCE_TAOBAO 	= 1;
	public static final int GOODS_SOURCE_JD 		= 2;
	public static final int GOODS_SOURCE_DANGDANG 	= 3;
	public static final int GOODS_SOURCE_AMAZON 	= 4;
	public static final int GOODS_SOURCE_YIHAODIAN = 5;

	public int goodsSource;
	public String goodsName;
	public String goodsPrice;
	public String purchaseStr;
	public Purchase purchaseObj;

	public PurchaseInputRecord(int goodsSource, String goodsName, String goodsPrice, String purchaseStr) {
		this.goodsSource = goodsSource;
		this.goodsName = goodsName;
		this.goodsPrice = goodsPrice;
		this.purchaseStr = purchaseStr;
	}

	public PurchaseInputRecord(int goodsSource, String goodsName, String goodsPrice, Purchase purchaseObj) {
		this.goodsSource = goodsSource;
		this.goodsName = goodsName;
		this.goodsPrice = goodsPrice;
		this.purchaseObj = purchaseObj;
	}

	/**
	 * Builds a new Gson on every call; purchaseObj is written as a nested object.
	 */
	public String toJsonString(){
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	} 
}
