/*
 * Runs LocalCleanerFinder's search once against a StandInCleanerNamespace and checks that it
 * reports exactly that one device. It also counts the process's open file descriptors before and
 * after, to show the search leaves none open.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import standin.device.StandInCleaner;
import standin.device.StandInCleanerNamespace;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalCleanerFinderTest {

    @Test
    public void findsTheCleanerOnTheNetworkOnce() throws Exception {
        try (StandInCleanerNamespace network = StandInCleanerNamespace.start()) {
            LocalCleanerFinder finder = new LocalCleanerFinder();
            // Counting the entries of /proc/self/fd before and after is how a leaked socket is
            // detected; this needs a Linux-style procfs and nothing else opening files in between.
            int openFiles = new File("/proc/self/fd").list().length;
            // doInBackground is called directly on the test thread, so the search has finished
            // before the assertions read getFinalCleanerList.
            finder.doInBackground(1);
            assertEquals(Collections.singletonList(new LocalCleaner(network.deviceAddress, StandInCleaner.MAC)),
                    finder.getFinalCleanerList());
            // its socket is closed
            assertEquals(openFiles, new File("/proc/self/fd").list().length);
        }
    }
}
