/*
 * Builds a timestamped path in the media storage directory for a captured image, a preview image
 * or a video, and returns null when there is no storage directory. Before naming the file it makes
 * sure a ".nomedia" marker exists in that directory so gallery apps skip it. Only the path is
 * built; the media file itself is not created.
 */
package com.zalrotia.sdk.helpers;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameHelper
{
	public enum MediaType
	{
		IMAGE,
		IMAGE_PREVIEW,
		VIDEO;
	}

	public static   final   String  FILE_NO_MEDIA       =   ".nomedia";

	//Build the output file for the given media type
	@Nullable
	public static File  getOutputMediaFile (final   MediaType type)
	{
		final   File    mediaStorageDir =   FileUtils.getMediaStorageDir ( );

		if  ( null  ==  mediaStorageDir )
		{
			return  null;
		}

		//Prevent getting media from the "Media" (gallery) app
		try
		{
			// If the marker cannot be created, the error goes to ErrorHandler and a path is still
			// returned.
			File    fileNoMedia =   new File ( mediaStorageDir.getPath ( ) + File.separator + FILE_NO_MEDIA );
			if  ( !fileNoMedia.exists ( ) && !fileNoMedia.createNewFile ( ) )
			{
				throw   new IOException ( String.format ( "Can't  create new '%s' file", FILE_NO_MEDIA ) );
			}
		}
		catch   ( IOException e )
		{
			ErrorHandler.getInstance ( ).setError ( e, String.format ( "Can't create  '%s' file", FILE_NO_MEDIA ) );
		}

		//Create a file name
		String  timeStamp   =   new SimpleDateFormat ( "yyyyMMdd_HHmmss_SSS", Locale.US ).format ( new Date ( ) );

		File    mediaFile   =   null;
		// Each type gets its own prefix and extension: "VID_" with .mp4, "IMG_" with .jpg, or
		// "PREVIEW_IMG_" with .jpg.
		switch  ( type )
		{
			case    VIDEO:
				mediaFile   =   new File ( mediaStorageDir.getPath ( ) + File.separator + "VID_" + timeStamp + ".mp4" );
			break;
			case    IMAGE:
				mediaFile   =   new File ( mediaStorageDir.getPath ( ) + File.separator + "IMG_" + timeStamp + ".jpg" );
			break;
			case    IMAGE_PREVIEW:
				mediaFile   =   new File ( mediaStorageDir.getPath ( ) + File.separator + "PREVIEW_IMG_" + timeStamp + ".jpg" );
			break;
		}
		return mediaFile;
	}
}
