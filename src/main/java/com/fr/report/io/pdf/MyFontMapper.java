package com.fr.report.io.pdf;

import com.fr.base.FRContext;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Maps the report's AWT fonts to PDF fonts.
 * A font whose file was found in the scanned font directories is used itself; TrueType and
 * OpenType files are used with Identity-H, so any Unicode text, CJK included, keeps its glyphs.
 * A font with no file goes to defaultFont when one is set (PDFExporter sets an Asian CID font for
 * CJK locales when iText can create one), else to a scanned font that holds CJK glyphs, else to
 * the built-in Helvetica/Times/Courier that DefaultFontMapper picks.
 */
public class MyFontMapper extends DefaultFontMapper {

	/**
	 * This field is shared by every mapper. Setting it routes all fonts without a file to it,
	 * ahead of the CJK search.
	 */
	public static BaseFont defaultFont = null;

	private BaseFont cjkFont = null;
	private boolean cjkFontSearched = false;

	public int insertDirectory(String dir) {
		int count = super.insertDirectory(dir);
		Iterator it = getMapper().values().iterator();
		while (it.hasNext()) {
			BaseFontParameters p = (BaseFontParameters)it.next();
			String fileName = p.fontName.toLowerCase();
			// A ".ttc," name is one face of a font collection, written as the file name, a comma
			// and the face index.
			if (fileName.endsWith(".ttf") || fileName.endsWith(".otf") || fileName.indexOf(".ttc,") >= 0) {
				p.encoding = BaseFont.IDENTITY_H;
			}
		}
		// A new directory may hold a CJK font.
		if (count > 0) {
			cjkFontSearched = false;
		}
		return count;
	}

	public BaseFont awtToPdf(Font font) {
		// The font is looked up by face name first, then by family name.
		BaseFontParameters p = getBaseFontParameters(font.getFontName());
		if (p == null) {
			p = getBaseFontParameters(font.getName());
		}
		if (p != null) {
			try {
				return BaseFont.createFont(p.fontName, p.encoding, p.embedded, p.cached, p.ttfAfm, p.pfb);
			} catch (Exception e) {
				// A font file iText cannot open is logged, and the font falls through to the
				// defaults below.
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		if (defaultFont != null) {
			return defaultFont;
		}
		BaseFont cjk = getCJKFont();
		if (cjk != null) {
			return cjk;
		}
		return super.awtToPdf(font);
	}

	/**
	 * The first scanned Unicode font that has the CJK ideograph U+4E00 and the Latin letters, looked up once.
	 */
	private synchronized BaseFont getCJKFont() {
		if (!cjkFontSearched) {
			cjkFontSearched = true;
			cjkFont = null;
			Iterator it = getMapper().values().iterator();
			while (it.hasNext() && cjkFont == null) {
				BaseFontParameters p = (BaseFontParameters)it.next();
				// Only the entries insertDirectory switched to Identity-H are tried. They follow
				// the iteration order of the mapper.
				if (!BaseFont.IDENTITY_H.equals(p.encoding)) {
					continue;
				}
				try {
					BaseFont bf = BaseFont.createFont(p.fontName, p.encoding, p.embedded, p.cached, p.ttfAfm, p.pfb);
					if (bf.charExists(0x4E00) && bf.charExists('A')) {
						cjkFont = bf;
					}
				} catch (Exception e) {
					// a font iText cannot read is skipped
				}
			}
		}
		return cjkFont;
	}
}
