/*
 * Persists one row per downloaded attachment in the download_files table through ActiveAndroid.
 * Each row tracks download status, local path, size and timestamps, along with the owning user and
 * claim. getDownloadFileByAttachmentId is the entry point: it looks a row up by attachment id, and
 * when none exists createDownloadFile builds and saves one in the prepare state.
 * deleteDownloadedFiles later removes rows, and their files on disk, once they are older than
 * DELAY_DELETE_DOWNLOADED_FILE. A static flag keeps two sweeps from running at once.
 */
package com.zalrotia.sdk.db.model;

import android.content.Context;
import android.util.SparseArray;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.utils.Log;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.ticket.attachment.Attachment;

@Table(name = "download_files", id = "_id")
public class DownloadFiles extends Model
{
	private static final String TAG = DownloadFiles.class.getSimpleName();

	@Column(name = "id")
	private long id;

	@Column(name = "status")
	private int status; //-1 - prepare, 0 - downloading, 1 - download success, 2 - download error

	@Column(name = "is_local_copy")
	private boolean isLocalCopy;

	/**
	 * Holds the attachment's server id, or its local file id when the server id is null; lookups
	 * query this column with the same choice.
	 */
	@Column(name = "attachment_id")
	private int attachmentId;

	@Column(name = "mime_type")
	private String mimeType;

	@Column(name = "file_extension")
	private String fileExtension;

	@Column(name = "file_size")
	private long fileSize;

	@Column(name = "file_path")
	private String filePath;

	/**
	 * Creation time in epoch milliseconds; the age check in deleteDownloadedFiles and both
	 * date-string getters read it.
	 */
	@Column(name = "create_file")
	private long createFile; //create Date

	@Column(name = "claim_id")
	private int claimId;

	@Column(name = "download_timestamp")
	private long downloadTimestamp;

	@Column(name = "access_timestamp")
	private long accessTimestamp;

	/**
	 * ActiveAndroid stores a related Model column as the id of the referenced row.
	 */
	@Column(name = "Users")
	private Users users;

	@Column(name = "Claims")
	private Claims claims;

	/**
	 * Source-only marker for ints expected to be one of the STATUS_ constants; it has no runtime
	 * effect and carries no value list.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Status
	{
	}

	public static final int STATUS_PREPARE = -1;
	public static final int STATUS_DOWNLOADING = 0;
	public static final int STATUS_DOWNLOAD_SUCCESS = 1;
	public static final int STATUS_DOWNLOAD_ERROR = 2;
	private static final SparseArray<String> CommandToStr;
	/**
	 * A row becomes eligible for deletion 48 hours, that is 172,800,000 ms, after createFile.
	 */
	public static final long DELAY_DELETE_DOWNLOADED_FILE = TimeUnit.HOURS.toMillis(48);

	/**
	 * Set while a sweep runs, so a second caller skips instead of deleting the same rows in
	 * parallel.
	 */
	private static final AtomicBoolean isDeleteDownloadedFileBusy = new AtomicBoolean(false);

	static
	{
		CommandToStr = new SparseArray<>();
		CommandToStr.append(STATUS_PREPARE, "STATUS_PREPARE");
		CommandToStr.append(STATUS_DOWNLOADING, "STATUS_DOWNLOADING");
		CommandToStr.append(STATUS_DOWNLOAD_SUCCESS, "STATUS_DOWNLOAD_SUCCESS");
		CommandToStr.append(STATUS_DOWNLOAD_ERROR, "STATUS_DOWNLOAD_ERROR");
	}

	private static DownloadFiles createDownloadFile(Context context, Claims claims, Attachment attachment, boolean isLocalCopy)
	{
		DownloadFiles downloadFiles = new DownloadFiles();
		downloadFiles.setStatus(STATUS_PREPARE);
		// Falls back to the local file id when the attachment has no server id yet; intValue
		// narrows it to the int column.
		downloadFiles.setAttachmentId(attachment.getId() != null ? attachment.getId() : attachment.getLocalFileId().intValue());
		downloadFiles.setMimeType(attachment.getMimeType());
		downloadFiles.setFileExtension(attachment.getFileExtension());

		downloadFiles.setClaims(claims);
		if (claims != null) downloadFiles.setClaimId(claims.getTicketId());

		// The owner is the user for the current session preference at creation time.
		downloadFiles.setUser(Users.getUserBySession(SessionPrefs.getSession()));
		downloadFiles.setCreateFile(new Date());
		downloadFiles.setAccessTimestamp(System.currentTimeMillis());
		downloadFiles.setLocalCopy(isLocalCopy);
		// Saved immediately, so a repeat lookup by attachment id finds this row instead of
		// creating another.
		downloadFiles.save();

		return downloadFiles;
	}

	public static void deleteDownloadedFiles()
	{
		// compareAndSet lets only one thread in; a caller that loses returns at once without
		// sweeping.
		if(isDeleteDownloadedFileBusy.compareAndSet(false, true))
		{
			try
			{
				List<DownloadFiles> downloadFilesList = new Select().from(DownloadFiles.class).execute();
				for(DownloadFiles downloadFile : downloadFilesList)
				{
					// Example: a row created at time T is removed on the first sweep that runs
					// after T + 172,800,000 ms.
					long time = downloadFile.getCreateDateTimeAsLong() + DELAY_DELETE_DOWNLOADED_FILE;
					if(System.currentTimeMillis() > time)
					{
						// The database row is dropped even when the file is missing or cannot be
						// deleted; a null path skips the disk step.
						if(downloadFile.getFilePath() != null && !new File(downloadFile.getFilePath()).delete()) Log.i(TAG, "Can't delete file, file not found");
						downloadFile.delete();
					}
				}
			}
			catch(Exception e)
			{
				// Any exception stops the rest of the sweep; the remaining rows are handled on a
				// later call.
				Log.e(TAG, "onEventDeleteDownloadedFiles error: " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				// Released in finally, so an exception cannot lock out later sweeps.
				isDeleteDownloadedFileBusy.set(false);
			}
		}
	}

	public static DownloadFiles getDownloadFileByAttachmentId(Context context, Claims claims, Attachment attachment, boolean isLocalCopy)
	{
		// Uses the same server-id-or-local-id choice as createDownloadFile, so a saved row is
		// found again.
		From from = attachment.getId() != null ?
				new Select().from(DownloadFiles.class).where("attachment_id=?", attachment.getId()) :
				new Select().from(DownloadFiles.class).where("attachment_id=?", attachment.getLocalFileId());
		// executeSingle yields the first match or null, and null leads to a new row being created.
		DownloadFiles downloadFiles = from.executeSingle();
		if (downloadFiles == null)
		{
			downloadFiles = createDownloadFile(context, claims, attachment, isLocalCopy);
		}
		return downloadFiles;
	}

	public long getAccessTimestamp()
	{
		return accessTimestamp;
	}

	public int getAttachmentId()
	{
		return attachmentId;
	}

	public int getClaimId()
	{
		return claimId;
	}

	public Claims getClaims()
	{
		return claims;
	}

	public long getCreateDateTimeAsLong()
	{
		return createFile;
	}

	/**
	 * Date only, month first; getCreateFileDate gives the full timestamp in year-first order.
	 */
	public String getCreateFile()
	{
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(createFile));
	}

	public String getCreateFileDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createFile));
	}

	public long getDownloadTimestamp()
	{
		return downloadTimestamp;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	@Status
	public int getStatus()
	{
		return status;
	}

	public Users getUser()
	{
		return users;
	}

	public boolean isLocalCopy()
	{
		return isLocalCopy;
	}

	public void setAccessTimestamp(long accessTimestamp)
	{
		this.accessTimestamp = accessTimestamp;
	}

	public void setAttachmentId(int attachmentId)
	{
		this.attachmentId = attachmentId;
	}

	public void setClaimId(int claimId)
	{
		this.claimId = claimId;
	}

	public void setClaims(Claims claims)
	{
		this.claims = claims;
	}

	public void setCreateFile(Date date)
	{
		this.createFile = date.getTime();
	}

	public void setDownloadTimestamp(long downloadTimestamp)
	{
		this.downloadTimestamp = downloadTimestamp;
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setLocalCopy(boolean localCopy)
	{
		isLocalCopy = localCopy;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void setStatus(@Status int status)
	{
		this.status = status;
	}

	public void setUser(Users users)
	{
		this.users = users;
	}

	@Override
	public String toString()
	{
		// An unknown status prints as null; the claim id comes from the related Claims row when
		// set, otherwise from the stored column.
		return "Parent: " + super.toString() + "\nDownload status: " + CommandToStr.get(status) + "\nFile create: " + getCreateFile() + "\n" + "fileSize: " + fileSize + "\n" + "claimId: " + (getClaims() != null ? getClaims().getTicketId() : claimId) + "\n";
	}

}
