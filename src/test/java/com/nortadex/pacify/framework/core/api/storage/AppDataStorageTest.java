/*
 * Checks that a requests queue written by one AppDataStorage is read back by another opened under
 * the same name, and that a clear made through either instance is seen by the other.
 */
package com.nortadex.pacify.framework.core.api.storage;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppDataStorageTest {

    @Test
    public void encryptedEntriesAreFoundAgainByANewStorageOnTheSameFile() {
        AppDataStorage storage = new AppDataStorage(RuntimeEnvironment.getApplication(), "storage-test");
        JsonObject queue = new JsonObject();
        queue.addProperty("url", "http://127.0.0.1/v1/patients/call/end");
        // The JsonObject is saved wrapped in JsonSerializable.Just.
        storage.saveRequestsQueue(new JsonSerializable.Just(queue));

        AppDataStorage reopened = new AppDataStorage(RuntimeEnvironment.getApplication(), "storage-test");
        assertEquals(queue, reopened.getRequestsQueue().get());

        reopened.clearRequestQueue();
        // The original instance must see the clear made through the reopened one.
        assertFalse(storage.getRequestsQueue().isPresent());
    }
}
