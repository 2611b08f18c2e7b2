package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.SheetColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.antlr.ANTLRException;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class SE {

   private Calculator calculator;

   private static final class CE_Extend extends CE {
      int[] rows;

      CE_Extend(int[] rows, Object obj, BE from) {
         super(obj, from);
         this.rows = rows;
      }

      public String toString() {
         return "CE:" + be_from.beb.columnrow_from() + "<" + hashCode() + ">";
      }
   }

   /**
    * 用来把ce、box对象重组为cellElement对象
    */
   private final class Boxer2D {
      final List rows;
      final List columns;

      Boxer2D(List rows, List columns) {
         this.rows = rows;
         this.columns = columns;
      }

      /**
       * 把box转化为cellelement
       *
       * @param box         box
       * @param width       宽度
       * @param height      高度
       * @param extendable2D 可扩展数组
       * @param box2d       box2d
       */
      private CellElement box2CellElement(Box box, Box[][] box2d, byte[][] extendable2D, int height, int width, boolean removeFormAttr) {
         if (box == null) {
            return null;
         }
         int box_rowspan = box.getRowSpan();
         int box_columnspan = box.getColumnSpan();
         int start_row = box.box_row.oi;
         int end_row = start_row + box_rowspan - 1;
         int start_column = box.box_column.oi;
         int end_column = start_column + box_columnspan - 1;
         // extendable2D is indexed by original positions (oi), while box2d and the rows/columns
         // lists use expanded positions (i). Flag 0 or 1 recomputes the row span and flag 0 or 2
         // the column span; any other flag keeps the source span.
         if (extendable2D[start_row][start_column] == 0 || extendable2D[start_row][start_column] == 1) {
            int rowspan = 1;
            int box_column = box.box_column.i;
            // The span grows over the following expanded rows until one holds another box in this
            // column or maps back outside the source rows. Example: a source at rows 3..4 lands at
            // row 10; rows 11 and 12 map to 4 and 5, so the span stops at 2.
            for (int i = box.box_row.i + 1; i < height; i++) {
               if (box2d[i][box_column] != null) {
                  break;
               }
               BoxR boxr = (BoxR) rows.get(i);
               if (boxr.oi > end_row || boxr.oi < start_row) {
                  break;
               }
               rowspan++;
            }
            box_rowspan = rowspan;
         }
         if (extendable2D[start_row][start_column] == 0 || extendable2D[start_row][start_column] == 2) {
            int columnspan = 1;
            int box_row = box.box_row.i;
            for (int i = box.box_column.i + 1; i < width; i++) {
               if (box2d[box_row][i] != null) {
                  break;
               }
               BoxC boxc = (BoxC) columns.get(i);
               if (boxc.oi > end_column || boxc.oi < start_column) {
                  break;
               }
               columnspan++;
            }
            box_columnspan = columnspan;
         }
         // The value is read before baseCellElement runs because that call fills the box's
         // cellElement, after which cc_box_cv returns the cloned cell's value instead of the
         // expanded CE value.
         Object cv = box.cc_box_cv();
         CellElement baseCellElement = box.baseCellElement(box_columnspan, box_rowspan);
         if (cv instanceof ChartPainter) {
            cv = dealWithChartPainter(box, (ChartPainter) cv);
         }
         baseCellElement.setValue(cv);
         if (removeFormAttr) {
            baseCellElement.setCellExpandAttr(null);
            baseCellElement.setCellWriteAttr(null);
         }
         // 重设Present: 源单元格的公式按新位置重新生成
         Present present = baseCellElement.getPresent();
         if (present instanceof FormulaPresent) {
            // Only the source cell's formula is reused, so the formula is regenerated from the
            // source text at the new position instead of keeping the clone's present.
            CellElement source_ce = box.location_tar().be_from.get_ce_from();
            present = source_ce.getPresent();
            if (present instanceof FormulaPresent) {
               String formulaContent = ((FormulaPresent) present).getFormulaContent();
               // Every leading '=' is stripped, not just one, before the formula is rebuilt for
               // the new column and row.
               while (formulaContent.startsWith("=")) {
                  formulaContent = formulaContent.substring(1);
               }
               baseCellElement.setPresent(new FormulaPresent(calculator.exStatement(ColumnRow.valueOf(baseCellElement.getColumn(), baseCellElement.getRow()), formulaContent)));
            }
         }
         return baseCellElement;
      }

      /**
       * 单元格后处理
       *
       * @param ce 需要处理的单元格
       */
      private void postfix(CellElement ce) {
         if (ce == null) {
            return;
         }
         HighlightGroup highlightGroup = ce.getHighlightGroup();
         if (highlightGroup != null) {
            // The current position is set before evaluation so relative references in highlight
            // conditions resolve against this cell.
            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            for (int ii = 0; ii < highlightGroup.size(); ii++) {
               Highlight highlight = highlightGroup.getHighlight(ii);
               if (highlight.eval(ce, calculator)) {
                  highlight.action(ce, calculator);
               }
            }
            // The group is cleared after it is applied, so a second postfix on the same cell does
            // not apply it again.
            ce.setHighlightGroup(null);
         }
         if (ce.getNameHyperlinkGroup() != null) {
            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            NameJavaScriptGroup g = ce.getNameHyperlinkGroup();
            for (int i = 0; i < g.size(); i++) {
               JavaScript javaScript = g.getNameHyperlink(i).getJavaScript();
               Parameter[] parameters = null;
               if (javaScript instanceof ReportletHyperlink) {
                  parameters = ((ReportletHyperlink) javaScript).getParameters();
               } else if (javaScript instanceof WebHyperlink) {
                  parameters = ((WebHyperlink) javaScript).getParameters();
               }
               if (parameters != null) {
                  for (int pi = 0; pi < parameters.length; pi++) {
                     Parameter reportletParameter = parameters[pi];
                     int type = reportletParameter.getType();
                     // A type 10 parameter takes this cell's own value. A type 7 parameter must
                     // hold a Formula, whose result is computed at this cell's position.
                     if (type == 10) {
                        reportletParameter.setValue(ce.getValue());
                     } else if (type == 7) {
                        Formula reportletFormula = (Formula) reportletParameter.getValue();
                        reportletFormula.setResult(ScriptUtils.executeFormula(calculator, reportletFormula, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * box基类
    */
   private static abstract class Box {
      BoxR box_row;
      BoxC box_column;
      CellElement cellElement;

      Box(BoxR box_row, BoxC box_column) {
         this.box_row = box_row;
         this.box_column = box_column;
      }

      /**
       * 返回列数
       *
       * @return 列数
       */
      public int getColumn() {
         return box_column.i;
      }

      /**
       * 返回行数
       *
       * @return 行数
       */
      public int getRow() {
         return box_row.i;
      }

      /**
       * 子类获取列Span
       *
       * @return 列Span
       */
      public abstract int getColumnSpan();

      /**
       * 子类获取行Span
       *
       * @return 行Span
       */
      public abstract int getRowSpan();

      /**
       * 定位到目标
       *
       * @return CE
       */
      public abstract CE location_tar();

      /**
       * 基类单元格
       *
       * @param columnSpan 列Span
       * @param rowSpan    行Span
       * @return 对应的单元格
       */
      public abstract CellElement baseCellElement(int columnSpan, int rowSpan);

      /**
       * 取得box的值
       *
       * @return 值
       */
      public abstract Object cc_box_cv();

      public String toString() {
         return new StringBuffer().append("Box[").append(ColumnRow.valueOf(box_column.i, box_row.i)).append("]").toString();
      }
   }

   /**
    * BoxCE类
    */
   private static final class BoxCE extends Box {
      CE ce;

      BoxCE(CE ce, BoxR box_row, BoxC box_column) {
         super(box_row, box_column);
         this.ce = ce;
         // Each CE links back to its box. resolveResultCRString reads CE.box to turn expanded CEs
         // into boxes.
         ce.box = this;
      }

      public int getColumnSpan() {
         CellElement source = ce.be_from.get_ce_from();
         return source.getColumnSpan();
      }

      public int getRowSpan() {
         CellElement source = ce.be_from.get_ce_from();
         return source.getRowSpan();
      }

      public CE location_tar() {
         return ce;
      }

      public CellElement baseCellElement(int columnSpan, int rowSpan) {
         CellElement source = ce.be_from.get_ce_from();
         try {
            cellElement = source.clone(box_column.i, box_row.i, columnSpan, rowSpan);
         } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
         }
         return cellElement;
      }

      public Object cc_box_cv() {
         Object cv;
         if (cellElement != null) {
            cv = cellElement.getValue();   // 如果cellElement已生成,那就按它取值
         } else {
            cv = ce.obj;                      // 如果cellElement未生成,那就取CE的实际值
         }
         return cv;
      }
   }

   /**
    * BoxCES类
    */
   private static final class BoxCES extends Box {
      CE[] ce_array;

      BoxCES(CE[] ce_array, BoxR box_row, BoxC box_column) {
         super(box_row, box_column);
         this.ce_array = ce_array;
         for (int i = 0; i < ce_array.length; i++) {
            // All CEs in the array share this one box, so span, source cell and location come from
            // element 0, and the array must not be empty.
            ce_array[i].box = this;
         }
      }

      public int getColumnSpan() {
         CellElement source = ce_array[0].be_from.get_ce_from();
         return source.getColumnSpan();
      }

      public int getRowSpan() {
         CellElement source = ce_array[0].be_from.get_ce_from();
         return source.getRowSpan();
      }

      public CE location_tar() {
         return ce_array[0];
      }

      public CellElement baseCellElement(int columnSpan, int rowSpan) {
         CellElement source = ce_array[0].be_from.get_ce_from();

         try {
            cellElement = source.clone(box_column.i, box_row.i, columnSpan, rowSpan);
         } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
         }
         return cellElement;
      }

      public Object cc_box_cv() {
         Object cv;
         if (cellElement != null) {
            cv = cellElement.getValue();   // 如果cellElement已生成,那就按它取值
         } else {
            cv = cv_of_ce_array(ce_array, true);
         }
         return cv;
      }
   }

   /**
    * BoxC类
    */
   private static final class BoxC {
      int i = 0;
      int oi = 0;

      BoxC(int oi, int i) {
         this.oi = oi;
         this.i = i;
      }

      public String toString() {
         return new StringBuffer().append("COL:[").append(oi).append("->").append(i).append("]").toString();
      }
   }

   /**
    * BOXR类
    */
   private static final class BoxR {
      int i = 0;
      int oi = 0;
      List box_list = Collections.EMPTY_LIST;
      boolean sorted = true;
      private static final Comparator box_list_sort_com = new Comparator() {
         public int compare(Object o1, Object o2) {
            Box box1 = (Box) o1;
            Box box2 = (Box) o2;
            return box1.getColumn() - box2.getColumn();
         }
      };
      private static final Comparator box_list_search_com = new Comparator() {
         public int compare(Object o1, Object o2) {
            Box box1 = (Box) o1;
            Integer i2 = (Integer) o2;
            return box1.getColumn() - i2.intValue();
         }
      };

      BoxR(int oi, int i) {
         this.oi = oi;
         this.i = i;
      }

      private void add_box(Box box) {
         // EMPTY_LIST is a shared immutable sentinel tested by identity, so it has to be replaced
         // by a real list before the first add.
         if (box_list == Collections.EMPTY_LIST) {
            box_list = new ArrayList();
         }
         box_list.add(box);
         this.sorted = false;
      }

      private Box get_box(int c) {
         // Sorting is lazy: add_box only marks the list unsorted, and the first lookup after any
         // add sorts it once.
         if (!sorted) {
            Collections.sort(box_list, box_list_sort_com);
            sorted = true;
         }
         // The search key is an Integer column, and box_list_search_com takes the list element
         // first and the key second, matching the order binarySearch passes them. If several boxes
         // share a column, any one of them may be returned.
         int i = Collections.binarySearch(box_list, new Integer(c), box_list_search_com);
         if (i >= 0) {
            return (Box) box_list.get(i);
         } else {
            return null;
         }
      }

      public String toString() {
         return new StringBuffer().append("ROW:[").append(oi).append("->").append(i).append("]").toString();
      }
   }

   /**
    * 单元格与其比较值的组合
    */
   private static final class CEComparable {
      private CE_Extend ce;
      private Object comparable;

      public CEComparable(CE_Extend ce, Object comparable) {
         this.ce = ce;
         this.comparable = comparable;
      }
   }

   private static final class CEComparableComparator implements Comparator {
      private Comparator comparator = null;
      private int order = 1;

      public CEComparableComparator(Comparator comparator, int order) {
         this.comparator = comparator;
         this.order = order;
      }

      public int compare(Object obj1, Object obj2) {
         // Anything other than two CEComparable values compares as equal.
         if (obj1 instanceof CEComparable && obj2 instanceof CEComparable) {
            CEComparable vobj1 = (CEComparable) obj1;
            CEComparable vobj2 = (CEComparable) obj2;
            int result;
            if (comparator == null) {
               result = ComparatorUtils.compare(vobj1.comparable, vobj2.comparable);
            } else {
               result = comparator.compare(vobj1.comparable, vobj2.comparable);
            }
            // Order 1 keeps the natural result and any other order reverses it. With no
            // comparator, ComparatorUtils decides.
            if (order == 1) {
               return result;
            } else {
               return 0 - result;
            }
         } else {
            return 0;
         }
      }
   }

   private class LNS extends AbstractNameSpace {
      private NameSpace parent;

      LNS(NameSpace parent) {
         this.parent = parent;
      }

      public Function getMethod(Object var, Calculator calculator) {
         // Functions and variables from the parent namespace take precedence, and the local
         // lookups run only when the parent returns null.
         Function fn = parent == null ? null : parent.getMethod(var, calculator);
         return fn == null ? super.getMethod(var, calculator) : fn;
      }

      public Object getVariable(Object var, Calculator calculator) {
         Object result = null;

         if (parent != null) {
            result = parent.getVariable(var, calculator);
         }

         if (result != null) {
            return result;
         }


         if (var instanceof ColumnRowRange) {
            result = cv_of_ce_array(resolveColumnRowRange((ColumnRowRange) var), false);
         } else if (var instanceof DatasetFunctionCall) {
            result = resolveDatasetFunction((DatasetFunctionCall) var);
         } else if (var instanceof CRAddress) {
            result = resolveCRAddress((CRAddress) var);
         } else if (var instanceof ColumnRow) {
            result = cv_of_ce_array(resolveColumnRowValue((ColumnRow) var), false);
         } else if (var instanceof AnDSColumn) {
            result = resolveAnDSColumn(((AnDSColumn) var).getDsName(), ((AnDSColumn) var).getColumn());
         }

         if (result != null) {
            return result;
         }

         String name = var instanceof String ? (String) var : null;
         return resolveName(name, calculator);
      }

      private Object resolveName(String varName, Calculator calculator) {
         if (varName == null) {
            return null;
         }

         // A name like "$A1" (a '$', letters, then digits) first forces that cell reference to be
         // resolved, then falls through to the normal name lookup. substring(1) drops the '$'.
         if (varName.matches("\\$[\\w&&\\D]+\\d+")) {
            resolveCRValue(ColumnRow.valueOf(varName.substring(1)), calculator);
         }
         return super.getVariable(varName, calculator);
      }
   }

   /**
    * 默认名称空间,这种类型,只管初始值
    */
   private class HiConNameSpace implements NameSpace {
      private Map default_columnrow_location_map;

      HiConNameSpace(Map default_columnrow_location_map) {
         this.default_columnrow_location_map = default_columnrow_location_map;
      }

      /**
       * 获取函数
       *
       * @param var        变量
       * @param calculator 执行该函数的引擎
       * @return 结果
       */
      public Function getMethod(Object var, Calculator calculator) {
         return null;
      }

      /**
       * 获取变量对应的值
       *
       * @param var        变量
       * @param calculator 执行该函数的引擎
       * @return 结果
       */
      public Object getVariable(Object var, Calculator calculator) {
         // Only "$"-prefixed cell names are answered, and they are resolved against the default
         // location map, not the current one. This namespace supplies no functions.
         if (var instanceof String && ((String) var).matches("\\$[\\w&&\\D]+\\d+")) {
            return cv_of_ce_array(resolveColumnRow(ColumnRow.valueOf(((String) var).substring(1)), default_columnrow_location_map), false);
         }
         return null;
      }
   }

   /**
    * 填报表单,对报表的数据校验进行检查
    */

   private final class Form extends PackedReport implements FormReport {
      private static final long serialVersionUID = 8353851335987088512L;

      /**
       * 重新定义表单
       *
       * @param packee 对应的packee
       */
      public Form(Report packee) {
         super(packee);
      }

      /**
       * 解析结果单元字符串
       *
       * @param relatedCRS 行列对
       * @return 返回二维字符数组
       */
      private String[][] resolveResultCRString(ColumnRow[] relatedCRS) {
         if (relatedCRS == null || relatedCRS.length == 0) {
            return new String[0][0];
         }

         //判断一个基准格子
         List base_ce_list = null;
         int baseIndex = 0;

         int len = relatedCRS.length;
         // The reference that expands to the most CEs becomes the base. On a tie, the later
         // reference wins because of the <=.
         for (int i = 0; i < len; i++) {
            ColumnRow columnRow = relatedCRS[i];
            List ce_list = cc_ce_array_all(columnRow, 0);
            if (base_ce_list == null) {
               base_ce_list = ce_list;
               baseIndex = i;
            } // size大的优先
            else if (base_ce_list.size() <= ce_list.size()) {
               base_ce_list = ce_list;
               baseIndex = i;
            }
         }

         List base_box_list = new ArrayList();
         if (base_ce_list != null) {
            Set box_set = new HashSet();
            int len1 = base_ce_list.size();
            // Several CEs can share one BoxCES, so boxes are de-duplicated in first-seen order.
            // Each distinct box yields one row of the result.
            for (int i = 0; i < len1; i++) {
               Box ce_box = ((CE) base_ce_list.get(i)).box;
               if (!box_set.contains(ce_box)) {
                  base_box_list.add(ce_box);
                  box_set.add(ce_box);
               }
            }
         }
         // There is one row per base box and one column per related reference. A cell holds "" for
         // no match, "B5" for one box, or "[B5,B6]" for several.
         String[][] result = new String[base_box_list.size()][relatedCRS.length];
         int len1 = base_box_list.size();
         for (int i = 0; i < len1; i++) {
            Box baseBox = (Box) base_box_list.get(i);
            if (baseBox != null) {
               SE.this.calculator.setCurrentColumnRow(ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()));
            }
            for (int k = 0; k < relatedCRS.length; k++) {
               if (baseIndex == k) { // 基准格子
                  result[i][k] = ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()).toString();
               } else {
                  // The other references are resolved relative to the base box, which makes each
                  // row describe a single expanded instance of the expression.
                  Box[] boxs = resolveBoxColumnRowBoxArray(baseBox, relatedCRS[k]);
                  if (boxs.length == 0) {
                     result[i][k] = "";
                  } else if (boxs.length == 1) {
                     result[i][k] = ColumnRow.valueOf(boxs[0].getColumn(), boxs[0].getRow()).toString();
                  } else {
                     StringBuffer buffer = new StringBuffer();
                     buffer.append('[');
                     for (int t = 0; t < boxs.length; t++) {
                        if (t != 0) {
                           buffer.append(',');
                        }
                        buffer.append(ColumnRow.valueOf(boxs[t].getColumn(), boxs[t].getRow()).toString());
                     }
                     buffer.append(']');
                     result[i][k] = buffer.toString();
                  }
               }
            }
         }
         return result;
      }

      /**
       * 对报表中包含的数据校验参数进行校验
       *
       * @return 校验结果
       */
      public ValueVerifier[] checkValueVerifiers() {
         ReportWriteAttr reportWriteAttr = getReportWriteAttr();
         if (reportWriteAttr == null || reportWriteAttr.getValueVerifierCount() == 0) {
            return new ValueVerifier[0];
         }
         List allVVList = new ArrayList();

         ValueVerifier valueVerifier;
         String content;
         String expression;

         List relatedColumnRowList;
         // This calculator evaluates against this Form, while reference extraction uses the outer
         // SE calculator.
         Calculator calculator = new Calculator(this);
         int dataVerifyCount = getReportWriteAttr().getValueVerifierCount();
         for (int i = 0; i < dataVerifyCount; i++) {
            valueVerifier = reportWriteAttr.getValueVerifier(i);
            expression = ReportUtils.getNewExpression(valueVerifier);
            valueVerifier.getLeftExpression();
            valueVerifier.getRightExpression();
            content = expression;

            content = content.startsWith("=") ? content.substring(1) : content; // 去掉开头的"="
            relatedColumnRowList = new ArrayList();
            try {
               // On a parse failure only a warning is logged and crs stays empty, so
               // resolveResultCRString returns no rows and this verifier adds no entry.
               relatedColumnRowList.addAll(Arrays.asList(SE.this.calculator.relatedColumnRowArray(content)));  // 从表达式中获得相关单元格
            } catch (ANTLRException e) {
               FRContext.getLogger().log(Level.WARNING, "ANTLRException", e);
            }
            final ColumnRow[] crs = (ColumnRow[]) relatedColumnRowList.toArray(new ColumnRow[relatedColumnRowList.size()]);
            String[][] result = resolveResultCRString(crs);
            String[] resultContent = new String[result.length];
            for (int k = 0; k < result.length; k++) {
               // The expression is upper-cased and each original reference text is replaced by its
               // expanded address. Example: "a1>b1" with base A1 expanded to A3 gives "A3>B3" when
               // B1 resolves to B3.
               resultContent[k] = content.toUpperCase();
               for (int m = 0; m < crs.length; m++) {
                  resultContent[k] = Utils.replaceAllString(resultContent[k], crs[m].toString(), result[k][m]);
               }
            }
            for (int kk = 0; kk < resultContent.length; kk++) {
               try {
                  // Cloning per row gives each expanded instance its own expression and results.
                  // The last clone is the one appended.
                  valueVerifier = (ValueVerifier) valueVerifier.clone();
                  valueVerifier.setExpression(resultContent[kk]);
                  valueVerifier.setResult(calculator.eval(valueVerifier.getExpression()));
                  valueVerifier.setLeftResult(calculator.eval(valueVerifier.getLeftExpression()));
                  // The left and right expressions are evaluated as stored on the verifier, and
                  // their referenced cells are collected separately for each side.
                  ColumnRow[] columnRows = calculator.relatedColumnRowArray(valueVerifier.getLeftExpression());
                  if (columnRows != null && columnRows.length > 0) {
                     SheetColumnRow[] scrs = new SheetColumnRow[columnRows.length];
                     for (int j = 0; j < columnRows.length; j++) {
                        ColumnRow columnRow = columnRows[j];
                        // Related cells are recorded with sheet index 0.
                        scrs[j] = new SheetColumnRow(0, columnRow.getColumn(), columnRow.getRow());
                     }
                     valueVerifier.setLeftSheetColumnRows(scrs);
                  }

                  valueVerifier.setRightResult(calculator.eval(valueVerifier.getRightExpression()));
                  columnRows = calculator.relatedColumnRowArray(valueVerifier.getRightExpression());
                  if (columnRows != null && columnRows.length > 0) {
                     SheetColumnRow[] scrs = new SheetColumnRow[columnRows.length];
                     for (int j = 0; j < columnRows.length; j++) {
                        ColumnRow columnRow = columnRows[j];
                        scrs[j] = new SheetColumnRow(0, columnRow.getColumn(), columnRow.getRow());
                     }
                     valueVerifier.setRightSheetColumnRows(scrs);
                  }
                  // Type 0 means every result is TRUE: a plain TRUE, or an FArray whose elements
                  // are all TRUE (an empty array counts). Type 1 means a FALSE anywhere, and type
                  // 2 means any other result.
                  if (Boolean.FALSE.equals(valueVerifier.getResult())) {
                     valueVerifier.setType(1);
                  } else if (Boolean.TRUE.equals(valueVerifier.getResult())) {
                     valueVerifier.setType(0);
                  } else if (valueVerifier.getResult() instanceof FArray) {
                     FArray resultArray = (FArray) valueVerifier.getResult();
                     valueVerifier.setType(0);
                     for (int k = 0; k < resultArray.length(); k++) {
                        if (!Boolean.TRUE.equals(resultArray.elementAt(k))) {
                           valueVerifier.setType(1);
                        }
                     }
                  } else {
                     valueVerifier.setType(2);    // 结果既非布尔也非数组
                  }
               } catch (Exception exp) {
                  try {
                     // The type is set before cloning, so the error copy keeps type 2 and only its
                     // message gains the parse error. If cloning fails, the uncloned verifier is
                     // still appended.
                     valueVerifier.setType(2);
                     valueVerifier = (ValueVerifier) valueVerifier.clone();
                     valueVerifier.setMessage(valueVerifier.getMessage() + "  Parse Error: " + exp.getMessage());
                     FRContext.getLogger().log(Level.WARNING, valueVerifier.getMessage() + "  Parse Error: " + exp.getMessage(), exp);
                  } catch (CloneNotSupportedException e) {
                     FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                  }
               }
               allVVList.add(valueVerifier);
            }
         }
         return (ValueVerifier[]) allVVList.toArray(new ValueVerifier[allVVList.size()]);
      }
   }
}
