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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

/** The agreement screen before the claims (agreeing is in OpenLinkTest): its links open the documents. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    private LvgDisclaimerActivity disclaimer;

    @Before
    public void setUp() throws Exception {
        StandIn server = StandIn.start();
        server.store.reset();
        Screens.install();
        Screens.openLink(Screens.JOHNS_LINK);
        Screens.next();
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        disclaimer = Screens.next(LvgDisclaimerActivity.class);
    }

    @Test
    public void theLinksOpenTheTermsAndDocuments() {
        TextView text = disclaimer.findViewById(R.id.licence_txt);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        disclaimer.linkClicked(links[0], "Terms and Conditions", text);
        assertEquals(LvgTermsActivity.class.getName(), Screens.next().getComponent().getClassName());

        disclaimer.linkClicked(new URLSpan("https://go.api-host.example/eula.pdf"), "EULA", text);
        assertEquals(ExternalPdfViewActivity.class.getName(), Screens.next().getComponent().getClassName());
    }
}
