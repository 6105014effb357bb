package com.misarel.everisk;

import android.database.DatabaseUtils;

import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.transport.queue.store.MessageStoreHelper;
import com.misarel.everisk.util.FR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * An example host app, run by Robolectric and not part of the test run:
 * mvn -B -q test -Dtest=ExampleHost -Dsite='{"hosts": ["http://127.0.0.1:8280"]}' -Ditems=a,b -Dwait=10
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // The site info comes from -Dsite, as in the run line above.
        FR.init(RuntimeEnvironment.getApplication(), System.getProperty("site"));
        // Without -Ditems, split gives one empty string, so an empty item is still passed to
        // FR.send.
        for (String item : System.getProperty("items", "").split(",")) {
            FR.send("example", item.getBytes(StandardCharsets.UTF_8));
        }
        // Waits -Dwait seconds, 10 by default, so the sender can work before the results are read.
        Thread.sleep(Long.parseLong(System.getProperty("wait", "10")) * 1000);
        System.out.println("flow mode: " + FlowControlManager.getInstance().getFlowMode());
        MessageStoreHelper helper = new MessageStoreHelper(RuntimeEnvironment.getApplication());
        // Rows left in the events table are messages still kept for sending.
        System.out.println("messages kept in data.db: "
                + DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events"));
        helper.close();
    }
}
