// Stand-in for the com.zomato.photofilters library (not served by any registry): a ready-made
// set of named filters, each a chain of the Java sub-filters of this stand-in.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled filters.
 */
public final class FilterPack {

    private FilterPack() {
    }

    /**
     * Builds the bundled filters, each new and with its own name: Vivid, Mono, Sepia, Warm, Cool
     * and Fade.
     *
     * @param context any context (not needed by this Java version)
     * @return six filters, in that order
     */
    public static List<Filter> getFilterPack(Context context) {
        // The library's pack holds other named filters and processes images natively, so this
        // stub's six filters differ from it in names, count and look.
        List<Filter> filters = new ArrayList<>();

        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new ContrastSubFilter(1.25f));
        vivid.addSubFilter(new SaturationSubfilter(1.6f));
        filters.add(vivid);

        Filter mono = new Filter("Mono");
        mono.addSubFilter(new SaturationSubfilter(0f));
        mono.addSubFilter(new ContrastSubFilter(1.15f));
        filters.add(mono);

        Filter sepia = new Filter("Sepia");
        sepia.addSubFilter(new SaturationSubfilter(0f));
        sepia.addSubFilter(new ColorOverlaySubFilter(0xFF704214, 0.35f));
        sepia.addSubFilter(new BrightnessSubFilter(20));
        filters.add(sepia);

        Filter warm = new Filter("Warm");
        warm.addSubFilter(new ColorOverlaySubFilter(0xFFFF9A2E, 0.18f));
        warm.addSubFilter(new SaturationSubfilter(1.2f));
        filters.add(warm);

        Filter cool = new Filter("Cool");
        cool.addSubFilter(new ColorOverlaySubFilter(0xFF2E7DFF, 0.18f));
        cool.addSubFilter(new ContrastSubFilter(1.1f));
        filters.add(cool);

        Filter fade = new Filter("Fade");
        fade.addSubFilter(new ContrastSubFilter(0.7f));
        fade.addSubFilter(new SaturationSubfilter(0.6f));
        fade.addSubFilter(new BrightnessSubFilter(25));
        filters.add(fade);

        return filters;
    }
}
