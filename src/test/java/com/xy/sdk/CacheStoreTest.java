/*
 * Tests CacheStore on Robolectric's application. Entries are keyed by URL, and saving a URL again
 * replaces the earlier entry. A lookup refreshes lastAccessed. evictExpired deletes the files and
 * rows of entries whose date and lastAccessed are two days old, but a second eviction right after
 * the first removes nothing.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    /**
     * One day in milliseconds, 86,400,000; the L keeps the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * open() returns the store itself. JUnit makes a new test instance per test, so each test gets
     * a freshly opened store.
     */
    private final CacheStore store = new CacheStore(RuntimeEnvironment.getApplication()).open();

    /**
     * Each entry points at a real empty file, so eviction shows up as that file's deletion.
     */
    private File entry(String url, long date, long lastAccessed) throws Exception {
        CacheStore.CacheEntry entry = new CacheStore.CacheEntry();
        entry.url = url;
        entry.date = date;
        entry.lastAccessed = lastAccessed;
        entry.filename = folder.newFile().getAbsolutePath();
        store.save(entry);
        return new File(entry.filename);
    }

    @Test
    public void savesFindsAndUpdatesByUrl() throws Exception {
        long before = System.currentTimeMillis();
        entry("http://a/1", 1000, 2000);
        // Same URL as before, so this replaces the first entry rather than adding one.
        File second = entry("http://a/1", 3000, 4000);

        CacheStore.CacheEntry found = store.findByUrl("http://a/1");
        assertEquals(second.getAbsolutePath(), found.filename);
        assertEquals(3000, found.date);
        // The saved lastAccessed of 4000 is overwritten by the lookup with the current time.
        assertTrue(found.lastAccessed >= before);
        assertNull(store.findByUrl("http://a/2"));
    }

    @Test
    public void evictsOldUnusedEntriesAtMostOnceADay() throws Exception {
        long now = System.currentTimeMillis();
        File old = entry("http://old", now - 2 * DAY, now - 2 * DAY);
        File fresh = entry("http://fresh", now, now);
        File oldButFound = entry("http://found", now - 2 * DAY, now - 2 * DAY);
        // The lookup refreshes lastAccessed to now, which is why this two-day-old entry survives
        // eviction.
        store.findByUrl("http://found");

        store.evictExpired();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(oldButFound.exists());

        File later = entry("http://later", now - 2 * DAY, now - 2 * DAY);
        // This runs less than a day after the first eviction, so it is skipped and the two-day-old
        // later entry stays.
        store.evictExpired();
        assertTrue(later.exists());
        // Eviction removes the row as well as the file.
        assertNull(store.findByUrl("http://old"));
        assertNotNull(store.findByUrl("http://fresh"));
    }
}
