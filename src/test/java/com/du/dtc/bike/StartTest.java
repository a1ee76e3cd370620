/*
 * Builds StartActivity on a first run, with no paired bike saved, and checks two startup effects.
 * The intro guide must be visible, and a unique periodic job named "BikeWatchdogWork" must be
 * enqueued for BikeWatchdogWorker.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import app.core.PeriodicWorkRequest;
import app.core.WorkManager;

import com.du.dtc.bike.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P1: the program starts from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Clears the static singletons, so the WorkManager of the next test starts with no unique
        // work.
        TestSupport.reset();
    }

    @Test
    public void firstRunShowsIntroGuideAndSchedulesWatchdog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Lets work that onCreate posted to the main looper run before the assertions look at it.
        TestSupport.idle();

        assertEquals(View.VISIBLE, start.introGuide.getVisibility());
        WorkManager.ScheduledWork work = WorkManager.getInstance(TestSupport.app()).uniqueWork.get("BikeWatchdogWork");
        assertNotNull(work);
        PeriodicWorkRequest request = work.request;
        assertEquals(BikeWatchdogWorker.class, request.workerClass);
        // The expected value is 15 minutes: 15 * 60 * 1000 = 900,000 ms. The L suffix keeps the
        // product long, so assertEquals compares two longs.
        assertEquals(15 * 60 * 1000L, request.workSpec.h);
    }
}
