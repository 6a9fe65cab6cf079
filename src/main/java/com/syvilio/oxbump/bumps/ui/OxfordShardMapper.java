/*
 * Finds the drawable for a boat's map shard: get removes Roman-numeral crew suffixes from the name
 * and looks the result up in a map of college names that the constructor fills once. Names not in
 * the map get the mystery drawable.
 */
package com.syvilio.oxbump.bumps.ui;

import com.syvilio.oxbump.R;

import java.util.HashMap;

public class OxfordShardMapper implements ShardMapper {
    /**
     * Keyed by names with their numeral suffix removed, as stripNumerals produces them.
     */
    private final HashMap<String, Integer> mMap;

    @Override
    public int get(String boatName) {
        // For example, "Oriel III" becomes "Oriel" and returns map_ox_oriel, while an unknown name
        // returns map_ox_mystery.
        Integer id = mMap.get(stripNumerals(boatName));
        return id == null ? R.drawable.map_ox_mystery : id;
    }

    public OxfordShardMapper() {
        // The map has to exist before loadMap fills it.
        mMap = new HashMap<>();
        loadMap();
    }

    /**
     * boatName must not be null, and every occurrence of each numeral is removed. Longer numerals
     * go before the shorter ones they contain: if " II" went first, "Oriel III" would become
     * "OrielI"; likewise " IX" and " XI" precede " X", and " VIII", " VII", " VI" precede " V".
     */
    public static String stripNumerals(String boatName) {
        return boatName.replace(" III", "")
                .replace(" II", "")
                .replace(" IX", "")
                .replace(" XI", "")
                .replace(" X", "")
                .replace(" VIII", "")
                .replace(" VII", "")
                .replace(" VI", "")
                .replace(" IV", "")
                .replace(" V", "");
    }

    private void loadMap() {
        // Keys have to match the names left by stripNumerals exactly, punctuation included, e.g.
        // "S.E.H.".
        mMap.put("Oriel", R.drawable.map_ox_oriel);
        mMap.put("Pembroke", R.drawable.map_ox_pembroke);
        mMap.put("Christ Church", R.drawable.map_ox_chch);
        mMap.put("Wolfson", R.drawable.map_ox_wolfson);
        mMap.put("University", R.drawable.map_ox_univ);
        mMap.put("Balliol", R.drawable.map_ox_balliol);
        mMap.put("Magdalen", R.drawable.map_ox_magdalen);
        mMap.put("Hertford", R.drawable.map_ox_hertford);
        mMap.put("St Catherine's", R.drawable.map_ox_catz);
        mMap.put("S.E.H.", R.drawable.map_ox_teddy);
        mMap.put("Wadham", R.drawable.map_ox_wadham);
        mMap.put("Trinity", R.drawable.map_ox_trinity);
        mMap.put("St John's", R.drawable.map_ox_johns);
        mMap.put("Keble", R.drawable.map_ox_keble);
        mMap.put("Worcester", R.drawable.map_ox_worcester);
        mMap.put("Lincoln", R.drawable.map_ox_lincoln);
        mMap.put("New College", R.drawable.map_ox_new);
        mMap.put("L.M.H.", R.drawable.map_ox_lmh);
        mMap.put("St Anne's", R.drawable.map_ox_annes);
        mMap.put("Exeter", R.drawable.map_ox_exeter);
        mMap.put("Jesus", R.drawable.map_ox_jesus);
        mMap.put("Brasenose", R.drawable.map_ox_brasenose);
        mMap.put("St Peter's", R.drawable.map_ox_peters);
        mMap.put("Mansfield", R.drawable.map_ox_mansfield);
        mMap.put("Queen's", R.drawable.map_ox_queens);
        mMap.put("Somerville", R.drawable.map_ox_somerville);
        mMap.put("Merton", R.drawable.map_ox_merton);
        mMap.put("St Hugh's", R.drawable.map_ox_hughs);
        mMap.put("Corpus Christi", R.drawable.map_ox_corpus);
        mMap.put("Linacre", R.drawable.map_ox_linacre);
        mMap.put("St Antony's", R.drawable.map_ox_ants);
        mMap.put("Green Templeton", R.drawable.map_ox_gtc);
        mMap.put("Osler House", R.drawable.map_ox_osler);
        mMap.put("Regent's Park", R.drawable.map_ox_regents);
        mMap.put("St Benet's Hall", R.drawable.map_ox_benets);
        mMap.put("St Hilda's", R.drawable.map_ox_hildas);
        mMap.put("St Antony's", R.drawable.map_ox_ants);
    }
}
