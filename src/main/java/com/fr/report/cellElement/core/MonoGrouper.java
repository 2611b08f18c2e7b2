/*
 * Turns each given row into its own group holding that row's value in the column, keeping the
 * input order.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 不分组
 */
public class MonoGrouper extends RecordGrouper {

	/**
	 * 根据数据分组,生成一个以分组元素为元素的集合.
	 * @param tableData 数据
	 * @param columnIndex 列下标
	 * @param rows 行下标数组
	 * @param calculator 计算器
	 * @return 组数组
	 */
	public Group[] group(TableData tableData, int columnIndex, int[] rows,
			Calculator calculator) {
		List g_list = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			int index = rows[i];
			try {
				g_list.add(new Group(tableData.getValueAt(index, columnIndex),
						new int[] { index }));
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
			}
		}
		return  (Group[]) g_list.toArray(new Group[g_list.size()]);
	}
}
