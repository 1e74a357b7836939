/*
 * Follows getHost through a launch link, a second link through onNewIntent, a link with no scheme,
 * and clearScheme. A later scheme link replaces the host, the scheme-less "event/3" leaves it
 * unchanged, and clearScheme empties it to "".
 */
package jp.co.misarel.mirror;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import jp.co.misarel.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverrideNativeActivityTest {
    @Test
    public void linkGivesHostUntilAnotherLinkOrClearScheme() {
        ActivityController<OverrideNativeActivity> game = AndroidHost.launch("mirror://invite/42");
        assertEquals("invite", OverrideNativeActivity.getHost());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mirror://shop/7")));
        assertEquals("shop", OverrideNativeActivity.getHost());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("event/3")));
        assertEquals("shop", OverrideNativeActivity.getHost());

        OverrideNativeActivity.clearScheme();
        assertEquals("", OverrideNativeActivity.getHost());
    }
}
