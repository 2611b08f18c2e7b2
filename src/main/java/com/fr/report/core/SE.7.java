package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;
import com.fr.report.WorkSheetAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.JavaScriptImpl;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

// Converts a worksheet into a report by boxing its cells into rows and columns.
public final class SE {

	private Calculator calculator;

	private Boxer2D boxer2D;

	private abstract static class Box {
		BoxR box_row;
		BoxC box_column;
		CellElement cellElement;
		Box(BoxR box_row, BoxC box_column) {
			this.box_row = box_row;
			this.box_column = box_column;
		}

		/**
		 * Return the new column of this box.
		 */
		public int getColumn() {
			return box_column.i;
		}

		/**
		 * Return the new row of this box.
		 */
		public int getRow() {
			return box_row.i;
		}

		/**
		 * Return the row span of this box.
		 */
		public abstract int getRowSpan();

		/**
		 * Return the column span of this box.
		 */
		public abstract int getColumnSpan();

		/**
		 * Return the CE this box is located at.
		 */
		public abstract CE location_tar();

		/**
		 * Return the CellElement against the column and row in this box.
		 */
		public abstract CellElement baseCellElement(int column, int row);

		public abstract Object cc_box_cv();

		public String toString() {
			return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
		}
	}

	private static final class BoxC {
		/**
		 * The new column index.
		 */
		int i = 0;
		/**
		 * The original column index.
		 */
		int oi = 0;

		BoxC(int oi, int i) {
			this.oi = oi;
			this.i = i;
		}

		public String toString() {

			return "COL:[" + oi + "->" + i + "]";
		}
	}

	/**
	 * to2D places boxes by BoxR.i and BoxC.i, while toReport reads row heights, column widths and
	 * the oi lists by list position. Both only line up if list position equals the new index.
	 */
	private final class Boxer2D {
		final List rows;
		final List columns;

		/**
		 * Lays the boxes out in a 2D array (a box or null per position), turns
		 * them into the cell elements of a new sheet and paginates it.
		 */
		private Report toReport(WorkSheet original_ws, boolean returnForm, boolean removeFormAttr, boolean convertFormula) {
			Box[][] box2d = to2D();

			int height = rows.size();
			int width = columns.size();

			// Indexed by original row and column, so it must be sized from the original sheet, not
			// the boxed one.
			byte[][] extendable2D = new byte[original_ws.getRowCount()][original_ws.getColumnCount()];
			Iterator cellIt = original_ws.cellIterator();
			while(cellIt.hasNext()) {
				CellElement ce = (CellElement)cellIt.next();
				extendable2D[ce.getRow()][ce.getColumn()] = ce.getCellExpandAttr().getExtendable();
			}
			WorkSheet res_report;
			try {
				res_report = original_ws.cloneWithoutCell(height, width);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
			// Add the ExTool.
			calculator.setAttribute(ExTool.TAG, ex_tool);
			// Add the cell element.
			for (int ri = 0; ri < box2d.length; ri ++) {
				Box[] box1d = box2d[ri];
				for (int ci = 0; ci < box1d.length; ci ++) {
					// Called for every position, including null ones. Positions that yield no cell
					// are skipped.
					CellElement ce = box2CellElement(box1d[ci], box2d,extendable2D, height, width, removeFormAttr);
					if(ce != null) {
						if(convertFormula && ce.getValue() instanceof Formula) {
							Box box = box1d[ci];
							CE box_ce = box.location_tar();
							CellElement box_cellElement = box_ce.be_from.get_ce_from();
							
							
							Object box_cv = box_cellElement.getValue();
							if(box_cv instanceof Formula
									&& ((Formula)box_cv).isReserveInWeb()) {
								((Formula)ce.getValue()).setContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ((Formula)box_cv).getContent().substring(1)));
							}
						}
						res_report.addCellElement(ce, false);
					}
				}
			}
			// floating elements transfered.
			Iterator oriFlotIt = res_report.floatIterator();
			while(oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();
				flotEl.setColumn(fresh_column_index(flotEl.getColumn(), true));
				flotEl.setRow(fresh_row_index(flotEl.getRow(), true));
				//ChartPainter deal
				Object fv = flotEl.getValue();
				if(fv instanceof ChartPainter){
					flotEl.setValue(dealWithChartPainter(null,(ChartPainter)fv));
				}
			}

			// rows height.
			int len = rows.size();
			// Each new row takes the height of the original row it came from, so repeated rows
			// repeat that height.
			for (int i = 0; i < len; i ++) {
				BoxR boxr = (BoxR) rows.get(i);
				res_report.setRowHeight(i, original_ws.getRowHeight(boxr.oi));
			}
			// columns width.
			int len1 = columns.size();
			for (int i = 0; i < len1; i ++) {
				BoxC boxc = (BoxC)columns.get(i);
				res_report.setColumnWidth(i, original_ws.getColumnWidth(boxc.oi));
			}
			// The calculator points at the new sheet before post fix, the column break and
			// header/footer evaluation run.
			calculator.setCurrentReport(res_report);
			// Post fix.
			Iterator ceIt = res_report.cellIterator();
			while(ceIt.hasNext()) {
				postfix((CellElement)ceIt.next());
			}
			//分栏什么的处理
			res_report=makeColumnBreak(res_report);
			dealWithHeaderFooter(res_report);
			CellElement cellElement = null;
			boolean hasShrinkAttr = false;
			Iterator cellIterator = res_report.cellIterator();
			while(cellIterator.hasNext()) {
				cellElement = (CellElement)cellIterator.next();
				if(cellElement != null && cellElement.getCellGUIAttr() != null && (cellElement.getCellGUIAttr().getAutoAdjustRowHeight() != 0) ) {
					hasShrinkAttr = true;
					break;
				}
			}
			// Rows shrink when the report setting asks for it or when any cell has a nonzero
			// auto-adjust row height.
			if(res_report.getReportSettings().isShrinkRowHeightToFitContent() || hasShrinkAttr) {
				res_report.shrinkToFitRowHeight();
			}
			
			res_report.recalculateCellCase();
	 		
			PaginateReport paginateReport = new PaginateReport(res_report);
			
			// original row oi to new row oi
	 		IntList oiRowIntList = paginateReport.getRowOIIntList();
	 		int len2 = boxer2D.rows.size();
	 		for (int i = 0; i < len2; i ++) {
	 			BoxR boxR = (BoxR)boxer2D.rows.get(i);
	 			oiRowIntList.add(boxR.oi);
	 		}
	 		// original column oi to new column oi
	 		IntList oiColumnIntList = paginateReport.getColumnOIIntList();
	 		int len3 = boxer2D.columns.size();
	 		for (int i = 0; i < len3; i ++) {
	 			BoxC boxC = (BoxC)boxer2D.columns.get(i);
	 			oiColumnIntList.add(boxC.oi);
	 		}
			
			
			if(returnForm){
				ReportWriteAttr reportWriteAtr = paginateReport.getReportWriteAttr();
				if(reportWriteAtr != null) {
					NameJavaScriptGroup nameHyperlinkGroup = reportWriteAtr.getLinks();
					if(nameHyperlinkGroup != null) {
						for(int index = 0; index < nameHyperlinkGroup.size(); index ++) {
							JavaScript javaScript = nameHyperlinkGroup.getNameHyperlink(index).getJavaScript();
							Parameter[] parameters = null;
							if (javaScript instanceof ReportletHyperlink) {
								parameters = ((ReportletHyperlink)javaScript).getParameters();
							} else if (javaScript instanceof WebHyperlink) {
								parameters = ((WebHyperlink)javaScript).getParameters();
							} else if (javaScript instanceof JavaScriptImpl) {
								parameters = ((JavaScriptImpl)javaScript).getParameters();
							}
							
							if(parameters != null) {
								for(int i = 0; i < parameters.length; i ++) {
									Parameter p = parameters[i];
									int type = p.getType();
									// Parameters of type 10 are cleared to an empty string. Those
									// of type 7 must hold a Formula, which is evaluated at cell
									// 0,0.
									if (type == 10) {
										p.setValue("");
									} else if (type == 7) {
										Formula reportletFormula = (Formula)p.getValue();
										reportletFormula.setResult(ScriptUtils.executeFormula(calculator, reportletFormula, ColumnRow.valueOf(0, 0)));
									}
								}
							}
						}
					}
				}
				
				return new Form(paginateReport);
			}
			
			
			// Only the non-form result caches its cell elements.
			res_report.cacheCellElement();
			return paginateReport;
		}

		/**
		 * Evaluates the formula elements in the headers and footers of every page type.
		 */
		private void dealWithHeaderFooter(Report res_report){
			if(res_report == null){
				return ;
			}
			// Page types 0 to 4 inclusive are all evaluated.
			for(int reportPageType = 0; reportPageType <= 4; reportPageType ++) {
				//先处理报表页眉		
				if(res_report.getHeader(reportPageType) != null){
					ReportHF reportHF = res_report.getHeader(reportPageType);
					//left
					for (int i = 0; i < reportHF.getLeftList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getLeftList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//center
					for (int i = 0; i < reportHF.getCenterList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getCenterList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//right
					for (int i = 0; i < reportHF.getRightList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getRightList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
				}
				//再处理报表页脚
				if(res_report.getFooter(reportPageType) != null){
					ReportHF reportHF = res_report.getFooter(reportPageType);
					//left
					for (int i = 0; i < reportHF.getLeftList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getLeftList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//center
					for (int i = 0; i < reportHF.getCenterList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getCenterList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//right
					for (int i = 0; i < reportHF.getRightList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getRightList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
				}
			}
		}
		
		private void dealWithFormulaHFElement(FormulaHFElement formulaHFElement){
			if(formulaHFElement == null){
				return ;
			}
			String content = formulaHFElement.getFormulaContent();
			// At most one leading "=" is dropped before evaluation.
			if(content.startsWith("=")){
			     content = content.substring(1);
			}
				
			// A failed evaluation is logged and leaves the text as an empty string. A null result
			// leaves the existing text unchanged.
			Object result = "" ;
			try {
				result = calculator.eval(content);
			} catch (Exception e) {
				String message = "error happens at calculating Report Header\n"
						+ "formula expression is "
						+ content
						+ "\nerror message is " + e.getMessage();
				FRContext.getLogger().log(Level.WARNING, message);
				e.printStackTrace();
			}
			if (result != null) {
				formulaHFElement.setText(result.toString());
			}
		}
		
		private WorkSheet makeColumnBreak(WorkSheet res_report) {
			// Direction 2 leaves the sheet untouched. 0 folds a row range into side-by-side column
			// groups, and 1 folds a column range into stacked row groups.
			if(res_report.getWorkSheetAttr() != null && res_report.getWorkSheetAttr().getDirection() != 2) {
				WorkSheetAttr workSheetAttr = res_report.getWorkSheetAttr();
				int startIndex = -1;
				int endIndex = -1;
				IntList copyInts = new IntList();
				int divideCount = -1;
				
				//拓展竖向分栏
				if(workSheetAttr.getDirection() == 0) {
					// indexsToCopy is a comma list of 1-based original rows. Every new row boxed
					// from such a row is collected. The scan starts at list position oi - 1, so
					// matches before that position are missed.
					if(workSheetAttr.getIndexsToCopy().length() > 0){
						IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
						for(int i = 0; i < originList.size(); i++){
							if(originList.get(i) > 0){
								for(int k = originList.get(i) - 1, len = rows.size(); k < len; k ++) {
									BoxR boxR = (BoxR) rows.get(k);
									if(boxR.oi == originList.get(i) - 1) {
										copyInts.add(boxR.i);
									}
								}
							}
						}
					}
					if(workSheetAttr.getStartIndex() > -1){
						startIndex = fresh_row_index(workSheetAttr.getStartIndex(), true);
					}else{
						startIndex = 0;
					}
					if(workSheetAttr.getEndIndex() > -1){
						endIndex = fresh_row_index(workSheetAttr.getEndIndex(), false);
					}else{
						endIndex = res_report.getRowCount() - 1;
					}	
	
					int lastColumn = res_report.getColumnCount();
					// A positive maxCount is taken as rows per group and wins over count.
					// Otherwise count is the number of groups: with startIndex 0, endIndex 9 and
					// count 3, divideCount is 9 / 3 + 1 = 4.
					if(workSheetAttr.getMaxCount() > 0){
						divideCount = workSheetAttr.getMaxCount();
					}else if(workSheetAttr.getCount() > 0){
						divideCount = (endIndex - startIndex)/workSheetAttr.getCount() + 1;
					}
					// Number of column groups. The last one may be partial: with startIndex 0,
					// endIndex 9 and divideCount 4, this is 9 / 4 + 1 = 3.
					int length = (endIndex - startIndex)/divideCount + 1;
					if(divideCount > 0){
						WorkSheet newSheet;
						try {
							newSheet = res_report.cloneWithoutCell();
						} catch (CloneNotSupportedException ce) {
							newSheet = new WorkSheet();
							FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
						}
						// Groups 1 to length - 1 repeat the column widths of the source. Group 0
						// keeps the widths taken over by the clone.
						for(int c = 1; c < length; c ++) {
							for(int i = 0; i < lastColumn; i ++){
								newSheet.setColumnWidth(i + c * lastColumn, res_report.getColumnWidth(i));
							}
						}
						
						Iterator ceIt = res_report.cellIterator();
						while(ceIt.hasNext()) {
							CellElement ce = (CellElement) ceIt.next();
							
							// Rows above the range stay where they are. Rows in copyInts are
							// instead repeated once per group, at the same row.
							if(ce.getRow() < startIndex){
								if(copyInts.contain(ce.getRow())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + k * lastColumn, ce.getRow()); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									newSheet.addCellElement(ce);
								}
							}
							if(ce.getRow() >= startIndex && ce.getRow() <= endIndex){
	                            // Each row in the range moves into column group (row - startIndex)
	                            // / divideCount, shifted by that many times lastColumn. Its row
	                            // becomes startIndex + (row - startIndex) % divideCount. With
	                            // startIndex 2 and divideCount 4, row 7 goes to group 1 and row 3.
	                            CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + (ce.getRow() - startIndex)/divideCount * lastColumn, 
	                                startIndex + (ce.getRow() - startIndex) % divideCount);
	                            newSheet.addCellElement(tmpCell);
							}
							if(ce.getRow() > endIndex){
								// Rows after the range move up to sit right below the first group.
								// With startIndex 2, endIndex 11 and divideCount 4, row 12 becomes
								// 12 - 11 - 1 + 2 + 4 = 6.
								newSheet.setRowHeight(ce.getRow() - endIndex - 1 + startIndex + divideCount, res_report.getRowHeight(ce.getRow()));
								if(copyInts.contain(ce.getRow())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + k * lastColumn, ce.getRow() - endIndex - 1 + startIndex + divideCount);
										newSheet.addCellElement(tmpCell);
									}
								}else{
									CellElement tmpCell = ce.deriveCellElement(ce.getColumn(), ce.getRow() - endIndex - 1 + startIndex + divideCount); 
									newSheet.addCellElement(tmpCell);
								}
							}
						}
						// A partial last group is padded only when blanks are shown. With 10 rows
						// and divideCount 4, 10 % 4 = 2, so slots 2 and 3 of the last group are
						// filled.
						if((endIndex - startIndex + 1) % divideCount != 0){
							if(workSheetAttr.isShowBlank()){
								for(int c = 0; c < lastColumn; c ++) {
									CellElement exampleCell;
									try {
										if(res_report.getCellElement(c,endIndex) == null){
											continue;
										}
										// The filler is a copy of the cell on row endIndex in the
										// same column, with its value cleared. Columns with no
										// cell there get no filler.
										exampleCell = (CellElement) res_report.getCellElement(c,endIndex).clone();
										exampleCell.setValue(null);
									} catch (CloneNotSupportedException ce) {
										exampleCell = new CellElement();
										FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
									}
	
									for(int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i ++){
										newSheet.addCellElement(exampleCell.deriveCellElement(c + (length - 1) * lastColumn, i + startIndex));
									}
								}
							}
						}
						res_report = newSheet;
					}
				}else if(workSheetAttr.getDirection() == 1){
					if(workSheetAttr.getIndexsToCopy().length() > 0){
						IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
						for(int i = 0; i < originList.size(); i++){
							if(originList.get(i) > 0){
								for(int k = originList.get(i) - 1, len = columns.size(); k < len; k ++) {
									BoxC boxC = (BoxC) columns.get(k);
									if(boxC.oi == originList.get(i) - 1) {
										copyInts.add(boxC.i);
									}
								}
							}
						}	
					}
					
					
					if(workSheetAttr.getStartIndex() > -1){
						startIndex = fresh_column_index(workSheetAttr.getStartIndex(), true);
					}else{
						startIndex = 0;
					}
					if(workSheetAttr.getEndIndex() > -1){
						endIndex = fresh_column_index(workSheetAttr.getEndIndex(), false);
					}else{
						endIndex = res_report.getColumnCount() - 1;
					}	
	
					int lastRow = res_report.getRowCount();
					if(workSheetAttr.getMaxCount() > 0){
						divideCount = workSheetAttr.getMaxCount();
					}else if(workSheetAttr.getCount() > 0){
						divideCount = (endIndex - startIndex)/workSheetAttr.getCount() + 1;
					}
					int length = (endIndex - startIndex)/divideCount + 1;
					if(divideCount > 0){
						WorkSheet newSheet;
						try {
							newSheet = res_report.cloneWithoutCell();
						} catch (CloneNotSupportedException ce) {
							newSheet = new WorkSheet();
							FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
						}
						for(int c = 1; c < length; c ++) {
							for(int i = 0; i < lastRow; i ++){
								newSheet.setRowHeight(i + c * lastRow, res_report.getRowHeight(i));
							}
						}	
						
						Iterator ceIt = res_report.cellIterator();
						while(ceIt.hasNext()) {
							CellElement ce = (CellElement) ceIt.next();
							
							if(ce.getColumn() < startIndex){
								if(copyInts.contain(ce.getColumn())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn(), ce.getRow() + k * lastRow); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									newSheet.addCellElement(ce);
								}
							}
							if(ce.getColumn() >= startIndex && ce.getColumn() <= endIndex){
	                          CellElement tmpCell = ce.deriveCellElement(startIndex + (ce.getColumn() - startIndex)%divideCount ,
	                              ce.getRow() + (ce.getColumn() - startIndex)/divideCount * lastRow);
	                          newSheet.addCellElement(tmpCell);
								
								
							}
							if(ce.getColumn() > endIndex){
								newSheet.setColumnWidth(ce.getColumn() - endIndex + startIndex - 1 + divideCount, res_report.getColumnWidth(ce.getColumn()));
								if(copyInts.contain(ce.getColumn())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + divideCount, ce.getRow() + k * lastRow); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									CellElement tmpCell = ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + divideCount, ce.getRow());
									newSheet.addCellElement(tmpCell);
								}
							}
						}	
						if((endIndex - startIndex + 1) % divideCount != 0){
							if(workSheetAttr.isShowBlank()){
								for(int c = 0; c < lastRow; c ++) {
									CellElement exampleCell;
									try {
										if(res_report.getCellElement(endIndex,c) == null){
											continue;
										}
										exampleCell = (CellElement) res_report.getCellElement(endIndex,c).clone();
										exampleCell.setValue(null);
									} catch (CloneNotSupportedException ce) {
										exampleCell = new CellElement();
										FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
									}
	
									for(int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i ++){
										newSheet.addCellElement(exampleCell.deriveCellElement(i + startIndex, c + (length - 1) * lastRow));
									}
								}
							}
						}
						res_report = newSheet;
					}
				}
			}
			
			return res_report;
		}

		/**
		 * Convert the boxes to a 2D array and return the array.
		 */
		private Box[][] to2D() {
			Box[][] box2d = new Box[rows.size()][columns.size()];
			int rlen = rows.size();
			for (int ri = 0; ri < rlen; ri++) {
				BoxR boxr = (BoxR) rows.get(ri);
				List box_list = boxr.box_list;
				for (int i = 0, len = box_list.size(); i < len; i++) {
					Box box = (Box) box_list.get(i);
					// Positions no box covers stay null. A later box at the same position replaces
					// an earlier one.
					box2d[boxr.i][box.box_column.i] = box;
				}
			}
			return box2d;
		}

		/**
		 * @return according to the original row index, the first (isFirst) or
		 *         last new row index.
		 */
		private int fresh_row_index(int rowIndex, boolean isFirst) {
			if(rowIndex < 0){
				return rowIndex;
			}
			int new_index = rowIndex;
			for(int i = rowIndex, len = rows.size(); i < len; i ++) {
				BoxR boxR = (BoxR) rows.get(i);
				if(boxR.oi == rowIndex) {
					new_index = boxR.i;
					if(isFirst)
						break;
				}
			}
			return  new_index;
		}
		
		private int fresh_column_index(int columnIndex, boolean isFirst) {
			if(columnIndex < 0){
				return columnIndex;
			}
			int new_index = columnIndex;
			for(int i = columnIndex, len = columns.size(); i < len; i ++) {
				BoxC boxC = (BoxC) columns.get(i);
				if(boxC.oi == columnIndex) {
					new_index = boxC.i;
					if(isFirst)
						break;
				}
			}
			return  new_index;
		}
		

	}

}
