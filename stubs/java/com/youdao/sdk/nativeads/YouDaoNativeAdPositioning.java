/* Stand-in for the YouDao native ad SDK's YouDaoNativeAdPositioning (an ad service, not served): the list
 * positions asked for ads. The stand-in serves no ads, so the positions are only kept. */
package com.youdao.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

public class YouDaoNativeAdPositioning {
    private final List<Integer> fixedPositions;

    private YouDaoNativeAdPositioning(List<Integer> fixedPositions) {
        this.fixedPositions = fixedPositions;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Integer> fixedPositions = new ArrayList<Integer>();

        public Builder addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public YouDaoNativeAdPositioning build() {
            return new YouDaoNativeAdPositioning(fixedPositions);
        }
    }
}
