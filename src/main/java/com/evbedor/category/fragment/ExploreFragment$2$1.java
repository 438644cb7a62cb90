package com.evbedor.category.fragment;

import com.google.gson.reflect.TypeToken;
import com.evbedor.category.entity.ProgramDetail;

import java.util.ArrayList;

/**
 * Captures the generic list type for parsing the server response.
 */
class ExploreFragment$2$1 extends TypeToken<ArrayList<ProgramDetail>> {
    final ExploreFragment$2 outer;

    /**
     * Constructor
     */
    ExploreFragment$2$1(ExploreFragment$2 outer) {
        this.outer = outer;
    }
}
