/*
 * Keeps tags in one string with entries separated by ", ". Adding appends to the string. Clearing
 * and deleting split on that separator, filter the entries, and rejoin the rest with Guava's
 * Joiner.
 */
package com.zalrotia.sdk.utils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class TagsUtils {
    public static final String TAG_INPROGRESS = "#In Progress";
    public static final String TAG_JOB_COMPLETED = "#Job Completed";
    public static final String TAG_COS = "#COS";
    public static final String TAG_COS_PROCEED = "#COS_PROCEED";
    public static final String TAG_ATR = "#ATR";
    public static final String TAG_ATR_PROCEED = "#ATR_PROCEED";
    /**
     * Also used as the split pattern. It holds no regex metacharacters, so splitting matches it
     * literally.
     */
    public static final String TAG_SPLITER = ", ";

    public static String addTag(String exstingTags,String tagToAdd)
    {
        String tagsAdded ="";
        // Null or empty input yields just the new tag, e.g. addTag(null, "#ATR") gives "#ATR".
        // Otherwise the tag is appended unless contains already finds it.
        if(exstingTags==null||exstingTags.isEmpty())
            tagsAdded = tagToAdd;
        else
        if(!exstingTags.contains(tagToAdd))
            tagsAdded = exstingTags+TAG_SPLITER+tagToAdd;
        else
            tagsAdded = exstingTags;
        return tagsAdded;

    }
    public static String clearTag(String exstingTags)
    {
        String tagsDeleted = "";
        // Input without any "#", including null, is returned as is and never split.
        if(exstingTags!=null&&exstingTags.contains("#"))
        {
            String[] tagList = exstingTags.split(TAG_SPLITER);
            List<String> listOfTag = new ArrayList<>();
            for (String tag : tagList) {
                // Entries holding "#" anywhere are dropped, so "Roof, #COS, #ATR" becomes "Roof".
                if(!tag.contains("#"))
                    listOfTag.add(tag);
            }
            // An empty list joins to "".
            tagsDeleted =  Joiner.on((TAG_SPLITER)).join(listOfTag);
        }
        else
            tagsDeleted = exstingTags;
        return tagsDeleted;

    }
    public static String deleteTag(String exstingTags,String tagToDelete)
    {
        String tagsDeleted = "";
        if(exstingTags!=null&&exstingTags.contains(tagToDelete))
        {
            String[] tagList = exstingTags.split(TAG_SPLITER);
            List<String> listOfTag = new ArrayList<>();
            for (String tag : tagList) {
                // Whole entries are compared ignoring case, e.g. deleteTag("#COS, #ATR", "#COS")
                // gives "#ATR".
                if(!tag.equalsIgnoreCase(tagToDelete))
                    listOfTag.add(tag);
            }
            tagsDeleted =  Joiner.on((TAG_SPLITER)).join(listOfTag);
        }
        else
            tagsDeleted = exstingTags;
        return tagsDeleted;

    }
}
