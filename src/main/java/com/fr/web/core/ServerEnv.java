/*
 * Serves report files from inside a web application: LocalEnv is rooted at the application's
 * WEB-INF path, and resources and reportlet templates are read as servlet-context resources under
 * WEB-INF.
 */
package com.fr.web.core;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.LocalEnv;
import com.fr.report.Report;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ReportletException;

import java.io.InputStream;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv {
	
	private ServletContext servletContext = null;
	
	/**
	 * The web application's WEB-INF path from WebUtils becomes the LocalEnv base, and the context
	 * is kept for resource lookups.
	 */
	public ServerEnv(ServletContext servletContext) {
		super( WebUtils.getWebINFPath(servletContext) );
		this.servletContext = servletContext;
	}
	
	public InputStream readResource(String name) {
        // Names are joined under /WEB-INF/resources, and lookups go through the servlet context
        // rather than the file system.
        return servletContext.getResourceAsStream( BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "resources", name}) );		
	}
	
    public boolean isTemplateReportExist(String name) throws Exception {
        if(name == null){
            return false;
        }
        // Existence is tested by opening the resource stream under /WEB-INF/reportlets and closing
        // it again at once; a null name is reported as absent.
        InputStream templateIn = servletContext.getResourceAsStream( BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", name}) );
        if(templateIn != null){
            templateIn.close();
            return true;
        }

        return false;
    }
    
    public Report readTemplateReport(String name) throws Exception, ReportletException{
        if(name == null){
            return null;
        }
        //读取指定位置的模版文件
        InputStream templateIn = servletContext.getResourceAsStream( BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", name}) );
        try {
            // The template stream is handed straight to TemplateImporter, which produces the
            // Report.
            TemplateImporter ti = new TemplateImporter(templateIn);
            return ti.generateReport();
        } catch(ReportletException e){
            // A ReportletException is rethrown as a new one carrying only the message, so its
            // cause and stack trace are not kept.
            throw new ReportletException(e.getMessage());
        }
    }
    
    public ServletContext getServletContext() {
    	return this.servletContext;
    }

}
