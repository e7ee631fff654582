package com.albevia.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import androidx.core.content.FileProvider;

import java.io.File;

public class EmailHelper {

    /**
     * Opens the user's choice of e-mail app with a new message. cc, bcc and attachment may be null.
     * The attachment is shared through the app's FileProvider ("<package>.provider").
     */
    public static void sendEmail(Context context, String to, String cc, String bcc, String subject, String body,
                                 File attachment, boolean isHtml) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isHtml ? "text/html" : "message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        if (bcc != null) intent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body) : body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".provider", attachment));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, "Send email"));
    }
}
