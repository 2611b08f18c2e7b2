/*
 * Keeps one XML version holder per thread in a static Hashtable keyed by the Thread.
 * getSynchronizedVersion creates the holder on first use with ReportXMLConstants.VERSION, and the
 * entry stays until removeSynchronizedVersion is called for that thread.
 */
package com.fr.report.io.xml;

import java.util.Hashtable;

/**
 * Holds the xml version being processed, one instance per thread.
 */
public class SynchronizedVersion {

    private static Hashtable threadStyleHash = new Hashtable();
    private double version = ReportXMLConstants.VERSION;
    
    public static SynchronizedVersion getSynchronizedVersion(Thread thread) {
        SynchronizedVersion synVersion = (SynchronizedVersion)threadStyleHash.get(thread);
        if(synVersion == null){
            synVersion = new SynchronizedVersion();
            threadStyleHash.put(thread, synVersion);
        }
        return synVersion;
    }
    
    public static SynchronizedVersion removeSynchronizedVersion(Thread thread) {
        return (SynchronizedVersion)threadStyleHash.remove(thread);
    }

    private SynchronizedVersion() {
    }
    
    public synchronized double getVersion() {
        return version;
    }
    
    /**
     * Synchronized so that a version set by one thread is seen by other threads reading the same
     * holder.
     */
    public synchronized void setVersion(double version) {
        this.version = version;
    }
    
}
