/*
 * Drives EncodeService through Robolectric and watches its static queues. A job is a command-line
 * string ("-i input output") that serves as the key in pendingList and finishedList, with its
 * output path held in pendingOutputs and finishedOutputs. The work happens off the test thread, so
 * the tests poll finishedList. Jobs still pending when the service is destroyed are expected back
 * on the next create.
 */
package com.caltarel.meishi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Video encoding: a job queued as the release dialog queues it is encoded; unfinished jobs outlive the service. */
@RunWith(RobolectricTestRunner.class)
public class EncodeServiceTest {

	/**
	 * The queues are static and outlive each test within a sandbox, so they are emptied before
	 * every test and again after it.
	 */
	@Before
	@After
	public void clearQueues() {
		EncodeService.pendingList.clear();
		EncodeService.pendingOutputs.clear();
		EncodeService.finishedList.clear();
		EncodeService.finishedOutputs.clear();
	}

	@Test
	public void encodesTheRecordedVideoToTheOutputPath() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File input = new File(dir, "recorded.mp4");
		File output = new File(dir, "out/encoded.mp4");
		// The input's exact bytes are compared with the output at the end, so encoding is expected
		// to carry them over unchanged.
		Files.write(input.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		String setting = "-i " + input.getPath() + " " + output.getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeService.class);
		intent.putExtra("setting", setting);
		intent.putExtra("outputPath", output.getPath());

		Robolectric.buildService(EncodeService.class, intent).create().startCommand(0, 1);
		// Polls at most 100 times at 50 ms, five seconds in all. A timeout shows up as the failing
		// assertion below, not as an exception.
		for (int i = 0; i < 100 && !EncodeService.finishedList.contains(setting); i++) {
			Thread.sleep(50);
		}

		assertTrue(EncodeService.finishedList.contains(setting));
		assertEquals(output.getPath(), EncodeService.finishedOutputs.get(setting));
		// A finished job must also have left the pending list.
		assertTrue(EncodeService.pendingList.isEmpty());
		assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
	}

	/** The running service takes a later job too (a second 发布 after a first one was turned down). */
	@Test
	public void theRunningServiceEncodesALaterJobToo() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File input = new File(dir, "recorded.mp4");
		Files.write(input.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// One controller serves both jobs, so the second start reaches the same service instance,
		// which is already running.
		ServiceController<EncodeService> service = Robolectric.buildService(EncodeService.class).create();
		for (String name : new String[] { "first.mp4", "second.mp4" }) {
			String setting = "-i " + input.getPath() + " " + new File(dir, name).getPath();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeService.class);
			intent.putExtra("setting", setting);
			intent.putExtra("outputPath", new File(dir, name).getPath());
			service.withIntent(intent).startCommand(0, 1);
			for (int i = 0; i < 100 && !EncodeService.finishedList.contains(setting); i++) {
				Thread.sleep(50);
				// Idling the main looper on each pass lets anything the service posted to the main
				// thread run while the test waits.
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			// The file name is the assertion message, so a failure tells which of the two jobs
			// never finished.
			assertTrue(name, EncodeService.finishedList.contains(setting));
		}
	}

	@Test
	public void pendingJobsAreSavedWhenTheServiceEndsAndTakenUpWhenItComesBack() {
		ServiceController<EncodeService> first = Robolectric.buildService(EncodeService.class).create();
		EncodeService.pendingList.add("-i a.mp4 b.mp4");
		EncodeService.pendingOutputs.put("-i a.mp4 b.mp4", "b.mp4");
		// Destroying the service is when pending jobs are expected to be saved. clearQueues then
		// empties memory, so only what was saved can bring the job back on the next create.
		first.destroy();
		clearQueues();

		Robolectric.buildService(EncodeService.class).create();

		assertEquals(1, EncodeService.pendingList.size());
		assertEquals("b.mp4", EncodeService.pendingOutputs.get("-i a.mp4 b.mp4"));
	}

	/** The system restarts the sticky service with no intent: it runs on with nothing queued. */
	@Test
	public void aRestartWithNoIntentQueuesNothing() {
		EncodeService service = Robolectric.buildService(EncodeService.class).create().get();
		// A null intent is how the system restarts a sticky service.
		service.onStartCommand(null, 0, 1);
		assertTrue(EncodeService.pendingList.isEmpty());
	}
}
