/*
 * Drives HomeActivity, which answers each click with a toast naming the view's resource entry,
 * through a focused, visible window and checks LanranorHomeLayout. It checks card placement scaled
 * from a 1673×941 design, D-pad focus moving along the five cards with a redrawn highlight,
 * long-press dialogs that confirm a catalogue refresh or list hidden commands, the clock, and the
 * errors raised when a card or picture is missing. Views are found by resource name, keys go
 * through the view root, and the main looper is idled after each action so that posted work runs
 * first.
 */
package tv.lanranor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanranorHomeLayoutTest {
    /**
     * Focus order of the cards from left to right; LEFT gives each card's left edge in design
     * units, in the same order.
     */
    private static final String[] CARDS = {"live_tv", "on_demand", "catch_up", "ll_favourite", "settings_new"};
    private static final int[] LEFT = {70, 394, 704, 1013, 1327};
    private HomeActivity activity;

    // La fenêtre reçoit le focus et devient visible comme sur un appareil : touches du D-pad et horloge.
    private void start(ActivityController<HomeActivity> c) { activity = c.get(); c.start().resume().visible().windowFocusChanged(true); activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); shadowOf(Looper.getMainLooper()).idle(); }
    private void start() { start(Robolectric.buildActivity(HomeActivity.class).create()); }
    /**
     * Resolves a view by its id name, so a removed or renamed id yields null rather than a compile
     * error.
     */
    private View view(String name) { return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())); }
    /**
     * The cards are direct children of the layout, so the first card's parent is the layout under
     * test.
     */
    private LanranorHomeLayout home() { return (LanranorHomeLayout) view("live_tv").getParent(); }
    private void assertPlaced(View v, float x, float y, float w, float h) {
        // The design is scaled uniformly by the smaller ratio and centred. For example, a 3346×941
        // layout gives a scale of 1, an ox of 836.5 and an oy of 0, so x=70 expects left =
        // round(906.5) = 907.
        LanranorHomeLayout home = home(); float scale = Math.min(home.getWidth() / 1673f, home.getHeight() / 941f), ox = (home.getWidth() - scale * 1673) / 2, oy = (home.getHeight() - scale * 941) / 2;
        assertEquals(Math.round(ox + x * scale), v.getLeft()); assertEquals(Math.round(oy + y * scale), v.getTop());
        assertEquals(Math.round(ox + (x + w) * scale), v.getRight()); assertEquals(Math.round(oy + (y + h) * scale), v.getBottom());
    }
    /**
     * Down and up both go through the view root, as on a device, and the looper is idled so that
     * focus changes and redraws happen before asserting.
     */
    private void press(int key) { view("live_tv").getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)); view("live_tv").getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, key)); shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * A 1×1 canvas is enough, because only the draw calls that ShadowCanvas records are inspected,
     * not the pixels.
     */
    private ShadowCanvas draw() { Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); home().onDraw(canvas); return shadowOf(canvas); }
    private View focused() { return activity.getWindow().getDecorView().findFocus(); }

    @Test public void startShowsTheCardsAtTheirDesignPlaces() {
        start();
        // These commands start hidden and are reached only through the settings long-press list.
        for (String id : new String[]{"epg", "settings", "ll_search", "account_info", "iv_recording"}) assertEquals(id, View.GONE, view(id).getVisibility());
        for (int i = 0; i < CARDS.length; i++) { View card = view(CARDS[i]); assertEquals(View.VISIBLE, card.getVisibility()); assertPlaced(card, LEFT[i], 378, 286, 340); }
        assertEquals("TV en direct. Appui long pour actualiser le catalogue.", view("live_tv").getContentDescription());
        assertEquals("Favoris", view("ll_favourite").getContentDescription());
        assertEquals("Paramètres. Appui long pour les autres commandes.", view("settings_new").getContentDescription());
        // The first card must hold focus on start, with no key pressed.
        assertTrue(view("live_tv").isFocused());
    }

    @Test public void dpadMovesAlongTheCardsAndRedrawsTheFocus() {
        start();
        // Left on the first card does not wrap, so focus stays put.
        press(KeyEvent.KEYCODE_DPAD_LEFT); assertSame(view("live_tv"), focused());
        // With focus still on the first card, a direct draw records no text and no rounded
        // rectangles.
        ShadowCanvas drawn = draw(); assertEquals(0, drawn.getTextHistoryCount()); assertEquals(0, drawn.getRoundRectPaintHistoryCount());
        for (int i = 1; i < CARDS.length; i++) { press(KeyEvent.KEYCODE_DPAD_RIGHT); assertSame(view(CARDS[i]), focused()); }
        // Right past the last card, and also up and down, must leave focus on settings_new.
        press(KeyEvent.KEYCODE_DPAD_RIGHT); press(KeyEvent.KEYCODE_DPAD_UP); press(KeyEvent.KEYCODE_DPAD_DOWN); assertSame(view("settings_new"), focused());
        press(KeyEvent.KEYCODE_DPAD_LEFT); assertSame(view("ll_favourite"), focused());
        drawn = draw(); assertEquals("TV en direct", drawn.getDrawnTextEvent(0).text);
        // The second rounded rectangle is the orange highlight around the focused fourth card,
        // starting 3 units left of that card's design edge (1013 − 3 = 1010).
        assertEquals(0xffff9900, drawn.getDrawnRoundRect(1).paint.getColor()); assertEquals(LEFT[3] - 3, drawn.getDrawnRoundRect(1).left, 0);
    }

    @Test public void longPressRefreshesTheCatalogueOnlyWhenConfirmed() {
        start();
        String[] refresh = {"ll_last_updated_live", "ll_last_updated_movies", "ll_last_updated_series"}, titles = {"TV en direct", "Films", "Séries"};
        for (int i = 0; i < 3; i++) {
            // Each of the first three cards opens a confirmation dialog, titled with the card's
            // name, instead of acting at once.
            assertTrue(view(CARDS[i]).performLongClick()); AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Mise à jour · " + titles[i], shadowOf(dialog).getTitle().toString());
            // Confirming clicks the matching refresh view, whose toast shows its id name.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
            assertEquals(refresh[i], ShadowToast.getTextOfLatestToast());
        }
        // Cancelling must not click anything, so the toast count stays at the three from the loop.
        view("on_demand").performLongClick(); ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test public void settingsLongPressListsTheOtherCommands() {
        start();
        String[] ids = {"ll_search", "epg", "account_info", "iv_recording", "settings"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(view("settings_new").performLongClick()); AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The same five items appear in the same order each time; item i maps to ids[i].
            assertArrayEquals(new CharSequence[]{"Rechercher", "Guide TV", "Mon abonnement", "Enregistrements", "Rattrapage"}, shadowOf(dialog).getItems());
            shadowOf(dialog).clickOnItem(i); shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ids[i], ShadowToast.getTextOfLatestToast());
        }
        // The favourites card has no long-press action, so performLongClick reports it unhandled.
        assertFalse(view("ll_favourite").performLongClick());
    }

    @Test public void clockShowsTheTimeAtTopRight() {
        start();
        TextView time = (TextView) view("time");
        assertEquals(View.VISIBLE, time.getVisibility()); assertEquals(0xff05103e, time.getCurrentTextColor());
        // The text must be two-digit hours and minutes, whatever the current time.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d")); assertPlaced(time, 1527, 38, 111, 65);
    }

    @Test public void missingCardOrPictureFails() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create();
        // The card is removed after create but before start, so the layout's check runs when the
        // window is shown.
        View card = c.get().findViewById(tv.lanranor.R.id.ll_favourite); ((ViewGroup) card.getParent()).removeView(card);
        try { start(c); fail(); } catch (IllegalStateException e) { assertEquals("Commande absente : ll_favourite", e.getMessage()); }
        // This context serves the system assets, so the layout's picture lookup fails; that error
        // comes from the looper work, which is why it is caught around idle.
        activity.setContentView(new LanranorHomeLayout(new ContextWrapper(activity) { @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }}));
        try { shadowOf(Looper.getMainLooper()).idle(); fail(); } catch (IllegalStateException e) { assertEquals("Référence TV à rabais absente", e.getMessage()); }
    }
}
