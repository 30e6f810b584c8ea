/*
 * Tests a ThreadRunnable subclass that counts its runTask calls. It checks that a second runThread
 * does not register the runnable twice and waits for three runs. It then checks that cancel leaves
 * the runnable in mThreadManager until the next server tick and that the count then stops growing.
 */
package me.Ralvimex.world;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.Ralvimex.TestServer;
import me.Ralvimex.threads.ThreadRunnable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ThreadTest {

    @Test
    void runsRepeatedlyOnItsOwnThreadUntilCancelled() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch three = new CountDownLatch(3);
        ThreadRunnable runnable = new ThreadRunnable(TestServer.plugin()) {
            @Override
            public void runTask() {
                runs.incrementAndGet();
                three.countDown();
            }
        };
        runnable.runThread(1);
        // a second start of the same runnable is ignored
        runnable.runThread(1);
        assertEquals(1, TestServer.plugin().mThreadManager.getThreads().stream().filter(t -> t == runnable).count());
        // The five-second limit makes a stalled thread fail the test instead of hanging it.
        assertTrue(three.await(5, TimeUnit.SECONDS));

        runnable.cancel();
        // the manager drops it on the next server tick
        assertTrue(TestServer.plugin().mThreadManager.getThreads().contains(runnable));
        TestServer.tick(1);
        assertFalse(TestServer.plugin().mThreadManager.getThreads().contains(runnable));
        // The short sleep lets a run already in progress finish before the count is taken. The
        // count must then stay the same over the next 50 ms.
        Thread.sleep(20);
        int stopped = runs.get();
        Thread.sleep(50);
        assertEquals(stopped, runs.get());
    }
}
