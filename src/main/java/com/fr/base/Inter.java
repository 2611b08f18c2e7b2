/*
 * Looks up localized strings in one resource bundle, loaded once in the static initializer for
 * FRContext's locale. If loading throws, a fallback bundle is used that returns every key as its
 * own value.
 */
package com.fr.base;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 在主资源文件里面找字符串的公有类。
 */

public class Inter {

	private static ResourceBundle fr;

	static {
		Locale locale = FRContext.getLocale();
		try {
			fr = ResourceBundle.getBundle("com/fr/base/locale/fr", locale);
			fr = ResourceBundle.getBundle("com/fr/base/locale/fr", locale, Inter.class.getClassLoader());
		} catch (Throwable e) {
			e.printStackTrace();
			// With the fallback, getLocText("FRFont-bold") returns "FRFont-bold", and getKeys
			// reports no keys.
			fr = new ResourceBundle() {
				
				protected Object handleGetObject(String key) {
					return key;
				}
				
				public Enumeration getKeys() {
					return new Enumeration() {

						public boolean hasMoreElements() {
							return false;
						}

						public Object nextElement() {
							return null;
						}
					};
				}
			};
		}
	}	
	
  /**
    * 在主资源文件里找key所对应的value
    * @param key 参数
    * @return 一个国际化的字符串
    */
	public static String getLocText(String key) {
		// With a loaded bundle, a key it lacks makes getString throw MissingResourceException.
		return fr.getString(key);
	}

}
