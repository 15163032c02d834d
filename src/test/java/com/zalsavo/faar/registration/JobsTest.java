/*
 * Tests the job queue through the registration scheduler and the place job. Stored registration
 * properties must queue the registration job once, and removed properties must queue nothing. The
 * place job must keep running until its place fetch answers, and must not be queued twice. A
 * failed fetch must fail the job with the code and message. Each test owns a two-thread pool and
 * waits for it to drain.
 */
package com.zalsavo.faar.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrelix.android.jobs.AbstractJob;
import com.ralrelix.android.jobs.JobQueue;
import com.ralrelix.android.util.JobSettings;
import com.ralrelix.android.util.TaskRunner;
import com.ralrelix.internal.persistance.PreferenceStore;
import com.ralrelix.proximity.ServiceCallback;
import com.zalsavo.faar.registration.place.PlaceBubbleJob;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Two threads let a second copy of the place job run beside the first; the cast gives access
     * to the completed task count.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
    private final JobQueue queue = new JobQueue(new TaskRunner(executor));

    private void awaitQueue() throws InterruptedException {
        // shutdown lets queued jobs finish but accepts no new ones, so this is called once per
        // test, after all jobs are added.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    private int registrationRuns(String... storedProperties) throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        // AbstractJob leaves isSingleInstance false, so the job itself does not limit how often it
        // is queued; the counter records each run.
        AbstractJob registerJob = new AbstractJob(null, new JobSettings(), null) {
            @Override
            public void execute() {
                runs.incrementAndGet();
            }

            @Override
            public String getJobName() {
                return "RegisterJob";
            }
        };
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("registration", Context.MODE_PRIVATE));
        new RegistrationJobScheduler(new RegisterJobConfiguration(registerJob), queue, store);
        for (String properties : storedProperties) {
            store.setRegistrationProperties(properties);
        }
        awaitQueue();
        return runs.get();
    }

    @Test
    public void storedRegistrationPropertiesQueueTheJobOnce() throws Exception {
        assertEquals(1, registrationRuns("{\"device\":1}", "{\"device\":2}"));
    }

    @Test
    public void removedRegistrationPropertiesScheduleNothing() throws Exception {
        assertEquals(0, registrationRuns((String) null));
    }

    @Test
    public void placeJobRunsOnceAndEndsOnlyWhenTheFetchAnswers() throws Exception {
        BlockingQueue<ServiceCallback> fetches = new LinkedBlockingQueue<>();
        // The place service is the queue's add method, so each fetch hands its callback to the
        // test, which answers it when it chooses.
        PlaceBubbleJob job = new PlaceBubbleJob(null, new JobSettings(), fetches::add);
        queue.addJobs(job);
        ServiceCallback fetch = fetches.poll(5, TimeUnit.SECONDS);
        // The first run is blocked waiting for its fetch, so no task has completed, and the same
        // job added again while it runs must be dropped.
        queue.addJobs(job);
        Thread.sleep(200);
        assertEquals(0, executor.getCompletedTaskCount());

        fetch.onSuccess(Collections.emptyList());
        awaitQueue();
        // Exactly one task completed and no second fetch arrived, so the second add queued
        // nothing; no JobQueue log means execute did not throw.
        assertEquals(1, executor.getCompletedTaskCount());
        assertTrue(fetches.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JobQueue").isEmpty());
    }

    @Test
    public void failedFetchFailsThePlaceJob() throws Exception {
        BlockingQueue<ServiceCallback> fetches = new LinkedBlockingQueue<>();
        queue.addJobs(new PlaceBubbleJob(null, new JobSettings(), fetches::add));
        fetches.poll(5, TimeUnit.SECONDS).onFailure(500, "no places");
        awaitQueue();

        Throwable failure = ShadowLog.getLogsForTag("JobQueue").get(0).throwable;
        // The failure reaches JobQueue's error log with the code and message joined as "500: no
        // places".
        assertEquals("500: no places", failure.getMessage());
    }
}
