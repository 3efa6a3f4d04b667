// Stand-in de l'activité tableau de bord de l'application hôte, qui ne fait pas partie de ce projet :
// elle montre la mise en page et répond à chaque carte et commande par un Toast qui nomme l'id de la vue.
package tv.lanranor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import tv.lanranor.R;

public final class HomeActivity extends Activity implements View.OnClickListener {
    private static final int[] COMMANDS = {R.id.live_tv, R.id.on_demand, R.id.catch_up, R.id.ll_favourite, R.id.settings_new, R.id.ll_last_updated_live, R.id.ll_last_updated_movies, R.id.ll_last_updated_series, R.id.ll_search, R.id.epg, R.id.account_info, R.id.iv_recording, R.id.settings};
    @Override protected void onCreate(Bundle b) { super.onCreate(b); setContentView(R.layout.activity_home); for (int id : COMMANDS) findViewById(id).setOnClickListener(this); }
    @Override public void onClick(View v) { Toast.makeText(this, getResources().getResourceEntryName(v.getId()), Toast.LENGTH_SHORT).show(); }
}
