/*
 * Helpers shared by the screen tests. Server is a JUnit rule that runs the stub server for each
 * test and can store a token issued by it, as a login would. waitFor repeatedly runs the paused
 * main looper, because callbacks from network and camera threads are only posted there and never
 * run on their own.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rensanix.labeltrace.host.StubServer;
import com.rensanix.labeltrace.util.PreferenceStore;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the stand-in server and waiting for work that other threads post
 * to the paused main looper.
 */
class Host {

    /**
     * Runs the stand-in server around each test.
     */
    static class Server extends ExternalResource {
        /**
         * Set in before, so it is null until the rule has started.
         */
        StubServer server;

        @Override
        protected void before() throws Exception {
            // Each test gets a freshly started server.
            server = StubServer.startForApp();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /**
         * Stores a token the server issued where the app keeps it, as a login does.
         */
        void logIn() {
            // Written through PreferenceStore, the class the app reads, so ApiFactory's
            // interceptor sends this token.
            new PreferenceStore(RuntimeEnvironment.getApplication()).setAccessToken(server.issueToken());
        }
    }

    /**
     * Checks done about every 20 ms for up to 20 seconds and fails the test with "timed out" if it
     * never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs everything already posted to the main looper, such as Retrofit callbacks sent
            // through the main handler, before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The sleep gives background threads time to finish their work and post the next
            // result.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
