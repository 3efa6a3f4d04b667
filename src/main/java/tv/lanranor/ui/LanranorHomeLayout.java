/*
 * Turns a home screen into a fixed 1673 by 941 design canvas that is scaled and centred to fit the
 * view, with a bitmap loaded from the app's assets as the backdrop. After attachment, bind runs
 * once: it hides a set of views found by resource name, strips the five card views to transparent
 * focus targets and gives each a design-space rectangle. It also adds long-press dialogs that
 * click other views by name. onMeasure and onLayout map those rectangles through the shared scale
 * and offsets. onDraw paints the bitmap, then draws focus decoration for whichever card holds
 * focus.
 */
package tv.lanranor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;

public final class LanranorHomeLayout extends LinearLayout {
    /**
     * Design-space size in bitmap pixels; CARDS, TITLES and LEFT are parallel by index, and the
     * first three cards also index REFRESH.
     */
    private static final float DW = 1673f, DH = 941f;
    private static final String[] CARDS = {"live_tv", "on_demand", "catch_up", "ll_favourite", "settings_new"};
    private static final String[] TITLES = {"TV en direct", "Films", "Séries", "Favoris", "Paramètres"};
    private static final String[] REFRESH = {"ll_last_updated_live", "ll_last_updated_movies", "ll_last_updated_series"};
    private static final int[] LEFT = {70, 394, 704, 1013, 1327};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Child view to its rectangle in design coordinates; children missing from this map are
     * measured and laid out at zero size.
     */
    private final HashMap<View, RectF> positions = new HashMap<>();
    private Bitmap plate; private Activity activity; private float scale = 1, ox, oy; private boolean bound;
    public LanranorHomeLayout(Context c) { this(c, null); }
    public LanranorHomeLayout(Context c, AttributeSet a) { super(c, a); setWillNotDraw(false); setClipChildren(false); setClipToPadding(false); setBackgroundColor(0xffe8f6ff); }
    /**
     * bind is posted so it runs after attachment completes, when findViewById can reach the
     * inflated children.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); activity = owner(); post(new Runnable() { public void run() { bind(); }}); }
    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null if none is; the
     * dialogs use this as their context.
     */
    private Activity owner() { Context c = getContext(); while (c instanceof ContextWrapper) { if (c instanceof Activity) return (Activity) c; c = ((ContextWrapper) c).getBaseContext(); } return null; }
    /**
     * Resolves an id by resource name at run time; a name with no id yields null instead of a
     * lookup with id 0.
     */
    private View named(String name) { int id = getResources().getIdentifier(name, "id", getContext().getPackageName()); return id == 0 ? null : findViewById(id); }
    private void place(String id, float x, float y, float w, float h) { View v = named(id); if (v != null) positions.put(v, new RectF(x, y, x + w, y + h)); }
    private void bind() {
        // The bound flag makes reattachment skip the whole setup; if the asset cannot be opened or
        // read, an IllegalStateException is thrown.
        if (bound) return; bound = true; try { InputStream in = getContext().getAssets().open("tvarabais_home_approved.png"); try { plate = BitmapFactory.decodeStream(in); } finally { in.close(); } } catch (Exception e) { throw new IllegalStateException("Référence TV à rabais absente", e); }
        String[] hidden = {"epg", "settings", "ll_search", "iv_notification", "account_info", "iv_recording", "switch_user", "multiscreen", "check_VPN_Status", "iv_radio", "date", "lanranor_update_live", "lanranor_update_movies", "lanranor_update_series", "lanranor_update_epg"};
        for (int i = 0; i < hidden.length; i++) { View v = named(hidden[i]); if (v != null) v.setVisibility(GONE); }
        // All five cards are checked before any is changed, so a missing one aborts setup without
        // leaving a half-configured screen.
        for (int i = 0; i < CARDS.length; i++) if (named(CARDS[i]) == null) throw new IllegalStateException("Commande absente : " + CARDS[i]);
        for (int i = 0; i < CARDS.length; i++) {
            View card = named(CARDS[i]);
            if (card instanceof ViewGroup) { ViewGroup g = (ViewGroup) card; for (int j = 0; j < g.getChildCount(); j++) g.getChildAt(j).setVisibility(GONE); }
            if (card instanceof ImageView) ((ImageView) card).setImageDrawable(null);
            card.setVisibility(VISIBLE); card.setBackgroundColor(Color.TRANSPARENT); card.setPadding(0,0,0,0);
            card.setFocusable(true); card.setFocusableInTouchMode(true); card.setContentDescription(TITLES[i] + (i < REFRESH.length ? ". Appui long pour actualiser le catalogue." : i == 4 ? ". Appui long pour les autres commandes." : ""));
            final int index = i;
            // Each focus change resets scale to 1 and invalidates this layout, so onDraw repaints
            // the focus ring for the new card.
            card.setOnFocusChangeListener(new OnFocusChangeListener() { public void onFocusChange(View v, boolean f) { v.setScaleX(1); v.setScaleY(1); invalidate(); }});
            // Left and right are clamped at the row ends, so card 0 points left to itself and card
            // 4 points right to itself; up and down also point to the card itself, which keeps
            // focus on the row.
            card.setNextFocusLeftId(named(CARDS[Math.max(0, i - 1)]).getId()); card.setNextFocusRightId(named(CARDS[Math.min(CARDS.length - 1, i + 1)]).getId()); card.setNextFocusUpId(card.getId()); card.setNextFocusDownId(card.getId());
            place(CARDS[i], LEFT[i], 378, 286, 340);
            // Confirming the dialog clicks the matching REFRESH view, e.g. index 1 clicks
            // ll_last_updated_movies; if that view is absent nothing happens.
            if (i < REFRESH.length) card.setOnLongClickListener(new View.OnLongClickListener(){ public boolean onLongClick(View v){ new AlertDialog.Builder(activity).setTitle("Mise à jour · " + TITLES[index]).setMessage("Lancer l’actualisation du catalogue avec le service de votre abonnement ? La progression et les éventuelles erreurs sont affichées par le moteur de l’application.").setNegativeButton("Annuler", null).setPositiveButton("Actualiser", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface d,int w){ View t=named(REFRESH[index]); if(t!=null) t.performClick(); }}).show(); return true; }});
            // The chosen list position w clicks ids[w], so the five labels and the five ids must
            // stay in the same order.
            if (i == 4) card.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { final String[] ids = {"ll_search", "epg", "account_info", "iv_recording", "settings"}; new AlertDialog.Builder(activity).setTitle("Autres commandes").setItems(new String[]{"Rechercher", "Guide TV", "Mon abonnement", "Enregistrements", "Rattrapage"}, new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) { View t = named(ids[w]); if (t != null) t.performClick(); }}).show(); return true; }});
        }
        // The clock goes at 1527,38 with size 111 by 65, the same size as the bitmap patch onDraw
        // copies to that spot beneath it.
        View time = named("time"); if (time instanceof TextView) { time.setVisibility(VISIBLE); ((TextView) time).setTextColor(0xff05103e); ((TextView) time).setGravity(Gravity.CENTER); time.setBackgroundColor(Color.TRANSPARENT); place("time", 1527, 38, 111, 65); }
        // requestLayout is needed because positions changed after the first measure pass; focus
        // starts on the live TV card.
        requestLayout(); invalidate(); named(CARDS[0]).requestFocus();
    }
    /**
     * Scale is the smaller of the two axis ratios, and the leftover space is split evenly. For a
     * 3346 by 941 view, scale is min(2, 1) = 1, ox = (3346 - 1673) / 2 = 836.5 and oy = 0. Text
     * size is 34 design pixels times scale.
     */
    @Override protected void onMeasure(int w, int h) { int width=MeasureSpec.getSize(w), height=MeasureSpec.getSize(h); setMeasuredDimension(width,height); scale=Math.min(width/DW,height/DH); ox=(width-scale*DW)/2f; oy=(height-scale*DH)/2f; for(int i=0;i<getChildCount();i++){View c=getChildAt(i); RectF r=positions.get(c); c.measure(MeasureSpec.makeMeasureSpec(r==null?0:Math.round(r.width()*scale),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(r==null?0:Math.round(r.height()*scale),MeasureSpec.EXACTLY)); if(c instanceof TextView) ((TextView)c).setTextSize(TypedValue.COMPLEX_UNIT_PX,34*scale);} }
    /**
     * Each rectangle is scaled and then offset by ox and oy, with every edge rounded separately;
     * children without a rectangle collapse to an empty box at the origin.
     */
    @Override protected void onLayout(boolean changed,int l,int t,int r,int b){ for(int i=0;i<getChildCount();i++){View c=getChildAt(i); RectF q=positions.get(c); if(q==null)c.layout(0,0,0,0); else c.layout(Math.round(ox+q.left*scale),Math.round(oy+q.top*scale),Math.round(ox+q.right*scale),Math.round(oy+q.bottom*scale)); }}
    /**
     * Children draw after onDraw, so the cards and clock sit above this. When the live card is
     * unfocused, its area is covered with a gradient and redrawn from a clipped crop with a cyan
     * border and its title. A focused card from index 1 on gets an orange ring plus a thin outer
     * ring; for index 2, LEFT 704 gives a ring from 701 to 993.
     */
    @Override protected void onDraw(Canvas c){ super.onDraw(c); if(plate==null)return; int sc=c.save(); c.translate(ox,oy); c.scale(scale,scale); paint.setStyle(Paint.Style.FILL); paint.setColor(Color.WHITE); c.drawBitmap(plate,null,new RectF(0,0,DW,DH),paint); c.drawBitmap(plate,new Rect(1160,38,1271,103),new RectF(1527,38,1638,103),paint); boolean liveFocused=named(CARDS[0])!=null&&named(CARDS[0]).hasFocus(); if(!liveFocused){paint.setShader(new LinearGradient(0,336,0,756,new int[]{0xffd5efff,0xffd1eeff,0xfff0f8ff},null,Shader.TileMode.CLAMP));c.drawRect(27,337,387,756,paint);paint.setShader(null);RectF rr=new RectF(70,384,358,655);int ssc=c.save();Path p=new Path();p.addRoundRect(rr,28,28,Path.Direction.CW);c.clipPath(p);c.drawBitmap(plate,new Rect(76,390,352,649),rr,paint);c.restoreToCount(ssc);paint.setStyle(Paint.Style.STROKE);paint.setColor(0xff05c7ff);paint.setStrokeWidth(4);c.drawRoundRect(rr,28,28,paint);paint.setStyle(Paint.Style.FILL);paint.setColor(0xff07113e);paint.setTypeface(Typeface.create("sans-serif-condensed",Typeface.BOLD));paint.setTextAlign(Paint.Align.CENTER);paint.setTextSize(42);c.drawText("TV en direct",214,711,paint);} for(int i=1;i<CARDS.length;i++)if(named(CARDS[i])!=null&&named(CARDS[i]).hasFocus()){paint.setStyle(Paint.Style.STROKE);paint.setStrokeWidth(7);paint.setColor(0xffff9900);c.drawRoundRect(new RectF(LEFT[i]-3,377,LEFT[i]+289,660),30,30,paint);paint.setStrokeWidth(2);paint.setColor(0xfffff5b0);c.drawRoundRect(new RectF(LEFT[i]-7,373,LEFT[i]+293,664),33,33,paint);} paint.setStyle(Paint.Style.FILL); c.restoreToCount(sc);} }
