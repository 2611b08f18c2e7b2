/*
 * Holds a report's parameter settings: an ordered collection of Parameter objects, flags for the
 * parameter window, its title and position, an optional user-defined WorkSheet form and an
 * optional ParameterProcessor. readXML fills these from child elements named Parameters,
 * Attributes, WorkSheet, PP and PWTitle, and writeXML emits matching output, writing the form and
 * processor only when they are set. clone gives the copy its own list of cloned parameters and its
 * own clones of the form and processor.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListSet;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对象化的参数属性。
 */
public class ReportParameterAttr implements Serializable, Cloneable {

	/**
	 * Named values for windowPosition; the field starts at 0, POPUP, and neither setWindowPosition
	 * nor readXML rejects other integers.
	 */
	public static final int    POPUP      = 0;
	public static final int    EMBED      = 1;

	/**
	 * Insertion order here is the index order used by getParameter(int) and the order writeXML
	 * emits; readXML and clone rebuild this content instead of sharing it.
	 */
	private ListSet parameterListSet = new ListSet();

	// 默认延时加载
	private boolean delayPlaying = true;
	private boolean showWindow = true;
	private int windowPosition = 0;
	private boolean userDefineWindow = false;

	private WorkSheet parameterForm = null;
	private ParameterProcessor parameterProcessor = null;

	/**
	 * The default title is the localized text for the key Parameter, looked up when the object is
	 * constructed; readXML or the setter overwrite it.
	 */
	private String parameterWindowTitle = Inter.getLocText("Parameter");

	/**
	 * 得到报表参数的个数
	 *
	 * @return 参数的个数
	 */
	public int getParameterCount() {
		return parameterListSet.size();
	}

	/**
	 * 得到指定索引的参数。
	 *
	 * @param index 参数索引。
	 * @return 参数。
	 */
	public Parameter getParameter(int index) {
		return (Parameter) parameterListSet.get(index);
	}

	/**
	 * 根据指定的键得到指定的参数。
	 *
	 * @param parameterName 指定参数的键。
	 * @return 参数。
	 */
	public Parameter getParameter(String parameterName) {
		// Linear scan returning the first parameter whose getName() equals the argument, or null
		// when no parameter matches; the cost grows with the parameter count.
		for (int i = 0; i < parameterListSet.size(); i++) {
			Parameter tempParameter = (Parameter) parameterListSet.get(i);

			if (tempParameter.getName().equals(parameterName)) {
				return tempParameter;
			}
		}

		return null;
	}

	/**
	 * 加入一个参数。
	 *
	 * @param parameer 要加入的参数。
	 */
	public void addParameter(Parameter parameer) {
		parameterListSet.add(parameer);
	}

	/**
	 * 清除所有参数
	 */
    public void clearParameters() {
	    parameterListSet.clear();
    }

	/**
	 * 获取参数窗口标题
	 * @return 参数窗口标题
	 */
    public String getParameterWindowTitle() {
		return parameterWindowTitle;
	}

    /**
	 * 设置参数窗口标题
	 * @param parameterWindowTitle 参数窗口标题
	 */
	public void setParameterWindowTitle(String parameterWindowTitle) {
		this.parameterWindowTitle = parameterWindowTitle;
	}

	/**
	 * 是否显示参数窗口。
	 * @return 是否。
	 */
	public boolean isShowWindow() {
		return showWindow;
	}

	/**
	 * 设置参数窗口是否显示。
	 * @param showWindow 是否显示。
	 */
	public void setShowWindow(boolean showWindow) {
		this.showWindow = showWindow;
	}

	/**
	 * 是否延时加载
	 * @return 是否。
	 */
	public boolean isDelayPlaying() {
		return delayPlaying;
	}

	/**
	 * 设置是否延时加载
	 * @param delayPlaying 是否。
	 */
	public void setDelayPlaying(boolean delayPlaying) {
		this.delayPlaying = delayPlaying;
	}

	/**
	 * 返回参数界面在报表界面的位置 POPUP[0, 不嵌入报表时]/EMBED[1,嵌入报表]
	 * @return 位置
	 */
	public int getWindowPosition() {
		return windowPosition;
	}

	/*
	 * 指定参数面板是否嵌入报表
	 */
	public void setWindowPosition(int windowPosition) {
		this.windowPosition = windowPosition;
	}

	/**
	 * 指定参数面板是否由用户自定义。
	 *
	 * @return 是否指定。
	 */
	public boolean isUserDefineWindow() {
		return userDefineWindow;
	}

	/**
	 * 设置是否指定参数面板。
	 * @param userDefineWindow 是否指定。
	 */
	public void setUserDefineWindow(boolean userDefineWindow) {
		this.userDefineWindow = userDefineWindow;
	}

	/**
	 * 返回参数面板（由用户自定义）。
	 * @return 参数面板。
	 */
	public WorkSheet getParameterForm() {
		return parameterForm;
	}

	/**
	 * 设置参数面板（由用户自定义）。
	 * @param parameterForm 参数面板。
	 */
	public void setParameterForm(WorkSheet parameterForm) {
		this.parameterForm = parameterForm;
	}

	/**
	 * 返回参数处理控制器（查询，重置及服务器参数）。
	 * @return 参数处理控制器。
	 */
	public ParameterProcessor getParameterProcessor() {
		return parameterProcessor;
	}

	/**
	 * 设置参数处理控制器（查询，重置及服务器参数）。
	 * @param parameterProcessor 参数处理控制器。
	 */
	public void setParameterProcessor(ParameterProcessor parameterProcessor) {
		this.parameterProcessor = parameterProcessor;
	}

	/**
	 * Walks only element children and dispatches on the tag name. Unknown tags are skipped, and
	 * any field whose element or attribute is absent keeps its current value, so reading into a
	 * used object merges rather than resets. Boolean attributes become true only for the text
	 * true, ignoring case, and a non-numeric windowPosition throws NumberFormatException.
	 */
	public void readXML(Element element) {
		String tmpVal = null;

		NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node      node     = nodeList.item(i);
            if (!(node instanceof Element)) {
            	continue;
            }
            Element   tmpElem  = (Element)node;
            String    tmpName  = tmpElem.getNodeName();
			if ("Parameters".equals(tmpName)) {
				Parameter tmpParameters[] = ReportXMLUtils.readParameters(tmpElem);
				if (tmpParameters != null) {
					// Clearing first makes a Parameters element replace the list instead of
					// appending to it; when readParameters returns null the old parameters stay.
					clearParameters();
					this.parameterListSet.addAll(Arrays.asList(tmpParameters));
				}
			}
            else if ("Attributes".equals(tmpName)) {
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "showWindow")) != null) {
                    setShowWindow(Boolean.valueOf(tmpVal).booleanValue());
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "delayPlaying")) != null) {
                    setDelayPlaying(Boolean.valueOf(tmpVal).booleanValue());
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "windowPosition")) != null) {
                    setWindowPosition(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "userDefineWindow")) != null) {
                    setUserDefineWindow(Boolean.valueOf(tmpVal).booleanValue());
                }
            }

            else if ("WorkSheet".equals(tmpName)) {
                // Any existing form is discarded and a fresh WorkSheet is filled from this
                // element.
                this.parameterForm = new WorkSheet();
                this.parameterForm.readXML(tmpElem);
            }
            else if ("PP".equals(tmpName)) {
                this.parameterProcessor = ReportXMLUtils.readParameterProcessor(tmpElem);
            }
            //指定显示 parameter 的 window 标题
            else if ("PWTitle".equals(tmpName)) {
            	setParameterWindowTitle(BaseUtils.getElementValue(tmpElem));
            }
        }
	}

	/**
	 * A processor equal to ParameterProcessor.defaultInstance is left out, so reading the output
	 * into a fresh object keeps parameterProcessor null. The Parameters and Attributes elements
	 * are written even when the list is empty or the flags hold their defaults.
	 */
	public void writeXML(PrintWriter writer) {
		if (parameterListSet != null) {
			writer.println("<Parameters>");
			for (int i = 0; i < parameterListSet.size(); i++) {
				ReportXMLUtils.writeParameter(writer, (Parameter) parameterListSet.get(i));
			}
			writer.println("</Parameters>");
		}

		writer.println("<Attributes showWindow=\"" + showWindow + "\"" +
                       " delayPlaying=\"" + delayPlaying + "\"" +
                       " windowPosition=\"" + windowPosition + "\"" +
                       " userDefineWindow=\"" + userDefineWindow + "\" />");

		//把parameter的window标题存入XML里
		writer.print("<PWTitle>");
		// The title goes inside CDATA so characters such as < or & need no escaping.
		writer.print("<![CDATA["+getParameterWindowTitle() + "]]>");
		writer.println("</PWTitle>");
		if (parameterForm != null) {
			writer.println("<WorkSheet>");
			parameterForm.writeXML(writer);
			writer.println("</WorkSheet>");
		}
		if (parameterProcessor != null && !ComparatorUtils.equals(parameterProcessor, ParameterProcessor.defaultInstance)) {
			ReportXMLUtils.writeParameterProcessor(writer, parameterProcessor);
		}
	}

	/**
	 * 返回对指定的深克隆对象.
	 *
	 * @return 该对象的一个克隆.
	 * @throws CloneNotSupportedException 克隆不支持的异常.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the flags and shares the title string and every reference; the steps
		// below give the copy its own form, list and processor.
		ReportParameterAttr newAttr = (ReportParameterAttr) super.clone();
		if (parameterForm != null) {
			newAttr.parameterForm = (WorkSheet)parameterForm.clone();
		}
		// A new ListSet is required because the shallow copy would otherwise make both objects add
		// to and clear the same list; each parameter is cloned in index order.
		newAttr.parameterListSet = new ListSet();
		int len = parameterListSet.size();
		for(int i = 0; i < len; i++) {
			newAttr.parameterListSet.add(getParameter(i).clone());
		}
		if (parameterProcessor != null) {
			newAttr.parameterProcessor = (ParameterProcessor)parameterProcessor.clone();
		}
		return newAttr;
	}
}
