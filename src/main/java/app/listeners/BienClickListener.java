/*
 * Handles clicks on the property list screen, using an action set at construction. Action 0 offers
 * a bottom sheet of listing platforms. Any other action opens the new-property dialog only when
 * the license allows it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Property;
import app.util2.BottomSheetBuilder;
import app.util2.LicenseUtil;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BiensActivity;

import java.util.ArrayList;

public final class BienClickListener implements View.OnClickListener {
    public final int action;
    public final BiensActivity biensActivity;

    public BienClickListener(BiensActivity biensActivity, int action) {
        this.action = action;
        this.biensActivity = biensActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        int count = 0;
        BiensActivity biensActivity = this.biensActivity;
        switch (action) {
            case 0:
                {
                    String[] propertyTypes = BiensActivity.TYPES;
                    // The two arrays are parallel: the name at position i matches the URL at
                    // position i, which DialogActionListener action 0 receives. Keep their order
                    // and length in step.
                    String[] platformNames = {"Leboncoin", "ParuVendu", "Ouest-France Immo", "PAP"};
                    String[] platformUrls = {"https://www.leboncoin.fr/deposer-une-annonce", "https://www.paruvendu.fr/", "https://immobilier.ouest-france.fr/", "https://www.pap.fr/"};
                    BottomSheetBuilder.createBottomSheet(biensActivity, "Ouvrir une plateforme", platformNames, new DialogActionListener(biensActivity, platformUrls, 0)).show();
                    return;
                }
            default:
                {
                    BailDatabase repo = biensActivity.repo;
                    // With trial days left, or on PRO, there is no limit. After the trial, SOLO
                    // may add a property only while fewer than 3 are non-archived, so 2 active
                    // plus 5 archived still allows one more.
                    if (LicenseUtil.trialDaysLeft(biensActivity) <= 0 && !"PRO".equals(LicenseUtil.plan(biensActivity))) {
                        if ("SOLO".equals(LicenseUtil.plan(biensActivity))) {
                            ArrayList biens = repo.listBiens();
                            int size = biens.size();
                            int index = 0;
                            while (index < size) {
                                Object item = biens.get(index);
                                index++;
                                if (!((Property) item).isArchived()) {
                                    count++;
                                }
                            }
                            // At the SOLO limit, or on any plan other than SOLO or PRO after the
                            // trial, the user is sent to the subscription screen. Only the SOLO
                            // limit case shows the toast first.
                            if (count < 3) {
                                biensActivity.showBienDialog(null);
                                return;
                            } else {
                                Toast.makeText(biensActivity, "Limite Solo (3 biens) atteinte — passez Pro", Toast.LENGTH_LONG).show();
                            }
                        }
                        biensActivity.startActivity(new Intent(biensActivity, AbonnementActivity.class));
                        return;
                    }
                    biensActivity.showBienDialog(null);
                }
        }
    }
}
