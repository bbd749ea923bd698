/*
 * All state is static, so it is shared by every instance and carries over between tests, and tests
 * call reset before use. Atomic counters and volatile flags keep the counts visible between the
 * thread that aligns and the thread that asserts.
 */
package com.rensanix.labeltrace.activity;

import android.graphics.Bitmap;

import com.rensanix.labeltrace.host.ShadowCaffeMobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

import welderen.CaffeMobile;

/**
 * The engine stand-in, watched: each alignment takes a moment, so that a second one or a release
 * while it runs is seen, and one can be made to throw, as a native call may.
 */
@Implements(CaffeMobile.class)
public class WatchedCaffeMobile extends ShadowCaffeMobile {

    static final AtomicInteger alignments = new AtomicInteger();
    static final AtomicInteger aligning = new AtomicInteger();
    static volatile boolean overlapped;
    static volatile boolean failNext;

    static void reset() {
        alignments.set(0);
        aligning.set(0);
        overlapped = false;
        failNext = false;
    }

    @Override
    @Implementation
    protected Bitmap GetAlignImg(Bitmap image, int width, int height, int alignScore) {
        alignments.incrementAndGet();
        // aligning counts calls still in progress, so a value above 1 means a second call began
        // before the first returned.
        if (aligning.incrementAndGet() > 1) {
            overlapped = true;
        }
        try {
            if (failNext) {
                // failNext is cleared before the throw, so only one call fails.
                failNext = false;
                throw new IllegalStateException("engine failed");
            }
            Thread.sleep(300);
            return super.GetAlignImg(image, width, height, alignScore);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            // The decrement runs on success, failure and interruption alike, so aligning returns
            // to zero after every call.
            aligning.decrementAndGet();
        }
    }

    @Override
    @Implementation
    protected int Release() {
        // A Release while any alignment is still in progress counts as an overlap too.
        if (aligning.get() > 0) {
            overlapped = true;
        }
        return super.Release();
    }
}
