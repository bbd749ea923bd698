package com.rensanix.labeltrace.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rensanix.labeltrace.host.StubServer;
import com.rensanix.labeltrace.util.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the stand-in server and waiting for work that other threads post
 * to the paused main looper.
 */
class Host {

    static StubServer server() throws Exception {
        return StubServer.startForApp();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Logs in on the server as the app does and stores the token where the app keeps it.
     */
    static void logIn(StubServer server) {
        new PreferenceStore(RuntimeEnvironment.getApplication()).setAccessToken(server.issueToken());
    }
}
