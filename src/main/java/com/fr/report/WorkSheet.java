/*
 * Holds a spreadsheet-style report as a grid of cell elements and turns it into executed reports.
 * WorkSheet passes cell storage, row and column insertion and removal, and every cell iterator to
 * the private CellCase, then calls the inherited logic for its own row and column data. CellCase
 * keeps one Row per sheet row. A cell spanning several slots is referenced from every slot it
 * covers, and only its top-left (primary) slot counts as its owner. Execution clones the sheet,
 * runs its BSH script and hands the copy to the SE engine, so the script and engine work on a copy
 * rather than on this sheet. XML reading and writing move the cell list, the sheet attributes and
 * the repeat regions.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.SizeIterator;
import com.fr.data.core.FRCacheList;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.BSHUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SE;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetIterator;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 描述电子表格
 */

public class WorkSheet extends AbstractReport {

	private static final long serialVersionUID = -8922304295595224713L;

    /* dynamic column and row
	 * 列的数量都是隐含的，所以可以动态的添加
	 * 增加一个元素，根据该元素的位置重新设定行或列的大小
	 */
	private CellCase cellcase;
	/*
	 * 附加属性
	 */
	private WorkSheetAttr workSheetAttr = null;

	/**
	 * Starts with a one-row, one-column grid that holds no elements.
	 */
	public WorkSheet() {
		// 初始化单管理容器
		cellcase = new CellCase();
	}

	/**
	 * 向工作表中添加一个单元格
	 */
	public void addCellElement(CellElement cell, boolean override) {
		// With override true, anything already in the slots the new cell covers is removed first.
		// CellCase drops elements that have a negative position or a span of zero or less.
		cellcase.addCellElement(cell, override);
	}

	// 获得一个单元格的值
	// 参数是位置
	// 返回该单元格的值，没有单元格时返回 null
	public Object getCellValue(int column, int row) {
		// Every slot covered by a merged cell returns that cell, so reading a non-top-left
		// position of a span yields the spanning cell's value.
		CellElement ce = cellcase.getCellElement(column, row);

		return ce != null ? ce.getValue() : null;
	}


    /**
     * 强迫设置单元格值,单元格不存在时新建一个.
     *
     * @param column 列
     * @param row 行
     * @param newValue 值
     */
    public void setCellValue(int column, int row, Object newValue) {
        CellElement ce = cellcase.getCellElement(column, row);
        if(ce!=null){
            ce.setValue( newValue);
        }else{
            cellcase.addCellElement(new CellElement(column, row, newValue), true);
        }
    }

	// 获得一个单元格
	// 参数是位置
	// 返回 CellElement 实例
	public CellElement getCellElement(int column, int row) {
		return cellcase.getCellElement(column, row);
	}

	// 删除单元格
	public boolean removeCellElement(CellElement cell) {
		// A null cell counts as already removed.
		if (cell == null) {
			return true;
		}

		// Removes only when this exact instance sits at its own top-left slot. An equal but
		// distinct element there gives false and leaves the grid unchanged.
		if (cellcase.getCellElement(cell.getColumn(), cell.getRow()) == cell) {
			cellcase.removeCellElement(cell.getColumn(), cell.getRow());

			return true;
		}

		return false;
	}

	// 删除单元格
	// 参数是位置
	// 返回 CellElement 实例
	public CellElement removeCellElement(int column, int row) {
		// Returns the removed element, which may be a span whose top-left is elsewhere, or null
		// when the slot is empty.
		return cellcase.removeCellElement(column, row);
	}

	// 删除全部单元格
	public void removeAllCellElements() {
		cellcase.removeAllCellElements();
	}

	// 重置，包括设置本类的属性值
	public void reset() {
		// Clears the grid and resets the inherited column width and row height lists;
		// workSheetAttr is not touched here.
		this.removeAllCellElements();
		columnWidthList_DEC.reset();
		rowHeightList_DEC.reset();
	}

	/**
	 * 删除一行.记住--这个操作也会减少行数.
	 * @param rowIndex int 第几行.
	 */
	public void removeRow(int rowIndex) {
		// The grid is shifted first, then the inherited implementation is called for its own row
		// data; the other three insert and remove methods keep the same order.
		cellcase.removeRow(rowIndex);
        super.removeRow(rowIndex);
    }

	/**
	 * 删除一列.记住--这个操作也会减少列数.
	 * @param columnIndex int 第几列.
	 */
	public void removeColumn(int columnIndex) {
		cellcase.removeColumn(columnIndex);
        super.removeColumn(columnIndex);
    }

	/**
	 * 插入一行(插入位置的这行当前为空).
	 * @param rowIndex int 第几行.
	 */
	public void insertRow(int rowIndex) {
		cellcase.insertRow(rowIndex);
        super.insertRow(rowIndex);
    }

	/**
	 * 在指定的列的前面插入一列(插入位置的这行当前为空).
	 * @param columnIndex int  列的索引. 如果为0 则相当于在首列插入列，如果是spreadsheet里的结束，则仅是添加
	 */
	public void insertColumn(int columnIndex) {
		cellcase.insertColumn(columnIndex);
        super.insertColumn(columnIndex);
    }

	/**
	 * 获得工作表的隐含属性，里面包括了复杂工作表的属性
	 */
	public WorkSheetAttr getWorkSheetAttr() {
		return this.workSheetAttr;
	}

	/**
	 * 设置工作表的隐含属性
	 */
	public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
		this.workSheetAttr = workSheetAttr;
	}

	//调整列宽
	public void adjustColumnPreferredWidth(int column) {
		// Only cells whose primary slot is in this column are visited, because the iterator yields
		// each element once. A cell spanning several columns is measured against this column
		// alone.
		Iterator ceIt = this.cellIterator();

		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			if (ce.getColumn() == column) {

				Style style = ce.getStyle();
				Object value = ce.getValue();

				// Only String values are measured, using the font of the cell's style. The width
				// can only grow: a current width of 80 and a string 120 pixels wide gives 120,
				// never the reverse.
				if (value instanceof String) {
                    FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont());
                    columnWidthList_DEC.set(column,
                                            Math.max(columnWidthList_DEC.get(column),
                                                     fm.stringWidth((String)value)));

				}
			}
		}
    }

	//调整行高
	public void adjustRowPreferredHeight(int row) {
		Iterator ceIt = this.cellIterator();

		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			if (ce.getRow() == row) {
				int editElementcolumn = ce.getColumn();
				int editElementRow = ce.getRow();
				// Preferred height is worked out for the width of every column the cell spans. For
				// example, a cell at column 2 with span 3 asks columnWidthList_DEC for the range 2
				// to 5.
				int preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(ce,
					columnWidthList_DEC.getRangeValue(editElementcolumn, editElementcolumn + ce.getColumnSpan()));

				// The row only grows to fit a taller cell; a shorter cell never reduces it.
				if (preferredHeight > getRowHeight(editElementRow)) {
					setRowHeight(row, preferredHeight);
				}
			}
		}
	}


	public void recalculateCellCase(){
		// Trims trailing rows that hold no element, then resets the column count to the widest
		// row's last non-null slot.
		if(cellcase != null){
			cellcase.recalculateRowCount();
			cellcase.recalculateColumnCount();
		}
	}

	/**
	 * 计算使用该报表的公式的单元格节点.
	 * @param parameterMap Map  参数.
	 */
	public void recalculate( Map parameterMap ) {
        // 清除公式值.
        ReportHelper.clearFormulaResult(this);
        // Formula results were cleared just before, so formulas start unevaluated. The calculator
        // sees the parameters through a name space and gets a fresh list stored under REC_CE_LIST.
        Calculator calculator = new Calculator( this );
		calculator.pushNameSpace( new ParameterMapNameSpace( parameterMap ) );
		calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
		ParameterHelper.preparedParaMap( parameterMap ,this);
		Iterator ceIt = cellcase.cellIterator();

		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			Object cv = ce.getValue();

			if (cv instanceof Formula) {
				Formula formula = (Formula) cv;
				// A non-null result here means the formula was already evaluated after the
				// clearing step, so it is skipped and each formula runs at most once per call.
				if(formula.getResult()!=null){//执行过的不再执行
					continue;
				}
				ScriptUtils.executeCellElementFormula( calculator, formula,this,ce);
			}
		}

	}

	// 执行报表，生成本地报表
	public Report execute(Map parameterMap) {
		// Both entry points share _execute; only the write flag passed to the engine differs.
		return _execute(parameterMap, false);
	}

	public Report execute4Write(Map parameterMap) {
		return _execute(parameterMap, true);
	}

	private Report _execute(Map parameterMap, boolean write) {

		// pre 处理参数值，处理参数子类型情况
		parameterMap = ParameterHelper.preparedParaMap( parameterMap,this);

	    // 第一步 拷贝 Work Sheet
		WorkSheet newWorkSheet = null;
		try {
			// The script and the engine both work on this clone, so the changes they make land in
			// the copy rather than in this sheet.
			newWorkSheet = (WorkSheet)this.clone();

		} catch(CloneNotSupportedException e) {
			// A clone failure is rethrown unchecked, so callers of execute see a RuntimeException
			// instead of a checked exception.
			throw new RuntimeException(e);
		}


		// A null map becomes the shared immutable empty map, so neither the script nor the engine
		// receives null.
		if(parameterMap == null) {
			parameterMap = Collections.EMPTY_MAP;
		}

		// 第二步 执行 BSH script
		BSHUtils.executeScript(newWorkSheet, parameterMap);

        // 开始走 Engine
		SE executer = new SE(newWorkSheet, parameterMap);
        return executer.execute(write);
	}

	/**
	 * 产生当前报表的页的迭代器.
	 * 记住-- 本方法并不进行分页操作
	 * @return 页迭代器.
	 */
	public Iterator generateReportPageIterator(){
		// Pairs the sheet iterator with the size it reports, wrapping both in a SizeIterator.
		SheetIterator iterator = new SheetIterator(this);
		return new SizeIterator(iterator.size(), iterator);
	}

	//得到列数
	public int getColumnCount() {
		// The column count is tracked by the grid, while the row count is the number of Row
		// objects, which can include empty rows.
		return cellcase.getColumnCount();
	}

	//返回总行数
	public int getRowCount() {
		return cellcase.getRowCount();
	}

	// 获得一个迭代器，顺序将所有的单元格取出来
	// 返回 CellElement 实例
	public Iterator cellIterator() {
		return cellcase.cellIterator();
    }


	/**
	 * 获取指定区域的单元格元素迭代器.
	 * @param column Int 起始列.
	 * @param row Int 起始行.
	 * @param width Int 宽.
	 * @param height Int 高.
	 * @return Iterator.
	 */
	public Iterator intersect(int column, int row, int width, int height) {
		// The area bounds are clamped to the grid. An element that only partly overlaps the area
		// is still returned, once.
		return cellcase.intersect(column, row, width, height);
	}

	/**
	 * 获得某列的单元格元素迭代器.
	 * @param columnIndex int 列的索引. 如果小于0或者大于当前最大列数,则返回空集合的迭代器.
	 * @return 迭代器.
	 */
	public Iterator getColumn(int columnIndex) {
		return cellcase.getColumn(columnIndex);
	}

	/**
	 * 获得某行的CellElement元素迭代器.
	 * @param rowIndex int 从0开始
	 * @return CellElement
	 */
	public Iterator getRow(int rowIndex) {
		return cellcase.getRow(rowIndex);
	}

	// 合并
	// 参数是个矩形
	// 其中可能包含有元素
	// 以第一个为主元素作合并处理
	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
		// Scans the rectangle row by row, left to right. The first element met becomes the merged
		// cell and keeps its value; every other element in the area is removed and its content
		// dropped. For example, merge(1, 2, 0, 1) with elements at column 1 row 1 and column 0 row
		// 2 keeps the first, moves it to column 0 row 1 and gives it a 2 by 2 span.
		CellElement targetCellElement = null;

		for(int ri=rowFrom; ri<=rowTo; ri++){
   			for(int ci=colFrom; ci<=colTo; ci++){
   				CellElement ce = cellcase.getCellElement(ci, ri);
   				if(ce != null){
   					if(targetCellElement == null){
   						targetCellElement = ce;
   					}
				// Removing lifts the element from all the slots it covers, so later slots of the
				// same span read null and it is not removed twice.
				cellcase.removeCellElement(ce.getColumn(), ce.getRow());
   				}
			}
		}
		if(targetCellElement != null){
			targetCellElement.column = colFrom;
			targetCellElement.row = rowFrom;
			targetCellElement.columnSpan = colTo-colFrom+1;
			targetCellElement.rowSpan = rowTo-rowFrom+1;
		}else{
			// With no element in the area, an empty spanning cell is created so that the merge
			// still shows in the grid.
			targetCellElement = new CellElement(colFrom, rowFrom, colTo-colFrom+1, rowTo-rowFrom+1, null);
		}
		// The loop above has already emptied every slot of the span, so the override step here
		// only places the merged cell over the whole area.
		cellcase.addCellElement(targetCellElement, true);

	}

	// 将 XML 数据读入报表
	public void readXML(Element element) {
		// Superclass attributes are read first; child elements are then handled by tag name, and
		// unknown tags are ignored.
		super.readXML(element);
		String tmpVal;

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpTagName = tmpElem.getTagName();

                if(tmpTagName.equals("CellElementList")){
					ReportXMLUtils.readReportCellElementList(tmpElem, this);
				}else if("WorkSheetAttr".equals(tmpTagName) ||
									"LinearReportAttr".equals(tmpTagName) ||
									"ComplexSheetAttr".equals(tmpTagName)
				){
					// All three tag names feed one WorkSheetAttr, created on first use, so several
					// such tags read into the same object.
					if(this.workSheetAttr == null) {
						this.workSheetAttr = new WorkSheetAttr();
					}
					this.workSheetAttr.readXML(tmpElem);
				}else if(tmpTagName.equals("SheetRegion")){ //设置报表重复列和行
					ReportPageAttr attr = this.getReportPageAttr();

					// Page attributes are created on demand so that the repeat settings below
					// always have a target.
					if(attr == null){
						attr = new ReportPageAttr();
						this.setReportPageAttr(attr);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "prhf")) != null){   //重复标题起始行
						// SheetRegion values are one-based and are converted to zero-based by
						// subtracting one. For example, prhf="3" sets the header start row to 2.
						// An unparsable value gives -1 from parseIntWithoutException and so is
						// stored as -2.
						attr.setRepeatHeaderRowFrom(parseIntWithoutException(tmpVal) - 1);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "drf")) != null){   //重复标题结束行
						attr.setRepeatHeaderRowTo(parseIntWithoutException(tmpVal) - 1);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "prff")) != null){  //重复结尾起始行
						attr.setRepeatFooterRowFrom(parseIntWithoutException(tmpVal) - 1);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "frff")) != null){   //重复结尾结束行
						attr.setRepeatFooterRowTo(parseIntWithoutException(tmpVal) - 1);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "pcht")) != null){   //重复标题结束列
						// pcht holds only the end column, so the header column range is set to
						// start at column 0.
						attr.setRepeatHeaderColumnFrom(0);
						attr.setRepeatHeaderColumnTo(parseIntWithoutException(tmpVal) - 1);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "pcff")) != null){   //重复结尾起始列
						attr.setRepeatFooterColumnFrom (parseIntWithoutException(tmpVal) - 1);
					}
				}else if(tmpTagName.equals("SpreadSheetAttributes")) { //设置报表重复列和行
					ReportPageAttr attr = this.getReportPageAttr();

					if(attr == null){
						attr = new ReportPageAttr();
						this.setReportPageAttr(attr);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "startRepeatRow")) != null){ //起始行
						// SpreadSheetAttributes values are stored as read, with no one-based
						// shift, so an unparsable value ends up as -1.
						attr.setRepeatHeaderRowFrom(parseIntWithoutException(tmpVal));
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "endRepeatRow")) != null){ //结束行
						attr.setRepeatHeaderRowTo(parseIntWithoutException(tmpVal));
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "startRepeatColumn")) != null){
						attr.setRepeatHeaderColumnFrom(parseIntWithoutException(tmpVal));
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "endRepeatColumn")) != null){
						attr.setRepeatHeaderColumnTo(parseIntWithoutException(tmpVal));
					}
				}
			}
		}
	}

	/**
	 * Returns -1 instead of throwing for text that is not a decimal int, including values that
	 * overflow int.
	 */
	private int parseIntWithoutException(String str){
		try{
			return Integer.parseInt(str);
		}catch(NumberFormatException numberFormatException){
			return -1;
		}
	}
	// 将报表通过 XML 格式写入文件
	/**
	 * @param writer PrintWriter 打印输出类.
	 */
	public void writeXML(PrintWriter writer){
		// Superclass content is written first. Cells follow, one per element at its primary slot
		// in row-major order, so a spanning cell appears once; the sheet attributes come last and
		// only when set.
		super.writeXML(writer);
		writer.println("<CellElementList>");
		Iterator ceIt = cellcase.cellIterator();

		while(ceIt.hasNext()) {
			CellElement cell = (CellElement)ceIt.next();
			ReportXMLUtils.writeCellElement(writer, cell);
		}
		writer.println("</CellElementList>");
		if(workSheetAttr != null) {
			workSheetAttr.writeXML(writer);
		}
	}

	/**
	 * 根据WorkSheet clone一个Worksheet出来，不过咱没有cellElement.
	 */
	public WorkSheet cloneWithoutCell() throws CloneNotSupportedException{
		// Defaults to a grid of ten empty rows and zero columns.
		return cloneWithoutCell(10, 0);
	}

	public WorkSheet cloneWithoutCell(int rows, int columns) throws CloneNotSupportedException{
		WorkSheet newWorkSheet;
		newWorkSheet = (WorkSheet)super.clone();

		// For any direction other than 2, the copy gets its own WorkSheetAttr and its page
		// attributes are cleared. Otherwise both fields stay as super.clone left them.
		if(this.workSheetAttr != null && this.workSheetAttr.getDirection() != 2){
			newWorkSheet.workSheetAttr = (WorkSheetAttr)this.workSheetAttr.clone();
			newWorkSheet.reportPageAttr = null;
		}
		// The copy gets a fresh, empty grid of the requested size, so no cell is shared with this
		// sheet.
		newWorkSheet.cellcase = new CellCase(rows, columns);
		return newWorkSheet;
	}

	public void cacheCellElement(){
		cellcase.toCache();
	}

	// ----------------------------------------------------------------------------
	// implemented Object.clone method
	// ----------------------------------------------------------------------------
	/**
	 * 返回该工作表的克隆对象.
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		WorkSheet newWorkSheet;

		// Unlike cloneWithoutCell, the attributes are copied whatever the direction, page
		// attributes stay as super.clone left them, and the grid is copied element by element.
		newWorkSheet = (WorkSheet)super.clone();
		if(this.workSheetAttr != null){
			newWorkSheet.workSheetAttr = (WorkSheetAttr)this.workSheetAttr.clone();
		}
		newWorkSheet.cellcase = (CellCase)cellcase.clone();
		return newWorkSheet;
	}


	public void fillBlank(){
		// Afterwards every slot up to columnCount in every row holds an element.
		cellcase.fillBlank();
	}

	// ----------------------------------------------------------------------------
	// 单元管理缓存容器，可以高效存储存储于 row, column 定位的单元格数据
	// ----------------------------------------------------------------------------
	/**
	 * 单元素管理容器，可以高效存储存储于 row, column 定位的单元格数据
	 */
	private static class CellCase implements Cloneable, Serializable{

		private static final long serialVersionUID = -7885578176734809227L;

		/**
		 * Each entry is a Row for one sheet row, and a Row's array is indexed by column. An
		 * element is referenced from every slot it covers. Its primary slot is the one where its
		 * own column and row match the slot, and only there do the iterators and the shifting code
		 * treat it as the owner.
		 */
		private List  rowList;//单元格按行存放的数组
		/**
		 * Kept apart from the rows because Row arrays can be shorter. It changes on add,
		 * insertColumn and removeColumn, and is recomputed by recalculateColumnCount, including
		 * when a removal touches the right edge.
		 */
		private int columnCount;

		public CellCase() {
			this(1, 1);
		}

		public CellCase(int rows, int cols) {
			// Pre-creates the given number of rows, each with an array of cols null slots.
			rowList = new ArrayList(rows);
			for(int ri=0; ri<rows; ri++){
				rowList.add(new Row(cols));
			}
			columnCount = cols;
		}

		public void toCache(){
			// Runs only once: after the swap rowList is an FRCacheList and later calls do nothing.
			// The rows are copied into the new list built with the arguments shown, then the old
			// list is cleared.
			if(! (rowList instanceof FRCacheList)){
				List oldRowList = rowList;
				rowList = (List)new FRCacheList(800, "CE");
				rowList.addAll(oldRowList);
				oldRowList.clear();
			}
		}

		public Iterator cellIterator() {
			return new CellIterator();
		}

		public Iterator intersect(int column, int row, int width, int height) {
			return new IntersectIterator(column, row, width, height);
		}

		public Iterator getColumn(int columnIndex) {
			return new ColumnIterator(columnIndex);
		}

		/**
		 * 获取元素迭代器.
		 * @param rowIndex int 行的索引.
		 * @return
		 */

		public Iterator getRow(int rowIndex) {
			return new RowIterator(rowIndex);
		}

		/**
		 * 返回最大的行数.
		 * @return int
		 */
		public int getRowCount() {
			// Counts Row objects, including empty rows at the bottom until recalculateRowCount
			// trims them.
			return rowList.size();
		}

		/**
		 * 返回最大的列数.
		 * @return int
		 */

		public int getColumnCount() {
			return columnCount;
		}

		public void addCellElement(CellElement ce, boolean override) {
			if (ce == null) {
				return;
			}

			int row = ce.getRow();
			int rowSpan = ce.getRowSpan();
			int column = ce.getColumn();
			int columnSpan = ce.getColumnSpan();

			// Negative positions and spans of zero or less are dropped silently.
			if (row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0) {
				return;
			}

			if(override) {
				// Each covered slot is cleared by removing whatever element sits there, which can
				// take out a larger element that only partly overlaps the new one.
				for(int ri=0; ri<rowSpan; ri++) {
					for(int ci=0; ci<columnSpan; ci++) {
						removeCellElement(column+ci, row+ri);
					}
				}
			}
			/**
			 * 这里没有只给第一个CE.
			 */
			__nailCellElement(ce);

			// For example, a cell at column 2 with a column span of 3 raises columnCount to at
			// least 5; the row count grows inside __nailCellElement.
			columnCount = Math.max(columnCount, column + columnSpan);
		}

		// 获得一个单元格
		// 参数是列，行
		// 返回 CellElement 实例
		public CellElement getCellElement(int column, int row) {
			// Rows out of range give null; columns out of range are handled by Row.getElement.
			if ((row >= rowList.size()) || (row < 0)){
				return null;
			}

			Row cerow = (Row)rowList.get(row);
			return cerow.getElement(column);
		}



		// 删除元素
		public CellElement removeCellElement(int column, int row) {
			CellElement ce = getCellElement(column, row);
			// The element found may be a span whose top-left is elsewhere; it is still lifted from
			// all its slots.
			if(__liftCellElement(ce)) {
				// Counts are recomputed only when the element touched the right or bottom edge.
				// For example, with columnCount 5, an element at column 3 spanning 2 ends at 5 and
				// triggers a column recount.
				if(ce.getColumn()+ce.getColumnSpan() == columnCount) {
					recalculateColumnCount();
				}
				if(ce.getRow()+ce.getRowSpan() == rowList.size()) {
					recalculateRowCount();
				}
				return ce;
			}else{
				return null;
			}
		}

		// 删除所有元素
		public void removeAllCellElements() {
			rowList.clear();
			columnCount = 0;
		}

		/**
		 * 在指定的列的前面插入一列(插入位置的这行当前为空).
		 * @param columnIndex int
		 */

		public void insertColumn(int columnIndex) {
			int rlen = rowList.size();
			for(int ri=0; ri<rlen; ri++) {
				Row row = (Row) rowList.get(ri);
				// Going from right to left over the slots at or after the insert point, each
				// element whose primary slot is in this row moves one column right; row.insert
				// below shifts its slots.
				for (int ci = row.width() - 1; ci >= columnIndex; ci--) {
					CellElement ce = (CellElement) row.getElement(ci);
					if (ce == null) {
						continue;
					}
					if (ce.getColumn() != ci || ce.getRow() != ri) { // 非主元素.
						continue;
					}
					ce.column++;
				}
				/**
				 * CellElement跨列的处理.
				 */
				CellElement ce = (CellElement) row.getElement(columnIndex);
				// The element at the insert point is read before the shift. If it starts to the
				// left, it spans the new column, so its span grows once, at its primary row, and
				// the new empty slot is filled with it. For example, an element at column 1
				// spanning 3 with an insert at column 2 ends with span 4.
				row.insert(columnIndex);
				if (ce == null) {
					continue;
				}
				if (ce.getColumn() >= columnIndex) { // 自己就不跨列处理了.
					continue;
				}
				if (ce.getRow() == ri) {
					ce.columnSpan++;
				}
				row.setElement(columnIndex, ce);
			}

			// The count grows even when no row was wide enough to reach the insert point.
			this.columnCount++; // 列自加.
		}

		/**
		 * 在指定的行位置插入一行. 在前面插入
		 * @param rowIndex int
		 */

		public void insertRow(int rowIndex) {
			// Inserting exactly at the end appends an empty row; an index beyond the end changes
			// nothing.
			if (rowIndex > rowList.size()) {
				return;
			}
			/**
			 * 插入位置及之后各行的主元素行号加一.
			 */
			for (int ri = rowList.size() - 1; ri >= rowIndex; ri--) {
				Row cerow = (Row)rowList.get(ri);
				int clen = cerow.width();
				for(int ci=0; ci<clen; ci++) {
					CellElement ce = (CellElement) cerow.getElement(ci);
					if(ce == null) {
						continue;
					}
					if(ce.getColumn() != ci || ce.getRow() != ri) { // 非主元素.
						continue;
					}
					ce.row++;
				}
			}
			/**
			 * 新建插入的行，并处理从上方跨过插入位置的元素.
			 */
			Row insertRow = new Row();
			// The row at rowIndex becomes rowIndex + 1 after the add below. Elements in it whose
			// top row is above rowIndex cross the insertion, so they must cover the new row too,
			// and their span is raised once, at their primary column.
			if(rowIndex < rowList.size()){
				Row row = (Row)rowList.get(rowIndex);
				int clen = row.width();
				for(int ci=0; ci<clen; ci++){
					CellElement ce = (CellElement) row.getElement(ci);
					if(ce == null) {
						continue;
					}
					if(ce.getRow() >= rowIndex){ // 自己就不跨行处理了.
						continue;
					}
					if(ce.getColumn() == ci){
						ce.rowSpan++;
					}
					insertRow.setElement(ci, ce);
				}
			}
			rowList.add(rowIndex, insertRow);
		}

		/**
		 * 删除指定的列.
		 * 参考  removeRow(int).
		 * @param columnIndex int  列的索引.
		 * @return int  备注:返回被删除的单元格的个数
		 */
		public int removeColumn(int columnIndex) {
			int count = 0;
			// An out-of-range index changes nothing and returns 0.
			if (columnIndex >= columnCount || columnIndex < 0) {
				return count;
			}
			/**
			 * 1、处理包含columnIndex列元素，如果是CE，删掉.
			 */
			int height = rowList.size();
			for(int ri=0; ri<height; ri++) {
				Row cerow = (Row)rowList.get(ri);
				CellElement ce = (CellElement)cerow.getElement(columnIndex);
				if (ce == null) {
					continue;
				}
				// An element starting in this column at this row is lifted. If it is wider than
				// one column, it is moved one column right with one less span and placed again;
				// step 2 then shifts it back. For example, an element at column 2 spanning 3, with
				// column 2 removed, becomes column 3 span 2, then column 2 span 2.
				if((ce.getColumn() == columnIndex) && (ce.getRow() == ri))	 {
					__liftCellElement(ce);
					if (ce.getColumnSpan() > 1) {
						ce.column++;
						ce.columnSpan--;
						__nailCellElement(ce);
					}else {
						// count only includes elements that vanish completely.
						count++;
					}
				} else if((ce.getColumn() < columnIndex) && (ce.getRow() == ri)) {
					// An element starting further left that covers this column loses one column of
					// span, counted once at its primary row.
					ce.columnSpan--;
				}
			}
			/**
			 * 2、columnIndex+1以后的列的列号减一.
			 */
			int rlen = rowList.size();
			for (int ri = 0; ri < rlen; ri++) {
				Row cerow = (Row) rowList.get(ri);
				int clen = cerow.width();
				for (int ci = columnIndex + 1; ci < clen; ci++) {
					CellElement ce = (CellElement) cerow.getElement(ci);
					if (ce == null) {
						continue;
					}
					if (ce.getColumn() != ci || ce.getRow() != ri) {
						continue;
					}
					ce.column--;
				}
			}

			/**
			 * 3、从容器中删除columnIndex列.
			 */
			int height1 = rowList.size();
			for (int ri = 0; ri < height1; ri++) {
				( (Row) rowList.get(ri)).removeColumn(columnIndex);
			}
			this.columnCount--;
			return count;
		}

		/**
		 * 删除指定的行.
		 * 参考 insertRow(int)
		 * @param rowIndex int  行的索引.
		 * @return int 备注:返回被删除的单元格的个数
		 */

		public int removeRow(int rowIndex) {
			int count = 0;
			if (rowIndex >= rowList.size() || rowIndex < 0) {
				return count;
			}
			/**
			 * 1、删除该行的所有子CE
			 */
			Row cerow = (Row)rowList.get(rowIndex);
			int width = cerow.width();
			for(int ci=0; ci<width; ci++) {
				CellElement cce = (CellElement)cerow.getElement(ci);
				if(cce == null) {
					continue;
				}
				if(cce.getColumn() != ci || cce.getRow() != rowIndex) { // 非主元素.
					// An element from a higher row that crosses this row shrinks by one row,
					// counted once at its primary column.
					if(cce.getRow() < rowIndex && cce.getColumn() == ci) { //一个在上面跨rowIndex行的元素。
						cce.rowSpan--; // 方式是高度减小.
					}
					continue;
				}

				__liftCellElement(cce);
				// A taller element whose top is in this row moves down one row with one less span;
				// step 2 then moves it back up to rowIndex.
				if(cce.getRowSpan() > 1) { // 虽然要删除该行，但仍然跨行.
					cce.row++;
					cce.rowSpan--;
					__nailCellElement(cce); // 位置变下移一行.
				}else{
					count++;
				}
			}

			/**
			 * 2、后面行所有单元格的row减一.
			 */

			int len = rowList.size();
			for(int ri=rowIndex+1; ri<len; ri++) {

				cerow = (Row)rowList.get(ri);
				int width1 = cerow.width();
				for(int ci=0; ci<width1; ci++) {

					CellElement cce = (CellElement)cerow.getElement(ci);
					if(cce == null) {
						continue;
					}
					if(cce.getColumn() != ci || cce.getRow() != ri) { // 非主元素.
						continue;
					}
					cce.row--;
				}
			}
			/**
			 * 3、从容器中删除rowIndex行.
			 */

			rowList.remove(rowIndex);
			return count;
		}

		public void fillBlank(){
			int rowCount = rowList.size();
			int columnCount = this.columnCount;
			List newRowList = new ArrayList(rowCount);
			for (int ri = 0; ri < rowCount; ri++) {
				// Each new row is exactly columnCount wide. Existing elements, spanning ones
				// included, are copied by reference, and every empty slot gets a new CellElement
				// at that position. Slots of an old row beyond columnCount are not carried over.
				Row newRow = new Row(columnCount);
				newRowList.add(newRow);

				Row oldRow = (Row)rowList.get(ri);
				int len = newRow.width();
				for (int ci = 0; ci < len; ci++) {
					CellElement ce = oldRow.width() > ci ? oldRow.elementData[ci] : null;
					if (ce == null) {
						ce = new CellElement(ci, ri);
					}
					newRow.elementData[ci] = ce;
				}
			}
			rowList = newRowList;
		}

		// 重新计算最大列数
		public void recalculateColumnCount() {
			// Uses the last non-null slot of each row, so trailing nulls do not count.
			int columnCount = 0;
			int len = this.rowList.size();
			for (int i = 0; i < len; i++) {
				columnCount = Math.max(columnCount,
									   ( (Row) this.rowList.get(i)).getNotNullWidth());
			}
			this.columnCount = columnCount;
		}

		// 重新计算最大行数
		public void recalculateRowCount() {
			// Only empty rows at the bottom are removed. The loop stops at the first non-empty
			// row, so empty rows in the middle stay.
			for (int i = this.rowList.size() - 1; i >= 0; i--) {
				if ( ( (Row) this.rowList.get(i)).getNotNullWidth() == 0) {
					this.rowList.remove(i);
				}else{break;
				}
			}
		}

		private void ensureCapacity(int minCapacity) {
			// Appends Rows without arrays until the list has minCapacity rows.
			while(minCapacity > rowList.size()) {
				rowList.add(new Row());
			}
		}

		/**
		 * 将CellElement放入相应的位置.
		 * @param ce CellElement
		 */

		public void __nailCellElement(CellElement ce) {
			int row = ce.getRow();
			int column = ce.getColumn();

			// Rows are created as needed to reach the element's bottom edge; Row.setElement grows
			// each row array.
			ensureCapacity(row + ce.getRowSpan());

			int rlen = ce.getRowSpan();
			for(int ri=0; ri<rlen; ri++) {
				Row wsrow = (Row)rowList.get(row+ri);
				int clen = ce.getColumnSpan();
				for(int ci=0; ci<clen; ci++) {
					wsrow.setElement(column+ci, ce);
				}
			}
		}

		public boolean __liftCellElement(CellElement ce) {
			// Returns true for any non-null element, whether or not it was found in the grid. Only
			// slots still holding this very instance are cleared, so an element placed over part
			// of its span is left alone.
			if(ce == null) {
				return false;
			}
			int ce_row = ce.getRow();
			int ce_column = ce.getColumn();

			int rlen = ce.getRowSpan();
			for(int ri=0; ri<rlen; ri++) {
				Row cerow = (Row)rowList.get(ce_row+ri);
				int clen = ce.getColumnSpan();
				for(int ci=0; ci<clen; ci++) {
					if(cerow.getElement(ce_column+ci) == ce) {
						cerow.setElement(ce_column+ci, null);
					}
				}
			}
			return true;
		}

		public Object clone() throws CloneNotSupportedException{
			CellCase new_case = (CellCase)super.clone();
			// The new list starts empty and is rebuilt by placing a clone of each primary element,
			// so spans keep their shape with new instances. Trailing empty rows of this case are
			// not recreated, and columnCount is carried over by super.clone.
			new_case.rowList = new ArrayList(this.rowList.size());

			Iterator ceIt = this.cellIterator();
			while(ceIt.hasNext()) {
				CellElement ce = (CellElement)ceIt.next();
				new_case.__nailCellElement((CellElement)ce.clone());
			}

			return new_case;
		}

		//按照列存储的每一个元素
		private static class Row implements Serializable, Cloneable{
			private static final long serialVersionUID = 4518514222514670793L;
			/**
			 * Null until the first write, then kept exactly as long as needed, with no spare
			 * capacity.
			 */
			private CellElement[] elementData = null;
			Row(){

			}
			Row(int size){
				elementData = new CellElement[size];
			}

			public void setElement(int column, CellElement obj){
				ensureCapacity(column + 1);
				elementData[column] = obj;
				// Writing null trims trailing nulls, so after a removal width() is the last
				// non-null slot plus one.
				if(obj == null){//如果插入为null
					this.shrink_array();
				}
			}

			//保持数组收缩, 去掉尾部的NULL.
			private void shrink_array() {
				// When every slot is null, i ends at -1 and the array becomes zero length, not
				// null.
				int i = this.elementData.length - 1;
				for(; i>=0; i--){
					if(this.elementData[i] !=null ){
						break;
					}
				}
				if(i + 1 < this.width()){
					Object[] old_array = this.elementData;
					this.elementData = new CellElement[i + 1];
					System.arraycopy(old_array, 0, this.elementData, 0, this.elementData.length);
				}
			}

			/**
			 * 在指定位置插入一个空位, 后面的元素依次后移.
			 * @param column int 插入位置, 超出当前范围时不做处理.
			 */
			public void insert(int column){
				int elementCount = this.width();
				// An index at or past the current width is ignored, so nothing shifts when the row
				// is too short to reach it.
				if(column >= elementCount || column < 0){
					return;
				}
				// Grows by one slot, moves everything from column onward one place right and
				// clears column.
				ensureCapacity(elementCount + 1);
				System.arraycopy(this.elementData, column,
								 this.elementData, column + 1,
								 elementCount - column);
				this.elementData[column] = null;
			}

			public CellElement getElement(int column){
				// A column out of range gives null instead of an exception.
				return ((column < this.width()) && (column >= 0)) ? elementData[column] : null;
			}

			/**
			 * 在列集合中删除一列, 后面的元素依次前移.
			 * @param column int  元素的索引(0开始).
			 */
			public void removeColumn(int column){
				int elementCount = this.width();
				if(column >= elementCount || column < 0){
					return;
				}
				Object[] old_array = this.elementData;
				// Copies into an array one slot shorter, skipping the removed slot. For example,
				// width 5 with column 1 removed keeps slots 0 and 2 to 4.
				this.elementData = new CellElement[elementCount - 1];
				if(column > 0){
					System.arraycopy(old_array, 0, this.elementData, 0, column);
				}
				System.arraycopy(old_array, column + 1, this.elementData, column, this.elementData.length - column);
			}

			public int width(){
				return this.elementData == null ? 0 : this.elementData.length;
			}

			/**
			 * Unlike width(), ignores trailing null slots, such as those left by the sized
			 * constructor or by insert.
			 */
			public int getNotNullWidth(){
				if(this.elementData == null){
					return 0;
				}
				for(int i=this.elementData.length - 1; i>=0; i--){
					if(this.elementData[i] !=null ){
						return i + 1;
					}
				}
				return 0;
			}

			public String toString(){
				return "size:" + this.width();
			}

			private void ensureCapacity(int minCapacity){
				if(this.elementData == null){
					elementData = new CellElement[minCapacity];
				}else{
					int oldCapacity = elementData.length;
					// Grows to exactly minCapacity, with no extra headroom.
					if (minCapacity > oldCapacity) {
						Object oldData[] = elementData;
						elementData = new CellElement[minCapacity];
						System.arraycopy(oldData, 0, elementData, 0, oldData.length);
					}
				}
			}
		}

		/**
		 * Walks the grid in row-major order and yields each element once, at its primary slot. It
		 * always looks one element ahead: next holds the element to return and nextrow/nextcol its
		 * slot, while thisrow/thiscol keep the slot of the element last returned, for remove().
		 */
		private class CellIterator implements Iterator {
			int thisrow = -1;
			int thiscol = -1;
			int nextrow = 0;
			int nextcol = -1;

			CellElement next = null;

			CellIterator() {
				findNext();
			}

			public boolean hasNext() {
				return next != null;
			}

			public Object next() {
				if(!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ce = next;
				thiscol = nextcol;
				thisrow = nextrow;
				findNext();
				return ce;
			}

			public void remove() {
				// Deletes the element last returned by next(), looked up at its primary slot.
				CellCase.this.removeCellElement(thiscol, thisrow);
			}

			private void findNext() {
				// Resumes one slot after the last position found; each later row restarts at
				// column 0.
				int c = nextcol+1;

				for(int r=nextrow; r<rowList.size(); r++) {
					Row row = (Row) rowList.get(r);

					for (; c < row.width(); c++) {
						CellElement ce = (CellElement) row.getElement(c);

						if (ce == null) {
							continue;
						}
						if (ce.getColumn() == c && ce.getRow() == r) { // 只返回主元素.
							nextrow = r;
							nextcol = c;
							next = ce;
							return;
						}
					}

					c = 0;
				}
				next = null;
				return;
			}
		}

		/**
		 * Yields each element that overlaps a rectangular area once, scanning the area's rows and
		 * columns in order.
		 */
		private class IntersectIterator implements Iterator {
			private int columnFrom;
			private int columnTo;
			private int rowFrom;
			private int rowTo;
			private int thisrow;
			private int thiscol;
			private int nextrow;
			private int nextcol;

			CellElement next = null;

			private IntersectIterator(int column, int row, int width, int height) {
				// Bounds are clamped to the grid. For example, column 2 with width 3 covers
				// columns 2 to 4, cut to columnCount - 1 if the grid is narrower. A width or
				// height of zero or less leaves the end below the start and yields nothing.
				this.columnFrom = Math.max(column, 0);
				this.columnTo = Math.min(column + width - 1, columnCount - 1);
				this.rowFrom = Math.max(row, 0);
				this.rowTo = Math.min(row + height - 1, rowList.size() - 1);

				thisrow = -1;
				thiscol = -1;
				nextrow = rowFrom;
				nextcol = columnFrom - 1;


				findNext();
			}

			public boolean hasNext() {
				return next != null;
			}

			public Object next() {
				if(!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ce = next;
				thiscol = nextcol;
				thisrow = nextrow;
				findNext();
				return ce;
			}

			public void remove() {
				CellCase.this.removeCellElement(thiscol, thisrow);
			}

			private void findNext() {
				int c = nextcol+1;

				for(int r=nextrow; r<=rowTo;r++) {
					if(rowList.size() <= r) {
						break;
					}
					Row row = (Row) (rowList.get(r));
					for (; c <= columnTo; c++) {
						CellElement ce = (CellElement) (row.getElement(c));

						if (ce == null) {
							continue;
						}
						// The overlap of the element's span with the area decides. An element
						// starting left of or above the area is reported at the first area slot it
						// covers: with the area starting at column 2, an element at column 0
						// spanning 4 is returned when c is 2.
						Rectangle rec = ReportUtils.intersection(ce.getColumn(),
							ce.getColumn() + ce.getColumnSpan(), ce.getRow(), ce.getRow() + ce.getRowSpan(),
							columnFrom, columnTo + 1, rowFrom, rowTo + 1);
						if (rec.width <= 0 || rec.height <= 0) {
							continue;
						}
						// 只在交集区域的左上角位置返回该元素, 避免重复.
						if (rec.x == c && rec.y == r) {
							nextrow = r;
							nextcol = c;
							next = ce;
							return;
						}
					}

					// Later rows restart at the area's left edge, not at column 0.
					c = columnFrom;
				}
				next = null;
				return;
			}
		}

		/**
		 * Yields the elements whose primary slot lies in one column, from top to bottom.
		 */
		private class ColumnIterator implements Iterator{
			private int columnIndex;
			private int current_row = -1;
			private int next_row = 0;
			private CellElement next;

			ColumnIterator(int columnIndex){
				this.columnIndex = columnIndex;
				findNext();
			}

			public boolean hasNext() {
				return next != null;
			}

			public Object next(){
				if(!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ce = next;
				int row = current_row;
				findNext(); //找到下一个
				current_row = row;
				return ce;
			}

			/**
			 * Uses current_row, which next() sets back to the row of the returned cell after
			 * findNext has looked ahead.
			 */
			public void remove(){
				CellCase.this.removeCellElement(columnIndex, current_row);
			}

			/**
			 * Moves next_row past each row it checks and leaves current_row on the row where the
			 * element to return was found.
			 */
			private void findNext(){
				while(next_row < rowList.size()) {
					CellElement ce = (CellElement)((Row)rowList.get(next_row)).getElement(columnIndex);
					current_row = next_row;
					next_row ++;
					if(ce == null) {
						continue;
					}
					if(ce.getColumn() !=columnIndex || ce.getRow() !=current_row) {
						continue;
					}
					next = ce;
					return;
				}
				next = null;
			}

		}

		/**
		 * Yields the elements whose primary slot lies in one row, from left to right.
		 */
		private class RowIterator implements Iterator {
			private int rowIndex;
			int current_column = -1;
			int next_column = 0;
			CellElement next;

			public RowIterator(int rowIndex) {
				this.rowIndex = rowIndex;
				findNext();
			}

			public boolean hasNext() {
				return next != null;
			}

			public Object next() {
				if(!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ce = next;
				int column = current_column;
				findNext(); //找到下一个
				current_column = column;
				return ce;
			}

			public void remove(){
				// next() restores current_column to the column of the element it returned, because
				// findNext overwrites it while looking ahead.
				CellCase.this.removeCellElement(current_column, rowIndex);
			}
			/**
			 * 寻找下一个列
			 */
			private void findNext(){

				// A row out of range leaves next null, so the iterator is empty from the start.
				if(rowIndex < 0 || rowIndex >= rowList.size()) {
					return;
				}

				Row row = (Row)rowList.get(rowIndex);

				while(next_column < row.width()) {
					CellElement ce = (CellElement)row.getElement(next_column);
					current_column = next_column;
					next_column++;

					if(ce == null) {
						continue;
					}

					// Skips slots that only continue a span, whether from a column to the left or
					// from a row above.
					if(ce.getColumn() !=current_column || ce.getRow() !=rowIndex) { //是否为单元格的第一个位置.
						continue;
					}

					next = ce;
					return;
				}
				next = null;
			}
		}



	}

}
