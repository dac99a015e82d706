/*
 * Static French vocabularies for a room-by-room inspection checklist. The label arrays list
 * condition, function, covering and heating choices. Per-room item lists are built by
 * concatenating a room's base items with its equipment. buildRoomItems fills two static maps once:
 * roomItems, mapping display names to full lists in a fixed order, and roomItemSets, mapping them
 * to base items only; roomNames relies on it. itemsForRoomType and isItemInRoom follow the same
 * base/equipment split but key on type codes such as "CUISINE" or "SDB". normalizeKey turns labels
 * into comparison keys.
 */
package app.util2;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TextUtils2 {

    public static final String[] conditionStates =
            {"Non renseigné", "Neuf", "Bon état", "État d'usage", "Mauvais état", "Dégradé"};
    public static final String[] functionStates =
            {"Sans objet", "Fonctionne", "Ne fonctionne pas"};

    public static final String[] floorCoverings = {
            "Peinture", "Carrelage", "Faïence", "Parquet", "Stratifié", "Moquette",
            "Béton ciré", "Papier peint", "Crépi", "Lambris", "Pierre", "Lino / PVC"};
    public static final String[] heatingTypes = {
            "Non renseigné", "Électrique individuel", "Gaz individuel", "Collectif",
            "Pompe à chaleur", "Fioul", "Bois / Granulés", "Réseau de chaleur", "Autre"};
    public static final String[] waterHeatingTypes = {
            "Non renseigné", "Ballon électrique", "Gaz", "Collective",
            "Solaire", "Thermodynamique", "Autre"};
    public static final String[] cookingTypes = {
            "Non renseigné", "Électrique", "Gaz", "Mixte", "Autre"};

    /**
     * Both maps stay null until the first buildRoomItems call, and after it they are never
     * rebuilt.
     */
    public static LinkedHashMap<String, List<String>> roomItems;
    public static HashMap<String, java.util.Set<String>> roomItemSets;

    public static final java.util.List<String> COMMON_ITEMS =
            java.util.Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Plinthes", "Fenêtre", "Placard");

    public static final java.util.List<String> EQUIPMENT_ITEMS =
            java.util.Arrays.asList("Volet", "Radiateur", "Éclairage", "Prises électriques", "Interrupteurs", "Ventilation");

    public static final java.util.List<String> EXTERIEUR_ITEMS =
            java.util.Arrays.asList("Terrasse", "Balcon", "Garage", "Cave", "Encombrement", "Jardin", "Évacuation eaux pluviales", "Cheminée");

    /**
     * A raw set of the three building-access labels that also close the "Clés et accès" list.
     */
    public static final java.util.HashSet ACCES_ITEMS =
            new java.util.HashSet(java.util.Arrays.asList(
                    "Vigik / Badge immeuble", "Parties communes", "Accès immeuble"));

    /**
     * Base items come first, then equipment. Example: "WC" gives 10 toilet items, 6 toilet
     * fittings and the 6 EQUIPMENT_ITEMS, 22 in all. Any unrecognised code or null gives an empty
     * list.
     */
    public static java.util.ArrayList itemsForRoomType(String roomType) {
        java.util.ArrayList r = new java.util.ArrayList();
        if ("CUISINE".equals(roomType)) {
            r.addAll(kitchenItems());
            r.addAll(kitchenEquipment());
        } else if ("SDB".equals(roomType)) {
            r.addAll(bathroomItems());
            r.addAll(bathroomEquipment());
        } else if ("WC".equals(roomType)) {
            r.addAll(toiletItems());
            r.addAll(toiletEquipment());
        } else if ("CELLIER".equals(roomType)) {
            r.addAll(cellarItems());
            r.addAll(java.util.Arrays.asList("Étagères / Rangement",
                    "Éclairage", "Prises électriques", "Interrupteurs", "Ventilation"));
        } else if ("GARAGE".equals(roomType)) {
            r.addAll(garageItems());
            r.addAll(java.util.Arrays.asList("Porte sectionnelle",
                    "Moteur de porte", "Tableau électrique", "Tableau multimédia",
                    "Aspirateur centralisé", "Éclairage", "Prises électriques", "Interrupteurs", "Ventilation"));
        } else if ("CHAMBRE".equals(roomType)) {
            r.addAll(COMMON_ITEMS);
            r.addAll(EQUIPMENT_ITEMS);
        }
        return r;
    }

    // ── Éléments spécifiques équipements ─────────────────────────────

    public static java.util.ArrayList kitchenEquipment() {
        // A new modifiable list is built on every call, with the shared EQUIPMENT_ITEMS appended
        // last.
        java.util.ArrayList r = new java.util.ArrayList(java.util.Arrays.asList(
                "Robinet", "Évacuation",
                "Four (gaz, électrique...)", "Plaque de cuisson (gaz, induction...)",
                "Hotte", "Filtres de hotte (état)", "Filtre à charbon",
                "Lave-vaisselle", "Réfrigérateur", "Micro-ondes"));
        r.addAll(EQUIPMENT_ITEMS);
        return r;
    }

    public static java.util.ArrayList bathroomEquipment() {
        java.util.ArrayList r = new java.util.ArrayList(java.util.Arrays.asList(
                "Robinetterie vasque", "Évacuation vasque",
                "Robinetterie douche", "Évacuation douche",
                "Robinetterie baignoire", "Évacuation baignoire",
                "WC", "Miroir"));
        r.addAll(EQUIPMENT_ITEMS);
        return r;
    }

    public static java.util.ArrayList toiletEquipment() {
        java.util.ArrayList r = new java.util.ArrayList(java.util.Arrays.asList(
                "Robinetterie vasque", "Évacuation vasque",
                "Cuvette WC", "Abattant", "Chasse d'eau", "Lave-mains"));
        r.addAll(EQUIPMENT_ITEMS);
        return r;
    }

    public static Map<String, List<String>> buildRoomItems() {
        // Returns the cached map, so a second call neither rebuilds nor resets roomItemSets.
        if (roomItems != null) return roomItems;
        roomItems = new LinkedHashMap<>();
        roomItemSets = new HashMap<>();

        // Clés et accès
        roomItems.put("Clés et accès",
                Arrays.asList("Logement", "Verrou haut", "Verrou bas",
                        "Cave", "Verrou cave", "Garage", "Émetteur parking",
                        "Jardin / Portillon", "Terrasse", "Balcon",
                        "Vigik / Badge immeuble", "Parties communes", "Accès immeuble"));
        // Key-handover rows have no base items, so their set is empty.
        roomItemSets.put("Clés et accès", new HashSet<>());

        // Extérieurs et communs
        ArrayList<String> extItems = new ArrayList<String>(EXTERIEUR_ITEMS);
        extItems.addAll(Arrays.asList("Boîte aux lettres", "Sonnette",
                "Interphone", "Détecteur de fumée", "Alarme"));
        roomItems.put("Extérieurs et communs", extItems);
        // The set holds only EXTERIEUR_ITEMS, not the five labels appended to the list just above.
        roomItemSets.put("Extérieurs et communs", new HashSet<>(EXTERIEUR_ITEMS));

        // Pièces standard
        String[] pieces = {"Entrée", "Séjour", "Chambre 1", "Chambre 2", "Chambre 3"};
        // Each standard room gets its own list copy, so editing one room does not affect the
        // others; its set is COMMON_ITEMS, the equipment excluded.
        for (String piece : pieces) {
            List<String> items = new ArrayList<String>(COMMON_ITEMS);
            items.addAll(EQUIPMENT_ITEMS);
            roomItems.put(piece, items);
            roomItemSets.put(piece, new HashSet<String>(COMMON_ITEMS));
        }

        // Cuisine
        ArrayList<String> k = new ArrayList<String>(kitchenItems());
        k.addAll(kitchenEquipment());
        roomItems.put("Cuisine", k);
        // Sets for the specialised rooms come from the base lists alone, which is the same split
        // isItemInRoom uses.
        roomItemSets.put("Cuisine", new HashSet<>(kitchenItems()));

        // Salle de bain
        ArrayList<String> b = new ArrayList<String>(bathroomItems());
        b.addAll(bathroomEquipment());
        roomItems.put("Salle de bain", b);
        roomItemSets.put("Salle de bain", new HashSet<>(bathroomItems()));

        // WC
        ArrayList<String> w = new ArrayList<String>(toiletItems());
        w.addAll(toiletEquipment());
        roomItems.put("WC", w);
        roomItemSets.put("WC", new HashSet<>(toiletItems()));

        // Cellier
        ArrayList<String> ce = new ArrayList<String>(cellarItems());
        ce.addAll(Arrays.asList("Étagères / Rangement", "Éclairage", "Prises électriques",
                "Interrupteurs", "Ventilation"));
        roomItems.put("Cellier", ce);
        roomItemSets.put("Cellier", new HashSet<>(cellarItems()));

        // Garage
        ArrayList<String> g = new ArrayList<String>(garageItems());
        g.addAll(Arrays.asList("Porte sectionnelle", "Moteur de porte", "Tableau électrique",
                "Tableau multimédia", "Aspirateur centralisé", "Éclairage", "Prises électriques",
                "Interrupteurs", "Ventilation"));
        roomItems.put("Garage", g);
        roomItemSets.put("Garage", new HashSet<>(garageItems()));

        // Autre pièce
        roomItems.put("Autre pièce", new ArrayList<String>());
        roomItemSets.put("Autre pièce", new HashSet<String>());

        return roomItems;
    }

    /**
     * Indique si l'élément fait partie des éléments de base du type de pièce.
     * Retourne false si l'élément est null.
     */
    public static boolean isItemInRoom(String roomType, String itemName) {
        if (itemName == null) return false;
        HashSet specific;
        // Example: ("CUISINE", "Évier") is true, but ("CUISINE", "Hotte") is false because the
        // hood is kitchen equipment, not a base item. A null roomType gets the empty set.
        if ("CUISINE".equals(roomType)) specific = new HashSet<>(kitchenItems());
        else if ("SDB".equals(roomType)) specific = new HashSet<>(bathroomItems());
        else if ("WC".equals(roomType)) specific = new HashSet<>(toiletItems());
        else if ("CELLIER".equals(roomType)) specific = new HashSet<>(cellarItems());
        else if ("GARAGE".equals(roomType)) specific = new HashSet<>(garageItems());
        else if ("CHAMBRE".equals(roomType)) specific = new HashSet<>(COMMON_ITEMS);
        else if ("EXT".equals(roomType)) specific = new HashSet<>(EXTERIEUR_ITEMS);
        else specific = new HashSet<>();
        return specific.contains(itemName);
    }

    public static String normalizeKey(String s) {
        if (s == null) return "";
        // NFD splits accented letters into a base letter plus a combining mark, and the marks are
        // then stripped. Example: "Porte, Huisseries" becomes "portehuisseries" and "Évier"
        // becomes "evier".
        String n = Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD);
        n = n.replaceAll("\\p{M}", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            // Spaces, punctuation and slashes are dropped, so labels that differ only in
            // separators give the same key.
            if (Character.isLetterOrDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    public static ArrayList<String> roomNames() {
        // Builds the maps if needed and returns a copy of the 13 room names in insertion order, so
        // callers may reorder it freely.
        return new ArrayList(buildRoomItems().keySet());
    }

    public static List<String> cellarItems() {
        // Each call returns a fresh fixed-size Arrays.asList list; callers copy it before adding,
        // as buildRoomItems does.
        return Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Plinthes", "Fenêtre");
    }

    public static List<String> kitchenItems() {
        return Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Plinthes", "Fenêtre",
                "Placard de cuisine aménagée", "Évier", "Plan de travail");
    }

    public static List<String> garageItems() {
        // Unlike the other base lists, the garage one has no "Plinthes".
        return Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Fenêtre");
    }

    public static List<String> bathroomItems() {
        return Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Plinthes",
                "Fenêtre", "Placard / Rangement", "Vasque", "Meuble sous vasque", "Baignoire", "Douche");
    }

    public static List<String> toiletItems() {
        return Arrays.asList("Plafond", "Mur", "Sol", "Porte, Huisseries", "Plinthes",
                "Fenêtre", "Placard / Rangement", "Vasque", "Meuble sous vasque", "Miroir");
    }
}
