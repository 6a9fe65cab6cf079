/*
 * Maps boat names to shard drawable resource ids for one set of club names. get strips the key
 * through OxfordShardMapper.stripNumerals before lookup and falls back to a generic mystery
 * drawable, so it never returns a missing id. The map is filled once in the constructor.
 */
package com.syvilio.oxbump.bumps.ui;

import com.syvilio.oxbump.R;

import java.util.HashMap;

public class CamShardMapper implements ShardMapper {
    /**
     * Keys are club names without numerals; values are drawable resource ids.
     */
    private final HashMap<String, Integer> mMap;

    /**
     * Because of the fallback, a caller checking for 0 never sees it from this mapper; unknown
     * names draw the mystery shard.
     */
    public int get(String key) {
        Integer val = mMap.get(OxfordShardMapper.stripNumerals(key));
        return val == null ? R.drawable.map_cam_mystery : val;
    }

    public CamShardMapper() {
        mMap = new HashMap<String, Integer>();
        loadMap();
    }

    /**
     * Keys must match stripped names exactly, including case and punctuation.
     */
    private void loadMap() {
        mMap.put("Caius", R.drawable.map_cam_caius);
        mMap.put("Downing", R.drawable.map_cam_downing);
        mMap.put("Jesus", R.drawable.map_cam_jesus);
        mMap.put("Lady Margaret", R.drawable.map_cam_maggie);
        mMap.put("First and Third", R.drawable.map_cam_firstthird);
        mMap.put("St. Catharine's", R.drawable.map_cam_catharines);
        mMap.put("Pembroke", R.drawable.map_cam_pembroke);
        mMap.put("Queens'", R.drawable.map_cam_queens);
        mMap.put("Clare", R.drawable.map_cam_clare);
        mMap.put("Fitzwilliam", R.drawable.map_cam_fitzwilliam);
        mMap.put("Christ's", R.drawable.map_cam_christs);
        mMap.put("Emmanuel", R.drawable.map_cam_emmanuel);
        mMap.put("King's", R.drawable.map_cam_kings);
        mMap.put("Magdalene", R.drawable.map_cam_magdalene);
        mMap.put("Girton", R.drawable.map_cam_girton);
        mMap.put("Trinity Hall", R.drawable.map_cam_trinhall);
        mMap.put("Homerton", R.drawable.map_cam_homerton);
        mMap.put("Churchill", R.drawable.map_cam_churchill);
        mMap.put("Robinson", R.drawable.map_cam_robinson);
        mMap.put("Peterhouse", R.drawable.map_cam_peterhouse);
        mMap.put("Selwyn", R.drawable.map_cam_selwyn);
        mMap.put("Corpus Christi", R.drawable.map_cam_corpus);
        mMap.put("St. Edmund's", R.drawable.map_cam_edmunds);
        mMap.put("Sidney Sussex", R.drawable.map_cam_sidney);
        mMap.put("Wolfson", R.drawable.map_cam_wolfson);
        mMap.put("Hughes Hall", R.drawable.map_cam_hughes);
        mMap.put("Darwin", R.drawable.map_cam_darwin);
        mMap.put("Clare Hall", R.drawable.map_cam_clarehall);
        mMap.put("Newnham", R.drawable.map_cam_newnham);
        mMap.put("Murray Edwards", R.drawable.map_cam_murrayed);
        mMap.put("Anglia Ruskin", R.drawable.map_cam_angliaruskin);
        // Two names share one drawable, so both render the same shard.
        mMap.put("CCAT", R.drawable.map_cam_angliaruskin);
        mMap.put("Addenbrooke's", R.drawable.map_cam_addenbrooke);
        mMap.put("Vet School", R.drawable.map_cam_vet);
    }
}
