/*
 * Expands a worksheet template into a new sheet from table data. The constructor fills the
 * parameters of each table data in the sheet and prepares a Calculator. execute() registers that
 * calculator, resolves default parents and builds the genealogy grid of FamilyMemberW nodes, then
 * runs ex(). Each node links a cell to its left and up parents, its sons and the rect its subtree
 * covers. ex() picks a data set, groups root cells whose rows overlap into bands, expands each
 * band's groups down the sheet and exports the result; __inserted_rows carries the row offset from
 * one band to the next.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Expands the cells of a worksheet against their table data,
 * following the left/up parent relations between the cells.
 */
public class RSE {
	private WorkSheet report;
	private Map parameterMap;
	private Calculator calculator;

	/**
	 * Grid indexed [row][column] of the template; a slot holds a node only at the position where a
	 * cell starts and stays null elsewhere.
	 */
	private FamilyMemberW[][] genealogy;
	/**
	 * Rows already added by bands expanded earlier; each band shifts its output down by this
	 * amount and then adds band_height * (groups - 1).
	 */
	private int __inserted_rows;

	public RSE(WorkSheet report, Map parameterMap) {
		this.report = report;
		this.parameterMap = parameterMap;

		this.calculator = new Calculator(report);

		Iterator it = this.report.getTableDataNameIterator();
		while (it.hasNext()) {
			TableData __tableData = this.report.getTableData((String) it.next());

			__setParameterValues(__tableData.getParameters());
		}
		try {
			// Both page variables are bound to their own names as literal strings; a failure to
			// set them is logged and construction goes on.
			calculator.set("$$totalPage_number", "$$totalPage_number");
			calculator.set("$$page_number", "$$page_number");
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// The parameter map is pushed as a name space, so calculator lookups can resolve the
		// passed parameters.
		calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
	}
	
	/**
	 * Order matters: default parents must be set before buildGenealogy reads the left/up parent
	 * attributes, and the calculator stays recorded in FRCoreContext while ex() runs.
	 */
	public void execute() {
		FRCoreContext.recordCalculator(this.calculator);
		
		SheetUtils.calculateDefaultParent(this.report);
		
		buildGenealogy();
		ex();

		FRCoreContext.releaseCalculator();
	}

	/**
	 * Every cell is visited, but buildFamilyMemberW memoizes by position, so a cell already built
	 * as another cell's parent is not built again; ce_ccing is the shared path of cells currently
	 * being built.
	 */
	private void buildGenealogy() {
		this.genealogy = new FamilyMemberW[this.report.getRowCount()][this.report.getColumnCount()];
		List ce_ccing = new ArrayList();
		for (Iterator ceIt = report.cellIterator(); ceIt.hasNext();) {
			CellElement ce = (CellElement) ceIt.next();

			buildFamilyMemberW(ce, ce_ccing);
		}
	}

	/**
	 * Parents are built before the child (left first, then up) so their nodes exist to link to.
	 * Returns null for a null cell and the stored node for a built cell, and throws
	 * DeathCycleException when a cell reappears on the current path: A1 left-parented by B1 and B1
	 * left-parented by A1 gives a path holding A1, B1, A1.
	 */
	private FamilyMemberW buildFamilyMemberW(CellElement ce, List ce_ccing) {
		if (ce == null) {
			return null;
		}
		if (genealogy[ce.getRow()][ce.getColumn()] != null) {
			return genealogy[ce.getRow()][ce.getColumn()];
		}
		if (ce_ccing.contains(ce)) {
			ce_ccing.add(ce);
			throw new DeathCycleException("Death cycle exists when calculate parent: " + ce_ccing);
		}
		ce_ccing.add(ce);

		CellExpandAttr attr = ce.getCellExpandAttr();

		FamilyMemberW leftParent = null;
		FamilyMemberW upParent = null;

		ColumnRow parent_columnrow = null;
		if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {
			CellElement parent = this.report.getCellElement(parent_columnrow.getColumn(), parent_columnrow.getRow());
			leftParent = buildFamilyMemberW(parent, ce_ccing);
		}

		if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {
			CellElement parent = this.report.getCellElement(parent_columnrow.getColumn(), parent_columnrow.getRow());
			upParent = buildFamilyMemberW(parent, ce_ccing);
		}
		
		TableDataColumn column = null;
		Object ce_v = ce.getValue();
		if (ce_v instanceof DSColumn) {
			column = ((DSColumn)ce_v).getColumn();
		}
		FamilyMemberW member = new FamilyMemberW(ce, leftParent, upParent, column);

		genealogy[ce.getRow()][ce.getColumn()] = member;
		// Removing the cell once its node is stored lets siblings share an ancestor without
		// tripping the cycle check; later visits hit the memo above.
		ce_ccing.remove(ce);
		
		if (leftParent != null) {
			if (leftParent.sons == null) {
				leftParent.sons = new ArrayList();
			}
			leftParent.sons.add(member);
			// The rects of the parent and of all its ancestors grow to cover each son's area.
			__union_rect(leftParent, member.rect);
		}
		if (upParent != null) {
			if (upParent.sons == null) {
				upParent.sons = new ArrayList();
			}
			upParent.sons.add(member);
			__union_rect(upParent, member.rect);
		}
		
		return member;
	}

	/**
	 * Walks both parent links recursively up to the roots; an ancestor reached through both links
	 * is unioned once per path.
	 */
	private static void __union_rect(FamilyMemberW fmw, Rect rect) {
		if (fmw == null) {
			return;
		}
		fmw.rect.union(rect);
		__union_rect((FamilyMemberW) fmw.leftParent, rect);
		__union_rect((FamilyMemberW) fmw.upParent, rect);
	}

	/**
	 * A null array does nothing; only parameters whose name maps to a non-null value in
	 * parameterMap are set, and the rest keep their current value.
	 */
	private void __setParameterValues(Parameter[] ps) {
		if (ps == null) {
			return;
		}
		for (int i = 0; i < ps.length; i++) {
			Parameter p = ps[i];
			Object val = parameterMap.get(p.getName());
			if (val != null) {
				p.setValue(val);
			}
		}
	}

	/**
	 * Values are kept by template column index in v_list, which stays null until the first value
	 * is set; ori_row_index is the template row they belong to.
	 */
	private static class CellElementRow { //一行上所有格子延伸后那些值的缓存
		private int ori_row_index;
		private List v_list;

		public CellElementRow(int ori_row_index) {
			this.ori_row_index = ori_row_index;
		}
		
		public int get_ori_row_index() {
			return this.ori_row_index;
		}

		public List get_v_list() {
			return this.v_list;
		}
		
		/**
		 * Pads with nulls so the index exists: with 2 values and columnIndex 4, three nulls are
		 * added to reach size 5, then slot 4 is set.
		 */
		public void set_column_value(int columnIndex, Object value) {
			if (this.v_list == null) {
				this.v_list = new ArrayList();
			}
			if (this.v_list.size() <= columnIndex) {
				this.v_list.addAll(Arrays.asList(new Object[columnIndex + 1 - this.v_list.size()]));
			}
			this.v_list.set(columnIndex, value);
		}
		
		/**
		 * Copies only the non-null values of the other row, overwriting this row at the same
		 * columns; a null or empty row changes nothing.
		 */
		public void union(CellElementRow row) {
			int len = (row == null || row.v_list == null) ? 0 : row.v_list.size();
			for (int i = 0; i < len; i++) {
				Object _v = row.v_list.get(i);
				if (_v == null) {
					continue;
				}
				this.set_column_value(i, _v);
			}
		}
	}
	
	/**
	 * Genealogy node that adds the cell's data column, a cached column index and the rect of
	 * template area covered by the cell and, through __union_rect, by all its descendants.
	 */
	private static class FamilyMemberW extends FamilyMember {
		private TableDataColumn column;
		private int columnIndex = Integer.MIN_VALUE;
		
		private Rect rect; //c扩展出来区域
		private FamilyMemberW(CellElement current, FamilyMemberW left, FamilyMemberW up, TableDataColumn column) {
			super(current, left, up);
			this.column = column;
			
			// The rect starts as the cell's own span: a cell at column 2, row 3 spanning 2 columns
			// and 1 row gives corners (2,3) and (3,3) as column,row.
			this.rect = new Rect(current.getColumn(), current.getRow(),
					current.getColumn() + current.getColumnSpan() - 1, 
					current.getRow() + current.getRowSpan() - 1);
		}
		
		/**
		 * Integer.MIN_VALUE marks an unresolved index; it is resolved against the first TableData
		 * passed and then returned on every later call, whatever table is passed. Callers treat a
		 * negative index as no data column.
		 */
		public int getColumnIndex(TableData data) {
			if (columnIndex != Integer.MIN_VALUE) {
				return columnIndex;
			}
			columnIndex = TableDataColumn.getColumnIndex(column, data, null);
			return getColumnIndex(data);
		}

	}

	/**
	 * Roots are cells with neither a left nor an up parent, collected in row-major order, so the
	 * first root holding a DSColumn in that order decides the data set; without one nothing is
	 * built or exported.
	 */
	private void ex() {
		WorkSheet res_report = new WorkSheet();
		TableData data = null;
		List layer_one_list = new ArrayList();

		for (int ri = 0; ri < this.genealogy.length; ri++) {
			FamilyMemberW[] array = this.genealogy[ri];
			int clen = array == null ? 0 : array.length;
			for (int ci = 0; ci < clen; ci++) {
				FamilyMemberW fmw = array[ci];
				if (fmw != null && fmw.leftParent == null && fmw.upParent == null) {
					layer_one_list.add(fmw);
					//以第一个是一级节点且有c的数据集做为扩展依据
					if (data == null) {
						CellElement fm_ce = fmw.current;
						Object ce_v = fm_ce.getValue();
						if (ce_v instanceof DSColumn) {
							data = __name2TableData(((DSColumn)ce_v).getDSName());
						}
					}
				}
			}
		}
		if (data == null) {
			//没数据集的情况
			return;
		}
		
		// Starts empty, so a failing row count is logged and the roots are grouped over no rows.
		int[] row_index_array = new int[0];
		try {
			row_index_array = IntList.range(data.getRowCount());
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		this.ex_extend_family_member_array((FamilyMemberW[])layer_one_list.toArray(new FamilyMemberW[layer_one_list.size()]), 
				data, row_index_array, res_report);
		
		// The result sheet is written to out.cpt under java.io.tmpdir; any export failure is only
		// printed.
		try {
			TemplateExporter te = new TemplateExporter(new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "out.cpt")));
			te.exportReport(res_report);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Sorts roots by top row (Arrays.sort on objects is stable, so equal tops keep row-major
	 * order), then sweeps them into bands: a root joins while its top is at or above the band's
	 * running bottom. Roots spanning rows 0–2, 1–1 and 3–4 give bands {0–2, 1–1} and {3–4},
	 * expanded top band first so __inserted_rows accumulates downward.
	 */
	private void ex_extend_family_member_array(
			FamilyMemberW[] fmw_array, TableData data, int[] row_index_array, 
			Report res_report) {
		Arrays.sort(fmw_array, new Comparator() {

			public int compare(Object o1, Object o2) {
				return ((FamilyMemberW)o1).rect.top - ((FamilyMemberW)o2).rect.top;
			}
			
		});
		
		for (int _i = 0; _i < fmw_array.length; ) {
			List concurrent_family_member_list = new ArrayList();
			FamilyMemberW fmw = fmw_array[_i++];
			concurrent_family_member_list.add(fmw);

			FamilyMemberW below_next;
			int bottom = fmw.rect.bottom;
			while (_i < fmw_array.length && (below_next = fmw_array[_i]).rect.top <= bottom) {
				bottom = Math.max(bottom, below_next.rect.bottom);
				concurrent_family_member_list.add(below_next);
				
				_i++;
			}
			
			FamilyMemberW[] concurrent_fmw_array = (FamilyMemberW[])concurrent_family_member_list.toArray(new FamilyMemberW[concurrent_family_member_list.size()]);

			ex_concurrent_extend_family_member_list(concurrent_fmw_array, data, row_index_array, res_report);
		}
	}

	/**
	 * 
	 * 多并列平行树的同时延伸
	 * */
	private void ex_concurrent_extend_family_member_list(
			FamilyMemberW[] concurrent_fmw_array, TableData data, int[] row_index_array, 
			Report res_report) {
		// One Group array per root; a root whose column index is negative gets a single group
		// holding its own cell value, so it is written once, at group index 0.
		Group[][] concurrent_group_2D = new Group[concurrent_fmw_array.length][];
		int max_group_count = 0;
		// Rows from the band's top, which is its first root's top, to its lowest bottom.
		int band_height = 0;
		for (int _fi = 0; _fi < concurrent_fmw_array.length; _fi++) {
			FamilyMemberW fmw = concurrent_fmw_array[_fi];
			
			int fmw_column_index = fmw.getColumnIndex(data);
			if (fmw_column_index < 0) {
				concurrent_group_2D[_fi] = new Group[] {new Group(fmw.current.getValue(), new int[0])};
			} else {
				// Grouping runs over all rows in row_index_array, so each root in a band is
				// grouped independently of the others.
				concurrent_group_2D[_fi] = ((DSColumn)fmw.current.getValue())
										.getGrouper()
										.group(data, fmw_column_index, row_index_array, this.calculator);
			}
			max_group_count = Math.max(max_group_count, concurrent_group_2D[_fi].length);
			band_height = Math.max(band_height, fmw.rect.bottom - concurrent_fmw_array[0].rect.top + 1);
		}
		
		// Walks the groups index by index, skipping roots that have fewer groups than
		// max_group_count. Group _gi of a root is written band_height * _gi rows below the root,
		// after the rows that the bands above have inserted.
		for (int _gi = 0; _gi < max_group_count; _gi++) {
			for (int _i = 0; _i < concurrent_group_2D.length; _i++) {
				Group[] fmw_group_array = concurrent_group_2D[_i];
				if (fmw_group_array.length > _gi) {
					FamilyMemberW fmw = concurrent_fmw_array[_i];
					try {
						// Only the root cells are cloned here; their sons are not written.
						// Example: band_height 4, nothing inserted yet, a root at row 3 with 3
						// groups lands at rows 3, 7 and 11.
						CellElement new_ce = fmw.current.clone(fmw.current.getColumn(),
								fmw.current.getRow() + this.__inserted_rows + band_height * _gi,
								fmw.current.getColumnSpan(), fmw.current.getRowSpan());
						new_ce.setValue(fmw_group_array[_gi].getValue());
						res_report.addCellElement(new_ce);
					} catch (CloneNotSupportedException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		// In that example __inserted_rows grows by 4 * (3 - 1) = 8, pushing the next band below
		// the two extra copies.
		this.__inserted_rows += band_height * (max_group_count - 1);
	}

	/**
	 * 以分组导向的方式进行数据填充
	 * */
	private void ex_extend_partition(FamilyMemberW fm, WorkSheet res_report) {
		// For each row of the node's own data set, the tree is expanded with
		// ex_extend_family_member and its rows are written one block below the previous one: with
		// a region of template rows 3 and 4, data row 0 writes rows 3–4 and data row 1 writes rows
		// 5–6, as relative_row_span grows by the region's length.
		CellElement fm_ce = fm.current;
		Object ce_v = fm_ce.getValue();
		TableData partition_data = null;
		if (ce_v instanceof DSColumn) {
			partition_data = __name2TableData(((DSColumn)ce_v).getDSName());
		}

		int relative_row_span = 0;
		if (partition_data != null) {
			try {
				String[] column_names = new String[partition_data.getColumnCount()];
				Map name_index_map = new HashMap();
				for (int _ci = 0; _ci < column_names.length; _ci++) {
					column_names[_ci] = partition_data.getColumnName(_ci);
					name_index_map.put(column_names[_ci], new Integer(_ci));
				}
				for (int rowIndex = 0; partition_data.hasRow(rowIndex); rowIndex++) {
					List extend_region = this.ex_extend_family_member(fm, partition_data, rowIndex);
					int len = extend_region.size();
					for (int i = 0; i < len; i++) {
						CellElementRow row = (CellElementRow)extend_region.get(i);
						int ori_row_index = row.get_ori_row_index();
						int currentRowIndex = ori_row_index + relative_row_span;
						
						List v_list = row.get_v_list();
						int _vlen = (v_list == null ? 0 : v_list.size());
						for (int _vi = 0; _vi < _vlen; _vi++) {
							Object v = v_list.get(_vi);
							
							// Each value takes a clone of the template cell at its column and
							// template row; columns with no template cell are skipped, while a
							// null value with a template cell is still written.
							CellElement base_ce = this.report.getCellElement(_vi, ori_row_index);
							if (base_ce == null) {
								continue;
							}
							CellElement new_ce;
							try {
								new_ce = base_ce.clone(_vi, currentRowIndex, base_ce.getColumnSpan(), base_ce.getRowSpan());
				
								new_ce.setValue(v);
			
								res_report.addCellElement(new_ce);
							} catch (CloneNotSupportedException e) {
								FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
							}							
						}
					}
					relative_row_span += len;
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Looks in the current report first, then in the global datasource manager, and falls back to
	 * TableData.EMPTY_TABLEDATA. A table found outside the report is stored in it, so its
	 * parameters are filled only on this first lookup.
	 */
	private TableData __name2TableData(String name) {
		Report report = this.calculator.getCurrentReport();
		
		TableData res = report.getTableData(name);
		if (res == null) {
			DatasourceManager datasourceManager = FRContext.getDatasourceManager();
			res = datasourceManager.getTableData(name);
			if (res == null) {
				res = TableData.EMPTY_TABLEDATA;
			}
			report.putTableData(name, res);
			__setParameterValues(res.getParameters());
		}
		
		return res;
	}

	/**
	 * 扩展rowIndex行的fm所在树并返回扩展结果。
	 * 返回值［row array］
	 * */
	private List ex_extend_family_member(FamilyMemberW fm, TableData data, int rowIndex) {
		// Returns rows in ascending template-row order: the cell's own rows, one per row of its
		// span with the value in the first, merged in turn with each son's region for the same
		// data row.
		int columnIndex = fm.getColumnIndex(data);
		
		CellElement current_ce = fm.current;
		
		int ce_row = current_ce.getRow();
		List current_region = new ArrayList(); //记录当前e本身延伸的值(CellElementRow)
		int len = current_ce.getRowSpan();
		for (int _s = 0; _s < len; _s++) {
			CellElementRow _row = new CellElementRow(ce_row + _s);
			//记录自己有没d，如果d的，第一行一定放进去，如果因为合并格，后面一行行也需要放进去，_v放null做占位符
			current_region.add(_row);

			if (_s == 0) {
				// Default is the template value, also kept when reading the data fails; with a
				// resolved column it becomes the data value at rowIndex.
				Object _v = current_ce.getValue();
				if (columnIndex >= 0) {
					try {
						_v = data.getValueAt(rowIndex, columnIndex);
					} catch (TableDataException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
				_row.set_column_value(current_ce.getColumn(), _v);
			}
		}
		
		int len1 = fm.sons == null ? 0 : fm.sons.size();
		for (int _si = 0; _si < len1; _si++) {
			List son_region = ex_extend_family_member((FamilyMemberW)fm.sons.get(_si), data, rowIndex);
			
			int match_current_region_row_index = 0;
			int _len = son_region.size();
			for (int _i = 0; _i < _len; _i++) {
				CellElementRow son_row = (CellElementRow)son_region.get(_i);
				
				int ori_son_row_index = son_row.get_ori_row_index();
				boolean unioned = false;
				// Rows with equal template index are unioned; for a son row above the current row
				// at _ci, empty rows are inserted down to it and the loop retries. E.g. current
				// rows 2 and 5 with son row 4: row 2 is passed, an empty row 4 is inserted before
				// row 5 and then unioned.
				int _ci = match_current_region_row_index;
				while (_ci < current_region.size()) {
					CellElementRow current_row = (CellElementRow)current_region.get(_ci);
					
					int ori_current_row_index = current_row.get_ori_row_index();
					//因为this_region和son_region都是递增的,所以后合并的son_row一定在current_region的后面那些行中
					if (ori_current_row_index == ori_son_row_index) {
						current_row.union(son_row);
						unioned = true;
						break;
					} else if (ori_son_row_index < ori_current_row_index) {
						for (int _ii = ori_current_row_index - 1; _ii >= ori_son_row_index; _ii--) {
							current_region.add(_ci, new CellElementRow(_ii));
						}
						continue;
					}
					_ci++;
				}
				// A son row below every current row means the rest of son_region is below too, so
				// its remaining rows are appended unchanged.
				if (!unioned) {
					current_region.addAll(son_region.subList(_i, _len));
					break;
				}
				match_current_region_row_index++;
			}
		}
		
		return current_region;
	}
	
}
