package org.brarevan.util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check for a configuration file and configure if find it and you may change the configuration<br>
 * To activate, call FileWatchDog.watch(fileName, new Runnable() {public void run() {configure...(fileName);}});
 * Attention: the file must be native file
 * Files are checked every DEFAULT_DELAY milliseconds (5000)
 */

public class FileWatchDog extends Thread {
    private static Map watchingDogs = new HashMap();
    private static Map lastModifs = new HashMap();
    private static volatile boolean started = false;
    private final static Logger _log = LoggerFactory.getLogger(FileWatchDog.class);
    
    /**
     * The default delay between every file modification check, set to 5
     * seconds.
     */
    public static final long DEFAULT_DELAY = 5000;

    public synchronized static void watch(String fileName, Runnable run) {
        watchingDogs.put(fileName, run);
        lastModifs.put(fileName, new Long(new File(fileName).lastModified()));
        if (!started) {
            started = true;
            FileWatchDog fwd = new FileWatchDog();
            fwd.setName("File Watching Dog");
            fwd.setDaemon(true);// JVM will not wait for the thread's end
            fwd.start();
        }
    }

    protected void checkAndConfigure() {
        if (watchingDogs == null || watchingDogs.size() <= 0)
            return;
        
        Iterator files = watchingDogs.keySet().iterator();
        String fileName;
        File file;
        long modif, lastModif;
        boolean fileExists;
        while (files.hasNext()) {
            fileName = (String) files.next();
            file = new File(fileName);
            try {
                fileExists = file.exists();
            } catch (SecurityException e) {
                _log.error("", e);
                continue;
            }
            if (fileExists) {
                modif = file.lastModified();
                lastModif = ((Long) lastModifs.get(fileName)).longValue();
                if (modif > lastModif) {
                    lastModif = modif;
                    try {
                        ((Runnable) watchingDogs.get(fileName)).run();
                    } catch(Exception e) {
                        _log.error("", e);
                    }
                    lastModifs.put(fileName, new Long(lastModif));
                }
            }
        }
    }

    /**
     * Start watching dog to watch every specified file modification every 5 seconds
     */
    public void run() {
        while (started) {
            try {
                Thread.sleep(DEFAULT_DELAY);
            } catch (InterruptedException e) {}
            if (started)
                synchronized (FileWatchDog.class) {
                    checkAndConfigure();
                }
        }
    }
    
    public static void stopWatch() {
        started = false;
    }
}
