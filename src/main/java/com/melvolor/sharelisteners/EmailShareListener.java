/*
 * Click handler that shares a post by email. On click it fires an ACTION_SEND intent of type
 * text/plain, with the subject field as the subject and the emailText field as the body, rendered
 * from HTML. Two private builders assemble HTML bodies from the post fields: heading, thread link,
 * posted date, author and post type. The second builder also adds a description section. Every
 * field is concatenated as it stands, so a field left unset appears as the word "null".
 */
package com.melvolor.sharelisteners;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.melvolor.utils.AppConstants;

public class EmailShareListener implements View.OnClickListener, AppConstants {

    private String emailText;
    private Context context;

    private String subject;
    private String postType;
    private String postedDate;
    private String postedBy;
    private String desc;
    private String link;
    private String heading;

    public EmailShareListener(Context context) {

    }

    /**
     * Html.fromHtml turns the markup into styled text, so tags such as b, br and font become
     * formatting in the mail body instead of literal characters.
     */
    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
        context.startActivity(sendIntent);
    }

    /**
     * Lays out the heading in bold with a dotted underline, then the link as both anchor target
     * and visible text, then green-labelled date, author and post type sections.
     */
    private String getEmailTextForArticle() {
        String text = "<body><b>" + heading + "<br>.............................." + "</b>"
                + "<br>"
                + "<br><b><font color='blue'>Link to Qday thread</font></b>"
                + "<br><a href=\'" + link + "\'>" + link + "</a>"
                + "<br><br><b><font color='green'>Posted Date :</font></b>" + "<br>" + postedDate
                + "<br><br><b><font color='green'>Posted By :</font></b>" + "<br>" + postedBy
                + "<br><br><b><font color='green'>Post type :</font></b>" + "<br>" + postType
                + "</body>";

        return text;
    }

    /**
     * Uses the same layout as getEmailTextForArticle but inserts a Description section, taken from
     * desc, between the author and the post type.
     */
    private String getEmaillTextForA_V_P_Q() {
        String text = "<body><b>" + heading + "<br>.............................." + "</b>"
                + "<br>"
                + "<br><b><font color='blue'>Link to Qday thread</font></b>"
                + "<br><a href=\'" + link + "\'>" + link + "</a>"
                + "<br><br><b><font color='green'>Posted Date :</font></b>" + "<br>" + postedDate
                + "<br><br><b><font color='green'>Posted By :</font></b>" + "<br>" + postedBy
                + "<br><br><b><font color='green'>Description :</font></b>" + "<br>" + desc
                + "<br><br><b><font color='green'>Post type :</font></b>" + "<br>" + postType
                + "</body>";

        return text;
    }


}
