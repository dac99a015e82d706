/*
 * Renders the rental contract for one lease id as a PDF, saves it, and records it as a document
 * row whose refId is that lease id. The lease and its detail record are required; the property and
 * tenant lookups may come back null, and every later use checks for that. The builder p holds a
 * vertical cursor, cursorY, shared by its own add* methods and by the title box and summary card
 * drawn here directly on its canvas. Before each directly drawn block, reserveHeight gets the
 * block's full height, and drawing starts from cursorY as read afterwards. Most section text
 * depends on whether the lease is a mobility lease, a furnished lease or neither, and the mobility
 * test always comes first.
 */
package app.util2;

import android.content.Context;
import android.graphics.Paint;

import app.db.BailDatabase;
import app.model.Document;
import app.model.Lease;
import app.model.LeaseDetails;
import app.model.Property;
import app.model.Tenant;

import java.io.File;
import java.util.Calendar;

/*
 * Générateur du contrat de location (bail) au format PDF, établi d'après le
 * contrat type du décret n° 2015-587 du 29 mai 2015 (bail vide, bail meublé,
 * bail mobilité).
 */
public final class LeaseContractPdf {

    /**
     * Returns "-" only for null or the empty string, so a whitespace-only value such as " " passes
     * through unchanged; the result is never null.
     */
    public static String nz(String s) {
        return s == null || s.isEmpty() ? "-" : s;
    }

    /**
     * Returns null as "-", keeps strings of at most max characters, and cuts longer ones to max -
     * 1 characters, trims them and appends one ellipsis character, so the result never exceeds max
     * characters. For max 70 and a 100-character string, the first 69 characters plus the ellipsis
     * give 70 characters. max must be at least 1: with 0 and a non-empty string, substring gets a
     * negative end and throws StringIndexOutOfBoundsException.
     */
    public static String truncate(int max, String s) {
        if (s == null) return "-";
        if (s.length() <= max) return s;
        return s.substring(0, max - 1).trim() + "…";
    }

    /**
     * Uses "..." rather than the "-" of nz, so an unset date reads as a blank to fill in the
     * sentence; any other value goes to FormatUtils.toFrenchDate as given.
     */
    public static String formatDate(String iso) {
        if (iso == null || iso.isEmpty()) return "...";
        return FormatUtils.toFrenchDate(iso);
    }

    /**
     * Génère le PDF du contrat de location (bail) correspondant à la fiche
     * de contrat associée au bail et l'enregistre dans la table des documents.
     *
     * Seules les clauses correspondant au type de bail saisi (vide, meublé,
     * mobilité), ou communes à tous les baux, sont incluses.
     *
     * @param withoutSignatures si true, la signature et le paraphe enregistrés
     *                          pour le bail ne sont pas apposés.
     * @return Le fichier contrat généré dans le répertoire dédié.
     * @throws Exception si le bail ou la fiche de contrat associée au bail
     *                   est introuvable.
     */
    public static File generateLeasePdf(Context context, BailDatabase db, long bailId,
                                 boolean withoutSignatures) throws Exception {
        // Both lookups below are mandatory and end the method with a plain Exception before
        // anything is drawn or written.
        Lease lease = db.findBail(bailId);
        if (lease == null) {
            throw new Exception("Bail introuvable");
        }
        LeaseDetails contrat = db.findContrat(bailId);
        if (contrat == null) {
            throw new Exception("Fiche contrat introuvable");
        }
        // Either result may be null: the tenant is checked before each use and the property is
        // only read for the file name.
        Property bien = db.findBien(lease.propertyId);
        Tenant locataire = db.findLocataire(lease.tenantId);

        PdfGenerator.PdfDocumentBuilder p = new PdfGenerator.PdfDocumentBuilder(
                "Contrat généré par Bailliko le " + FormatUtils.todayFrench());
        p.showHeader = true;
        // Paraphes du bail et du locataire
        p.leaseInitialImage = withoutSignatures ? null
                : SignatureStorage.decodeScaledBitmap(SignatureStorage.getLeaseInitialFile(context, bailId), 300);
        // Unlike the lease initial above, this image ignores withoutSignatures and only needs a
        // tenant; it is located by the tenant id, not the lease id, with 300 passed as the scaling
        // argument.
        p.tenantInitialImage = locataire == null ? null : SignatureStorage.decodeScaledBitmap(
                SignatureStorage.getInventoryInitialFile(context, locataire.id), 300);

        // If both flags are true, mobility wins, because every branch below tests mobility before
        // furnished.
        boolean furnished = contrat.isFurnishedLease();
        boolean mobility = contrat.isMobilityLease();
        String sousTitre = mobility
                ? "Bail mobilité - Loi ELAN du 23 novembre 2018"
                : furnished
                ? "Logement meublé - Loi du 6 juillet 1989 (titre Ier bis)"
                : "Logement vide - Loi du 6 juillet 1989 (titre Ier)";
        // The box is 88 high and 130 is reserved, so 42 extra covers the 14-point gap under the
        // box plus what follows.
        float titleHeight = 88;
        p.reserveHeight(titleHeight + 42);
        float top = p.cursorY;
        p.canvas.drawRect(50, top, 545, top + titleHeight, p.boxPaint);
        Paint pt = p.titlePaint;
        // Both title lines are centred with (595 - width) / 2 on the horizontal midpoint 297.5,
        // which is also the middle of the box spanning 50 to 545.
        p.canvas.drawText("CONTRAT DE LOCATION",
                (595 - pt.measureText("CONTRAT DE LOCATION")) / 2, top + 36, pt);
        Paint ps = p.subtitlePaint;
        p.canvas.drawText(sousTitre, (595 - ps.measureText(sousTitre)) / 2, top + 62, ps);
        // Moves the cursor to 14 below the box bottom (top + 102), past both text baselines at top
        // + 36 and top + 62.
        p.cursorY = top + titleHeight + 14;

        // Opening legal paragraph, chosen in the same mobility, furnished, other order as the
        // subtitle.
        if (mobility) {
            p.addParagraph("Bail mobilité régi par les articles 25-12 à 25-18 de la loi n° 89-462 du 6 juillet 1989 (loi ELAN n° 2018-1021 du 23 novembre 2018), établi conformément au contrat type du décret n° 2015-587 du 29 mai 2015, mis à jour par le décret du 6 juillet 2026 (applicable le 1er octobre 2026). Logement meublé destiné à une personne en mobilité (études, formation, stage, apprentissage, mutation ou mission temporaire). Durée de 1 à 10 mois, non renouvelable.");
        } else if (furnished) {
            p.addParagraph("Contrat de location d'un logement meublé à usage de résidence principale, soumis à la loi n° 89-462 du 6 juillet 1989 (titre Ier bis, art. 25-3 à 25-11), établi conformément au contrat type du décret n° 2015-587 du 29 mai 2015, mis à jour par le décret du 6 juillet 2026 (applicable le 1er octobre 2026). Le logement est garni de meubles en nombre et en qualité suffisants (art. 25-4) : inventaire et état détaillé du mobilier joints en annexe (décret n° 2015-981 du 31 juillet 2015).");
        } else {
            p.addParagraph("Contrat de location de locaux nus à usage d'habitation (résidence principale), soumis à la loi n° 89-462 du 6 juillet 1989 (titre Ier), établi conformément au contrat type défini par le décret n° 2015-587 du 29 mai 2015, mis à jour par le décret du 6 juillet 2026 (applicable le 1er octobre 2026).");
        }

        // contrat.baseRent is shown in parentheses with " m²" only when positive; zero or negative
        // leaves the logement line without it.
        String surf = contrat.baseRent > 0 ? " (" + FormatUtils.formatAmount(contrat.baseRent) + " m²)" : "";
        // Mobility leases show a month count from durationMonths, with "... mois" when it is not
        // positive; the others print the free text leaseDuration through nz.
        String duree = mobility
                ? (contrat.durationMonths > 0 ? contrat.durationMonths + " mois" : "... mois")
                : nz(contrat.leaseDuration);
        String depot = mobility ? "aucun (interdit en bail mobilité)" : FormatUtils.formatEuro(contrat.insuranceAmount);
        // The rent line is built in order: surfaceArea, " + charges ", revisionRate, " = ", then
        // the formatted sum of the two amounts, which is appended inside the array initializer
        // below.
        StringBuilder loyer = new StringBuilder("Loyer : ");
        FormatUtils.appendEuro(contrat.surfaceArea, loyer, " + charges ");
        FormatUtils.appendEuro(contrat.revisionRate, loyer, " = ");
        // Four summary lines: the first line of electricity with the surface suffix, the tenant's
        // display name or else the first line of water, the rent line, and duration with deposit.
        // Only the rent line is left uncut; the others are truncated to 70 or 72 characters. An
        // empty electricity gives nz("") + surf, so the line starts with "-".
        String[] synthese = {
                "Logement : " + truncate(70, nz(contrat.electricity != null && !contrat.electricity.isEmpty()
                        ? contrat.electricity.split("\n")[0].trim() : "") + surf),
                "Locataire(s) : " + truncate(70, locataire != null ? locataire.getDisplayName()
                        : nz(contrat.water != null && !contrat.water.isEmpty()
                        ? contrat.water.split("\n")[0].trim() : "")),
                loyer.append(FormatUtils.formatEuro(contrat.surfaceArea + contrat.revisionRate))
                        .append(" / mois").toString(),
                truncate(72, "Durée : " + duree + "  •  Dépôt de garantie : " + depot)
        };
        // The card is 116 high (20 for its heading plus 96 for the body), and 10 more is reserved
        // for the 4-point offset above and the 8-point gap below. The heading baseline sits at
        // cardTop + 18 and the four lines at cardTop + 38, 54, 70 and 86.
        float cardTitle = 20;
        float cardHeight = 96 + cardTitle;
        p.reserveHeight(10 + cardHeight);
        float cardTop = p.cursorY + 4;
        p.canvas.drawRoundRect(50, cardTop, 545, cardTop + cardHeight,
                8, 8, p.cardPaint);
        p.cursorY = cardTop + 18;
        p.canvas.drawText("L'essentiel du contrat", 62, p.cursorY, p.headingPaint);
        p.cursorY += cardTitle;
        for (String line : synthese) {
            // Each line is drawn as is, without wrapping, so its length is limited only by the
            // truncation applied in the array.
            p.canvas.drawText(line != null ? line : "", 62, p.cursorY, p.bodyPaint);
            p.cursorY += 16;
        }
        // Resets the cursor to 8 below the card bottom whatever the loop advanced, so the next
        // section starts at a fixed offset from the card.
        p.cursorY = cardTop + cardHeight + 8;

        p.addSectionTitle("I. Désignation des parties");
        // The checkboxes need an exact, case-sensitive match of landlordType, so any other value
        // leaves both boxes unchecked. landlordCompany is dereferenced without a null check, as
        // are cadastral, heating, sharedInfo and the other fields that call isEmpty directly
        // below; only the values passed through nz may be null.
        p.addParagraph("Le bailleur :\n"
                + ("Personne physique".equals(contrat.landlordType) ? "[X]" : "[ ]") + " Personne physique   "
                + ("Personne morale".equals(contrat.landlordType) ? "[X]" : "[ ]") + " Personne morale\n"
                + "Nom et prénom : " + nz(contrat.tenantName) + "\n"
                + (contrat.landlordCompany.isEmpty() ? "" : "Dénomination : " + contrat.landlordCompany + "\n")
                + ("Oui".equals(contrat.hasGuarantor) ? "SCI familiale : oui\n" : "")
                + "Domicile / siège : " + nz(contrat.address) + "\n"
                + "Tél : " + nz(contrat.city) + "   Email : " + nz(contrat.guarantorAddress));
        // The representative block appears only when hasInsurance is exactly "Oui".
        if ("Oui".equals(contrat.hasInsurance)) {
            p.addParagraph("Représenté par (mandataire) :\n"
                    + "Nom / raison sociale : " + nz(contrat.zipCode)
                    + (contrat.cadastral.isEmpty() ? "" : "\nDénomination : " + contrat.cadastral)
                    + "\nAdresse : " + nz(contrat.building) + "\n"
                    + "Activité : " + nz(contrat.staircase) + "\n"
                    + "Carte professionnelle n° : " + nz(contrat.door));
        }
        // The tenants' block prints the full multi-line water text, while the summary card used
        // only its first line.
        p.addParagraph("Le(s) locataire(s) :\n" + nz(contrat.water));
        // The guarantor paragraph is omitted entirely when heating is empty.
        if (!contrat.heating.isEmpty()) {
            p.addParagraph("Garant (caution) : " + contrat.heating);
        }

        p.addSectionTitle("II. Objet du contrat");
        // Semicolon-separated lists are shown with commas: notes "Cave;Balcon" becomes "Cave,
        // Balcon". floorNumber and baseRent print "-" unless positive.
        p.addParagraph("A. Consistance du logement\n"
                + "Adresse : " + nz(contrat.electricity) + "\n"
                + "Identifiant fiscal : " + nz(contrat.gas) + "\n"
                + "Type d'habitat : " + nz(contrat.ownership) + "   Régime : " + nz(contrat.buildingType) + "\n"
                + "Période de construction : " + nz(contrat.ownershipSince) + "\n"
                + "Surface habitable : "
                + (contrat.baseRent > 0 ? FormatUtils.formatAmount(contrat.baseRent) + " m²" : "-")
                + "   Pièces principales : "
                + (contrat.floorNumber > 0 ? String.valueOf(contrat.floorNumber) : "-") + "\n"
                + "Autres parties : "
                + nz(contrat.notes == null || contrat.notes.isEmpty() ? "-" : contrat.notes.replace(";", ", ")) + "\n"
                + "Équipements : " + nz(contrat.meterInfo) + "\n"
                + "Chauffage : " + nz(contrat.meterType)
                + (contrat.sharedInfo.isEmpty() ? "" : " (" + contrat.sharedInfo + ")") + "\n"
                + "Eau chaude sanitaire : " + nz(contrat.heatingMode)
                + (contrat.waterMode.isEmpty() ? "" : " (" + contrat.waterMode + ")"));
        String usages = "B. Destination des locaux : " + nz(contrat.usage);
        // The main-residence servitude clause is appended only when furnishedFlag is exactly
        // "Oui".
        if ("Oui".equals(contrat.furnishedFlag)) {
            usages += "\nServitude de résidence principale (art. L. 151-14-1 du code de l'urbanisme) : "
                    + "le logement est à usage exclusif de résidence principale "
                    + "(art. 2 de la loi du 6 juillet 1989).";
        }
        p.addParagraph(usages);
        p.addParagraph("C. Locaux privatifs à usage commun et dépendances\n"
                + "Cave n° : " + nz(contrat.subletFlag) + "   Parking n° : " + nz(contrat.roomInfo)
                + "   Garage / box n° : " + nz(contrat.kitchenInfo) + "\n"
                + "Autres : " + nz(contrat.bathroomInfo));
        // parkingInfo gets the same semicolon-to-comma rewrite as notes; cellarInfo adds an
        // "Autres" line only when non-empty.
        p.addParagraph("D. Équipements et parties communes : "
                + nz(contrat.parkingInfo == null || contrat.parkingInfo.isEmpty() ? "-" : contrat.parkingInfo.replace(";", ", "))
                + (contrat.cellarInfo.isEmpty() ? "" : "\nAutres : " + contrat.cellarInfo));
        // Subsection E is left out, not marked "sans objet", when toiletInfo is empty.
        if (!contrat.toiletInfo.isEmpty()) {
            p.addParagraph("E. Équipements internet / TV / téléphone :\n" + contrat.toiletInfo);
        }
        // Fixed text for every lease type; only energyClass varies, with "-" when it is unset.
        p.addParagraph("Décence énergétique : en métropole, le niveau de performance "
                + "minimal est la classe F depuis le 1er janvier 2025, la classe E "
                + "à compter du 1er janvier 2028 et la classe D à compter du 1er "
                + "janvier 2034 ; outre-mer (Guadeloupe, Martinique, Guyane, "
                + "Réunion, Mayotte), classe F à compter du 1er janvier 2028 et "
                + "classe E à compter du 1er janvier 2031. En cas de non-décence, "
                + "le locataire peut exiger la mise en conformité (art. 20-1). "
                + "Classe énergétique du logement (DPE) : "
                + nz(contrat.energyClass) + ".");

        p.addSectionTitle("III. Durée du contrat");
        if (mobility) {
            String fin = "...";
            // The end date is computed only when energyValue is set and durationMonths is
            // positive; otherwise the sentence keeps "...".
            if (contrat.energyValue != null && !contrat.energyValue.isEmpty()
                    && contrat.durationMonths > 0) {
                try {
                    // energyValue must look like year-month-day with dashes. Fewer than three
                    // parts or a non-number throws, and the catch below turns that into "...".
                    // Calendar is lenient, so day 31 in a 30-day month rolls into the next month
                    // instead of failing.
                    String[] d = contrat.energyValue.split("-");
                    Calendar c = Calendar.getInstance();
                    c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                    // The term ends the day before the same date N months later: a start of
                    // 2025-01-01 for 10 months ends on 2025-10-31.
                    c.add(Calendar.MONTH, contrat.durationMonths);
                    // Calendar.add pins the day to the target month's length before this step: a
                    // start on day 31 plus one month landing in a 30-day month becomes day 30,
                    // then day 29.
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    // Rebuilds a zero-padded year-month-day string, converting the 0-based
                    // Calendar month back with + 1, so toFrenchDate receives the same format as
                    // formatDate passes it.
                    fin = FormatUtils.toFrenchDate(String.format("%04d-%02d-%02d",
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH)));
                } catch (Exception ignored) {
                    fin = "...";
                }
            }
            p.addParagraph("Le présent bail prend effet le " + formatDate(contrat.energyValue)
                    + " pour une durée ferme de "
                    + (contrat.durationMonths > 0 ? contrat.durationMonths + " mois" : "... mois")
                    + " (soit jusqu'au " + fin + "). Il n'est ni renouvelable ni reconductible et "
                    + "prend fin automatiquement à son terme. Il peut être modifié une fois par "
                    + "avenant pour ajuster la durée, dans la limite totale de 10 mois, si le "
                    + "motif de mobilité le justifie.\n"
                    + "Motif de la mobilité : " + nz(contrat.renewal) + "\n"
                    + "Congé du locataire : 1 mois à tout moment. Le bailleur ne peut pas "
                    + "donner congé avant le terme (hors manquements graves justifiant la "
                    + "résiliation judiciaire).");
        } else if (furnished) {
            // Only the exact value "1 an" gets the tacit-renewal sentence; any other duration,
            // empty included, is worded as a student lease that ends at its term.
            p.addParagraph("Le présent contrat prend effet le " + formatDate(contrat.energyValue)
                    + " pour une durée de " + nz(contrat.leaseDuration) + ". "
                    + ("1 an".equals(contrat.leaseDuration)
                    ? "À défaut de congé, il est reconduit tacitement par périodes d'un an. "
                    : "Bail étudiant : il prend fin automatiquement à son terme, sans "
                    + "reconduction tacite. ")
                    + "Congé du locataire : 1 mois à tout moment. Congé du bailleur : 3 mois "
                    + "avant l'échéance, motivé (reprise, vente, motif légitime et sérieux).");
        } else {
            // The reason for the chosen duration is inserted only when renewal is non-empty.
            p.addParagraph("Le présent contrat prend effet le " + formatDate(contrat.energyValue)
                    + " pour une durée de " + nz(contrat.leaseDuration) + ". "
                    + (contrat.renewal.isEmpty() ? "" : "Motif de la durée retenue : "
                    + contrat.renewal + ". ")
                    + "À défaut de congé, il est reconduit tacitement pour 3 ou 6 ans. "
                    + "Congé du locataire : 3 mois (1 mois : mutation, perte d'emploi, "
                    + "nouvel emploi après perte d'emploi, minima sociaux, état de santé, "
                    + "zone tendue, logement social attribué, violences conjugales). "
                    + "Congé du bailleur : 6 mois avant le terme, motivé (reprise, vente, "
                    + "motif légitime et sérieux).");
        }

        p.addSectionTitle("IV. Conditions financières");
        StringBuilder loyerText = new StringBuilder("A. Loyer\nMontant mensuel hors charges : ");
        FormatUtils.appendEuro(contrat.surfaceArea, loyerText,
                "\nLogement situé en zone où un arrêté fixe un loyer de référence : ");
        // tacitRenewal is printed as the answer to the reference-rent question, and only the exact
        // value "Oui" adds the reference amounts below.
        loyerText.append(nz(contrat.tacitRenewal));
        if ("Oui".equals(contrat.tacitRenewal)) {
            loyerText.append("\nLoyer de référence : ");
            FormatUtils.appendEuro(contrat.monthlyCharges, loyerText, "   Loyer de référence majoré : ");
            FormatUtils.appendEuro(contrat.annualRent, loyerText, "\nComplément de loyer et caractéristiques : ");
            loyerText.append(nz(contrat.noticeInfo)).append("\nDernier loyer du précédent locataire : ")
                    .append(nz(contrat.contactInfo));
        }
        p.addParagraph(loyerText.append("\nRévision du loyer : voir la clause d'indexation ci-après.")
                .toString());
        // The monthly charges amount is revisionRate, the same figure added to the rent in the
        // summary card.
        p.addParagraph("B. Charges\nMode : " + nz(contrat.chargesMode)
                + "\nMontant mensuel : " + FormatUtils.formatEuro(contrat.revisionRate)
                + (contrat.chargesNote.isEmpty() ? "" : "\nForfait, révision annuelle : "
                + contrat.chargesNote));
        // Subsection C is printed with amounts when indexValue is positive or chargesDetail is
        // set, as "sans objet" when isEmptyLease() is true, and otherwise omitted.
        if (contrat.indexValue > 0 || !contrat.chargesDetail.isEmpty()) {
            StringBuilder contribution = new StringBuilder("C. Contribution aux travaux d'économies d'énergie : ");
            FormatUtils.appendEuro(contrat.indexValue, contribution, " par mois");
            p.addParagraph(contribution.append(contrat.chargesDetail.isEmpty() ? "." : " ("
                    + contrat.chargesDetail + ").").toString());
        } else if (contrat.isEmptyLease()) {
            p.addParagraph("C. Contribution aux travaux d'économies d'énergie : sans objet.");
        }
        // fiscalFlag "Oui" prints the annual premium (previousIndex) and the monthly share
        // (taxAmount); any other value prints "sans objet".
        if ("Oui".equals(contrat.fiscalFlag)) {
            StringBuilder assurance = new StringBuilder("D. Assurance pour compte commun (colocation) : prime annuelle ");
            FormatUtils.appendEuro(contrat.previousIndex, assurance, ", quote-part mensuelle récupérable ");
            p.addParagraph(assurance.append(FormatUtils.formatEuro(contrat.taxAmount)).append(".").toString());
        } else {
            p.addParagraph("D. Assurance pour compte commun (colocation) : sans objet.");
        }
        p.addParagraph("E. Paiement\nPériodicité : " + nz(contrat.paymentFrequency)
                + "   Terme : " + nz(contrat.paymentStatus) + "\n"
                + "Date : " + nz(contrat.paymentMethod) + "\n"
                + "Lieu et modalités : " + nz(contrat.iban)
                + "\nTout paiement donne lieu à quittance gratuite sur demande du locataire (art. 21).");
        // F and G always appear, falling back to fixed wording when bic or bankName is empty.
        if (!contrat.bic.isEmpty()) {
            p.addParagraph("F. Renouvellement : " + contrat.bic);
        } else {
            p.addParagraph("F. Renouvellement : sans clause particulière.");
        }
        if (!contrat.bankName.isEmpty()) {
            p.addParagraph("G. Dépenses théoriques d'énergie (DPE) : " + contrat.bankName);
        } else {
            p.addParagraph("G. Dépenses théoriques d'énergie (DPE) : sans objet.");
        }

        p.addSectionTitle("Clause d'indexation annuelle du loyer");
        // The anniversary date comes from contrat.phone through formatDate, so an unset value
        // reads "...", and the reference quarter comes from contrat.email through nz.
        String indexation = "Le loyer est révisable chaque année à la date anniversaire prévue "
                + "au bail, le " + formatDate(contrat.phone) + ". Le montant révisé prend "
                + "effet le premier jour du mois suivant cette date, en fonction de l'Indice "
                + "de Référence des Loyers (IRL) publié par l'INSEE.\n"
                + "Trimestre et indice de référence : " + nz(contrat.email) + ".\n"
                + "Formule : nouveau loyer = loyer actuel × nouvel IRL / IRL de référence.\n"
                + "À défaut pour le bailleur de manifester sa volonté d'appliquer la révision "
                + "dans l'année suivant sa date d'effet, il est réputé y avoir renoncé pour "
                + "l'année écoulée (art. 17-1 de la loi du 6 juillet 1989).";
        // The same exact "Oui" in tacitRenewal that added the reference rents also adds this cap
        // sentence.
        if ("Oui".equals(contrat.tacitRenewal)) {
            indexation += "\nLe logement étant situé en zone où un arrêté fixe un loyer de "
                    + "référence, la hausse issue de la révision ne peut excéder la variation "
                    + "de l'IRL.";
        }
        p.addParagraph(indexation);

        p.addSectionTitle("V. Travaux");
        // Each of the three works subsections falls back to "Sans objet." when its field (payee,
        // payeeAddress or comment) is empty.
        p.addParagraph("A. Travaux d'amélioration ou de mise aux normes effectués depuis "
                + "le dernier contrat :\n" + (contrat.payee.isEmpty() ? "Sans objet."
                : contrat.payee));
        p.addParagraph("B. Travaux en cours, conditions d'exécution :\n"
                + (contrat.payeeAddress.isEmpty() ? "Sans objet." : contrat.payeeAddress));
        p.addParagraph("C. Diminution de loyer provisoire convenue :\n"
                + (contrat.comment.isEmpty() ? "Sans objet." : contrat.comment));

        p.addSectionTitle("VI. Garanties");
        // Mobility leases state no deposit. The others show insuranceAmount with a ceiling
        // sentence that differs for furnished leases, plus the autonomous guarantee only when
        // isEmptyLease() is true and annex is non-empty.
        if (mobility) {
            p.addParagraph("Dépôt de garantie : aucun (interdit en bail mobilité, art. 25-15)."
                    + " Le bailleur peut exiger un garant (garantie Visale recommandée).");
        } else {
            p.addParagraph("Dépôt de garantie : " + FormatUtils.formatEuro(contrat.insuranceAmount)
                    + (furnished ? " (plafond légal : 2 mois de loyer hors charges)."
                    : " (plafond légal : 1 mois de loyer hors charges).")
                    + " Restitution dans un délai maximal d'1 mois si l'état des lieux de "
                    + "sortie est conforme à l'entrée, 2 mois dans le cas contraire (art. 22),"
                    + " déduction faite des sommes restant dues."
                    + (contrat.isEmptyLease() && !contrat.annex.isEmpty()
                    ? " Garantie autonome : " + contrat.annex + "." : ""));
        }

        // Sections VII and VIII are fixed text printed for every lease type.
        p.addSectionTitle("VII. Clause de solidarité (colocation)");
        p.addParagraph("En cas de colocation, les colocataires sont tenus solidairement au "
                + "paiement des loyers et charges (art. 8-1) : le colocataire qui donne "
                + "congé reste tenu pendant 6 mois après son départ, sauf remplacement par "
                + "un nouveau colocataire accepté par le bailleur.");

        p.addSectionTitle("VIII. Clause résolutoire");
        p.addParagraph("Le contrat est résilié de plein droit pour défaut de paiement du "
                + "loyer ou des charges aux termes convenus ou pour non-versement du dépôt "
                + "de garantie ; la clause ne produit effet que six semaines après un "
                + "commandement de payer demeuré infructueux. La résiliation de plein droit "
                + "s'applique aussi à la non-souscription d'une assurance des risques "
                + "locatifs (effet un mois après commandement demeuré infructueux) et au "
                + "non-respect de l'obligation d'user paisiblement des locaux en cas de "
                + "troubles de voisinage constatés par une décision de justice passée en "
                + "force de chose jugée. Lorsque le logement est soumis à l'obligation de "
                + "résidence principale exclusive (art. L. 151-14-1 du code de l'urbanisme), "
                + "la clause ne peut produire effet pour ce motif qu'à l'expiration du délai "
                + "de mise en demeure fixé par le maire (art. L. 481-4 du code de "
                + "l'urbanisme).");

        p.addSectionTitle("IX. Honoraires de location");
        // Fee amounts are appended in this order: feeAmount and garageRent as per-m² ceilings,
        // adjustedRent and surchargeRate as the landlord's share with optional inventory text,
        // then depositAmount and rentAmount as the tenant's share.
        if ("Oui".equals(contrat.irrecoverableFlag)) {
            StringBuilder honoraires = new StringBuilder("Bail conclu avec le concours d'un professionnel de l'immobilier.\n"
                    + "Plafonds réglementaires : visite / dossier / rédaction ");
            FormatUtils.appendEuro(contrat.feeAmount, honoraires, "/m², état des lieux ");
            FormatUtils.appendEuro(contrat.garageRent, honoraires, "/m².\nPart du bailleur : visite / dossier / rédaction ");
            FormatUtils.appendEuro(contrat.adjustedRent, honoraires, ", état des lieux ");
            honoraires.append(FormatUtils.formatEuro(contrat.surchargeRate))
                    .append(contrat.inventory.isEmpty() ? "." : ", autres : "
                    + contrat.inventory + ".")
                    .append("\nPart du locataire : visite / dossier / rédaction ");
            FormatUtils.appendEuro(contrat.depositAmount, honoraires, ", état des lieux ");
            p.addParagraph(honoraires.append(FormatUtils.formatEuro(contrat.rentAmount))
                    .append(" (plafonnée conformément à l'article 5).").toString());
        } else {
            p.addParagraph("Le présent bail est conclu directement entre les parties, "
                    + "sans le concours d'un professionnel de l'immobilier. Aucun honoraire "
                    + "de location n'est dû.");
        }

        p.addSectionTitle("X. Autres conditions particulières");
        p.addParagraph(contrat.condition.isEmpty() ? "Sans objet." : contrat.condition);

        p.addSectionTitle("XI. Annexes");
        // Annex names come from damageNote split on ";". Empty segments are skipped, so "A;;B"
        // lists two entries, but segments are not trimmed, so "A; B" keeps the leading space in "
        // B".
        if (contrat.damageNote == null || contrat.damageNote.isEmpty()) {
            p.addParagraph("Documents annexés : aucun.");
        } else {
            StringBuilder ann = new StringBuilder("Documents annexés au présent contrat :\n");
            for (String a : contrat.damageNote.split(";")) {
                if (!a.isEmpty()) ann.append("[X] ").append(a).append("\n");
            }
            // trim removes the newline left after the last entry.
            p.addParagraph(ann.toString().trim());
        }

        p.addSectionTitle("Signatures");
        // The signing place comes from repairNote and the date from exitNote, shown as "..." when
        // unset.
        p.addParagraph("Fait à " + nz(contrat.repairNote) + ", le " + formatDate(contrat.exitNote)
                + ".\nEn 2 exemplaires originaux, dont un remis à chaque partie. "
                + "Chaque page est paraphée par les parties.");
        // withoutSignatures suppresses only the lease signature; the tenant signature is loaded by
        // tenant id whenever a tenant exists. Both images use 600 as the scaling argument.
        p.addSignatures("Le(s) locataire(s)",
                withoutSignatures ? null
                        : SignatureStorage.decodeScaledBitmap(SignatureStorage.getLeaseSignatureFile(context, bailId), 600),
                locataire == null ? null : SignatureStorage.decodeScaledBitmap(SignatureStorage.getTenantSignatureFile(context, locataire.id), 600));
        p.addSpace(6);
        p.addParagraph("Document généré par Bailliko d'après le contrat type réglementaire. "
                + "Vérifiez son adéquation à votre situation ; en cas de doute, consultez "
                + "un professionnel du droit.");

        // The file name keeps only ASCII letters and digits, the listed lowercase French accented
        // letters and spaces, then trims and turns runs of spaces into one underscore: "Le Havre
        // (76)" becomes "Le_Havre_76". Uppercase accented letters are dropped.
        String nomLocataire = locataire == null ? "" : locataire.getDisplayName();
        String nomBien = bien == null ? "" : bien.city;
        // A missing tenant or property leaves its part empty, so the name can contain consecutive
        // underscores, e.g. "Contrat_location___42.pdf" for lease 42 with neither.
        String baseName = "Contrat_location_"
                + (nomLocataire == null ? "" : nomLocataire.replaceAll("[^a-zA-Z0-9àâäéèêëîïôöùûüç ]", "").trim().replaceAll(" +", "_"))
                + "_"
                + (nomBien == null ? "" : nomBien.replaceAll("[^a-zA-Z0-9àâäéèêëîïôöùûüç ]", "").trim().replaceAll(" +", "_"));
        // The same lease always gives the same path in the output directory.
        File file = new File(PdfGenerator.getOutputDir(context), baseName + "_" + bailId + ".pdf");
        // The PDF is written before the document row is inserted, so a failure while saving leaves
        // no row behind.
        p.saveTo(file);
        // Enregistre le contrat dans la table des documents.
        Document doc = new Document();
        // Each call inserts a row with type "bail" and refId set to the lease id, and repeated
        // generations of one lease record the same absolute path.
        doc.type = "bail";
        doc.createdDate = FormatUtils.todayIso();
        doc.title = baseName;
        doc.path = file.getAbsolutePath();
        doc.refId = bailId;
        db.insertDocument(doc);
        // Returns the same File whose absolute path was stored in the document row.
        return file;
    }

}
