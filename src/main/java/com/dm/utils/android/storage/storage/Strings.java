/*
 * Loads name/value pairs from the app's assets file strings.xml into a static list and looks
 * values up by name. Init must run first, because FindValue returns "" while the list is still
 * null. Each Init call replaces the list with a fresh one.
 */
package com.dm.utils.android.storage.storage;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Strings {
	private static ArrayList<StrValue> mStrings = null;
	public class StrValue {
		public String name;
		public String value;
	}
	public static void Init(Context context) {
		mStrings = new ArrayList<StrValue>();
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("strings.xml");
			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			NodeList nodes = doc.getDocumentElement().getElementsByTagName(
					"string");
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element elem = (Element) nodes.item(i);
				String name = elem.getAttribute("name");
				if (name != null) {
					// StrValue is a non-static inner class, so a throwaway Strings instance is
					// needed just to construct it.
					StrValue val = new Strings().new StrValue();
					val.name = name;
					val.value = null;
					
					// Only the first child node is read, so the value is the text up to any nested
					// element or comment.
					Node node = elem.getFirstChild();
					if (node != null) {
						val.value = node.getNodeValue();
					}
					
					if (val.value == null) {
						val.value = "";
					}
					mStrings.add(val);
				}
			}
		} catch (Exception e) {
			// A parse or I/O failure keeps whatever entries were added before it.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String FindValue(String name) {
		String find = "";
		if (mStrings != null) {
			int size = mStrings.size();
			for (int i=0; i<size; i++) {
				StrValue val = mStrings.get(i);
				// With duplicate names the first entry wins, because the loop stops at the first
				// match.
				if (val.name.equals(name)) {
					find = mStrings.get(i).value;
					break;
				}
			}
		}
		
		return find;
	}
}
