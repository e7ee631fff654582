/*
 * FibreResult subclass adding two public string fields, imageId and base64String.
 */
package com.albevia.fibre.results;

public class DownloadImageResult extends FibreResult
{
    public String imageId;
    public String base64String;
}
