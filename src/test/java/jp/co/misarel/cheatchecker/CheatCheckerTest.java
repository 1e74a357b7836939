/*
 * Checks both CheatChecker classes against the same device states, which the tests make by
 * installing packages through Robolectric's package manager and by setting the build tags. Each
 * test starts from a freshly launched game, and Robolectric resets packages and Build values
 * between tests, so one test's installs and tags do not carry into the next.
 */
package jp.co.misarel.cheatchecker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import jp.co.misarel.AndroidHost;
import jp.co.misarel.mirror.OverrideNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Both versions of the check: jp.co.misarel.cheatchecker's and jp.co.misarel.mirror's. */
@RunWith(RobolectricTestRunner.class)
public class CheatCheckerTest {
    private OverrideNativeActivity game;

    @Before
    public void launchGame() {
        game = AndroidHost.launch("mirror://home").get();
    }

    @Test
    public void installedCheatToolFailsTheCheck() {
        // One such package, installed as a user app with no flags, is enough to fail.
        install("com.cih.game_cih", 0);
        assertFalse(CheatChecker.validate());
    }

    @Test
    public void installedCheatToolFailsTheMirrorCheck() {
        install("com.cih.game_cih", 0);
        assertFalse(jp.co.misarel.mirror.CheatChecker.validate());
    }

    @Test
    public void superuserManagerWithoutSuperuserFileFailsBothChecks() {
        // The package alone fails both checks, with no su file on the device.
        install("eu.chainfire.supersu", 0);
        assertFalse(CheatChecker.validate());
        assertFalse(jp.co.misarel.mirror.CheatChecker.validate());
    }

    @Test
    public void cleanDeviceAndSystemAppPassButTestKeysFail() {
        // With nothing installed both checks pass, which makes the later failure come from the
        // tags alone.
        assertTrue(CheatChecker.validate());
        assertTrue(jp.co.misarel.mirror.CheatChecker.validate());

        // Installed with FLAG_SYSTEM, this package fails neither check.
        install("jp.kbc.ma34.devicefaker", ApplicationInfo.FLAG_SYSTEM);
        assertTrue(CheatChecker.validate());
        assertTrue(jp.co.misarel.mirror.CheatChecker.validate());

        // A test-keys entry anywhere in the comma-separated tags fails both checks, even next to
        // release-keys.
        ShadowBuild.setTags("release-keys,test-keys");
        assertFalse(CheatChecker.validate());
        assertFalse(jp.co.misarel.mirror.CheatChecker.validate());
    }

    /**
     * Sets packageName on both the PackageInfo and its ApplicationInfo. A flags value of 0
     * installs a user app, and FLAG_SYSTEM installs a system app.
     */
    private void install(String packageName, int flags) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.flags = flags;
        shadowOf(game.getPackageManager()).installPackage(app);
    }
}
