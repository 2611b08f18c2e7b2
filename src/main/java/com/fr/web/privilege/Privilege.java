/*
 * Records a role's privilege settings in seven lists: integer menu ids, three lists of String
 * names for connections, server data sources and server dictionaries, and three FileFragLists for
 * designs, views and forms. Each list has matching add, count, indexed get, clear and remove
 * methods, and every add first checks the list's contains test, so entries keep insertion order
 * without repeats. readXML clears all seven lists and refills them through those same add methods,
 * so the duplicate rule also holds for parsed input. writeXML emits only non-empty lists, and
 * clone gives the copy its own lists so later edits to one object do not reach the other.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.list.IntList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Privilege implements XMLable {
    	/**
    	 * Ids stored in serverMenuList; getServerMunu returns -1 for a bad index, a value outside
    	 * this 0 to 10 range.
    	 */
    	public static final int MENU_CONNECTION_LIST = 0;
	public static final int MENU_SERVER_CONFIG_MANAGER = 1;
	public static final int MENU_FUNCTION_MANAGER = 2;
	public static final int MENU_GLOBAL_PARAMETER = 3;
	public static final int MENU_PRIVILEGE_MANAGER = 4;
	public static final int MENU_EDIT_PRINTER_GROUP = 5;
	public static final int MENU_SCHEDULED_REPORT = 6;
	public static final int MENU_GLOBAL_TABLEDATA = 7;
	public static final int MENU_GLOBAL_DICTIONARY = 8;
	public static final int MENU_FACE_MANAGER = 9;
	public static final int MENU_STYLE_LIST = 10;
	
	/**
	 * Written as one comma-separated CDATA block and parsed back with Integer.parseInt.
	 */
	private IntList serverMenuList = new IntList();
	/**
	 * Raw lists that hold String names; the indexed getters cast entries back to String.
	 */
	private List connectionList = new ArrayList();
	private List serverDSList = new ArrayList();
	private List serverDicList = new ArrayList();
	
	/**
	 * Each of these is cloned frag by frag in clone and written inside a Designs, Views or Forms
	 * element.
	 */
	private FileFragList designList = new FileFragList();
	private FileFragList viewList = new FileFragList();
	private FileFragList formList = new FileFragList();
     	/**
     	 * Placed between names by writeXML; readXML passes the same text to split as a literal
     	 * instead of this constant, so a change here needs the same change there.
     	 */
     	private static final String SEPARATER_STRING=".,;";

	public Privilege() {
	}
	
	/**
	 * 添加服务器上的菜单项
	 * @param menu 菜单项
	 */
	public void addServerMenu(int menu) {
		// Adding an id already present does nothing, so adding 3 twice leaves one entry.
		if(serverMenuList.contain(menu)) {
			return;
		}
		serverMenuList.add(menu);
	}
	
	/**
	 * 取得不能见的服务器菜单的个数
	 * @return 服务器菜单个数
	 */
	public int getServerMenuCount() {
		return serverMenuList.size();
	}
	
	/**
	 * 取得指定序号的服务器菜单
	 * @param index 序号
	 * @return 菜单索引
	 */
	public int getServerMunu(int index) {
		// Any index outside 0 to count-1 gives -1 instead of an exception.
		if(index >= 0 && index < getServerMenuCount()) {
			return serverMenuList.get(index);
		}
		return -1;
	}
	
	/**
	 * 清空不可见服务器菜单列表
	 */
	public void clearServerMenu() {
		serverMenuList.clear();
	}
	
	/**
	 * 从不可见服务器菜单列表中移除菜单索引
	 * @param menu 索引
	 */
	public void removeServerMenu(int menu) {
		// Removes by position; an absent id gives index -1 and leaves the list untouched.
		int index = serverMenuList.indexOf(menu);
		if(index > -1) {
			serverMenuList.remove(index);
		}
	}
	
	/**
	 * 添加不可见的JDBC
	 * @param connName JDBC名字
	 */
	public void addConnection(String connName) {
		// List.contains compares with equals, so each name is stored once.
		if(!connectionList.contains(connName)) {
			connectionList.add(connName);
		}
	}
	
	/**
	 * 取得不能见的连接的个数
	 * @return 连接个数
	 */
	public int getConnectionCount() {
		return connectionList.size();
	}
	
	/**
	 * 取得指定序号的连接
	 * @param index 索引序号
	 * @return JDBC名
	 */
	public String getConnection(int index) {
		// Out-of-range indexes return null rather than throwing; the data source and dictionary
		// getters follow the same rule.
		if(index >= 0 && index < getConnectionCount()) {
			return (String)connectionList.get(index);
		}
		return null;
	}
	
	/**
	 * 清空不可见连接的列表
	 */
	public void clearConnection() {
		connectionList.clear();
	}
	
	/**
	 * 从不可见连接中移除指定的连接
	 * @param connName JDBC名字
	 */
	public void removeConnection(String connName) {
		// List.remove(Object) drops the equal name if present and does nothing otherwise.
		connectionList.remove(connName);
	}
	
	/**
	 * 加入不可见的服务器数据源
	 * @param serverDSName 服务器数据源名称
	 */
	public void addServerDS(String serverDSName) {
		if(!serverDSList.contains(serverDSName)) {
			serverDSList.add(serverDSName);
		}
	}
	
	/**
	 * 取得不能见的服务器数据源的个数
	 * @return 服务器数据源个数
	 */
	public int getServerDSCount() {
		return serverDSList.size();
	}
	
	/**
	 * 取得指定服务器数据源的名称
	 * @param index 服务器数据源序号
	 * @return 服务器数据源名称
	 */
	public String getServerDS(int index) {
		if(index >= 0 && index < getServerDSCount()) {
			return (String)serverDSList.get(index);
		}
		return null;
	}
	
	/**
	 * 清空服务器数据源列表
	 */
	public void clearServerDS() {
		serverDSList.clear();
	}
	
	/**
	 * 移除服务器数据源
	 * @param serverDS 服务器数据源名称
	 */
	public void removeServerDS(String serverDS) {
		serverDSList.remove(serverDS);
	}
	
	/**
	 * Dictionary names follow the same pattern as connections: add without repeats, null for a bad
	 * index, remove by equal name.
	 */
	public void addServerDic(String serverDicName) {
		if(!serverDicList.contains(serverDicName)) {
			serverDicList.add(serverDicName);
		}
	}
	
	public int getServerDicCount() {
		return serverDicList.size();
	}
	
	public String getServerDic(int index) {
		if(index >= 0 && index < getServerDicCount()) {
			return (String)serverDicList.get(index);
		}
		return null;
	}
	
	public void clearServerDic() {
		serverDicList.clear();
	}
	
	public void removeServerDic(String serverDic) {
		serverDicList.remove(serverDic);
	}

	/**
	 * 添加不可见报表
	 * @param fileFrag 报表
	 */
	public void addDesign(FileFrag fileFrag) {
		// Whether a frag counts as already present is decided by FileFragList.contains.
		if(!designList.contains(fileFrag)) {
			designList.addFileFrag(fileFrag);
		}
	}
	
	/**
	 * 添加不可见报表
	 * @param fileFrags 报表
	 */
	public void addDesign(FileFrag[] fileFrags) {
		// A null or empty array adds nothing; each element goes through the single-frag add, so
		// repeats inside the array are dropped too.
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				addDesign(fileFrags[i]);
			}
		}
	}
	
	/**
	 * 取得不可见报表的个数
	 * @return 不可见报表个数
	 */
	public int getDesignCount() {
		return designList.size();
	}
	
	/**
	 * 取得指定序号的不可见报表
	 * @param index 索引
	 * @return 报表片段
	 */
	public FileFrag getDesign(int index) {
		// Unlike the name getters, there is no bounds check here; the index goes straight to
		// designList.
		return designList.getFileFrag(index);
	}
	
	/**
	 * 清空不可见报表列表
	 */
	public void clearDesign() {
		designList.clear();
	}
	
	/**
	 * 移除不可见报表
	 * @param fileFrag
	 */
	public void removeDesign(FileFrag fileFrag) {
		designList.remove(fileFrag);
	}
	
	/**
	 * 批量移除不可见报表
	 * @param fileFrags
	 */
	public void removeDesign(FileFrag[] fileFrags) {
		// Removes each element in turn; a null or empty array changes nothing.
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				removeDesign(fileFrags[i]);
			}
		}
	}
	
	/**
	 * 添加不可见智能视图
	 * @param fileFrag 报表
	 */
	public void addView(FileFrag fileFrag) {
		// The view and form methods mirror the design methods one for one, each working on its own
		// FileFragList.
		if(!viewList.contains(fileFrag)) {
			viewList.addFileFrag(fileFrag);
		}
	}
	
	/**
	 * 添加不可见智能视图
	 * @param fileFrags 报表
	 */
	public void addView(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				addView(fileFrags[i]);
			}
		}
	}
	
	/**
	 * 取得不可见智能视图的个数
	 * @return 不可见智能视图个数
	 */
	public int getViewCount() {
		return viewList.size();
	}
	
	/**
	 * 取得指定序号的不可见智能视图
	 * @param index 索引
	 * @return 智能视图
	 */
	public FileFrag getView(int index) {
		return viewList.getFileFrag(index);
	}
	
	/**
	 * 清空不可见智能视图列表
	 */
	public void clearView() {
		viewList.clear();
	}
	
	/**
	 * 移除不可见智能视图
	 * @param fileFrag
	 */
	public void removeView(FileFrag fileFrag) {
		viewList.remove(fileFrag);
	}
	
	/**
	 * 批量移除不可见智能视图
	 * @param fileFrags
	 */
	public void removeView(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				removeView(fileFrags[i]);
			}
		}
	}
	
	
	/**
	 * 添加不可见窗体内容
	 * @param fileFrag 报表
	 */
	public void addForm(FileFrag fileFrag) {
		if(!formList.contains(fileFrag)) {
			formList.addFileFrag(fileFrag);
		}
	}
	
	/**
	 * 添加不可见窗体内容
	 * @param fileFrags 报表
	 */
	public void addForm(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				addForm(fileFrags[i]);
			}
		}
	}
	
	/**
	 * 取得不可见窗体内容的个数
	 * @return 不可见窗体内容个数
	 */
	public int getFormCount() {
		return formList.size();
	}
	
	/**
	 * 取得指定序号的不可见窗体内容
	 * @param index 索引
	 * @return 窗体内容
	 */
	public FileFrag getForm(int index) {
		return formList.getFileFrag(index);
	}
	
	/**
	 * 清空不可见窗体内容列表
	 */
	public void clearForm() {
		formList.clear();
	}
	
	/**
	 * 移除不可见窗体内容
	 * @param fileFrag
	 */
	public void removeForm(FileFrag fileFrag) {
		formList.remove(fileFrag);
	}
	
	/**
	 * 批量移除不可见窗体内容
	 * @param fileFrags
	 */
	public void removeForm(FileFrag[] fileFrags) {
		if(fileFrags != null && fileFrags.length > 0) {
			for( int i = 0 ; i < fileFrags.length; i++) {
				removeForm(fileFrags[i]);
			}
		}
	}

	/**
	 * Clearing every list first makes reading replace the current settings instead of merging; a
	 * list whose element is absent stays empty.
	 */
	public void readXML(Element element) {
		clearServerMenu();
		clearServerDS();
		clearServerDic();
		clearConnection();
		clearDesign();
		clearView();
		clearForm();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Only element children are handled; text nodes such as whitespace between tags are
			// skipped.
			if (!(node instanceof Element)) {
				continue;
			}
			Element tmpElem = (Element) node;
			String name = tmpElem.getTagName();
			// Tags other than the seven checked below are ignored.
			if ("ServerMenus".equals(name)) {
				String tmpVal;
				// A null element value leaves the menu list empty.
				if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
					// Values are split on commas and trimmed, so " 0, 3 ,7" adds menus 0, 3 and 7;
					// a non-numeric entry makes Integer.parseInt throw NumberFormatException,
					// keeping only the menus added before it.
					String[] sMenus = tmpVal.split(",");
					for(int j = 0; j < sMenus.length; j++) {
						addServerMenu(Integer.parseInt(sMenus[j].trim()));
					}
				}				
			} else if("Connections".equals(name)) {
				String tmpVal;
				if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
					// Names are added exactly as split, without trimming, and repeats are dropped
					// by addConnection.
					String[] conns = tmpVal.split(".,;");
					for(int j = 0; j < conns.length; j++) {
						addConnection(conns[j]);
					}
				}
			} else if("ServerDSs".equals(name)) {
				String tmpVal;
				if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
					String[] serverDSs = tmpVal.split(".,;");
					for(int j = 0; j < serverDSs.length; j++) {
						addServerDS(serverDSs[j]);
					}
				}
			} else if("ServerDics".equals(name)) {
				String tmpVal;
				if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
					String[] serverDics = tmpVal.split(".,;");
					for(int j = 0; j < serverDics.length; j++) {
						addServerDic(serverDics[j]);
					}
				}
			} else if("Designs".equals(name)) {
				// FileFrag children are parsed into an array first, then added through addDesign
				// so repeats among them are dropped.
				FileFrag[] ffs = readFileFrags(tmpElem);
				addDesign(ffs);
			} else if("Views".equals(name)) {
				FileFrag[] ffs = readFileFrags(tmpElem);
				addView(ffs);
			} else if("Forms".equals(name)) {
				FileFrag[] ffs = readFileFrags(tmpElem);
				addForm(ffs);
			} 
		}
	}
	
	/**
	 * Builds a FileFrag for each child element tagged FileFrag, letting the frag read its own
	 * element, and ignores other children; the temporary FileFragList only gathers them for
	 * toArray.
	 */
	private FileFrag[] readFileFrags(Element element) {
		FileFragList ffList = new FileFragList();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element tmpElem = (Element) node;
			String name = tmpElem.getTagName();
			if ("FileFrag".equals(name)) {
				FileFrag fileFrag = new FileFrag();
				fileFrag.readXML(tmpElem);
				ffList.addFileFrag(fileFrag);
			} 
		}
		return ffList.toArray();
	}

	/**
	 * Each section is written only when its list is non-empty, and its tag names must match the
	 * ones readXML checks for the data to read back.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<Privilege>");
		if(serverMenuList.size()>0){
			writer.println("<ServerMenus>");
			writer.print("<![CDATA[");
			// The first and last characters of IntList's string form are cut off; readXML expects
			// the remaining text to be comma-separated integers.
			String str = serverMenuList.toString();
			writer.print(str.subSequence(1, str.length() - 1));
			writer.println("]]>");
			writer.println("</ServerMenus>");
		}
		if(connectionList.size() > 0){
			writer.println("<Connections>");
			writer.print("<![CDATA[");
			// The separator goes only between names, so the list ["a", "b"] is written as a.,;b.
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < connectionList.size(); i++) {
				if(i != 0) {
					sb.append(Privilege.SEPARATER_STRING);
				}
				sb.append(connectionList.get(i));
			}
			writer.print(sb.toString());
			writer.println("]]>");
			writer.println("</Connections>");
		}
		if(serverDSList.size() > 0) {
			writer.println("<ServerDSs>");
			writer.print("<![CDATA[");
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < serverDSList.size(); i++) {
				if(i != 0) {
					sb.append(Privilege.SEPARATER_STRING);
				}
				sb.append(serverDSList.get(i));
			}
			writer.print(sb.toString());
			writer.println("]]>");
			writer.println("</ServerDSs>");
		}
		if(serverDicList.size() > 0) {
			writer.println("<ServerDics>");
			writer.print("<![CDATA[");
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < serverDicList.size(); i++) {
				if(i != 0) {
					sb.append(Privilege.SEPARATER_STRING);
				}
				sb.append(serverDicList.get(i));
			}
			writer.print(sb.toString());
			writer.println("]]>");
			writer.println("</ServerDics>");
		}
		if(designList.size() > 0) {
			writer.println("<Designs>");
			for(int i = 0; i < designList.size(); i++) {
				// Each frag writes its own XML; readFileFrags reads back only children tagged
				// FileFrag.
				designList.getFileFrag(i).writeXML(writer);
			}
			writer.println("</Designs>");
		}
		if(viewList.size() > 0) {
			writer.println("<Views>");
			for(int i = 0; i < viewList.size(); i++) {
				viewList.getFileFrag(i).writeXML(writer);
			}
			writer.println("</Views>");
		}
		if(formList.size() > 0) {
			writer.println("<Forms>");
			for(int i = 0; i < formList.size(); i++) {
				formList.getFileFrag(i).writeXML(writer);
			}
			writer.println("</Forms>");
		}		
		writer.println("</Privilege>");
	}
        
   	public Object clone() throws CloneNotSupportedException {
		// super.clone copies field references, so every list is replaced below; without that the
		// clone and the original would share the same lists.
		Privilege newPrivilege = (Privilege) super.clone();
		
		IntList nServerMenuList = new IntList();
		for(int i = 0; i < serverMenuList.size(); i++) {
		    nServerMenuList.add(serverMenuList.get(i));
		}
		newPrivilege.serverMenuList = nServerMenuList;
		
		// String entries are copied by reference; strings cannot change, so only the list itself
		// has to be new.
		List nConnectionList = new ArrayList();
		for(int i = 0; i < connectionList.size(); i++) {
		    nConnectionList.add(connectionList.get(i));
		}
		newPrivilege.connectionList = nConnectionList;
		
		List nServerDSlist = new ArrayList();
		for(int i = 0; i < serverDSList.size(); i++) {
		    nServerDSlist.add(serverDSList.get(i));
		}
		newPrivilege.serverDSList = nServerDSlist;
		
		List nServerDicList = new ArrayList();
		for(int i = 0; i < serverDicList.size(); i++) {
		    nServerDicList.add(serverDicList.get(i));
		}
		newPrivilege.serverDicList = nServerDicList;
		
		FileFragList nDesignList = new FileFragList();
		for(int i = 0; i < designList.size(); i++) {
		    // Each FileFrag is cloned rather than shared, unlike the String names above.
		    nDesignList.addFileFrag((FileFrag)designList.getFileFrag(i).clone());
		}
		newPrivilege.designList = nDesignList;
		
		FileFragList nViewList = new FileFragList();
		for(int i = 0; i < viewList.size(); i++) {
		    nViewList.addFileFrag((FileFrag)viewList.getFileFrag(i).clone());
		}
		newPrivilege.viewList = nViewList;
		
		FileFragList nFormList = new FileFragList();
		for(int i = 0; i < formList.size(); i++) {
		    nFormList.addFileFrag((FileFrag)formList.getFileFrag(i).clone());
		}
		newPrivilege.formList = nFormList;
		
		return newPrivilege;
	}
}
