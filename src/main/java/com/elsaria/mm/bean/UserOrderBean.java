/*
 * Plain holder of an order's string fields and an integer take type, with no methods.
 */
package com.elsaria.mm.bean;

public class UserOrderBean {

    String name, phone, startAddress, endAddress, startTime, price, count, startCity, startDis, endCity, endDis;
    int takeType;
}
