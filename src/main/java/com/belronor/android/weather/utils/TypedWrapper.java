/*
 * Holds one value of type T in the public field v, which any caller can read or replace.
 */
package com.belronor.android.weather.utils;

public class TypedWrapper<T>{
	 public T v;
}
