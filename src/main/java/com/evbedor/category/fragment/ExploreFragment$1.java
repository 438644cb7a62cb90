package com.evbedor.category.fragment;

import com.google.gson.reflect.TypeToken;
import com.evbedor.category.entity.ProgramDetail;

import java.util.ArrayList;

/**
 * Captures the generic list type for Gson parsing of cached data.
 */
class ExploreFragment$1 extends TypeToken<ArrayList<ProgramDetail>> {
    final ExploreFragment fragment;

    /**
     * Constructor
     */
    ExploreFragment$1(ExploreFragment fragment) {
        this.fragment = fragment;
    }
}
