package com.lorriro;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * The app keeps its files at fixed paths (/sdcard/VG Lite, /data/data/<package>), which the tests' phone
 * finds at the same paths on this machine. So that two test runs on one machine don't read or delete
 * each other's files, each test holds a lock on the machine while it runs. Surefire adds this listener.
 */
public class OnePhone extends RunListener {
	private static final File LOCK = new File(System.getProperty("java.io.tmpdir"), "phone.lock");
	private FileChannel held;

	@Override
	public void testStarted(Description description) throws IOException {
		held = FileChannel.open(LOCK.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		held.lock();
	}

	@Override
	public void testFinished(Description description) throws IOException {
		held.close();
	}
}
