/*
 * Checks the rules the file manager's screens rely on, without any UI. Type is equal by category,
 * duration and folder, and its natural order puts smaller durations first. FileType is equal by
 * category, folder and day string, whatever its duration. CoreFileManager sorts by name with or
 * without case and by size, and filters dot files. FileJsonHelper saves Types by id, loads them in
 * sorted order, and deletes a stored file it cannot read.
 */
package com.fast.video.downloader.manager.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.filemanager.fragments.FileJsonHelper;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.FileType;
import com.fast.video.downloader.manager.model.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the file manager's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerRulesTest {

    /**
     * Fills a Type's public fields; the paths are copied into a new ArrayList so the list can be
     * changed later.
     */
    static Type type(String category, long duration, String parent, String date, String... files) {
        Type type = new Type();
        type.type = category;
        type.duration = duration;
        type.parent = parent;
        type.date = date;
        type.files = new ArrayList<>(Arrays.asList(files));
        return type;
    }

    /**
     * The modified time goes into the duration field, which FileType's equality ignores.
     */
    static FileType fileType(String category, String parent, String date, long modified) {
        FileType type = new FileType();
        type.type = category;
        type.parent = parent;
        type.date = date;
        type.duration = modified;
        return type;
    }

    @Test
    public void typeGroupsByCategoryAgeAndFolderAndSortsNewestFirst() {
        Type group = type("DATA_IMAGE", 900000, "DCIM", "15 minutes ago", "/a.jpg");
        Type same = type("DATA_IMAGE", 900000, "DCIM", "14 minutes ago", "/b.jpg");
        // Equal although the date texts and file lists differ, so neither takes part in equals or
        // hashCode.
        assertEquals(group, same);
        assertEquals(group.hashCode(), same.hashCode());
        // Changing only the category, the duration or the folder breaks equality.
        assertNotEquals(group, type("DATA_VIDEO", 900000, "DCIM", "15 minutes ago"));
        assertNotEquals(group, type("DATA_IMAGE", 1800000, "DCIM", "15 minutes ago"));
        assertNotEquals(group, type("DATA_IMAGE", 900000, "Camera", "15 minutes ago"));

        List<Type> types = new ArrayList<>(Arrays.asList(type("DATA_DOC", 7200000, "Docs", "2h"), group,
                type("DATA_AUDIO", 1800000, "Music", "30m")));
        // Sorted by ascending duration, 900000 then 1800000 then 7200000, so the most recent group
        // comes first.
        Collections.sort(types);
        assertEquals(Arrays.asList("DCIM", "Music", "Docs"), Arrays.asList(types.get(0).parent, types.get(1).parent, types.get(2).parent));
    }

    @Test
    public void fileTypeGroupsByCategoryFolderAndDayWhateverTheTime() {
        FileType morning = fileType("DATA_VIDEO", "Movies", "01-02-2024", 1000);
        // Same category, folder and day with a different time stays equal and hashes the same.
        assertEquals(morning, fileType("DATA_VIDEO", "Movies", "01-02-2024", 5000));
        assertEquals(morning.hashCode(), fileType("DATA_VIDEO", "Movies", "01-02-2024", 5000).hashCode());
        assertNotEquals(morning, fileType("DATA_VIDEO", "Movies", "02-02-2024", 1000));
        assertNotEquals(morning, fileType("DATA_VIDEO", "Clips", "01-02-2024", 1000));
        assertNotEquals(morning, fileType("DATA_AUDIO", "Movies", "01-02-2024", 1000));
    }

    /**
     * Writes size zero bytes, so the file's length equals size for the size sort.
     */
    static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        return names;
    }

    @Test
    public void coreFileManagerSortsByNameWithOrWithoutCaseAndBySizeAndDropsHiddenFiles() throws IOException {
        File dir = App.context.getCacheDir();
        ArrayList<File> files = new ArrayList<>(Arrays.asList(file(dir, "b", 30), file(dir, "C", 10),
                file(dir, "a", 20), file(dir, ".hidden", 5)));
        CoreFileManager manager = new CoreFileManager();
        // Without case, '.' sorts before the letters, so ".hidden" leads, followed by a, b and C.
        assertEquals(Arrays.asList(".hidden", "a", "b", "C"), names(manager.sortByName(files)));
        manager.caseSensitive = true;
        // With case, the uppercase "C" sorts before the lowercase names.
        assertEquals(Arrays.asList(".hidden", "C", "a", "b"), names(manager.sortByName(files)));
        // Sizes 5, 10, 20 and 30 ascending give this order.
        assertEquals(Arrays.asList(".hidden", "C", "a", "b"), names(manager.sortBySize(files)));
        // Only the name that starts with a dot is dropped.
        assertEquals(Arrays.asList("C", "a", "b"), names(manager.filterHidden(files)));
    }

    @Test
    public void fileJsonHelperSavesLoadsReplacesByIdAndDropsAnUnreadableFile() throws IOException {
        // Removes anything a previous run stored, so only this test's saves are loaded.
        FileJsonHelper.clear();
        Type older = type("DATA_AUDIO", 7200000, "Music", "2 hours ago", "/m/a.mp3", "/m/b.mp3");
        older.id = 0;
        Type newer = type("DATA_IMAGE", 900000, "DCIM", "15 minutes ago", "/d/c.jpg");
        newer.id = 1;
        FileJsonHelper.saveType(older);
        FileJsonHelper.saveType(newer);
        List<Type> loaded = FileJsonHelper.loadTypes();
        // Loaded in Type order, so the 900000 group comes before the 7200000 one whatever the save
        // order.
        assertEquals(Arrays.asList(newer, older), loaded);
        Type music = loaded.get(1);
        assertEquals(Arrays.asList("/m/a.mp3", "/m/b.mp3"), music.files);
        assertEquals("2 hours ago", music.date);
        assertEquals(0, music.id);

        Type replaced = type("DATA_DOC", 1800000, "Docs", "30 minutes ago", "/d/x.pdf");
        replaced.id = 0;
        // Saving under an existing id replaces that entry instead of adding one.
        FileJsonHelper.saveType(replaced);
        assertEquals(Arrays.asList(newer, replaced), FileJsonHelper.loadTypes());

        FileJsonHelper.clear();
        assertTrue(FileJsonHelper.loadTypes().isEmpty());

        // An entry holding only an id cannot be read back, so loadTypes returns nothing and
        // deletes the stored file.
        Util.writeStringToFile(App.fileManagerFile, "{\"0\": {\"_id\": 0}}");
        assertTrue(FileJsonHelper.loadTypes().isEmpty());
        assertFalse(App.fileManagerFile.exists());
    }
}
