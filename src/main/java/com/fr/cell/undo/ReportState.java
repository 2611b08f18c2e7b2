/*
 * Stores one undo snapshot: a report, the grid selection and both scroll bar positions. When
 * caching is on, the constructor serializes the report to a uniquely named file in the cache
 * directory and drops the in-memory reference. getReport then deserializes a fresh copy from that
 * file on every call. If writing fails, the report stays in memory instead.
 */
package com.fr.cell.undo;

import com.fr.base.FRContext;
import com.fr.cell.GridSelection;
import com.fr.report.Report;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 每次数据变动的状态。
 */

public class ReportState implements Serializable, Cloneable {
    /**
     * Shared by all instances; each construction takes the next value for the index used by
     * toString.
     */
    private static int indexCounter = 0;
    
    /**
     * Null after a successful write to the cache file.
     */
    private Report report;

    private GridSelection gridSelection = null;
    private int verticalValue = 0;
    private int horizontalValue = 0;
    private boolean isCacheable = true;

    private File cacheDirectory = null;

    public ReportState(Report report, GridSelection gridSelection, int verticalValue, int horizontalValue, boolean isCacheable) {
        index = indexCounter++;
        this.report = report;
        this.isCacheable = isCacheable;
        this.gridSelection = gridSelection;
        this.verticalValue = verticalValue;
        this.horizontalValue = horizontalValue;

        if (isCacheable) {
            try {
                cacheFile = new File(getCacheDirectory(),
                    "Undo" + System.currentTimeMillis() +
                    "_" + (int)(Math.random() * 1000));

                int i = 0;

                // Names are built from the current time and a random number; while the chosen file
                // already exists, a new name with an extra counter suffix is tried.
                while (cacheFile.exists()) {
                    cacheFile = new File(getCacheDirectory(),
                        "Undo" + System.currentTimeMillis() +
                        "_" + (int)(Math.random() * 1000) + i);

                    i++;
                }

                FileOutputStream out = new FileOutputStream(cacheFile);
                ObjectOutputStream reportPageObjectOutput = new ObjectOutputStream(out);
                reportPageObjectOutput.writeObject(this.report);
                reportPageObjectOutput.flush();
                reportPageObjectOutput.close();

                // Cache files and the directory are removed when the JVM exits, so snapshots do
                // not outlive the session.
                cacheFile.deleteOnExit();
                this.report = null;
            } catch (Throwable e) {
                // 缓存失败时, 保留内存中的报表.
                this.report = report;
            }
        }
    }

    public Report getReport() {
        // A cached state reads its file again on each call, so each call returns a separate Report
        // object. A missing file gives null. A failed read is printed and also ends in returning
        // the null field.
        if (isCacheable && report == null) {
            if (cacheFile == null || !cacheFile.exists()) {
                return null;
            }

            try {
                ObjectInputStream reportInput = new ObjectInputStream(new FileInputStream(cacheFile));
                Report report = (Report)reportInput.readObject();
                reportInput.close();

                return report;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return report;
    }

    public GridSelection getGridSelection() {
        return gridSelection;
    }

    public int getVerticalValue() {
        return verticalValue;
    }

    public int getHorizontalValue() {
        return horizontalValue;
    }

    // Undo 缓存文件.
    private File cacheFile = null;
    /**
     * These initializers run before the constructor body despite being declared later, so they do
     * not overwrite the values the constructor sets.
     */
    private int index = 0;

    /**
     * Resolved once per instance, then created on disk if needed.
     */
    private File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = FRContext.getCacheDirectory();
            Utils.mkdirs(cacheDirectory);
            cacheDirectory.deleteOnExit();
        }

        return cacheDirectory;
    }

    public String toString() {
        return "State Index: " + index;
    }

    /**
     * A shallow copy: the clone shares the same report, selection and cache file.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
