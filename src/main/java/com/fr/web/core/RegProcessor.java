/*
 * Handles the registration requests of the web server. dealWithRequest reads the "op" parameter
 * and sends it to one of five actions: show the registration page, render the form fragment,
 * return an encrypted file of machine and request details, or print a fixed success or failure
 * message. openRegPage looks in the current environment for a license resource before it picks
 * between a notice and the template form. regOnIntranet encrypts its text with a Key deserialized
 * from a classpath resource. crypt is a separate helper that runs a stream through a cipher one
 * block at a time.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.dav.Env;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.ConfigManager;
import com.fr.web.core.html.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegProcessor {
	private RegProcessor() {
	}
	
	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String op = req.getParameter("op");
    	// With no op the method returns without writing anything, and an op that matches no branch
    	// also leaves the response empty.
    	if (op == null) {
    		return;
    	} else {
    		// Lowercasing makes the match case-insensitive, so "REG_Load" still reaches
    		// loadRegPane.
    		op = op.toLowerCase();
    	}
    	if ("reg".equals(op)) {
    		openRegPage(req, res);
    	} else if ("reg_load".equals(op)) {
    		loadRegPane(req, res);
    	} else if ("reg_intranet".equals(op)) {
    	    regOnIntranet(req, res);
    	} else if ("reg_successfully".equals(op)) {
    		PrintWriter writer = WebUtils.createPrintWriter(res);
    		writer.println("Registration successfully! please restart your server!");
    		writer.flush();
    		writer.close();
    	} else if ("reg_failed".equals(op)) {
    		PrintWriter writer = WebUtils.createPrintWriter(res);
    		writer.println("Registration failed! please contact finereport!");
    		writer.flush();
    		writer.close();
    	}
    }
    
    private static void openRegPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Env currentEnv = FRContext.getCurrentEnv();
        
        InputStream inputStream = null;
        // With no current environment the stream stays null, so the registration form is shown
        // instead of the notice.
        if (currentEnv != null) {
	        inputStream = currentEnv.readResource("FineReport.lic");
        }
        
        ConfigManager configManager = FRContext.getConfigManager();
        
        PrintWriter writer = WebUtils.createPrintWriter(res, configManager.getServerCharset());
        if (inputStream != null) {
            writer.println("This FineReport has been registered!");
        } else {
            Map map = WebUtils.createTemplateMap(req);
            map.put("charset", configManager.getServerCharset());
            
            ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/reg.html", writer, map);
        }
        writer.flush();
        writer.close();
    }
	
	private static void loadRegPane(HttpServletRequest req, HttpServletResponse res) throws IOException {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		Tag pwTag = HTMLWriterUtils.writeRegForm(req);
		// When writeRegForm returns null, nothing is written and the writer is only flushed and
		// closed below.
		if (pwTag != null) {
			pwTag.writeHtml(writer);
			writer.flush();
			writer.close();
		}
		writer.flush();
        writer.close();
	}
	
	private static void regOnIntranet(HttpServletRequest req, HttpServletResponse res) throws Exception {
		StringBuffer stringBuffer = new StringBuffer();
		
		String projectName = WebUtils.getHTTPRequestParameter(req, "projectName"); 
		String companyName = WebUtils.getHTTPRequestParameter(req, "companyName"); 
		String concurrency = WebUtils.getHTTPRequestParameter(req, "concurrency");
		
		stringBuffer.append("projectName=" + projectName).append("\n");
		stringBuffer.append("companyName=" + companyName).append("\n");
		stringBuffer.append("concurrency=" + concurrency).append("\n");
		stringBuffer.append("version=" + Consts.getVersion()).append("\n");
		stringBuffer.append("macaddress=" + BaseCoreUtils.getMacAddress()).append("\n");
		stringBuffer.append("vt4=" + VT4FR.V_T_4_FR).append("\n");

		// Headers are set before the output stream is used, because they can't change once the
		// body is committed; the attachment disposition makes browsers save the encrypted bytes as
		// a file.
		res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=180");
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");
        try { 
	        // The resource must hold a serialized Key object; any read or cast failure lands in
	        // the catch below.
	        ObjectInputStream keyIn = new ObjectInputStream(BaseUtils.readResource("/com/fr/base/core/project/secret.key"));
            Key key = (Key) keyIn.readObject();
            keyIn.close();
            
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			// Closing the CipherOutputStream runs the cipher's final step, so the last padded
			// block is written only on close.
			CipherOutputStream out = new CipherOutputStream(res.getOutputStream(), cipher);
		    out.write(stringBuffer.toString().getBytes("UTF-8"));
		    out.flush();
		    out.close();
        } catch (Exception e) {
        	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
	}
	
	public static void crypt(InputStream in, OutputStream out, Cipher cipher) throws IOException, GeneralSecurityException {
		int blockSize = cipher.getBlockSize();
		int outputSize = cipher.getOutputSize(blockSize);
		byte[] inBytes = new byte[blockSize];
		byte[] outBytes = new byte[outputSize];

		int inLength = 0;
		boolean more = true;
		// Full blocks go through update, and the first read that returns fewer than blockSize
		// bytes ends the loop. With a 16-byte block and 40 input bytes, the reads give 16, 16 and
		// 8, so two updates run and doFinal gets the last 8.
		while (more) {
			inLength = in.read(inBytes);
			if (inLength == blockSize) {
				int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
				out.write(outBytes, 0, outLength);
			} else {
				more = false;
			}
		}
		// If the input is an exact multiple of the block size, the last read returns -1, so
		// doFinal() with no input finishes the cipher.
		if (inLength > 0) {
			outBytes = cipher.doFinal(inBytes, 0, inLength);
		} else {
			outBytes = cipher.doFinal();
		}
		out.write(outBytes);

	}
}
