package app.listeners;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elrara.bailliko.R;

import java.util.ArrayList;
import java.util.Locale;

import app.db.BailDatabase;
import app.model.Document2;
import app.util2.AppSettings;
import app.util2.InsetsListener;
import android.content.Context;

public final class ThemeUtils {

    // Miniatures premium.
    public static final int[] premiumThumbs = {
        R.drawable.premium_thumb_0, R.drawable.premium_thumb_1,
        R.drawable.premium_thumb_2, R.drawable.premium_thumb_3};

    // Pastille : texte, fond et couleur de texte selon l'état (0 ok, 1 ko, autre avertissement).
    public static void stylePill(TextView pill, String text, int mode) {
        pill.setText(text);
        if (mode == 0) {
            pill.setBackgroundResource(R.drawable.premium_pill_ok);
            pill.setTextColor(0xFF1C7A34);
        } else if (mode == 1) {
            pill.setBackgroundResource(R.drawable.premium_pill_ko);
            pill.setTextColor(0xFFC1272D);
        } else {
            pill.setBackgroundResource(R.drawable.premium_pill_warn);
            pill.setTextColor(0xFF9A6B00);
        }
    }

    // Multiplie chaque composante RVB par le facteur (assombrit si f < 1).
    public static int scaleColor(int c, float f) {
        return Color.rgb(Math.round(Color.red(c) * f), Math.round(Color.green(c) * f), Math.round(Color.blue(c) * f));
    }

    // Emoji illustratif selon le type de bien ; à défaut, choisi selon l'index.
    // Déterministe selon l'index → même bien = même icône entre les rendus.
    public static String propertyEmoji(int idx, String type) {
        String t = (type == null) ? "" : type.toLowerCase(Locale.FRANCE);
        if (t.contains("maison")) return "🏠";
        if (t.contains("studio")) return "🏡";
        if (t.contains("appart") || t.contains(" t1") || t.contains(" t2") || t.contains(" t3")
                || t.contains(" t4") || t.contains(" t5")) return "🏢";
        if (t.contains("parking") || t.contains("garage") || t.contains("box")) return "🅿️";
        if (t.contains("terrain") || t.contains("jardin")) return "🌳";
        String[] pool = {"🏠", "🏡", "🏢", "🏘️"};
        return pool[Math.abs(idx) % pool.length];
    }

    public static String formatEuros(double v) {
        return String.format(Locale.FRANCE, "%,.0f €", v)
                .replace('\u00A0', ' ').replace('\u202F', ' ');
    }

    // Fond dégradé vertical (haut → bas), rayons en dp distincts pour les coins du haut et du bas.
    public static GradientDrawable makeRoundedBackground(int top, int end, int roundTop, int roundBot) {
        float d = Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{top, end});
        float[] radii = new float[]{
                roundTop * d, roundTop * d,   // top-left x,y (horizontal, vertical)
                roundTop * d, roundTop * d,   // top-right
                roundBot * d, roundBot * d,   // bottom-right
                roundBot * d, roundBot * d    // bottom-left
        };
        gd.setCornerRadii(radii);
        return gd;
    }

    // Éclaircit une couleur en ajoutant amount à chaque composante (plafonné à 255).
    public static int brighten(int c, int amount) {
        return Color.rgb(
                Math.min(255, Color.red(c) + amount),
                Math.min(255, Color.green(c) + amount),
                Math.min(255, Color.blue(c) + amount));
    }

    // Marges d'un bloc carte : 12 dp sur les côtés, moitié en haut, rien en bas.
    public static void applyCardMargins(View card) {
        int dp16 = Math.round(12 * card.getResources().getDisplayMetrics().density); // 12 dp
        LinearLayout.LayoutParams mlp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        mlp.setMargins(dp16, dp16 / 2, dp16, 0);
        card.setLayoutParams(mlp);
    }

    // Photo attachée au bien (catégorie "Photo"). Null si aucune.
    public static String findPhotoPath(BailDatabase db, long bienId) {
        try {
            ArrayList<Document2> docs = db.listDocumentsBien(bienId);
            for (Document2 d : docs) {
                if (d.category != null && d.category.contains("Photo")
                        && d.filePath != null && !d.filePath.isEmpty()) return d.filePath;
            }
        } catch (Exception ignored) {}
        return null;
    }

    // Applique les couleurs d'accent sur les vues de l'activité.
    public static void applyTheme(app.ui.BaseActivity activity) {
        android.content.SharedPreferences prefs = AppSettings.getPrefs(activity);
        int teinte = prefs.getInt("teinte", -1);

        // Palette 6 accents (primaire, secondaire).
        int[][] PALETTE = {
            {0xFF2E7D32, 0xFFFF8F00}, {0xFF1565C0, 0xFFFF8F00}, {0xFFC2410C, 0xFF0D9488},
            {0xFF0288D1, 0xFFFF8F00}, {0xFF00897B, 0xFFFF8F00}, {0xFFC2185B, 0xFFFF8F00}
        };

        int primary;
        int light;
        if (teinte >= 0) {
            // Teinte libre : quantifiée sur 128 pas du cercle chromatique.
            float h = Math.round(teinte * 128f / 360f) % 128;
            if (h < 0) h += 128;
            float hue = h * 360f / 128f;
            primary = Color.HSVToColor(new float[]{hue, 0.72f, 0.60f});
            light   = 0xFFFF8F00;
        } else {
            int idx = activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("accent", 0);
            if (idx < 0 || idx >= PALETTE.length) idx = 0;
            primary = PALETTE[idx][0];
            light   = PALETTE[idx][1];
        }

        try {
            // Contenu dessiné derrière les barres système, barre d'état transparente à icônes claires
            Window win = activity.getWindow();
            win.setStatusBarColor(Color.TRANSPARENT);
            win.setNavigationBarColor(Color.WHITE);
            View decor = win.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = (flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                           | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                           & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        } catch (Exception ignored) {}

        // 1. Bandeau : primaire assombrie en haut, plus claire en bas, coins du bas arrondis.
        View headBg = activity.findViewById(R.id.headBg);
        if (headBg != null) {
            int topColor = scaleColor(primary, 0.50f);  // 50% luminosité
            int midColor = scaleColor(primary, 0.80f);  // 80% luminosité
            headBg.setBackground(makeRoundedBackground(topColor, midColor, 0, 22));
            float d = headBg.getResources().getDisplayMetrics().density;
            // Padding de 20 dp ; en haut, hauteur de la barre d'état si connue, sinon 24 dp.
            int h16 = Math.round(20 * d);
            try {
                int sb = 0;
                androidx.core.view.WindowInsetsCompat ins = androidx.core.view.ViewCompat.getRootWindowInsets(headBg);
                if (ins != null)
                    sb = ins.getSystemWindowInsets().top;
                if (sb <= 0) sb = Math.round(24 * d);   // repli 24 dp si indisponible
                headBg.setPadding(h16, sb, h16, h16);
            } catch (Exception e) {
                headBg.setPadding(h16, Math.round(24 * d), h16, h16);
            }
            InsetsListener listener = new InsetsListener();
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(headBg, listener);
        }

        // 2. Carte sombre (absente de certains écrans, d'où la garde null) :
        //    dégradé vers la primaire, coins de 16 dp.
        View cardDark = activity.findViewById(R.id.cardDark);
        if (cardDark != null) {
            cardDark.setBackground(makeRoundedBackground(
                    scaleColor(primary, 0.62f), primary, 16, 16));
        }

        // 3. Boutons Tous et Relancer — dégradé primaire, coins de 14 dp.
        int[] pillIds = {R.id.btnTous, R.id.btnRelancer};
        for (int pi = 0; pi < pillIds.length; pi++) {
            View pill = activity.findViewById(pillIds[pi]);
            if (pill != null)
                pill.setBackground(makeRoundedBackground(
                        scaleColor(primary, 0.62f), primary, 14, 14));
        }

        // 3b. Bouton « Nouveau » (baux)
        View btnAdd = activity.findViewById(R.id.btnAdd);
        if (btnAdd != null)
            btnAdd.setBackground(makeRoundedBackground(
                    scaleColor(light, 0.75f), brighten(light, 20), 14, 14));

        // 4. BottomNavigationView — sélectionné : primaire à 80 % ; non sélectionné : gris.
        BottomNavigationView nav =
                (BottomNavigationView) activity.findViewById(R.id.nav);
        if (nav != null) {
            ColorStateList tint = new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{scaleColor(primary, 0.8f), 0xFF999999});
            nav.setItemIconTintList(tint);
            nav.setItemTextColor(tint);
        }

        // 5. ProgressBar — couleur de remplissage dérivée de la primaire
        int[] barIds = {R.id.barEncaisse, R.id.barEnc};
        for (int bid : barIds) {
            ProgressBar bar = activity.findViewById(bid);
            if (bar != null)
                bar.setProgressTintList(ColorStateList.valueOf(brighten(primary, 45)));
        }

        // 6. Texte "X imp." coloré en secondaire légèrement assombrie
        TextView tvNbImp = activity.findViewById(R.id.tvNbImp);
        if (tvNbImp != null) tvNbImp.setTextColor(scaleColor(light, 0.85f));
    }
}
