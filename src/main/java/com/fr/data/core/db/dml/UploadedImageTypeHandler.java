/*
 * Binds an uploaded image as a byte array taken from its getBytes; the value must be an
 * UploadedImage.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 功能: 上传图片类型的TypeHandler
 */
public class UploadedImageTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement ps, int index, Object value)
			throws SQLException {
		UploadedImage uploadedImage = (UploadedImage)value;
		ps.setBytes(index, uploadedImage.getBytes());  
	}

}
