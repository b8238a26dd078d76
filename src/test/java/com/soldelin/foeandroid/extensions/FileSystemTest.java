/*
 * Checks the file-system helpers. The cache directory is the running activity's, and free space
 * comes from that directory's file-system stats. File sizes are byte counts, with 0 for a missing
 * file, and the cache directory is empty text when no activity is set.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
    @Test
    public void cacheDirFreeSpaceAndFileSizes() throws IOException {
        foeandroid activity = Host.start(Host.launcherIntent()).get();
        String cache = FileSystem.getCacheDir();
        assertEquals(activity.getCacheDir().getPath(), cache);

        // Registers 1000 total, 300 free and 200 available blocks; the expected space uses the
        // available count, 200 × BLOCK_SIZE, not the free count.
        ShadowStatFs.registerStats(cache, 1000, 300, 200);
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, FileSystem.getFreeDiskSpace());

        File save = new File(cache, "save.dat");
        Files.write(save.toPath(), new byte[] {1, 2, 3, 4, 5});
        assertEquals(5, FileSystem.getFileSize(save.getPath()));
        assertEquals(0, FileSystem.getFileSize(new File(cache, "missing.dat").getPath()));
    }

    @Test
    public void cacheDirIsEmptyBeforeTheActivityRuns() {
        // Clears the static activity reference so getCacheDir sees no running activity.
        ReflectionHelpers.setStaticField(foeandroid.class, "activity", null);
        assertEquals("", FileSystem.getCacheDir());
    }
}
