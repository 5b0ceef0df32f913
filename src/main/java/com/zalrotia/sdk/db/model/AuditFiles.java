/*
 * Keeps file paths, each with a type string, in the "audit_file" table through ActiveAndroid. add
 * inserts one row at once, and getAuditFiles reads every row back with no filter or ordering.
 */
package com.zalrotia.sdk.db.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(id = BaseColumns._ID, name = "audit_file")
public class AuditFiles extends Model {

    @Column(name = "audit_file_path")
    private String auditFilePath;

    @Column(name = "audit_file_type")
    private String auditFileType;

    /**
     * The row is saved before it is returned, so the caller gets an instance that already has a
     * database id. Neither value is checked, so null or duplicate paths are stored as given.
     */
    public static AuditFiles add(String filePath, String fileType){
        AuditFiles auditFiles = new AuditFiles();
        auditFiles.auditFilePath = filePath;
        auditFiles.auditFileType = fileType;
        auditFiles.save();
        return auditFiles;
    }

    public static List<AuditFiles> getAuditFiles(){
        return new Select().from(AuditFiles.class).execute();
    }

    public String getAuditFilePath() {
        return auditFilePath;
    }

    public String getAuditFileType() {
        return auditFileType;
    }
}
