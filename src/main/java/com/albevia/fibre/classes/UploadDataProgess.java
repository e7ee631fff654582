/*
 * Plain holder for an upload's title, message and progress bars keyed by string.
 */
package com.albevia.fibre.classes;

import java.util.Map;

public class UploadDataProgess {
    public Map<String, ProgressBarDetails> progressBars;
    public String title;
    public String message;

}
