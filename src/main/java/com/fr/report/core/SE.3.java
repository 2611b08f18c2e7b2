package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class SE {
    private WorkSheet	 	   	report;
    private Calculator		calculator;
    private Map					parameterMap;
    private FamilyMember[][]		genealogy;
	
    /*
     * 自动扩充扩充格子
     */
    private static final class CE_Extend extends CE {
        /**
         * These are row indices of the source table data this expanded cell stands for. Children
         * bound to the same table data are limited to these rows.
         */
        int[] rows;
        CE_Extend(int[] rows, Object content, BE from) {
            super(content, from);
            this.rows = rows;
        }

        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() + "<" + hashCode() + ">";
        }
    }

    static private final class StaticCEList {
        List ce_list;
        int column;
        int row;

        /**
         * This extent groups lists whose bands overlap. ex_t2b uses top and bottom, ex_l2r uses
         * left and right.
         */
        int gen_left;
        int gen_top;
        int gen_right;
        int gen_bottom;

        public String toString() {
            return ce_list.size() + "*[" + column + "," + row + "]" + "★" + "[" + gen_left + ","
                    + gen_top + "," + gen_right + "," + gen_bottom + "]";
        }
    }

    private abstract static class Box {
        BoxR box_row;
        BoxC box_column;
        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        public int getColumn() {
            return box_column.i;
        }

        public int getRow() {
            return box_row.i;
        }

        public abstract int getColumnSpan();
        public abstract int getRowSpan();
        public abstract CE location_tar();   //获得box的位置tar
        public abstract CellElement baseCellElement(int which_column, int which_row);
        public abstract Object cc_box_cv();

        public String toString() {
            return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
        }
    }

    private BoxC be_column(BE be, int o_column, Boxer2D boxer2D) {
        int i_column = o_column;
        Box scale_box = null;
        if (be.up != null) {            scale_box = ((CE)be.up).box;        }
        if (scale_box == null && be.left != null) {            scale_box = ((CE)be.left).box;        }
        // The up parent's box is the reference point, or the left parent's if there is none. Its
        // BoxC pairs an original column oi with its current index i.
        if (scale_box != null) {
            BoxC scale_boxc = scale_box.box_column;
            if (o_column == scale_boxc.oi) {
                i_column = scale_boxc.i;
            } else if (o_column > scale_boxc.oi) {
                int i = scale_boxc.i + (o_column - scale_boxc.oi);
                int len = boxer2D.columns.size();
                for (; i < len; i++) {
                    BoxC boxc = (BoxC)boxer2D.columns.get(i);
                    if (boxc.oi == o_column) {
                        i_column = boxc.i;
                        // Returning columns.get(boxc.i) relies on each BoxC's i equalling its
                        // position in boxer2D.columns.
                        return (BoxC) boxer2D.columns.get(i_column);
                    }
                }
                return (BoxC) boxer2D.columns.get(i_column);
            } else if (o_column < scale_boxc.oi) {
                // The backward scan starts at the reference index minus the original distance and
                // stops at index 0. If nothing matches, o_column itself is used as the index.
                for (int i = scale_boxc.i - (scale_boxc.oi - o_column); i >= 0; i--) {
                    BoxC boxc = (BoxC)boxer2D.columns.get(i);
                    if (boxc.oi == o_column) {
                        i_column = boxc.i;
                        break;
                    }
                }
            }
        }
        return (BoxC) boxer2D.columns.get(i_column);
    }

    /**
     * oi is the template column and i its current index after insertions. toString shows them as
     * oi->i.
     */
    private static final class BoxC {
        int i = 0;
        int oi = 0;

        BoxC(int oi, int i) {
            this.oi = oi;
            this.i = i;
        }

        public String toString() {
            return "COL:[" + oi + "->" + i + "]";
        }
    }

    private void ex_t2b(List d_rectcelist_list, Boxer2D boxer2D) {
    		if(d_rectcelist_list.size() == 0) return;

    		StaticCEList[] static_celist_array = new StaticCEList[d_rectcelist_list.size()];
    		for(int i = 0, len = static_celist_array.length; i < len; i++) {
    			static_celist_array[i] = ((DyRectCEList)d_rectcelist_list.get(i)).to_static();
    		}
    		d_rectcelist_list.clear();

    		// The grouping below only looks forward, so it needs the lists sorted by gen_top.
    		Arrays.sort(static_celist_array, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((StaticCEList)o1).gen_top - ((StaticCEList)o2).gen_top;
                }
            });

    		int rows_inserted = 0;
    		for (int bi = 0; bi < static_celist_array.length; ) {
                List concurrent_staticcelist_list = new ArrayList();
                StaticCEList br = static_celist_array[bi];
                int bottom = br.gen_bottom;
                // Lists join one group while the next list's gen_top is not below the running
                // bottom, so overlapping bands expand together. The break stops the update
                // expression from reading past the array.
                for (StaticCEList below_next = br;
                     below_next.gen_top <= bottom;
                     below_next = static_celist_array[bi]
                        ) {
                    bottom = Math.max(bottom, below_next.gen_bottom);
                    concurrent_staticcelist_list.add(below_next);
                    bi++;
                    if (bi >= static_celist_array.length) {
                        break;
                    }
                }
                // rows_inserted carries the rows added by earlier groups, so each later group,
                // which sorts further down, is shifted by that amount.
                rows_inserted += ex_t2b_concurrent_list(concurrent_staticcelist_list, rows_inserted, boxer2D);
            }
    }

    /*
	 * 较盲目
	 */
    private int ex_t2b_concurrent_list(List concurrent_staticcelist_list, int rows_inserted, Boxer2D boxer2D) {
        int max_count = 0;
        StaticCEList br;
        for(int i = 0, len = concurrent_staticcelist_list.size(); i < len; i++) {
            br = (StaticCEList)concurrent_staticcelist_list.get(i);
            max_count = Math.max(max_count, br.ce_list.size());
        }

    		List insert_rows_list = new ArrayList();
    		int concurrent_top = Integer.MAX_VALUE, concurrent_bottom = Integer.MIN_VALUE;
    		StaticCEList staticcelist;
        for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
            staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
    		    concurrent_top = Math.min(concurrent_top, staticcelist.gen_top);
    		    concurrent_bottom = Math.max(concurrent_bottom, staticcelist.gen_bottom);
    		}
    		int height = concurrent_bottom - concurrent_top + 1;
    		
    		for(int t = 1; t < max_count; t++) {
    			insert_rows_list.add(new FT(concurrent_top + rows_inserted, concurrent_bottom + rows_inserted));
    		}
    		int current_row_inserted = 0;
    		// The band's rows are copied max_count - 1 times and inserted just below its bottom,
    		// shifted by rows_inserted from earlier groups. For example, a band on rows 2..3 with
    		// max_count 3 and nothing inserted before gets two FT(2,3) copies at row 4, so it then
    		// spans rows 2..7.
    		if(max_count > 1) current_row_inserted = boxer2D.insertRows(rows_inserted + concurrent_bottom + 1, (FT[])insert_rows_list.toArray(new FT[insert_rows_list.size()]));
    		
    		for(int t = 0; t < max_count; t++) {
    			for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
    				staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
    				
    				CE ce = null;
    				if(staticcelist.ce_list.size() > t) {
                        ce = (CE)staticcelist.ce_list.get(t);
    				} else if(staticcelist.ce_list.size() > 0) {
                        CE firstCE = (CE)staticcelist.ce_list.get(0);
    					if(firstCE != null) {
                            BE be = firstCE.be_from;
                            ce = new CE(Primitive.NULL, be);
                            be.insert_more_ce(ce);

                            ce.store_son_be(be);

                            insertEmptyCE(be, ce, true);
                        }
    				}
    				int box_column = staticcelist.column;
    				// Copy t of each list lands height rows below copy t - 1. In the example
    				// above, a list anchored at row 2 is nailed at rows 2, 4 and 6.
    				int box_row = staticcelist.row + rows_inserted + height * t;
    				
    				if(ce != null) {
    					boxer2D.__nail(ce, box_row, box_column);
    				}
    			}
    		}
    		return current_row_inserted;
    }

    private void ex_l2r(List d_rectcelist_list, Boxer2D boxer2D) {
		if(d_rectcelist_list.size() == 0) return;
		
		StaticCEList[] static_celist_array = new StaticCEList[d_rectcelist_list.size()];
		for(int i = 0, len = static_celist_array.length; i < len; i++) {
			static_celist_array[i] = ((DyRectCEList)d_rectcelist_list.get(i)).to_static();
		}
		d_rectcelist_list.clear();

		// The grouping below only looks forward, so it needs the lists sorted by gen_left.
		Arrays.sort(static_celist_array, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((StaticCEList)o1).gen_left - ((StaticCEList)o2).gen_left;
            }
        });
		
		int columns_inserted = 0;
		for (int bi = 0; bi < static_celist_array.length; ) {
		    List concurrent_staticcelist_list = new ArrayList();
		    StaticCEList br = static_celist_array[bi];
		    int right = br.gen_right;
		    // Lists join one group while the next list's gen_left is not right of the running
		    // right edge. The break stops the update expression from reading past the array.
		    for (StaticCEList right_next = br;
		         right_next.gen_left <= right;
		         right_next = static_celist_array[bi]) {
		        right = Math.max(right, right_next.gen_right);
		        concurrent_staticcelist_list.add(right_next);
		        bi++;
		        if (bi >= static_celist_array.length) {
		            break;
		        }
		    }
		    columns_inserted += ex_l2r_concurrent_list(concurrent_staticcelist_list, columns_inserted, boxer2D);
		}
	}

    /*
	 * 较盲目
	 */
    private int ex_l2r_concurrent_list(List concurrent_staticcelist_list, int columns_inserted, Boxer2D boxer2D) {
		int max_count = 0;
		StaticCEList br;
		for(int i = 0, len = concurrent_staticcelist_list.size(); i < len; i++) {
			br = (StaticCEList)concurrent_staticcelist_list.get(i);
			max_count = Math.max(max_count, br.ce_list.size());
		}
		
		List insert_columns_list = new ArrayList();
		int concurrent_left = Integer.MAX_VALUE, concurrent_right = Integer.MIN_VALUE;
		StaticCEList staticcelist;
        for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
            staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
		    concurrent_left = Math.min(concurrent_left, staticcelist.gen_left);
		    concurrent_right = Math.max(concurrent_right, staticcelist.gen_right);
		}
		int width = concurrent_right - concurrent_left + 1;
		
		for(int t = 1; t < max_count; t++) {
			insert_columns_list.add(new FT(concurrent_left + columns_inserted, concurrent_right + columns_inserted));
		}
		int current_column_inserted = 0;
		// The band's columns are copied max_count - 1 times and inserted just right of it, shifted
		// by columns_inserted. For example, columns 1..2 with max_count 2 get one FT(1,2) copy at
		// column 3.
		if(max_count > 1) current_column_inserted = boxer2D.insertColumns(columns_inserted + concurrent_right + 1, (FT[])insert_columns_list.toArray(new FT[insert_columns_list.size()]));
		
		for(int t = 0; t < max_count; t++) {
			for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
				staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
				
				CE ce = null;
				if(staticcelist.ce_list.size() > t) {
                    ce = (CE)staticcelist.ce_list.get(t);
				} else if(staticcelist.ce_list.size() > 0) {
                    CE firstCE = (CE)staticcelist.ce_list.get(0);
					if(firstCE != null) {
                        BE be = firstCE.be_from;
                        ce = new CE(Primitive.NULL, be);
                        be.insert_more_ce(ce);

                        ce.store_son_be(be);

                        insertEmptyCE(be, ce, false);
                    }
				}
				int box_row = staticcelist.row;
				// Copy t lands width columns right of copy t - 1.
				int box_column = staticcelist.column + columns_inserted + width * t;
				
				if(ce != null) {
					boxer2D.__nail(ce, box_row, box_column);
				}
			}
		}
		return current_column_inserted;
	}

    /**
     * This walks the genealogy sons of the cell be comes from. Each son gets a new BE with ce as
     * its parent: the first constructor argument for top-to-bottom, the second for left-to-right.
     * That BE gets one NULL cell, is added to the son's BEB, and the walk recurses. A son with no
     * BEB is skipped together with its whole subtree.
     */
    private void insertEmptyCE(BE be, CE ce, boolean isT2B) {
        CellElement cellElement = be.get_ce_from();
        FamilyMember member = genealogy[cellElement.getRow()][cellElement.getColumn()];
        List sons_list = member.sons;
        if(sons_list != null) {
            BE son_be = null;
		    FamilyMember sonMember = null;
            for(int i = 0; i < sons_list.size(); i++) {
                sonMember = (FamilyMember)sons_list.get(i);
                son_be = null;

                if(isT2B) son_be = new BE(ce, null);
                else son_be = new BE(null, ce);

                BEB beb = getBEB5BEB2D(sonMember.current.getColumn(), sonMember.current.getRow(), true);
                if(beb != null) {
                    CE newCE = new CE(Primitive.NULL, son_be);
                    son_be.insert_more_ce(newCE);
                    son_be.beb = beb;

                    ce.store_son_be(son_be);
                    son_be.beb.add_more_be(son_be);
                    insertEmptyCE(son_be, newCE, isT2B);
                }
            }
        }
	}

    /**
     * Lists that do not expand are nailed at their current box. A single cell is nailed alone;
     * several go into one box as an array.
     */
    private void ex_steady(List rectcelist_list, Boxer2D boxer2D) {
        for (Iterator rectcelistIt = rectcelist_list.iterator(); rectcelistIt.hasNext();) {
                DyRectCEList rectcelist = (DyRectCEList)rectcelistIt.next();
                List ce_list = rectcelist.ce_list;
                if (ce_list.size() == 1) {
                    boxer2D.__nail((CE)ce_list.get(0), rectcelist.row.i, rectcelist.column.i);
                } else {
                    boxer2D.__nail((CE[])ce_list.toArray(new CE[ce_list.size()]), rectcelist.row.i, rectcelist.column.i);
                }
            }
    }

    /*
     * 把CellElement里需要添加的参数加到parameterList里去。
     * 包括highlight中用到的参数，和显示值表达式中用到的参数。
     * 显示值表达式中是DSColumn的，把DSColumn中用到的参数也加进去。
     */
    private void __getCellElementParameters(CellElement ce, List parameterList) {
        __getHighlightGParameters(ce.getHighlightGroup(), parameterList);
        __getValueParameters(ce.getValue(), parameterList);
    }

    /*
     * 把hightlight用到的参数加到parameterList里去
     */
    private void __getHighlightGParameters(HighlightGroup highlights, List parameterList) {
        // A null group adds nothing, and only AbstractHighlight conditions contribute.
        if (highlights == null) {
            return;
        }
        Highlight hglt = null;
        for (int i = 0, count = highlights.size(); i < count; i++) {
            hglt = highlights.getHighlight(i);
            if (hglt instanceof AbstractHighlight) {
                Condition con = ((AbstractHighlight) hglt).getCondition();
                LiteConditionUtils.getAllParameters(con, parameterList);
            }
        }
    }

    /*
     * 显示值的对象是DSColumn，那么就把它用到的参数加到parameterList里去
     * 目前显示值只有DSColumn有可能用到参数
     */
    private void __getValueParameters(Object val, List parameterList) {
        // Only a DSColumn adds parameters: those of its filter condition, plus those of its custom
        // group conditions.
        if (val instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) val;
            LiteConditionUtils.getAllParameters(dsColumn.getCondition(), parameterList);
            if (parameterList == null || !(dsColumn.getGrouper() instanceof CustomGrouper)) {
                return;
            }
            ConditionGroup[] cg_array = ((CustomGrouper)dsColumn.getGrouper()).getConditionGroups();
            if (cg_array != null) {
                for(int i = 0; i < cg_array.length; i++) {
                    LiteConditionUtils.getAllParameters(cg_array[i].getCondition(), parameterList);
                }
            }
        }
    }

    /*
     * Parameter设值，如果Name一样，就把对应值设进去
     */
    private void __setParameterValues(List parameterList) {
        // Only parameters whose name maps to a non-null value in parameterMap change; the rest
        // keep their value.
        for (int i = 0, len = parameterList.size(); i < len; i++) {
            Parameter p = (Parameter) parameterList.get(i);
            Object val = parameterMap.get(p.getName());
            if (val != null) {
                p.setValue(val);
            }
        }
    }

    /**
     * 给过滤器、报表的数据集的那些参数设值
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
     * null or empty gives Primitive.NULL, one cell gives its bare value, and several give an
     * FArray. With returnFormula false, Formula values are replaced by their results.
     */
    private static Object cv_of_ce_array(CE[] ce_array, boolean returnFormula) {
        if(ce_array == null || ce_array.length == 0) {
            return Primitive.NULL;
        }
        if(ce_array.length == 1) {
			Object res = ce_array[0].ce_value();
			if (!returnFormula && res instanceof Formula) {
				res = ((Formula) res).getResult();
			}
			return res;
        }
        Object[] result_array = new Object[ce_array.length];
        for(int i = 0; i < result_array.length; i++) {
            Object res = ce_array[i].ce_value();
            if (!returnFormula && res instanceof Formula) {
				res = ((Formula) res).getResult();
			}
			result_array[i] = res;
        }
        return new FArray(result_array);
    }

    /**
     * These are the rows the BE may draw from tableData: the intersection of what its left and up
     * parents allow. A parent yields null when it sets no constraint. If both do, all rows
     * 0..count-1 are returned. An empty array comes back if the count fails or tableData is null.
     */
    private static int[] cc_be_source(BE be, TableData tableData) {
        if(tableData == null) return new int[0];

        int[] leftRows = cc_ce_source((CE)be.left, tableData);
        int[] upRows = cc_ce_source((CE)be.up, tableData);
    		if(leftRows == null && upRows == null) {
    				try {
						return IntList.range(tableData.getRowCount());
					} catch (TableDataException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
					return new int[0];
    		} else if(leftRows == null) {
				return upRows;
			} else if(upRows == null) {
				return leftRows;
			}

        return intersect_int_array(leftRows, upRows);
    }

    /**
     * The shorter array is sorted in place, which changes the caller's array order. The result
     * keeps the longer array's order and duplicates; for example, [5,1,3] and [3,5] give [5,3].
     */
    private static int[] intersect_int_array(int[] array1, int[] array2) {
        int[] long_array = array1;
        int[] short_array = array2;
        if(array1.length < array2.length) {
            short_array = array1;
            long_array = array2;
        }
        Arrays.sort(short_array);
        
        IntList res = new IntList();
        for(int i = 0; i < long_array.length; i++) {
            int idx = long_array[i];
            if(Arrays.binarySearch(short_array, idx) >= 0) {
                res.add(idx);
            }
        }
        return res.toArray();
    }

    /**
     * null means no constraint: there is no parent, or the parent does not expand. A parent on the
     * same table data passes its own rows. One on other table data passes the constraint of its
     * own parents.
     */
    private static int[] cc_ce_source(CE ce, TableData tableData) {
        if(ce != null && tableData != null) {
            if(!(ce instanceof CE_Extend)) {
                return null;
            } else if(ce.be_from.beb.sourceTableData == tableData) {
                return ((CE_Extend)ce).rows;
            } else {
                return cc_be_source(ce.be_from, tableData);
            }
        }
        return null;
    }

    private TableData __name2TableData(String name) {
        // A name starting with "=" is a formula. A null result gives empty table data, a TableData
        // is used directly, and anything else becomes the name. If evaluation fails, the error is
        // logged and the name, still with "=", is looked up as is.
        if (name.startsWith("=")) {
    			try {
                    Object res = calculator.eval(name.substring(1));
                    if(res == null) {
    				    return TableData.EMPTY_TABLEDATA;
    			    } else if (res instanceof TableData) {
							return (TableData) res;
					} else {
						name = res.toString();
					}
    			} catch (UtilEvalError e) {
					String message = "error happens at resovle TableData\n"
						+ "formula expression is " + name + "\n" + "error message is " + e.getMessage();
					FRContext.getLogger().log(Level.WARNING, message, e);
				}
    		}

        Report report = calculator.getCurrentReport();
        TableData res = report.getTableData(name);       //从缓存中取数据集

            // Missing table data is cached as EMPTY_TABLEDATA, so later lookups hit the report's
            // cache. Its parameters are filled from parameterMap only on this first load.
            if(res == null) {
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

    private static int[] con_source_filter(Calculator calculator, int[] rows, TableData tableData, Condition condition) {
        // With no condition there is no filtering, and the same array is returned.
        if(condition == null) return rows;
        return condition.evalTableData(tableData, rows, calculator);
    }

    private CE[] resolveColumnRowRange(ColumnRowRange range) {
        ColumnRowLiteral from = range.getFrom();
        ColumnRowLiteral to = range.getTo();
        Map default_columnrow_index_map = cc_columnrow_index_map_default();
			
        // Without an end, the range is just the single literal.
        if(to == null) {
            return resolveColumnRowLiteral(from, default_columnrow_index_map);
        }
			
        ColumnRow from_columnrow = from.getTargetColumnRow();
        ColumnRow to_columnrow = to.getTargetColumnRow();
        int min_column = Math.min(from_columnrow.getColumn(), to_columnrow.getColumn());
        int max_column = Math.max(from_columnrow.getColumn(), to_columnrow.getColumn());
        int min_row = Math.min(from_columnrow.getRow(), to_columnrow.getRow());
        int max_row = Math.max(from_columnrow.getRow(), to_columnrow.getRow());
			
        List res_ce_list = new ArrayList();
        Set ce_set = new HashSet();
        CellElement ce;
        // Both ends go into ce_set first, so merged cells covering them are not added again from
        // the interior.
        ce_set.add(report.getCellElement(from.getTargetColumnRow().getColumn(), from.getTargetColumnRow().getRow()));
        ce_set.add(report.getCellElement(to.getTargetColumnRow().getColumn(), to.getTargetColumnRow().getRow()));
			
        // Cells of from come first, then each other distinct cell of the rectangle, then cells of
        // to. Only the ends keep the literal's locations, condition and start/end; interior cells
        // are resolved plainly.
        res_ce_list.addAll(Arrays.asList(resolveColumnRowLiteral(from, default_columnrow_index_map)));
			
        for(int c = min_column; c <= max_column; c++) {
            for(int r = min_row; r <= max_row; r++) {
                ce = report.getCellElement(c, r);
                if(!((c == from_columnrow.getColumn() && r == from_columnrow.getRow()) || (c == to_columnrow.getColumn() && r == to_columnrow.getRow())) && !ce_set.contains(ce)) {   //不重复
                    res_ce_list.addAll(Arrays.asList(resolveColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), default_columnrow_index_map)));
                    ce_set.add(ce);
                }
            }
        }
        res_ce_list.addAll(Arrays.asList(resolveColumnRowLiteral(to, default_columnrow_index_map)));
        return (CE[])res_ce_list.toArray(new CE[res_ce_list.size()]);
    }
	
    private CE[] resolveColumnRowLiteral(ColumnRowLiteral literal, Map default_columnrow_index_map) {
        return resolveColumnRow(literal.getTargetColumnRow(),
                literal.getLeftLocation(),
                literal.getUpLocation(),
                literal.getCondition(),
                literal.getStart(),
                literal.getEnd(),
                default_columnrow_index_map);
    }
    
    private CE[] resolveColumnRowValue(ColumnRow columnrow) {
        return resolveColumnRow(columnrow, cc_columnrow_index_map_default());
    }
	
    private CE[] resolveColumnRow(ColumnRow columnrow, Map default_columnrow_index_map) {
        // This resolves with no locations, condition or start/end, using only the default index
        // map.
        return resolveColumnRow(columnrow, null, null, null, null, null, default_columnrow_index_map);
    }
}
