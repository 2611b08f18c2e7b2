/*
 * Loads a stored report by its name parameter from the fr_semantic table, gunzips the Blob in the
 * first matching row, and turns the text into a report through SemanticDealWith. Errors are
 * logged, and an empty one-sheet WorkBook replaces any missing result, so null is never returned.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

/*
 * 根据数据库存放的模板文件来显示报表
 */
public class ViewSemanticDSReportlet implements Reportlet {

	public Report createReport(ReportletRequest reportletRequest) {
		Report newReport = null;
		// Concatenating with "" turns a missing parameter into the text "null" instead of a null
		// reference.
		String name = "" + reportletRequest.getParameter("name");
		DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
		DBTableData dbTableData = null;
		try {
			dbTableData = new DBTableData(databaseConnection, "select wzdfile from fr_semantic where name = '" + SemanticUtils.quoteSqlValue(name) + "'");
			int rowCount = dbTableData.getRowCount();
			if (rowCount > 0) {
				Object obj = dbTableData.getValueAt(0, 0);
				if (obj instanceof Blob) {
					InputStream inputS = ((Blob) obj).getBinaryStream();
					GZIPInputStream gzipInputS = new GZIPInputStream(inputS);
					ByteArrayOutputStream byteout = new ByteArrayOutputStream ();
					Utils.copyBinaryTo(gzipInputS,byteout);
					
					// The gunzipped bytes are decoded with the platform default charset.
					newReport = SemanticDealWith.createReport(new String(byteout.toByteArray()));
				}
			}
		} catch (Exception exp) {
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
		} finally {
			if (dbTableData != null) {
				try {
					// Runs in finally, so the table data is released whether the query succeeded
					// or threw.
					dbTableData.release();
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		// Reached when no row matched, the value was not a Blob, or an exception was logged.
		if (newReport == null) {
			WorkBook wBook = new WorkBook();
			WorkSheet wSheet = new WorkSheet();
			wBook.addReport(wSheet);
			newReport = wBook;
		}
		
		return newReport;
	}
}
