/*
 * Fills a DatabaseStorage capped at 6 rows with 7 inserts spread over two groups. It checks that
 * the overflow trims the oldest rows and that deleteUpTo removes rows only through the id it is
 * given. Each bulk removal must also reach the operations callback once, with its name and row
 * count.
 */
package com.nornera.android.core.data.local.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageTest
{
    @Test
    public void fullTableDropsOldestDownToHalfAndEveryRemovalIsReported()
    {
        List<StorageOperation> operations = new ArrayList<>();
        // 6 is the row cap, and operations::add collects every StorageOperation the storage
        // reports.
        DatabaseStorage storage = new DatabaseStorage(new LazyCloseSQLiteOpenHelper(
                RuntimeEnvironment.getApplication(), "events-test", null, 1, null), 6, operations::add);

        for(int i = 1; i <= 7; i++)
        {
            // i % 2 alternates the group, 1 then 0, so the odd rows n=1,3,5,7 fall in group 1 and
            // the even rows in group 0.
            storage.insert(i % 2, "{\"n\":" + i + "}");
        }
        assertEquals(1, operations.size());
        assertEquals("trim", operations.get(0).getName());
        // Removing 4 rows leaves 3, half of the cap of 6, and the whole trim is reported as one
        // operation.
        assertEquals(4, operations.get(0).getRowCount());

        // The three newest are left, each group's together.
        LinkedHashMap<Long, String> events = storage.readAll();
        // n=6 from group 0 comes before n=5 and n=7 from group 1, so the read follows group first,
        // then age within the group.
        assertEquals(Arrays.asList("{\"n\":6}", "{\"n\":5}", "{\"n\":7}"), new ArrayList<>(events.values()));

        storage.insert(0, "{\"n\":8}");
        // The largest id from the earlier read covers n=5, 6 and 7. n=8 was inserted after that
        // read, so it has a newer id and survives the delete.
        storage.deleteUpTo(Collections.max(events.keySet()));
        assertEquals("delete", operations.get(1).getName());
        assertEquals(3, operations.get(1).getRowCount());
        assertEquals(Collections.singletonList("{\"n\":8}"), new ArrayList<>(storage.readAll().values()));
    }
}
