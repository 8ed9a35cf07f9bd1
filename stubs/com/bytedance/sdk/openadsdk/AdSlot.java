/*
 * Stand-in for the ByteDance (Pangle) ad SDK's ad request description.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /**
         * Unlike the SDK, every setting is dropped, and build returns this builder's one empty
         * slot.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
