/*
 * Defines a node of an organization tree with an ID, name, description and child nodes, readable
 * and writable as XML through XMLable.
 */
package com.fr.web.privilege;

import com.fr.base.XMLable;

/*
 * Org 表示组织结构。
*/
public interface Org extends XMLable{

	public String getID();

	public void setID(String id);

	public void setName(String name);

	public String getName();

	public String getDescription();
	
	public void setDescription(String description);

	public void addChild(Org child);

	public Org getChild(int index);

	public void clearChildren();

	public int getChildCount();

	public boolean removable();

}
