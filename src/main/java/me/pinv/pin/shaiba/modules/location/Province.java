package me.pinv.pin.shaiba.modules.location;

/**
 * 省实体
 */
public class Province extends Area {

}
