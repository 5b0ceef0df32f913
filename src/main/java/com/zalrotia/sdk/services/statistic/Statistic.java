/*
 * Holds one snapshot of upload progress: byte and file counts, a throughput figure, the session
 * start time and a status message. Instances are made through the nested Builder, and setters let
 * a caller fill in speed, start and message after building. toString renders every field as JSON
 * with Gson, and getEstimateTime turns the remaining bytes and the speed into a wait time.
 */
package com.zalrotia.sdk.services.statistic;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class Statistic {

	private long sizeTotal;

	private long sizeUploaded;

	private int totalFiles;

	private int uploadedFiles;

	private long speed;

	private long start;

	private String information;

	private Statistic(Builder builder) {
		setTotalFiles(builder.totalFiles);
		setUploadedFiles(builder.uploadedFiles);
		setSizeTotal(builder.sizeTotal);
		setSizeUploaded(builder.sizeUploaded);
		setStart(builder.start);
		setSpeed(builder.speed);
		setInformation(builder.information);
	}

	/**
	 * With speed in bytes per second, as UploadStatistic computes it, this returns the remaining
	 * milliseconds: remaining bytes divided by bytes per millisecond. For example, 5,000,000 bytes
	 * left at 500,000 gives 5,000,000 / 500 = 10,000. Zero remaining or zero speed gives 0, and
	 * any positive result below 1000 is raised to 1000, so an unfinished upload never shows under
	 * one second.
	 */
	public long getEstimateTime() {
		if( sizeTotal - sizeUploaded == 0)
			return 0;
		if( speed == 0 )
			return 0;
		long res = (sizeTotal - sizeUploaded) / (speed/1000);
		if( res < 1000 )
			res = 1000;
		return res;
	}

	public long getSpeed() {
		return speed;
	}

	public long getStart() {
		return start;
	}

	@Override
	@NonNull
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public long getSizeTotal() {
		return sizeTotal;
	}

	public long getSizeUploaded() {
		return sizeUploaded;
	}

	public String getInformation() {
		return information;
	}

	public int getTotalFiles() {
		return totalFiles;
	}

	public int getUploadedFiles() {
		return uploadedFiles;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	public void setUploadedFiles(int uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	public void setSizeTotal(long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public void setSizeUploaded(long sizeUploaded) {
		this.sizeUploaded = sizeUploaded;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void toLog(){
	}

	/**
	 * Collects the same fields as Statistic. Numbers that are not set stay 0 and information stays
	 * null, and build copies the values through Statistic's setters.
	 */
	public static final class Builder {
		private long sizeTotal;
		private long sizeUploaded;
		private int totalFiles;
		private int uploadedFiles;
		private long speed;
		private long start;
		private String information;

		public Builder() {
		}

		public Builder speed(long val) {
			speed = val;
			return this;
		}

		public Builder start(long val) {
			start = val;
			return this;
		}

		public Builder sizeTotal(long val) {
			sizeTotal = val;
			return this;
		}

		public Builder sizeUploaded(long val) {
			sizeUploaded = val;
			return this;
		}

		public Builder totalFiles(int val) {
			totalFiles = val;
			return this;
		}

		public Builder uploadedFiles(int val) {
			uploadedFiles = val;
			return this;
		}

		public Builder information(String val) {
			information = val;
			return this;
		}

		public Statistic build() {
			return new Statistic(this);
		}
	}
}
