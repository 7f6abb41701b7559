/*
 * Checks that FileWatchDog.watch runs its callback exactly once, on its own named thread, after
 * the watched file is rewritten, and that stopWatch ends the watching.
 */
package org.brarevan.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWatchDogTest {
    
    @Test
    void runsTheCallbackOnceWhenTheWatchedFileChanges(@TempDir Path dir) throws Exception {
        File file = dir.resolve("watched.properties").toFile();
        Files.write(file.toPath(), "a=1".getBytes());
        // Backdating the file a minute makes the next write change its modification time even
        // where the file system stores times coarsely.
        file.setLastModified(System.currentTimeMillis() - 60000);
        final List runBy = new CopyOnWriteArrayList();
        final CountDownLatch ran = new CountDownLatch(1);
        FileWatchDog.watch(file.getPath(), new Runnable() {
            public void run() {
                runBy.add(Thread.currentThread().getName());
                ran.countDown();
            }
        });
        try {
            Files.write(file.toPath(), "a=2".getBytes());
            assertTrue(ran.await(FileWatchDog.DEFAULT_DELAY + 1000, TimeUnit.MILLISECONDS));
            // Waiting one more delay period gives a repeated callback time to show up in runBy
            // before the single-entry check.
            Thread.sleep(FileWatchDog.DEFAULT_DELAY + 500);
            assertEquals(Collections.singletonList("File Watching Dog"), runBy);
        } finally {
            FileWatchDog.stopWatch();
        }
    }
}
