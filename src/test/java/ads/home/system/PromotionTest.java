/*
 * Robolectric tests of the promotion screens against a local HTTP server. Most tests start one
 * over PromoServer.FILES, while the others serve a single JSON answer from a temporary folder, or
 * nothing at all. Each test stores its server in server, and stopServer stops it after the test.
 * Shared steps come from Host: waitFor lets background tasks finish while the main looper runs,
 * and started intents are read from the application's shadow, with each read consuming one.
 */
package ads.home.system;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.clickPreference;
import static com.bellanix.galaxy.lockscreen.Host.idle;
import static com.bellanix.galaxy.lockscreen.Host.serve;
import static com.bellanix.galaxy.lockscreen.Host.settings;
import static com.bellanix.galaxy.lockscreen.Host.startedActivity;
import static com.bellanix.galaxy.lockscreen.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellanix.galaxy.lockscreen.FullScreenInterstitial;
import com.bellanix.galaxy.lockscreen.R;
import com.bellanix.galaxy.lockscreen.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void promoServer() throws Exception {
        server = PromoServer.start(PromoServer.FILES);
    }

    /**
     * Takes the next started intent off the queue and returns its data URI, which is the market
     * link the tests compare.
     */
    private String market() {
        return shadowOf(app()).getNextStartedActivity().getData().toString();
    }

    /**
     * setup runs the activity through create, start and resume.
     */
    private <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /**
     * waitFor gives up after its tries, so this assert is what fails when the screen never closes.
     */
    private void assertCloses(Class<? extends Activity> activity) throws Exception {
        final Activity screen = open(activity);
        waitFor(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
    }

    /**
     * Asserts that Back closed the settings screen. The earlier started intents are cleared first,
     * so the intent returned is the one that Back opened.
     */
    private Intent back() {
        StartActivity activity = settings();
        shadowOf(app()).clearNextStartedActivities();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The pager opens with two pages. Moving to the last page makes the screen fetch one more
     * picture, so the count reaches three, and Select then opens the market for the page shown.
     */
    @Test
    public void otherLockScreensLoadTheNextPictureOnTheLastPageAndSelectOpensTheMarket() throws Exception {
        promoServer();
        StartActivity activity = settings();
        clickPreference(activity, "other_lock_screens");
        Intent intent = startedActivity(FullScreenInterstitial.class);
        FullScreenInterstitial screen = Robolectric.buildActivity(FullScreenInterstitial.class, intent).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.dialog_android_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1, true);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        screen.findViewById(R.id.dialog_android_btn_select).performClick();
        assertEquals("market://details?id=com.example.locker2", market());
    }

    @Test
    public void otherLockScreensCloseWithoutAServer() throws Exception {
        // An empty folder gives a server with no answers, so the request fails and the screen
        // closes itself.
        server = PromoServer.start(folder.getRoot());
        assertCloses(FullScreenInterstitial.class);
    }

    /**
     * Back opens Exit while the show flag is unset. Rate opens this app's market page and stores
     * show = false, so the next Back opens OtherApps instead.
     */
    @Test
    public void backOpensExitUntilRatedThenOtherApps() throws Exception {
        promoServer();
        Intent exit = back();
        assertEquals(Exit.class.getName(), exit.getComponent().getClassName());
        Exit screen = Robolectric.buildActivity(Exit.class, exit).setup().get();
        screen.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), market());
        assertTrue(screen.isFinishing());
        assertEquals(OtherApps.class.getName(), back().getComponent().getClassName());
    }

    /**
     * Later leaves the flag alone, so Back still opens Exit. Don't stores false, so Back then
     * opens OtherApps.
     */
    @Test
    public void exitLaterAsksAgainAndDontStopsAsking() throws Exception {
        promoServer();
        open(Exit.class).findViewById(R.id.later).performClick();
        assertEquals(Exit.class.getName(), back().getComponent().getClassName());
        open(Exit.class).findViewById(R.id.dont).performClick();
        assertEquals(OtherApps.class.getName(), back().getComponent().getClassName());
    }

    @Test
    public void otherAppsShowSixAppsAndATapOpensTheMarket() throws Exception {
        promoServer();
        final GridView grid = (GridView) open(OtherApps.class).findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 2 is the third cell, so the expected market id is the third app's.
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.example.app3", market());
    }

    @Test
    public void otherAppsCloseWhenTheOfferIsOff() throws Exception {
        // Written as a .json file that answers the .php request; an "on" of 0 turns the offer off.
        server = serve(folder.getRoot(), "inzynierka/selfpromo/otherapps.json", "{\"on\": 0}");
        assertCloses(OtherApps.class);
    }

    @Test
    public void interstitialShowsTheOfferAndATapOpensTheMarket() throws Exception {
        promoServer();
        // Opening settings starts the interstitial, which the next line finds among the started
        // intents.
        settings();
        assertNotNull(startedActivity(AdActivity.class));
        final AdActivity ad = open(AdActivity.class);
        final ImageView picture = (ImageView) ad.findViewById(R.id.ivinterstitialad);
        waitFor(() -> picture.getDrawable() != null);
        picture.performClick();
        assertEquals("market://details?id=com.example.puzzle", market());
        assertTrue(ad.isFinishing());

        // A second screen closes through its exit view without waiting for the picture.
        AdActivity other = open(AdActivity.class);
        other.findViewById(R.id.ivexit).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void interstitialClosesWhenTheOfferIsOff() throws Exception {
        // With "on" at 0, the task returns no picture and onPostExecute finishes the screen.
        server = serve(folder.getRoot(), "inzynierka/ads/interstitial.json", "{\"on\": 0}");
        assertCloses(AdActivity.class);
    }

    private void fireAlarm() {
        // Fires the next scheduled alarm, then runs the main looper so that the receiver gets the
        // broadcast.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    /** The notification posted once the receiver's background work is done. */
    private Notification notification() throws Exception {
        // Waits up to 10 seconds on each NotificationAd receiver's pending result, so work it
        // finishes later is done before the notification is read; a longer wait throws.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof NotificationAd) {
                shadowOf(shadowOf(receiver.broadcastReceiver).getOriginalPendingResult()).getFuture().get(10, TimeUnit.SECONDS);
            }
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void alarmPostsTheNotificationAdThatOpensTheMarket() throws Exception {
        promoServer();
        // Constructing it schedules the alarm. The intents started by opening settings are cleared
        // next, so the later check sees only what the alarm started.
        new AdsSystem(settings(), false);
        shadowOf(app()).clearNextStartedActivities();
        fireAlarm();
        Notification notification = notification();
        // Firing the alarm also starts the interstitial.
        assertNotNull(startedActivity(AdActivity.class));
        assertEquals(R.drawable.ad3, notification.icon);
        assertEquals("market://details?id=com.example.weather",
                shadowOf(notification.contentIntent).getSavedIntent().getData().toString());

        new NotificationAd().cancelAlarm(app());
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void noNotificationWhenTheOfferIsOffOrItsAppIsInstalled() throws Exception {
        // Installing the offered app's package first means the served offer is skipped.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.weather";
        shadowOf(app().getPackageManager()).installPackage(installed);
        promoServer();
        settings();
        fireAlarm();
        assertNull(notification());

        // The first server is stopped before the one answering "on" 0 starts.
        server.stop(0);
        server = serve(folder.getRoot(), "inzynierka/ads/notification.json",
                "{\"on\": 0, \"title\": \"t\", \"text\": \"text\", \"text_2\": \"more\", \"icon\": \"ad1\", \"url\": \"com.example.other\"}");
        fireAlarm();
        assertNull(notification());
    }

    @Test
    public void aSlowServerDoesNotHoldTheMainThread() throws Exception {
        promoServer();
        final CountDownLatch slow = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        // Replaces the notification answer with one that blocks for up to 5 seconds, or until slow
        // is counted down, and then answers 404.
        server.createContext("/inzynierka/ads/notification.php", exchange -> {
            try { slow.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            answered.set(true);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        settings();
        fireAlarm();
        // fireAlarm returned while the request is still blocked, so the fetch does not run on the
        // main thread.
        assertFalse(answered.get());
        slow.countDown();
        // Counting down releases the handler, and its 404 answer leaves no notification posted.
        assertNull(notification());
    }
}
