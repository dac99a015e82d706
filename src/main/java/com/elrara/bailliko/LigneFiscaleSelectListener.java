/*
 * Shows, under the expense dialog's category spinner, the line of form 2044 that the chosen
 * category goes to. The position is used as an index into DepensesActivity.CATEGORIES, so the
 * spinner must list exactly that array with no header. ChargeSummary.mapChargeCode turns the
 * category into a code, and known codes get a label. Other codes are shown by number, and a
 * category with no code gets a prompt to split it by hand.
 */
package com.elrara.bailliko;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util2.ChargeSummary;

public final class LigneFiscaleSelectListener
   implements AdapterView.OnItemSelectedListener
{
   public final TextView ligneText;

   public LigneFiscaleSelectListener(TextView tv)
   {
      ligneText = tv;
   }

   @Override
   public void onItemSelected(AdapterView adapterView, View view, int i, long l)
   {
      // Shows the line of form 2044 that the selected category goes to
      String code = (i >= 0 && i < DepensesActivity.CATEGORIES.length)
                  ? ChargeSummary.mapChargeCode(DepensesActivity.CATEGORIES[i])
                  : null;
      // Stays null when the position is out of range or mapChargeCode returns no code, which leads
      // to the non ventilé prompt below.
      String ligne = null;
      if (code != null)
      {
         switch (code)
         {
            case "221":
               ligne = "ligne 221 — Frais d'administration et de gestion";
               break;
            case "223":
               ligne = "ligne 223 — Primes d'assurance (PNO, loyers impayés…)";
               break;
            case "224":
               ligne = "ligne 224 — Réparation, entretien, amélioration";
               break;
            case "225":
               ligne = "ligne 225 — Charges non récupérées (sortie du locataire)";
               break;
            case "226":
               ligne = "ligne 226 — Indemnités d'éviction, relogement";
               break;
            case "227":
               ligne = "ligne 227 — Taxe foncière (hors TEOM)";
               break;
            case "228":
               ligne = "ligne 228 — Déduction spécifique (dispositif)";
               break;
            case "229":
               ligne = "ligne 229 — Provisions copropriété payées dans l'année";
               break;
            case "230":
               ligne = "ligne 230 — Régularisation provisions N-1 (soustrait)";
               break;
            case "250":
               ligne = "ligne 250 — Intérêts et assurance d'emprunt";
               break;
            // Any other code X is still shown, as ligne X, with no description.
            default:
               ligne = "ligne " + code;
               break;
         }
      }
      String texte = (ligne == null)
                     ? "→ 2044 : non ventilé (pensez à le répartir)"
                     : "→ 2044 : " + ligne;
      ligneText.setText(texte);
   }

   @Override
   public void onNothingSelected(AdapterView adapterView)
   {
   }
}
