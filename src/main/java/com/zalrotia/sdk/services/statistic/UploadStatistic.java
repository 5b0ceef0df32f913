/*
 * Tracks the progress of pending file and photo uploads on a background thread and publishes it as
 * a Statistic. update() starts a monitoring thread if none is recorded. That thread polls
 * UploadStatisticDB every two seconds, sums sizes into a Statistic, picks a status message and a
 * speed, and clears its state once every listed item is marked uploaded. The upload side calls
 * update(status, ...) and incError to report progress and failures, which set the error counter,
 * the big-file flag and lastSpeedUpdate that the loop reads.
 */
package com.zalrotia.sdk.services.statistic;

import com.activeandroid.Model;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.utils.CommonUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadStatistic {

	public static String TAG = UploadStatistic.class.getName();
	private static final long BIG_FILE = 100 * 1024 * 1024;
	private static final boolean isDebug = true;
	private static final UploadStatistic ourInstance = new UploadStatistic();
	private final int MAX_ERROR = 3;
	private final int MAX_FILE = 20;
	/**
	 * Ten minutes without a progress report marks the network as unstable once some bytes have
	 * been uploaded.
	 */
	private final long MAX_SPEED_NOT_CHANGE_PERIOD = 10 * 60 * 1000;
	/**
	 * Time of the last progress report; the loop uses it for the stall messages and to decide
	 * whether to compute a speed.
	 */
	public long lastSpeedUpdate;
	private Long start;
	private final AtomicBoolean isBigFile = new AtomicBoolean(false);
	private final AtomicInteger errorCount = new AtomicInteger(0);
	private Statistic statistic;
	private final AtomicBoolean isBusy = new AtomicBoolean(false);


	private final UploadStatisticDB uploadStatisticDB = new UploadStatisticDB();

	private Thread thread = null;

	public UploadStatistic() {
	}

	private void monitorUploadProgress() {
		boolean acquired = false;
		try {
			// Only one monitoring loop may run; a second caller returns at once and, not having
			// acquired the flag, leaves the running loop's state alone.
			if( isBusy.compareAndSet(false, true) ) {
				acquired = true;
				if ( start == null ) {
					start = new Date().getTime();
					lastSpeedUpdate = start;
				}
				while ( true ) {
					final List<Model> uploadingFilesList = uploadStatisticDB.getAllUploadingFilesList();
					final boolean uploadCompleted = uploadStatisticDB.isUploadCompleted(uploadingFilesList);
					if ( uploadCompleted ) {
						thread = null;
						clean();
						return;
					}
					statistic = createStatistic(uploadingFilesList);

					// Messages are checked in order and each later match replaces earlier ones, so
					// a missing connection outranks every other message.
					String information = "Content upload is in progress";

					if ( statistic.getSizeUploaded() == 0)
						information = "Please wait, preparing to upload";

					if ( statistic.getSizeUploaded() != 0 && statistic.getTotalFiles() - statistic.getUploadedFiles() >= MAX_FILE)
						information = MAX_FILE + "+ files still need to upload";

					if ( isBigFile.get() )
						information = "Large file upload in progress";

					if ( statistic.getSizeUploaded() != 0 && System.currentTimeMillis() - lastSpeedUpdate >= MAX_SPEED_NOT_CHANGE_PERIOD)
						information = "Unstable network is preventing upload";

					if (errorCount.get() >= MAX_ERROR)
						information = "Unstable network is preventing upload";

					long speed = 0;
					// Speed is averaged over the whole session and is computed only while progress
					// was reported in the last six seconds. For example, 3,000,000 bytes after
					// 4,000 ms gives (3,000,000 / 4,000) * 1000 = 750,000 bytes per second;
					// otherwise speed stays 0.
					if ( System.currentTimeMillis() - lastSpeedUpdate < 6000 ) {
						speed = (System.currentTimeMillis() - start);
						speed = (statistic.getSizeUploaded() / speed) * 1000;
					}else{
						if ( statistic.getSizeUploaded() != 0 && System.currentTimeMillis() - lastSpeedUpdate >= 30 * 1000)
							information = "Unstable network is preventing upload";
					}

					boolean hasConnection = CommonUtils.isHasInternetConnection();
					if (!hasConnection)
						information = "No network detected, please reconnect";

					// Create update
					statistic.setStart(start);
					statistic.setInformation(information);
					statistic.setSpeed(speed);
					statistic.toLog();

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// This runs on every exit from the loop, including completion and exceptions, so a
			// later update() can start a fresh loop.
			if ( acquired ) {
				isBusy.set(false);
				thread = null;
				clean();
			}
		}
	}

	private void clean() {
		statistic = null;
		uploadStatisticDB.reset();
		start = null;
		isBigFile.set(false);
	}

	/**
	 * UploadFiles count their current offset as uploaded bytes, while PhotoFiles count their full
	 * size only once they are uploaded; other models are skipped. Speed, start and the message are
	 * left for the caller to set.
	 */
	private Statistic createStatistic( final List<Model> uploadingFilesList) {
		long sizeUploaded = 0;
		long sizeTotal = 0;
		int totalFiles = 0;
		int uploadedFiles = 0;

		for (Model an : uploadingFilesList) {
			long fileSize = 0;
			if ( an instanceof UploadFiles ) {
				final UploadFiles uploadingFile = (UploadFiles) an;
				sizeUploaded += uploadingFile.getOffset();

				if ( uploadingFile.isAwsIsUpload() )
					uploadedFiles++;

				fileSize = uploadingFile.getFileSize();
			} else if ( an instanceof PhotoFiles ) {
				final PhotoFiles photoFiles = (PhotoFiles) an;

				if ( photoFiles.isAwsUploaded() ) {
					sizeUploaded += photoFiles.getFileSize();
					uploadedFiles++;
				}

				fileSize = photoFiles.getFileSize();
			} else {
				continue;
			}
			sizeTotal += fileSize;
			totalFiles++;
		}
		return new Statistic.Builder()
				.totalFiles(totalFiles)
				.uploadedFiles(uploadedFiles)
				.sizeTotal(sizeTotal)
				.sizeUploaded(sizeUploaded)
				.build();
	}

	public static UploadStatistic getInstance() {
		return ourInstance;
	}

	public void forceClean(){
		clean();
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public void incError(){
		errorCount.set(errorCount.get() + 1);
	}

	public void update(){
		if (thread == null){
			thread = new Thread(() -> monitorUploadProgress());
				thread.start();
		}
	}

	/**
	 * Each call counts as a progress report. Any added bytes clear the error count, and status
	 * 4096 or 8 adds an error. The big-file flag follows the file size against 100 MiB only when
	 * the isBigFile argument is false, and status 4 clears it.
	 */
	public void update(int status, boolean isBigFile, final long fileSize, final long addSize){
		if ( addSize > 0 )
			errorCount.set(0);

		if ( status == 4096 )
			errorCount.set(errorCount.get() + 1);

		if ( status == 8 )
			errorCount.set(errorCount.get() + 1);

		if ( !isBigFile ) {
			this.isBigFile.set(fileSize >= BIG_FILE);

			if ( status == 4 )
				this.isBigFile.set(false);
		}
		lastSpeedUpdate = System.currentTimeMillis();
	}
}
