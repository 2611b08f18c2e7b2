package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.base.core.serializable.SerializableUtil;
import com.fr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 缓存数据列表
 * 该列表按一定的行数把数据分块缓存到文件中。
 */
public class FRCacheList extends AbstractList implements Serializable {

    //缓存文件所在的目录
    private File cacheDirectory = null;
    //一次最多能缓存的行数
    private int initCount = 800;
    //缓存文件的前缀
    private String prefix = "Cache";
    //缓存文件列表
    private List cacheFileList = new ArrayList();
    //缓存pool起始读取索引列表
    private IntList cacheIndexList = new IntList();
    //到目前为止最后一个缓存pool
    private CachePool lastCachePool = new CachePool();
    //活动的缓存池索引
    private int activeCachedPoolIndex = -1;
    //活动的缓存池对象
    private CachePool activeCachedPool;
    //活动缓存池是否发生了变化，如果发生变化是要改写到缓存文件中去的
    private boolean isActivePoolChanged = false;

    /**
     * cacheIndexList always starts with 0. Entry i is the global index of the first row in cache
     * file i, and the last entry is where lastCachePool begins, so the list is never empty.
     */
    public FRCacheList() {
        cacheIndexList.add(0);
    }

    public FRCacheList(int lineMaxCount, String prefix) {
        this.initCount = lineMaxCount;
        this.prefix = prefix;
        cacheIndexList.add(0);
    }

    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public int size() {
        // The size is the start of the in-memory tail pool plus its length. For example, two
        // spilled files of 800 rows give entries 0, 800, 1600, and 5 rows in lastCachePool give a
        // size of 1605.
        return cacheIndexList.get(cacheIndexList.size() - 1) + lastCachePool.size();
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param o element to be appended to this list.
     * @return <tt>true</tt> (as per the general contract of Collection.add).
     */
    public boolean add(Object o) {
        lastCachePool.addObject(o);
        // This check follows the add, so an add that fills the pool to initCount spills it to a
        // file in the same call.
        if (lastCachePool.size() >= initCount) {
            try {
                // The name joins the prefix, the current time and a random number below 1000. On a
                // clash the loop appends a counter, so an existing file is never overwritten.
                File cacheFile = new File(this.getCacheDirectory(), this.getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
                int i = 0;
                while (cacheFile.exists()) {
                    cacheFile = new File(this.getCacheDirectory(), this.getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + i);
                    i++;
                }
                SerializableUtil.writeSerializable(cacheFile, lastCachePool);

                // size() is read before clear(), so the new entry is where the next in-memory pool
                // starts, e.g. 800 after the first spill. Clearing first would record the old
                // start a second time.
                cacheIndexList.add(this.size());
                lastCachePool.clear();

                cacheFile.deleteOnExit();
                // A file's position in cacheFileList equals its start entry's position in
                // cacheIndexList, and flush_ChangeActiveCachedPool relies on that.
                cacheFileList.add(cacheFile);
            } catch (Exception e) {
                // A failed spill is only logged; the rows stay in lastCachePool and the spill is
                // tried again on the next add.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        return true;
    }

    /**
     * Replaces the element at the specified position in this list with
     * the specified element (optional operation).
     *
     * @param index   index of element to replace.
     * @param element element to be stored at the specified position.
     * @return the element previously at the specified position.
     */
    public Object set(int index, Object element) {
        // Indexes at or past the last start entry belong to lastCachePool, which stays in memory.
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            return lastCachePool.setObject(index - cacheIndexList.get(cacheIndexList.size() - 1), element);
        }
        // The index lies in the pool already loaded from a file, so no file is read.
        if (activeCachedPoolIndex >= 0 && activeCachedPoolIndex < cacheIndexList.size() - 1 && index >= cacheIndexList.get(activeCachedPoolIndex) && index < cacheIndexList.get(activeCachedPoolIndex + 1)) {
            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }

            return activeCachedPool.setObject(index - cacheIndexList.get(activeCachedPoolIndex), element);
        }

        // Otherwise the loaded pool is written back if changed, and the pool holding the index is
        // read from its file.
        try {
            this.flush_ChangeActiveCachedPool(index);
            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }

            return activeCachedPool.setObject(index - cacheIndexList.get(activeCachedPoolIndex), element);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Inserts the specified element at the specified position in this
     * list (optional operation).  Shifts the element currently at that
     * position (if any) and any subsequent elements to the right (adds one
     * to their indices).
     *
     * @param index   index at which the specified element is to be inserted.
     * @param element element to be inserted.
     */
    public void add(int index, Object element) {
        // index == size() is allowed and goes through add(Object), so a full tail pool spills just
        // as in a normal append.
        if (index > size() || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }

        if (index == size()) {
            this.add(element);
            return;
        }

        // An insert into the tail pool shifts no start entries, because none lie after it.
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            lastCachePool.addObject(index - cacheIndexList.get(cacheIndexList.size() - 1), element);
            return;
        }

        if (activeCachedPoolIndex >= 0 && activeCachedPoolIndex < cacheIndexList.size() - 1 && index >= cacheIndexList.get(activeCachedPoolIndex) && index < cacheIndexList.get(activeCachedPoolIndex + 1)) {
            activeCachedPool.addObject(index - cacheIndexList.get(activeCachedPoolIndex), element);

            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }

            //当前pool加一个对象后，后面所有的序号都要加1
            for (int i = activeCachedPoolIndex + 1; i < cacheIndexList.size(); i++) {
                cacheIndexList.set(i, cacheIndexList.get(i) + 1);
            }
            return;
        }

        try {
            this.flush_ChangeActiveCachedPool(index);
            //把全局index换算成活动缓存池内的相对index
            activeCachedPool.addObject(index - cacheIndexList.get(activeCachedPoolIndex), element);

            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }
            //当前pool加一个对象后，后面所有的序号都要加1
            for (int i = activeCachedPoolIndex + 1; i < cacheIndexList.size(); i++) {
                cacheIndexList.set(i, cacheIndexList.get(i) + 1);
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Removes the element at the specified position in this list (optional
     * operation).  Shifts any subsequent elements to the left (subtracts one
     * from their indices).  Returns the element that was removed from the
     * list.
     *
     * @param index index of element to remove.
     * @return the element previously at the specified position.
     */
    public Object remove(int index) {
        RangeCheck(index);

        // A removal from the tail pool shifts no start entries.
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            return lastCachePool.removeObject(index - cacheIndexList.get(cacheIndexList.size() - 1));
        }

        if (activeCachedPoolIndex >= 0 && activeCachedPoolIndex < cacheIndexList.size() - 1 && index >= cacheIndexList.get(activeCachedPoolIndex) && index < cacheIndexList.get(activeCachedPoolIndex + 1)) {
            Object removeObject = activeCachedPool.removeObject(index - cacheIndexList.get(activeCachedPoolIndex));

            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }
            // Every later start entry, including the tail pool's, moves down by one.
            for (int i = activeCachedPoolIndex + 1; i < cacheIndexList.size(); i++) {
                cacheIndexList.set(i, cacheIndexList.get(i) - 1);
            }

            return removeObject;
        }

        try {
            this.flush_ChangeActiveCachedPool(index);
            Object removeObject = activeCachedPool.removeObject(index - cacheIndexList.get(activeCachedPoolIndex));

            if (!isActivePoolChanged) {
                isActivePoolChanged = true;
            }
            for (int i = activeCachedPoolIndex + 1; i < cacheIndexList.size(); i++) {
                cacheIndexList.set(i, cacheIndexList.get(i) - 1);
            }

            return removeObject;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     */
    public Object get(int index) {
        RangeCheck(index);

        // The lookup order matches set: tail pool, then the loaded pool, then a file read.
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            return lastCachePool.getObject(index - cacheIndexList.get(cacheIndexList.size() - 1));
        }

        if (activeCachedPoolIndex >= 0 && activeCachedPoolIndex < cacheIndexList.size() - 1 && index >= cacheIndexList.get(activeCachedPoolIndex) && index < cacheIndexList.get(activeCachedPoolIndex + 1)) {
            return activeCachedPool.getObject(index - cacheIndexList.get(activeCachedPoolIndex));
        }

        try {
            this.flush_ChangeActiveCachedPool(index);
            return activeCachedPool.getObject(index - cacheIndexList.get(activeCachedPoolIndex));
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Removes all of the elements from this list.  The list will
     * be empty after this call returns.
     */
    public void clear() {
        lastCachePool.clear();

        cacheFileList.clear();
        // Resetting to a single 0 makes size() return 0 once lastCachePool is empty.
        cacheIndexList.clear();
        cacheIndexList.add(0);

        activeCachedPoolIndex = -1;
        activeCachedPool = null;
        isActivePoolChanged = false;

        if (cacheDirectory != null) {
            Utils.deleteFile(cacheDirectory);
            cacheDirectory = null;
        }
    }

    /**
     * Bean属性
     */
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 根据行索引得到的所在的活动缓存池索引
     */
    private int getActiveCachedPoolIndexBy(int index) {
        // The last entry is used only as an upper bound, since it marks the tail pool. The method
        // returns -1 for indexes in the tail pool or out of range.
        for (int i = 0; i < cacheIndexList.size() - 1; i++) {
            if (index >= cacheIndexList.get(i) && index < cacheIndexList.get(i + 1)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * （把活动的缓存池内容清到缓存文件中去。）把新的缓存文件读取到缓存池中而改变活动缓存池。
     */
    private void flush_ChangeActiveCachedPool(int index) throws IOException, ClassNotFoundException {
        //把原活动的缓存池的内容写到缓存文件中去(只有存在活动缓存池且发生过变化时才写)
        if (activeCachedPoolIndex != -1 && isActivePoolChanged) {
            // The pool is written back to the same file it was read from, matched by position.
            File cacheFile = (File) cacheFileList.get(activeCachedPoolIndex);
            SerializableUtil.writeSerializable(cacheFile, activeCachedPool);

            isActivePoolChanged = false;
        }

        // The new pool replaces the old one only after the write-back, so unsaved changes are not
        // dropped.
        int newPoolIndex = getActiveCachedPoolIndexBy(index);

        // With an index of -1, this get throws, and the calling methods catch it and log it.
        File cacheFile = (File) cacheFileList.get(newPoolIndex);
        CachePool newPool = (CachePool) SerializableUtil.readSerializable(cacheFile);
        activeCachedPoolIndex = newPoolIndex;
        activeCachedPool = newPool;
    }

    /**
     * 得到缓存文件的目录
     */
    private File getCacheDirectory() {
        // The directory is created on the first spill, under the FRContext cache directory, with
        // the same time-plus-random naming and a counter on a clash.
        if (this.cacheDirectory == null) {
            this.cacheDirectory = new File(FRContext.getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
            int i = 0;
            while (this.cacheDirectory.exists()) {
                this.cacheDirectory = new File(FRContext.getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + i);
                i++;
            }
            Utils.mkdirs(this.cacheDirectory);
            // The directory is registered before its files, and deleteOnExit removes entries in
            // reverse order, so the files go first.
            this.cacheDirectory.deleteOnExit();
        }

        return this.cacheDirectory;
    }

    public String toString(){
    	// Unlike the AbstractList toString, this does not iterate the elements, so printing never
    	// reads cache files.
    	return "FRCacheList" + this.hashCode();
    }

    private void RangeCheck(int index) {
        if (index >= this.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size());
        }
    }

    /**
     * When the list is collected, its cache directory is removed.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        if (this.cacheDirectory != null) {
            Utils.deleteFile(this.cacheDirectory);
        }
    }

}
