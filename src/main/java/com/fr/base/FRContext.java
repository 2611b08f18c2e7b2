package com.fr.base;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fr.base.dav.Env;
import com.fr.data.DatasourceManager;
import com.fr.report.script.FunctionManager;
import com.fr.web.ConfigManager;
import com.fr.web.face.FaceManager;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.schedule.ScheduleManager;

/**
 * 运行环境: 当前的Env, 日志, 语言, 默认值, 缓存目录, 以及从当前Env的资源里读出的各个配置管理器.
 */
public class FRContext {
	private static Logger logger = Logger.getLogger("com.fr");
	private static Env currentEnv = null;
	private static Locale locale = Locale.getDefault();
	private static DefaultValues defaultValues = new DefaultValues();
	private static File cacheDirectory = null;

	private static ConfigManager configManager = null;
	private static DatasourceManager datasourceManager = null;
	private static PrivilegeManager privilegeManager = null;
	private static ScheduleManager scheduleManager = null;
	private static FaceManager faceManager = null;
	private static FunctionManager functionManager = null;

	private FRContext() {
	}

	public static Logger getLogger() {
		return logger;
	}

	public static Env getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * 换了Env, 各个配置管理器都要从新的Env里重新读.
	 */
	public static synchronized void setCurrentEnv(Env env) {
		currentEnv = env;
		configManager = null;
		datasourceManager = null;
		privilegeManager = null;
		scheduleManager = null;
		faceManager = null;
		functionManager = null;
	}

	public static Locale getLocale() {
		return locale;
	}

	public static DefaultValues getDefaultValues() {
		return defaultValues;
	}

	/**
	 * 缓存目录, 放导出和邮件附件等临时文件.
	 */
	public static synchronized File getCacheDirectory() {
		if (cacheDirectory == null) {
			cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "fr_cache");
		}
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
		return cacheDirectory;
	}

	public static synchronized ConfigManager getConfigManager() {
		if (configManager == null) {
			configManager = (ConfigManager)readManager(new ConfigManager(), "config.xml");
		}
		return configManager;
	}

	public static synchronized void setConfigManager(ConfigManager manager) {
		configManager = manager;
	}

	public static synchronized DatasourceManager getDatasourceManager() {
		if (datasourceManager == null) {
			datasourceManager = (DatasourceManager)readManager(new DatasourceManager(), "datasource.xml");
		}
		return datasourceManager;
	}

	public static synchronized void setDatasourceManager(DatasourceManager manager) {
		datasourceManager = manager;
	}

	public static synchronized PrivilegeManager getPrivilegeManager() {
		if (privilegeManager == null) {
			privilegeManager = (PrivilegeManager)readManager(new PrivilegeManager(), "privilege.xml");
		}
		return privilegeManager;
	}

	public static synchronized void setPrivilegeManager(PrivilegeManager manager) {
		privilegeManager = manager;
	}

	public static synchronized ScheduleManager getScheduleManager() {
		if (scheduleManager == null) {
			scheduleManager = (ScheduleManager)readManager(new ScheduleManager(), "schedule.xml");
		}
		return scheduleManager;
	}

	public static synchronized void setScheduleManager(ScheduleManager manager) {
		scheduleManager = manager;
	}

	public static synchronized FaceManager getFaceManager() {
		if (faceManager == null) {
			faceManager = (FaceManager)readManager(new FaceManager(), "face.xml");
		}
		return faceManager;
	}

	public static synchronized void setFaceManager(FaceManager manager) {
		faceManager = manager;
	}

	public static synchronized FunctionManager getFunctionManager() {
		if (functionManager == null) {
			functionManager = (FunctionManager)readManager(new FunctionManager(), "functions.xml");
		}
		return functionManager;
	}

	public static synchronized void setFunctionManager(FunctionManager manager) {
		functionManager = manager;
	}

	/**
	 * 从当前Env的资源里读配置, 没有Env或没有这个资源时就用默认的.
	 */
	private static XMLFileManager readManager(XMLFileManager manager, String resourceName) {
		if (currentEnv == null) {
			return manager;
		}
		try {
			InputStream input = currentEnv.readResource(resourceName);
			if (input != null) {
				manager.readInputStreamXML(input);
				input.close();
			}
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Read resource: " + resourceName + ": " + exp.getMessage());
		}
		return manager;
	}
}
