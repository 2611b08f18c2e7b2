package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class SE {

    private WorkSheet report;
    private Calculator calculator;
    /**
     * Indexed as [row][column].
     */
    private FamilyMember[][] genealogy;

    // current executing celement columnrow set
    private List executing_columnrow_list = new ArrayList();

    /**
     * Used only by identity as a calculator attribute key for the list of cells being evaluated.
     */
    private static final Object CUR_CE_LIST = new Object();
	
	/**
	 * Orders Integer positions into obj_array by the values stored there. This lets a parallel
	 * array be permuted the same way.
	 */
	private static final class ArraySerialComparator2 implements Comparator {
	    private Object[] obj_array;
	    private boolean order;
	    
	    ArraySerialComparator2(Object[] obj_array, boolean order) {
	        this.obj_array = obj_array;
	        this.order = order;
	    }
	    
	    public int compare(Object o1, Object o2) {
	        int array_index1 = ((Integer)o1).intValue();
	        int array_index2 = ((Integer)o2).intValue();
	        
	        int res = ComparatorUtils.compare(
	                obj_array[array_index1], 
	                obj_array[array_index2]);
	        // order false gives descending order by negating the comparison.
	        return order ? res : -res;
	    } 
	}
	
	/**
	 * A block that also records which source table rows it was built from, set while a dataset
	 * function is resolved.
	 */
	private static final class BE_Extend extends BE {
	    
	    // source rows belonging to the current BonEgg
	    int[] rows;
	    
        BE_Extend(PE left, PE up) {
            super(left, up);
        } 
        
        /**
         * Chooses how cells are produced from the type of the source cell's value. The SE being
         * run must be stored under CUR_SE on the calculator.
         */
        protected CE[] __cc_ce_array(Calculator calculator) {
            Object cv = this.get_ce_from().getValue();
            SE current_se = (SE)calculator.getAttribute(SE.CUR_SE);
            if(cv instanceof DSColumn) {	        	
                return current_se.dealWithBEDSColumn(this, (DSColumn)cv);
            } else if(cv instanceof SubReport) {
                return current_se.dealWithSubReport(this, (SubReport)cv);
            } else {
                return current_se.dealWithBENormal(this, cv);
            }
        }
        
        public String toString() {
            return new StringBuffer().append("BE_Extend:")
            	.append(beb.columnrow_from()).append("<")
            	.append(this.hashCode()).append(">").toString();
        }
	}
	
	/**
	 * When calculator calculate a $j1 expression, this class handle it.
	 *
	 */
	private class HiConNameSpace implements NameSpace {
	    /**
	     * Default locations used to resolve $-references made inside a filter condition.
	     */
	    private Map default_columnrow_location_map;
	    
	    HiConNameSpace(Map default_columnrow_location_map) {
	        this.default_columnrow_location_map = default_columnrow_location_map;
	    }
	    
        public Function getMethod(Object var, Calculator calculator) {
            // This namespace supplies variables only, never functions.
            return null;
        }
        
        /**
         * When cc is $j1 format, means cal the current columnrow index cell array of $j.
         * usage in filter conditional expression.
         * 
         * @param var 		Name to get value of
         * @param calculator	Calculator implementation.
         * @return the value of var. If can't find then return null
         */
        public Object getVariable(Object var, Calculator calculator) {
            if (var instanceof String) {
                String column_or_row = (String)var;
                // Matches "$", one or more non-digit word characters, then digits, such as "$A1";
                // the "$" is stripped before parsing. Any other name returns null so outer
                // namespaces can resolve it.
                if(column_or_row.matches("\\$[\\w&&\\D]+\\d+")) {
	                return cv_of_ce_array(resolveColumnRow(ColumnRow.valueOf(column_or_row.substring(1)),
	                        default_columnrow_location_map), false);
                }
            }
            return null;
        }
	} 
    
	private CE[] resolveColumnRow(
			ColumnRow tar_columnrow, 
            ColumnRowLocation leftLocation, 
            ColumnRowLocation upLocation, 
			ConditionalOrExpression con,
			ConditionalOrExpression start_ex,
			ConditionalOrExpression end_ex,
			Map default_columnrow_index_map) {
	    CellElement tar_ce = report.getCellElement(tar_columnrow.getColumn(),
	                           tar_columnrow.getRow());
	    if(tar_ce == null) {
	    	return new CE[0];
	    }
	    // Re-read the position from the cell that was found, so every later comparison with a
	    // location dim uses the cell's own column and row rather than the requested one.
	    tar_columnrow = ColumnRow.valueOf(tar_ce.getColumn(), tar_ce.getRow());
		// $tar_columnrow loop detected.
		if(!executing_columnrow_list.contains(tar_columnrow))
		    calculateCellElement(tar_ce);
		
		// Lineal column row path.
	    FamilyMember member = genealogy[tar_ce.getRow()][tar_ce.getColumn()];
	    // order from original to near
	    List left_parent_columnrowPath = new ArrayList();
	    left_parent_columnrowPath.add(tar_columnrow);
	    FamilyMember parent = member;
	    // Walk the left-parent chain up to its root, then reverse it, so index 0 is the outermost
	    // ancestor and the last entry is the target itself.
	    while(parent.leftParent != null) {
	        parent = parent.leftParent;
	        left_parent_columnrowPath.add(ColumnRow.valueOf(
	                parent.current.getColumn(), 
	                parent.current.getRow()));
	    }
	    Collections.reverse(left_parent_columnrowPath);
	    // order from original to near
	    List up_parent_columnrowPath = new ArrayList();
	    up_parent_columnrowPath.add(tar_columnrow);
	    parent = member;
	    while(parent.upParent != null) {
	        parent = parent.upParent;
	        up_parent_columnrowPath.add(ColumnRow.valueOf(
	                parent.current.getColumn(), 
	                parent.current.getRow()));
	    }
	    Collections.reverse(up_parent_columnrowPath);
	    
	    
	    // When only one direction names the target cell, copy that dim to the other direction so
	    // both axes select the same index of the target.
	    if(leftLocation != null
	            && upLocation == null) {
	    	if(leftLocation != ColumnRowLocation.ALL) {
			    LocationDim[] dims = leftLocation.getDims();
			    for(int i = 0; i < dims.length; i ++) {
			        if(dims[i].getColumnrow().equals(tar_columnrow)) {
			            // Up parents's location should be the same as left parents'. 
			            upLocation = new ColumnRowLocation(new LocationDim[] {
			                    new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
			            break;
			        }
			    }
		    }
	    } else if(leftLocation == null 
	            && upLocation != null
	            && upLocation != ColumnRowLocation.ALL) {
	        LocationDim[] dims = upLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            // Left parents's location should be the same as up parents'. 
		            leftLocation = new ColumnRowLocation(new LocationDim[] {
		                    new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
		            break;
		        }
		    }
	    }
	    
	    leftLocation = mod_columnrow_location(leftLocation, 
				  default_columnrow_index_map, left_parent_columnrowPath);
	    upLocation = mod_columnrow_location(upLocation, 
				  default_columnrow_index_map, up_parent_columnrowPath);
	    
	    
	    BE[] be_array;
	    // ALL on one side leaves only the other side's path to select blocks. Otherwise the left
	    // result is passed in as the base for the up selection.
	    if(leftLocation == ColumnRowLocation.ALL) {
	    	be_array = cc_be_array(up_parent_columnrowPath, upLocation, null);
	    } else if(upLocation == ColumnRowLocation.ALL) {
	    	be_array = cc_be_array(left_parent_columnrowPath, leftLocation, null);
	    } else {
	    	BE[] left_be_array = cc_be_array(left_parent_columnrowPath, leftLocation, null);
	    	be_array = cc_be_array(up_parent_columnrowPath, upLocation, left_be_array);
	    }
	    
	    // Every cell of each block is taken unless a location names the target. If both directions
	    // name it, the up index wins because it is read last.
	    boolean all_ce = true;
	    int ce_index = 0;
	    if(leftLocation != ColumnRowLocation.ALL) {
		    LocationDim[] dims = leftLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            all_ce = false;
		            ce_index = dims[i].getIndex();
		            break;
		        }
		    }
	    }
	    if(upLocation != ColumnRowLocation.ALL) {
		    LocationDim[] dims = upLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            all_ce = false;
		            ce_index = dims[i].getIndex();
		            break;
		        }
		    }
	    }
	    
	    List ce_list = new ArrayList();
	    for(int i = 0; i < be_array.length; i ++) {
	        BE be = be_array[i];
	        if(all_ce)
	            ce_list.addAll(Arrays.asList(be.cc_ce_array(calculator)));
	        else {
				CE ce = be.cc_index_ce(ce_index, calculator);
	            if(ce != null) {
	                ce_list.add(ce);
	            }
	        }
	    }
	    
	    // Each candidate cell is pushed on the current cell list while the condition runs, so
	    // $-references in the condition resolve against it. It is popped after each candidate,
	    // including when evaluation fails.
	    if(con != null) {
			NameSpace hiConNameSpace = new HiConNameSpace(cc_columnrow_index_map_default()); 
		    calculator.pushNameSpace(hiConNameSpace);
		    List survivors = new ArrayList();
		    // This requires the CUR_CE_LIST attribute to already hold a LinkedList; it is cast,
		    // not created here.
		    LinkedList cur_ce_list = (LinkedList)calculator.getAttribute(CUR_CE_LIST);		    
			int len = ce_list.size();
			for(int i = 0; i < len; i ++) {
			    
			    CE ce = (CE)ce_list.get(i);
			    cur_ce_list.add(ce);
				try {
				    // Only a condition that evaluates to Boolean.TRUE keeps the cell. A failed
				    // evaluation is logged and the cell is dropped.
				    if(Boolean.TRUE.equals(con.eval(calculator))) {
					    survivors.add(ce);
					}
				} catch (UtilEvalError e) {
					String message = new StringBuffer()
							.append("error happens at calculate formula\nformula expression is ")
							.append(con).append("\nerror message is ")
							.append(e.getMessage()).toString();
					FRContext.getLogger().log(Level.WARNING,
							message, e);
				}
				cur_ce_list.removeLast();
			}
			ce_list = survivors;
		    calculator.removeNameSpace(hiConNameSpace);
	    }
	    // 展开式宏 START
	    // dyn_cc ([start_filter, end_filter]) 
	    // default start_filter = 1  end_filter = size
	    int start = 1;
	    // start 1 with end -1 means the whole list. A start given without an end selects that
	    // single position.
	    int end = -1;
	    if(start_ex != null) {
		    try {
		        Object re = start_ex.eval(calculator);
		        if(re instanceof Number)
		            end = start = ((Number)re).intValue();
		    } catch (UtilEvalError e) {
		        FRContext.getLogger().log(Level.WARNING,
		                e.getMessage(), e);
		    }
	    }
	    if(end_ex != null) {
		    try {
		        Object re = end_ex.eval(calculator);
		        if(re instanceof Number)
		            end = ((Number)re).intValue();
		    } catch (UtilEvalError e) {
		        FRContext.getLogger().log(Level.WARNING,
		                e.getMessage(), e);
		    }
	    }
	    List res_list = null;
	    // Indexes are 1-based, and negative ones count back from the end. With 5 cells, start 2
	    // and end -1 give indexes 1..4, which is cells 2 to 5. Start -2 gives index 3. Both ends
	    // are clamped, and start > end yields an empty array.
	    if(start == 1 && end == -1) {
	        res_list = ce_list;
	    } else {
	        // indexFrom start from 1
	        if(start < 0)
	            // 作为逆序索引 - size == skipCount
		        // from last to start
	            start = ce_list.size() + start;
	        else
	            start --;
	        start = Math.max(start, 0);
	        if(end < 0)
	            // 作为逆序索引 - size == skipCount
		        // from last to end
	            end = ce_list.size() + end;
	        else
	            end --;
	        end = Math.min(end, ce_list.size() - 1);
	        
	        res_list = new ArrayList();
	        for(int i = start; i <= end; i ++) {
	            res_list.add(ce_list.get(i));
	        }
	    }
	    // 展开式宏 END
	    return (CE[])res_list.toArray(new CE[res_list.size()]);
	}
	
	private Object resolveCRAddress(CRAddress columnrow_address) {
	    ColumnRow target = columnrow_address.getTarget();
	    CE target_ce = resolveCEParentColumnRow(target);
	    // Returns 0 when no parent cell matches the target.
	    if(target_ce != null)
	        return new Integer(target_ce.get_result_index());
	    else
	        return new Integer(0);
	}
	
	private Object resolveCRValue(ColumnRow target, Calculator calculator) {
		CE target_ce = resolveCEParentColumnRow(target);
		if(target_ce != null)
			return target_ce.obj;
		else
			return null;
	}
	
	private Object resolveDatasetFunction(DatasetFunctionCall fn) {
		// Function names match case-insensitively. An unknown name is logged and yields null.
		String functionName = fn.getFnName().toLowerCase();
		if("select".equals(functionName)) {
			return resolveFunction(fn.getSourceName(), 
					fn.getArguments(), 'S');
		} else if("group".equals(functionName)) {
			return resolveFunction(fn.getSourceName(), 
					fn.getArguments(), 'G');
		} else if("xselect".equals(functionName)) {
			return resolveXFunction(fn.getSourceName(), 
					fn.getArguments(), 'S');
		} else if("xgroup".equals(functionName)) {
			return resolveXFunction(fn.getSourceName(), 
					fn.getArguments(), 'G');
		} else if("colcount".equals(functionName)) {
		    return resolveColumnCount(fn.getSourceName(), fn.getArguments());
		} else if("colname".equals(functionName)) {
		    return resolveColumnName(fn.getSourceName(), fn.getArguments());
		} else if("column".equals(functionName)) {
		    return resolveColumn(fn.getSourceName(), fn.getArguments());
		} else if("value".equals(functionName)) {
		    return resolveValue(fn.getSourceName(), fn.getArguments());
		} else {
			FRContext.getLogger().log(Level.WARNING, 
					new StringBuffer().append("not supported function name: ")
						.append(functionName).toString());
		}
		return null;
	}
	
	/*
	 * Evaluates con_array[0] over the rows of the named table data.
	 * con_array[1]: row filter condition
	 * con_array[2]: sort order (true ascending)
	 * con_array[3]: sort expression; without it the results are sorted
	 */	
	private Object resolveFunction(String dsName, 
		ConditionalOrExpression[] con_array, char mark) {
			
	    // con_array[0] is the value expression, so without it there is nothing to evaluate. A
	    // missing or empty table also yields null.
	    if(con_array.length == 0)
	        return null;
	    
		TableData tableData = __name2TableData(dsName);
		try {
			if(tableData == null
					|| tableData.getColumnCount() == 0
					|| tableData.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING,
					e.getMessage(), e);
			return null;
		}

		// Source rows come from the current cell when there is one, otherwise from the current
		// block.
		BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		SingleRowNameSpace ns = new SingleRowNameSpace(tableData, -1, null);
		calculator.pushNameSpace(ns);
		if(con_array.length > 1) {
		    sourceRows = fn_source_filter(con_array[1],
		            sourceRows, ns, calculator);
		    ((BE_Extend)current_be).rows = sourceRows;
			// The pushed namespace must be removed on every return path, including this early one.
			if(sourceRows.length == 0) {
				calculator.removeNameSpace(ns);
				return null;
			}
		}
		// sort order
		boolean need_sort = false;
		boolean sort_order = true;
		if(con_array.length > 2) {
		    try {
		        // If the sort-order expression fails, the order stays ascending but sorting is
		        // still requested.
		        sort_order = Boolean.TRUE.equals(con_array[2].eval(calculator));
		    } catch (UtilEvalError e) {
				String message = new StringBuffer()
						.append("error happens at calculate formula\nformula expression is ")
						.append(con_array[2]).append("\nerror message is ")
						.append(e.getMessage()).toString();
				FRContext.getLogger().log(Level.WARNING,
						message, e);
		    }
		    // without a sort expression the results themselves are sorted
		    need_sort = true;
		}
		// A sort expression reorders the source rows before evaluation, so results need no second
		// sort. Sorting Integer index arrays with Arrays.sort is stable, so tied rows keep their
		// source order.
		if(con_array.length > 3) {
		    // 若有 sort expression 则 sort source
		    ArraySerialComparator1 com1 = 
	            new ArraySerialComparator1(new ConditionalOrExpression[] {con_array[3]}, 
	                    new boolean[] {sort_order},
	                    sourceRows, calculator, ns);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		    // have been sorted.
		    need_sort = false;
		}
		
		Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows, tableData, ns, calculator);
		calculator.removeNameSpace(ns);
		
		// With no sort expression, the evaluated results are sorted, and the source rows are
		// permuted in parallel so each row stays paired with its result.
		if(need_sort) {
		    ArraySerialComparator2 com1 = new ArraySerialComparator2(result_array, sort_order);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    Object[] new_result_array = new Object[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		        new_result_array[i] = result_array[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		    result_array = new_result_array;
		}
		
		// 'G' and 'S' differ only in how the results are rebuilt against the current block.
		if('G' == mark) {
		    return fn_gmark_rebuild_result(result_array, sourceRows, current_be, tableData);
		} else {
		    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
		}
	}
	
	/*
	 * Evaluates con_array[0] over the rows of the named table data.
	 * con_array[1]: row filter condition
	 * then pairs of sort expression and sort order (true ascending)
	 */	
	private Object resolveXFunction(String dsName, 
		ConditionalOrExpression[] con_array, char mark) {
			
	    if(con_array.length == 0)
	        return null;
	    
		TableData tableData = __name2TableData(dsName);
		try {
			if(tableData == null
					|| tableData.getColumnCount() == 0
					|| tableData.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING,
					e.getMessage(), e);
			return null;
		}

		BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		SingleRowNameSpace ns = new SingleRowNameSpace(tableData, -1, null);
		calculator.pushNameSpace(ns);
		if(con_array.length > 1) {
		    sourceRows = fn_source_filter(con_array[1],
		            sourceRows, ns, calculator);
		    ((BE_Extend)current_be).rows = sourceRows;
			if(sourceRows.length == 0) {
				calculator.removeNameSpace(ns);
				return null;
			}
		}
		if(con_array.length > 2) {
		    // Arguments after the filter come in pairs of sort expression and order. With 5
		    // arguments: keys [2] and [4], order [3] for the first, and ascending by default for
		    // the second. With 3 arguments: key [2], ascending.
		    int sort_len = (con_array.length - 1) / 2;
		    ConditionalOrExpression[] sort_con_array = new ConditionalOrExpression[sort_len];
		    boolean[] sort_order_array = new boolean[sort_len];
		    Arrays.fill(sort_order_array, true);
		    for(int i = 0; i < sort_len; i ++) { 
		        sort_con_array[i] = con_array[2 * i + 2];
		        if(2 * i + 3 < con_array.length) {
				    ConditionalOrExpression sort_order_ex = con_array[2 * i + 3];
		            try {
		                sort_order_array[i] = Boolean.TRUE.equals(sort_order_ex.eval(calculator));
		            } catch (UtilEvalError e) {
		                String message = new StringBuffer().append(
		                        "error happens at calculate formula\nformula expression is ")
		                        .append(sort_order_ex).append("\nerror message is ")
		                        .append(e.getMessage()).toString();
		                FRContext.getLogger().log(Level.WARNING,
		                        message, e);
		            }
		        }
		    }
		    // 若有 sort expression 则 sort source
		    ArraySerialComparator1 com1 = 
	            new ArraySerialComparator1(sort_con_array, sort_order_array,
	                    sourceRows, calculator, ns);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		}
		
		Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows, tableData, ns, calculator);
		calculator.removeNameSpace(ns);
		
		if('G' == mark) {
		    return fn_gmark_rebuild_result(result_array, sourceRows, current_be, tableData);
		} else {
		    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
		}
	}
	
	private Object resolveColumnCount(String dsName, ConditionalOrExpression[] con_array) {
	    TableData tableData = __name2TableData(dsName);
	    try {
            return new Integer(tableData.getColumnCount());
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING,
                    e.getMessage(), e);
            return new Integer(0);
        }
	}
	
	private Object resolveColumnName(String dsName, ConditionalOrExpression[] con_array) {
	    // The column index is 1-based. When it does not evaluate to a number, or no name is found,
	    // the expression text itself is returned.
	    if(con_array.length == 0 || con_array[0] == null)
	        return "";
	    ConditionalOrExpression index_ex = con_array[0];
	    Object ex_result = null;
	    
	    try {
	        ex_result = index_ex.eval(calculator);
        } catch (UtilEvalError e) {
            String message = new StringBuffer().append(
                    "error happens at calculate formula\nformula expression is ")
                    .append(index_ex).append("\nerror message is ")
                    .append(e.getMessage()).toString();
            FRContext.getLogger().log(Level.WARNING,
                    message, e);
        }
	    String res_name = null;
	    if(ex_result instanceof Number) {
	        int columnIndex = ((Number)ex_result).intValue() - 1;
	        TableData tableData = __name2TableData(dsName);
    	    try {
                res_name = tableData.getColumnName(columnIndex);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING,
                        e.getMessage(), e);
            }
	    }
	    
	    if(res_name == null)
	        res_name = index_ex.toString();
	    return res_name;
	}
	
	private Object resolveColumn(String dsName, ConditionalOrExpression[] con_array) {
	    if(con_array.length < 1)
	        return null;
	    TableData tableData = __name2TableData(dsName);
	    
	    int columnIndex = fn_cc_column_index(con_array[0], tableData, calculator);
	    
	    BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		
	    Object[] result_array = new Object[sourceRows.length];
	    for(int i = 0; i < result_array.length; i ++) {
	        result_array[i] = DataUtils.getTableDataValue(tableData,
	                sourceRows[i], columnIndex);
	    }
	    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
	}
	
	private Object resolveValue(String dsName, ConditionalOrExpression[] con_array) {
	    // Both a row and a column argument are required.
	    if(con_array.length < 2)
	        return null;
	    TableData tableData = __name2TableData(dsName);
	    
	    ConditionalOrExpression row_idx_ex = con_array[0];
	    ConditionalOrExpression col_idx_ex = con_array[1];
	   
	    // The row index is 1-based. If it does not evaluate to a number, Integer.MIN_VALUE is
	    // passed on unchanged.
	    int rowIndex = Integer.MIN_VALUE;
	    try {
	        if(row_idx_ex != null) {
		        Object row_result = row_idx_ex.eval(calculator);
		        if(row_result instanceof Number) {
		            rowIndex = ((Number)row_result).intValue() - 1;
		        }
	        }
        } catch (UtilEvalError e) {
            String message=new StringBuffer().append(
                    "error happens at calculate formula\nformula expression is ")
                    .append(row_idx_ex).append("\nerror message is ")
		            .append(e.getMessage()).toString();
	        FRContext.getLogger().log(Level.WARNING,
	                message, e);
        }
	    
	    int columnIndex = fn_cc_column_index(col_idx_ex, tableData, calculator);
	    
	    return DataUtils.getTableDataValue(tableData, rowIndex, columnIndex);
	}
	
	/**
	 * A null condition returns the same array unchanged. Rows whose evaluation fails are dropped,
	 * and the namespace is left pointing at the last row tried.
	 */
	private static int[] fn_source_filter(ConditionalOrExpression con, 
	        int[] sourceRows,
            SingleRowNameSpace ns, Calculator calculator) {
	    // keep only the rows for which con evaluates to true
	    if(con != null) {
			IntList ilist = new IntList();
			for(int i = 0; i < sourceRows.length; i ++) {
			    int rowIndex = sourceRows[i];
			    ns.setRowIndex(rowIndex);
				try {
				    if(Boolean.TRUE.equals(con.eval(calculator))) {
						ilist.add(rowIndex);
					}
				} catch (UtilEvalError e) {
					String message = new StringBuffer()
							.append("error happens at calculate formula\nformula expression is ")
							.append(con).append("\nerror message is ")
							.append(e.getMessage()).toString();
					FRContext.getLogger().log(Level.WARNING,
							message, e);
				}
			}
			// after filter
			sourceRows = ilist.toArray();
	    }
	    return sourceRows;
	}
}
