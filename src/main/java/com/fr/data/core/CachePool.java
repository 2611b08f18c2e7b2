/*
 * Keeps an ordered list of arbitrary objects, storing each one inside a wrapper and returning the
 * unwrapped value on every read, replace or remove. Arrays of objects go into
 * ObjectArraySerializable and everything else into ObjectSerializable, so callers only ever see
 * what they added. Indices follow java.util.List, so a position out of range throws
 * IndexOutOfBoundsException.
 */
package com.fr.data.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CachePool implements Serializable{
	/**
	 * Every add and set in this class wraps its element before storing it here.
	 */
	private List objectPoolList = new ArrayList();

	public CachePool() {
	}

	public void addObject(Object object) {
		if (object instanceof Object[]) {
			objectPoolList.add(new ObjectArraySerializable((Object[]) object));
		} else {
			objectPoolList.add(new ObjectSerializable(object));
		}
	}

	public void clear(){
		objectPoolList.clear();
	}

	public int size() {
		return objectPoolList.size();
	}

	public Object setObject(int index, Object element) {
		Object returnObject;
		if (element instanceof Object[]) {
			// Returns the value that was at index, unwrapped by the same rule getObject uses, so
			// the caller gets back what was added and not the wrapper.
			returnObject = objectPoolList.set(index, new ObjectArraySerializable(
					(Object[]) element));
		} else {
			returnObject = objectPoolList.set(index, new ObjectSerializable(element));
		}
		if (returnObject instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) returnObject).getObjectArray();
		} else if (returnObject instanceof ObjectSerializable) {
			return ((ObjectSerializable) returnObject).getObject();
		}
		return returnObject;
	}

	public void addObject(int index, Object element) {
		if (element instanceof Object[]) {
			objectPoolList.add(index, new ObjectArraySerializable((Object[]) element));
		} else {
			objectPoolList.add(index, new ObjectSerializable((Object) element));
		}
	}

	public Object removeObject(int index) {
		Object removeO = objectPoolList.remove(index);
		if (removeO instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) removeO).getObjectArray();
		} else if (removeO instanceof ObjectSerializable) {
			return ((ObjectSerializable) removeO).getObject();
		}
		return removeO;
	}

	public Object getObject(int index) {
		if (objectPoolList.get(index) instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) objectPoolList.get(index)).getObjectArray();
		} else if (objectPoolList.get(index) instanceof ObjectSerializable) {
			return ((ObjectSerializable) objectPoolList.get(index)).getObject();
		} else {
			return objectPoolList.get(index);
		}
	}


}
