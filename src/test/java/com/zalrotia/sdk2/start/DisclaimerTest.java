package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.zalrotia.sdk.activities.LvgTermsActivity;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.ExternalPdfViewActivity;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.LvgDisclaimerActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agreement screen before the claims (agreeing is in OpenLinkTest): its links open the documents. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    private LvgDisclaimerActivity disclaimer;

    @Before
    public void setUp() throws Exception {
        SelfServiceStart.server();
        SelfServiceStart.openLink(SelfServiceStart.JOHNS_LINK);
        SelfServiceStart.started();
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        // The link is opened and its intent taken off with started() before the splash runs. This
        // way the started() calls in the test read only the screens opened by the link clicks.
        disclaimer = SelfServiceStart.next(LvgDisclaimerActivity.class);
    }

    @After
    public void tearDown() {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void theLinksOpenTheTermsAndDocuments() {
        TextView text = disclaimer.findViewById(R.id.licence_txt);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // The licence text carries exactly two links, and the first one is the terms.
        assertEquals(2, links.length);
        disclaimer.linkClicked(links[0], "Terms and Conditions", text);
        assertEquals(LvgTermsActivity.class.getName(), SelfServiceStart.started().getComponent().getClassName());

        // This span is built here, not taken from the text. It shows that a .pdf URL opens the PDF
        // viewer instead of the terms screen.
        disclaimer.linkClicked(new URLSpan("https://go.api-host.example/eula.pdf"), "EULA", text);
        assertEquals(ExternalPdfViewActivity.class.getName(), SelfServiceStart.started().getComponent().getClassName());
    }
}
