/*
 * FibreResult that also carries a file, set once by the constructor and exposed read-only.
 */
package com.albevia.fibre.results;

import java.io.File;

public class DownloadFileResult extends FibreResult
{
    private File file;

    public DownloadFileResult(boolean success, String message, File file)
    {
        super(success, message);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }
}
