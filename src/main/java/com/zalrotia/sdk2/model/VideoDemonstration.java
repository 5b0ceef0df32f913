/*
 * Pairs a demonstration id with its videos and sorts demonstrations oldest first by their first
 * video's content date, using its creation date when the content date is null.
 */
package com.zalrotia.sdk2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import restmodule.models.ticket.video.Video;

public class VideoDemonstration {

    private int demonstrationId;
    /**
     * Starts empty for the no-argument constructor; the other constructor and setList keep the
     * caller's list reference.
     */
    private List<Video> list = new ArrayList<>();

    public VideoDemonstration() {
    }

    public VideoDemonstration(int demonstrationId, List<Video> list) {
        this.demonstrationId = demonstrationId;
        this.list = list;
    }

    public static List<VideoDemonstration> sortByContentCreatedAt(List<VideoDemonstration> demonstrationList) {
        // Sorts the given list in place and returns that same list. Each demonstration needs at
        // least one video, and the first video needs a non-null content or creation date, or the
        // comparison throws.
        Collections.sort(demonstrationList, (v1, v2) -> {
            Date date1 = v1.getList().get(0).getContentCreatedAt();
            if (date1 == null) {
                date1 = v1.getList().get(0).getCreatedAt();
            }
            Date date2 = v2.getList().get(0).getContentCreatedAt();
            if (date2 == null) {
                date2 = v2.getList().get(0).getCreatedAt();
            }
            return date1.compareTo(date2);
        });

        return demonstrationList;
    }

    public int getDemonstrationId() {
        return demonstrationId;
    }

    public void setDemonstrationId(int demonstration_id) {
        this.demonstrationId = demonstration_id;
    }

    public List<Video> getList() {
        return list;
    }

    public void setList(List<Video> list) {
        this.list = list;
    }
}
