/*
 * Mutable holder that a download fills in with its total size, the amount received and the
 * percent, all ints set separately; nothing here keeps the percent consistent with the two sizes.
 */
package com.callavex.girl.bikini.photo.suit.model;

/**
 * Progress of one zip download, in whole MiB and percent.
 */
public class DownloadProgress {

    private int totalMb;
    private int downloadedMb;
    private int percent;

    public void setTotalMb(int totalMb) {
        this.totalMb = totalMb;
    }

    public void setDownloadedMb(int downloadedMb) {
        this.downloadedMb = downloadedMb;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
