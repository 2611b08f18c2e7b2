/*
 * Sets V_T_4_FR once at class load from property V_T in vt.properties: 1 only for "E", otherwise
 * 0, also when the resource is missing or unreadable.
 */
package com.fr.base.core.util.vt;

import com.fr.base.BaseUtils;

import java.io.InputStream;
import java.util.Properties;

public final class VT4FR{
	public static final int S = 0;
	public static final int E = 1;
	public static int V_T_4_FR;
	static {
		Properties p = new Properties();
		String versionType = "S";
		try {
			InputStream in = BaseUtils.readResource("com/fr/base/core/util/vt/vt.properties");
			p.load(in);
			versionType = p.getProperty("V_T");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ("E".equals(versionType)) {
				V_T_4_FR = 1;
			} else {
				V_T_4_FR = 0;
			}
		}
	}

}
