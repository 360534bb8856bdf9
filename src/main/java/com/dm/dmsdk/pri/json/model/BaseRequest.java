/*
 * Generic envelope that pairs one BaseHeader with a list of T items; toString embeds the output of
 * both objects' own toString.
 */
package com.dm.dmsdk.pri.json.model;

import java.util.ArrayList;

public class BaseRequest<T> {
	public BaseHeader header;//头部
	public ArrayList<T> data;//数据
	@Override
	public String toString() {
		return "BaseRequest [header=" + header + ", data=" + data + "]";
	}
	
}
