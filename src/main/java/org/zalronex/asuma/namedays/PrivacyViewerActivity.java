/*
 * Shows the app's privacy policy, kept as an inline HTML string, in a scrollable text view.
 */
package org.zalronex.asuma.namedays;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_viewer);
        TextView policyView=findViewById(R.id.PolicyView);
        // Html.fromHtml renders the paragraph and heading tags as styled text and treats the plain
        // newlines as spaces, so line breaks come only from the tags.
        String data="<p>Last Updated: 07.03.2017</p>\n" +
                "<p>Privacy Policy for org.zalronex.asuma.namedays</p>\n" +
                "\n" +
                "<p>The purpose of this privacy policy is to help you understand how we use information on Your device.</p>\n" +
                "\n" +
                "<h4>Contact Access - android.permission.READ_CONTACTS</h4>\n" +
                "\n" +
                "Application has read-only access to contact information. We don't collect or store any information. Access to contacts is used only to find matching contacts and notify application user. Data is not shared with third parties.\n" +
                "\n" +
                "Note that you may disable this permission at any time, though application functionality will be limited. \n" +
                "\n" +
                "<h4>Changes to this Policy</h4>\n" +
                "\n" +
                "We may change this Policy from time to time. If we make any changes to this Policy, we will change the \"Last Updated\" date above. After such changes have been published to our website, your continued use of appliocation will constitute your acceptance of such revised policy.\n" +
                "\n" +
                "<h4>Questions? Concerns? Feedback?</h4>\n" +
                "\n" +
                "Please send all questions, concerns and feedback to us at support@namedays-app.example.\n" +
                "";
        policyView.setText(Html.fromHtml(data));
        // Lets the TextView scroll its own content when the policy is taller than the view,
        // without a surrounding ScrollView.
        policyView.setMovementMethod(new ScrollingMovementMethod());

    }

}
