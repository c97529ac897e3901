/*
 * Checks LocalImageManager's save codes and folder limit against a folder of its own under the
 * app's files directory. A duplicate name gives ERR_FILE_EXISTS, and a null bitmap or a stream
 * that fails partway gives ERR_IO and leaves no file. Once the folder holds 101 files, a save
 * gives ERR_NO_SPACE and deletes the least recently used fifth, where loading a file counts as
 * using it.
 */
package com.pritatia.game.common.image;

import static com.pritatia.game.common.image.LocalImageManager.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.*;
import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LocalImageManagerTest {
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img");
    /**
     * Read before setPath runs, so the original folder can be put back after each test.
     */
    private final String old = getPath();

    @Before
    public void useAFolderOfItsOwn() {
        setPath(dir + "/");
    }

    @After
    public void restorePath() throws Exception {
        Field path = LocalImageManager.class.getDeclaredField("path");
        path.setAccessible(true);
        // The static field is set directly through reflection, so the old value goes back exactly
        // as it was read.
        path.set(null, old);
    }

    @Test
    public void savesRefuseDuplicatesAndNullBitmaps() {
        assertEquals(SUCCESS, saveBmp(bitmap, "a.png"));
        assertEquals(ERR_FILE_EXISTS, saveBmp(bitmap, "a.png"));
        // A null bitmap reports ERR_IO.
        assertEquals(ERR_IO, saveBmp(null, "b.png"));
        assertEquals(SUCCESS, saveImage("c", new byte[] {1, 2}));
        // The second save of "c" is refused, and the file keeps its first 2 bytes.
        assertEquals(ERR_FILE_EXISTS, saveImage("c", new byte[] {3}));
        assertEquals(2, getFileSize("c"));
        assertEquals(SUCCESS, saveImage("d", new ByteArrayInputStream(new byte[1500])));
        assertEquals(1500, getFileSize("d"));
        // Gives 600 bytes and then fails, like a dropped connection.
        InputStream broken = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 600) {
                    return 1;
                }
                throw new IOException("connection lost");
            }
        };
        assertEquals(ERR_IO, saveImage("e", broken));
        // The failed save leaves no file, so the size lookup gives -1.
        assertEquals(-1, getFileSize("e"));
    }

    @Test
    public void aFullFolderEvictsTheLeastRecentlyUsedFifth() {
        saveBmp(bitmap, "f0");
        for (int i = 0; i <= 100; i++) {
            saveImage("f" + i, new byte[] {1});
            // Modification times rise with i, so f0 is the oldest and f100 the newest, 101 files
            // in all.
            new File(dir, "f" + i).setLastModified(1000000L * (i + 1));
        }
        // Loading f0 marks it as used, so it is no longer the oldest.
        assertNotNull(loadImage("f0"));
        assertEquals(ERR_NO_SPACE, saveImage("new", new byte[] {1}));
        // 101 files minus a fifth (20, rounded down) leaves 81: f1 to f20 go, f0 stays because it
        // was just loaded, and "new" is not saved.
        assertEquals(81, dir.list().length);
        assertTrue(new File(dir, "f0").exists());
        assertFalse(new File(dir, "f20").exists());
        assertTrue(new File(dir, "f21").exists());
    }
}
