package com.zalrotia.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The checks a file passes before it is queued for upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidateFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File fileOf(int bytes) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void checksRunInOrderAndTheMinimumIsExclusive() throws IOException {
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_PATH_ISNULL, ValidateFile.validationFile((String) null, 0));
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_NOT_EXISTS,
                ValidateFile.validationFile(new File(folder.getRoot(), "gone.jpg").getPath(), 0));
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_ZERO_SIZE, ValidateFile.validationFile(fileOf(0).getPath()));
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_TO_SMALL, ValidateFile.validationFile(fileOf(10).getPath(), 10));
        assertEquals(ValidateFile.FilesStatus.VALID_FILE, ValidateFile.validationFile(fileOf(11).getPath(), 10));
    }

    @Test
    public void theFileFormAsksFor400KiB() throws IOException {
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_ISNULL, ValidateFile.validationFile((File) null));
        assertEquals(ValidateFile.FilesStatus.INVALID_FILE_TO_SMALL, ValidateFile.validationFile(fileOf(400 * 1024)));
        assertEquals(ValidateFile.FilesStatus.VALID_FILE, ValidateFile.validationFile(fileOf(400 * 1024 + 1)));
    }
}
