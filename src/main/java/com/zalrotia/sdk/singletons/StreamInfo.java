/*
 * Holds per-stream statistics: a start time, a duration, a running amount of sent video data and a
 * frame rate, each using -1 for "not yet set". reset clears those three but keeps the start time.
 * getBitrate combines the sent amount with the time elapsed since the start.
 */
package com.zalrotia.sdk.singletons;

public class StreamInfo {
	
	private long startStreamTimeStamp;
	
	private double duration = -1;
	
	private long sentVideoData = -1;
	
	private int fps = -1;

	public double getBitrate() {
		// The -1 sentinel means nothing has been recorded, so report 0 instead of a negative rate.
		if (sentVideoData == -1) return 0;
		
		long dataRate = 0;
		
		long stopStreamTimeStamp = System.currentTimeMillis();
		
		long diffTime = stopStreamTimeStamp - startStreamTimeStamp;
		
		float seconds = diffTime / 1000.0F;
		
		// For example, 500000 sent over 2000 ms gives 500000 / 2.0 / 1000 = 250, rounded to 250,
		// then times 8 = 2000. Rounding happens before the multiply, so the result is always a
		// multiple of 8.
		dataRate = Math.round(sentVideoData / seconds / 1000 ) * 8;		// approximated in kilobits per second
		
		return dataRate;
	}
	
	public double getDuration() {
		return duration;
	}
	
	public int getFps() {
		return fps;
	}
	
	public synchronized long getSentVideoData() {
		return sentVideoData;
	}

	public long getStartStreamTimeStamp() {
		return startStreamTimeStamp;
	}
	
	public void reset() {
		sentVideoData = -1;
		duration = -1;
		fps = -1;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public void setFps(int fps) {
		this.fps = fps;
	}
	
	public void setSentVideoData(long sentVideoData) {
		this.sentVideoData = sentVideoData;
	}

	public void setStartStreamTimeStamp(long startStreamTimeStamp) {
		this.startStreamTimeStamp = startStreamTimeStamp;
	}

}
