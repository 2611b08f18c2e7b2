/*
 * Runs a report's paginate script with BeanShell through one static interpreter.
 * getInitBSHInterpreter creates the interpreter lazily and imports the com.fr packages that pass
 * the filter. It redoes the import only when the number of loaded packages has changed.
 * executeScript binds the report and the parameters, then evaluates the script. Any Throwable is
 * logged as a warning and not rethrown.
 */
package com.fr.report.core;

import bsh.Interpreter;
import bsh.NameSpace;

import com.fr.base.FRContext;
import com.fr.report.Report;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class BSHUtils {
	private static Interpreter bshInterpreter;
	private static int packageLength;
	
	//不要创建实例的方法
	private BSHUtils(){
		
	}
	/**
	 * 把整个初始化工作做好,这样使用的时候效率高，重用性高
	 * 
	 * @return bsh解释器实例
	 */
	public static Interpreter getInitBSHInterpreter() {
		if (bshInterpreter == null) {
			bshInterpreter = new Interpreter();
		}
		
		Package[] packages = Package.getPackages();
		// On the first call packageLength is 0, so the imports run unless no packages are loaded.
		if (packages.length == packageLength) {
			return bshInterpreter;
		}

		// 已加载的包数量变化时才重新导入
		packageLength = packages.length;
		NameSpace nameSpace = bshInterpreter.getNameSpace();
		for (int i = 0; i < packages.length; i++) {
			String packageName = packages[i].getName();
			if (packageName.startsWith("com.fr") 
					&& !packageName.startsWith("com.fr.design") 
					&& !packageName.startsWith("com.fr.cell") 
					&& !packageName.startsWith("com.fr.dialog")
					&& !packageName.startsWith("weblogic")
					&& !packageName.equals("com.fr.report.script")) {
				nameSpace.importPackage(packageName);
			}
		}

		return bshInterpreter;
	}
	
	/**
	 * 解析整个报表,执行其中的分页脚本运算过程
	 * 
	 * @param parameterMap 参数对
	 */
	public static void executeScript(Report report, Map parameterMap) {
		if(report == null) {
			return;
		}
		String executeScript = report.getPaginateScript();
		if (executeScript == null || executeScript.length() <= 0) {
			return;
		}
		
		try {
			// The class lock keeps one call's bindings and evaluation from mixing with another's
			// on the shared interpreter.
			synchronized (BSHUtils.class) {
			Interpreter interpreter = getInitBSHInterpreter();
			interpreter.set("curReport", report);

			for(Iterator enIt = parameterMap.entrySet().iterator(); enIt.hasNext(); ) {
				Map.Entry en = (Map.Entry)enIt.next();
				// Example: key "year" becomes the script variable $year. Bindings stay in the
				// shared interpreter after the call.
				interpreter.set("$" + en.getKey(), en.getValue());
			}
			
			interpreter.eval(executeScript);
			}
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
}
