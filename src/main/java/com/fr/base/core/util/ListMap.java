/*
 * Keeps a Map whose iteration order is insertion order by pairing an ArrayList of keys with a
 * HashMap from key to value. Lookups go to the HashMap, while size, order, positional access and
 * the view iterators walk the key list. Each mutating method updates both, so the list holds
 * exactly the map's keys, each once. keySet, values and entrySet are live wrappers that read and
 * change this map through OrderIterator and the map's own methods.
 */
package com.fr.base.core.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 按放入的先后保存键的Map. keySet, values和entrySet都按这个顺序给出,
 * 还可以按位置找键(indexOf)和在某个位置放入键值(put(int, Object, Object)).
 */
public class ListMap implements Map, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Order of the keys; its size is the map's size, so the two containers must always change
     * together.
     */
    private List keyList = new ArrayList();
    private Map map = new HashMap();

    public ListMap() {
    }

    public int size() {
        return keyList.size();
    }

    public boolean isEmpty() {
        return keyList.isEmpty();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * 已有的键保持原来的位置, 新键放在最后.
     */
    public Object put(Object key, Object value) {
        // Only a new key is appended; replacing the value of an existing key leaves its position
        // alone, so put(a,1), put(b,2), put(a,3) keeps the order a, b.
        if (!map.containsKey(key)) {
            keyList.add(key);
        }
        return map.put(key, value);
    }

    /**
     * 把index处的键值换成key和value, 原来在index处的键被删除; key若已在别处, 那里的键值也被删除.
     * index不在[0, size)之内时, 等同于put(key, value).
     */
    public void put(int index, Object key, Object value) {
        if (index < 0 || index >= keyList.size()) {
            put(key, value);
            return;
        }
        // Example with keys [a, b, c]: put(0, c, v) removes a from the map and sets the list to
        // [c, b, c]. The loop below drops the later c, giving [c, b] with c=v. With put(2, a, v)
        // the list becomes [a, b, a], the earlier a is dropped, and a ends at index 1, not 2.
        Object oldKey = keyList.get(index);
        map.remove(oldKey);
        keyList.set(index, key);
        // key原来若在别的位置, 删掉那一个, 使每个键只出现一次
        for (int i = keyList.size() - 1; i >= 0; i--) {
            if (i != index && equalsKey(keyList.get(i), key)) {
                keyList.remove(i);
                break;
            }
        }
        map.put(key, value);
    }

    /**
     * 键的位置, 没有时返回-1.
     */
    public int indexOf(Object key) {
        // The containsKey check lets a missing key return -1 without the linear scan; equalsKey
        // matches null keys too.
        if (!map.containsKey(key)) {
            return -1;
        }
        for (int i = 0; i < keyList.size(); i++) {
            if (equalsKey(keyList.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    public Object remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        // Removal from the list goes through the linear search of indexOf. The map entry is
        // removed last so its old value can be returned.
        int index = indexOf(key);
        if (index >= 0) {
            keyList.remove(index);
        }
        return map.remove(key);
    }

    public void putAll(Map m) {
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public void clear() {
        keyList.clear();
        map.clear();
    }

    public Set keySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return new OrderIterator(0);
            }

            public int size() {
                return ListMap.this.size();
            }

            public boolean contains(Object o) {
                return ListMap.this.containsKey(o);
            }

            public boolean remove(Object o) {
                if (ListMap.this.containsKey(o)) {
                    ListMap.this.remove(o);
                    return true;
                }
                return false;
            }

            public void clear() {
                ListMap.this.clear();
            }
        };
    }

    public Collection values() {
        return new AbstractCollection() {
            public Iterator iterator() {
                return new OrderIterator(1);
            }

            public int size() {
                return ListMap.this.size();
            }

            public void clear() {
                ListMap.this.clear();
            }
        };
    }

    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return new OrderIterator(2);
            }

            public int size() {
                return ListMap.this.size();
            }

            public void clear() {
                ListMap.this.clear();
            }
        };
    }

    /**
     * Equality and hash come from the HashMap alone, so two maps with the same entries are equal
     * whatever their key order.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Map)) {
            return false;
        }
        return map.equals(o);
    }

    public int hashCode() {
        return map.hashCode();
    }

    /**
     * 形如"{a=1, b=2}", 按键的顺序.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < keyList.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object key = keyList.get(i);
            Object value = map.get(key);
            // A key or value that is this map itself is printed as a marker, which stops endless
            // recursion through toString.
            sb.append(key == this ? "(this Map)" : String.valueOf(key)).append("=")
                    .append(value == this ? "(this Map)" : String.valueOf(value));
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 浅复制: 新的ListMap有自己的键列表和映射, 键和值本身不复制.
     */
    public Object clone() {
        try {
            ListMap cloned = (ListMap) super.clone();
            // super.clone copies only the field references, so both containers are replaced by
            // copies; otherwise the clone and the original would share and change each other's key
            // order and entries.
            cloned.keyList = new ArrayList(keyList);
            cloned.map = new HashMap(map);
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static boolean equalsKey(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 按键的顺序迭代. kind: 0给出键, 1给出值, 2给出Map.Entry.
     */
    private class OrderIterator implements Iterator {
        private int kind;
        private int cursor = 0;
        private int lastIndex = -1;

        OrderIterator(int kind) {
            this.kind = kind;
        }

        public boolean hasNext() {
            return cursor < keyList.size();
        }

        public Object next() {
            if (cursor >= keyList.size()) {
                throw new NoSuchElementException();
            }
            // lastIndex records the element just returned so remove can delete it. It is reset to
            // -1 after a remove, so a second remove without next throws IllegalStateException.
            lastIndex = cursor;
            final Object key = keyList.get(cursor++);
            if (kind == 0) {
                return key;
            } else if (kind == 1) {
                return map.get(key);
            }
            // The entry keeps only the key and reads and writes the value through the map, so
            // setValue changes this map and getValue sees later puts.
            return new Map.Entry() {
                public Object getKey() {
                    return key;
                }

                public Object getValue() {
                    return map.get(key);
                }

                public Object setValue(Object value) {
                    return map.put(key, value);
                }

                public boolean equals(Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    Map.Entry e = (Map.Entry) o;
                    return equalsKey(key, e.getKey()) && equalsKey(getValue(), e.getValue());
                }

                public int hashCode() {
                    Object value = getValue();
                    return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
                }

                public String toString() {
                    return key + "=" + getValue();
                }
            };
        }

        public void remove() {
            if (lastIndex < 0) {
                throw new IllegalStateException();
            }
            Object key = keyList.remove(lastIndex);
            map.remove(key);
            // Moving the cursor back to lastIndex accounts for the shift. With [a, b, c], after
            // next returned a (cursor 1) and remove ran, the list is [b, c] with cursor 0, so the
            // next call returns b.
            cursor = lastIndex;
            lastIndex = -1;
        }
    }
}
